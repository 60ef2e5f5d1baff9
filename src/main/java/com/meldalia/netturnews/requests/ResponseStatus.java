/*
 * Enumerates the three outcomes read from a response's "status" field, and each one renders a
 * localized message from string resources through toString.
 */
package com.meldalia.netturnews.requests;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

public enum ResponseStatus {
	NO_RESPONSE_CODE(0) {
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext().getResources()
					.getString(R.string.error_server_response_0);
		}

	},
	OK(1) {
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext().getResources()
					.getString(R.string.error_server_response_1);
		}
	},
	ERR(2) {
		@Override
		public String toString() {
			return NetturNewsApp.getAppContext().getResources()
					.getString(R.string.error_server_response_2);
		}
	};

	/**
	 * Matching uses the constant name, not this number: ServiceResponse calls valueOf on the
	 * "status" text, so the server must send exactly "OK" or "ERR".
	 */
	private int _code = 0;

	private ResponseStatus(int code) {
		_code = code;
	}

	public int getValue() {
		return _code;
	}

	/**
	 * 
	 * @return	Returns the localized server status message
	 */
	@Override
	public abstract  String toString();
};
