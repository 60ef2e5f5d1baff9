/*
 * Accepts a password of 6 to 20 characters inclusive and keeps the message that the caller passes
 * in for a failure.
 */
package com.meldalia.netturnews.library.validation;

public class PasswordValidation extends Validation {
    /**
     * The bounds that R.string.register_error_password_min_max states.
     */
    public static final int MIN_LENGTH = 6;
    public static final int MAX_LENGTH = 20;

    public PasswordValidation(String message) {
        type = Validation.PASSWORD;
        this.message = message;
    }

    @Override
    public boolean isValid(String value) {
        // Null fails; for example, 5 characters fail, 6 and 20 pass, and 21 fail.
        return value != null && value.length() >= MIN_LENGTH && value.length() <= MAX_LENGTH;
    }
}
