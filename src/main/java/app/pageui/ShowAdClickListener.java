/*
 * A single shared click handler that sets MainActivity.adShown and then shows an ad through the
 * activity's ad helper.
 */
package app.pageui;

import android.view.View;

import com.fendalix.testdraw.MainActivity;

public final class ShowAdClickListener implements View.OnClickListener {
    public static final ShowAdClickListener INSTANCE = new ShowAdClickListener();

    @Override
    public final void onClick(View view) {
        MainActivity.adShown = true;
        MainActivity.getAdHelper().showAd();
    }
}
