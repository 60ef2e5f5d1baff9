/*
 * Checks a value against Android's built-in email address pattern as a whole-string match.
 */
package com.meldalia.netturnews.library.validation;

import android.util.Patterns;

public class EmailValidation extends Validation {
    public EmailValidation() {
        type = Validation.EMAIL;
        pattern = Patterns.EMAIL_ADDRESS;
        message = "Niepoprawny format adresu email";
    }
}
