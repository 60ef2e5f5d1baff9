/*
 * Maps the numeric error codes the server sends to enum constants whose toString looks up a
 * localized message in the app's string resources on each call. valueFromString and valueFromInt
 * resolve an incoming code and fall back to UNKNOWN_ERROR for any number they don't recognise.
 */
package com.meldalia.netturnews.requests;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

public enum ErrorCodes {

	NO_ERROR(0){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.error_0);
		
		}
	},
	UNKNOWN_ERROR(999){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.error_999);
		}
	},
	BAD_USER_TUR_ID(1){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.error_1);
		}
	},
	BAD_USER_WRONG_PASS(2){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.error_2);
		}
	},
	ACCOUNT_EXPIRED(3){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.error_3);
		}
	},
	NO_USER_TO_ADD(4){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.contact__add_user_not_exist);
		}
	},
	CONTACT_ALREADY_ADDED(5){
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext()
					.getString(R.string.contact_already_added);
		}
	}
	;
	
	/**
	 * The numeric code as it appears in the server's "code" field; the values are not contiguous,
	 * since UNKNOWN_ERROR uses 999.
	 */
	private final int _code;
	
	private ErrorCodes(int errorCode) {
		_code = errorCode;
	}
	
	public int getValue() {
		return _code;
	}
	
	/**
	 * Helper function for easy parse of the error code from the server, to the enum ErrorCodes.
	 */
	public static ErrorCodes valueFromString(String value) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text such as
		// "abc"; ServiceResponse.parser catches that as an IllegalArgumentException and reports
		// NO_RESPONSE_CODE.
		return valueFromInt(Integer.parseInt(value));
	}
	
	protected static ErrorCodes valueFromInt(int code) {
		// A linear scan that starts from UNKNOWN_ERROR, so an unlisted code such as 7 returns
		// UNKNOWN_ERROR rather than null.
		ErrorCodes error = UNKNOWN_ERROR;
		for (ErrorCodes element : ErrorCodes.values()) {
			if (element.getValue() == code) {
				error = element;
				break;
			}
		}
		
		return error;
	}
	/**
	 * 
	 * @return	Returns the localized error message
	 */
	@Override
	public abstract String toString();
	
}
