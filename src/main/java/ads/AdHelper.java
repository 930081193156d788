/*
 * Loads and shows Audience Network ads. The rewarded video and native ad sit in static fields that
 * all helpers share, while each helper owns its own banner. loadRewardedVideo must run before
 * showRewardedVideo can show anything; until the SDK reports the ad loaded, the show call returns
 * false. The native ad's rendering is left to NativeAdCallback, which only draws the ad held in
 * nativeAd, and destroyNativeAd clears it. The tag is also used by NativeAdCallback for its log
 * lines.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * The app's Audience Network ads: the start screen's native ad, the banner shown with a picture,
 * and the rewarded video. The ads are shared by every activity, so they are static.
 */
public final class AdHelper {
    /**
     * NativeAdCallback renders an ad only when it is this very object; destroyNativeAd releases it
     * and resets it to null.
     */
    public static NativeAd nativeAd;
    /**
     * Replaced on every loadRewardedVideo call, so showRewardedVideo always works with the latest
     * ad.
     */
    public static RewardedVideoAd rewardedVideoAd;
    /**
     * Held statically alongside the ad it was registered with, and replaced with it on each load.
     */
    public static RewardedVideoAdListener rewardedVideoAdListener;

    /**
     * NativeAdCallback logs under this same tag.
     */
    public final String tag = "Facebook Ads TAG";
    // Audience Network's test placements ("IMG_16_9_APP_INSTALL#" + the app's placement id)
    public final String nativePlacementId = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public final String bannerPlacementId = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public final String rewardedPlacementId = "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID";
    public final Activity activity;
    /**
     * This helper's current banner, or null before the first loadBanner; loadBanner destroys it
     * before making the next.
     */
    public AdView banner;

    public AdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the activity passed in, not the helper's field, to build a fresh ad. The listener only
     * logs, so readiness is learned by calling showRewardedVideo.
     */
    public void loadRewardedVideo(Activity activity) {
        rewardedVideoAd = new RewardedVideoAd(activity, rewardedPlacementId);
        rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(tag, "Rewarded video ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(tag, "Rewarded video ad is loaded and ready to be displayed");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i(tag, "Rewarded video ad clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i(tag, "Rewarded video ad impression logged");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i(tag, "Rewarded video completed");
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.i(tag, "Rewarded video ad closed");
            }
        };
        // Loading is asynchronous; the listener's onAdLoaded or onError reports how it ended.
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build());
    }

    /** Shows the rewarded video when one is loaded; returns whether it showed. */
    public boolean showRewardedVideo() {
        // Null means loadRewardedVideo has not run yet. An invalidated ad counts as not ready even
        // when isAdLoaded is true.
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded() || rewardedVideoAd.isAdInvalidated()) {
            Log.i(tag, "Rewarded video ad not loaded yet");
            return false;
        }
        // Passes on the SDK's own result of show.
        return rewardedVideoAd.show();
    }

    /** The ad a user asked to watch: the rewarded video. */
    public void showAd() {
        // The boolean is dropped, so callers of showAd can't tell whether the video showed.
        showRewardedVideo();
    }

    /**
     * Safe to call repeatedly. Setting null makes NativeAdCallback ignore any later load callback
     * of the destroyed ad.
     */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void loadBanner(LinearLayout container) {
        if (banner != null) {
            // Releases the previous banner before the field is overwritten; on the first call
            // there is none.
            banner.destroy();
        }
        banner = new AdView(activity, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        // Clears the container, taking out the old banner's view, so it holds only the new banner.
        container.removeAllViews();
        container.addView(banner);
        // A failed load is only logged; the empty banner view stays in the container.
        banner.loadAd(banner.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(tag, "Banner ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(tag, "Banner ad loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }
}
