/*
 * Empties ACTIONS_REMINDERS_EVENTS for every action at once; the statement has no placeholders, so
 * nothing needs binding before it runs.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllActionRemindersEventsStatement extends SharedSQLiteStatement {
	public DeleteAllActionRemindersEventsStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "DELETE FROM ACTIONS_REMINDERS_EVENTS";
		return _query;
	}
}
