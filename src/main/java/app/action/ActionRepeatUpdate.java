/*
 * Room update adapter for repeat entries. createQuery supplies an UPDATE OR ABORT that rewrites
 * all eleven columns of the row whose ACTION_REPEAT_ID matches, and bind fills it from one
 * ActionRepeat. Binding follows the same column order and null handling as ActionRepeatInsert.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;

import app.model2.ActionRepeat;

/**
 * Update adapter for table "ACTIONS_REPEATS"
 */
public final class ActionRepeatUpdate extends EntityDeletionOrUpdateAdapter<ActionRepeat> {
    public ActionRepeatUpdate(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // ACTION_REPEAT_ID is both set and matched, and bind gives both placeholders the same id,
        // so the key itself never changes. An id with no matching row changes nothing.
        return "UPDATE OR ABORT `ACTIONS_REPEATS` SET `ACTION_REPEAT_ID` = ?,`ACTION_ID` = ?,`ACTION_REPEAT_TYPE_ID` = ?,`ACTION_REPEAT_TYPE_DATA_VAL` = ?,`ACTION_REPEAT_UNTIL_TYPE_ID` = ?,`ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` = ?,`ACTION_REPEAT_TIME_BLOCK_ID` = ?,`ACTION_REPEAT_TIME_BLOCK_DATA_VAL` = ?,`ACTION_REPEAT_CREATION_TIME_UTC` = ?,`ACTION_REPEAT_UPDATE_TIME_UTC` = ?,`ACTION_REPEAT_ORDER` = ? WHERE `ACTION_REPEAT_ID` = ?";
    }


    @Override
    public final void bind(SupportSQLiteStatement stmt, ActionRepeat value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.actionId);
        if (value.repeatType == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.repeatType);
        }
        if (value.repeatDays == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.repeatDays);
        }
        if (value.untilType == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.untilType);
        }
        if (value.untilValue == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.untilValue);
        }
        if (value.timeBlockId == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.timeBlockId);
        }
        if (value.timeBlockTime == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, value.timeBlockTime);
        }
        // As in the insert adapter, startDate is written to ACTION_REPEAT_CREATION_TIME_UTC, so an
        // update also rewrites the creation time from it.
        final String _tmp;
        _tmp = DateConverter.fromCalendar(value.startDate);
        if (_tmp == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = DateConverter.fromCalendar(value.actionRepeatUpdateTimeUtc);
        if (_tmp_1 == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, _tmp_1);
        }
        stmt.bindLong(11, value.actionRepeatOrder);
        // Position 12 is the WHERE key; left unbound it would be NULL, and the statement would
        // match no row.
        stmt.bindLong(12, value.id);
    }
}
