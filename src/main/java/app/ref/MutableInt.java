package app.ref;

/**
 * An int that a dialog's listeners share and may replace.
 */
public final class MutableInt {
    public int value;
}
