/*
 * Provides a reusable statement that removes every ACTIONS_REMINDERS row for one ACTION_ID;
 * callers acquire it, bind position 1, and release it.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM ACTIONS_REMINDERS WHERE ACTION_ID=?";
    }

    public DeleteQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
