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

import q0.f_2;
import q0.n_2;
import q0.s_2;

public final class ProjectDatabase_Impl extends ProjectDatabase {
    public volatile ProjectDao _projectDao;

    @Override // q0.r_2
    public n_2 c() {
        HashMap tableNameMap = new HashMap(0);
        HashMap tableSetMap = new HashMap(0);
        return new n_2(this, tableNameMap, tableSetMap, "project_table");
    }

    @Override // q0.r_2
    public t0.c_2 d(f_2 configuration) {
        s_2 openHelper = new s_2(configuration, new s_2.a_2(1) {

            @Override // q0.s_2.a_2
            public s_2.b_2 a(t0.a_2 database) {
                // There are nine expected columns, all NOT NULL. Only id has primary key position
                // 1; the rest are 0. A column added to the entity must also be added here, or
                // validation fails.
                HashMap hashMap = new HashMap(9);
                hashMap.put("projectName", new s0.d_2.a_2("projectName", "TEXT", true, 0, null, 1));
                hashMap.put("ImageUri", new s0.d_2.a_2("ImageUri", "TEXT", true, 0, null, 1));
                hashMap.put("GridCount", new s0.d_2.a_2("GridCount", "INTEGER", true, 0, null, 1));
                hashMap.put("IsGridOn", new s0.d_2.a_2("IsGridOn", "INTEGER", true, 0, null, 1));
                hashMap.put("Zoom", new s0.d_2.a_2("Zoom", "REAL", true, 0, null, 1));
                hashMap.put("ZoomLock", new s0.d_2.a_2("ZoomLock", "INTEGER", true, 0, null, 1));
                hashMap.put("LocX", new s0.d_2.a_2("LocX", "REAL", true, 0, null, 1));
                hashMap.put("LocY", new s0.d_2.a_2("LocY", "REAL", true, 0, null, 1));
                hashMap.put("id", new s0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
                // The expected table has no foreign keys and no indices.
                s0.d_2 expected = new s0.d_2("project_table", hashMap, new HashSet(0), new HashSet(0));

                // Columns currently in the table
                Cursor columnCursor = database.b0("PRAGMA table_info(`project_table`)");
                HashMap<String, s0.d_2.a_2> columns = new HashMap<>();
                try {
                    // SQLite returns an empty result for a missing table. Columns then stays
                    // empty, and the comparison with the nine expected columns fails.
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
                            // SQLite reports 0 for non-key columns, otherwise the column's 1-based
                            // position in the primary key.
                            int primaryKeyPosition = columnCursor.getInt(primaryKeyColumn);
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            columns.put(name, new s0.d_2.a_2(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even when reading a row throws.
                    columnCursor.close();
                }

                // Foreign keys currently on the table
                HashSet<s0.d_2.b_2> foreignKeys = new HashSet<>();
                Cursor foreignKeyCursor = database.b0("PRAGMA foreign_key_list(`project_table`)");
                try {
                    int idColumn = foreignKeyCursor.getColumnIndex("id");
                    int sequenceColumn = foreignKeyCursor.getColumnIndex("seq");
                    int tableColumn = foreignKeyCursor.getColumnIndex("table");
                    int onDeleteColumn = foreignKeyCursor.getColumnIndex("on_delete");
                    int onUpdateColumn = foreignKeyCursor.getColumnIndex("on_update");
                    List<s0.d_2.c_2> mappings = s0.d_2.a(foreignKeyCursor);
                    int count = foreignKeyCursor.getCount();
                    for (int position = 0; position < count; position++) {
                        foreignKeyCursor.moveToPosition(position);
                        // SQLite gives one row per column of a composite key. Only the seq 0 row
                        // adds the key, so each key appears once. Its columns are gathered from
                        // every mapping with the same id.
                        if (foreignKeyCursor.getInt(sequenceColumn) == 0) {
                            int foreignKeyId = foreignKeyCursor.getInt(idColumn);
                            ArrayList<String> fromColumns = new ArrayList<>();
                            ArrayList<String> toColumns = new ArrayList<>();
                            for (s0.d_2.c_2 mapping : mappings) {
                                if (mapping.e == foreignKeyId) {
                                    fromColumns.add(mapping.g);
                                    toColumns.add(mapping.h);
                                }
                            }
                            foreignKeys.add(new s0.d_2.b_2(foreignKeyCursor.getString(tableColumn),
                                    foreignKeyCursor.getString(onDeleteColumn),
                                    foreignKeyCursor.getString(onUpdateColumn), fromColumns, toColumns));
                        }
                    }
                } finally {
                    foreignKeyCursor.close();
                }

                // Indices created on the table; null when they cannot all be read
                Cursor indexCursor = database.b0("PRAGMA index_list(`project_table`)");
                HashSet<s0.d_2.d_3> indices = null;
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    // getColumnIndex returns -1 for an absent column. In that case indices stays
                    // null.
                    if (nameColumn != -1 && originColumn != -1 && uniqueColumn != -1) {
                        HashSet<s0.d_2.d_3> readIndices = new HashSet<>();
                        boolean complete = true;
                        while (indexCursor.moveToNext()) {
                            // Origin "c" marks indices made by CREATE INDEX. Indices SQLite
                            // creates for primary key or UNIQUE constraints are skipped.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            s0.d_2.d_3 index = s0.d_2.b(database, indexCursor.getString(nameColumn),
                                    indexCursor.getInt(uniqueColumn) == 1);
                            // One unreadable index leaves the whole set null, not a partial set.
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

                s0.d_2 found = new s0.d_2("project_table", columns, foreignKeys, indices);
                if (expected.equals(found)) {
                    return new s_2.b_2(true, null);
                }
                // Both schemas are put in the message so the mismatch can be seen directly.
                return new s_2.b_2(false, "project_table(com.fendalix.testdraw.data.Project).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "3a7fa9e5f55a4b9e9833fc1b2a57251c", "eb6ac3b0351993ed6c1db32781d1d144");
        Context context = configuration.b;
        String name = configuration.c;
        // Checked only after the open helper is built, but before the database helper is created.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        u0.c_2 factory = (u0.c_2) configuration.a;
        return new u0.b_2(context, name, openHelper, false);
    }

    @Override // com.fendalix.testdraw.data.ProjectDatabase
    public ProjectDao projectDao() {
        ProjectDao projectDao;
        // Fast path without locking. The volatile field ensures a non-null value is fully
        // constructed.
        if (this._projectDao != null) {
            return this._projectDao;
        }
        synchronized (this) {
            // Checked again under the lock so two threads cannot each create a DAO.
            if (this._projectDao == null) {
                this._projectDao = new ProjectDaoImpl(this);
            }
            projectDao = this._projectDao;
        }
        return projectDao;
    }

    @Override // q0.r_2
    public Map<Class<?>, List<Class<?>>> e() {
        HashMap hashMap = new HashMap();
        hashMap.put(ProjectDao.class, Collections.emptyList());
        return hashMap;
    }
}
