/*
 * Reads and writes rows of ACTIVITY_LOGS as Action objects on one RoomDatabase. Single inserts and
 * updates go through the two adapters held in fields. List deletes build a new adapter on each
 * call. Each write runs between beginTransaction and endTransaction, so a throw rolls it back. The
 * four reads bind their arguments to a pooled RoomSQLiteQuery, walk the cursor and copy each
 * column into a fresh Action, turning CREATION_DATE_TIME text into a Calendar through
 * DateConverter. The single-row writes and the reads call assertNotMainThread before touching the
 * database, while the two list writes call assertNotSuspendingTransaction instead.
 */
package app.action;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.converter.DateConverter;
import app.model2.Action;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Maps rows of ACTIVITY_LOGS to Action objects and back. Every method asserts it is not on the
 * main thread before it touches the database, so calls must come from a background thread unless
 * the database allows main-thread queries.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivityLogDao_Impl extends ActivityLogDao {
    // Shared by every method: the adapters compile against it, transactions begin and end on it,
    // and the reads pass it to DBUtil.query.
    public final RoomDatabase db;

    // Used by both insertAndReturnId and insertAndReturnIds, so a change to its statement affects
    // single and list inserts alike.
    public final ActivityLogInsertAdapter insertAdapter;

    // Only update uses this adapter; delete builds its own adapter instead of sharing it.
    public final ActivityLogUpdateAdapter updateAdapter;

    // Both adapters compile their statements against this same database, so writes made through
    // them share its transactions.
    public ActivityLogDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertAdapter = new ActivityLogInsertAdapter(__db);
        // Created but not kept.
        new AtomicBoolean(false);
        this.updateAdapter = new ActivityLogUpdateAdapter(__db);
    }

    // Inserts in its own transaction and returns the new row id. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the write
    // back. The adapter's query inserts an id of 0 as NULL.
    @Override
    public final long insertAndReturnId(final Action value) {
        // The thread check comes before beginTransaction, so a call from the main thread fails
        // before any transaction is opened and there is nothing to end.
        this.db.assertNotMainThread();
        this.db.beginTransaction();
        try {
            // The id comes back from the adapter while the transaction is still open, and it is
            // returned only after the transaction is marked successful.
            final long _result = this.insertAdapter.insertAndReturnId(value);
            // Marking success is the last step in the try, so it is reached only when the insert
            // returned normally; endTransaction then commits.
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path and closes the transaction this call opened; without it the
            // database would be left inside an open transaction.
            this.db.endTransaction();
        }
    }


    // Runs the update adapter in a transaction and returns the number of rows it changed, which is
    // 0 when no row has the entity's ID. If it throws, the finally block rolls the change back.
    @Override
    public final int update(final Action value) {
        this.db.assertNotMainThread();
        this.db.beginTransaction();
        int _total = 0;
        try {
            // handle reports the changed row count for this one entity, and adding it to a total
            // that starts at 0 makes the result exactly that count.
            _total +=this.updateAdapter.handle(value);
            this.db.setTransactionSuccessful();
            return _total;
        } finally {
            this.db.endTransaction();
        }
    }

    // Placeholders bind by position, not by parameter name: type goes to TYPE, valueId to VALUE,
    // value to VALUE1 and updatedBy to VALUE2. A null argument binds SQL NULL, and "= NULL" is
    // never true, so any null argument yields an empty list. Rows come back in ascending
    // CREATION_DATE_TIME order as stored.
    @Override
    public final List<Action> search(String type,String valueId, String value, String updatedBy) {
        final String _sql = "SELECT * FROM ACTIVITY_LOGS activityLogs WHERE TYPE=? AND VALUE=? AND VALUE1=? AND VALUE2=? order by CREATION_DATE_TIME";
        // The argument count must equal the number of placeholders. The statement comes from a
        // pool and is returned to it in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // SQLite placeholders count from 1, so the first ? is index 1 and the fourth is index 4,
        // matching the count of 4 given to acquire.
        int _argIndex = 1;
        if (type == null) {
            // bindNull is used instead of passing null to bindString, so a null argument reaches
            // SQLite as a NULL value.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        _argIndex = 2;
        if (valueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, valueId);
        }
        _argIndex = 3;
        if (value == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, value);
        }
        _argIndex = 4;
        if (updatedBy == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, updatedBy);
        }
        // Binding only fills the pooled statement, so the thread check sits right before the first
        // step that reads from the database.
        this.db.assertNotMainThread();
        // The query runs outside the try; the finally block covers only what follows once a cursor
        // exists.
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            // SELECT * gives no fixed column order, so each index is looked up by name. A missing
            // column throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE_ID");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE");
            final int _cursorIndexOfValue1 = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE1");
            final int _cursorIndexOfValue2 = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE2");
            final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATED_BY");
            final int _cursorIndexOfCreationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE_TIME");
            // Presized to the row count. An empty result returns an empty list, never null.
            final List<Action> _result = new ArrayList<Action>(_cursor.getCount());
            // The cursor starts before the first row, so the loop visits each row once and stops
            // after the last; an empty cursor skips the body entirely.
            while(_cursor.moveToNext()) {
                final Action _item;
                // A new Action is made for each row, so no two list entries share an object.
                _item = new Action();
                final long _tmpId;
                // ID is read without a null check, unlike every other column.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpType;
                // Each text column is checked with isNull first, so a SQL NULL becomes a Java
                // null; the same pattern repeats for every column after TYPE.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.type = _tmpType;
                final String _tmpValueId;
                if (_cursor.isNull(_cursorIndexOfValueId)) {
                    _tmpValueId = null;
                } else {
                    _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
                }
                _item.valueId = _tmpValueId;
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _item.value = _tmpValue;
                final String _tmpValue1;
                if (_cursor.isNull(_cursorIndexOfValue1)) {
                    _tmpValue1 = null;
                } else {
                    _tmpValue1 = _cursor.getString(_cursorIndexOfValue1);
                }
                _item.value1 = _tmpValue1;
                final String _tmpValue2;
                if (_cursor.isNull(_cursorIndexOfValue2)) {
                    _tmpValue2 = null;
                } else {
                    _tmpValue2 = _cursor.getString(_cursorIndexOfValue2);
                }
                _item.value2 = _tmpValue2;
                final String _tmpUpdatedBy;
                if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                    _tmpUpdatedBy = null;
                } else {
                    _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
                }
                _item.updatedBy = _tmpUpdatedBy;
                final Calendar _tmpCreationDateTime;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCreationDateTime);
                }
                // A NULL column reaches the converter as null.
                _tmpCreationDateTime = DateConverter.toCalendar(_tmp);
                // creationDateTime holds whatever DateConverter.toCalendar returned for this row's
                // text.
                _item.creationDateTime = _tmpCreationDateTime;
                // Rows are appended in cursor order, so the list keeps the ascending
                // CREATION_DATE_TIME order of the query.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on both a normal return and an exception, so the cursor is closed and the
            // statement released exactly once.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row of ACTIVITY_LOGS, earliest CREATION_DATE_TIME first, with the same field
    // mapping as search. There are no arguments, so an empty list means an empty table.
    @Override
    public final List<Action> getAll() {
        // The column order in this SELECT must match the fixed indices 0 to 7 below. Adding or
        // moving a column means updating both.
        final String _sql = "SELECT `activityLogs`.`ID` AS `ID`, `activityLogs`.`TYPE` AS `TYPE`, `activityLogs`.`VALUE_ID` AS `VALUE_ID`, `activityLogs`.`VALUE` AS `VALUE`, `activityLogs`.`VALUE1` AS `VALUE1`, `activityLogs`.`VALUE2` AS `VALUE2`, `activityLogs`.`UPDATED_BY` AS `UPDATED_BY`, `activityLogs`.`CREATION_DATE_TIME` AS `CREATION_DATE_TIME` FROM ACTIVITY_LOGS activityLogs order by CREATION_DATE_TIME";
        // The second argument is 0 because this SQL has no placeholders; the statement is still
        // pooled and is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            // Columns are selected explicitly, so their positions are fixed.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfType = 1;
            final int _cursorIndexOfValueId = 2;
            final int _cursorIndexOfValue = 3;
            final int _cursorIndexOfValue1 = 4;
            final int _cursorIndexOfValue2 = 5;
            final int _cursorIndexOfUpdatedBy = 6;
            final int _cursorIndexOfCreationDateTime = 7;
            // getCount gives the row total up front, so the list is sized once for the whole
            // result.
            final List<Action> _result = new ArrayList<Action>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Action _item;
                _item = new Action();
                final long _tmpId;
                // Index 0 is ID because ID comes first in the SELECT list above.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.type = _tmpType;
                final String _tmpValueId;
                if (_cursor.isNull(_cursorIndexOfValueId)) {
                    _tmpValueId = null;
                } else {
                    _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
                }
                _item.valueId = _tmpValueId;
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _item.value = _tmpValue;
                final String _tmpValue1;
                if (_cursor.isNull(_cursorIndexOfValue1)) {
                    _tmpValue1 = null;
                } else {
                    _tmpValue1 = _cursor.getString(_cursorIndexOfValue1);
                }
                _item.value1 = _tmpValue1;
                final String _tmpValue2;
                if (_cursor.isNull(_cursorIndexOfValue2)) {
                    _tmpValue2 = null;
                } else {
                    _tmpValue2 = _cursor.getString(_cursorIndexOfValue2);
                }
                _item.value2 = _tmpValue2;
                final String _tmpUpdatedBy;
                if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                    _tmpUpdatedBy = null;
                } else {
                    _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
                }
                _item.updatedBy = _tmpUpdatedBy;
                final Calendar _tmpCreationDateTime;
                final String _tmp;
                // Index 7 is CREATION_DATE_TIME, the last column in the SELECT list.
                if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCreationDateTime);
                }
                _tmpCreationDateTime = DateConverter.toCalendar(_tmp);
                _item.creationDateTime = _tmpCreationDateTime;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the rows whose creation time falls on one local calendar day, ordered by
    // CREATION_DATE_TIME, mapped to Action the same way as search.
    @Override
    public final List<Action> findByKey(String date) {
        // DATE(..., 'localtime') turns the stored value into a "YYYY-MM-DD" string in the device's
        // time zone and treats the stored value as UTC. The argument must use the same zero-padded
        // form, or nothing matches. A stored value SQLite cannot parse gives NULL and never
        // matches.
        final String _sql = "SELECT * FROM ACTIVITY_LOGS activityLogs WHERE DATE(activityLogs.CREATION_DATE_TIME,'localtime')=? order by CREATION_DATE_TIME";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null date binds NULL, and NULL compared with = is never true, so the result is then an
        // empty list.
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        this.db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE_ID");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE");
            final int _cursorIndexOfValue1 = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE1");
            final int _cursorIndexOfValue2 = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE2");
            final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATED_BY");
            final int _cursorIndexOfCreationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE_TIME");
            final List<Action> _result = new ArrayList<Action>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Action _item;
                _item = new Action();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.type = _tmpType;
                final String _tmpValueId;
                if (_cursor.isNull(_cursorIndexOfValueId)) {
                    _tmpValueId = null;
                } else {
                    _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
                }
                _item.valueId = _tmpValueId;
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _item.value = _tmpValue;
                final String _tmpValue1;
                if (_cursor.isNull(_cursorIndexOfValue1)) {
                    _tmpValue1 = null;
                } else {
                    _tmpValue1 = _cursor.getString(_cursorIndexOfValue1);
                }
                _item.value1 = _tmpValue1;
                final String _tmpValue2;
                if (_cursor.isNull(_cursorIndexOfValue2)) {
                    _tmpValue2 = null;
                } else {
                    _tmpValue2 = _cursor.getString(_cursorIndexOfValue2);
                }
                _item.value2 = _tmpValue2;
                final String _tmpUpdatedBy;
                if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                    _tmpUpdatedBy = null;
                } else {
                    _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
                }
                _item.updatedBy = _tmpUpdatedBy;
                final Calendar _tmpCreationDateTime;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCreationDateTime);
                }
                _tmpCreationDateTime = DateConverter.toCalendar(_tmp);
                _item.creationDateTime = _tmpCreationDateTime;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the rows created after a given local date-time, earliest first, mapped to Action the
    // same way as the other reads.
    @Override
    public final List<Action> findByName(String dateTime) {
        // DATETIME(..., 'localtime') yields "YYYY-MM-DD HH:MM:SS" in device local time. The ">"
        // compares strings, so the argument needs the same layout for the comparison to be
        // chronological. The match is strict, so a row in the same second as the argument is
        // excluded. A null argument returns nothing.
        final String _sql = "SELECT * FROM ACTIVITY_LOGS activityLogs WHERE DATETIME(activityLogs.CREATION_DATE_TIME,'localtime') > ? order by CREATION_DATE_TIME";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (dateTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dateTime);
        }
        this.db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE_ID");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE");
            final int _cursorIndexOfValue1 = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE1");
            final int _cursorIndexOfValue2 = CursorUtil.getColumnIndexOrThrow(_cursor, "VALUE2");
            final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATED_BY");
            final int _cursorIndexOfCreationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE_TIME");
            final List<Action> _result = new ArrayList<Action>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Action _item;
                _item = new Action();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.type = _tmpType;
                final String _tmpValueId;
                if (_cursor.isNull(_cursorIndexOfValueId)) {
                    _tmpValueId = null;
                } else {
                    _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
                }
                _item.valueId = _tmpValueId;
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _item.value = _tmpValue;
                final String _tmpValue1;
                if (_cursor.isNull(_cursorIndexOfValue1)) {
                    _tmpValue1 = null;
                } else {
                    _tmpValue1 = _cursor.getString(_cursorIndexOfValue1);
                }
                _item.value1 = _tmpValue1;
                final String _tmpValue2;
                if (_cursor.isNull(_cursorIndexOfValue2)) {
                    _tmpValue2 = null;
                } else {
                    _tmpValue2 = _cursor.getString(_cursorIndexOfValue2);
                }
                _item.value2 = _tmpValue2;
                final String _tmpUpdatedBy;
                if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                    _tmpUpdatedBy = null;
                } else {
                    _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
                }
                _item.updatedBy = _tmpUpdatedBy;
                final Calendar _tmpCreationDateTime;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCreationDateTime);
                }
                _tmpCreationDateTime = DateConverter.toCalendar(_tmp);
                _item.creationDateTime = _tmpCreationDateTime;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes each Action in the list by its id inside one transaction. If any single DELETE
    // throws, endTransaction runs without success and none of this call's deletions are kept.
    @Override
    public final void delete(List<Action> list) {
        // This method and insertAndReturnIds call assertNotSuspendingTransaction, not
        // assertNotMainThread, so the main-thread assertion made by the other methods is not made
        // here.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // A new adapter is built inside the try on each call and is not kept in a field. It
            // compiles its DELETE against the same db, so it runs within the transaction opened
            // above.
            new EntityDeletionOrUpdateAdapter<Action>(this.db) {
                @Override
                public String createQuery() {
                    // There is one ? for ID, so a row is matched only by that column and the other
                    // fields of the entity play no part.
                    return "DELETE FROM `ACTIVITY_LOGS` WHERE `ID` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, Action entity) {
                    // entity.id goes to placeholder 1 as a long; an id with no matching row
                    // deletes nothing.
                    statement.bindLong(1, entity.id);
                }
            }.handleMultiple(list);
            // Reached only after handleMultiple has returned for the whole list.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    // Inserts every Action of the list in one transaction and returns the list the adapter
    // produces. A throw on any element rolls back every insert this call made.
    @Override
    public final List<Long> insertAndReturnIds(List<Action> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The list goes straight to the adapter; this method does no per-element work of its
            // own.
            List<Long> ids = this.insertAdapter.insertAndReturnIdsList(list);
            this.db.setTransactionSuccessful();
            return ids;
        } finally {
            // Ends the transaction on both paths, while ids is returned only on the success path.
            this.db.endTransaction();
        }
    }
}
