/*
 * Removes every reminder row of one action, bound as the only placeholder, and leaves the action
 * row itself unchanged.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteActionRemindersEventsStatement extends SharedSQLiteStatement {
	public DeleteActionRemindersEventsStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "DELETE FROM ACTIONS_REMINDERS_EVENTS WHERE ACTION_ID=?";
		return _query;
	}
}
