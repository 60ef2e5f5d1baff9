/*
 * Adds to ScrollView a way to bring a descendant at any depth to the top, by adding up the view's
 * offsets on the way up the view tree.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

public class TransScrollView extends ScrollView {

    public TransScrollView(Context context) {
        super(context);
    }

    public TransScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls so that a child nested at any depth comes to the top of the view.
     */
    public void scrollToDeepChild(View child) {
        // Each getTop is relative to the view's own parent, so the offsets add up; for example, a
        // child at 40 inside a layout at 300 gives 340.
        int top = 0;
        View view = child;
        while (view != null && view != this) {
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        // The sum is an offset within this view only if the walk reached it; a view outside this
        // tree ends the walk at null and causes no scroll.
        if (view == this) {
            smoothScrollTo(0, top);
        }
    }
}
