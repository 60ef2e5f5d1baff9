/*
 * Single-method contract deciding whether a string value is valid.
 */
package com.meldalia.netturnews.library.validation;

public interface IValidation {
    boolean isValid(String object);
}
