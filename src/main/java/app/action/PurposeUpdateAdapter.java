/*
 * Binds a Period into Room's update statement for the PURPOSE table, using the same column mapping
 * as the insert adapter: index, label, start and end. The row is located by PURPOSE_ID, and the
 * same index is bound as both the new key and the match key.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.model2.Period;

public final class PurposeUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        // Every column, the key included, is rewritten, and OR ABORT stops the statement on a
        // constraint conflict.
        return "UPDATE OR ABORT `PURPOSE` SET `PURPOSE_ID` = ?,`PURPOSE` = ?,`CREATION_TIME_UTC` = ?,`UPDATE_TIME_UTC` = ? WHERE `PURPOSE_ID` = ?";
    }

    public PurposeUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        Period purpose = (Period) obj;
        supportSQLiteStatement.bindLong(1, purpose.index);
        String label = purpose.label;
        if (label == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, label);
        }
        // start fills CREATION_TIME_UTC and end fills UPDATE_TIME_UTC, each bound as NULL when
        // DateConverter returns null.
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
        // Parameter 5 is the WHERE key, and because it equals parameter 1 the row keeps its
        // PURPOSE_ID.
        supportSQLiteStatement.bindLong(5, purpose.index);
    }
}
