/*
 * Reusable Room statement that deletes all ROLES rows whose ROLE_NAME equals its one bound
 * parameter.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;


public final class RoleDeleteByNameStatement extends SharedSQLiteStatement {
    public RoleDeleteByNameStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ROLES WHERE ROLE_NAME=?";
    }
}
