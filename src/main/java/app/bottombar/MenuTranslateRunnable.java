/*
 * Sets a menu view's X translation to the value bar.d returns for the view, index and animate flag
 * captured at construction. MenuAnimationEndListener either runs it at once or posts it to the
 * view.
 */
package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/** A runnable that handles menu translation. */
public class MenuTranslateRunnable implements Runnable {
    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int index;
    public final boolean animate;

    public MenuTranslateRunnable(BottomAppBar bar, ActionMenuView menuView, int index, boolean animate) {
        this.bar = bar;
        this.menuView = menuView;
        this.index = index;
        this.animate = animate;
    }

    @Override
    public void run() {
        menuView.setTranslationX(bar.d(menuView, index, animate));
    }
}
