/*
 * Turns one Reservation into the twelve columns of a new TEMPLATES row for Room's insert adapter.
 * createQuery supplies the INSERT text and bind fills its twelve parameters in the same column
 * order. Room calls bind once for each entity handed to its insert methods and returns the new row
 * id. Calendar fields pass through DateConverter as text, and the name and repeat fields become
 * SQL NULL when they are null.
 */
package app.action;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.model2.Reservation;

public final class Insertion extends EntityInsertionAdapter {

    public Insertion(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a zero id never reaches the column as a
        // real key value. OR ABORT makes a constraint violation fail the statement, which the
        // caller's transaction then rolls back.
        return "INSERT OR ABORT INTO `TEMPLATES` (`TEMPLATE_ID`,`TEMPLATE_NAME`,`TEMPLATE_APPLY_DATE_UTC`,`TEMPLATE_REPEAT_TYPE_ID`,`TEMPLATE_REPEAT_TYPE_DATA_VAL`,`TEMPLATE_REPEAT_UNTIL_TYPE_ID`,`TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL`,`TEMPLATE_CREATION_TIME_UTC`,`TEMPLATE_UPDATE_TIME_UTC`,`TEMPLATE_REPEATS_START_TIME_UTC`,`TEMPLATE_ORDER`,`IS_DEFAULT`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Parameter numbers must follow the column list in createQuery exactly. Shifting one slot
     * would write every later value into the wrong column, and SQLite would raise no error for it.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {
        Reservation template = (Reservation) value;
        statement.bindLong(1, template.id);
        if (template.name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, template.name);
        }
        String applyDate = DateConverter.fromCalendar(template.applyDate);
        if (applyDate == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, applyDate);
        }
        if (template.repeatTypeId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, template.repeatTypeId);
        }
        if (template.repeatTypeData == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, template.repeatTypeData);
        }
        if (template.repeatUntilTypeId == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, template.repeatUntilTypeId);
        }
        if (template.repeatUntilTypeData == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, template.repeatUntilTypeData);
        }
        String creationTime = DateConverter.fromCalendar(template.creationTime);
        if (creationTime == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, creationTime);
        }
        String updateTime = DateConverter.fromCalendar(template.updateTime);
        if (updateTime == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, updateTime);
        }
        String repeatsStartTime = DateConverter.fromCalendar(template.repeatsStartTime);
        if (repeatsStartTime == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, repeatsStartTime);
        }
        // order and isDefault are ints, widened to long because SQLite binds integers only as
        // 64-bit values. A null Calendar that DateConverter returns as null is stored as NULL, as
        // in the branches above.
        statement.bindLong(11, (long) template.order);
        statement.bindLong(12, (long) template.isDefault);
    }
}
