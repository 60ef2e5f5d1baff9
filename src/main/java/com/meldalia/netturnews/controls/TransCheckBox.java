/*
 * Checkbox that takes part in form validation and can expand or collapse another view when
 * pressed. Layout attributes, read from the TransEditText styleable, choose built-in rules, the id
 * of an EditText to match and the id of a view to animate. isValid runs the compiled rules, then
 * any added validators, against "true" when checked and an empty string otherwise, and tells every
 * listener the outcome. The checkbox is itself a listener, so its error drawable state follows
 * each result. The matching validator is created when the view is attached.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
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

public class TransCheckBox extends CheckBox implements IValidationControl, View.OnTouchListener {
    /**
     * Value passed to validators when the box is checked; an unchecked box passes the empty
     * string.
     */
    public static final String VALIDATION_CHECKED = "true";
    private static final int[] STATE_ERROR = {R.attr.state_error};
    /**
     * Code handed to Validation.compile; a value below 1 together with an empty validator list
     * skips validation entirely.
     */
    protected int validation;
    protected int theSameAsResourceId;
    protected int animationTarget;
    private boolean isErrorState;
    private List<Validation> validators;
    private List<IOnValidationListener> validationListeners;
    /**
     * Kept so that a later attach can remove the validator it added before creating a new one.
     */
    private TheSameAsValidation theSameAsValidator;
    private TransControlAnimations animations = new TransControlAnimations();

    /**
     * The other constructors chain here with the platform's checkbox style, so setup runs once.
     */
    public TransCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.isErrorState = false;
        this.validators = new ArrayList<Validation>();
        this.validationListeners = new ArrayList<IOnValidationListener>();
        Init(context, attrs);
    }

    public TransCheckBox(Context context) {
        this(context, null);
    }

    public TransCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public void addOnValidationListener(IOnValidationListener l) {
        this.validationListeners.add(l);
    }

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
        // One extra slot is reserved so that STATE_ERROR fits when merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isErrorState) {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }
        return drawableState;
    }

    // Functions

    private void Init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // create new array with custom attributes
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.TransEditText, 0, 0);

            try {
                // Attributes come from R.styleable.TransEditText, and 0 means not set.
                this.validation = a.getInt(R.styleable.TransEditText_validation, 0);
                this.theSameAsResourceId = a.getResourceId(R.styleable.TransEditText_theSameAs, 0);
                this.animationTarget = a.getResourceId(R.styleable.TransEditText_animationTarget, 0);
            } finally {
                a.recycle();
            }
        }

        // always add self to listeners
        this.validationListeners.add(this);

        // The touch listener is installed only when an animation target id was given.
        if (this.animationTarget > 0) {
            this.setOnTouchListener(this);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Looked up on attach, when getRootView() reaches the whole window hierarchy; each attach
        // replaces the validator of the previous one.
        if (this.theSameAsResourceId > 0) {
            // The partner is found only if it is in the same window; when it is missing or not an
            // EditText, any earlier validator stays in place.
            View v = this.getRootView().findViewById(this.theSameAsResourceId);
            if (v instanceof EditText) {
                this.removeValidator(this.theSameAsValidator);
                this.theSameAsValidator = new TheSameAsValidation(v);
                this.addValidator(this.theSameAsValidator);
            }
        }
    }

    public boolean isValid() {

        // Returns valid without notifying listeners when there are no built-in rules and no added
        // validators; the enabled state is not checked.
        if (this.validation < 1 && this.validators.size() == 0) {
            return true;
        }

        boolean result = true;

        List<Validation> validators = Validation.compile(this.validation);

        // Only the newly compiled validators get the replacement message; those added through
        // addValidator keep their own text.
        for (Validation v : validators) {
            switch (v.getType()) {
                // Required validators get their message replaced with R.string.validationStatute.
                case Validation.REQUIERD:
                    v.setMessage(this.getResources().getString(R.string.validationStatute));
                    break;
            }
        }
        validators.addAll(this.validators);

        // last checked validator; the failing one when result is false
        Validation lastValidator = null;
        // Runs in order and stops at the first failure, which lastValidator then holds for the
        // fail event.
        for (Validation v : validators) {
            if (result) {
                lastValidator = v;
                result = v.isValid(isChecked() ? VALIDATION_CHECKED : "");
            } else {
                break;
            }
        }

        // Each listener, the checkbox included, gets the outcome; on failure the event carries the
        // failing validator.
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

    @Override
    public void onValidationSuccess(Object object, ValidationEventArgs e) {
        this.setErrorState(false);
    }

    @Override
    public void onValidationFail(Object object, ValidationEventArgs e) {
        this.setErrorState(true);
    }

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
    public boolean onTouch(View v, MotionEvent event) {
        // Reacts only to the initial press; returning false lets the checkbox still handle the
        // touch and toggle as usual.
        if (this.animationTarget != 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getRootView().findViewById(this.animationTarget);
            Drawable[] drawables = this.getCompoundDrawables();
            if (drawables != null && drawables.length == 4) {
                Drawable drawable;

                if (view.getVisibility()==View.GONE) {
                }
                if (R.drawable.arrow_down > 0) {
                    drawable = getResources().getDrawable(R.drawable.arrow_down);
                } else {
                    drawable = drawables[2];
                }
                // The right compound drawable is replaced with arrow_down, while the left, top and
                // bottom ones are kept.
                this.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
            }

            // The direction is chosen from the target's visibility on each press, so a GONE view
            // expands and a shown one collapses, and repeated presses toggle it.
            if (view.getVisibility() == View.GONE) {
                this.animations.expand(view);
            } else {
                this.animations.collapse(view);
            }
        }
        return false;
    }
}
