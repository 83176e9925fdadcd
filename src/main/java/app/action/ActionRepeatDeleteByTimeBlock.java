/*
 * Shared Room statement that deletes every repeat row linked to one time block id, which is bound
 * to the only placeholder.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ActionRepeatDeleteByTimeBlock extends SharedSQLiteStatement {
    public ActionRepeatDeleteByTimeBlock(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ACTIONS_REPEATS WHERE ACTION_REPEAT_TIME_BLOCK_ID=?";
    }
}
