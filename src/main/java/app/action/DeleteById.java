/*
 * Holds the reusable Room statement that deletes the TEMPLATES row whose TEMPLATE_ID equals the
 * single bound parameter.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteById extends SharedSQLiteStatement {

    public DeleteById(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM TEMPLATES WHERE TEMPLATE_ID=?";
    }
}
