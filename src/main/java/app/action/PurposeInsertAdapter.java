package app.action;

import app.converter.DateConverter;
import app.model2.Period;
import g1.EntityInsertionAdapter;
import g1.RoomDatabase;
import j1.SupportSQLiteStatement;

/**
 * Bind positions 1 to 4 follow the column list in the INSERT text.
 */
public final class PurposeInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String b() {
        // nullif turns an index of 0 into NULL, so the database chooses PURPOSE_ID. Any other
        // index is stored as given, and INSERT OR ABORT aborts on a clash.
        return "INSERT OR ABORT INTO `PURPOSE` (`PURPOSE_ID`,`PURPOSE`,`CREATION_TIME_UTC`,`UPDATE_TIME_UTC`) VALUES (nullif(?, 0),?,?,?)";
    }

    public PurposeInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void d(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        Period purpose = (Period) obj;
        supportSQLiteStatement.r(1, purpose.index);
        // Each value goes to w() when null, so q() never receives a null.
        if (purpose.label == null) {
            supportSQLiteStatement.w(2);
        } else {
            supportSQLiteStatement.q(2, purpose.label);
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
    }
}
