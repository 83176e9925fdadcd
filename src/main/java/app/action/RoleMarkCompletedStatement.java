/*
 * Reusable Room statement that sets ROLE_COMPLETED to 1 on one ROLES row. Parameter 1 is the
 * update time and parameter 2 is the ROLE_ID.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;


public final class RoleMarkCompletedStatement extends SharedSQLiteStatement {
    public RoleMarkCompletedStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE ROLES SET ROLE_COMPLETED=1,UPDATE_TIME_UTC=? WHERE ROLE_ID=?";
    }
}
