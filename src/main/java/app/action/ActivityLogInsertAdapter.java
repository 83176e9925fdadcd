/*
 * Maps an Action onto one INSERT into the ACTIVITY_LOGS table through Room's insertion adapter.
 * Room takes the SQL from createQuery and calls bind with the entity before running the statement.
 * Placeholders follow the column list one to one, so each bind index matches the column at that
 * position.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.converter.DateConverter;
import app.model2.Action;

public final class ActivityLogInsertAdapter extends EntityInsertionAdapter<Action> {
    public ActivityLogInsertAdapter(final RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // The nullif(?, 0) writes an id of 0 as NULL rather than as 0, and OR ABORT makes a
        // constraint conflict fail this statement.
        return "INSERT OR ABORT INTO `ACTIVITY_LOGS` (`ID`,`TYPE`,`VALUE_ID`,`VALUE`,`VALUE1`,`VALUE2`,`UPDATED_BY`,`CREATION_DATE_TIME`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(final SupportSQLiteStatement statement, final Action entity) {
        // The id is bound without a null check, since the nullif in the SQL already handles the 0
        // case.
        statement.bindLong(1, entity.id);
        if (entity.type == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.type);
        }
        if (entity.valueId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.valueId);
        }
        if (entity.value == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.value);
        }
        if (entity.value1 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, entity.value1);
        }
        if (entity.value2 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, entity.value2);
        }
        if (entity.updatedBy == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.updatedBy);
        }
        final String _tmp;
        // The creation time is stored as the string DateConverter produces, and a null result
        // becomes SQL NULL like the other nullable columns.
        _tmp = DateConverter.fromCalendar(entity.creationDateTime);
        if (_tmp == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, _tmp);
        }
    }
}
