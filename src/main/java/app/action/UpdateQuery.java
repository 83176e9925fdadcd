/*
 * Provides a shared update that changes four columns of one reminder row, leaving ACTION_ID,
 * creation time and order untouched. Positions 1 to 4 carry the new values and position 5 is the
 * ACTION_REMINDER_ID key.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateQuery extends SharedSQLiteStatement {

    @Override
    public final String createQuery() {
        return "UPDATE ACTIONS_REMINDERS SET ACTION_REMINDER_TYPE_ID=?, ACTION_REMINDER_DATA_TYPE_VAL=?, ACTION_REMINDER_TIME=?, ACTION_REMINDER_UPDATE_TIME_UTC=? WHERE ACTION_REMINDER_ID=?";
    }

    public UpdateQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
