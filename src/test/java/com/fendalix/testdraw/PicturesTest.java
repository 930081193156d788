/*
 * Drives MainActivity's picture features under Robolectric through AppTestBase's helpers: the
 * permission request, picker results, the page-size crop dialog, the cell-size dialog, saving a
 * gridded JPEG and restoring state after recreation. Each test starts an activity, taps its views
 * and feeds activity results back through the shadow. It then checks toasts, dialogs and what
 * MainActivity exposes statically (grid, imageUri, requestCode, bitmap). Crops run in the stub
 * CropImageActivity and its result is handed back by hand. Saves go through MediaStoreProvider,
 * which the @Before step resets and registers under MediaStore.AUTHORITY before every test.
 */
package com.fendalix.testdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.pageui.PageGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PicturesTest extends AppTestBase {

    @Before
    public void mediaStore() {
        // ROWS is static, so without this a row from an earlier test would be the first key the
        // save test reads.
        MediaStoreProvider.ROWS.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private PageGrid grid() {
        return MainActivity.getGrid();
    }

    @Test
    public void addImageAsksForThePermissionAndADenialOffersTheSettings() {
        startEmpty();
        click(R.id.initial_icon);
        // Without the permission, tapping the initial icon must request READ_MEDIA_IMAGES with
        // code 250 instead of opening the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(250, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        // The denial is fed straight to the callback with the same request code and permission.
        activity.onRequestPermissionsResult(250, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Permission Denied 13", toast());
        Dialog dialog = latestDialog();
        // The settings button must both start the app-details screen for this package and dismiss
        // the dialog.
        dialog.findViewById(R.id.btnOpenSettings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.fendalix.testdraw", settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedPictureIsShownWithTheGridAndAnUnreadableOneGivesItsToast() throws Exception {
        startEmpty();
        // Granting first makes the same tap skip the request and start the chooser with request
        // code 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(R.id.initial_icon);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A cancelled result comes first and nothing is asserted for it; the test only needs it
        // not to throw or spoil the following pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // The count is set before the picture arrives, so 'Grid 3' afterwards shows that loading a
        // picture keeps it.
        grid().setGridCount(3);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.png"))));
        idle();
        assertNotNull(MainActivity.Companion.getBitmap());
        assertEquals(100f, grid().unitHeight, 0.01f);
        assertEquals("Grid 3", text(R.id.griding));

        // A file Uri that cannot be opened must give toasts, not a crash. showedToast searches
        // every toast shown so far, so the generic error may come before the 'Image not available'
        // that toast() must return.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/nonexistent/missing.png"))));
        idle();
        assertTrue(ShadowToast.showedToast("Unexpected error occurred"));
        assertEquals("Image not available", toast());
    }

    /**
     * Needs a loaded picture: before any crop, the cell-size button only shows a notice and opens
     * the page-size dialog, which is returned for the caller to click.
     */
    private AlertDialog pageSizeDialog() throws Exception {
        startWithPicture();
        click(R.id.btnCellSizeDummy);
        assertTrue(ShadowToast.showedToast("First crop image in standard size"));
        return (AlertDialog) latestDialog();
    }

    private CropImageOptions startedCrop() {
        // getNextStartedActivityForResult removes the intent it returns, so successive calls check
        // successive crop launches in order.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Read back as a Serializable under the key CropImage.ActivityBuilder uses.
        return (CropImageOptions) crop.intent.getSerializableExtra("CROP_IMAGE_EXTRA_OPTIONS");
    }

    @Test
    public void pageSizeDialogCropsFreeAndToASizesInBothOrientations() throws Exception {
        AlertDialog dialog = pageSizeDialog();
        dialog.findViewById(R.id.btnFreeCrop).performClick();
        CropImageOptions free = startedCrop();
        assertFalse(free.fixAspectRatio);
        assertEquals(CropImageView.Guidelines.ON, free.guidelines);
        assertEquals("Cropping free", toast());

        // Reopened by a direct call, since the last button press has already started a crop.
        activity.showImageSizeDialog();
        dialog = (AlertDialog) latestDialog();
        dialog.findViewById(R.id.btnCropPageSize).performClick();
        CropImageOptions a4 = startedCrop();
        assertTrue(a4.fixAspectRatio);
        // With the spinners untouched, the crop is A4 at 70:99.
        assertEquals(70, a4.aspectRatioX);
        assertEquals(99, a4.aspectRatioY);
        assertEquals("Cropping page size A4", toast());
        assertTrue(grid().cropToPage);

        activity.showImageSizeDialog();
        dialog = (AlertDialog) latestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerGetSize)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.spinnerGetOrientation)).setSelection(1);
        // Size index 4 with orientation index 1 must give A2 with the ratio turned to 99:70, the
        // same proportion on its side.
        dialog.findViewById(R.id.btnCropPageSize).performClick();
        CropImageOptions a2 = startedCrop();
        assertEquals(99, a2.aspectRatioX);
        assertEquals(70, a2.aspectRatioY);
        assertEquals("Cropping page size A2", toast());
    }

    @Test
    public void customPageSizeRefusesZeroAndOver10000() throws Exception {
        pageSizeDialog();
        // Each case is height, width and expected toast. 99999999999 does not fit an int, yet it
        // must be refused like 20000 rather than fail in parsing; only the last case is valid.
        String[][] cases = {{"0", "200", "Page size cannot be 0"}, {"300", "20000", "Page size cannot be more than 10000"},
                {"99999999999", "200", "Page size cannot be more than 10000"}, {"300", "200", "Cropping page size 200 x 300 mm "}};
        for (String[] c : cases) {
            activity.showImageSizeDialog();
            AlertDialog dialog = (AlertDialog) latestDialog();
            ((EditText) dialog.findViewById(R.id.getPageHeight)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.getPageWidth)).setText(c[1]);
            dialog.findViewById(R.id.btnCropPageSize).performClick();
            assertEquals(c[2], toast());
        }
        // The refused cases start no crop, so the first pending launch is the valid one, with
        // width 200 as X and height 300 as Y.
        CropImageOptions custom = startedCrop();
        assertEquals(200, custom.aspectRatioX);
        assertEquals(300, custom.aspectRatioY);
        assertTrue(grid().customPage);
    }

    @Test
    public void croppedPictureReplacesTheOldOneWithTheGridAppliedAgain() throws Exception {
        AlertDialog dialog = pageSizeDialog();
        // Two plus taps give the grid two rows, which the cropped picture must keep.
        click(R.id.btnAddGrid);
        click(R.id.btnAddGrid);
        dialog.findViewById(R.id.btnCropPageSize).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop intent runs in a real instance of the stub activity and its result is passed
        // back by hand, because the shadow only records launches.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.crop();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
        Bitmap shown = MainActivity.getImageView().getBitmapGridLess();
        // The stub keeps the 300 height and cuts the width to 300 * 70 / 99 = 212.1, truncated to
        // 212.
        assertEquals(212, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertEquals("Grid 2", text(R.id.griding));
        // 150 is the cropped height 300 over the two rows.
        assertEquals(150f, grid().unitHeight, 0.01f);
        assertEquals("file", MainActivity.imageUri.getScheme());

        // A source that cannot be read and no options, so the stub fails while reading and returns
        // error code 204.
        Intent unreadable = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("CROP_IMAGE_EXTRA_SOURCE", Uri.fromFile(new File("/nonexistent.png")));
        CropImageActivity failing = Robolectric.buildActivity(CropImageActivity.class, unreadable).setup().get();
        failing.crop();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(failing).getResultCode());
        // Sent under the crop intent so the error reaches the handler for request code 203.
        shadowOf(activity).receiveResult(crop.intent, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                shadowOf(failing).getResultIntent());
        assertEquals("Unexpected error occur while cropping", toast());
    }

    @Test
    public void cellSizeInMmSetsTheRowsFromThePaperSize() throws Exception {
        // Cropping to A4 sets the page size that cells are checked against; the 210 in the
        // messages is that page's width in mm.
        pageSizeDialog().findViewById(R.id.btnCropPageSize).performClick();
        // Empty and 0 share one message; 211 is 1 mm over 210, and 99999999999, beyond int range,
        // must be refused the same way.
        String[][] refused = {{"", "Value cannot be null or 0"}, {"0", "Value cannot be null or 0"},
                {"211", "Cell size cannot be more than page size \n Your page size is 210"},
                {"99999999999", "Cell size cannot be more than page size \n Your page size is 210"}};
        for (String[] c : refused) {
            click(R.id.btnCellSizeDummy);
            answerInputDialog(R.id.getCellSize, c[0]);
            assertEquals(c[1], toast());
        }
        click(R.id.btnCellSizeDummy);
        answerInputDialog(R.id.getCellSize, "22");
        assertEquals("Grid 13", text(R.id.griding));
        assertEquals("22", text(R.id.btnCellSize));
        assertTrue(grid().gridReady);

        // A custom page 3000 mm wide with 10 mm cells gives 3000 / 10 = 300, over the 256 in the
        // toast; startsWith is used because the message goes on.
        grid().customPage = true;
        grid().pageWidth = 3000;
        click(R.id.btnCellSize);
        answerInputDialog(R.id.getCellSize, "10");
        assertTrue(toast().startsWith("Rows more than 256 not supported"));
    }

    @Test
    public void saveImageWithGridWritesAJpegThroughMediaStore() throws Exception {
        startWithPicture();
        click(R.id.btnAddGrid);
        click(R.id.btnAddGrid);
        // The thick stroke makes the line cover the sampled row at y 150.
        grid().strokeWidth = 8;
        activity.showSaveDialog(view(R.id.imgView));
        latestDialog().findViewById(R.id.btnSaveImage).performClick();
        idle();
        assertEquals(101, MainActivity.requestCode);
        assertEquals(activity.getString(R.string.alert_image_saved), toast());
        // ROWS was cleared in @Before and keeps insertion order, so its first key is the row this
        // save inserted.
        Uri row = MediaStoreProvider.ROWS.keySet().iterator().next();
        assertEquals("image/jpeg", MediaStoreProvider.ROWS.get(row).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The JPEG is read straight from the cache file that MediaStoreProvider maps the row to.
        Bitmap saved = BitmapFactory.decodeFile(MediaStoreProvider.file(row).getPath());
        assertEquals(400, saved.getWidth());
        // the line between the grid's two rows is drawn in green; the cells keep the picture
        int line = saved.getPixel(200, 150);
        assertTrue(android.graphics.Color.green(line) > 200 && android.graphics.Color.red(line) < 60);
        // At y 75, inside the first cell, the test picture's strong red must still show.
        assertTrue(android.graphics.Color.red(saved.getPixel(200, 75)) > 150);
    }

    @Test
    public void pictureGridAndZoomComeBackAfterRecreation() throws Exception {
        startWithPicture();
        click(R.id.btnAddGrid);
        click(R.id.btnAddGrid);
        MainActivity.getImageView().setZoom(2f);
        click(R.id.btnZoomable);
        // recreate builds a new activity instance, so the inherited field is pointed at it before
        // any views are read.
        controller.recreate();
        activity = controller.get();
        // 200 ms of main-looper time lets posted or delayed restore work run.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Grid 2", text(R.id.griding));
        assertEquals(2f, grid().getGridCount(), 0f);
        assertEquals("200%", text(R.id.zoomIndicator));
        assertTrue(grid().zoomLocked);
        assertEquals("file", MainActivity.imageUri.getScheme());
        assertTrue(MainActivity.imageUri.getPath().contains("/images/"));
    }
}
