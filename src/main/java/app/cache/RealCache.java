/*
 * Implements Cache on top of an EntryStore, storing each string key under the hex SHA-256 digest
 * of its UTF-8 bytes. RealEditor and RealSnapshot wrap the store's editor and snapshot, with file
 * index 0 as metadata and 1 as data. Each switch between editor and snapshot holds the store's
 * monitor across both of its store calls.
 */
package app.cache;

import kotlinx.coroutines.CoroutineDispatcher;

import okio.ByteString;
import okio.FileSystem;
import okio.Path;

public final class RealCache implements Cache {
    public final Path directory;
    public final FileSystem fileSystem;
    public final long maxSize;
    public final EntryStore store;

    public RealCache(final long maxSize, final Path directory,
                     final FileSystem fileSystem, final CoroutineDispatcher dispatcher) {
        this.maxSize = maxSize;
        this.directory = directory;
        this.fileSystem = fileSystem;

        this.store = new EntryStore(fileSystem, directory, dispatcher, maxSize, 1, 2);
    }

    @Override
    public Cache.Snapshot get(String key) {
        // Entries are stored under the SHA-256 digest of the key.
        final EntryStore.EntrySnapshot snapshot =
                store.get(
                        ByteString.Companion.encodeUtf8(key)
                        .sha256()
                        .hex()
                );

        // A missing entry gives null rather than an empty snapshot.
        return snapshot == null ? null : new RealSnapshot(snapshot);
    }

    @Override
    public Cache.Editor edit(String key) {
        // Uses the same hashing as get, so an entry written here is found by get with the same
        // string; keys are case-sensitive, since "a" and "A" hash differently.
        final EntryStore.EntryEditor editor =
                store.edit(
                        ByteString.Companion.encodeUtf8(key)
                        .sha256()
                        .hex()
                );

        // A null editor from the store is passed back as null.
        return editor == null ? null : new RealEditor(editor);
    }

    @Override
    public FileSystem fileSystem() {
        return this.fileSystem;
    }

    public static final class RealEditor implements Cache.Editor {
        public final EntryStore.EntryEditor entry;

        public RealEditor(final EntryStore.EntryEditor entry) {
            this.entry = entry;
        }

        @Override
        public Path metadataSink() {
            return entry.file(0);
        }

        @Override
        public Path dataSink() {
            return entry.file(1);
        }

        @Override
        public void abort() {
            entry.complete(false);
        }

        @Override
        public Cache.Snapshot commitAndGet() {
            final EntryStore store = entry.store;
            final EntryStore.EntrySnapshot snapshot;
            // Holding the store's monitor across commit and read keeps any other code synchronized
            // on the store from running between them.
            synchronized (store) {
                entry.complete(true);
                // entry.entry.key is already the hashed key, so it goes to store.get unhashed;
                // hashing it again would look up a different entry.
                snapshot = store.get(entry.entry.key);
            }

            return snapshot == null ? null : new RealSnapshot(snapshot);

        }
    }

    public static final class RealSnapshot implements Cache.Snapshot {
        public final EntryStore.EntrySnapshot snapshot;

        public RealSnapshot(final EntryStore.EntrySnapshot snapshot) {
            this.snapshot = snapshot;
        }

        @Override
        public Path metadata() {
            return snapshot.file(0);
        }

        @Override
        public Path data() {
            return snapshot.file(1);
        }

        @Override
        public Cache.Editor openEditor() {
            final EntryStore store = snapshot.store;
            final EntryStore.EntryEditor editor;
            // The snapshot is closed before the edit begins, under the same monitor as the edit.
            synchronized (store) {
                snapshot.close();
                // Uses the stored hashed key directly, as in commitAndGet.
                editor = store.edit(snapshot.entry.key);
            }

            return editor == null ? null : new RealEditor(editor);

        }

        @Override
        public void close() {
            snapshot.close();
        }
    }
}
