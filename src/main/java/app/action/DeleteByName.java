/*
 * Holds the reusable Room statement that deletes every TEMPLATES row whose TEMPLATE_NAME equals
 * the single bound parameter.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByName extends SharedSQLiteStatement {

    public DeleteByName(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM TEMPLATES WHERE TEMPLATE_NAME=?";
    }
}
