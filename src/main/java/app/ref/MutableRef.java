package app.ref;

/**
 * A value that a dialog's listeners share and may replace.
 */
public final class MutableRef {
    public Object value;
}
