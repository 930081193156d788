/*
 * Robolectric UI tests of MainActivity's main screen: the start views, a shared picture with its
 * grid controls, the grid's count, lines, colours, stroke, pizza mode, labels and locks, the
 * enhancement bars, full screen, the tabs, back and the outgoing intents. Most tests start from
 * the base class's shared 400 x 300 picture, drive the screen by clicking its views, and then read
 * the state off the static PageGrid and image view that MainActivity exposes. Messages are checked
 * through the latest toast or the snackbar's text view.
 */
package com.fendalix.testdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.pageui.PageGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends AppTestBase {

    /**
     * Every grid setting checked here is read from this static PageGrid on MainActivity.
     */
    private PageGrid grid() {
        return MainActivity.getGrid();
    }

    @Test
    public void startScreenShowsTheInitialViewsAndTheTagUsLink() {
        startEmpty();
        assertEquals(View.VISIBLE, view(R.id.initial_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.initial_text).getVisibility());
        assertEquals(View.GONE, view(R.id.btnMinusGrid).getVisibility());
        Spanned hint = (Spanned) ((TextView) view(R.id.hintToTagUs)).getText();
        ClickableSpan[] spans = hint.getSpans(0, hint.length(), ClickableSpan.class);
        assertEquals("@sample_art_place", hint.subSequence(hint.getSpanStart(spans[0]), hint.getSpanEnd(spans[0])).toString().trim());
        // checkActivities(true) makes starting an activity that nothing resolves throw, and the
        // app answers with the toast checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        spans[0].onClick(view(R.id.hintToTagUs));
        assertEquals("Can't find instagram application", toast());
    }

    @Test
    public void sharedPictureIsShownWithTheGridControls() throws Exception {
        startWithPicture();
        assertNotNull(MainActivity.Companion.getBitmap());
        // The grid-less bitmap is 400 px wide, the width of the shared picture, so the picture
        // reaches the view at its own size.
        assertEquals(400, MainActivity.getImageView().getBitmapGridLess().getWidth());
        assertEquals(View.GONE, view(R.id.initial_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnAddGrid).getVisibility());
        assertTrue(activity.getGridMode());
        assertEquals("Grid 0", text(R.id.griding));
    }

    @Test
    public void gridCountStaysWithinZeroTo256() throws Exception {
        startWithPicture();
        // Minus at 0 leaves the count at 0, the lower bound.
        click(R.id.btnMinusGrid);
        assertEquals("Grid 0", text(R.id.griding));
        for (int i = 0; i < 3; i++) {
            click(R.id.btnAddGrid);
        }
        assertEquals("Grid 3", text(R.id.griding));
        // With count 3 on the 300 px tall picture, each row is 300 / 3 = 100 px; the scale is
        // expected to read 4.
        assertEquals(100f, grid().unitHeight, 0.01f);
        assertEquals(4f, grid().scale, 0.01f);
        click(R.id.btnMinusGrid);
        assertEquals("Grid 2", text(R.id.griding));
        // The count is set straight to 256, and add then leaves it at 256, the upper bound.
        grid().setGridCount(256f);
        click(R.id.btnAddGrid);
        assertEquals("Grid 256", text(R.id.griding));
    }

    @Test
    public void gridDrawsSquareCellsIntoTheSavedBitmap() throws Exception {
        startWithPicture();
        click(R.id.btnAddGrid);
        click(R.id.btnAddGrid);
        Bitmap withGrid = MainActivity.getImageView().getBitmapGrid();
        // two rows of 150 px: a line at y = 150, none at y = 75
        assertEquals(Color.GREEN, withGrid.getPixel(200, 150));
        assertNotEquals(Color.GREEN, withGrid.getPixel(200, 75));
        // Square mode turns diagonals on and shows their button; (75, 75) lies on the line y = x,
        // so the pixel is green only if a diagonal from the top-left corner is drawn.
        click(R.id.btnSquare);
        assertTrue(grid().diagonal);
        assertEquals(View.VISIBLE, view(R.id.btnDiagonal).getVisibility());
        assertEquals(Color.GREEN, MainActivity.getImageView().getBitmapGrid().getPixel(75, 75));
        click(R.id.btnDiagonal);
        assertFalse(grid().diagonal);
    }

    @Test
    public void gridOffHidesTheLinesAndOnBringsThemBack() throws Exception {
        startWithPicture();
        click(R.id.btnAddGrid);
        click(R.id.btnGridOff);
        assertFalse(grid().gridOn);
        // Hiding sets gridColor to 0, fully transparent, with a toast; showing again restores
        // green.
        assertEquals(0, grid().gridColor);
        assertEquals("Grid Hide", toast());
        assertEquals(View.VISIBLE, view(R.id.btnGridOn).getVisibility());
        click(R.id.btnGridOn);
        assertTrue(grid().gridOn);
        assertEquals(Color.GREEN, grid().gridColor);
    }

    @Test
    public void pizzaGridReplacesTheSquareGridAndLocksTheCount() throws Exception {
        startWithPicture();
        click(R.id.btnPizzaGrid);
        assertTrue(grid().pizzaGrid);
        assertEquals(0, grid().gridColor);
        // The pizza grid is drawn into its own bitmap, and the picture's centre, (200, 150), must
        // be green.
        assertEquals(Color.GREEN, MainActivity.getImageView().getBitmapPizza().getPixel(200, 150));
        // While pizza mode is on, add leaves the count at 0 and a snackbar gives the reason.
        click(R.id.btnAddGrid);
        assertEquals("Grid 0", text(R.id.griding));
        TextView snackbar = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Pizza grid is on. Grid cannot change", snackbar.getText().toString());
        // Cell size opens no dialog while pizza mode is on; no dialog has been shown yet in this
        // test, so the latest one is null.
        click(R.id.btnCellSizeDummy);
        assertNull(latestDialog());
        // Leaving pizza mode turns the ordinary grid back on.
        click(R.id.btnPizzaGridClicked);
        assertFalse(grid().pizzaGrid);
        assertTrue(grid().gridOn);
    }

    @Test
    public void eachColourButtonSetsTheGridColour() throws Exception {
        startWithPicture();
        click(R.id.btnColor);
        ViewGroup colours = (ViewGroup) view(R.id.grpColor);
        assertEquals(View.VISIBLE, colours.getVisibility());
        // Colours in the order of the group's children; 0xFF888888 is opaque grey, and each click
        // must set both the drawing colour and the selected one.
        int[] expected = {Color.BLACK, Color.BLUE, 0xFF888888, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW};
        for (int i = 0; i < expected.length; i++) {
            colours.getChildAt(i).performClick();
            assertEquals(expected[i], grid().gridColor);
            assertEquals(expected[i], grid().selectedColor);
        }
    }

    @Test
    public void strokeSizeRefusesEmptyZeroAndOver66() throws Exception {
        startWithPicture();
        // Empty and 0 give one message, while 67 and an 11-digit number, too large for an int,
        // give the range message; after each refusal the width must still be the starting 2.
        String[][] cases = {{"", "Value cannot be null"}, {"0", "Value cannot be null"}, {"67", "Stroke size must be 1 to 66"},
                {"99999999999", "Stroke size must be 1 to 66"}};
        for (String[] c : cases) {
            // The dialog is opened afresh for each case, since OK closes it.
            activity.editStroke(view(R.id.btnStroke));
            answerInputDialog(R.id.getStrokeSize, c[0]);
            assertEquals(c[1], toast());
            assertEquals(2, grid().strokeWidth);
        }
        activity.editStroke(view(R.id.btnStroke));
        answerInputDialog(R.id.getStrokeSize, "5");
        assertEquals(5, grid().strokeWidth);
    }

    @Test
    public void gridSettingsToggleNumbersAndCellLabels() throws Exception {
        startWithPicture();
        BottomNavigationView tabs = (BottomNavigationView) view(R.id.bottomNav);
        // setSelectedItemId runs the tab listener as a tap would, showing the grid settings panel.
        tabs.setSelectedItemId(R.id.grid);
        idle();
        assertEquals(View.VISIBLE, view(R.id.btnStroke).getVisibility());
        click(R.id.btnNumber);
        assertTrue(grid().showNumbers);
        click(R.id.btnNumberClicked);
        assertFalse(grid().showNumbers);
        click(R.id.btnLabelAllCells);
        assertTrue(grid().labelAllCells);
        click(R.id.btnLabelAllCellsClicked);
        assertFalse(grid().labelAllCells);
    }

    @Test
    public void moveAndZoomLocksAndTheZoomIndicator() throws Exception {
        startWithPicture();
        click(R.id.btnMoveOn);
        assertTrue(grid().moveLocked);
        assertEquals("Move Locked", toast());
        click(R.id.btnMoveOff);
        assertFalse(grid().moveLocked);
        // setZoom updates both the indicator, 1.5 shown as 150%, and the zoom level kept in the
        // companion.
        MainActivity.getImageView().setZoom(1.5f);
        assertEquals("150%", text(R.id.zoomIndicator));
        assertEquals(1.5f, MainActivity.Companion.getZoomLevel(), 0f);
        click(R.id.btnZoomable);
        assertTrue(grid().zoomLocked);
        assertEquals(View.VISIBLE, view(R.id.btnUnZoomable).getVisibility());
        click(R.id.btnUnZoomable);
        assertFalse(grid().zoomLocked);
    }

    @Test
    public void enhancementBarsResetAndBlackAndWhite() throws Exception {
        startWithPicture();
        ((BottomNavigationView) view(R.id.bottomNav)).setSelectedItemId(R.id.enhancement);
        idle();
        assertEquals(View.VISIBLE, view(R.id.btnBW).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.seekBarBrightness).getVisibility());
        SeekBar brightness = (SeekBar) view(R.id.seekBarBrightness);
        // Brightness follows the bar one for one: progress 40 gives 40 and the label reads
        // "Brightness 40".
        brightness.setProgress(40);
        assertEquals(40f, grid().brightness, 0f);
        assertEquals("Brightness 40", text(R.id.sBBrightnessHint));
        click(R.id.btnContrast);
        ((SeekBar) view(R.id.seekBarContrast)).setProgress(-50);
        assertEquals(0.5f, grid().contrast, 0.001f);
        ((SeekBar) view(R.id.seekBarContrast)).setProgress(20);
        assertEquals(3f, grid().contrast, 0.001f);
        // Reset sets both the grid's brightness and the bar's progress back to 0.
        click(R.id.btnReset);
        assertEquals(0f, grid().brightness, 0f);
        assertEquals(0, brightness.getProgress());
        click(R.id.btnBW);
        assertTrue(grid().blackAndWhite);
        // The fill is rgb(200, 120, 40), where red and blue differ, so equal red and blue at (10,
        // 10) shows the black-and-white conversion ran.
        int pixel = MainActivity.getImageView().getBitmapGridLess().getPixel(10, 10);
        assertEquals(Color.red(pixel), Color.blue(pixel));
        // A second click on the same button turns black and white off.
        click(R.id.btnBW);
        assertFalse(grid().blackAndWhite);
    }

    @Test
    public void fullScreenHidesTheTabsAndATapBringsThemBack() throws Exception {
        startWithPicture();
        // Full screen hides the tabs and the grid buttons and leaves grid mode.
        activity.fullScreen(view(R.id.imgView));
        assertEquals(View.GONE, view(R.id.bottomNav).getVisibility());
        assertEquals(View.GONE, view(R.id.btnMinusGrid).getVisibility());
        assertFalse(activity.getGridMode());
        // A tap on the image leaves full screen and brings the tabs back.
        click(R.id.imgView);
        assertEquals(View.VISIBLE, view(R.id.bottomNav).getVisibility());
    }

    @Test
    public void tabsAskForAPictureFirst() {
        startEmpty();
        BottomNavigationView tabs = (BottomNavigationView) view(R.id.bottomNav);
        // Enhancement and grid both refuse with one toast and save with a string resource, while
        // More opens without a picture.
        for (int tab : new int[]{R.id.enhancement, R.id.grid}) {
            tabs.setSelectedItemId(tab);
            assertEquals("Add an image", toast());
        }
        tabs.setSelectedItemId(R.id.save);
        assertEquals(activity.getString(R.string.Please_add_image_first), toast());
        tabs.setSelectedItemId(R.id.more);
        assertEquals(View.VISIBLE, view(R.id.btnInsta).getVisibility());
    }

    @Test
    public void backTwiceCloses() {
        startEmpty();
        // The first back press only warns; the second, right after, finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to close this app", toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instagramButtonAndMailIntents() {
        startEmpty();
        // No app resolves Instagram, so the button gives the not-found toast; a mail activity with
        // a mailto SENDTO filter is then registered so that both mail actions resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btnInsta);
        assertEquals("Can't find instagram application", toast());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
        // Each mail action starts one activity whose subject names the request, and once both are
        // taken no other activity is left.
        activity.reportProblem(view(R.id.imgView));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Report a Problem", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.requestingFeature(view(R.id.imgView));
        assertEquals("Request Feature", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
