package com.meldalia.netturnews.library.validation;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

import java.util.regex.Pattern;

/**
 * Fabryka walidatorow (singleton).
 */
public class ValidationFactory {
	/**
	 * Egzemplarz singletona.
	 */
	private static volatile ValidationFactory instance = null;

	/**
	 * List komunikatów.
	 */
	private SparseArray<String> validationMessages = new SparseArray<String>();

	/**
	 * Prywatny konstruktor singletona.
	 */
	private ValidationFactory() {
	}

	/**
	 * @return Egzemplarz singletona.
	 */
	public static ValidationFactory getInstance() {
		if (instance == null) {
			synchronized (ValidationFactory.class) {
				if (instance == null) {
					instance = new ValidationFactory();
				}
			}
		}
		return instance;
	}
	
	/**
	 * @return Przekazanie przez referencję tablicy komunikatów.
	 */
	public SparseArray<String> getValidationMessages() {
		return validationMessages;
	}

	/**
	 * @param messages Ustawienie referencji nowej listy komunikatów.
	 */
	public void setValidationMessages(SparseArray<String> messages) {
		validationMessages = messages;
	}

	/**
	 * Utworzenie walidacji z jednym parametrem.
	 * 
	 * @param type Typ walidacji.
	 * @return Egzemplarz walidacji.
	 */
	public Validation getValidation(int type) {
		Validation validation = new NoneValidation();

		switch (type) {
			case Validation.REQUIERD:
				validation = new RequiredValidation();
				break;
			case Validation.EMAIL:
				validation = new EmailValidation();
				break;
			case Validation.NUMERIC:
				validation = new NumericValidation();
				break;
			case Validation.INTEGER:
				validation = new IntegerValidation();
				break;
			case Validation.POSTCODE:
				validation = new PostcodeValidation();
				break;
			case Validation.MUST_SELECT:
				validation = new MustSelectValidation();
				break;
			case Validation.COUNTRY:
				Log.e("ValidatationFactory", "Walidator krajow nie jest obslugiwany");
				break;
			case Validation.USERNAME:
				validation = new UsernameValidation();
				break;
			case Validation.PASSWORD:
				validation = new PasswordValidation(NetturNewsApp.getAppContext().getString(R.string.register_error_password_min_max));
				break;
			case Validation.FIRST_LAST_NAME:
				validation = new FirstLastNameValidation();
				break;
			case Validation.TRANS_ID:
				validation = new TransIdValidation();
				break;
		}

		String message = validationMessages.get(type, null);

		if (message != null) {
			validation.setMessage(message);
		}

		return validation;
	}

	/**
	 * Utworzenie comparatora kontrolki.
	 * 
	 * @param type Typ walidatora.
	 * @param control_to_compare Drugie pole do porównania.
	 * @return Egzemplarz walidacji.
	 */
	public Validation getValidation(int type, View control_to_compare) {
		Validation validation = new NoneValidation();

		switch (type) {
			case Validation.THE_SAME_AS:
				validation = new TheSameAsValidation(control_to_compare);
				break;
		}

		String message = validationMessages.get(type, null);

		if (message != null) {
			validation.setMessage(message);
		}

		return validation;
	}

	/**
	 * Utworzenie walidacji opartej o wyrażenia regularne.
	 * 
	 * @param type Typ walidacji.
	 * @param regex Wyrażenie regularne.
	 * @return Egzemplarz walidacji.
	 */
	public Validation getValidation(int type, Pattern regex) {
		Validation validation = new NoneValidation();

		switch (type) {
			case Validation.REQULAR_EXPRESSION:
				validation = new RegularExpressionValidation(regex);
				break;
		}

		String message = validationMessages.get(type, null);

		if (message != null) {
			validation.setMessage(message);
		}

		return validation;
	}
}
