/*
 * Resolves colour state lists for a context through a per-theme cache, and hands drawable lookups
 * to the AppCompat resource manager singleton. getColorStateList first checks a cache shared
 * across threads under ColorStateListCache.LOCK, keyed by the Resources and Theme pair and then by
 * resource id. On a miss it reads the raw value into a per-thread TypedValue, inflates XML
 * selectors itself and caches each result with the configuration it was built under. Colour
 * literals and failed inflations go to the framework and are not cached.
 */
package colorcompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;


@SuppressLint({"RestrictedAPI"})
public final class ColorResources {

    public static Drawable getDrawable2(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // The lock guards every read and write of CACHE, but inflation runs outside it, so two
        // threads that miss together may both inflate and the later append wins.
        Object contextLock = ColorStateListCache.LOCK;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorStateListCache.Key cacheKey = new ColorStateListCache.Key(resources, theme);
        ColorStateList result = null;
        synchronized (contextLock) {
            SparseArray<ColorStateListCache.Entry> entries = ColorStateListCache.CACHE.get(cacheKey);
            if (entries != null && entries.size() > 0) {
                ColorStateListCache.Entry entry = entries.get(resId);
                if (entry != null) {
                    // An entry built under a different configuration, for example before a
                    // night-mode or orientation change, is stale: it is dropped here and the value
                    // is inflated again below.
                    if (entry.configuration.equals(resources.getConfiguration())) {
                        result = entry.value;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
        }
        if (result == null) {
            ThreadLocal<TypedValue> typedValues = ColorStateListCache.TYPED_VALUES;
            // One TypedValue is kept per thread and refilled by getValue, so a miss allocates no
            // new holder.
            TypedValue value = typedValues.get();
            if (value == null) {
                value = new TypedValue();
                typedValues.set(value);
            }
            resources.getValue(resId, value, true);
            int type = value.type;
            ColorStateList inflated = null;
            // Plain colour values are left to the framework
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                XmlResourceParser xml = resources.getXml(resId);
                try {
                    inflated = ColorStateListInflaterCompat.createFromXml(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }
            if (inflated != null) {
                synchronized (contextLock) {
                    WeakHashMap<ColorStateListCache.Key, SparseArray<ColorStateListCache.Entry>> cache = ColorStateListCache.CACHE;
                    SparseArray<ColorStateListCache.Entry> entries = cache.get(cacheKey);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        cache.put(cacheKey, entries);
                    }
                    entries.append(resId, new ColorStateListCache.Entry(inflated, cacheKey.resources.getConfiguration()));
                    result = inflated;
                }
            } else {
                // Reached for colour literals and whenever XML inflation threw or returned null;
                // this framework result is not cached here.
                result = resources.getColorStateList(resId, theme);
            }
        }
        return result;
    }
}
