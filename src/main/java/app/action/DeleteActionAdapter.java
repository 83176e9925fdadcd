/*
 * Deletes one action row by primary key for Room's deletion adapter. bind writes the Journey's id
 * into the statement's only placeholder, so no other fields affect which row is removed.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.model2.Journey;

public final class DeleteActionAdapter extends EntityDeletionOrUpdateAdapter<Journey> {
	public DeleteActionAdapter(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "DELETE FROM `ACTIONS` WHERE `ACTION_ID` = ?";
		return _query;
	}

	@Override
	public final void bind(final SupportSQLiteStatement stmt, final Journey value) {
		stmt.bindLong(1, value.id);
	}
}
