package app.project;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import q0.h_2;
import q0.i_2;
import q0.l_2;
import q0.n_2;
import q0.r_2;
import q0.t_2;
import q0.u_2;

import s0.b_2;

import t0.f_2;

/**
 * Each write runs in its own transaction. getAll returns a LiveData tied to project_table.
 */
public final class ProjectDaoImpl implements ProjectDao {
    public final r_2 database;

    public final t2.d_2 uriConverter =
            new t2.d_2(2);

    public final i_2<Project> __insertionAdapterOfProject;

    public final h_2<Project> __deletionAdapterOfProject;

    public final h_2<Project> __updateAdapterOfProject;

    public ProjectDaoImpl(final r_2 __db) {
        this.database = __db;
        this.__insertionAdapterOfProject = new i_2<Project>(__db) {
            @Override
            public String c() {
                // OR IGNORE skips a conflicting row instead of failing. nullif(?, 0) turns id 0
                // into NULL so SQLite assigns a new id; id 7 is kept as 7.
                return "INSERT OR IGNORE INTO `project_table` (`projectName`,`ImageUri`,`GridCount`,`IsGridOn`,`Zoom`,`ZoomLock`,`LocX`,`LocY`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void e(final f_2 stmt, final Project value) {
                String _tmpProjectName;
                _tmpProjectName = value.projectName;
                // A null name is bound as SQL NULL rather than as text.
                if (_tmpProjectName == null) {
                    stmt.M(1);
                } else {
                    stmt.x(1, _tmpProjectName);
                }

                // The URI is stored as its string form and read back with Uri.parse.
                stmt.x(2, String.valueOf(value.ImageUri));

                stmt.A(3, value.GridCount);

                final int _tmp_1;
                // Booleans are stored as 1 or 0; getAll reads any nonzero value as true.
                _tmp_1 = value.IsGridOn ? 1 : 0;

                stmt.A(4, _tmp_1);

                stmt.Q(5, value.Zoom);

                final int _tmp_2;
                _tmp_2 = value.ZoomLock ? 1 : 0;

                stmt.A(6, _tmp_2);

                stmt.Q(7, value.locX);

                stmt.Q(8, value.locY);

                // Binding indexes must follow the column order in the SQL above; id is the ninth
                // placeholder.
                stmt.A(9, value.id);
            }
        };
        this.__deletionAdapterOfProject = new h_2<Project>(__db) {
            @Override
            public String c() {
                return "DELETE FROM `project_table` WHERE `id` = ?";
            }

            @Override
            public void e(final f_2 stmt, final Project value) {
                // Rows are matched by id alone; the other fields do not matter for the delete.
                stmt.A(1, value.id);
            }
        };
        this.__updateAdapterOfProject = new h_2<Project>(__db) {
            @Override
            public String c() {
                // OR ABORT fails the statement on a constraint conflict. Parameters 1 to 9 set the
                // columns and 10 is the WHERE id, so an id with no row updates nothing.
                return "UPDATE OR ABORT `project_table` SET `projectName` = ?,`ImageUri` = ?,`GridCount` = ?,`IsGridOn` = ?,`Zoom` = ?,`ZoomLock` = ?,`LocX` = ?,`LocY` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void e(final f_2 stmt, final Project value) {
                String _tmpProjectName;
                _tmpProjectName = value.projectName;
                if (_tmpProjectName == null) {
                    stmt.M(1);
                } else {
                    stmt.x(1, _tmpProjectName);
                }

                stmt.x(2, String.valueOf(value.ImageUri));

                stmt.A(3, value.GridCount);

                final int _tmp_1;
                _tmp_1 = value.IsGridOn ? 1 : 0;

                stmt.A(4, _tmp_1);

                stmt.Q(5, value.Zoom);

                final int _tmp_2;
                _tmp_2 = value.ZoomLock ? 1 : 0;

                stmt.A(6, _tmp_2);

                stmt.Q(7, value.locX);

                stmt.Q(8, value.locY);

                stmt.A(9, value.id);

                // The same id fills both the SET and the WHERE, so the row keeps its id.
                stmt.A(10, value.id);
            }
        };
    }

    @Override
    public long insert(final Project project) {
        database.b();
        database.a();
        database.g();
        final long _result;
        try {
            final i_2<Project> adapter = __insertionAdapterOfProject;
            final f_2 stmt = adapter.a();
            try {
                adapter.e(stmt, project);
                _result = stmt.Y();
            } catch (Throwable e) {
                // On failure the statement goes to d before the rethrow, so the release below runs
                // only on success.
                adapter.d(stmt);
                throw e;
            }
            // Give the shared statement back to the adapter.
            if (stmt == adapter.c) {
                // Only the adapter's cached statement c has an in-use flag to clear; other
                // statements are skipped.
                adapter.a.set(false);
            }
            // k is reached only when the insert did not throw; h in finally runs on both paths.
            database.k();
        } finally {
            database.h();
        }
        return _result;
    }

    @Override
    public void delete(final Project project) {
        database.b();
        database.a();
        database.g();
        try {
            __deletionAdapterOfProject.f(project);
            database.k();
        } finally {
            database.h();
        }
    }

    @Override
    public void update(final Project project) {
        database.b();
        database.a();
        database.g();
        try {
            __updateAdapterOfProject.f(project);
            database.k();
        } finally {
            database.h();
        }
    }

    @Override
    public LiveData<List<Project>> getAll() {
        final String _sql = "SELECT * from project_table order by id ASC";
        // Reuse a pooled query if one is free, else create a new one.
        final TreeMap<Integer, t_2> queryPool = t_2.m;
        t_2 pooledStatement = null;
        synchronized (queryPool) {
            // This takes the entry with the smallest key at or above 0. Removing it means no other
            // caller shares the query.
            final Map.Entry<Integer, t_2> entry = queryPool.ceilingEntry(0);
            if (entry != null) {
                queryPool.remove(entry.getKey());
                pooledStatement = entry.getValue();
                pooledStatement.e = _sql;
                pooledStatement.l = 0;
            }
        }
        final t_2 _statement;
        if (pooledStatement != null) {
            _statement = pooledStatement;
        } else {
            _statement = new t_2(0);
            _statement.e = _sql;
            _statement.l = 0;
        }
        final n_2 tracker = database.e;
        final String[] _tables = new String[]{"project_table"};
        final Callable<List<Project>> _callable = new Callable<List<Project>>() {
            @Override
            public List<Project> call() {
                final Cursor _cursor =
                        database.j(_statement, null);
                try {
                    final int _cursorIndexOfProjectName = b_2.a(_cursor, "projectName");
                    final int _cursorIndexOfImageUri = b_2.a(_cursor, "ImageUri");
                    final int _cursorIndexOfGridCount = b_2.a(_cursor, "GridCount");
                    final int _cursorIndexOfIsGridOn = b_2.a(_cursor, "IsGridOn");
                    final int _cursorIndexOfZoom = b_2.a(_cursor, "Zoom");
                    final int _cursorIndexOfZoomLock = b_2.a(_cursor, "ZoomLock");
                    final int _cursorIndexOfLocX = b_2.a(_cursor, "LocX");
                    final int _cursorIndexOfLocY = b_2.a(_cursor, "LocY");
                    final int _cursorIndexOfId = b_2.a(_cursor, "id");
                    // An empty table yields an empty list, not null.
                    final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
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
                        // A NULL column maps to a null Uri instead of being parsed.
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
                    // The cursor is closed even if a column read throws.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Return the query to the pool and trim the pool when it grows too large.
                final TreeMap<Integer, t_2> pool = t_2.m;
                synchronized (pool) {
                    pool.put(_statement.k, _statement);
                    // Trimming starts above 15 entries and drops the largest keys down to 10. For
                    // example, 16 entries lose their 6 largest.
                    if (pool.size() > 15) {
                        int toRemove = pool.size() - 10;
                        final Iterator<Integer> iterator = pool.descendingKeySet().iterator();
                        while (toRemove-- > 0) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }
        };
        final l_2 container = tracker.i;
        final String[] _resolvedTables = tracker.d(_tables);
        for (final String tableName : _resolvedTables) {
            // Locale.US keeps lowercasing the same on every device locale. An unknown table fails
            // here, before any LiveData is built.
            if (!tracker.a.containsKey(tableName.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException(h.f_2.a("There is no table with name ", tableName));
            }
        }
        return new u_2<>((r_2) container.f, container, false, _callable, _resolvedTables);
    }
}
