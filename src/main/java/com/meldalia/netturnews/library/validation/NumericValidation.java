package com.meldalia.netturnews.library.validation;

import java.util.regex.Pattern;

public class NumericValidation extends Validation {
    public NumericValidation() {
        type = Validation.NUMERIC;
        // An optional minus sign, digits and an optional fraction after a dot or comma.
        pattern = Pattern.compile("^-?[0-9]+([.,][0-9]+)?$");
        message = "Niepoprawna wartość liczbowa";
    }
}
