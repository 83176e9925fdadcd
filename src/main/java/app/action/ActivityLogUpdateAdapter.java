/*
 * Writes an Action back to the ACTIVITY_LOGS table through Room's update adapter. createQuery
 * gives a single UPDATE, and bind fills its nine placeholders from the entity. Parameters one to
 * eight set every column, including ID itself, in the same order as the insert adapter. The ninth
 * picks the row, so whichever row has an ID equal to entity.id is overwritten with the entity's
 * current field values.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.converter.DateConverter;
import app.model2.Action;

public final class ActivityLogUpdateAdapter extends EntityDeletionOrUpdateAdapter<Action> {
    public ActivityLogUpdateAdapter(final RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement. Setting ID to the same value
        // it is matched on leaves the key unchanged.
        return "UPDATE OR ABORT `ACTIVITY_LOGS` SET `ID` = ?,`TYPE` = ?,`VALUE_ID` = ?,`VALUE` = ?,`VALUE1` = ?,`VALUE2` = ?,`UPDATED_BY` = ?,`CREATION_DATE_TIME` = ? WHERE `ID` = ?";
    }

    @Override
    public final void bind(final SupportSQLiteStatement statement, final Action entity) {
        // Unlike the insert, no nullif is applied here, so an id of 0 updates only a row actually
        // stored with ID 0.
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
        // Dates pass through the same DateConverter text form as on insert, so updated rows keep
        // the format that inserted rows have.
        _tmp = DateConverter.fromCalendar(entity.creationDateTime);
        if (_tmp == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, _tmp);
        }
        // The WHERE clause matches on the same ID.
        statement.bindLong(9, entity.id);
    }
}
