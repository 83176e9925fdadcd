/*
 * Room insert adapter that writes a Query as one full APP_CONFIG_DATA row, binding its nine fields
 * to the nine placeholders in column order.
 */
package app.action;

import app.model2.Query;

import app.converter.DateConverter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppConfigInsertAdapter extends EntityInsertionAdapter<Query> {
  public AppConfigInsertAdapter(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    // OR ABORT makes a constraint conflict throw and undo this statement; the calling DAO's
    // transaction then rolls back as well.
    return "INSERT OR ABORT INTO `APP_CONFIG_DATA` (`CONFIG_ID`,`CONFIG_NAME`,`CONFIG_VALUE`,`CONFIG_TYPE`,`POSITION`,`IS_USER_CONFIGURABLE`,`VERSION_START_TIME_UTC`,`VERSION_END_TIME_UTC`,`IS_ACTIVE`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Query value) {
    // Placeholder order follows the column list: origin goes to CONFIG_ID, destination to
    // CONFIG_NAME, keyword to CONFIG_VALUE and category to CONFIG_TYPE, with null strings bound as
    // NULL.
    if (value.origin == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.origin);
    }

    if (value.destination == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.destination);
    }

    if (value.keyword == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.keyword);
    }

    if (value.category == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.category);
    }

    statement.bindLong(5, value.maxStops);

    // Booleans are stored as 1 or 0, and the DAO reads any nonzero value back as true.
    final int _tmp = value.includeExpired ? 1 : 0;
    statement.bindLong(6, _tmp);

    // Dates are stored as DateConverter text; a null result becomes NULL in the column.
    final String _tmp_1 = DateConverter.fromCalendar(value.fromDate);
    if (_tmp_1 == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, _tmp_1);
    }

    final String _tmp_2 = DateConverter.fromCalendar(value.toDate);
    if (_tmp_2 == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, _tmp_2);
    }

    final int _tmp_3 = value.directOnly ? 1 : 0;
    statement.bindLong(9, _tmp_3);
  }
}
