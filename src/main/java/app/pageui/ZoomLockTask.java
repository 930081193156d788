package app.pageui;

import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;

/**
 * Runs the zoom-lock change later. Unlocking only clears the flag, and zoomLock runs only when
 * locking.
 */
public final class ZoomLockTask implements Runnable {
    public final boolean locked;
    public final MainActivity activity;

    public ZoomLockTask(boolean locked, MainActivity this_) {
        this.locked = locked;
        this.activity = this_;
    }

    @Override
    public final void run() {
        boolean locked = this.locked;
        MainActivity this_ = this.activity;
        PageGrid grid = MainActivity.grid;
        KotlinUtils.checkNotNullParameter(this_, "this$0");
        MainActivity.getGrid().zoomLocked = locked;
        if (MainActivity.getGrid().zoomLocked) {
            this_.zoomLock(MainActivity.getImageView());
        }
    }
}
