/*
 * Holds a rectangle's four float edges, set from the first four constructor arguments or left at
 * zero by the empty constructor.
 */
package app.pageui;

public final class RectBounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectBounds(float l, float t, float r, float b, float outLeft, float outTop, float outRight, float outBottom) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public RectBounds() {}
}
