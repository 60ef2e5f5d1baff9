/*
 * Turns flings into left or right swipe callbacks. The platform gesture detector calls onDown and
 * later onFling. The detector keeps the down event so a fling that arrives without its start event
 * can still be measured. It calls the listener only for mostly horizontal flings that travel far
 * and fast enough. All thresholds are fixed at construction from the view configuration and the
 * display density.
 */
package com.meldalia.netturnews.controls;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.meldalia.netturnews.helpers.LogsHelper;

public class MessagesSwipeDetector extends GestureDetector.SimpleOnGestureListener {

    protected MotionEvent mLastOnDownEvent = null;
    private final int SWIPE_MIN_DISTANCE;
    private final int SWIPE_THRESHOLD_VELOCITY;
    private final int SWIPE_MAX_OFF_PATH;
    private GestureSwipeUniversalListener mListener;

    public MessagesSwipeDetector(GestureSwipeUniversalListener listener, Context context) {

        this.mListener = listener;
        ViewConfiguration vc = ViewConfiguration.get(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Minimum horizontal travel is the scaled paging touch slop times density, and the allowed
        // vertical drift is twice that; e.g. slop 16 at density 2 gives 32 px minimum and 64 px
        // drift.
        SWIPE_MIN_DISTANCE = (int) (ViewConfigurationCompat.getScaledPagingTouchSlop(vc) * dm.density);
        SWIPE_THRESHOLD_VELOCITY = vc.getScaledMinimumFlingVelocity();
        SWIPE_MAX_OFF_PATH = SWIPE_MIN_DISTANCE * 2;

        LogsHelper.w("GESTURE_CONFIG", "MinDistance:[Compat: " + SWIPE_MIN_DISTANCE + ", generic: " + (vc.getScaledPagingTouchSlop() * dm.density) + "] ThresholdVelocity: " + SWIPE_THRESHOLD_VELOCITY + " MaxPathOff: " + SWIPE_MAX_OFF_PATH);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Stored as the fallback start point that onFling uses when its first event is null.
        mLastOnDownEvent = e;
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if (e1 == null)
                e1 = mLastOnDownEvent;

            if (e1 == null || e2 == null)
                return false;

            float diffAbs = Math.abs(e1.getY() - e2.getY());
            // diff is start minus end, so a positive value is a leftward move that fires
            // SWIPE_LEFT and a negative one fires SWIPE_RIGHT; both also need horizontal speed
            // above the minimum fling velocity.
            float diff = e1.getX() - e2.getX();

            if (diffAbs > SWIPE_MAX_OFF_PATH) {
                // too far off the horizontal path, not a swipe
            } else if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // right to left swipe

                mListener.onSwipe(GestureSwipeUniversalListener.SWIPE_LEFT);

            } else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                mListener.onSwipe(GestureSwipeUniversalListener.SWIPE_RIGHT);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is logged and swallowed.
            LogsHelper.logException("GestureSwipeDetector", e, false);
        }

        // Returns false whether or not a swipe fired, so the fling is never reported as consumed.
        return false;
    }

}
