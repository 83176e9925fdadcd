/*
 * Reusable Room statement that rewrites the name, description, image path and update time of one
 * ROLES row. It takes five parameters, with ROLE_ID last.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;


public final class RoleUpdateDetailsStatement extends SharedSQLiteStatement {
    public RoleUpdateDetailsStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE ROLES SET ROLE_NAME=?,ROLE_DESCRIPTION=?,ROLE_IMAGE_PATH=?, UPDATE_TIME_UTC=? WHERE ROLE_ID=?";
    }
}
