/*
 * Removes every done-event row of one action, bound as the only placeholder, and leaves the action
 * row itself unchanged.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteActionDoneEventsStatement extends SharedSQLiteStatement {
	public DeleteActionDoneEventsStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "DELETE FROM ACTIONS_DONE_EVENTS WHERE ACTION_ID=?";
		return _query;
	}
}
