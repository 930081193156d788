/*
 * Handles the confirm click of two dialogs. Kind 0 starts a rectangular crop of the picture with
 * guidelines on and no fixed aspect ratio, and marks the shared grid as not cropped to a page. It
 * then closes the dialog and tells the user the crop is free. Kind 1 renames a project from the
 * text field and passes it to the rename dialog's listener.
 */
package app.pageui;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.project.Project;
import app.ref.MutableRef;
import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Two actions share this class. For kind 0, ref holds the picture's Uri and target the dialog; for
 * kind 1, ref holds the name field and target the Project.
 */
public final class CropConfirmListener implements View.OnClickListener {
    public final int kind;
    public final MutableRef ref;
    /**
     * The activity for kind 0 or the ProjectRenameDialog for kind 1; it supplies the context for
     * toasts and the rename callback.
     */
    public final Object owner;
    public final Object target;

    public CropConfirmListener(MutableRef ref, MainActivity activity, AlertDialog dialog) {
        this.kind = 0;
        this.ref = ref;
        this.owner = activity;
        this.target = dialog;
    }

    public CropConfirmListener(MutableRef ref, ProjectRenameDialog renameDialog, Project project) {
        this.kind = 1;
        this.ref = ref;
        this.owner = renameDialog;
        this.target = project;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MutableRef imageCroppingUri = this.ref;
                MainActivity activity = (MainActivity) owner;
                AlertDialog alert = (AlertDialog) target;
                KotlinUtils.checkNotNullParameter(imageCroppingUri, "$imageCroppingUri");
                KotlinUtils.checkNotNullParameter(activity, "this$0");
                KotlinUtils.checkNotNullParameter(alert, "$alert");
                // The Uri in the ref is read at click time, so a value stored after this listener
                // was built is the one cropped.
                CropImage.ActivityBuilder builder = CropImage.activity((Uri) imageCroppingUri.value);
                CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
                CropImageOptions options = builder.mOptions;
                options.guidelines = guidelines;
                options.cropShape = CropImageView.CropShape.RECTANGLE;
                builder.start(activity);
                // cropToPage false records that this crop has no page aspect ratio, unlike the
                // fixed-ratio crops started from the page size dialog.
                MainActivity.getGrid().cropToPage = false;
                // builder.start only launches the crop screen, so the dialog is closed here
                // without waiting for a result.
                alert.cancel();
                Toast.makeText(activity, "Cropping free", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                MutableRef projectNameEditText = this.ref;
                ProjectRenameDialog this_ = (ProjectRenameDialog) owner;
                Project currentProject = (Project) target;
                KotlinUtils.checkNotNullParameter(projectNameEditText, "$projectNameEditText");
                KotlinUtils.checkNotNullParameter(this_, "this$0");
                KotlinUtils.checkNotNullParameter(currentProject, "$currentProject");
                EditText editText = (EditText) projectNameEditText.value;
                // A null field does nothing; empty text keeps the old name and shows a prompt
                // instead of renaming.
                if (editText != null) {
                    if (KotlinUtils.areEqual(editText.getText().toString(), "")) {
                        Toast.makeText(this_.context, "Please Enter Project Name", Toast.LENGTH_SHORT).show();
                    } else {
                        String str = editText.getText().toString();
                        KotlinUtils.checkNotNullParameter(str, "<set-?>");
                        // The project object is changed in place before onRename gets it, so the
                        // listener sees the new name.
                        currentProject.projectName = str;
                        this_.listener.onRename(currentProject);
                    }
                }
                break;
            }
        }
    }
}
