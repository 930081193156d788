/*
 * Handles the confirm button of the page size dialog. It stores the chosen paper and orientation
 * in the shared PageGrid, starts a rectangular crop of the picture whose Uri is in imageUri,
 * labels the grid and cancels the dialog. If either custom field is empty, spinner position 0
 * gives a free crop and other positions a crop fixed to the ratio in xHolder and yHolder. With
 * both fields filled, the typed numbers set the page size and the crop ratio instead.
 */
package app.pageui;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ref.MutableInt;
import app.ref.MutableRef;
import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;
import com.fendalix.testdraw.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class PageSizeListener implements View.OnClickListener {
    public final Spinner sizeSpinner;
    public final Spinner orientationSpinner;
    public final EditText customHeightField;
    public final EditText customWidthField;
    public final MainActivity activity;
    public final MutableRef imageUri;
    /**
     * xHolder and yHolder carry the crop ratio for a paper size; landscape overwrites them with 99
     * and 70, and the change stays in the shared holders.
     */
    public final MutableInt xHolder;
    public final MutableInt yHolder;
    public final AlertDialog alert;

    public PageSizeListener(
            Spinner sizeSpinner,
            Spinner orientationSpinner,
            EditText customHeightField,
            EditText customWidthField,
            MainActivity activity,
            MutableRef imageUri,
            MutableInt xHolder,
            MutableInt yHolder,
            AlertDialog alert
    ) {
        this.sizeSpinner = sizeSpinner;
        this.orientationSpinner = orientationSpinner;
        this.customHeightField = customHeightField;
        this.customWidthField = customWidthField;
        this.activity = activity;
        this.imageUri = imageUri;
        this.xHolder = xHolder;
        this.yHolder = yHolder;
        this.alert = alert;
    }

    @Override
    public final void onClick(View view) {
        Spinner spGetSize = this.sizeSpinner;
        Spinner spGetOrientation = this.orientationSpinner;
        EditText customPageHeight = this.customHeightField;
        EditText customPageWidth = this.customWidthField;
        MainActivity this_ = this.activity;
        MutableRef imageCroppingUri = this.imageUri;
        MutableInt x = this.xHolder;
        MutableInt y = this.yHolder;
        AlertDialog alert = this.alert;
        CropImageView.CropShape rectangle = CropImageView.CropShape.RECTANGLE;
        CropImageView.Guidelines guidelinesOn = CropImageView.Guidelines.ON;
        KotlinUtils.checkNotNullParameter(spGetSize, "$spGetSize");
        KotlinUtils.checkNotNullParameter(spGetOrientation, "$spGetOrientation");
        KotlinUtils.checkNotNullParameter(customPageHeight, "$customPageHeight");
        KotlinUtils.checkNotNullParameter(customPageWidth, "$customPageWidth");
        KotlinUtils.checkNotNullParameter(this_, "this$0");
        KotlinUtils.checkNotNullParameter(imageCroppingUri, "$imageCroppingUri");
        KotlinUtils.checkNotNullParameter(x, "$x");
        KotlinUtils.checkNotNullParameter(y, "$y");
        KotlinUtils.checkNotNullParameter(alert, "$alert");
        // Spinner positions count down to paper indexes: position 0 gives 6, taken as no paper
        // size, and position 2 gives 4, the default paperIndex.
        MainActivity.getGrid().paperIndex = 6 - spGetSize.getSelectedItemPosition();
        MainActivity.getGrid().orientation = spGetOrientation.getSelectedItemPosition();
        // If either custom field is empty, the typed size is ignored entirely and the spinners
        // decide.
        if (KotlinUtils.areEqual(customPageHeight.getText().toString(), "") || KotlinUtils.areEqual(customPageWidth.getText().toString(), "")) {
            // Index 6 starts a crop with no fixed aspect ratio and leaves customPage unchanged.
            if (MainActivity.getGrid().paperIndex == 6) {
                CropImage.ActivityBuilder builder = CropImage.activity((Uri) imageCroppingUri.value);
                CropImageOptions options = builder.mOptions;
                options.guidelines = guidelinesOn;
                options.cropShape = rectangle;
                builder.start(this_);
                MainActivity.getGrid().cropToPage = false;
                Toast.makeText(this_, "Cropping free", Toast.LENGTH_SHORT).show();
            } else {
                // For orientation 1 the ratio becomes 99:70, X over Y; for other orientations the
                // values already in the holders are used.
                if (MainActivity.getGrid().orientation == 1) {
                    x.value = 99;
                    y.value = 70;
                }
                CropImage.ActivityBuilder builder = CropImage.activity((Uri) imageCroppingUri.value);
                CropImageOptions options = builder.mOptions;
                options.guidelines = guidelinesOn;
                options.cropShape = rectangle;
                options.aspectRatioX = x.value;
                options.aspectRatioY = y.value;
                options.fixAspectRatio = true;
                builder.start(this_);
                // cropToPage true and customPage false make the cell size dialog take rows from
                // the paper size tables rather than from pageWidth.
                MainActivity.getGrid().cropToPage = true;
                MainActivity.getGrid().customPage = false;
                PageGrid grid = MainActivity.getGrid();
                TextView griding = (TextView) this_.findViewCached(R.id.griding);
                KotlinUtils.checkNotNullExpressionValue(griding, "griding");
                grid.showGridLabel(griding);
                // The toast names the paper as A followed by paperIndex, so spinner position 2
                // reports A4.
                Toast.makeText(this_, "Cropping page size A" + MainActivity.getGrid().paperIndex, Toast.LENGTH_SHORT).show();
            }
            alert.cancel();
            return;
        }

        // Only digits can be typed, and ten or more of them may not fit an int: such a size takes
        // the over-10000 message below instead of being parsed.
        int ph = customPageHeight.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(customPageHeight.getText().toString());
        int pw = customPageWidth.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(customPageWidth.getText().toString());

        // Both sizes must be 1 to 10000. For example, 297 and 210 pass, while 0 in either field or
        // 12000 is refused, and the dialog closes without cropping.
        if (ph == 0 || pw == 0) {
            Toast.makeText(this_, "Page size cannot be 0", Toast.LENGTH_SHORT).show();
        } else if (ph > 10000 || pw > 10000) {
            Toast.makeText(this_, "Page size cannot be more than 10000", Toast.LENGTH_SHORT).show();
        } else {
            // Stored crosswise: pageWidth gets the height field and pageHeight the width field.
            // The ratio below takes X from pageHeight and Y from pageWidth, so it is typed width
            // to typed height.
            MainActivity.getGrid().pageWidth = ph;
            MainActivity.getGrid().pageHeight = pw;

            CropImage.ActivityBuilder builder = CropImage.activity((Uri) imageCroppingUri.value);
            CropImageOptions options = builder.mOptions;
            options.guidelines = guidelinesOn;
            options.cropShape = rectangle;

            options.aspectRatioX = MainActivity.getGrid().pageHeight;
            options.aspectRatioY = MainActivity.getGrid().pageWidth;
            options.fixAspectRatio = true;

            builder.start(this_);
            MainActivity.getGrid().cropToPage = true;
            // customPage true makes the cell size dialog divide pageWidth by the cell size to get
            // rows.
            MainActivity.getGrid().customPage = true;
            PageGrid grid = MainActivity.getGrid();
            TextView griding = (TextView) this_.findViewCached(R.id.griding);
            KotlinUtils.checkNotNullExpressionValue(griding, "griding");
            grid.showGridLabel(griding);
            // The toast prints pageHeight first, which holds the typed width, then the typed
            // height.
            Toast.makeText(this_, "Cropping page size " + MainActivity.getGrid().pageHeight + " x " + MainActivity.getGrid().pageWidth + " mm ", Toast.LENGTH_SHORT).show();
        }
        // The dialog is cancelled on every path past the empty-field check, including refused
        // sizes.
        alert.cancel();
    }
}
