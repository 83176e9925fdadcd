package app.merge;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.converter.DateConverter;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The migrations between the schema versions of the database, 1 to 6. Each one brings the tables
 * of a file written by an older version of the app to the shape the next version declares, and
 * keeps the rows.
 */
public final class DatabaseCallback {

    private DatabaseCallback() {
    }

    /** 1 to 2: time blocks gain the hit flag, the notification text and the read-aloud flag. */
    public static final Migration MIGRATION_1 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `TIMEBLOCK_CONFIG_DATA` ADD COLUMN `IS_HIT` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `TIMEBLOCK_CONFIG_DATA` ADD COLUMN `NOTIFICATION` TEXT");
            database.execSQL("ALTER TABLE `TIMEBLOCK_CONFIG_DATA` ADD COLUMN `READ_ALOUD` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /** 2 to 3: the tables are the same in both versions. */
    public static final Migration MIGRATION_2 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };

    /** 3 to 4: the activity log table is added. */
    public static final Migration MIGRATION_3 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `ACTIVITY_LOGS` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TYPE` TEXT NOT NULL, `VALUE_ID` TEXT, `VALUE` TEXT, `VALUE1` TEXT, `VALUE2` TEXT, `UPDATED_BY` TEXT NOT NULL, `CREATION_DATE_TIME` TEXT NOT NULL)");
        }
    };

    /** 4 to 5: a time block can be tied to a role. */
    public static final Migration MIGRATION_4 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `TIMEBLOCK_CONFIG_DATA` ADD COLUMN `ROLE_ID` TEXT");
        }
    };

    /**
     * 5 to 6: purpose, roles and goals gain creation and update times (set to the time of the
     * migration), the templates table is added, and the time block's role column becomes GOAL_ID
     * (it keeps its values) next to a TEMPLATE_ID of 0, which marks a block no template owns yet.
     */
    public static final Migration MIGRATION_5 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            String now = DateConverter.fromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            for (String table : new String[]{"PURPOSE", "ROLES", "GOALS"}) {
                database.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `CREATION_TIME_UTC` TEXT NOT NULL DEFAULT ''");
                database.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `UPDATE_TIME_UTC` TEXT NOT NULL DEFAULT ''");
                database.execSQL("UPDATE `" + table + "` SET `CREATION_TIME_UTC` = ?, `UPDATE_TIME_UTC` = ?", new Object[]{now, now});
            }
            database.execSQL("CREATE TABLE IF NOT EXISTS `TEMPLATES` (`TEMPLATE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TEMPLATE_NAME` TEXT NOT NULL, `TEMPLATE_APPLY_DATE_UTC` TEXT, `TEMPLATE_REPEAT_TYPE_ID` TEXT, `TEMPLATE_REPEAT_TYPE_DATA_VAL` TEXT, `TEMPLATE_REPEAT_UNTIL_TYPE_ID` TEXT, `TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `TEMPLATE_CREATION_TIME_UTC` TEXT NOT NULL, `TEMPLATE_UPDATE_TIME_UTC` TEXT NOT NULL, `TEMPLATE_REPEATS_START_TIME_UTC` TEXT NOT NULL, `TEMPLATE_ORDER` INTEGER NOT NULL, `IS_DEFAULT` INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA_NEW` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL, `GOAL_ID` TEXT, `TEMPLATE_ID` INTEGER NOT NULL)");
            database.execSQL("INSERT INTO `TIMEBLOCK_CONFIG_DATA_NEW` (`TIMEBLOCK_ID`, `TIMEBLOCK_NAME`, `TIMEBLOCK_START_TIME_12_HOURS`, `TIMEBLOCK_END_TIME_12_HOURS`, `TIMEBLOCK_IMAGE_PATH`, `POSITION`, `IS_USER_CONFIGURABLE`, `VERSION_START_TIME_UTC`, `VERSION_END_TIME_UTC`, `IS_ACTIVE`, `IS_HIT`, `NOTIFICATION`, `READ_ALOUD`, `GOAL_ID`, `TEMPLATE_ID`) "
                    + "SELECT `TIMEBLOCK_ID`, `TIMEBLOCK_NAME`, `TIMEBLOCK_START_TIME_12_HOURS`, `TIMEBLOCK_END_TIME_12_HOURS`, `TIMEBLOCK_IMAGE_PATH`, `POSITION`, `IS_USER_CONFIGURABLE`, `VERSION_START_TIME_UTC`, `VERSION_END_TIME_UTC`, `IS_ACTIVE`, `IS_HIT`, `NOTIFICATION`, `READ_ALOUD`, `ROLE_ID`, 0 FROM `TIMEBLOCK_CONFIG_DATA`");
            database.execSQL("DROP TABLE `TIMEBLOCK_CONFIG_DATA`");
            database.execSQL("ALTER TABLE `TIMEBLOCK_CONFIG_DATA_NEW` RENAME TO `TIMEBLOCK_CONFIG_DATA`");
        }
    };
}
