/*
 * Holds the reusable Room statement that rewrites one TEMPLATES row's name, dates, repeat settings
 * and default flag by TEMPLATE_ID. Callers bind ten parameters, with the id last.
 */
package app.action;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFields extends SharedSQLiteStatement {

    public UpdateFields(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE TEMPLATES SET TEMPLATE_NAME=?, TEMPLATE_APPLY_DATE_UTC=?, TEMPLATE_UPDATE_TIME_UTC=?,TEMPLATE_REPEAT_TYPE_ID=?, TEMPLATE_REPEAT_TYPE_DATA_VAL=?, TEMPLATE_REPEAT_UNTIL_TYPE_ID=?, TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL=?,IS_DEFAULT=?, TEMPLATE_REPEATS_START_TIME_UTC=? WHERE TEMPLATE_ID=?";
    }
}
