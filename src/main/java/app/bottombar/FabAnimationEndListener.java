package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/** An animation listener that counts a started animation of the bar and clears it once it has ended. */
public class FabAnimationEndListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    @Override
    public void onAnimationStart(Animator animation) {
        bar.j++;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs after a cancel, since Animator calls onAnimationEnd after
        // onAnimationCancel, so cleanup happens either way.
        BottomAppBar.a(bar);
        bar.e = null;
    }

    public FabAnimationEndListener(BottomAppBar bar) {
        this.bar = bar;
    }
}
