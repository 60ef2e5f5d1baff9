/*
 * Sets up validation for the login form. The constructor passes the activity to the base class and
 * keeps the login scroll view. setControlsToValidate registers the login and password fields,
 * keyed by view id. VaildateTransId swaps the login field's validators for a required check and a
 * TRANS_ID check, both built by ValidationFactory. The login fragment reads isValid and starts the
 * request itself, so onSubmit stays empty.
 */
package com.meldalia.netturnews.login;

import android.app.Activity;
import android.view.View;

import com.meldalia.netturnews.R;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransScrollView;
import com.meldalia.netturnews.library.validation.FormValidation;
import com.meldalia.netturnews.library.validation.IValidationControl;
import com.meldalia.netturnews.library.validation.Validation;
import com.meldalia.netturnews.library.validation.ValidationFactory;

/**
 * Walidacja formularza.
 * 
 */
public class LoginFormValidation extends FormValidation {

    public LoginFormValidation(Activity activity) {
        super(activity);

        scrollView = ((TransScrollView) activity.findViewById(R.id.scrollViewLogin));
    }

    @Override
    protected void setControlsToValidate() {
        TransEditText tedLogin = (TransEditText) activity.findViewById(R.id.tedLogin);
        TransEditText tedPassword = (TransEditText) activity.findViewById(R.id.tedPassword);


        // Keys are the views' ids, which lets VaildateTransId find the login field again with
        // R.id.tedLogin.
        controlsToValidate.put(tedLogin.getId(), tedLogin);
        controlsToValidate.put(tedPassword.getId(), tedPassword);
    }

    @Override
    protected void onSubmit(View submitter) {}

    /**
     * Works only after setControlsToValidate has filled controlsToValidate; if there is no entry
     * for the login field, nothing happens. Because all validators are removed first, calling this
     * again replaces the two checks instead of adding duplicates.
     */
    public void VaildateTransId() {
        IValidationControl control = controlsToValidate.get(R.id.tedLogin, null);

        if (control != null) {
            control.removeAllValidators();
            control.addValidator(ValidationFactory.getInstance().getValidation(Validation.REQUIERD));
            control.addValidator(ValidationFactory.getInstance().getValidation(Validation.TRANS_ID));
        }
    }
}
