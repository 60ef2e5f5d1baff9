/*
 * Abstract base for field validators. Each one carries a type flag, an error message and a
 * pattern, and by default passes only when the whole value matches the pattern. The type constants
 * are distinct powers of two, so compile can split a combined mask into single validators taken
 * from ValidationFactory.
 */
package com.meldalia.netturnews.library.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class Validation implements IValidation {
	public static final int NONE = 0;
	public static final int REQUIERD = 1;
	public static final int EMAIL = 2;
	public static final int TRANS_ID = 4;
	public static final int USERNAME = 8;
	public static final int THE_SAME_AS = 16;
	public static final int REQULAR_EXPRESSION = 32;
	public static final int PASSWORD = 64;
	public static final int NUMERIC = 128;
	public static final int INTEGER = 256;
	public static final int POSTCODE = 512;
	public static final int MUST_SELECT = 1024;
	public static final int FIRST_LAST_NAME = 2048;
	/**
	 * 32 | 64 = 96, so compile(96) yields the regular-expression and password validators.
	 */
	public static final int COUNTRY = REQULAR_EXPRESSION | PASSWORD;

	protected int type;
	protected String message;
	protected Pattern pattern;

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public boolean isValid(String value) {
		return value.matches(this.pattern.pattern());
	}

	public static List<Validation> compile(int type) {
		List<Validation> validators = new ArrayList<Validation>();
		List<Integer> validatorTypes = new ArrayList<Integer>();

		// split the type into its binary flags, lowest bit first
		while (type > 0) {
			// Collects bits lowest first, so a type of 5 gives [1, 0, 1]. Zero or negative gives
			// no bits and an empty list.
			validatorTypes.add(type % 2);
			type /= 2;
		}

		for (int i = 0; i < validatorTypes.size(); i++) {
			if (validatorTypes.get(i) > 0) {
				// Bit index i becomes 2^i. For 5 that yields 1 and 4, so REQUIERD and TRANS_ID.
				int t = (int) Math.pow(2, i) * validatorTypes.get(i);
				validators.add(ValidationFactory.getInstance().getValidation(t));
			}
		}

		return validators;
	}

	public interface ISpinnerValidation {
		boolean isValid(int position, int disallowPosition);
	}
}
