/*
 * Accepts postcodes that start and end with a digit, with digits, spaces, dots or hyphens between.
 */
package com.meldalia.netturnews.library.validation;

import java.util.regex.Pattern;

public class PostcodeValidation extends Validation {
    public PostcodeValidation() {
        type = Validation.POSTCODE;
        message = "Niepoprawny kod pocztowy";
        pattern = Pattern.compile("^[0-9][0-9 .-]*[0-9]$");
    }

    @Override
    public boolean isValid(String value) {
        // Null fails, and so does a length outside 3 to 10. For example, "12-345" passes.
        return value != null && value.length() >= 3 && value.length() <= 10 && value.matches(pattern.pattern());
    }
}
