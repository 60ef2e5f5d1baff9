/*
 * Merges the fail and success callbacks into one listener type.
 */
package com.meldalia.netturnews.library.validation;

public interface IOnValidationListener extends IOnValidationFail, IOnValidationSuccess {    
}
