/*
 * Holds the floating action button cradle's geometry as public float fields on an EdgeTreatment,
 * with no methods of its own.
 */
package app.bottombar;

import com.google.android.material.shape.EdgeTreatment;

public class BottomBarState extends EdgeTreatment implements Cloneable {
    public float fabHeight;
    public float cradleCornerRadius;
    public float cradleMargin;
    public float cradleVerticalOffset;
    public float fabTranslationX;

    protected BottomBarState() {
        super();
    }
}
