/*
 * Room delete adapter for APP_CONFIG_DATA rows, keyed only by CONFIG_ID; bind fills that single
 * placeholder from the entity's origin field.
 */
package app.action;

import app.model2.Query;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppConfigDeleteAdapter extends EntityDeletionOrUpdateAdapter<Query> {
  public AppConfigDeleteAdapter(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `APP_CONFIG_DATA` WHERE `CONFIG_ID` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Query value) {
    // A null origin binds NULL, and since CONFIG_ID = NULL is never true in SQL, nothing is
    // deleted.
    if (value.origin == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.origin);
    }
  }
}
