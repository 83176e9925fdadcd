/*
 * Room insertion adapter that writes one Summary as a new ROLES row. createQuery supplies the
 * eight-column INSERT, and bind fills its placeholders from the Summary fields in column order.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model2.Summary;
import app.converter.DateConverter;

public final class RoleInsertAdapter extends EntityInsertionAdapter {
    public RoleInsertAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) stores NULL as ROLE_ID when id is 0, so id 0 becomes NULL and id 42 stays
        // 42. OR ABORT makes a constraint conflict abort the statement.
        return "INSERT OR ABORT INTO `ROLES` (`ROLE_ID`,`ROLE_NAME`,`ROLE_DESCRIPTION`,`ROLE_IMAGE_PATH`,`ROLE_DRAG_POSITION`,`ROLE_COMPLETED`,`CREATION_TIME_UTC`,`UPDATE_TIME_UTC`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object obj) {
        // Fields map to columns as: code to ROLE_DESCRIPTION, region to ROLE_IMAGE_PATH, count to
        // ROLE_DRAG_POSITION, level to ROLE_COMPLETED, start to CREATION_TIME_UTC and end to
        // UPDATE_TIME_UTC.
        final Summary value = (Summary) obj;
        stmt.bindLong(1, value.id);

        // Each nullable string field is bound as SQL NULL when it is null, instead of being passed
        // to bindString.
        if (value.name == null) {
            stmt.bindNull(2);
        }
        else {
            stmt.bindString(2, value.name);
        }

        if (value.code == null) {
            stmt.bindNull(3);
        }
        else {
            stmt.bindString(3, value.code);
        }

        if (value.region == null) {
            stmt.bindNull(4);
        }
        else {
            stmt.bindString(4, value.region);
        }
        stmt.bindLong(5, value.count);
        stmt.bindLong(6, value.level);

        final String _tmp;
        // The calendars are stored as the strings DateConverter returns; a null result binds NULL.
        _tmp = DateConverter.fromCalendar(value.start);

        if (_tmp == null) {
            stmt.bindNull(7);
        }
        else {
            stmt.bindString(7, _tmp);
        }

        final String _tmp_1;
        _tmp_1 = DateConverter.fromCalendar(value.end);

        if (_tmp_1 == null) {
            stmt.bindNull(8);
        }
        else {
            stmt.bindString(8, _tmp_1);
        }
    }
}
