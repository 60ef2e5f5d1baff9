/*
 * Sets up validation for the new-message form: it takes the scroll view from the activity,
 * registers only the message content field by its view id, and leaves onSubmit empty.
 */
package com.meldalia.netturnews;

import android.app.Activity;
import android.view.View;

import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransScrollView;
import com.meldalia.netturnews.library.validation.FormValidation;

public class AddNewMessageFormValidation extends FormValidation {
    public AddNewMessageFormValidation(Activity activity) {
        super(activity);
        // The id must exist in the activity layout and belong to a TransScrollView, or this cast
        // throws.
        this.scrollView = (TransScrollView) activity.findViewById(R.id.scrollViewLogin);
    }

    @Override
    protected void onSubmit(View submit) {

    }

    @Override
    protected void setControlsToValidate() {
        //validowane edittext ? można dodać podczas pisania kontrolki
        TransEditText teTurID = (TransEditText) activity.findViewById(R.id.addMessageContent);
        controlsToValidate.put(teTurID.getId(), teTurID);

    }

}
