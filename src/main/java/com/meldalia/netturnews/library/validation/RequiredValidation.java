/*
 * Marks a field as required: the value needs at least one non-whitespace character.
 */
package com.meldalia.netturnews.library.validation;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

import java.util.regex.Pattern;

public class RequiredValidation extends Validation {
	public RequiredValidation() {
		type = Validation.REQUIERD;
		pattern = Pattern.compile("^\\S+$");
		message = NetturNewsApp.getAppContext().getResources().getString(R.string.validator_field_required);
	}

	@Override
	public boolean isValid(String value) {
		// Trimming first means "  a " passes while "   " fails.
		return value.trim().length() >= 1;
	}
}
