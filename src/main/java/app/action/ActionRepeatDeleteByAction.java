/*
 * Shared Room statement that deletes every repeat row belonging to one action; the caller binds
 * the action id to the only placeholder.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ActionRepeatDeleteByAction extends SharedSQLiteStatement {
    public ActionRepeatDeleteByAction(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ACTIONS_REPEATS WHERE ACTION_ID=?";
    }
}
