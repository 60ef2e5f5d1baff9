// Stand-in for the SlidingMenu library's activity (no release of it is served): it lays the menu over the
// content of an ActionBarSherlock activity.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    /** Puts the menu layout into the window at once, hidden over the content. */
    public void setBehindContentView(int layoutResId) {
        slidingMenu.removeAllViews();
        getLayoutInflater().inflate(layoutResId, slidingMenu, true);
        if (slidingMenu.getParent() == null) {
            addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
