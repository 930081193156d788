/*
 * Stand-in for the image-cropper library's crop screen (com.theartofdev.edmodo:android-image-cropper,
 * not served here). It shows the picture; Crop cuts the largest centred rectangle of the fixed
 * aspect ratio (the whole picture for a free crop), writes it as a JPEG in the app's cache and
 * returns its Uri; an unreadable picture returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CropImageActivity extends Activity {
    private Uri source;
    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = (CropImageOptions) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(view -> crop());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> finish());
        ImageView preview = new ImageView(this);
        preview.setImageURI(source);
        layout.addView(crop);
        layout.addView(cancel);
        layout.addView(preview);
        setContentView(layout);
    }

    /** Crops, finishes, and returns what happened. */
    public void crop() {
        Intent data = new Intent();
        try {
            Uri uri = Uri.fromFile(write(cut(read())));
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri));
            setResult(RESULT_OK, data);
        } catch (IOException | RuntimeException e) {
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private Bitmap read() throws IOException {
        if (source == null) {
            throw new IOException("no picture to crop");
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("can't read " + source);
            }
            return bitmap;
        }
    }

    /**
     * Unlike the library, where the user moves the crop window, this stub always cuts the largest
     * centred rectangle of the fixed ratio and ignores all other options. For example, a 400 by
     * 300 picture at 70:99 keeps its height and becomes 300 * 70 / 99 = 212 wide, starting at x =
     * (400 - 212) / 2 = 94.
     */
    private Bitmap cut(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options != null && options.fixAspectRatio && options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            // the largest rectangle of the ratio that fits, centred
            if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
                width = (int) ((long) height * options.aspectRatioX / options.aspectRatioY);
            } else {
                height = (int) ((long) width * options.aspectRatioY / options.aspectRatioX);
            }
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                Math.max(width, 1), Math.max(height, 1));
    }

    private File write(Bitmap bitmap) throws IOException {
        File file = new File(getCacheDir(), "cropped" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
