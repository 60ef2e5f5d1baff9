/*
 * Base class for a form bound to an Activity. A subclass fills controlsToValidate in
 * setControlsToValidate. The constructor then hooks each control so that failures are collected
 * into formErrors. A click on the submit button resets the cache, runs isValid over every control
 * and hides the summary on success. It then calls onSubmit whether or not the form passed. On
 * failure the first collected error gets focus, is scrolled into view and has its message shown in
 * the summary view.
 */
package com.meldalia.netturnews.library.validation;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalia.netturnews.IInstanceState;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public abstract class FormValidation implements View.OnClickListener, IInstanceState {
    /**
     * Keyed by view id, so two controls sharing an id leave only the last one put.
     */
    protected SparseArray<IValidationControl> controlsToValidate = new SparseArray<>();
    protected Activity activity;
    protected TransAcceptButton submit;
    protected TextView summaryValidationControl;
    protected TransScrollView scrollView;
    private boolean isValid = false;
    /**
     * While true, isValid returns the stored result without checking the controls again. Only
     * onClick resets it.
     */
    protected boolean cached = false;
    protected List<ValidationErrors> formErrors = new ArrayList<>();

    public FormValidation(Activity activity) {
        this.activity = activity;
        // Runs from the superclass constructor, before any subclass field initializers, so the
        // subclass must fill the array without relying on its own fields.
        setControlsToValidate();

        int size = controlsToValidate.size();
        for (int i = 0; i < size; i++) {
            IValidationControl control = controlsToValidate.valueAt(i);
            control.addOnValidationListener(new IOnValidationListener() {
                @Override
                public void onValidationSuccess(Object sender, ValidationEventArgs e) {
                    //do nothing
                }

                @Override
                public void onValidationFail(Object sender, ValidationEventArgs e) {
                    // The sender is cast to View, so controls must pass a View as sender.
                    formErrors.add(new ValidationErrors((View) sender, e.getMessage()));
                }
            });
        }
    }

    protected abstract void setControlsToValidate();

    protected abstract void onSubmit(View v);

    public List<ValidationErrors> getFormErrors() {
        return formErrors;
    }

    public boolean isValid() {
        boolean isValid = false;

        if (cached) {
            isValid = this.isValid;
        } else {
            formErrors.clear();
            isValid = true;

            int size = controlsToValidate.size();
            for (int i = 0; i < size; i++) {
                IValidationControl control = controlsToValidate.valueAt(i);
                // Every control is checked, even after an earlier one fails. This lets each
                // failing control add its error to formErrors.
                boolean isControlValid = control.isValid();

                if (isValid && isControlValid) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            }

            cached = true;
            // Errors are added in the order the controls report them. valueAt walks ascending view
            // ids, so "first" means lowest id, not topmost on screen.
            if (!isValid && formErrors.size() > 0) {
                if (!formErrors.get(0).getControl().isFocused()) {
                    formErrors.get(0).getControl().requestFocus();
                }
                scrollTo(formErrors.get(0).getControl());

                if (summaryValidationControl != null) {
                    summaryValidationControl.setText(formErrors.get(0).getMessage());
                    summaryValidationControl.setVisibility(View.VISIBLE);
                }
            }
        }

        return isValid;
    }

    public TextView getSummaryValidationControl() {
        // With no submit button captured yet there is no resource id to look up.
        if (submit == null) {
            return null;
        }
        int summaryValidaionResourceId = submit.getSummaryValidaionResourceId();
        return (TextView) activity.findViewById(summaryValidaionResourceId);
    }

    @Override
    public void onClick(View v) {

        // Only the first TransAcceptButton clicked is kept; later clicks reuse it.
        if (submit == null && v instanceof TransAcceptButton) {
            submit = (TransAcceptButton) v;
            summaryValidationControl = getSummaryValidationControl();
        }

        boolean isLoading = false;

        if (submit != null) {
            isLoading = submit.isLoading();
        }

        // While the button shows its loading state, the click is ignored entirely.
        if (!isLoading) {
            cached = false;

            isValid = isValid();
            if (isValid && summaryValidationControl != null) {
                summaryValidationControl.setVisibility(View.GONE);
            }

            // Called on both outcomes, so onSubmit must check isValid, which is cached at this
            // point.
            onSubmit(submit);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Depth-first: child groups are searched before their siblings, and each group adds itself
     * after its children.
     */
    protected final void findControlsToValidate(ViewGroup viewGroup, SparseArray<IValidationControl> controls) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof ViewGroup) {
                findControlsToValidate((ViewGroup) view, controls);
            }

            if (view instanceof IValidationControl) {
                controls.put(view.getId(), (IValidationControl) view);
            }
        }
        if (viewGroup instanceof IValidationControl) {
            controls.put(viewGroup.getId(), (IValidationControl) viewGroup);
        }
    }

    /**
     * Scroll to
     *
     * @param v
     */
    protected final void scrollTo(View v) {
        if (scrollView != null && v != null) {
            scrollView.scrollToDeepChild(v);
        }
    }

    /**
     * A TimerTask runs on the Timer's own thread, so the button change is posted to the UI thread.
     */
    protected class HideProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (submit != null) {
                        submit.disableLoadingState();
                    }
                }
            });
        }
    }
}
