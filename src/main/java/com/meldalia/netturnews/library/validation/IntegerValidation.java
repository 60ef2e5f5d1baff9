/*
 * Accepts one or more ASCII digits only, with no sign, spaces or decimal point.
 */
package com.meldalia.netturnews.library.validation;

import java.util.regex.Pattern;

public class IntegerValidation extends Validation {

    public IntegerValidation() {
        type = Validation.INTEGER;
        pattern = Pattern.compile("^[0-9]+$");
        message = "Niepoprawny format danych";
    }
}
