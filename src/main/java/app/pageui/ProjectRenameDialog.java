/*
 * Builds an AlertDialog whose text field is prefilled with the project's current name. The OK
 * button runs a PositiveClickWrapper of kind 1 around a CropConfirmListener. That listener is
 * given the field through a MutableRef, along with this dialog and the project. Cancel only
 * dismisses.
 */
package app.pageui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.project.Project;
import app.ref.MutableRef;

import com.fendalix.testdraw.R;

/**
 * Asks for a project's new name; CropConfirmListener's second kind checks it and hands the renamed
 * project to the listener.
 */
public final class ProjectRenameDialog {
    /**
     * Receives the project once it has been renamed.
     */
    public interface Listener {
        void onRename(Project project);
    }

    public final Context context;
    public final Listener listener;

    public ProjectRenameDialog(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AlertDialog show(Project project) {
        // Inflated without a parent because the dialog provides the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_project_name, null);
        EditText nameField = view.findViewById(R.id.projectNameEditText);
        nameField.setText(project.projectName);
        // The ref carries the EditText to CropConfirmListener, which reads the new name from its
        // value.
        MutableRef ref = new MutableRef();
        ref.value = nameField;
        // Returns the dialog already shown, so the caller can keep or dismiss it.
        return new AlertDialog.Builder(context)
                .setTitle("Rename project")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new PositiveClickWrapper(new CropConfirmListener(ref, this, project), 1))
                .show();
    }
}
