/*
 * Inserts one reminder for an action. An Event carries the row: id is the reminder id, where 0
 * lets SQLite assign one; timestamp is the action id; date is the reminder time as text; duration
 * is the repeat id.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.converter.DateConverter;
import app.model2.Event;

public final class InsertActionReminderAdapter extends EntityInsertionAdapter<Event> {
	public InsertActionReminderAdapter(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		final String _query = "INSERT OR ABORT INTO `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID`,`ACTION_ID`,`ACTION_REMINDER_DATE_TIME`,`ACTION_REPEAT_ID`) VALUES (nullif(?, 0),?,?,?)";
		return _query;
	}

	@Override
	public final void bind(final SupportSQLiteStatement stmt, final Event value) {
		stmt.bindLong(1, value.id);
		stmt.bindLong(2, value.timestamp);
		final String _tmp = DateConverter.fromCalendar(value.date);
		if (_tmp == null) {
			stmt.bindNull(3);
		} else {
			stmt.bindString(3, _tmp);
		}
		stmt.bindLong(4, value.duration);
	}
}
