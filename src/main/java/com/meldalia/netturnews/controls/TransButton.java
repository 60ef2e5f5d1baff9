/*
 * Button base class that sends each click to several listeners, changes its shadow color with the
 * enabled state and centers a left compound drawable together with its text. Layout attributes may
 * supply resource ids for a progress bar and a validation summary; these are only stored here for
 * other code to read. Subclasses set the protected type field, which isAcceptButton checks.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.meldalia.netturnews.R;

import java.util.ArrayList;
import java.util.List;

public class TransButton extends Button {
    /**
     * TransAcceptButton sets this to ACCEPT in its Init; other instances stay DEFAULT.
     */
    protected ButtonType type = ButtonType.DEFAULT;
    private List<OnClickListener> onClickListeners = new ArrayList<OnClickListener>();
    private int progressBarResourceId;
    private int summaryValidaionResourceId;
    /**
     * A boxed Boolean: passing null to setFixDrawablePosition makes the next size change throw
     * when the value is unboxed.
     */
    private Boolean fixDrawablePosition = true;

    public TransButton(Context context) {
        super(context);
        this.Init(context, null);
    }

    public TransButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.Init(context, attrs);
    }

    public TransButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.Init(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Repositioning needs the laid-out width, so it runs on every size change that reports a
        // nonzero width.
        if (w > 0) {
            if (this.fixDrawablePosition) {
                this.fixDrawableAndTextLocations();
            }
        }
    }

    public void setFixDrawablePosition(Boolean fixPosition) {
        this.fixDrawablePosition = fixPosition;
    }

    public Boolean getFixDrawablePosition() {
        return this.fixDrawablePosition;
    }

    private void Init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // create new array with custom attributes
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.TransButton, 0, 0);

            try {
                // obtain resource Id for progress bar
                this.progressBarResourceId = a.getResourceId(R.styleable.TransButton_progressBar, 0);
                this.summaryValidaionResourceId = a.getResourceId(R.styleable.TransButton_summaryValidation, 0);
            } finally {
                a.recycle();
            }
        }

        // A single platform listener is installed once; it forwards each click to every registered
        // listener in order and skips null entries. The setOnClickListener override adds to this
        // list instead of replacing it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnClickListener l : onClickListeners) {
                    if (l != null) {
                        l.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Acts only when a left drawable exists. With text, the left padding is half the width minus
     * half the text width minus half the drawable width; e.g. width 300, text 120 and drawable 20
     * give 150 - 60 - 10 = 80. With no text, the current left padding is kept.
     */
    public void fixDrawableAndTextLocations() {
        Drawable[] drawable = this.getCompoundDrawables();
        if (drawable != null) {
            if (drawable[0] != null) {
                Paddings padding = new Paddings(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
                int left;
                int widthOfText = (int) this.getPaint().measureText(this.getText().toString());
                if (widthOfText > 0) {
                    left = this.getWidth() / 2 - (widthOfText / 2) - (drawable[0].getIntrinsicWidth() / 2);
                } else {
                    left = this.getPaddingLeft();
                }
                this.setCompoundDrawablePadding(5);
                // Left gravity is needed because the computed left padding now does the horizontal
                // centering.
                this.setGravity(Gravity.LEFT);
                this.setPadding(left, padding.getTop(), padding.getRight(), padding.getBottom());
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // Shadow radius 1, shifted 3 px down; only its color follows the enabled state.
            this.setShadowLayer(1, 0, 3, this.getResources().getColor(R.color.ButtonShadowColor));
        } else {
            this.setShadowLayer(1, 0, 3, this.getResources().getColor(R.color.ButtonDisabledShadowColor));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Adds rather than replaces, so calling it twice keeps both listeners; a null argument is
        // stored but skipped on click.
        this.addOnClickListener(l);
    }

    public boolean isAcceptButton() {
        return this.type == ButtonType.ACCEPT;
    }

    public int getProgressBarResourceId() {
        return progressBarResourceId;
    }

    public void setProgressBarResourceId(int progressBarResourceId) {
        this.progressBarResourceId = progressBarResourceId;
    }

    public int getSummaryValidaionResourceId() {
        return summaryValidaionResourceId;
    }

    public void setSummaryValidaionResourceId(int summaryValidaionResourceId) {
        this.summaryValidaionResourceId = summaryValidaionResourceId;
    }

    public void addOnClickListener(OnClickListener l) {
        this.onClickListeners.add(l);
    }

    public void removeOnClickListener(OnClickListener l) {
        // Removes only the first occurrence of a listener that was added more than once.
        if (this.onClickListeners.contains(l)) {
            this.onClickListeners.remove(l);
        }
    }

    public enum ButtonType {
        DEFAULT, ACCEPT
    }
}
