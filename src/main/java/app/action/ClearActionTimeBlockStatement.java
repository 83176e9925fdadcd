/*
 * Detaches every action from one time block and clears both schedule dates, binding the update
 * time first and the time block id second.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearActionTimeBlockStatement extends SharedSQLiteStatement {
	public ClearActionTimeBlockStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET TIME_BLOCK_ID=null, SCHEDULE_START_DATE_UTC=null, SCHEDULE_END_DATE_UTC=null, ACTION_UPDATE_TIME_UTC=? WHERE TIME_BLOCK_ID=?";
		return _query;
	}
}
