/*
 * Spinner that takes part in form validation. It keeps its own lists of validators and validation
 * listeners, checks the current selection when isValid is called, and tells every listener the
 * outcome. The spinner registers itself as a listener during construction, so each result switches
 * its error state, which adds a custom drawable state that styles can react to. Layout attributes
 * say whether a selection is required and which position counts as no selection.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.meldalia.netturnews.R;
import com.meldalia.netturnews.library.validation.IOnValidationFail;
import com.meldalia.netturnews.library.validation.IOnValidationListener;
import com.meldalia.netturnews.library.validation.IOnValidationSuccess;
import com.meldalia.netturnews.library.validation.IValidationControl;
import com.meldalia.netturnews.library.validation.Validation;
import com.meldalia.netturnews.library.validation.ValidationEventArgs;

import java.util.ArrayList;
import java.util.List;

public class NNSpinner extends Spinner implements IValidationControl {

    /**
     * Extra drawable state merged in while the control is in error, so state-list drawables can
     * style the failure.
     */
    private static final int[] STATE_ERROR = {
            R.attr.state_error
    };
    protected boolean mustSelect;
    /**
     * Position treated as no selection: -1 by default, replaced by the disallowPosition attribute
     * when it is given.
     */
    protected int mDisallowPosition;
    private boolean isErrorState = false;
    private List<Validation> validators;
    private List<IOnValidationListener> validationListeners;

    public NNSpinner(Context context) {
        super(context);
        this.mDisallowPosition = -1;
        this.validators = new ArrayList<Validation>();
        this.validationListeners = new ArrayList<IOnValidationListener>();
        Init(context, null);
    }

    public NNSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDisallowPosition = -1;
        this.validators = new ArrayList<Validation>();
        this.validationListeners = new ArrayList<IOnValidationListener>();
        Init(context, attrs);
    }

    public NNSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mDisallowPosition = -1;
        this.validators = new ArrayList<Validation>();
        this.validationListeners = new ArrayList<IOnValidationListener>();
        Init(context, attrs);
    }

    /**
     * Each constructor calls this only after creating the lists, because it adds the spinner to
     * validationListeners; the defaults of false and -1 keep the constructor values when the
     * attributes are absent.
     */
    private void Init(Context context, AttributeSet attrs) {
        // if 2-nd param (attrs) != null it will contain
        // info from custom NNSpinner set at layout
        if (attrs != null) {
            // create new array with custom attributes
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.NNSpinner, 0, 0);

            try {
                this.mustSelect = a.getBoolean(
                        R.styleable.NNSpinner_mustSelect, false
                );
                this.mDisallowPosition = a.getInt(
                        R.styleable.NNSpinner_disallowPosition, -1
                );
            } finally {
                // The TypedArray must be recycled even when reading fails, hence the finally
                // block.
                a.recycle();
            }
        }

        // always add self to listeners
        this.validationListeners.add(this);
    }

    public void addOnValidationListener(IOnValidationListener l) {
        this.validationListeners.add(l);
    }

    /**
     * Removes only the first matching entry; removing a listener that was never added does
     * nothing.
     */
    public void removeOnValidationListener(IOnValidationListener l) {
        if (this.validationListeners.contains(l)) {
            this.validationListeners.remove(l);
        }
    }

    // Validation State

    @Override
    public boolean isErrorState() {
        return isErrorState;
    }

    @Override
    public void setErrorState(boolean isErrorState) {
        this.isErrorState = isErrorState;
        this.refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that STATE_ERROR fits when merged into the array from the
        // superclass.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isErrorState) {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }
        return drawableState;
    }

    @Override
    public void onValidationSuccess(Object object, ValidationEventArgs e) {
        this.setErrorState(false);
    }

    @Override
    public void onValidationFail(Object object, ValidationEventArgs e) {
        this.setErrorState(true);
    }

    // Validation

    @Override
    public void addValidator(Validation v) {
        this.validators.add(v);
    }

    @Override
    public void removeValidator(Validation v) {
        if (this.validators.contains(v)) {
            this.validators.remove(v);
        }
    }

    @Override
    public void removeAllValidators() {
        this.validators.clear();
    }

    @Override
    public List<Validation> getValidators() {
        return this.validators;
    }

    @Override
    public boolean isValid() {

        // Returns valid without notifying anyone when no selection is required and no validators
        // were added, or when the spinner is disabled, so the error state keeps its last value.
        if (!this.mustSelect && this.validators.size() == 0) {
            return true;
        }

        if (!this.isEnabled()) {
            return true;
        }

        boolean result = true;

        // The spinner's own validators run after the compiled ones.
        List<Validation> validators = Validation.compile(Validation.MUST_SELECT);
        validators.addAll(this.validators);

        // last checked validator; the failing one when result is false
        Validation lastValidator = null;
        // Validators run in order and stop at the first failure. Spinner-aware ones receive the
        // selected position and the disallowed position; the others receive the position as a
        // decimal string, e.g. position 2 becomes "2".
        for (Validation v : validators) {

            if (result) {
                lastValidator = v;
                if (v instanceof Validation.ISpinnerValidation) {
                    result = ((Validation.ISpinnerValidation) v).isValid(this.getSelectedItemPosition(), this.mDisallowPosition);
                } else {
                    result = v.isValid(Integer.toString(this.getSelectedItemPosition()));
                }
            } else {
                break;
            }

        }

        // Every listener, the spinner included, gets the outcome; on failure the event carries the
        // validator that failed.
        if (result) {
            if (this.validationListeners.size() > 0) {
                for (IOnValidationSuccess success : this.validationListeners) {
                    success.onValidationSuccess(this, new ValidationEventArgs());
                }
            }
        } else {
            if (this.validationListeners.size() > 0) {
                for (IOnValidationFail fail : this.validationListeners) {
                    fail.onValidationFail(this, new ValidationEventArgs(lastValidator));
                }
            }
        }

        return result;
    }

}
