/*
 * Accepts every value, including null, without using a pattern.
 */
package com.meldalia.netturnews.library.validation;

public class NoneValidation extends Validation {
    public NoneValidation() {
        type = Validation.NONE;
    }

    @Override
    public boolean isValid(String value) {
        return true;
    }
}
