package app.bottombar;

import t2.f_2;

/**
 * It holds only primitive floats, so Object.clone copies the whole state.
 */
public class BottomBarState extends f_2 implements Cloneable {
    public float fabHeight;
    public float cradleCornerRadius;
    public float cradleMargin;
    public float cradleVerticalOffset;
    public float fabTranslationX;

    protected BottomBarState() {
        super(0);
    }
}
