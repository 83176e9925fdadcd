/*
 * Inserts a full Journey as one ACTIONS row through Room's insertion adapter. createQuery lists
 * all seventeen columns, and bind fills the placeholders in that same order, so adding or moving a
 * column means changing both. Calendar fields go through DateConverter.fromCalendar and are stored
 * as text.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.converter.DateConverter;
import app.model2.Journey;

public final class InsertActionAdapter extends EntityInsertionAdapter<Journey> {
	public InsertActionAdapter(final RoomDatabase db) {
		super(db);
	}

	@Override
	public final String createQuery() {
		// nullif(?, 0) makes an id of 0 become NULL so SQLite assigns a new row id; OR ABORT stops
		// the statement on a constraint violation.
		final String _query = "INSERT OR ABORT INTO `ACTIONS` (`ACTION_ID`,`ACTION_NAME`,`ACTION_TYPE`,`ACTION_NOTES`,`GOAL_ID`,`ROLE_ID`,`ACTION_CREATION_TIME_UTC`,`ACTION_UPDATE_TIME_UTC`,`SCHEDULE_START_DATE_UTC`,`SCHEDULE_END_DATE_UTC`,`TIME_BLOCK_ID`,`TIME_BLOCK_DATA_VALUE`,`ACTION_DRAG_POSITION`,`ACTION_PRIORITY`,`ACTION_PARENT_ID`,`IS_ACTIVE`,`ACTION_COMPLETION_TIME`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		return _query;
	}

	@Override
	public final void bind(final SupportSQLiteStatement stmt, final Journey value) {
		// Primitive long fields are bound directly; nullable strings and converted dates need the
		// null branch because bindString does not accept null.
		stmt.bindLong(1, value.id);
		if (value.name == null) {
			stmt.bindNull(2);
		} else {
			stmt.bindString(2, value.name);
		}
		if (value.code == null) {
			stmt.bindNull(3);
		} else {
			stmt.bindString(3, value.code);
		}
		if (value.description == null) {
			stmt.bindNull(4);
		} else {
			stmt.bindString(4, value.description);
		}
		// From here, Journey fields fill action columns: createdAt the goal, updatedAt the role,
		// startDate and endDate the creation and update times, arrivalDate and modifiedDate the
		// schedule.
		stmt.bindLong(5, value.createdAt);
		stmt.bindLong(6, value.updatedAt);
		final String _tmp = DateConverter.fromCalendar(value.startDate);
		if (_tmp == null) {
			stmt.bindNull(7);
		} else {
			stmt.bindString(7, _tmp);
		}
		final String _tmp_1 = DateConverter.fromCalendar(value.endDate);
		if (_tmp_1 == null) {
			stmt.bindNull(8);
		} else {
			stmt.bindString(8, _tmp_1);
		}
		final String _tmp_2 = DateConverter.fromCalendar(value.arrivalDate);
		if (_tmp_2 == null) {
			stmt.bindNull(9);
		} else {
			stmt.bindString(9, _tmp_2);
		}
		final String _tmp_3 = DateConverter.fromCalendar(value.modifiedDate);
		if (_tmp_3 == null) {
			stmt.bindNull(10);
		} else {
			stmt.bindString(10, _tmp_3);
		}
		if (value.notes == null) {
			stmt.bindNull(11);
		} else {
			stmt.bindString(11, value.notes);
		}
		if (value.location == null) {
			stmt.bindNull(12);
		} else {
			stmt.bindString(12, value.location);
		}
		// status is the drag position, rating the priority, distance the parent id, count
		// IS_ACTIVE, and deadline the completion time.
		stmt.bindLong(13, value.status);
		stmt.bindLong(14, value.rating);
		stmt.bindLong(15, value.distance);
		stmt.bindLong(16, value.count);
		final String _tmp_4 = DateConverter.fromCalendar(value.deadline);
		if (_tmp_4 == null) {
			stmt.bindNull(17);
		} else {
			stmt.bindString(17, _tmp_4);
		}
	}
}
