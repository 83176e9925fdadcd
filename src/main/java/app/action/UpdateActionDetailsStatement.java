/*
 * Sets name, type, notes, goal, role, schedule, update time, priority, parent and time block for
 * one action; this order differs from updateActionDetails' parameter order, so binding must follow
 * the SQL.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateActionDetailsStatement extends SharedSQLiteStatement {
	public UpdateActionDetailsStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET ACTION_NAME=?, ACTION_TYPE=?, ACTION_NOTES=?, GOAL_ID=?, ROLE_ID=?, SCHEDULE_START_DATE_UTC=?, SCHEDULE_END_DATE_UTC=?, ACTION_UPDATE_TIME_UTC=?, ACTION_PRIORITY=?,ACTION_PARENT_ID=?, TIME_BLOCK_ID=?, TIME_BLOCK_DATA_VALUE=? WHERE ACTION_ID=?";
		return _query;
	}
}
