/*
 * Changes no action data; it moves only one action's update timestamp, binding the time first and
 * the action id second.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateActionTimeStatement extends SharedSQLiteStatement {
	public UpdateActionTimeStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?";
		return _query;
	}
}
