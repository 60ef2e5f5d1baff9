// Stand-in for the SlidingMenu library (no release of it is served): the menu is a view laid over the content,
// and showing or hiding it is a visibility switch; there is no dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void toggle() {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setTouchModeAbove(int touchMode) {
    }

    /** The content stays visible in a strip of this width beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
    }
}
