/*
 * Supplies Room with a shared statement whose fixed SQL deletes every row of the PURPOSE table.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;


public final class PurposeDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM PURPOSE";
    }

    public PurposeDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
