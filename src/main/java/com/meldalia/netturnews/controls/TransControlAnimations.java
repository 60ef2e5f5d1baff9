/*
 * Shows a view by making it VISIBLE, or hides it as GONE so it takes no layout space, with no
 * animation in between.
 */
package com.meldalia.netturnews.controls;

import android.view.View;

public class TransControlAnimations {
    public void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void collapse(View view) {
        view.setVisibility(View.GONE);
    }
}
