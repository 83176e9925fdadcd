/*
 * Sets one action's schedule start and time block together, leaving its schedule end date as it
 * was.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateActionScheduleTimeBlockStatement extends SharedSQLiteStatement {
	public UpdateActionScheduleTimeBlockStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC=?, TIME_BLOCK_ID=?,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?";
		return _query;
	}
}
