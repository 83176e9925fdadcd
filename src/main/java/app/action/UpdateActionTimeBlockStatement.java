/*
 * Sets only one action's time block and update time, leaving both schedule dates unchanged, unlike
 * ClearActionTimeBlockStatement.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateActionTimeBlockStatement extends SharedSQLiteStatement {
	public UpdateActionTimeBlockStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET TIME_BLOCK_ID=?,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?";
		return _query;
	}
}
