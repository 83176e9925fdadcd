/*
 * Shared, reusable UPDATE that sets CONFIG_NAME, CONFIG_VALUE and VERSION_END_TIME_UTC on the
 * APP_CONFIG_DATA row with the CONFIG_ID given last.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateConfigByIdQuery extends SharedSQLiteStatement {
  public UpdateConfigByIdQuery(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "UPDATE APP_CONFIG_DATA SET CONFIG_NAME=?, CONFIG_VALUE=?,VERSION_END_TIME_UTC=? WHERE CONFIG_ID =?";
  }
}
