/*
 * Binds a Period's fields into Room's insert statement for the PURPOSE table. The index goes to
 * PURPOSE_ID, the label to PURPOSE, start to CREATION_TIME_UTC and end to UPDATE_TIME_UTC.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.model2.Period;

public final class PurposeInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // nullif turns a bound index of 0 into NULL for PURPOSE_ID, and OR ABORT stops the
        // statement on a constraint conflict.
        return "INSERT OR ABORT INTO `PURPOSE` (`PURPOSE_ID`,`PURPOSE`,`CREATION_TIME_UTC`,`UPDATE_TIME_UTC`) VALUES (nullif(?, 0),?,?,?)";
    }

    public PurposeInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        Period purpose = (Period) obj;
        supportSQLiteStatement.bindLong(1, purpose.index);
        // A null label is bound as SQL NULL instead of being passed to bindString.
        if (purpose.label == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, purpose.label);
        }
        // Calendars are stored as strings from DateConverter, and a null conversion result is
        // bound as SQL NULL.
        String __tmp = DateConverter.fromCalendar(purpose.start);
        if (__tmp == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, __tmp);
        }
        String __tmp2 = DateConverter.fromCalendar(purpose.end);
        if (__tmp2 == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, __tmp2);
        }
    }
}
