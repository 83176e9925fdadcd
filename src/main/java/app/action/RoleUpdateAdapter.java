/*
 * Room update adapter that overwrites all eight ROLES columns of the row whose ROLE_ID equals a
 * Summary's id. bind fills the SET placeholders from the fields in column order, then fills the
 * WHERE key.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model2.Summary;
import app.converter.DateConverter;

public final class RoleUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public RoleUpdateAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        // Unlike the insert statement, this one has no nullif, so an id of 0 is matched and
        // written literally. OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `ROLES` SET `ROLE_ID` = ?,`ROLE_NAME` = ?,`ROLE_DESCRIPTION` = ?,`ROLE_IMAGE_PATH` = ?,`ROLE_DRAG_POSITION` = ?,`ROLE_COMPLETED` = ?,`CREATION_TIME_UTC` = ?,`UPDATE_TIME_UTC` = ? WHERE `ROLE_ID` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, Object obj) {
        // The field-to-column mapping matches the insert adapter: code to ROLE_DESCRIPTION, region
        // to ROLE_IMAGE_PATH, count to drag position, level to completed, start and end to the two
        // times.
        final Summary value = (Summary) obj;
        stmt.bindLong(1, value.id);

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
        // A null converted date string is bound as NULL, so a row can lose a stored time when it
        // is updated.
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
        // The id is bound a second time for the WHERE clause. Because ROLE_ID is rewritten to the
        // same value it is matched on, the key stays the same.
        stmt.bindLong(9, value.id);
    }
}
