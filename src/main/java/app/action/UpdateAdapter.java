/*
 * Lets Room's update adapter rewrite a whole ACTIONS_REMINDERS row from a Leg, keyed on
 * ACTION_REMINDER_ID; ActionReminderDao_Impl.update drives it.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model2.Leg;
import app.converter.DateConverter;

public final class UpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        // Every column is overwritten, including the key itself. OR ABORT makes a constraint
        // conflict throw instead of skipping the row.
        return "UPDATE OR ABORT `ACTIONS_REMINDERS` SET `ACTION_REMINDER_ID` = ?,`ACTION_REMINDER_TYPE_ID` = ?,`ACTION_ID` = ?,`ACTION_REMINDER_DATA_TYPE_VAL` = ?,`ACTION_REMINDER_CREATION_TIME_UTC` = ?,`ACTION_REMINDER_UPDATE_TIME_UTC` = ?,`ACTION_REMINDER_ORDER` = ?,`ACTION_REMINDER_TIME` = ? WHERE `ACTION_REMINDER_ID` = ?";
    }

    public UpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * Positions 1 to 8 follow the same field-to-column mapping as InsertAdapter, with null strings
     * and dates bound as NULL.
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
        // Position 9 is the WHERE key. Because positions 1 and 9 both take report.id, the key is
        // set to its current value and only the row with that id changes.
        statement.bindLong(9, report.id);
    }
}
