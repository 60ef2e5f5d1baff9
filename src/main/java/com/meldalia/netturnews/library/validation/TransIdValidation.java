/*
 * Accepts two digit runs joined by one hyphen, such as 123-45.
 */
package com.meldalia.netturnews.library.validation;

import java.util.regex.Pattern;

public class TransIdValidation extends Validation {
	public TransIdValidation() {
		type = Validation.TRANS_ID;
		pattern = Pattern.compile("^[0-9]+-[0-9]+$");
		message = "Niepoprawny format TurId";
	}
}
