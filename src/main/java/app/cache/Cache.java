package app.cache;

import android.os.StatFs;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import java.io.Closeable;

import okio.FileSystem;
import okio.Path;

/**
 * A cache of entries stored on a file system.
 */
public interface Cache {
    /**
     * Return the {@link Cache.Snapshot} corresponding to {@code key}, or null if no such snapshot exists.
     */
    Snapshot get(String key);

    /**
     * Return the {@link Cache.Editor} corresponding to {@code key}, or null if no such entry can be edited.
     */
    Editor edit(String key);

    /**
     * Return a reference to the file system that holds this cache's data.
     */
    FileSystem fileSystem();

    /**
     * A snapshot of the values for an entry.
     */
    interface Snapshot extends Closeable {

        /**
         * Return the metadata for this snapshot.
         */
        Path metadata();

        /**
         * Return the data for this snapshot.
         */
        Path data();

        /**
         * Close this snapshot and return an {@link Cache.Editor} for the entry it was loaded from,
         * or null if that entry cannot be edited.
         */
        Editor openEditor();
    }

    /**
     * An in-progress write to an entry in the {@link Cache}.
     */
    interface Editor {

        /**
         * Get the metadata sink of this editor.
         */
        Path metadataSink();

        /**
         * Get the data sink of this editor.
         */
        Path dataSink();

        /**
         * Aborts this edit.
         */
        void abort();

        /**
         * Commit the edit and return a {@link Cache.Snapshot} corresponding to it, or null.
         */
        Snapshot commitAndGet();
    }

    /**
     * Collects cache settings; build() turns them into one fixed maximum size for RealCache.
     */
    final class Builder {

        /**
         * Fraction of the volume holding directory to use; 0 or below gives a maximum size of 0.
         */
        public double sizeFraction = 0.02;
        /**
         * With maxSizeInBytes this bounds the derived size: 10485760 is 10 MiB and 262144000 is
         * 250 MiB.
         */
        public long minSizeInBytes = 10485760L;

        public Path directory;
        public FileSystem fileSystem = FileSystem.SYSTEM;
        public long maxSizeInBytes = 262144000L;
        public CoroutineDispatcher dispatcher = Dispatchers.getIO();

        public final Cache build() {
            // directory has no default, so it must be set before build.
            if (directory == null) {
                throw new IllegalStateException("directory == null");
            }

            long maxSize;
            if (sizeFraction > 0) {
                try {
                    // StatFs fails on a path that doesn't exist yet, as on first use.
                    directory.toFile().mkdirs();
                    final StatFs stat = new StatFs(directory.toFile().getAbsolutePath());
                    // Example: 0.02 of a 64 GiB volume is about 1.37 GB, so the result is clamped
                    // down to maxSizeInBytes.
                    final long size = (long) (sizeFraction *
                                        stat.getBlockCountLong() *
                                        stat.getBlockSizeLong());
                    // This check sits inside the try, so an inverted range lands in the catch and
                    // yields minSizeInBytes instead of propagating.
                    if (minSizeInBytes > maxSizeInBytes) {
                        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum "
                                + maxSizeInBytes + " is less than minimum " + minSizeInBytes + ".");
                    }
                    if (size < minSizeInBytes) {
                        maxSize = minSizeInBytes;
                    } else if (size > maxSizeInBytes) {
                        maxSize = maxSizeInBytes;
                    } else {
                        maxSize = size;
                    }
                } catch (final Exception e) {
                    // Any failure reading the volume falls back to minSizeInBytes rather than
                    // failing build.
                    maxSize = minSizeInBytes;
                }
            } else {
                maxSize = 0;
            }

            return new RealCache(
                    maxSize,
                    directory,
                    fileSystem,
                    dispatcher
            );
        }
    }
}
