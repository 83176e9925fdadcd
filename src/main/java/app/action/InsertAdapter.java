/*
 * Lets Room's insertion adapter write one Leg as an ACTIONS_REMINDERS row, mapping Leg fields onto
 * reminder columns.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model2.Leg;
import app.converter.DateConverter;

public final class InsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // nullif(?, 0) sends an id of 0 to the database as NULL instead of 0. OR ABORT makes a
        // constraint conflict, such as a duplicate id, abort the statement and throw.
        return "INSERT OR ABORT INTO `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID`,`ACTION_REMINDER_TYPE_ID`,`ACTION_ID`,`ACTION_REMINDER_DATA_TYPE_VAL`,`ACTION_REMINDER_CREATION_TIME_UTC`,`ACTION_REMINDER_UPDATE_TIME_UTC`,`ACTION_REMINDER_ORDER`,`ACTION_REMINDER_TIME`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    public InsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * Binding order must match the column list: 1 id, 2 fromCode, 3 distance as ACTION_ID, 4
     * toCode, 5 departure and 6 arrival as DateConverter text, 7 seats as order, 8 carrier as
     * reminder time. A null string or date binds NULL.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {

        Leg report = (Leg) value;
        statement.bindLong(1, report.id);
        if (report.fromCode == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, report.fromCode);
        }
        statement.bindLong(3, report.distance);
        if (report.toCode == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, report.toCode);
        }
        String departure = DateConverter.fromCalendar(report.departure);
        if (departure == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, departure);
        }
        String arrival = DateConverter.fromCalendar(report.arrival);
        if (arrival == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, arrival);
        }
        statement.bindLong(7, report.seats);
        if (report.carrier == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, report.carrier);
        }
    }
}
