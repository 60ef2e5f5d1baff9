/*
 * Callback given the sender and event arguments when validation fails.
 */
package com.meldalia.netturnews.library.validation;

public interface IOnValidationFail {
    void onValidationFail(Object sender, ValidationEventArgs e);
}
