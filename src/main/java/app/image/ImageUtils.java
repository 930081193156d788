package app.image;

import android.content.ContentResolver;
import android.net.Uri;

import com.fendalix.testdraw.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps pictures in the app's own storage, so that a Uri saved with a project or the instance
 * state stays readable after the picker's permission is gone.
 */
public final class ImageUtils {
    public final int kind;

    public ImageUtils(int kind) {
        this.kind = kind;
    }

    /**
     * Returns a file Uri of a copy of the picture in the app's files, the same Uri when it is one
     * already, or null when the picture can't be read.
     */
    public Uri copyImage(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        File folder = new File(MainActivity.MainActivityContext.getFilesDir(), "images");
        if ("file".equals(uri.getScheme()) && uri.getPath() != null
                && folder.equals(new File(uri.getPath()).getParentFile())) {
            return uri;
        }
        folder.mkdirs();
        File copy = new File(folder, "image" + System.nanoTime() + ".jpg");
        try (InputStream in = contentResolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            copy.delete();
            return null;
        }
        return Uri.fromFile(copy);
    }
}
