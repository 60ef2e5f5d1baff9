/*
 * A TextView subclass whose three constructors each forward to Init, whose body is empty, so the
 * view behaves as a plain TextView.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("unused")
public class TransValidationSummary extends TextView {

    public TransValidationSummary(Context context) {
        super(context);

        Init(context, null);
    }

    public TransValidationSummary(Context context, AttributeSet attrs) {
        super(context, attrs);

        Init(context, attrs);
    }

    public TransValidationSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Init(context, attrs);
    }

    /**
     * Protected, and called after the superclass constructor, so subclasses can override it with
     * styled attributes already applied.
     */
    protected void Init(Context context, AttributeSet attrs) {

    }
}
