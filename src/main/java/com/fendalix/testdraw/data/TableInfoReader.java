package com.fendalix.testdraw.data;

import android.database.Cursor;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The two reads of the schema check that Room keeps private: a table's foreign-key column
 * mappings and one index's columns.
 */
public final class TableInfoReader {
    private TableInfoReader() {
    }

    /** The rows of PRAGMA foreign_key_list, sorted by key id and column sequence. */
    public static List<TableInfo.ForeignKeyWithSequence> readForeignKeyFieldMappings(Cursor cursor) {
        int idColumn = cursor.getColumnIndex("id");
        int sequenceColumn = cursor.getColumnIndex("seq");
        int fromColumn = cursor.getColumnIndex("from");
        int toColumn = cursor.getColumnIndex("to");
        List<TableInfo.ForeignKeyWithSequence> mappings = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            mappings.add(new TableInfo.ForeignKeyWithSequence(cursor.getInt(idColumn),
                    cursor.getInt(sequenceColumn), cursor.getString(fromColumn), cursor.getString(toColumn)));
        }
        Collections.sort(mappings);
        return mappings;
    }

    /** The index's columns and orders in key order, or null when they can't be read. */
    public static TableInfo.Index readIndex(SupportSQLiteDatabase database, String name, boolean unique) {
        try (Cursor cursor = database.query("PRAGMA index_xinfo(`" + name + "`)")) {
            int sequenceColumn = cursor.getColumnIndex("seqno");
            int idColumn = cursor.getColumnIndex("cid");
            int nameColumn = cursor.getColumnIndex("name");
            int descColumn = cursor.getColumnIndex("desc");
            if (sequenceColumn == -1 || idColumn == -1 || nameColumn == -1 || descColumn == -1) {
                return null;
            }
            TreeMap<Integer, String> columns = new TreeMap<>();
            TreeMap<Integer, String> orders = new TreeMap<>();
            while (cursor.moveToNext()) {
                // cid -1 is the row id, which every index holds and no schema names
                if (cursor.getInt(idColumn) < 0) {
                    continue;
                }
                int sequence = cursor.getInt(sequenceColumn);
                columns.put(sequence, cursor.getString(nameColumn));
                orders.put(sequence, cursor.getInt(descColumn) > 0 ? "DESC" : "ASC");
            }
            return new TableInfo.Index(name, unique, new ArrayList<>(columns.values()),
                    new ArrayList<>(orders.values()));
        }
    }
}
