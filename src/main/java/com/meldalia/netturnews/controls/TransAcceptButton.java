/*
 * Accept-type button that can show a loading indicator. enableLoadingState puts an animated layer
 * drawable to the left of the text, starts its animation, places it beside the centered text and
 * blocks clicks. disableLoadingState stops the animation, removes the drawable and restores the
 * padding captured at construction. setLoadingState picks one of the two from a flag.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.meldalia.netturnews.R;

public class TransAcceptButton extends TransButton {
    private final int drawableLeftPadding = 10;
    private boolean loading;
    private Paddings padding;
    private LayerDrawable progressAnimationLeft;

    public TransAcceptButton(Context context) {
        super(context);
        this.Init(context, null);
    }

    public TransAcceptButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.Init(context, attrs);
    }

    public TransAcceptButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.Init(context, attrs);
    }

    public void disableLoadingState() {
        if (this.progressAnimationLeft.getDrawable(0) instanceof Animatable) {
            ((Animatable) this.progressAnimationLeft.getDrawable(0)).stop();
        }
        this.setGravity(Gravity.CENTER);
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Padding is restored from the values saved in Init, so any padding set after construction
        // is replaced when loading ends.
        this.setPadding(this.padding.getLeft(), this.padding.getTop(), this.padding.getRight(), this.padding.getBottom());
        this.loading = false;
        this.setClickable(true);
    }

    public void enableLoadingState() {
        this.setCompoundDrawablesWithIntrinsicBounds(this.progressAnimationLeft, null, null, null);
        if (this.progressAnimationLeft.getDrawable(0) instanceof Animatable) {
            ((Animatable) this.progressAnimationLeft.getDrawable(0)).start();
        }
        int widthOfText = (int) this.getPaint().measureText(this.getText().toString());
        // Sets the left padding so the drawable and its 10 px gap sit just left of the centered
        // text; e.g. width 300, text 100 and drawable 24 give 150 - 50 - 24 - 10 = 66.
        int left = this.getWidth() / 2 - (widthOfText / 2) - this.progressAnimationLeft.getIntrinsicWidth() - drawableLeftPadding;
        this.setCompoundDrawablePadding(drawableLeftPadding);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.setPadding(left, this.padding.getTop(), this.padding.getRight(), this.padding.getBottom());
        this.loading = true;
        this.setClickable(false);
    }

    private void Init(Context context, AttributeSet attrs) {
        this.type = ButtonType.ACCEPT;
        this.padding = new Paddings(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        // The button_accept_animation resource must be a LayerDrawable or this cast throws; only
        // its first layer is started and stopped.
        this.progressAnimationLeft = (LayerDrawable) this.getResources().getDrawable(R.drawable.button_accept_animation);
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * A null state throws NullPointerException when it is unboxed.
     */
    public void setLoadingState(Boolean state) {
        if (state) {
            this.enableLoadingState();
        } else {
            this.disableLoadingState();
        }
    }
}
