/*
 * Sets only one action's schedule start and update time, leaving the end date and time block as
 * they were.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateActionScheduleStatement extends SharedSQLiteStatement {
	public UpdateActionScheduleStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC=?, ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID =?";
		return _query;
	}
}
