/*
 * An immutable pair of a view and a message, read back through two getters; neither one is checked
 * for null.
 */
package com.meldalia.netturnews.library.validation;

import android.view.View;

/**
 * A control that failed validation and its message.
 */
public class ValidationErrors {
    private final View control;
    private final String message;

    public ValidationErrors(View control, String message) {
        this.control = control;
        this.message = message;
    }

    public View getControl() {
        return control;
    }

    public String getMessage() {
        return message;
    }
}
