/*
 * Room insertion adapter for repeat entries. createQuery supplies the SQL, and bind fills its
 * eleven placeholders from one ActionRepeat, in the column order the query lists. String fields
 * and converted dates are bound as text, or as NULL when absent.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;

import app.model2.ActionRepeat;

/**
 * Insert adapter for table "ACTIONS_REPEATS"
 */
public final class ActionRepeatInsert extends EntityInsertionAdapter<ActionRepeat> {
    public ActionRepeatInsert(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif stores a bound id of 0 as NULL rather than 0, so an entry not yet given an id
        // does not insert the literal key 0. OR ABORT makes a constraint clash fail the statement.
        return "INSERT OR ABORT INTO `ACTIONS_REPEATS` (`ACTION_REPEAT_ID`,`ACTION_ID`,`ACTION_REPEAT_TYPE_ID`,`ACTION_REPEAT_TYPE_DATA_VAL`,`ACTION_REPEAT_UNTIL_TYPE_ID`,`ACTION_REPEAT_UNTIL_TYPE_DATA_VAL`,`ACTION_REPEAT_TIME_BLOCK_ID`,`ACTION_REPEAT_TIME_BLOCK_DATA_VAL`,`ACTION_REPEAT_CREATION_TIME_UTC`,`ACTION_REPEAT_UPDATE_TIME_UTC`,`ACTION_REPEAT_ORDER`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }


    @Override
    public final void bind(SupportSQLiteStatement stmt, ActionRepeat value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.actionId);
        // Null strings need bindNull because bindString on an Android SQLite statement rejects a
        // null value.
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
        final String _tmp;
        // startDate fills the ACTION_REPEAT_CREATION_TIME_UTC column. DateConverter turns the
        // Calendar into text, and a null result is stored as NULL.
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
    }
}
