package app.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlinx.coroutines.CoroutineDispatcher;
import okio.FileMetadata;
import okio.FileSystem;
import okio.Path;

/**
 * The disk store behind RealCache. An entry is valueCount files named key.0, key.1 ... in the
 * directory; an edit writes key.N.tmp files that a successful complete moves into place, so a new
 * store on the same directory reads back every committed entry. The total size is kept under
 * maxSize by dropping the least recently used entries.
 */
public final class EntryStore {
    public final FileSystem fileSystem;
    public final Path directory;
    public final long maxSize;
    public final int valueCount;
    /** Access-ordered, so iteration starts at the least recently used entry. */
    public final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75f, true);
    public long size;

    public EntryStore(FileSystem fileSystem, Path directory, CoroutineDispatcher dispatcher, long maxSize,
                      int appVersion, int valueCount) {
        this.fileSystem = fileSystem;
        this.directory = directory;
        this.maxSize = maxSize;
        this.valueCount = valueCount;
        try {
            fileSystem.createDirectories(directory);
            List<Path> files = new ArrayList<>(fileSystem.list(directory));
            files.sort((a, b) -> Long.compare(modified(a), modified(b)));
            for (Path file : files) {
                String name = file.name();
                if (name.endsWith(".tmp")) {
                    fileSystem.delete(file);
                } else if (name.endsWith(".0")) {
                    String key = name.substring(0, name.length() - 2);
                    Entry entry = new Entry(this, key);
                    if (entry.readable()) {
                        entries.put(key, entry);
                        size += entry.length();
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private long modified(Path file) {
        try {
            FileMetadata metadata = fileSystem.metadataOrNull(file);
            Long time = metadata == null ? null : metadata.getLastModifiedAtMillis();
            return time == null ? 0 : time;
        } catch (IOException e) {
            return 0;
        }
    }

    /** A snapshot of the entry's committed files, or null when there is none. */
    public synchronized EntrySnapshot get(String key) {
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable()) {
            return null;
        }
        return new EntrySnapshot(this, entry);
    }

    /** An editor of the entry, or null while another edit of it is open. */
    public synchronized EntryEditor edit(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            entries.put(key, entry);
        } else if (entry.editor != null) {
            return null;
        }
        entry.editor = new EntryEditor(this, entry);
        return entry.editor;
    }

    synchronized void complete(EntryEditor editor, boolean success) {
        Entry entry = editor.entry;
        try {
            long before = entry.length();
            for (int i = 0; i < valueCount; i++) {
                Path dirty = entry.dirtyFile(i);
                if (success && fileSystem.exists(dirty)) {
                    fileSystem.atomicMove(dirty, entry.cleanFile(i));
                } else {
                    fileSystem.delete(dirty);
                }
            }
            entry.editor = null;
            size += entry.length() - before;
            if (!entry.readable()) {
                remove(entry);
            }
            trimToSize();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void trimToSize() throws IOException {
        Iterator<Entry> eldest = new ArrayList<>(entries.values()).iterator();
        while (size > maxSize && eldest.hasNext()) {
            Entry entry = eldest.next();
            if (entry.editor == null) {
                remove(entry);
            }
        }
    }

    private void remove(Entry entry) throws IOException {
        size -= entry.length();
        for (int i = 0; i < valueCount; i++) {
            fileSystem.delete(entry.cleanFile(i));
        }
        entries.remove(entry.key);
    }

    public static final class Entry {
        public final EntryStore store;
        public final String key;
        EntryEditor editor;

        Entry(EntryStore store, String key) {
            this.store = store;
            this.key = key;
        }

        Path cleanFile(int index) {
            return store.directory.resolve(key + "." + index);
        }

        Path dirtyFile(int index) {
            return store.directory.resolve(key + "." + index + ".tmp");
        }

        boolean readable() {
            try {
                for (int i = 0; i < store.valueCount; i++) {
                    if (!store.fileSystem.exists(cleanFile(i))) {
                        return false;
                    }
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        long length() throws IOException {
            long length = 0;
            for (int i = 0; i < store.valueCount; i++) {
                FileMetadata metadata = store.fileSystem.metadataOrNull(cleanFile(i));
                Long fileSize = metadata == null ? null : metadata.getSize();
                length += fileSize == null ? 0 : fileSize;
            }
            return length;
        }
    }

    /** Read access to an entry's committed files. */
    public static final class EntrySnapshot {
        public final EntryStore store;
        public final Entry entry;

        EntrySnapshot(EntryStore store, Entry entry) {
            this.store = store;
            this.entry = entry;
        }

        public Path file(int index) {
            return entry.cleanFile(index);
        }

        public void close() {
        }
    }

    /** Write access to an entry: file(i) is where value i is written until complete. */
    public static final class EntryEditor {
        public final EntryStore store;
        public final Entry entry;

        EntryEditor(EntryStore store, Entry entry) {
            this.store = store;
            this.entry = entry;
        }

        public Path file(int index) {
            return entry.dirtyFile(index);
        }

        /** Commits the written files on success; otherwise drops them and keeps the old entry. */
        public void complete(boolean success) {
            store.complete(this, success);
        }
    }
}
