/*
 * Robolectric tests of small library pieces the app uses: a disk cache whose entries hold metadata
 * and data, a sink wrapper that hides write errors, colour-resource lookup with caching, and a
 * bounded random source. The cache tests share helpers: cache builds one on a directory with both
 * size bounds equal, put opens an editor, writes metadata then data and commits, and read drains a
 * path as UTF-8. Each cache test makes its own temporary directory, so entries from one test never
 * reach another.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import app.cache.Cache;
import app.cache.FaultHidingSink;

import colorcompat.ColorResources;

import com.fendalix.testdraw.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import okio.Buffer;
import okio.BufferedSink;
import okio.FileSystem;
import okio.ForwardingSink;
import okio.Okio;
import okio.Path;
import okio.Sink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import random.ThreadLocalRandomSource;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    private final FileSystem fs = FileSystem.SYSTEM;

    /**
     * Both size bounds get the same value, so each test sets the cache's size outright with one
     * number.
     */
    private static Cache cache(Path directory, long size) {
        Cache.Builder builder = new Cache.Builder();
        builder.directory = directory;
        builder.minSizeInBytes = size;
        builder.maxSizeInBytes = size;
        return builder.build();
    }

    private void write(Path path, String text) throws IOException {
        try (BufferedSink sink = Okio.buffer(fs.sink(path))) {
            sink.writeUtf8(text);
        }
    }

    private String read(Path path) throws IOException {
        return Okio.buffer(fs.source(path)).readUtf8();
    }

    /**
     * Metadata is written before data, then the entry is committed; the returned snapshot is what
     * callers read from or close.
     */
    private Cache.Snapshot put(Cache cache, String key, String metadata, String data) throws IOException {
        Cache.Editor editor = cache.edit(key);
        write(editor.metadataSink(), metadata);
        write(editor.dataSink(), data);
        return editor.commitAndGet();
    }

    @Test
    public void cacheKeepsCommittedEntriesForANewCacheOnTheSameDirectory() throws Exception {
        Path directory = Path.get(Files.createTempDirectory("cache").toFile());
        Cache first = cache(directory, 1 << 20);
        assertEquals("meta-a", read(put(first, "a", "meta-a", "data-a").metadata()));
        put(first, "b", "meta-b", "data-b").close();

        // A second Cache over the same directory must find both entries, so a commit has to reach
        // the files, not just the first cache's memory.
        Cache second = cache(directory, 1 << 20);
        assertEquals("data-a", read(second.get("a").data()));
        assertEquals("data-b", read(second.get("b").data()));
        assertNull(second.get("c"));

        // An editor opened from a snapshot holds the key, so edit on the same key returns null;
        // aborting then throws away "changed" and the old data stays.
        Cache.Editor edit = second.get("a").openEditor();
        assertNull("an entry being edited takes no second edit", second.edit("a"));
        write(edit.dataSink(), "changed");
        edit.abort();
        assertEquals("data-a", read(second.get("a").data()));

        // A new entry aborted after writing only its data must never become readable.
        Cache.Editor fresh = second.edit("new");
        write(fresh.dataSink(), "only data");
        fresh.abort();
        assertNull(second.get("new"));
    }

    @Test
    public void cacheDropsTheLeastRecentlyUsedEntriesPastItsSize() throws Exception {
        Path directory = Path.get(Files.createTempDirectory("cache").toFile());
        Cache cache = cache(directory, 100);
        // Each put writes 10 metadata bytes and 30 data bytes, 40 in all; two entries make 80,
        // within the 100-byte cache, and the third brings 120, so one must go.
        put(cache, "1", "0123456789", "012345678901234567890123456789");
        put(cache, "2", "0123456789", "012345678901234567890123456789");
        // Reading entry 1 makes it more recent than 2, so 2 is the least recently used when 3
        // arrives and is the one dropped.
        cache.get("1").close();
        put(cache, "3", "0123456789", "012345678901234567890123456789");
        assertNull(cache.get("2"));
        assertNotNull(cache.get("1"));
        assertNotNull(cache.get("3"));
        // A fresh cache on the same directory must not bring 2 back, so eviction has to remove it
        // on disk as well.
        assertNull(cache(directory, 100).get("2"));
    }

    @Test
    public void faultHidingSinkReportsTheFailureOnceAndDropsLaterWrites() throws Exception {
        List<IOException> errors = new ArrayList<>();
        int[] delegateWrites = {0};
        // The delegate counts its calls and fails every write, standing in for a full disk.
        Sink failing = new ForwardingSink(Okio.blackhole()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                delegateWrites[0]++;
                throw new IOException("disk full");
            }
        };
        // The error callback is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        FaultHidingSink sink = new FaultHidingSink(failing, error -> {
            errors.add(error);
            return Unit.INSTANCE;
        });
        Buffer buffer = new Buffer().writeUtf8("first");
        sink.write(buffer, buffer.size());
        Buffer more = new Buffer().writeUtf8("second");
        // After the first failure the second write must not reach the delegate, yet its buffer is
        // still drained to 0 bytes, so the caller sees no error.
        sink.write(more, more.size());
        assertEquals(1, errors.size());
        assertEquals("disk full", errors.get(0).getMessage());
        assertEquals(1, delegateWrites[0]);
        assertEquals(0, more.size());
        assertTrue(sink.hasErrored);
    }

    @Test
    public void colorStateListsAreCachedUntilTheConfigurationChanges() {
        // The app theme is applied so that theme-dependent colour lists resolve the way they do in
        // the app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ColorStateList first = ColorResources.getColorStateList(context, androidx.appcompat.R.color.abc_tint_default);
        assertSame(first, ColorResources.getColorStateList(context, androidx.appcompat.R.color.abc_tint_default));
        // Switching to landscape changes the configuration, which must throw away the cached list,
        // so the same id now gives a new object.
        RuntimeEnvironment.setQualifiers("+land");
        assertNotSame(first, ColorResources.getColorStateList(context, androidx.appcompat.R.color.abc_tint_default));
        assertEquals(Color.BLACK, ColorResources.getColorStateList(context, android.R.color.black).getDefaultColor());
        assertNotNull(ColorResources.getDrawable2(context, R.drawable.control_off));
    }

    @Test
    public void threadLocalRandomIncludesFromAndExcludesUntil() {
        // nextInt(from, until) includes from and excludes until: 3 to 6 gives 3, 4 or 5, 7 to 8
        // can only give 7, and equal bounds throw.
        ThreadLocalRandomSource random = new ThreadLocalRandomSource();
        for (int i = 0; i < 100; i++) {
            int value = random.nextInt(3, 6);
            assertTrue(value >= 3 && value < 6);
        }
        assertEquals(7, random.nextInt(7, 8));
        try {
            random.nextInt(5, 5);
            fail();
        } catch (IllegalArgumentException expected) {
            // until must be above from
        }
    }
}
