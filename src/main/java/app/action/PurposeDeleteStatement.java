package app.action;

import g1.RoomDatabase;
import g1.SharedSQLiteStatement;

/**
 * The statement has no WHERE clause; every execution removes all PURPOSE rows.
 */
public final class PurposeDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String b() {
        return "DELETE FROM PURPOSE";
    }

    public PurposeDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
