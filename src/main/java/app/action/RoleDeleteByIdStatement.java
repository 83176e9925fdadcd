/*
 * Reusable Room statement that deletes the ROLES row whose ROLE_ID equals its one bound parameter.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;


public final class RoleDeleteByIdStatement extends SharedSQLiteStatement {
    public RoleDeleteByIdStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ROLES WHERE ROLE_ID=?";
    }
}
