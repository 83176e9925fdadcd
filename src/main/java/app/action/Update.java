/*
 * Turns one Reservation into a full-row UPDATE for Room's update adapter. createQuery gives the
 * statement and bind fills its thirteen parameters. Twelve of them set the columns in the same
 * order the insert uses, and the last matches the row by id. Room calls bind for each entity and
 * totals the rows changed. A Reservation whose id matches no row changes nothing.
 */
package app.action;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.model2.Reservation;

public final class Update extends EntityDeletionOrUpdateAdapter {

    public Update(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // TEMPLATE_ID is set to the same value that the WHERE clause matches on, so this statement
        // never moves a row to a new id. OR ABORT fails the statement on a constraint violation.
        return "UPDATE OR ABORT `TEMPLATES` SET `TEMPLATE_ID` = ?,`TEMPLATE_NAME` = ?,`TEMPLATE_APPLY_DATE_UTC` = ?,`TEMPLATE_REPEAT_TYPE_ID` = ?,`TEMPLATE_REPEAT_TYPE_DATA_VAL` = ?,`TEMPLATE_REPEAT_UNTIL_TYPE_ID` = ?,`TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL` = ?,`TEMPLATE_CREATION_TIME_UTC` = ?,`TEMPLATE_UPDATE_TIME_UTC` = ?,`TEMPLATE_REPEATS_START_TIME_UTC` = ?,`TEMPLATE_ORDER` = ?,`IS_DEFAULT` = ? WHERE `TEMPLATE_ID` = ?";
    }

    /**
     * The Calendar and string fields bind NULL when null, as in Insertion. Parameters 1 to 12 must
     * stay in the SET column order above.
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
        statement.bindLong(11, (long) template.order);
        statement.bindLong(12, (long) template.isDefault);
        // Parameter 13 feeds the WHERE clause and reuses template.id, the same value bound to
        // parameter 1.
        statement.bindLong(13, template.id);
    }
}
