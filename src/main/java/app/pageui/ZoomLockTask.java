/*
 * Stores a zoom lock flag in the shared PageGrid. When the flag is true, it also asks the activity
 * to lock zoom on the shared image view; false only clears the flag.
 */
package app.pageui;

import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;

public final class ZoomLockTask implements Runnable {
    public final boolean locked;
    public final MainActivity activity;

    public ZoomLockTask(boolean locked, MainActivity activity) {
        this.locked = locked;
        this.activity = activity;
    }

    @Override
    public final void run() {
        KotlinUtils.checkNotNullParameter(activity, "this$0");
        MainActivity.getGrid().zoomLocked = locked;
        if (MainActivity.getGrid().zoomLocked) {
            activity.zoomLock(MainActivity.getImageView());
        }
    }
}
