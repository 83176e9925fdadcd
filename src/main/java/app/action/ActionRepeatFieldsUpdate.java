/*
 * Shared Room statement that rewrites one repeat row's type, until, time block and timestamp
 * columns, keyed by ACTION_REPEAT_ID. Its nine placeholders are bound in the listed order, row id
 * last, and ACTION_ID and ACTION_REPEAT_ORDER are left as they are.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ActionRepeatFieldsUpdate extends SharedSQLiteStatement {
    public ActionRepeatFieldsUpdate(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE ACTIONS_REPEATS SET ACTION_REPEAT_TYPE_ID=?, ACTION_REPEAT_TYPE_DATA_VAL=?, ACTION_REPEAT_UNTIL_TYPE_ID=?, ACTION_REPEAT_UNTIL_TYPE_DATA_VAL=?, ACTION_REPEAT_TIME_BLOCK_ID=?, ACTION_REPEAT_TIME_BLOCK_DATA_VAL=?, ACTION_REPEAT_UPDATE_TIME_UTC=?, ACTION_REPEAT_CREATION_TIME_UTC=? WHERE ACTION_REPEAT_ID=?";
    }

}
