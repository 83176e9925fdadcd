/*
 * Inserts one done event for an action. A TimeSlot carries the row: startMillis is the done id,
 * where 0 lets SQLite assign one; endMillis is the action id; gapMillis is the repeat id; day is
 * the done time as text.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.converter.DateConverter;
import app.model2.TimeSlot;

public final class InsertActionDoneEventAdapter extends EntityInsertionAdapter<TimeSlot> {
	public InsertActionDoneEventAdapter(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "INSERT OR ABORT INTO `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID`,`ACTION_ID`,`ACTION_REPEAT_ID`,`ACTION_DONE_TIME_UTC`) VALUES (nullif(?, 0),?,?,?)";
		return _query;
	}

	@Override
	public final void bind(final SupportSQLiteStatement stmt, final TimeSlot value) {
		stmt.bindLong(1, value.startMillis);
		stmt.bindLong(2, value.endMillis);
		stmt.bindLong(3, value.gapMillis);
		final String _tmp = DateConverter.fromCalendar(value.day);
		if (_tmp == null) {
			stmt.bindNull(4);
		} else {
			stmt.bindString(4, _tmp);
		}
	}
}
