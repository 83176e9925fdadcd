/*
 * Reassigns one action's role and goal, binding role first, then goal, update time and action id.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateActionRoleGoalStatement extends SharedSQLiteStatement {
	public UpdateActionRoleGoalStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "UPDATE ACTIONS SET ROLE_ID=?,GOAL_ID=?,ACTION_UPDATE_TIME_UTC=? WHERE ACTION_ID=?";
		return _query;
	}
}
