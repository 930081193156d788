/*
 * Stands in for the device MediaStore under Robolectric. Insert hands out Uris ending in 1, 2, 3
 * and keeps each row's values in ROWS. openFile turns a row's id into a cache file, so tests can
 * read an image written through the content resolver back with file(row).
 */
package com.fendalix.testdraw;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's MediaStore for the tests (the host has one; Robolectric doesn't): each inserted row
 * is a file in the cache, which openOutputStream and openInputStream reach.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static and insertion-ordered, so it outlives a test unless cleared, and its first key is the
     * first row inserted.
     */
    public static final Map<Uri, ContentValues> ROWS = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids follow the map size, so they restart at 1 once ROWS is cleared.
        Uri row = ContentUris.withAppendedId(uri, ROWS.size() + 1);
        ROWS.put(row, values);
        return row;
    }

    public static File file(Uri row) {
        return new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(),
                "media" + ContentUris.parseId(row));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // ORing in MODE_CREATE lets even a read-only open of a row never written succeed on an
        // empty file.
        return ParcelFileDescriptor.open(file(uri),
                ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
