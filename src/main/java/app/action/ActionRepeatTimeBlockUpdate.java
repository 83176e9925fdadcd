/*
 * Shared Room statement that sets the time block id and update time on every repeat row of one
 * action, matched by ACTION_ID.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ActionRepeatTimeBlockUpdate extends SharedSQLiteStatement {
    public ActionRepeatTimeBlockUpdate(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE ACTIONS_REPEATS SET ACTION_REPEAT_TIME_BLOCK_ID=?,ACTION_REPEAT_UPDATE_TIME_UTC=? WHERE ACTION_ID=?";
    }
}
