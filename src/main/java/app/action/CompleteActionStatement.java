/*
 * Marks one action completed by setting IS_ACTIVE to 1, binding completion time, update time and
 * action id in that order.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CompleteActionStatement extends SharedSQLiteStatement {
	public CompleteActionStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET IS_ACTIVE=1,ACTION_COMPLETION_TIME=?,ACTION_UPDATE_TIME_UTC=?  WHERE ACTION_ID=?";
		return _query;
	}
}
