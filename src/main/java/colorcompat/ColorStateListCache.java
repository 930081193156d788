package colorcompat;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.Objects;
import java.util.WeakHashMap;

/**
 * ColorResources' cache of inflated colour state lists, by resources and theme, then resource id.
 */
public final class ColorStateListCache {
    /** One TypedValue a thread, reused by each lookup. */
    public static final ThreadLocal<TypedValue> TYPED_VALUES = new ThreadLocal<>();
    public static final WeakHashMap<Key, SparseArray<Entry>> CACHE = new WeakHashMap<>(0);
    public static final Object LOCK = new Object();

    private ColorStateListCache() {
    }

    /** A list and the configuration it was inflated under. */
    public static final class Entry {
        public final ColorStateList value;
        public final Configuration configuration;

        public Entry(ColorStateList value, Configuration configuration) {
            this.value = value;
            // a copy: Resources updates its own configuration object in place
            this.configuration = new Configuration(configuration);
        }
    }

    public static final class Key {
        public final Resources resources;
        public final Resources.Theme theme;

        public Key(Resources resources, Resources.Theme theme) {
            this.resources = resources;
            this.theme = theme;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key && resources.equals(((Key) other).resources)
                    && Objects.equals(theme, ((Key) other).theme);
        }

        @Override
        public int hashCode() {
            return Objects.hash(resources, theme);
        }
    }
}
