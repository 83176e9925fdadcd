/*
 * Deletes one action row by id; it touches only ACTIONS, and done events and reminders have their
 * own delete statements.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteActionStatement extends SharedSQLiteStatement {
	public DeleteActionStatement(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "DELETE FROM ACTIONS WHERE ACTION_ID=?";
		return _query;
	}
}
