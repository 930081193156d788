/*
 * Finishes a menu animation on the bar. Unless the animation was cancelled, it swaps in a pending
 * menu resource and then shifts the menu view horizontally through MenuTranslateRunnable. The
 * pending resource comes from bar.k and is reset to zero before inflating, so each pending
 * resource is inflated once and zero means nothing is pending.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/** An animation listener that handles the menu changing and menu translation. */
public class MenuAnimationEndListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int index;
    public final boolean animate;
    /**
     * Set only by onAnimationCancel, and nothing in this class resets it, so once cancelled, this
     * instance ignores its end callback.
     */
    public boolean cancelled;


    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator a) {
        if (cancelled) {
            return;
        }
        int menuResId = bar.k;
        boolean menuChanged = menuResId != 0;
        if (menuChanged) {
            bar.k = 0;
            bar.getMenu().clear();
            bar.inflateMenu(menuResId);
        }
        MenuTranslateRunnable translateRunnable = new MenuTranslateRunnable(bar, menuView, index, animate);
        // If the menu was just inflated, post the translation instead of running it now.
        if (menuChanged) {
            menuView.post(translateRunnable);
        } else {
            translateRunnable.run();
        }
    }

    public MenuAnimationEndListener(BottomAppBar bar, ActionMenuView menuView, int index, boolean animate) {
        this.bar = bar;
        this.menuView = menuView;
        this.index = index;
        this.animate = animate;
    }
}
