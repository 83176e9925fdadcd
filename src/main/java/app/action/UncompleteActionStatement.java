/*
 * Returns one action to pending by setting IS_ACTIVE to 0 and clearing its completion time,
 * binding update time then action id.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UncompleteActionStatement extends SharedSQLiteStatement {
	public UncompleteActionStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET IS_ACTIVE=0,ACTION_COMPLETION_TIME=null,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?";
		return _query;
	}
}
