package app.cache;

import java.io.IOException;

import y3.l_2;

import y4.e_2;
import y4.f0_2;
import y4.m_2;

/**
 * Forwards to the delegate but reports IOExceptions to onError instead of throwing them.
 */
public final class FaultHidingSink extends m_2 {
    public final l_2<IOException, o3.m_2> onError;
    public boolean hasErrored;

    public FaultHidingSink(f0_2 delegate, l_2<? super IOException, o3.m_2> onError) {
        super(delegate);
        this.onError = (l_2<IOException, o3.m_2>) onError;
    }

    @Override
    public void G(e_2 source, long byteCount) {
        // After the first failure, writes are dropped; skipping byteCount still drains the
        // caller's buffer as if it were written.
        if (hasErrored) {
            source.y(byteCount);
            return;
        }
        try {
            this.e.G(source, byteCount);
        } catch (final IOException e) {
            hasErrored = true;
            onError.m(e);
        }
    }

    @Override
    public void close() {
        // Close and flush failures are reported the same way, so onError can run more than once.
        try {
            this.e.close();
        } catch (final IOException e) {
            hasErrored = true;
            onError.m(e);
        }
    }

    @Override
    public void flush() {
        try {
            this.e.flush();
        } catch (final IOException e) {
            hasErrored = true;
            onError.m(e);
        }
    }
}
