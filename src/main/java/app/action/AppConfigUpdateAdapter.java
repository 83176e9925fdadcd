/*
 * Room update adapter that rewrites all nine columns of the APP_CONFIG_DATA row whose CONFIG_ID
 * equals the Query's origin, using the same field mapping as the insert adapter.
 */
package app.action;

import app.model2.Query;

import app.converter.DateConverter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppConfigUpdateAdapter extends EntityDeletionOrUpdateAdapter<Query> {
  public AppConfigUpdateAdapter(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    // Ten placeholders: the first nine set the columns in the insert adapter's order, and the
    // tenth selects the row by CONFIG_ID.
    return "UPDATE OR ABORT `APP_CONFIG_DATA` SET `CONFIG_ID` = ?,`CONFIG_NAME` = ?,`CONFIG_VALUE` = ?,`CONFIG_TYPE` = ?,`POSITION` = ?,`IS_USER_CONFIGURABLE` = ?,`VERSION_START_TIME_UTC` = ?,`VERSION_END_TIME_UTC` = ?,`IS_ACTIVE` = ? WHERE `CONFIG_ID` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Query value) {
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

    final int _tmp = value.includeExpired ? 1 : 0;
    statement.bindLong(6, _tmp);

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

    // The WHERE id is origin again, the same value bound to SET CONFIG_ID, so this update cannot
    // change a row's CONFIG_ID. A null origin matches no row, and the update then changes 0 rows.
    if (value.origin == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, value.origin);
    }
  }
}
