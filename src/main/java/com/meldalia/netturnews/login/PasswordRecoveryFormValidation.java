/*
 * Sets up validation for the password recovery form: it registers the single user-id field, keyed
 * by its view id, as the control to check, and lets the fragment install that field's validators
 * on demand. The recovery layout's scroll view is stored in the inherited scrollView field.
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
 * Form validation class for password recovery
 */
public class PasswordRecoveryFormValidation extends FormValidation
{

    public PasswordRecoveryFormValidation(Activity activity)
    {
        super(activity);
        scrollView = ((TransScrollView) activity.findViewById(R.id.recovery_password_scroll_view));
    }

    @Override
    protected void onSubmit(View v) {}

    @Override
    protected void setControlsToValidate() {
        TransEditText tedLogin = (TransEditText) activity.findViewById(R.id.recovery_password_tur_id);
        controlsToValidate.put(tedLogin.getId(), tedLogin);
    }

    /**
     * Replaces any validators on the user-id field with a required check followed by a trans-id
     * check. Clearing first keeps repeated calls, one per fragment resume, from stacking
     * duplicates. If no control is registered under that id, nothing changes.
     */
    public void VaildateTransId() {
        IValidationControl tedLogin = controlsToValidate.get(R.id.recovery_password_tur_id, null);
        if (tedLogin != null) {
            tedLogin.removeAllValidators();
            tedLogin.addValidator(ValidationFactory.getInstance().getValidation(Validation.REQUIERD));
            tedLogin.addValidator(ValidationFactory.getInstance().getValidation(Validation.TRANS_ID));
        }
    }

}
