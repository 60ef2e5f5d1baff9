// Stand-in for support-v4's AnimatorCompatHelper: support-v4 must stay at 22.2.0 (ActionBarSherlock needs it),
// but recyclerview-v7 23.2.1, the nearest served release, calls clearInterpolator(View), which that version
// lacks. This class replaces the library's own (the build leaves that one out) with both members.
package android.support.v4.animation;

import android.animation.ValueAnimator;
import android.view.View;

public abstract class AnimatorCompatHelper {
    static AnimatorProvider IMPL = new HoneycombMr1AnimatorCompatProvider();

    public static ValueAnimatorCompat emptyValueAnimator() {
        return IMPL.emptyValueAnimator();
    }

    /** Gives the view's property animator back the default interpolator. */
    public static void clearInterpolator(View view) {
        view.animate().setInterpolator(new ValueAnimator().getInterpolator());
    }
}
