/*
 * Wraps the AndroidX compat calls for one runtime permission: a check answers at once, while a
 * request only starts the system prompt and the answer comes back later through the activity's
 * callback.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions; the answer to a request reaches the activity's onRequestPermissionsResult.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wraps the single permission in a one-element array; the requestCode is handed back with the
     * answer.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
