/*
 * Checks the app's ad flow across MainActivity and ProjectList: the native ad giving way after its
 * error, the banner appearing once a picture is shown, the rewarded video asked for once, the
 * watch-ad dialog after a save, and ads cleared on destroy. Requests for the rewarded video are
 * counted from log lines under the ads tag; logs pile up during a test, so each check compares a
 * count taken before an action with one taken after.
 */
package com.fendalix.testdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import ads.AdHelper;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The served Audience Network SDK is the ad service here: with no network every load ends in its
 * listener's onError.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest extends AppTestBase {

    /**
     * Counts the "not loaded yet" lines logged under the ads tag; callers use it only as a
     * difference between two readings.
     */
    private static long rewardedVideoRequests() {
        return ShadowLog.getLogsForTag("Facebook Ads TAG").stream()
                .filter(log -> log.msg.equals("Rewarded video ad not loaded yet")).count();
    }

    @Test
    public void startScreenGoesOnWithoutTheNativeAdAfterItsError() {
        startEmpty();
        // the SDK reports its load errors through delayed main-thread messages
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the error, the companion flag stops further ad loads and the native ad's container
        // is hidden.
        assertFalse(MainActivity.Companion.getShouldLoadAds());
        assertEquals(ViewGroup.GONE, view(R.id.native_ad_container).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Facebook Ads TAG").stream()
                .anyMatch(log -> log.msg.startsWith("Native ad failed to load")));
    }

    @Test
    public void shownPictureLoadsTheBanner() throws Exception {
        startWithPicture();
        ViewGroup banner = (ViewGroup) view(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void enhancementPanelsAskForTheRewardedVideoOncePerProcess() throws Exception {
        startWithPicture();
        long before = rewardedVideoRequests();
        // Brightness, contrast and then brightness again must produce exactly one request, and the
        // companion flag records that it was made.
        click(R.id.btnGridBrightness);
        click(R.id.btnContrast);
        click(R.id.btnGridBrightness);
        assertEquals(before + 1, rewardedVideoRequests());
        assertTrue(MainActivity.Companion.getSettingsAdShown());
    }

    @Test
    public void projectListShowsTheWatchAdDialogOnceAfterASave() {
        startEmpty();
        // With nextScreen at 1002, setting up ProjectList shows the dialog and sets nextScreen
        // back to 1001, so the dialog shows once.
        MainActivity.nextScreen = 1002;
        ProjectList list = Robolectric.buildActivity(ProjectList.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1001, MainActivity.nextScreen);
        dialog.findViewById(R.id.btnAdCancel).performClick();
        assertEquals("Cancel ad.. Please support us, by clicking YES", toast());
        assertFalse(dialog.isShowing());

        MainActivity.nextScreen = 1002;
        Robolectric.buildActivity(ProjectList.class).setup();
        Dialog second = ShadowDialog.getLatestDialog();
        long before = rewardedVideoRequests();
        // Choosing to watch makes one request for the rewarded video and closes the dialog.
        second.findViewById(R.id.btnOpenAd).performClick();
        assertEquals(before + 1, rewardedVideoRequests());
        assertFalse(second.isShowing());

        // nextScreen is not set to 1002 this time, so the third ProjectList opens no dialog and
        // the latest dialog is still the second.
        Robolectric.buildActivity(ProjectList.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void destroyClearsTheAds() {
        startEmpty();
        // Taking MainActivity all the way through destroy must null both static ad fields.
        controller.pause().stop().destroy();
        assertNull(AdHelper.rewardedVideoAd);
        assertNull(AdHelper.nativeAd);
    }
}
