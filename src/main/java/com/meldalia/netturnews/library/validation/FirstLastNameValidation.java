/*
 * Accepts a first name and a surname separated by whitespace, each of at least two Unicode
 * letters.
 */
package com.meldalia.netturnews.library.validation;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

import java.util.regex.Pattern;

public class FirstLastNameValidation extends Validation {

    public static final String FULL_NAME_PATTERN = "^([\\p{L}]+['-]?[\\p{L}]+)\\s+([\\p{L}]+(?:[ '-][\\p{L}]{2,})*[ '-]?[\\p{L}]+)$";

    public FirstLastNameValidation() {
        type = Validation.FIRST_LAST_NAME;
        pattern = Pattern.compile(FULL_NAME_PATTERN);
        message = NetturNewsApp.getAppContext().getString(R.string.register_form_incorrect_name);
    }

    @Override
    public boolean isValid(String value) {
        // Null or under 3 characters fails before matching. "Ab Cd" passes; a single word fails
        // because whitespace is required.
        return value != null && value.length() >= 3
                && value.matches(pattern.pattern());
    }

}
