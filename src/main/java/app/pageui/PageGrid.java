package app.pageui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid and page settings shared through MainActivity.grid. rowCount and scale are derived values,
 * and unitWidth and unitHeight are the cell size in view pixels.
 */
public final class PageGrid {
	public float offset = 0;
	public float zoom = 1.0f;
	public int defaultColor = 0xFF00FF00;

	public float unitWidth;
	public float unitHeight;

	/* Scale / grid */
	public float scale;
	/** have to set, get and show in Grid label */
	public float rowCount;

	public boolean enabled = true;
	public boolean dirty = false;
	public boolean pending = false;

	public boolean autoScale = true;
	public boolean snapEnabled = false;

	public boolean gridOn = true;
	public boolean rotated = false;
	public int strokeWidth = 2;
	/**
	 * This is the same opaque green as defaultColor, because parseColor gives alpha FF to
	 * six-digit strings.
	 */
	public int gridColor = Color.parseColor("#00FF00");
	public int selectedIndex = 0;
	public boolean zoomLocked = false;
	public boolean showNumbers = false;
	public boolean labelAllCells = false;
	public boolean diagonal = false;
	public boolean moveLocked = false;

	/* Pizza grid: lines through the centre, drawn instead of the square grid */
	public boolean pizzaGrid = false;
	/** 0, transparent, while the pizza grid is off */
	public int pizzaGridColor = 0;
	/** The colour last picked; the square or pizza grid gets it when switched on. */
	public int selectedColor = Color.parseColor("#00FF00");

	/* Enhancement: contrast 1 and brightness 0 leave the picture as it is */
	public boolean blackAndWhite = false;
	public float contrast = 1f;
	public float brightness = 0f;

	/* Paper selection */
	public int paperIndex = 4;
	/**
	 * Orientation 0 reads sizesA0toA6 and 1 reads sizesA1toA6 when rows are counted.
	 */
	public int orientation = 0;

	/* Cell grid */
	public int cellSize = 22;
	public boolean cropToPage = false;

	/* Page size */
	public int pageWidth = 210;
	public int pageHeight = 297;
	public boolean customPage = false;

	/* Paper sizes (mm) */
	public final Integer[] sizesA1toA6 = {841, 594, 420, 297, 210, 149};
	/**
	 * Both tables are indexed by paperIndex. With paperIndex 4 and cellSize 22, orientation 0
	 * gives 297 / 22 = 13 rows.
	 */
	public final Integer[] sizesA0toA6 = {1189, 841, 594, 420, 297, 210};
	public boolean gridReady = false;

	/**
	 * Initialize the grid helper from the ImageView's drawable and matrix values.
	 */
	public PageGrid(ImageView iv) {
		// scale and rowCount are still zero here
		unitWidth  = iv.getDrawable().getIntrinsicWidth() / scale;
		unitHeight = iv.getDrawable().getIntrinsicHeight() / rowCount;

		// If autoScale enabled recompute grid values from current image matrix
		if (autoScale) {
			// Cells are square, so height follows width and rowCount and scale count cells of one
			// side.
			unitHeight = unitWidth;

			Matrix matrix = iv.getMatrix();
			float[] values = new float[9];
			matrix.getValues(values);

			float origW = iv.getDrawable().getIntrinsicWidth();
			float origH = iv.getDrawable().getIntrinsicHeight();

			float scaleX = values[Matrix.MSCALE_X];
			float scaleY = values[Matrix.MSCALE_Y];

			float finalWidth = origW * scaleX;
			float finalHeight = origH * scaleY;

			// set final rowCount and scale using the recomputed values
			rowCount = finalHeight / unitHeight;
			scale = finalWidth / unitWidth;
		}
	}

	/**
	 * Computes the scale from the current image view transform and updates unitHeight.
	 * rowCount is expected to be set before calling.
	 */
	public final float computeScale(ImageView iv) {
		Matrix matrix = iv.getMatrix();
		float[] values = new float[9];
		matrix.getValues(values);

		float origW = iv.getDrawable().getIntrinsicWidth();
		float origH = iv.getDrawable().getIntrinsicHeight();

		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];

		float finalWidth = origW * scaleX;
		float finalHeight = origH * scaleY;

		// The scale comes from the displayed size, intrinsic size times matrix scale. For 1000 x
		// 1400 px and rowCount 14, unitHeight is 100 and the result is 10 cells across.
		unitHeight = finalHeight / this.rowCount;
		return finalWidth / unitHeight;
	}

	/** MainActivity's name for rowCount. */
	public final float getGridCount() { return rowCount; }

	public final void setGridCount(float count) { rowCount = count; }

	/**
	 * Shows the row count in the grid label.
	 */
	public final void showGridLabel(TextView g) {
		// The cast truncates, so 13.9 shows as "Grid 13".
		g.setText("Grid " + (int) rowCount);
	}

	/**
	 * Set rowCount and immediately compute scale.
	 */
	public final void applyGrid(ImageView iv, int rows) {
		// rowCount must be stored first, because computeScale divides by it.
		rowCount = rows;
		scale = computeScale(iv);
	}
}
