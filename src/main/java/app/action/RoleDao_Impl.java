/*
 * Maps Summary and ExtendedSummary objects to and from the ROLES table through Room, using
 * adapters and fixed statements that the constructor builds once on one database. Each write
 * either hands an entity or list to a held adapter or binds arguments into a held statement. It
 * runs between beginTransaction and endTransaction, so an exception before
 * setTransactionSuccessful rolls it back. Each query acquires a pooled RoomSQLiteQuery and maps
 * the cursor into new objects, then closes the cursor and releases the query in finally. Queries
 * with an explicit column list read by position, and SELECT * queries look columns up by name.
 * updateTimes alone builds its SQL at run time, sized to its id array.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.model2.ExtendedSummary;
import app.model2.Summary;
import app.converter.DateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for the ROLES table. Summary fields map to columns as follows: id to ROLE_ID, name
 * to ROLE_NAME, code to ROLE_DESCRIPTION, region to ROLE_IMAGE_PATH, count to ROLE_DRAG_POSITION,
 * level to ROLE_COMPLETED, start to CREATION_TIME_UTC and end to UPDATE_TIME_UTC. ExtendedSummary
 * adds rank for the pending goal count and score for the completed goal count.
 */
public final class RoleDao_Impl extends RoleDao {
    /**
     * Every adapter and statement field is bound to this database, and all transactions and
     * queries in the class begin and end on it.
     */
    public final RoomDatabase __db;

    /**
     * Shared by insertAndReturnId and insertAndReturnIds, so single inserts and batch inserts
     * write rows the same way.
     */
    public final RoleInsertAdapter __insertAdapterOfSummary;

    /**
     * Used only by delete(List), which hands it the whole list at once.
     */
    public final RoleDeleteAdapter __deleteAdapterOfSummary;

    /**
     * Used only by update(Summary). The number it returns becomes update's result.
     */
    public final RoleUpdateAdapter __updateAdapterOfSummary;

    /**
     * The fixed statements here are held for the DAO's lifetime. acquire hands out the compiled
     * statement and release gives it back, so each caller releases it in finally to leave it
     * usable for the next call. This one takes the five arguments bound in insert(long, String,
     * String, String, Calendar).
     */
    public final RoleUpdateDetailsStatement __updateDetailsStatement;

    /**
     * Bound and executed only by updateEndTime.
     */
    public final RoleMarkCompletedStatement __markCompletedStatement;

    /**
     * Bound and executed only by updateStartTime.
     */
    public final RoleMarkIncompleteStatement __markIncompleteStatement;

    /**
     * Executed by deleteById, with the id at placeholder 1.
     */
    public final RoleDeleteByIdStatement __deleteByIdStatement;

    /**
     * Executed by count(), which returns the changed-row count this statement reports.
     */
    public final RoleDeleteAllStatement __deleteAllStatement;

    /**
     * Executed by deleteByKey, with the key or NULL at placeholder 1.
     */
    public final RoleDeleteByNameStatement __deleteByNameStatement;

    /**
     * Every adapter and statement is built on the same __db and kept for the DAO's lifetime, so
     * they all act on one database.
     */
    public RoleDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfSummary = new RoleInsertAdapter(__db);
        this.__deleteAdapterOfSummary = new RoleDeleteAdapter(__db);
        this.__updateAdapterOfSummary = new RoleUpdateAdapter(__db);
        this.__updateDetailsStatement = new RoleUpdateDetailsStatement(__db);
        this.__markCompletedStatement = new RoleMarkCompletedStatement(__db);
        this.__markIncompleteStatement = new RoleMarkIncompleteStatement(__db);
        this.__deleteByIdStatement = new RoleDeleteByIdStatement(__db);
        this.__deleteAllStatement = new RoleDeleteAllStatement(__db);
        this.__deleteByNameStatement = new RoleDeleteByNameStatement(__db);
    }

    /**
     * The whole list is handled in one transaction, so an exception on any element also rolls back
     * the deletes already done for earlier elements. The affected-row total from handleMultiple is
     * dropped, so callers get no count.
     */
    @Override
    public final void delete(List<Summary> obj) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deleteAdapterOfSummary.handleMultiple(obj);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The argument must be a Summary. Anything else throws ClassCastException at the cast, before
     * any database call is made.
     */
    @Override
    public final long insertAndReturnId(Summary o) {
        final Summary obj = (Summary) o;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // r() sits after the adapter call inside the try, so it is reached only when the insert
        // returns normally. m() in finally runs either way.
        try {
            // The value returned is the row id that the adapter reports for the new row.
            final long _result = __insertAdapterOfSummary.insertAndReturnId(obj);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All elements are inserted in one transaction, so a failure partway through also rolls back
     * the earlier inserts. The ids come back one per element, in list order.
     */
    @Override
    public final List<Long> insertAndReturnIds(List<Summary> obj) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final List<Long> _result = __insertAdapterOfSummary.insertAndReturnIdsList(obj);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public final int update(Summary o) {
        final Summary obj = (Summary) o;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // _total starts at 0 and takes a single adapter result, so update returns the number
            // of rows that one UPDATE changed. A result of 0 means the adapter matched no row.
            _total += __updateAdapterOfSummary.handle(obj);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Executes __deleteAllStatement rather than a SELECT. The int returned is the number of rows
     * that statement changed, as executeUpdateDelete reports it, so this call is a write, not a
     * read.
     */
    @Override
    public final int count() {
        __db.assertNotSuspendingTransaction();
        // Acquired before beginTransaction and released after endTransaction inside finally, so
        // the shared statement is handed back on both the success path and the failure path.
        final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Runs the inherited logic between c() and m(). r() is reached only when super returns without
     * throwing.
     */
    @Override
    public final int countIfValid(List vals) {
        __db.beginTransaction();
        try {
            // Any calls the inherited method makes through this DAO open nested transactions
            // inside this one, so all of its work commits together or rolls back together.
            int _result = super.countIfValid(vals);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public final void deleteByKey(String key) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteByNameStatement.acquire();
        // A null key is bound as SQL NULL instead of causing an exception.
        if (key == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, key);
        }
        // Binding is finished before the transaction opens, so the transaction covers only the
        // execute.
        __db.beginTransaction();
        try {
            // The changed-row count is discarded, so callers cannot tell whether any row matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteByNameStatement.release(_stmt);
        }
    }

    /**
     * Returns the count reported by i() for the DELETE on this id.
     */
    @Override
    public final int deleteById(long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteByIdStatement.acquire();
        _stmt.bindLong(1, id);
        // The id is bound before c(). c(_stmt) comes after m() in finally, so the statement is
        // handed back even when i() throws.
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __deleteByIdStatement.release(_stmt);
        }
    }

    /**
     * Returns active roles only (ROLE_COMPLETED=0), with the lowest drag position first.
     */
    @Override
    public final List<Summary> getAllSessions() {
        final String _sql = "SELECT `roles`.`ROLE_ID`, `roles`.`ROLE_NAME`, `roles`.`ROLE_DESCRIPTION`, `roles`.`ROLE_IMAGE_PATH`, `roles`.`ROLE_DRAG_POSITION`, `roles`.`ROLE_COMPLETED`, `roles`.`CREATION_TIME_UTC`, `roles`.`UPDATE_TIME_UTC` FROM ROLES WHERE roles.ROLE_COMPLETED=0 ORDER BY ROLE_DRAG_POSITION ASC";
        // The 0 is the number of ? placeholders in this SQL. The pooled query goes back through
        // release in finally, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // This is Room's check that a blocking call is not being made from a suspending
        // transaction's context. When it fails, it throws before any query runs.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Columns are read by position, so the select list order must stay as written: 0 id, 1
            // name, 2 description, 3 image path, 4 drag position, 5 completed, 6 creation time, 7
            // update time.
            final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
            // The cursor starts before the first row, so each row, including the first, is mapped
            // once. An empty result gives an empty list, never null.
            while(_cursor.moveToNext()) {
                final Summary _item;
                _item = new Summary();
                // ROLE_ID is read with getLong and no null check, because id is a primitive field.
                _item.id = _cursor.getLong(0);
                // Each text column is checked with isNull first, so a NULL column becomes a null
                // field rather than going through getString.
                if (_cursor.isNull(1)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(3);
                }
                // The drag position and the completed flag go into primitive int fields, so they
                // have no null branch.
                _item.count = _cursor.getInt(4);
                _item.level = _cursor.getInt(5);
                final String _tmp;
                if (_cursor.isNull(6)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(6);
                }
                // Timestamps are stored as text and converted back through DateConverter. A NULL
                // column hands null to toCalendar.
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(7)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(7);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both cleanups sit in finally, so an exception while mapping a row still closes the
            // cursor and frees the pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns active roles, each with its goal counts, ordered by drag position.
     */
    @Override
    public final List<ExtendedSummary> getAllSummaries() {
        // The subquery yields -2 when DISABLE_USER_TRAINING is 'YES' and -1000 otherwise, and
        // goals whose MARK_FAVOURITE equals that value are left out. If no config row exists, the
        // comparison is against NULL and no goal is counted. Example: kept goals with
        // GOAL_ACCOMPLISHED 0, 0, 1 give pending 2 and completed 1. Any other GOAL_ACCOMPLISHED
        // value counts in neither.
        final String _sql = "SELECT `roles`.`ROLE_ID`, `roles`.`ROLE_NAME`, `roles`.`ROLE_DESCRIPTION`, `roles`.`ROLE_IMAGE_PATH`, `roles`.`ROLE_DRAG_POSITION`, `roles`.`ROLE_COMPLETED`, `roles`.`CREATION_TIME_UTC`, `roles`.`UPDATE_TIME_UTC`,g.pendingGoalsCount AS pendingGoalCount, g.completedGoalsCount AS completedGoalCount FROM ROLES LEFT JOIN (SELECT ROLE_ID,SUM(CASE WHEN GOAL_ACCOMPLISHED=0 THEN 1 ELSE 0 END) AS pendingGoalsCount, SUM(CASE WHEN GOAL_ACCOMPLISHED=1 THEN 1 ELSE 0 END) AS completedGoalsCount FROM GOALS WHERE MARK_FAVOURITE != (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -2 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) GROUP BY ROLE_ID) g ON g.ROLE_ID= roles.ROLE_ID WHERE roles.ROLE_COMPLETED=0 ORDER BY ROLE_DRAG_POSITION ASC";
        // SQLite uses only the first row of a scalar subquery, so if several DISABLE_USER_TRAINING
        // rows exist, only one of them decides the excluded value. Goals whose MARK_FAVOURITE is
        // NULL also fail the != test and are never counted.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final List<ExtendedSummary> _result = new ArrayList<ExtendedSummary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ExtendedSummary _item;
                _item = new ExtendedSummary();
                // Positions 0 to 7 map to the same fields as in getAllSessions, and only positions
                // 8 and 9 are extra.
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(3);
                }
                _item.count = _cursor.getInt(4);
                // level comes from ROLE_COMPLETED, and the query's WHERE makes it 0 for every row
                // returned here.
                _item.level = _cursor.getInt(5);
                final String _tmp;
                if (_cursor.isNull(6)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(6);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(7)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(7);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                // Columns 8 and 9 are the aliased pending and completed counts. The LEFT JOIN
                // leaves both NULL for a role with no counted goals.
                _item.rank = _cursor.getInt(8);
                _item.score = _cursor.getInt(9);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns roles that have no row in GOALS and whose image path is anything other than
     * 'DEFAULT', including NULL or empty.
     */
    @Override
    public final List getAllIds() {
        // The IS NULL test is needed because != against a NULL path yields NULL, not true. If any
        // GOALS row has a NULL ROLE_ID, NOT IN yields NULL for every role and the result is empty.
        final String _sql = "SELECT roles.* FROM ROLES WHERE ROLE_ID NOT IN (SELECT DISTINCT ROLE_ID FROM GOALS) AND (ROLE_IMAGE_PATH !=? OR ROLE_IMAGE_PATH IS NULL OR ROLE_IMAGE_PATH = '') ORDER BY ROLE_DRAG_POSITION ASC";
        // The 1 declares one placeholder. It is bound to 'DEFAULT' just below, so the image path
        // test compares against a parameter rather than literal SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, "DEFAULT");
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Columns are found by name because roles.* leaves their order to the table
            // definition. A column missing from the result makes getColumnIndexOrThrow throw,
            // instead of a wrong column being read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
            final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
            // Example: among roles with no goals, image paths 'DEFAULT', NULL, '' and 'a' return
            // the rows with NULL, '' and 'a', and the 'DEFAULT' row is dropped.
            while(_cursor.moveToNext()) {
                final Summary _item;
                _item = new Summary();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(_cursorIndexOfCode);
                }
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(_cursorIndexOfRegion);
                }
                _item.count = _cursor.getInt(_cursorIndexOfCount);
                _item.level = _cursor.getInt(_cursorIndexOfLevel);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStart);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Uses the same image path filter as getAllIds but keeps roles whether or not they have goals.
     */
    @Override
    public final List getAllNames() {
        // This filter and the ROLE_IMAGE_PATH = 'DEFAULT' test in getAllKeys are exact
        // complements, so every role lands in exactly one of the two lists. Example: paths
        // 'DEFAULT', NULL and 'a' put NULL and 'a' here and 'DEFAULT' there.
        final String _sql = "SELECT roles.* FROM ROLES WHERE (ROLE_IMAGE_PATH !=? OR ROLE_IMAGE_PATH IS NULL OR ROLE_IMAGE_PATH = '') ORDER BY ROLE_DRAG_POSITION ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, "DEFAULT");
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // The name lookups run once per query, before the loop, and every row is then read at
            // the stored positions.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
            final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Summary _item;
                _item = new Summary();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(_cursorIndexOfCode);
                }
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(_cursorIndexOfRegion);
                }
                _item.count = _cursor.getInt(_cursorIndexOfCount);
                _item.level = _cursor.getInt(_cursorIndexOfLevel);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStart);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query and column positions as getAllSummaries, but without the ROLE_COMPLETED filter,
     * so completed roles are included.
     */
    @Override
    public final List<ExtendedSummary> getAllEventSummaries() {
        final String _sql = "SELECT `roles`.`ROLE_ID`, `roles`.`ROLE_NAME`, `roles`.`ROLE_DESCRIPTION`, `roles`.`ROLE_IMAGE_PATH`, `roles`.`ROLE_DRAG_POSITION`, `roles`.`ROLE_COMPLETED`, `roles`.`CREATION_TIME_UTC`, `roles`.`UPDATE_TIME_UTC`,g.pendingGoalsCount AS pendingGoalCount, g.completedGoalsCount AS completedGoalCount FROM ROLES LEFT JOIN (SELECT ROLE_ID,SUM(CASE WHEN GOAL_ACCOMPLISHED=0 THEN 1 ELSE 0 END) AS pendingGoalsCount, SUM(CASE WHEN GOAL_ACCOMPLISHED=1 THEN 1 ELSE 0 END) AS completedGoalsCount FROM GOALS WHERE MARK_FAVOURITE != (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -2 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) GROUP BY ROLE_ID) g ON g.ROLE_ID= roles.ROLE_ID ORDER BY ROLE_DRAG_POSITION ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final List<ExtendedSummary> _result = new ArrayList<ExtendedSummary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ExtendedSummary _item;
                _item = new ExtendedSummary();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(3);
                }
                _item.count = _cursor.getInt(4);
                // Completed roles are kept here, so level at position 5 can be non-zero, unlike in
                // getAllSummaries, where the WHERE fixes it at 0.
                _item.level = _cursor.getInt(5);
                final String _tmp;
                if (_cursor.isNull(6)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(6);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(7)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(7);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                // rank and score follow the alias order in the SELECT: the pending count at 8,
                // then the completed count at 9.
                _item.rank = _cursor.getInt(8);
                _item.score = _cursor.getInt(9);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every role, completed or not, ordered by drag position.
     */
    @Override
    public final List<Summary> getAllRecords() {
        // The reads at positions 0 to 7 below depend on this select list. It matches
        // getAllSessions except that it has no WHERE clause.
        final String _sql = "SELECT `roles`.`ROLE_ID`, `roles`.`ROLE_NAME`, `roles`.`ROLE_DESCRIPTION`, `roles`.`ROLE_IMAGE_PATH`, `roles`.`ROLE_DRAG_POSITION`, `roles`.`ROLE_COMPLETED`, `roles`.`CREATION_TIME_UTC`, `roles`.`UPDATE_TIME_UTC` FROM ROLES ORDER BY ROLE_DRAG_POSITION ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Summary _item;
                _item = new Summary();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(3);
                }
                _item.count = _cursor.getInt(4);
                _item.level = _cursor.getInt(5);
                final String _tmp;
                if (_cursor.isNull(6)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(6);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(7)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(7);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                // Every row is added, whatever its ROLE_COMPLETED value, so the list has one entry
                // per role in the table.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches only an image path of exactly 'DEFAULT'. NULL paths never compare equal, so those
     * rows are never returned.
     */
    @Override
    public final List getAllKeys() {
        // Unlike the other role lists, this query has no ORDER BY, so row order is left to SQLite.
        final String _sql = "SELECT * FROM ROLES WHERE ROLE_IMAGE_PATH=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, "DEFAULT");
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // SELECT * is read by column name here, as in getAllIds.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
            final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Summary _item;
                _item = new Summary();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(_cursorIndexOfCode);
                }
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(_cursorIndexOfRegion);
                }
                _item.count = _cursor.getInt(_cursorIndexOfCount);
                _item.level = _cursor.getInt(_cursorIndexOfLevel);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStart);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns null when no row matches. Only the first row is read.
     */
    @Override
    public final Summary getById(long id) {
        final String _sql = "SELECT * FROM ROLES WHERE ROLE_ID=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // id is a primitive, so there is no null branch, and placeholder 1 is the only one.
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
            final Summary _result;
            if (_cursor.moveToFirst()) {
                _result = new Summary();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _result.code = null;
                } else {
                    _result.code = _cursor.getString(_cursorIndexOfCode);
                }
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _result.region = null;
                } else {
                    _result.region = _cursor.getString(_cursorIndexOfRegion);
                }
                _result.count = _cursor.getInt(_cursorIndexOfCount);
                _result.level = _cursor.getInt(_cursorIndexOfLevel);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStart);
                }
                _result.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
                }
                _result.end = DateConverter.toCalendar(_tmp_1);
            } else {
                // An unmatched id yields null, so callers must check for it before reading any
                // field.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Exact, case-sensitive match on ROLE_NAME under SQLite's default collation, ordered by drag
     * position.
     */
    @Override
    public final List<Summary> getByName(String name) {
        final String _sql = "SELECT roles.* FROM ROLES WHERE ROLE_NAME=? ORDER BY ROLE_DRAG_POSITION ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // ROLE_NAME = NULL is never true in SQL, so a null name returns an empty list, not the
        // roles whose name is NULL.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
            final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Summary _item;
                _item = new Summary();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _item.code = null;
                } else {
                    _item.code = _cursor.getString(_cursorIndexOfCode);
                }
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _item.region = null;
                } else {
                    _item.region = _cursor.getString(_cursorIndexOfRegion);
                }
                _item.count = _cursor.getInt(_cursorIndexOfCount);
                _item.level = _cursor.getInt(_cursorIndexOfLevel);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStart);
                }
                _item.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
                }
                _item.end = DateConverter.toCalendar(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one role with its goal counts regardless of ROLE_COMPLETED, or null when the id is
     * absent. The goal filtering is the same as in getAllSummaries.
     */
    @Override
    public final ExtendedSummary getSummaryById(long id) {
        final String _sql = "SELECT roles.*,g.pendingGoalsCount AS pendingGoalCount, g.completedGoalsCount AS completedGoalCount FROM ROLES LEFT JOIN (SELECT ROLE_ID,SUM(CASE WHEN GOAL_ACCOMPLISHED=0 THEN 1 ELSE 0 END) AS pendingGoalsCount, SUM(CASE WHEN GOAL_ACCOMPLISHED=1 THEN 1 ELSE 0 END) AS completedGoalsCount FROM GOALS WHERE MARK_FAVOURITE != (SELECT CASE WHEN CONFIG_VALUE=='YES' THEN -2 ELSE -1000 END FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING' ) GROUP BY ROLE_ID) g ON g.ROLE_ID= roles.ROLE_ID WHERE roles.ROLE_ID=? ORDER BY ROLE_DRAG_POSITION ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The single placeholder is the ROLE_ID in the outer WHERE, which leaves at most the rows
        // for this id after the join.
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_NAME");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DESCRIPTION");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_IMAGE_PATH");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_DRAG_POSITION");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ROLE_COMPLETED");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_TIME_UTC");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME_UTC");
            // The count columns are found by their aliases, so renaming pendingGoalCount or
            // completedGoalCount in the SQL makes these lookups throw.
            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingGoalCount");
            final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "completedGoalCount");
            final ExtendedSummary _result;
            if(_cursor.moveToFirst()) {
                _result = new ExtendedSummary();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _result.code = null;
                } else {
                    _result.code = _cursor.getString(_cursorIndexOfCode);
                }
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _result.region = null;
                } else {
                    _result.region = _cursor.getString(_cursorIndexOfRegion);
                }
                _result.count = _cursor.getInt(_cursorIndexOfCount);
                _result.level = _cursor.getInt(_cursorIndexOfLevel);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfStart);
                }
                _result.start = DateConverter.toCalendar(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
                }
                _result.end = DateConverter.toCalendar(_tmp_1);
                _result.rank = _cursor.getInt(_cursorIndexOfRank);
                _result.score = _cursor.getInt(_cursorIndexOfScore);
            }
            else {
                _result = null;
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the highest drag position rather than a row count. Example: positions 1, 4, 7 give
     * 7. An empty table gives 0 through COALESCE.
     */
    @Override
    public final int countAll() {
        final String _sql = "SELECT COALESCE(MAX(ROLE_DRAG_POSITION),0) FROm ROLES";
        // MAX skips NULL drag positions, so an all-NULL column also yields NULL, which COALESCE
        // turns into 0. Example: positions NULL and 3 give 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _result;
            // An aggregate query always returns one row, so the else branch only guards an empty
            // cursor.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            else {
                _result = 0;
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * end binds to placeholder 1 and id to placeholder 2, the order in
     * RoleMarkCompletedStatement's SQL.
     */
    @Override
    public final int updateEndTime(long id, Calendar end) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __markCompletedStatement.acquire();
        // DateConverter.fromCalendar turns end into text. Whenever it yields null, placeholder 1
        // is bound to SQL NULL.
        final String _tmp = DateConverter.fromCalendar(end);
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, _tmp);
        }
        // Index 2 is the id's placeholder, right after the time value.
        int _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // The result is the changed-row count that executeUpdateDelete reports, so 0 tells the
            // caller the statement matched no row.
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __markCompletedStatement.release(_stmt);
        }
    }

    /**
     * start binds to placeholder 1 and id to placeholder 2, the order in
     * RoleMarkIncompleteStatement's SQL.
     */
    @Override
    public final int updateStartTime(long id, Calendar start) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __markIncompleteStatement.acquire();
        // Same conversion and null handling as updateEndTime, applied to start.
        final String _tmp = DateConverter.fromCalendar(start);
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, _tmp);
        }
        int _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __markIncompleteStatement.release(_stmt);
        }
    }

    /**
     * Runs the inherited logic between c() and m(). r() is reached only when super returns
     * normally.
     */
    @Override
    public final long insertOrUpdate(boolean merge, Summary record) {
        __db.beginTransaction();
        try {
            // merge and record pass to the inherited method unchanged. Any writes it makes through
            // this DAO nest in this transaction and roll back together if it throws.
            long _result = super.insertOrUpdate(merge, record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Wrapped the same way as insertOrUpdate: the inherited insertOrReplace runs in one
     * transaction, and an exception skips setTransactionSuccessful, so its writes are rolled back.
     */
    @Override
    public final long insertOrReplace(boolean merge, Summary record) {
        __db.beginTransaction();
        try {
            long _result = super.insertOrReplace(merge, record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Values bind in the placeholder order of RoleUpdateDetailsStatement: name, code, region, end,
     * then id at 5. The return value is what i() reports for that UPDATE.
     */
    @Override
    public final int insert(long id, String name, String code, String region, Calendar end) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updateDetailsStatement.acquire();
        // Every nullable value gets an explicit bindNull, so all five placeholders are set on each
        // call.
        int _argIndex = 1;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (code == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, code);
        }
        _argIndex = 3;
        if (region == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, region);
        }
        _argIndex = 4;
        final String _tmp = DateConverter.fromCalendar(end);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction in finally, so the held statement returns to the DAO
            // even when the UPDATE throws.
            __updateDetailsStatement.release(_stmt);
        }
    }

    /**
     * Only the given roles change. The subquery's MIN and MAX and the outer WHERE use the same id
     * list, so those roles are flipped within their own span and every other role keeps its
     * position. A call with n ids binds 2n+1 values, so a very large array can exceed SQLite's
     * limit on bound variables.
     */
    @Override
    public final int updateTimes(long[] ids, Calendar end) {
        __db.assertNotSuspendingTransaction();
        // Mirrors the drag positions of the given roles within their current min..max range
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE ROLES SET ROLE_DRAG_POSITION = ( SELECT MIN(ROLE_DRAG_POSITION) + MAX(ROLE_DRAG_POSITION)            FROM ROLES             WHERE ROLE_ID IN (");
        // Example: the given ids sit at drag positions 2, 5, 9. MIN + MAX is 11, so they move to
        // 9, 6, 2 and their order reverses.
        final int _inputSize = ids.length;
        // appendPlaceholders writes n comma-separated question marks. For three ids that is ?,?,?.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")          ) - ROLE_DRAG_POSITION  ,UPDATE_TIME_UTC=");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE ROLE_ID IN (");
        final int _inputSize_1 = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        // The finished text has the first id list, then the time placeholder, then the second id
        // list, which is the order the binding below follows.
        final String _sql = _stringBuilder.toString();
        // The SQL text depends on ids.length, so it is compiled on each call rather than held in a
        // field like the fixed statements.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // First IN list: placeholders 1 to n take the ids in array order.
        for (long _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Both IN lists take ids.length placeholders, with the time between them. Example: three
        // ids use placeholders 1 to 3, the time uses 4, and the ids again use 5 to 7.
        _argIndex = _inputSize + 1;
        // When fromCalendar returns null, UPDATE_TIME_UTC is set to NULL on every role that
        // changes.
        final String _tmp = DateConverter.fromCalendar(end);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = _inputSize + 2;
        // Second IN list: the same ids again, starting right after the time placeholder.
        for (long _item_1 : ids) {
            _stmt.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        // With an empty array, both lists become IN (), which SQLite accepts and treats as
        // matching nothing, so no row changes and 0 is returned.
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            try {
                // This statement is compiled for this call and not shared, so it is closed rather
                // than released. SupportSQLiteStatement is Closeable, which is why IOException is
                // caught, and a failed close is dropped.
                _stmt.close();
            } catch (IOException ignored) {
            }
        }
    }
}
