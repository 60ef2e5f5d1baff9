/*
 * Accepts a username that is either a valid email or a valid TRANS_ID value. Both validators come
 * from ValidationFactory.
 */
package com.meldalia.netturnews.library.validation;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

public class UsernameValidation extends Validation {


    public UsernameValidation() {
        type = Validation.USERNAME;
        message = NetturNewsApp.getAppContext().getResources().getString(R.string.validator_username_wrong_username);
    }

    @Override
    public boolean isValid(String value) {
        // The TRANS_ID check runs only when the email check fails.
        return ValidationFactory.getInstance().getValidation(Validation.EMAIL).isValid(value)
                || ValidationFactory.getInstance().getValidation(Validation.TRANS_ID).isValid(value);
    }
}
