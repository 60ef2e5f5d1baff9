/*
 * Callback contract for horizontal swipes; the direction argument is limited at compile time to
 * SWIPE_LEFT or SWIPE_RIGHT.
 */
package com.meldalia.netturnews.controls;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GestureSwipeUniversalListener {
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_LEFT = 1;

    @SwipeDirection
    void onSwipe(int swipeDirection);

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SWIPE_LEFT, SWIPE_RIGHT})
    @interface SwipeDirection {
    }

}
