/*
 * Shared, reusable UPDATE that sets CONFIG_VALUE and VERSION_END_TIME_UTC on every APP_CONFIG_DATA
 * row whose CONFIG_NAME matches the third placeholder.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateValueByNameQuery extends SharedSQLiteStatement {
  public UpdateValueByNameQuery(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "UPDATE APP_CONFIG_DATA SET CONFIG_VALUE=?,VERSION_END_TIME_UTC=? WHERE CONFIG_NAME =?";
  }
}
