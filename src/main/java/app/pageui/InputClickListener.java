/*
 * Handles the OK buttons of four input dialogs, chosen by kind. Kind 0 sets the grid stroke width,
 * 1 saves the current project under a typed name, 2 sets the grid cell size and recomputes rows
 * and scale, and 3 cancels an ad dialog in the project list. The first three read an EditText from
 * target and the MainActivity from activity; for kind 3, target holds the ProjectList and activity
 * the dialog. Results go into the shared PageGrid, and the image view is redrawn.
 */
package app.pageui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.ImageUtils;
import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;
import com.fendalix.testdraw.ProjectList;
import com.fendalix.testdraw.R;

public final class InputClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object activity;

    public InputClickListener(EditText input, MainActivity activity, int kind) {
        this.kind = kind;
        this.target = input;
        this.activity = activity;
    }

    /**
     * Always kind 3, so the default branch of onClick runs.
     */
    public InputClickListener(ProjectList projectList, AlertDialog dialog) {
        this.kind = 3;
        this.target = projectList;
        this.activity = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                EditText input = (EditText) target;
                MainActivity this_ = (MainActivity) activity;
                KotlinUtils.checkNotNullParameter(this_, "this$0");
                if (input != null) {
                    // Empty text is checked first because Integer.parseInt throws on an empty
                    // string. Only digits can be typed, and ten or more of them may not fit an int,
                    // so such text is refused as out of range before it is parsed.
                    if (KotlinUtils.areEqual(input.getText().toString(), "")) {
                        Toast.makeText(this_, "Value cannot be null", Toast.LENGTH_SHORT).show();
                    } else if (input.getText().toString().length() > 9) {
                        Toast.makeText(this_, "Stroke size must be 1 to 66", Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(input.getText().toString()) == 0) {
                        Toast.makeText(this_, "Value cannot be null", Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(input.getText().toString()) > 66) {
                        Toast.makeText(this_, "Stroke size must be 1 to 66", Toast.LENGTH_SHORT).show();
                    } else {
                        // invalidate asks the image view to draw again with the changed grid.
                        MainActivity.getGrid().strokeWidth = Integer.parseInt(input.getText().toString());
                        MainActivity.getImageView().invalidate();
                    }
                }
                break;
            }
            case 1: {
                EditText input = (EditText) target;
                MainActivity this_ = (MainActivity) activity;
                KotlinUtils.checkNotNullParameter(this_, "this$0");
                // A null field shows the same prompt as an empty name, and this branch leaves
                // before projectName is touched.
                if (input == null) {
                    Toast.makeText(this_, "Please Enter Project Name", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // projectName on the activity is overwritten before it is checked, so an empty
                    // entry still clears the stored name.
                    this_.projectName = input.getText().toString();
                    if (!KotlinUtils.areEqual(this_.projectName, "")) {
                        // Unsaved work is first written to an image with request code 102, and the
                        // project is saved only if that succeeds. Otherwise the existing image at
                        // imageUri is copied, and the copy's Uri becomes the project image.
                        if (this_.unsaved) {
                            MainActivity.requestCode = 102;
                            if (this_.saveImage(MainActivity.getImageView(), false)) {
                                this_.saveProject();
                            } else {
                                Toast.makeText(this_, "Project not saved", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ImageUtils imageUtils = this_.getUtils();
                            Uri uri = MainActivity.imageUri;
                            ContentResolver contentResolver = this_.getContentResolver();
                            KotlinUtils.checkNotNullExpressionValue(contentResolver, "contentResolver");
                            // A null result means the copy failed, and the project is then not
                            // saved.
                            Uri resultUri = imageUtils.copyImage(uri, contentResolver);
                            if (resultUri != null) {
                                MainActivity.imageUri = resultUri;
                                this_.saveProject();
                            } else {
                                Toast.makeText(this_, "Project not saved no path", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this_, "Please Enter Project Name", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 2: {
                EditText input = (EditText) target;
                MainActivity this_ = (MainActivity) activity;
                KotlinUtils.checkNotNullParameter(this_, "this$0");
                if (input != null) {
                    String str = input.getText().toString();
                    if (KotlinUtils.areEqual(input.getText().toString(), "")) {
                        Toast.makeText(this_, "Value cannot be null or 0", Toast.LENGTH_SHORT).show();
                    } else if (str.length() > 9) {
                        // Ten or more digits may not fit an int, and are more than any page size.
                        Toast.makeText(this_, "Cell size cannot be more than page size \n Your page size is " + MainActivity.getGrid().pageWidth, Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(str) == 0) {
                        Toast.makeText(this_, "Value cannot be null or 0", Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(str) > MainActivity.getGrid().pageWidth) {
                        Toast.makeText(this_, "Cell size cannot be more than page size \n Your page size is " + MainActivity.getGrid().pageWidth, Toast.LENGTH_LONG).show();
                    } else if (MainActivity.getGrid().pageWidth / Integer.parseInt(str) > 256) {
                        Toast.makeText(this_, "Rows more than 256 not supported \n Please increase cell size or decrease page size", Toast.LENGTH_LONG).show();
                    } else {
                        MainActivity.getGrid().cellSize = Integer.parseInt(str);
                        // A custom page divides its own pageWidth into rows; a paper size instead
                        // looks up its millimetre length by paperIndex in one of the two tables,
                        // chosen by orientation.
                        if (MainActivity.getGrid().customPage) {
                            PageGrid grid = MainActivity.getGrid();
                            ImageView iv = MainActivity.getImageView();
                            TextView textView = (TextView) this_.findViewCached(R.id.griding);
                            KotlinUtils.checkNotNullExpressionValue(textView, "griding");
                            // rowCount must be set before computeScale, which divides the scaled
                            // image height by it to get unitHeight.
                            grid.rowCount = grid.pageWidth / grid.cellSize;
                            Log.i("Grid", grid.rowCount + " inside getGridCustom");
                            grid.gridReady = true;
                            grid.showGridLabel(textView);
                            grid.scale = grid.computeScale(iv);
                            iv.invalidate();
                        } else {
                            PageGrid grid = MainActivity.getGrid();
                            ImageView iv = MainActivity.getImageView();
                            TextView textView = (TextView) this_.findViewCached(R.id.griding);
                            KotlinUtils.checkNotNullExpressionValue(textView, "griding");
                            if (grid.orientation == 0) {
                                // With orientation 0 and the default paperIndex 4, sizesA0toA6
                                // gives 297, and cell size 22 gives 297/22 = 13 rows as an int
                                // stored in the float rowCount.
                                grid.rowCount = grid.sizesA0toA6[grid.paperIndex] / grid.cellSize;
                                Log.i("Grid", grid.rowCount + " inside getGrid");
                                grid.showGridLabel(textView);
                            } else if (grid.orientation == 1) {
                                grid.rowCount = grid.sizesA1toA6[grid.paperIndex] / grid.cellSize;
                                grid.showGridLabel(textView);
                            }
                            grid.gridReady = true;
                            grid.scale = grid.computeScale(iv);
                            iv.invalidate();
                        }
                        // After a valid size the placeholder button is hidden and the real cell
                        // size button shows the new value.
                        this_.findViewCached(R.id.btnCellSizeDummy).setVisibility(View.GONE);
                        this_.findViewCached(R.id.btnCellSize).setVisibility(View.VISIBLE);
                        ((TextView) this_.findViewCached(R.id.btnCellSize)).setText(String.valueOf(MainActivity.getGrid().cellSize));
                    }
                }
                break;
            }
            default: {
                ProjectList this_ = (ProjectList) target;
                AlertDialog dialog = (AlertDialog) activity;
                KotlinUtils.checkNotNullParameter(this_, "this$0");
                // Kind 3 only shows a toast and cancels the dialog; no ad is shown.
                Toast.makeText(this_, "Cancel ad.. Please support us, by clicking YES", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                break;
            }
        }
    }
}
