/*
 * Subclass of SlidingFragmentActivity that adds nothing of its own.
 */
package com.meldalia.netturnews;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class FragmentActivity extends SlidingFragmentActivity {

}
