/*
 * Reusable Room statement that deletes every row of ROLES; it binds no parameters.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;


public final class RoleDeleteAllStatement extends SharedSQLiteStatement {
    public RoleDeleteAllStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ROLES";
    }
}
