/*
 * Declares which controls of the registration form take part in validation. These are the company
 * name, user name, e-mail, password and password confirmation fields, the company category spinner
 * and the regulations checkbox. Each is registered under its own view id. No validators are
 * attached in this class, and submitting triggers no extra action here.
 */
package com.meldalia.netturnews.login;

import android.app.Activity;
import android.view.View;

import com.meldalia.netturnews.R;
import com.meldalia.netturnews.controls.NNSpinner;
import com.meldalia.netturnews.controls.TransCheckBox;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransScrollView;
import com.meldalia.netturnews.library.validation.FormValidation;

/**
 * Form validation class for user registration form validation
 */
public class RegisterUserFormValidation extends FormValidation {

    public RegisterUserFormValidation(Activity activity)
    {
        super(activity);
        // The scroll view is looked up under the id scrollViewLogin, so the activity's layout must
        // contain that view.
        scrollView = ((TransScrollView) activity.findViewById(R.id.scrollViewLogin));
    }

    @Override
    protected void onSubmit(View v) {

    }

    @Override
    protected void setControlsToValidate() {
        // Each lookup result is used straight away through getId(), so all seven views must be
        // present in the activity's current layout.
        TransEditText companyName = ((TransEditText) activity.findViewById(R.id.register_company_name));
        TransEditText userName = ((TransEditText) activity.findViewById(R.id.register_user_name));
        TransEditText email = ((TransEditText) activity.findViewById(R.id.register_email));
        TransEditText password = ((TransEditText) activity.findViewById(R.id.register_password));
        TransEditText passwordConfirmation = ((TransEditText) activity.findViewById(R.id.register_password_confirmation));
        NNSpinner category = ((NNSpinner) activity.findViewById(R.id.register_company_category));
        TransCheckBox regulationsAccept = ((TransCheckBox) activity.findViewById(R.id.register_regulations_accept));

        controlsToValidate.put(companyName.getId(), companyName);
        controlsToValidate.put(userName.getId(), userName);
        controlsToValidate.put(email.getId(), email);
        controlsToValidate.put(password.getId(), password);
        controlsToValidate.put(passwordConfirmation.getId(), passwordConfirmation);
        controlsToValidate.put(category.getId(), category);
        controlsToValidate.put(regulationsAccept.getId(), regulationsAccept);
    }
}
