/*
 * Handles the buttons of the activity's menu dialogs, picked by the action number, and cancels the
 * dialog after each. Action 0 opens this app's system settings page. Action 1 adds an image to the
 * shared image view, and action 2 opens the project list. Actions 3, 4 and any other number set
 * MainActivity.requestCode to 101, 102 or 103, then call saveImageWithPermission.
 */
package app.pageui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;
import com.fendalix.testdraw.ProjectList;

public final class DialogActionListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DialogActionListener(MainActivity activity, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                KotlinUtils.checkNotNullParameter(this.activity, "this$0");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The data Uri must use the package scheme with this app's package name, or the
                // settings screen cannot tell which app's details to show.
                intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
                this.activity.startActivity(intent);
                this.dialog.cancel();
                break;
            case 1:
                KotlinUtils.checkNotNullParameter(this.activity, "this$0");
                this.activity.addImage(MainActivity.getImageView());
                this.dialog.cancel();
                break;
            case 2:
                KotlinUtils.checkNotNullParameter(this.activity, "this$0");
                this.activity.startActivity(new Intent(this.activity, ProjectList.class));
                this.dialog.cancel();
                break;
            case 3:
                KotlinUtils.checkNotNullParameter(this.activity, "this$0");
                // The three save actions differ only in the requestCode they store before the same
                // save call; any action number above 4 behaves like 5 and stores 103.
                MainActivity.requestCode = 101;
                this.activity.saveImageWithPermission();
                this.dialog.cancel();
                break;
            case 4:
                KotlinUtils.checkNotNullParameter(this.activity, "this$0");
                MainActivity.requestCode = 102;
                this.activity.saveImageWithPermission();
                this.dialog.cancel();
                break;
            default:
                KotlinUtils.checkNotNullParameter(this.activity, "this$0");
                MainActivity.requestCode = 103;
                this.activity.saveImageWithPermission();
                this.dialog.cancel();
                break;
        }
    }
}
