package app.action;

import app.converter.DateConverter;
import app.model2.Period;
import g1.EntityDeletionOrUpdateAdapter;
import g1.RoomDatabase;
import j1.SupportSQLiteStatement;

/**
 * Positions 1 to 4 set the columns and position 5 is the WHERE key.
 */
public final class PurposeUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String b() {
        // There is no nullif here, so an index of 0 only matches a row whose PURPOSE_ID is 0.
        return "UPDATE OR ABORT `PURPOSE` SET `PURPOSE_ID` = ?,`PURPOSE` = ?,`CREATION_TIME_UTC` = ?,`UPDATE_TIME_UTC` = ? WHERE `PURPOSE_ID` = ?";
    }

    public PurposeUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void d(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        Period purpose = (Period) obj;
        supportSQLiteStatement.r(1, purpose.index);
        String label = purpose.label;
        if (label == null) {
            supportSQLiteStatement.w(2);
        } else {
            supportSQLiteStatement.q(2, label);
        }
        String __tmp = DateConverter.format(purpose.start);
        if (__tmp == null) {
            supportSQLiteStatement.w(3);
        } else {
            supportSQLiteStatement.q(3, __tmp);
        }
        String __tmp2 = DateConverter.format(purpose.end);
        if (__tmp2 == null) {
            supportSQLiteStatement.w(4);
        } else {
            supportSQLiteStatement.q(4, __tmp2);
        }
        // The key is bound a second time from the same index, so PURPOSE_ID is rewritten with its
        // current value.
        supportSQLiteStatement.r(5, purpose.index);
    }
}
