/*
 * Implements ProjectDao over a Room database, mapping Project fields to project_table columns. The
 * constructor builds three statement adapters once, for insert, delete and update, and each binds
 * a Project's fields to its placeholders. Each write method first asserts that it is off the main
 * thread and not in a suspending transaction, then runs its adapter inside its own transaction.
 * getAll takes a pooled query, or creates one, and hands a mapping callable to the invalidation
 * tracker. The tracker reruns that callable when project_table changes and exposes the rows as
 * LiveData.
 */
package app.project;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ProjectDaoImpl implements ProjectDao {
    /**
     * Every method here goes through this database for transactions, queries and the invalidation
     * tracker.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

    public final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;

    public final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

    public ProjectDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes bind indexes 1 to 9 in bind, so reordering one
                // without the other stores fields in the wrong columns. OR IGNORE skips a
                // conflicting row without an error. nullif turns an id of 0 into NULL, so a new
                // Project with id 0 is stored with NULL in id.
                return "INSERT OR IGNORE INTO `project_table` (`projectName`,`ImageUri`,`GridCount`,`IsGridOn`,`Zoom`,`ZoomLock`,`LocX`,`LocY`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Project value) {
                String _tmpProjectName;
                _tmpProjectName = value.projectName;
                if (_tmpProjectName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmpProjectName);
                }

                // String.valueOf binds a null ImageUri as the text "null", not SQL NULL, and
                // getAll then parses that text with Uri.parse.
                stmt.bindString(2, String.valueOf(value.ImageUri));

                stmt.bindLong(3, value.GridCount);

                final int _tmp_1;
                // Booleans are stored as 1 or 0, and getAll reads any nonzero value as true.
                _tmp_1 = value.IsGridOn ? 1 : 0;

                stmt.bindLong(4, _tmp_1);

                // Float fields widen to double for binding, and getAll narrows them back with
                // getFloat.
                stmt.bindDouble(5, value.Zoom);

                final int _tmp_2;
                _tmp_2 = value.ZoomLock ? 1 : 0;

                stmt.bindLong(6, _tmp_2);

                stmt.bindDouble(7, value.locX);

                stmt.bindDouble(8, value.locY);

                // id binds to the ninth placeholder, the one wrapped in nullif.
                stmt.bindLong(9, value.id);
            }
        };
        this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
            @Override
            public String createQuery() {
                // Matches on id alone, so the other fields of the passed Project play no part.
                return "DELETE FROM `project_table` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Project value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
            @Override
            public String createQuery() {
                // If a constraint fails, OR ABORT undoes this statement and throws, so update ends
                // its transaction without marking it successful.
                return "UPDATE OR ABORT `project_table` SET `projectName` = ?,`ImageUri` = ?,`GridCount` = ?,`IsGridOn` = ?,`Zoom` = ?,`ZoomLock` = ?,`LocX` = ?,`LocY` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Project value) {
                String _tmpProjectName;
                _tmpProjectName = value.projectName;
                if (_tmpProjectName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmpProjectName);
                }

                stmt.bindString(2, String.valueOf(value.ImageUri));

                stmt.bindLong(3, value.GridCount);

                final int _tmp_1;
                _tmp_1 = value.IsGridOn ? 1 : 0;

                stmt.bindLong(4, _tmp_1);

                stmt.bindDouble(5, value.Zoom);

                final int _tmp_2;
                _tmp_2 = value.ZoomLock ? 1 : 0;

                stmt.bindLong(6, _tmp_2);

                stmt.bindDouble(7, value.locX);

                stmt.bindDouble(8, value.locY);

                // Placeholder 9 sets the new id and 10 selects the row, and both take value.id, so
                // the row is found by id and its id is rewritten with the same value.
                stmt.bindLong(9, value.id);

                stmt.bindLong(10, value.id);
            }
        };
    }

    @Override
    public long insert(final Project project) {
        // Both checks throw before any transaction starts; for example, a call from the UI thread
        // fails with IllegalStateException unless the database allows main-thread queries.
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        // Begun outside the try, so endTransaction runs only for a transaction that actually
        // started.
        database.beginTransaction();
        final long _result;
        try {
            // The adapter acquires its shared statement, binds, inserts and releases it.
            _result = __insertionAdapterOfProject.insertAndReturnId(project);
            // Reached only when the insert did not throw; endTransaction in finally runs on both
            // paths.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public void delete(final Project project) {
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // handle binds the id and runs the delete, and no matching row is not an error.
            __deletionAdapterOfProject.handle(project);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final Project project) {
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // A Project whose id matches no row changes nothing and raises nothing.
            __updateAdapterOfProject.handle(project);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Project>> getAll() {
        // Rows come back in ascending id order; for example, ids 3, 1 and 2 are listed as 1, 2, 3.
        final String _sql = "SELECT * from project_table order by id ASC";
        // Reuse a pooled query if one is free, else create a new one.
        final TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomSQLiteQuery pooledStatement = null;
        synchronized (queryPool) {
            // ceilingEntry(0) takes the pooled query with the smallest capacity, and any capacity
            // fits because this SQL binds no arguments.
            final Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(0);
            if (entry != null) {
                // Removed while the pool lock is held, so no other caller can take the same query.
                queryPool.remove(entry.getKey());
                pooledStatement = entry.getValue();
                // init resets the reused query to this SQL with 0 arguments.
                pooledStatement.init(_sql, 0);
            }
        }
        final RoomSQLiteQuery _statement;
        if (pooledStatement != null) {
            _statement = pooledStatement;
        } else {
            // Reached only when the pool had no entry.
            _statement = RoomSQLiteQuery.acquire(_sql, 0);
        }
        final InvalidationTracker tracker = database.getInvalidationTracker();
        // The tracker watches these tables, and a change to project_table reruns _callable.
        final String[] _tables = new String[]{"project_table"};
        final Callable<List<Project>> _callable = new Callable<List<Project>>() {
            @Override
            public List<Project> call() {
                // Passes no cancellation signal, so a started query cannot be cancelled.
                final Cursor _cursor =
                        database.query(_statement, null);
                try {
                    // Indexes are looked up once per run, and a missing column throws before any
                    // row is read.
                    final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
                    final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUri");
                    final int _cursorIndexOfGridCount = CursorUtil.getColumnIndexOrThrow(_cursor, "GridCount");
                    final int _cursorIndexOfIsGridOn = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGridOn");
                    final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "Zoom");
                    final int _cursorIndexOfZoomLock = CursorUtil.getColumnIndexOrThrow(_cursor, "ZoomLock");
                    final int _cursorIndexOfLocX = CursorUtil.getColumnIndexOrThrow(_cursor, "LocX");
                    final int _cursorIndexOfLocY = CursorUtil.getColumnIndexOrThrow(_cursor, "LocY");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // getCount presizes the list to the number of rows.
                    final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
                    // The cursor starts before the first row, so an empty table gives an empty
                    // list, never null.
                    while (_cursor.moveToNext()) {
                        final Project _item;
                        final String _tmpProjectName;
                        if (_cursor.isNull(_cursorIndexOfProjectName)) {
                            _tmpProjectName = null;
                        } else {
                            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                        }
                        final Uri _tmpImageUri;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfImageUri)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfImageUri);
                        }
                        // Only a NULL column gives a null Uri; any stored text, including "null",
                        // is parsed.
                        _tmpImageUri = _tmp == null ? null : Uri.parse(_tmp);
                        final int _tmpGridCount;
                        _tmpGridCount = _cursor.getInt(_cursorIndexOfGridCount);
                        final boolean _tmpIsGridOn;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGridOn);
                        _tmpIsGridOn = _tmp_1 != 0;
                        final float _tmpZoom;
                        _tmpZoom = _cursor.getFloat(_cursorIndexOfZoom);
                        final boolean _tmpZoomLock;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfZoomLock);
                        _tmpZoomLock = _tmp_2 != 0;
                        final float _tmpLocX;
                        _tmpLocX = _cursor.getFloat(_cursorIndexOfLocX);
                        final float _tmpLocY;
                        _tmpLocY = _cursor.getFloat(_cursorIndexOfLocY);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item = new Project(_tmpProjectName,_tmpImageUri,_tmpGridCount,_tmpIsGridOn,_tmpZoom,_tmpZoomLock,_tmpLocX,_tmpLocY,_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so the cursor is released even when a column lookup
                    // throws.
                    _cursor.close();
                }
            }

            // Runs when the garbage collector reclaims the callable, not after each query, so the
            // statement stays out of the pool while the LiveData may still rerun it.
            @Override
            public void finalize() {
                // Return the query to the pool and trim the pool when it grows too large.
                final TreeMap<Integer, RoomSQLiteQuery> pool = RoomSQLiteQuery.queryPool;
                synchronized (pool) {
                    // Keyed by capacity, so a statement replaces any pooled one with the same
                    // capacity.
                    pool.put(_statement.getCapacity(), _statement);
                    // Trims only above 15 entries, down to 10, starting from the largest
                    // capacities; for example, 16 entries lose 6.
                    if (pool.size() > 15) {
                        int toRemove = pool.size() - 10;
                        final Iterator<Integer> iterator = pool.descendingKeySet().iterator();
                        // Runs exactly toRemove times, and next must come before each remove.
                        while (toRemove-- > 0) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }
        };
        // An unknown table fails here, before any LiveData is built.
        return tracker.createLiveData(_tables, false, _callable);
    }
}
