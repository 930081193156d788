/*
 * Sets a floating action button's X translation to the bar's e value for the stored offset. It
 * then calls the button's m method with true and a nested a_2 callback, whose b method passes the
 * bar to BottomAppBar.a.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabTranslateListener extends FloatingActionButton.a_2 {
    public final BottomAppBar bar;
    public final int translationOffset;

    @Override
    public void a(FloatingActionButton fab) {
        fab.setTranslationX(
                bar.e(
                        translationOffset
                )
        );

        fab.m(
                new FloatingActionButton.a_2() {
                    @Override
                    public void b(FloatingActionButton fab) {
                        BottomAppBar.a(bar);
                    }
                },
                true);
    }

    public FabTranslateListener(BottomAppBar bar, int translationOffset) {
        this.bar = bar;
        this.translationOffset = translationOffset;
    }
}
