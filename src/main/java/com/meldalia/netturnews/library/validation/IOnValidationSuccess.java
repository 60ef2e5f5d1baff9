/*
 * Callback given the sender and event arguments when validation succeeds.
 */
package com.meldalia.netturnews.library.validation;

public interface IOnValidationSuccess {
	public void onValidationSuccess(Object sender, ValidationEventArgs e);
}
