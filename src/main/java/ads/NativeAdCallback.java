/*
 * Listens to the native ad's load and shows it on screen. When the ad loads, it inflates the
 * native_ad layout into the NativeAdLayout and fills the title, body and button from the ad. It
 * also adds an AdOptionsView and registers the view with the SDK. A load error hides the layout
 * instead. The ad is read from AdHelper.nativeAd, and callbacks for any other ad are ignored.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.fendalix.testdraw.R;

import java.util.Arrays;

/**
 * Shows the start screen's native ad in its container once it loads; without one the start
 * screen goes on with the container hidden.
 */
public final class NativeAdCallback implements NativeAdListener {
    public final AdHelper helper;
    public final NativeAdLayout nativeAdLayout;
    public final Activity activity;

    public NativeAdCallback(AdHelper helper, NativeAdLayout nativeAdLayout, Activity activity) {
        this.helper = helper;
        this.nativeAdLayout = nativeAdLayout;
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e(helper.tag, "Native ad failed to load: " + error.getErrorMessage());
        // GONE, not INVISIBLE, so the empty container takes no room on the start screen.
        nativeAdLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        NativeAd nativeAd = AdHelper.nativeAd;
        // Compared by identity: a callback from an ad that was replaced, or destroyed (field
        // null), never renders.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }
        // Clears any earlier registration so the ad is bound only to the view inflated below.
        nativeAd.unregisterView();
        // Not attached on inflate, because old views are removed first and the new one is added
        // explicitly.
        View adView = LayoutInflater.from(activity).inflate(R.layout.native_ad, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);
        LinearLayout choices = adView.findViewById(R.id.ad_choices_container);
        // Index 0 places the options view first in its container.
        choices.addView(new AdOptionsView(activity, nativeAd, nativeAdLayout), 0);
        MediaView icon = adView.findViewById(R.id.native_ad_icon);
        MediaView media = adView.findViewById(R.id.native_ad_media);
        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        Button action = adView.findViewById(R.id.native_ad_call_to_action);
        title.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        action.setText(nativeAd.getAdCallToAction());
        // Only the title and call-to-action button are given as the clickable views; media and
        // icon are the ad's image slots.
        nativeAd.registerViewForInteraction(adView, media, icon, Arrays.asList(title, action));
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.i(helper.tag, "Native ad clicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.i(helper.tag, "Native ad impression logged");
    }
}
