/*
 * Wraps an okio sink so that failures in write, flush or close go to a callback instead of being
 * thrown. After a write fails, later writes skip their bytes in the source buffer, so callers see
 * the write succeed.
 */
package app.cache;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public final class FaultHidingSink extends ForwardingSink {
    public final Function1<IOException, Unit> onError;
    public boolean hasErrored;

    public FaultHidingSink(Sink delegate, Function1<? super IOException, Unit> onError) {
        super(delegate);
        this.onError = (Function1<IOException, Unit>) onError;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Skipping consumes byteCount bytes just as a successful write would, so the caller's
        // buffer is left as it expects.
        if (hasErrored) {
            source.skip(byteCount);
            return;
        }
        try {
            delegate().write(source, byteCount);
        } catch (final IOException e) {
            hasErrored = true;
            onError.invoke(e);
        }
    }

    @Override
    public void close() {
        // Close and flush still reach the delegate after an earlier error, and each new failure
        // sets hasErrored and calls onError again.
        try {
            delegate().close();
        } catch (final IOException e) {
            hasErrored = true;
            onError.invoke(e);
        }
    }

    @Override
    public void flush() {
        try {
            delegate().flush();
        } catch (final IOException e) {
            hasErrored = true;
            onError.invoke(e);
        }
    }
}
