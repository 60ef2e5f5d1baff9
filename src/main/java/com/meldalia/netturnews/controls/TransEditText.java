/*
 * An EditText that carries its own validation and shows an error drawable state when a check
 * fails. Built-in checks come from the validation attribute and custom checks from addValidator. A
 * theSameAs attribute adds a comparison against another view each time this one is attached to a
 * window. isValid runs the checks in order and notifies every registered listener. The control
 * registers itself as a listener during Init, so its own handlers switch the error state and
 * refreshDrawableState reapplies the drawable.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.meldalia.netturnews.R;
import com.meldalia.netturnews.library.validation.IOnValidationFail;
import com.meldalia.netturnews.library.validation.IOnValidationListener;
import com.meldalia.netturnews.library.validation.IOnValidationSuccess;
import com.meldalia.netturnews.library.validation.IValidationControl;
import com.meldalia.netturnews.library.validation.TheSameAsValidation;
import com.meldalia.netturnews.library.validation.Validation;
import com.meldalia.netturnews.library.validation.ValidationEventArgs;

import java.util.ArrayList;
import java.util.List;

public class TransEditText extends EditText implements IValidationControl {

    // If the edit field is in an error state
    private boolean isErrorState = false;

    /**
     * Extra drawable state merged in while the control is in error, so drawable selectors can
     * style state_error.
     */
    private static final int[] STATE_ERROR = {R.attr.state_error};

    // Global validation identifier
    protected int validation;
    // Resource id of another control to compare the value of this one
    protected int theSameAsResourceId;

    // Custom validators
    private List<Validation> validators = new ArrayList<>();
    // The validator comparing with theSameAs, replaced on each attach
    private TheSameAsValidation theSameAsValidator;
    // Listeners to validation events
    private List<IOnValidationListener> validationListeners = new ArrayList<>();

    // Constructors
    public TransEditText(Context context) {
        super(context);

        Init(context, null);
    }

    public TransEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Init(context, attrs);
    }

    public TransEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        Init(context, attrs);
    }

    @Override
    public void addOnValidationListener(IOnValidationListener l) {
        validationListeners.add(l);
    }

    @Override
    public void removeOnValidationListener(IOnValidationListener l) {
        // Removes only the first occurrence, since the same listener may be added more than once.
        if (validationListeners.contains(l))
            validationListeners.remove(l);
    }

    @Override
    public boolean isErrorState() {
        return isErrorState;
    }

    @Override
    public void setErrorState(boolean isErrorState) {
        this.isErrorState = isErrorState;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because at most one state, STATE_ERROR, is merged into the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isErrorState)
            mergeDrawableStates(drawableState, STATE_ERROR);
        return drawableState;
    }

    // Initialization process
    private void Init(Context context, AttributeSet attrs) {
        // Populate the global attributes
        if (attrs != null) {
            // Both attributes default to 0, which means not set; the TypedArray is recycled in
            // finally even if a read throws.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TransEditText, 0, 0);
            try
            {
                validation = a.getInt(R.styleable.TransEditText_validation, 0);
                theSameAsResourceId = a.getResourceId(R.styleable.TransEditText_theSameAs, 0);
            }
            finally
            {
                a.recycle();
            }
        }
        // Listen to own validation events
        validationListeners.add(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The other view is looked up from the root on each attach. The previous comparison
        // validator is removed first, so reattaching leaves exactly one.
        if (theSameAsResourceId > 0) {
            View v = this.getRootView().findViewById(theSameAsResourceId);
            // On the first attach theSameAsValidator is null, contains(null) is false, and nothing
            // is removed.
            removeValidator(theSameAsValidator);
            theSameAsValidator = new TheSameAsValidation(v);
            addValidator(theSameAsValidator);
        }
    }

    @Override
    public boolean isValid() {
        // Disabled controls, and controls with no checks, return true without notifying listeners,
        // so an earlier error state stays as it was.
        boolean result = false;

        // No validation selected
        if ((validation < 1) && (validators.size() == 0))
            result = true;
            // There is validation, but the control is disabled
        else if (!this.isEnabled())
            result = true;
            // There is applicable validation
        else {
            result = true;
            // Get list of global validations
            List<Validation> validationList = Validation.compile(validation);
            // Add local validations
            validationList.addAll(validators);

            // Go through all validations
            Validation curVal = null;
            // Built-in checks run first, then custom ones, in list order. The first failure ends
            // the loop and is kept in curVal for the fail event.
            for (Validation val : validationList) {
                // Process only if the state is valid
                result = result && val.isValid(this.getText().toString());
                if (!result) {
                    curVal = val;
                    break;
                }
            }
            if (result) {
                // Notify success
                if (validationListeners.size() > 0) {
                    // Each listener is cast to IOnValidationSuccess here and to IOnValidationFail
                    // below, so every listener added must implement both interfaces.
                    for (IOnValidationListener l : validationListeners) {
                        ((IOnValidationSuccess) l).onValidationSuccess(this, new ValidationEventArgs());
                    }
                }
            } else {
                if (validationListeners.size() > 0) {
                    for (IOnValidationListener l : validationListeners) {
                        ((IOnValidationFail) l).onValidationFail(this, new ValidationEventArgs(curVal));
                    }
                }

            }
        }

        // Return the result
        return result;
    }

    @Override
    public void onValidationSuccess(Object sender, ValidationEventArgs args) {
        setErrorState(false);
    }

    @Override
    public void onValidationFail(Object sender, ValidationEventArgs args) {
        setErrorState(true);
    }

    // Local validators management
    @Override
    public void addValidator(Validation v) {
        validators.add(v);
    }

    @Override
    public void removeValidator(Validation v) {
        if (validators.contains(v))
            validators.remove(v);
    }

    @Override
    public void removeAllValidators() {
        validators.clear();
    }

    @Override
    public List<Validation> getValidators() {
        // Returns the live list, so a caller's changes alter what isValid runs.
        return validators;
    }
}
