/*
 * Click handler for two ad actions, picked by the constructor used. Kind 0, built with the
 * activity, logs the click, sets MainActivity.adShown and shows an ad. Kind 1, built with a
 * dialog, shows an ad and then cancels that dialog.
 */
package app.pageui;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import ads.AdHelper;
import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;

public final class AdDialogListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AdDialogListener(MainActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public AdDialogListener(AlertDialog alert) {
        this.kind = 1;
        this.target = alert;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity this_ = (MainActivity) target;
                KotlinUtils.checkNotNullParameter(this_, "this$0");
                Log.i(this_.tag, "btnShowAdsOpen clicked after project saved");
                MainActivity.adShown = true;
                MainActivity.getAdHelper().showAd();
                break;
            }
            default: {
                AlertDialog alert = (AlertDialog) target;
                AdHelper adHelper = MainActivity.adHelper;
                // Kind 1 reads the static adHelper directly; when it is null this branch stops
                // here, so neither showAd nor cancel runs.
                if (adHelper == null) {
                    KotlinUtils.throwUninitializedPropertyAccessException("adHelper");
                    throw null;
                }
                adHelper.showAd();
                alert.cancel();
                break;
            }
        }
    }
}
