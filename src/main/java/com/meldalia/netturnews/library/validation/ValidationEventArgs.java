/*
 * Wraps an optional Validation; getMessage returns its message, or null when the args were built
 * without one.
 */
package com.meldalia.netturnews.library.validation;

/**
 * Carries the validation that failed, if any.
 */
public class ValidationEventArgs extends EventArgs {
    private final Validation validation;

    public ValidationEventArgs() {
        this(null);
    }

    public ValidationEventArgs(Validation validation) {
        this.validation = validation;
    }

    public String getMessage() {
        return validation != null ? validation.getMessage() : null;
    }
}
