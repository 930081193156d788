package com.fendalix.testdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.pageui.PageGrid;

/**
 * Shows the picture fitted to the view, with MainActivity.grid drawn over it. Pinch zooms and a
 * drag moves the picture, unless the zoom or move lock is on. The grid is laid out in the
 * picture's own pixels (PageGrid.unitHeight a cell), so it zooms and moves with the picture.
 */
public class TouchImageView extends AppCompatImageView {
    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 10f;

    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float zoom = 1f;
    private float panX;
    private float panY;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (MainActivity.grid.zoomLocked) {
                    return false;
                }
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Sets the zoom (1 is the fitted picture) and shows it in the zoom indicator. */
    public void setZoom(float value) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
        MainActivity.Companion.setZoomLevel(zoom);
        MainActivity.tVZoomIndicator.setText((int) (zoom * 100) + "%");
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && !MainActivity.grid.moveLocked) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (event.getEventTime() - event.getDownTime() < 200) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            super.onDraw(canvas);
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float fit = Math.min((float) getWidth() / width, (float) getHeight() / height) * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - width * fit) / 2 + panX, (getHeight() - height * fit) / 2 + panY);
        setImageMatrix(matrix);
        super.onDraw(canvas);
        PageGrid grid = MainActivity.grid;
        if (grid == null || !(drawable instanceof BitmapDrawable)) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        drawSquareGrid(canvas, grid, width, height, 1 / fit);
        drawPizzaGrid(canvas, grid, width, height, 1 / fit);
        canvas.restore();
    }

    /**
     * Rows of square cells of grid.unitHeight picture pixels, numbers along the top and left edge
     * and a label in every cell when those are on, and both diagonals of each cell when the
     * diagonal grid is on. A gridColor of 0 (grid off) draws nothing.
     */
    public void drawSquareGrid(Canvas canvas, PageGrid grid, int width, int height, float pixel) {
        float cell = grid.unitHeight;
        if (grid.pizzaGrid || grid.gridColor == 0 || grid.rowCount <= 0 || !(cell > 0) || Float.isInfinite(cell)) {
            return;
        }
        paint.setColor(grid.gridColor);
        paint.setStrokeWidth(grid.strokeWidth * pixel);
        paint.setTextSize(12 * pixel * getResources().getDisplayMetrics().density);
        int rows = (int) Math.ceil(height / cell);
        int columns = (int) Math.ceil(width / cell);
        for (int row = 0; row <= rows; row++) {
            float y = Math.min(row * cell, height);
            canvas.drawLine(0, y, width, y, paint);
        }
        for (int column = 0; column <= columns; column++) {
            float x = Math.min(column * cell, width);
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                float left = column * cell;
                float top = row * cell;
                float right = Math.min(left + cell, width);
                float bottom = Math.min(top + cell, height);
                if (grid.diagonal) {
                    canvas.drawLine(left, top, right, bottom, paint);
                    canvas.drawLine(right, top, left, bottom, paint);
                }
                String label = null;
                if (grid.labelAllCells) {
                    label = (row + 1) + "," + (column + 1);
                } else if (grid.showNumbers && row == 0) {
                    label = String.valueOf(column + 1);
                } else if (grid.showNumbers && column == 0) {
                    label = String.valueOf(row + 1);
                }
                if (label != null) {
                    canvas.drawText(label, left + 2 * pixel, top + paint.getTextSize(), paint);
                }
            }
        }
    }

    /** Four lines through the centre, eight slices, in the pizza grid's colour. */
    public void drawPizzaGrid(Canvas canvas, PageGrid grid, int width, int height, float pixel) {
        if (!grid.pizzaGrid || grid.pizzaGridColor == 0) {
            return;
        }
        paint.setColor(grid.pizzaGridColor);
        paint.setStrokeWidth(grid.strokeWidth * pixel);
        float half = Math.min(width, height) / 2f;
        canvas.drawLine(0, height / 2f, width, height / 2f, paint);
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
        canvas.drawLine(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half, paint);
        canvas.drawLine(width / 2f - half, height / 2f + half, width / 2f + half, height / 2f - half, paint);
    }

    /** The shown picture; a drawable that is no bitmap throws ClassCastException, none throws NPE. */
    public Bitmap getBitmapGridLess() {
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /** The shown picture with the square grid drawn in, for saving. */
    public Bitmap getBitmapGrid() {
        Bitmap bitmap = getBitmapGridLess().copy(Bitmap.Config.ARGB_8888, true);
        drawSquareGrid(pictureCanvas(bitmap), MainActivity.grid, getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight(), 1);
        return bitmap;
    }

    /** The shown picture with the pizza grid drawn in, for saving. */
    public Bitmap getBitmapPizza() {
        Bitmap bitmap = getBitmapGridLess().copy(Bitmap.Config.ARGB_8888, true);
        drawPizzaGrid(pictureCanvas(bitmap), MainActivity.grid, getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight(), 1);
        return bitmap;
    }

    /** A canvas on the bitmap in the drawable's coordinates, which the grid's cell size is in. */
    private Canvas pictureCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) bitmap.getWidth() / getDrawable().getIntrinsicWidth(),
                (float) bitmap.getHeight() / getDrawable().getIntrinsicHeight());
        return canvas;
    }

    /** Previews a contrast and brightness through a colour filter; contrast 1 and brightness 0 change nothing. */
    public void setContrastBrightness(float contrast, float brightness) {
        setColorFilter(new ColorMatrixColorFilter(contrastBrightness(contrast, brightness)));
    }

    /** Draws the bitmap with the contrast and brightness into a new bitmap and shows that. */
    public Bitmap applyContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
        Bitmap result = filtered(bitmap, contrastBrightness(contrast, brightness));
        setImageBitmap(result);
        return result;
    }

    public Bitmap toGrayscale(Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return filtered(bitmap, matrix);
    }

    private static ColorMatrix contrastBrightness(float contrast, float brightness) {
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});
    }

    private static Bitmap filtered(Bitmap bitmap, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
