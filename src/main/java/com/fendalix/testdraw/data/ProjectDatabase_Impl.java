package com.fendalix.testdraw.data;

import android.content.Context;
import android.database.Cursor;

import app.project.ProjectDao;
import app.project.ProjectDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

public final class ProjectDatabase_Impl extends ProjectDatabase {
    /**
     * Volatile so the unlocked fast-path read in projectDao sees a fully built DAO published by
     * another thread.
     */
    public volatile ProjectDao _projectDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap tableNameMap = new HashMap(0);
        HashMap tableSetMap = new HashMap(0);
        // The empty maps mean no shadow tables or views; only project_table is tracked, so changes
        // to it notify observers of queries on it.
        return new InvalidationTracker(this, tableNameMap, tableSetMap, "project_table");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version this delegate describes.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Column names, types and NOT NULL flags here must stay in step with the expected
                // map in onValidateSchema, or validation fails on the next open.
                database.execSQL("CREATE TABLE IF NOT EXISTS `project_table` (`projectName` TEXT NOT NULL, `ImageUri` TEXT NOT NULL, `GridCount` INTEGER NOT NULL, `IsGridOn` INTEGER NOT NULL, `Zoom` REAL NOT NULL, `ZoomLock` INTEGER NOT NULL, `LocX` REAL NOT NULL, `LocY` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `project_table`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Stored before the invalidation tracker is set up so this object works against
                // the connection just opened.
                mDatabase = database;
                internalInitInvalidationTracker(database);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                HashMap hashMap = new HashMap(9);
                // Column arguments are name, type, not-null, primary-key position, default value
                // and a created-from marker; 1 marks these as taken from the entity, against 2 for
                // the columns read from the database below.
                hashMap.put("projectName", new TableInfo.Column("projectName", "TEXT", true, 0, null, 1));
                hashMap.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", true, 0, null, 1));
                hashMap.put("GridCount", new TableInfo.Column("GridCount", "INTEGER", true, 0, null, 1));
                hashMap.put("IsGridOn", new TableInfo.Column("IsGridOn", "INTEGER", true, 0, null, 1));
                hashMap.put("Zoom", new TableInfo.Column("Zoom", "REAL", true, 0, null, 1));
                hashMap.put("ZoomLock", new TableInfo.Column("ZoomLock", "INTEGER", true, 0, null, 1));
                hashMap.put("LocX", new TableInfo.Column("LocX", "REAL", true, 0, null, 1));
                hashMap.put("LocY", new TableInfo.Column("LocY", "REAL", true, 0, null, 1));
                // Only id has primary-key position 1, matching its PRIMARY KEY declaration; 0
                // elsewhere means the column is not part of the key.
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                // The expected table declares no foreign keys, so any found on disk make the
                // comparison fail.
                TableInfo expected = new TableInfo("project_table", hashMap, new HashSet(0), new HashSet(0));

                // Columns currently in the table
                Cursor columnCursor = database.query("PRAGMA table_info(`project_table`)");
                HashMap<String, TableInfo.Column> columns = new HashMap<>();
                try {
                    // With no result columns the loop is skipped and the map stays empty, which
                    // cannot equal the nine expected columns.
                    if (columnCursor.getColumnCount() > 0) {
                        int nameColumn = columnCursor.getColumnIndex("name");
                        int typeColumn = columnCursor.getColumnIndex("type");
                        int notNullColumn = columnCursor.getColumnIndex("notnull");
                        int primaryKeyColumn = columnCursor.getColumnIndex("pk");
                        int defaultValueColumn = columnCursor.getColumnIndex("dflt_value");
                        while (columnCursor.moveToNext()) {
                            String name = columnCursor.getString(nameColumn);
                            String type = columnCursor.getString(typeColumn);
                            boolean notNull = columnCursor.getInt(notNullColumn) != 0;
                            int primaryKeyPosition = columnCursor.getInt(primaryKeyColumn);
                            // dflt_value is null for a column without a default, matching the null
                            // default expected for every column.
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            columns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                        }
                    }
                } finally {
                    columnCursor.close();
                }

                // Foreign keys currently on the table
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>();
                Cursor foreignKeyCursor = database.query("PRAGMA foreign_key_list(`project_table`)");
                try {
                    int idColumn = foreignKeyCursor.getColumnIndex("id");
                    int sequenceColumn = foreignKeyCursor.getColumnIndex("seq");
                    int tableColumn = foreignKeyCursor.getColumnIndex("table");
                    int onDeleteColumn = foreignKeyCursor.getColumnIndex("on_delete");
                    int onUpdateColumn = foreignKeyCursor.getColumnIndex("on_update");
                    List<TableInfo.ForeignKeyWithSequence> mappings = TableInfoReader.readForeignKeyFieldMappings(foreignKeyCursor);
                    int count = foreignKeyCursor.getCount();
                    for (int position = 0; position < count; position++) {
                        foreignKeyCursor.moveToPosition(position);
                        // Only the seq 0 row starts a key, so a key over two columns, with rows of
                        // seq 0 and 1 under id 0, yields one ForeignKey holding both column pairs
                        // rather than two.
                        if (foreignKeyCursor.getInt(sequenceColumn) == 0) {
                            int foreignKeyId = foreignKeyCursor.getInt(idColumn);
                            ArrayList<String> fromColumns = new ArrayList<>();
                            ArrayList<String> toColumns = new ArrayList<>();
                            for (TableInfo.ForeignKeyWithSequence mapping : mappings) {
                                if (mapping.getId() == foreignKeyId) {
                                    fromColumns.add(mapping.getFrom());
                                    toColumns.add(mapping.getTo());
                                }
                            }
                            foreignKeys.add(new TableInfo.ForeignKey(foreignKeyCursor.getString(tableColumn),
                                    foreignKeyCursor.getString(onDeleteColumn),
                                    foreignKeyCursor.getString(onUpdateColumn), fromColumns, toColumns));
                        }
                    }
                } finally {
                    foreignKeyCursor.close();
                }

                // Indices created on the table; null when they cannot all be read
                Cursor indexCursor = database.query("PRAGMA index_list(`project_table`)");
                // Null rather than empty signals that the indices could not be read in full.
                HashSet<TableInfo.Index> indices = null;
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    // getColumnIndex returns -1 for a missing column; if any of the three is
                    // absent no index is read and indices stays null.
                    if (nameColumn != -1 && originColumn != -1 && uniqueColumn != -1) {
                        HashSet<TableInfo.Index> readIndices = new HashSet<>();
                        boolean complete = true;
                        while (indexCursor.moveToNext()) {
                            // SQLite marks indices made by CREATE INDEX with origin c; those
                            // behind UNIQUE constraints or primary keys are skipped.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            TableInfo.Index index = TableInfoReader.readIndex(database, indexCursor.getString(nameColumn),
                                    indexCursor.getInt(uniqueColumn) == 1);
                            // One index that cannot be read marks the whole set incomplete, ending
                            // the loop and leaving indices null.
                            if (index == null) {
                                complete = false;
                                break;
                            }
                            readIndices.add(index);
                        }
                        if (complete) {
                            indices = readIndices;
                        }
                    }
                } finally {
                    indexCursor.close();
                }

                TableInfo found = new TableInfo("project_table", columns, foreignKeys, indices);
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message prints both shapes, so a mismatch such as a missing column shows up
                // by comparing Expected with Found.
                return new RoomOpenHelper.ValidationResult(false, "project_table(com.fendalix.testdraw.data.Project).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "3a7fa9e5f55a4b9e9833fc1b2a57251c", "eb6ac3b0351993ed6c1db32781d1d144");
        Context context = configuration.context;
        String name = configuration.name;
        // The SQLite helper needs a context to open the database file, so a configuration without
        // one is rejected.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return new FrameworkSQLiteOpenHelper(context, name, openHelper, false);
    }

    @Override
    public ProjectDao projectDao() {
        ProjectDao projectDao;
        // Double-checked locking: the common case returns without locking, and the second check
        // under the lock keeps two threads from each building a DAO.
        if (this._projectDao != null) {
            return this._projectDao;
        }
        synchronized (this) {
            if (this._projectDao == null) {
                this._projectDao = new ProjectDaoImpl(this);
            }
            projectDao = this._projectDao;
        }
        return projectDao;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // The DAO needs no type converters, hence the empty list.
        hashMap.put(ProjectDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public void clearAllTables() {
        // Rejects main-thread calls first; the delete then runs in a transaction, so either every
        // row goes or none does, while the table and its AUTOINCREMENT counter remain.
        assertNotMainThread();
        beginTransaction();
        try {
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `project_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
