/*
 * Passes when the value equals the current content of another view. That content is the text of an
 * EditText, or "1" or "" for a checked or unchecked CheckBox.
 */
package com.meldalia.netturnews.library.validation;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class TheSameAsValidation extends Validation {
	private View control;

	public TheSameAsValidation(View control) {
		type = Validation.THE_SAME_AS;
		this.control = control;
		message = "Wartości muszą być takie same";
	}

	@Override
	public boolean isValid(String value) {
		String comparedValue = null;

		if (control instanceof EditText) {
			comparedValue = ((EditText) control).getText().toString();
		} else if (control instanceof CheckBox) {
			comparedValue = ((CheckBox) control).isChecked() ? "1" : "";
		}

		// For any other view type comparedValue stays null, so equals returns false.
		return value.equals(comparedValue);
	}
}
