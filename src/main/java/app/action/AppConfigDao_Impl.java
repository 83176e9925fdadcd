/*
 * Data access for the APP_CONFIG_DATA table, working on Query objects. Their fields origin,
 * destination, keyword, category, maxStops, includeExpired, fromDate, toDate and directOnly map in
 * that order to CONFIG_ID, CONFIG_NAME, CONFIG_VALUE, CONFIG_TYPE, POSITION, IS_USER_CONFIGURABLE,
 * VERSION_START_TIME_UTC, VERSION_END_TIME_UTC and IS_ACTIVE. Entity writes go through the insert,
 * update and delete adapters, each inside a transaction on the one shared RoomDatabase. Reads copy
 * each cursor row into a new Query and close the cursor in a finally block. Two shared statements
 * run fixed UPDATEs keyed by CONFIG_ID and by CONFIG_NAME. Booleans are stored as integers, where
 * nonzero means true, and dates as DateConverter strings.
 */
package app.action;

import android.database.Cursor;

import app.model2.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.converter.DateConverter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppConfigDao_Impl extends AppConfigDao {
  /**
   * Database every method runs on; the adapters and shared statements below are all created
   * against this same instance, so their transactions and compiled statements belong to it.
   */
  public final RoomDatabase __db;

  /**
   * Binds a whole Query into INSERT OR ABORT; used by insertAndReturnId and insertAndReturnIds.
   */
  public final AppConfigInsertAdapter __insertionAdapterOfApp;

  /**
   * Deletes rows by the CONFIG_ID taken from each Query's origin; used by delete(List).
   */
  public final AppConfigDeleteAdapter __deletionAdapterOfApp;

  /**
   * Rewrites all nine columns of the row whose CONFIG_ID equals the Query's origin; used by
   * update.
   */
  public final AppConfigUpdateAdapter __updateAdapterOfApp;

  /**
   * Reusable UPDATE of name, value and end time by CONFIG_ID, borrowed and handed back in
   * countByFilters.
   */
  public final UpdateConfigByIdQuery __preparedStmtOfUpdateAllDataById;

  /**
   * Reusable UPDATE of value and end time by CONFIG_NAME, borrowed and handed back in
   * countByTypeSince.
   */
  public final UpdateValueByNameQuery __preparedStmtOfUpdateValueByName_1;

  /**
   * Creates one adapter and one shared statement of each kind, all tied to the given database;
   * nothing is queried here.
   */
  public AppConfigDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApp = new AppConfigInsertAdapter(__db);
    this.__deletionAdapterOfApp = new AppConfigDeleteAdapter(__db);
    this.__updateAdapterOfApp = new AppConfigUpdateAdapter(__db);
    this.__preparedStmtOfUpdateAllDataById = new UpdateConfigByIdQuery(__db);
    new AtomicBoolean(false);
    this.__preparedStmtOfUpdateValueByName_1 = new UpdateValueByNameQuery(__db);
  }

  /**
   * Deletes each Query in the list by its origin, all in one transaction. If any delete throws,
   * every row removed so far is rolled back. An empty list commits an empty transaction.
   */
  @Override
  public void delete(final List<Query> todos) {
    // Room check that throws if this blocking method is called from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Begin, mark successful, end in finally: endTransaction commits only if
    // setTransactionSuccessful ran, and otherwise rolls back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfApp.handleMultiple(todos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one row and returns its SQLite row id. A constraint conflict under INSERT OR ABORT
   * throws before setTransactionSuccessful, so the transaction ends without storing anything.
   */
  @Override
  public long insertAndReturnId(final Query item) {
    final Query value = (Query) item;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfApp.insertAndReturnId(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction and returns the row ids in list order. If any insert
   * aborts, the whole batch rolls back and no list is returned.
   */
  @Override
  public List<Long> insertAndReturnIds(final List<Query> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfApp.insertAndReturnIdsList(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the inherited writeAndReturnId in one outer transaction. Any write it makes through this
   * class's methods opens a nested transaction that commits only when this outer one is marked
   * successful.
   */
  @Override
  public long writeAndReturnId(final boolean isUpdate, final Query item) {
    __db.beginTransaction();
    try {
      final long _result = super.writeAndReturnId(isUpdate, item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes all columns of the row whose CONFIG_ID equals the item's origin and returns how many
   * rows changed. The result is 0 when no row has that id, so a caller can tell a miss from a hit.
   */
  @Override
  public int update(final Query last) {
    final Query value = (Query) last;
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfApp.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the caller's raw query and returns the first column of its first row as an int, or 0 when
   * no row comes back. No transaction is opened, and the query object is not released here.
   * Example: a result of one row holding 3 gives 3; an empty result gives 0.
   */
  @Override
  public int delete(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns every APP_CONFIG_DATA row as a Query, ordered by POSITION ascending. An empty table
   * gives an empty list, not null.
   */
  @Override
  public List<Query> getAllLogs() {
    // The columns are listed explicitly, so the loop below can read them by fixed index 0 to 8
    // instead of looking them up by name. Changing this column list means changing every index.
    final String _sql = "SELECT `APP_CONFIG_DATA`.`CONFIG_ID` AS `CONFIG_ID`, `APP_CONFIG_DATA`.`CONFIG_NAME` AS `CONFIG_NAME`, `APP_CONFIG_DATA`.`CONFIG_VALUE` AS `CONFIG_VALUE`, `APP_CONFIG_DATA`.`CONFIG_TYPE` AS `CONFIG_TYPE`, `APP_CONFIG_DATA`.`POSITION` AS `POSITION`, `APP_CONFIG_DATA`.`IS_USER_CONFIGURABLE` AS `IS_USER_CONFIGURABLE`, `APP_CONFIG_DATA`.`VERSION_START_TIME_UTC` AS `VERSION_START_TIME_UTC`, `APP_CONFIG_DATA`.`VERSION_END_TIME_UTC` AS `VERSION_END_TIME_UTC`, `APP_CONFIG_DATA`.`IS_ACTIVE` AS `IS_ACTIVE` FROM APP_CONFIG_DATA ORDER BY position asc";
    // Takes a pooled statement with zero bind arguments; it is returned to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Presizes the list to the row count so that adding items never has to grow it.
      final List<Query> _result = new ArrayList<Query>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Query _item;
        _item = new Query();
        final String _tmpOrigin;
        // Each nullable text column is checked with isNull first, so a SQL NULL is mapped
        // explicitly to a Java null.
        if (_cursor.isNull(0)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(0);
        }
        _item.origin = _tmpOrigin;
        final String _tmpDestination;
        if (_cursor.isNull(1)) {
          _tmpDestination = null;
        } else {
          _tmpDestination = _cursor.getString(1);
        }
        _item.destination = _tmpDestination;
        final String _tmpKeyword;
        if (_cursor.isNull(2)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(2);
        }
        _item.keyword = _tmpKeyword;
        final String _tmpCategory;
        if (_cursor.isNull(3)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(3);
        }
        _item.category = _tmpCategory;
        // POSITION is read with getInt and no null check, and stored in the int field maxStops.
        _item.maxStops = _cursor.getInt(4);
        final boolean _tmpIncludeExpired;
        final int _tmp;
        _tmp = _cursor.getInt(5);
        // Integer flag: any nonzero value, for example 1 or 2, becomes true; only 0 becomes false.
        _tmpIncludeExpired = _tmp != 0;
        _item.includeExpired = _tmpIncludeExpired;
        final Calendar _tmpFromDate;
        final String _tmp_1;
        if (_cursor.isNull(6)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(6);
        }
        // The stored date text, or null, is passed to DateConverter to build the Calendar.
        _tmpFromDate = DateConverter.toCalendar(_tmp_1);
        _item.fromDate = _tmpFromDate;
        final Calendar _tmpToDate;
        final String _tmp_2;
        if (_cursor.isNull(7)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(7);
        }
        _tmpToDate = DateConverter.toCalendar(_tmp_2);
        _item.toDate = _tmpToDate;
        final boolean _tmpDirectOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(8);
        _tmpDirectOnly = _tmp_3 != 0;
        _item.directOnly = _tmpDirectOnly;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on normal return and on exception alike: it closes the cursor and then hands the
      // statement back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping and POSITION ascending order as getAllLogs, but keeps only rows whose
   * IS_USER_CONFIGURABLE is nonzero. Example: rows flagged 1, 0 and 1 give a two-element list.
   */
  @Override
  public List<Query> getAllLogsDesc() {
    // The <>0 filter keeps any nonzero flag, which matches how the mapping turns nonzero into
    // true.
    final String _sql = "SELECT `APP_CONFIG_DATA`.`CONFIG_ID` AS `CONFIG_ID`, `APP_CONFIG_DATA`.`CONFIG_NAME` AS `CONFIG_NAME`, `APP_CONFIG_DATA`.`CONFIG_VALUE` AS `CONFIG_VALUE`, `APP_CONFIG_DATA`.`CONFIG_TYPE` AS `CONFIG_TYPE`, `APP_CONFIG_DATA`.`POSITION` AS `POSITION`, `APP_CONFIG_DATA`.`IS_USER_CONFIGURABLE` AS `IS_USER_CONFIGURABLE`, `APP_CONFIG_DATA`.`VERSION_START_TIME_UTC` AS `VERSION_START_TIME_UTC`, `APP_CONFIG_DATA`.`VERSION_END_TIME_UTC` AS `VERSION_END_TIME_UTC`, `APP_CONFIG_DATA`.`IS_ACTIVE` AS `IS_ACTIVE` FROM APP_CONFIG_DATA WHERE IS_USER_CONFIGURABLE<>0 ORDER BY position asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Query> _result = new ArrayList<Query>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Query _item;
        _item = new Query();
        final String _tmpOrigin;
        if (_cursor.isNull(0)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(0);
        }
        _item.origin = _tmpOrigin;
        final String _tmpDestination;
        if (_cursor.isNull(1)) {
          _tmpDestination = null;
        } else {
          _tmpDestination = _cursor.getString(1);
        }
        _item.destination = _tmpDestination;
        final String _tmpKeyword;
        if (_cursor.isNull(2)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(2);
        }
        _item.keyword = _tmpKeyword;
        final String _tmpCategory;
        if (_cursor.isNull(3)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(3);
        }
        _item.category = _tmpCategory;
        _item.maxStops = _cursor.getInt(4);
        final boolean _tmpIncludeExpired;
        final int _tmp;
        _tmp = _cursor.getInt(5);
        _tmpIncludeExpired = _tmp != 0;
        _item.includeExpired = _tmpIncludeExpired;
        final Calendar _tmpFromDate;
        final String _tmp_1;
        if (_cursor.isNull(6)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(6);
        }
        _tmpFromDate = DateConverter.toCalendar(_tmp_1);
        _item.fromDate = _tmpFromDate;
        final Calendar _tmpToDate;
        final String _tmp_2;
        if (_cursor.isNull(7)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(7);
        }
        _tmpToDate = DateConverter.toCalendar(_tmp_2);
        _item.toDate = _tmpToDate;
        final boolean _tmpDirectOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(8);
        _tmpDirectOnly = _tmp_3 != 0;
        _item.directOnly = _tmpDirectOnly;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps the row with the given CONFIG_ID to a Query, or returns null when no row matches. If
   * several rows match, only the first one the cursor yields is read.
   */
  @Override
  public Query getLogById(final String processId) {
    final String _sql = "SELECT * FROM APP_CONFIG_DATA WHERE CONFIG_ID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. Because CONFIG_ID=NULL is never true in SQL, the method then
    // returns null.
    if (processId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, processId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // SELECT * has no fixed column order, so each index is looked up by name. A missing column
      // throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_ID");
      final int _cursorIndexOfConfigName = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_NAME");
      final int _cursorIndexOfConfigValue = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_VALUE");
      final int _cursorIndexOfConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_TYPE");
      final int _cursorIndexOfPOSITION = CursorUtil.getColumnIndexOrThrow(_cursor, "POSITION");
      final int _cursorIndexOfIsUserConfigurable = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_USER_CONFIGURABLE");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_START_TIME_UTC");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_END_TIME_UTC");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
      final Query _result;
      if (_cursor.moveToFirst()) {
        _result = new Query();
        final String _tmpOrigin;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(_cursorIndexOfConfigId);
        }
        _result.origin = _tmpOrigin;
        final String _tmpDestination;
        if (_cursor.isNull(_cursorIndexOfConfigName)) {
          _tmpDestination = null;
        } else {
          _tmpDestination = _cursor.getString(_cursorIndexOfConfigName);
        }
        _result.destination = _tmpDestination;
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfConfigValue)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfConfigValue);
        }
        _result.keyword = _tmpKeyword;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfConfigType)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfConfigType);
        }
        _result.category = _tmpCategory;
        _result.maxStops = _cursor.getInt(_cursorIndexOfPOSITION);
        final boolean _tmpIncludeExpired;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUserConfigurable);
        _tmpIncludeExpired = _tmp != 0;
        _result.includeExpired = _tmpIncludeExpired;
        final Calendar _tmpFromDate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStartTime);
        }
        _tmpFromDate = DateConverter.toCalendar(_tmp_1);
        _result.fromDate = _tmpFromDate;
        final Calendar _tmpToDate;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfEndTime);
        }
        _tmpToDate = DateConverter.toCalendar(_tmp_2);
        _result.toDate = _tmpToDate;
        final boolean _tmpDirectOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpDirectOnly = _tmp_3 != 0;
        _result.directOnly = _tmpDirectOnly;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose CONFIG_NAME equals type, mapped as in getLogById, or null when
   * none matches. The query has no ORDER BY, so which of several matching rows comes first is left
   * to SQLite.
   */
  @Override
  public Query getLatestByType(final String type) {
    final String _sql = "SELECT * FROM APP_CONFIG_DATA WHERE CONFIG_NAME=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_ID");
      final int _cursorIndexOfConfigName = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_NAME");
      final int _cursorIndexOfConfigValue = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_VALUE");
      final int _cursorIndexOfConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_TYPE");
      final int _cursorIndexOfPOSITION = CursorUtil.getColumnIndexOrThrow(_cursor, "POSITION");
      final int _cursorIndexOfIsUserConfigurable = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_USER_CONFIGURABLE");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_START_TIME_UTC");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_END_TIME_UTC");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
      final Query _result;
      if (_cursor.moveToFirst()) {
        _result = new Query();
        final String _tmpOrigin;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(_cursorIndexOfConfigId);
        }
        _result.origin = _tmpOrigin;
        final String _tmpDestination;
        if (_cursor.isNull(_cursorIndexOfConfigName)) {
          _tmpDestination = null;
        } else {
          _tmpDestination = _cursor.getString(_cursorIndexOfConfigName);
        }
        _result.destination = _tmpDestination;
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfConfigValue)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfConfigValue);
        }
        _result.keyword = _tmpKeyword;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfConfigType)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfConfigType);
        }
        _result.category = _tmpCategory;
        _result.maxStops = _cursor.getInt(_cursorIndexOfPOSITION);
        final boolean _tmpIncludeExpired;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUserConfigurable);
        _tmpIncludeExpired = _tmp != 0;
        _result.includeExpired = _tmpIncludeExpired;
        final Calendar _tmpFromDate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStartTime);
        }
        _tmpFromDate = DateConverter.toCalendar(_tmp_1);
        _result.fromDate = _tmpFromDate;
        final Calendar _tmpToDate;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfEndTime);
        }
        _tmpToDate = DateConverter.toCalendar(_tmp_2);
        _result.toDate = _tmpToDate;
        final boolean _tmpDirectOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpDirectOnly = _tmp_3 != 0;
        _result.directOnly = _tmpDirectOnly;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose CONFIG_TYPE equals state, in no specified order, mapped the same way
   * as the single-row lookups. An empty match gives an empty list.
   */
  @Override
  public List<Query> getByValue(final String state) {
    final String _sql = "SELECT * FROM APP_CONFIG_DATA WHERE CONFIG_TYPE=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null state binds NULL, which matches no row under =, so the result is then an empty list.
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_ID");
      final int _cursorIndexOfConfigName = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_NAME");
      final int _cursorIndexOfConfigValue = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_VALUE");
      final int _cursorIndexOfConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "CONFIG_TYPE");
      final int _cursorIndexOfPOSITION = CursorUtil.getColumnIndexOrThrow(_cursor, "POSITION");
      final int _cursorIndexOfIsUserConfigurable = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_USER_CONFIGURABLE");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_START_TIME_UTC");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_END_TIME_UTC");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_ACTIVE");
      final List<Query> _result = new ArrayList<Query>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Query _item;
        _item = new Query();
        final String _tmpOrigin;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpOrigin = null;
        } else {
          _tmpOrigin = _cursor.getString(_cursorIndexOfConfigId);
        }
        _item.origin = _tmpOrigin;
        final String _tmpDestination;
        if (_cursor.isNull(_cursorIndexOfConfigName)) {
          _tmpDestination = null;
        } else {
          _tmpDestination = _cursor.getString(_cursorIndexOfConfigName);
        }
        _item.destination = _tmpDestination;
        final String _tmpKeyword;
        if (_cursor.isNull(_cursorIndexOfConfigValue)) {
          _tmpKeyword = null;
        } else {
          _tmpKeyword = _cursor.getString(_cursorIndexOfConfigValue);
        }
        _item.keyword = _tmpKeyword;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfConfigType)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfConfigType);
        }
        _item.category = _tmpCategory;
        _item.maxStops = _cursor.getInt(_cursorIndexOfPOSITION);
        final boolean _tmpIncludeExpired;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUserConfigurable);
        _tmpIncludeExpired = _tmp != 0;
        _item.includeExpired = _tmpIncludeExpired;
        final Calendar _tmpFromDate;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStartTime);
        }
        _tmpFromDate = DateConverter.toCalendar(_tmp_1);
        _item.fromDate = _tmpFromDate;
        final Calendar _tmpToDate;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfEndTime);
        }
        _tmpToDate = DateConverter.toCalendar(_tmp_2);
        _item.toDate = _tmpToDate;
        final boolean _tmpDirectOnly;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpDirectOnly = _tmp_3 != 0;
        _item.directOnly = _tmpDirectOnly;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest POSITION among rows of the given CONFIG_TYPE, leaving out rows named
   * TIME_BLOCK_CUSTOM; the value is a maximum, not a count. Example: rows of that type at
   * positions 2, 5 and 9, where the 9 is TIME_BLOCK_CUSTOM, give 5.
   */
  @Override
  public int countByValue(final String day) {
    final String _sql = "SELECT MAX(POSITION) FROM APP_CONFIG_DATA WHERE CONFIG_TYPE=? AND CONFIG_NAME !='TIME_BLOCK_CUSTOM'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (day == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, day);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // An aggregate without GROUP BY always yields one row, so this branch is taken even when
      // nothing matches; the maximum is then NULL and is read with getInt.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads IS_USER_CONFIGURABLE from the row with the given CONFIG_ID. The result is true only when
   * such a row exists and its flag is nonzero. Example: flag 1 gives true; flag 0 or no row gives
   * false.
   */
  @Override
  public boolean exists(final String processId) {
    final String _sql = "SELECT IS_USER_CONFIGURABLE FROM APP_CONFIG_DATA WHERE CONFIG_ID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (processId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, processId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Wraps the inherited upsert in one transaction, so any writes it makes through this class nest
   * inside it and commit or roll back together.
   */
  @Override
  public long upsert(final boolean updateOnly, final Query log) {
    __db.beginTransaction();
    try {
      final long _result = super.upsert(updateOnly, log);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the shared UPDATE that sets CONFIG_NAME, CONFIG_VALUE and VERSION_END_TIME_UTC on the row
   * whose CONFIG_ID is id, and returns how many rows changed. Values are bound in the statement's
   * placeholder order, not the parameter order: value, then html, then onChange, and id last for
   * the WHERE clause.
   */
  @Override
  public int countByFilters(final String id, final String value, final String html,
      final Calendar onChange) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It is handed back in the finally block, after the
    // transaction ends, so that later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllDataById.acquire();
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 2;
    if (html == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, html);
    }
    _argIndex = 3;
    // DateConverter turns the Calendar into text; a null result is bound as NULL, which clears the
    // end time.
    final String _tmp = DateConverter.fromCalendar(onChange);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 4;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, which is 0 when no row has that
      // CONFIG_ID.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllDataById.release(_stmt);
    }
  }

  /**
   * Sets CONFIG_VALUE to value and VERSION_END_TIME_UTC to when on every row whose CONFIG_NAME
   * equals oldpwd, and returns the number of rows changed. For example, three rows sharing that
   * name give 3. oldpwd is bound last because it fills the WHERE placeholder.
   */
  @Override
  public int countByTypeSince(final String oldpwd, final String value, final Calendar when) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValueByName_1.acquire();
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 2;
    final String _tmp = DateConverter.fromCalendar(when);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    // A null name binds NULL, which matches no row, so the update changes nothing and returns 0.
    if (oldpwd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldpwd);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateValueByName_1.release(_stmt);
    }
  }
}
