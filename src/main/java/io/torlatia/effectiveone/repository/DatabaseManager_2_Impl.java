/*
 * Builds and checks schema version 2 of a Room database. The schema has ten ordinary tables, three
 * FTS4 virtual tables, their indexes, the triggers that keep each FTS4 index in step with its
 * content table, and the row Room uses to recognize the schema. createOpenHelper wraps a
 * SchemaDelegate in a RoomOpenHelper and hands it to the configured SQLite open helper factory, so
 * the delegate's methods run as callbacks during create, migrate and open. onPreMigrate and
 * onPostMigrate bracket every migration by dropping and then restoring the sync triggers, and
 * onValidateSchema compares the live tables with the expected ones. onOpen stores the open
 * database in the inherited mDatabase field, turns on foreign keys and starts the invalidation
 * tracker built by createInvalidationTracker.
 */
package io.torlatia.effectiveone.repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import androidx.room.InvalidationTracker;

import app.action.ActionDao;
import app.action.ActionReminderDao;
import app.action.ActionRepeatDao;
import app.action.AppConfigDao;
import app.action.GoalDao;
import app.action.PurposeDao;
import app.action.RoleDao;





import app.action.TimeBlockDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Database for schema version 2. SchemaDelegate is a non-static inner class because its callbacks
 * read mCallbacks and write mDatabase through DatabaseManager_2_Impl.this.
 */
public final class DatabaseManager_2_Impl extends DatabaseManager_2 {

    /**
     * These callbacks create, drop, open and validate schema version 2 of this database. Each one
     * casts its argument to SupportSQLiteDatabase, so callers must pass that type.
     */
    public class SchemaDelegate extends RoomOpenHelper.Delegate {
        /**
         * RoomOpenHelper.Delegate keeps this version number. createOpenHelper passes 2, and that
         * number must match the schema that createAllTables and onValidateSchema describe.
         */
        public SchemaDelegate(int version) {
            super(version);
        }

        /**
         * Runs when the database file is new. It creates every table, index, FTS4 table and sync
         * trigger, then records the identity hash. Every statement uses IF NOT EXISTS, so an
         * object that already exists is skipped rather than failing, and an existing object keeps
         * whatever definition it already had.
         */
        @Override
        public final void createAllTables(SupportSQLiteDatabase _db) {
            SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) _db;
            // PURPOSE_ID uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row;
            // inserting NULL for it lets SQLite assign the next one.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT)");
            // Unlike the other tables, APP_CONFIG_DATA is keyed by a TEXT CONFIG_ID that callers
            // must supply. There is no generated key, so a second row with the same CONFIG_ID
            // conflicts with the first.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))");
            // ROLE_DRAG_POSITION and ROLE_COMPLETED are NOT NULL with no default, so every insert
            // must give them a value. ROLE_NAME and ROLE_DESCRIPTION are the two columns mirrored
            // into ROLE_FTS below.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL)");
            // GOALS.ROLE_ID is a plain NOT NULL integer with no FOREIGN KEY clause. SQLite
            // therefore does not check that the role exists, and deleting a role leaves its goals
            // in place.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL)");
            // GOAL_ID, ROLE_ID and ACTION_PARENT_ID are NOT NULL integers without foreign keys, so
            // the database does not enforce links from an action to its goal, role or parent.
            // ACTION_NAME and ACTION_NOTES feed ACTION_FTS.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)");
            // These three indexes must match, name for name and column for column, the index set
            // that onValidateSchema expects for ACTIONS, or validation fails. SCHEDULE_IDX lists
            // the start date before the end date, so it serves lookups that filter on the start
            // date first.
            _db2.execSQL("CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)");
            _db2.execSQL("CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)");
            _db2.execSQL("CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
            // ON DELETE CASCADE removes every repeat row of an action when that action row is
            // deleted. SQLite applies the cascade only while foreign_keys is on, which onOpen sets
            // for each connection. ON UPDATE NO ACTION means changing an ACTION_ID that repeat
            // rows still point to is rejected at the end of the statement.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            // ACTION_ID leads this composite index, so it also serves lookups of all repeats for
            // one action, including the child lookup the cascade performs.
            _db2.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)");
            // Same cascade rule as ACTIONS_REPEATS: deleting an action deletes its reminders while
            // foreign keys are enabled.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            _db2.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
            // TIMEBLOCK_CONFIG_DATA shares the POSITION, IS_USER_CONFIGURABLE,
            // VERSION_START_TIME_UTC, VERSION_END_TIME_UTC and IS_ACTIVE columns with
            // APP_CONFIG_DATA. Unlike that table, it has an AUTOINCREMENT integer key.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL)");
            // Both event tables carry ACTION_ID and ACTION_REPEAT_ID without foreign keys, so
            // their rows are kept when the referenced action or repeat is deleted.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)");
            _db2.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)");
            // content=`ROLES` makes ROLE_FTS an external-content FTS4 table. It stores only the
            // full-text index, reads column values from ROLES by rowid, and uses a docid equal to
            // the ROLES rowid. Nothing fills it automatically, which is why the four triggers that
            // follow exist.
            _db2.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
            // The BEFORE UPDATE and BEFORE DELETE triggers remove the old index entry while the
            // old row is still in ROLES. An external-content FTS4 delete needs the old column
            // values to find the tokens to remove, so running it after the change would leave
            // stale tokens behind.
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
            // AFTER UPDATE re-adds the row with its new values under the same docid, so one update
            // becomes a delete followed by an insert in the index. For example, a role renamed
            // from "Coach" to "Mentor" loses its coach token in the BEFORE UPDATE trigger and
            // gains mentor here.
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
            // AFTER INSERT indexes each new role. Without it, a new row would exist in ROLES but
            // never match a ROLE_FTS search.
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
            // GOAL_FTS indexes the name and the five description columns of GOALS. The goal
            // triggers below repeat the ROLES pattern, and the column lists in them must stay in
            // step with the six columns declared here.
            _db2.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
            // ACTION_FTS indexes ACTION_NAME and ACTION_NOTES from ACTIONS with the same
            // four-trigger pattern. Deleting an action fires its BEFORE DELETE trigger as well as
            // the cascades into ACTIONS_REPEATS and ACTIONS_REMINDERS.
            _db2.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
            // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites that
            // row instead of adding a second one if createAllTables runs again.
            _db2.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The stored hash must be identical to the first hash passed to RoomOpenHelper in
            // createOpenHelper. On open, RoomOpenHelper compares them and throws when the stored
            // value matches neither hash it accepts.
            _db2.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '590eba20c84cd53c1c30ad00ef776619')");
        }

        /**
         * Drops every table this schema creates. RoomOpenHelper calls it before createAllTables
         * when a destructive migration is allowed, so the list must cover every table, or a
         * leftover table would keep its old definition through the rebuild.
         */
        @Override
        public final void dropAllTables(SupportSQLiteDatabase _db) {
            SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) _db;
            // DROP TABLE also removes the table's indexes and triggers, so dropping ROLES, GOALS
            // and ACTIONS takes their FTS sync triggers with them. The FTS virtual tables still
            // need their own DROP statements at the end.
            _db2.execSQL("DROP TABLE IF EXISTS `PURPOSE`");
            _db2.execSQL("DROP TABLE IF EXISTS `APP_CONFIG_DATA`");
            _db2.execSQL("DROP TABLE IF EXISTS `ROLES`");
            _db2.execSQL("DROP TABLE IF EXISTS `GOALS`");
            _db2.execSQL("DROP TABLE IF EXISTS `ACTIONS`");
            _db2.execSQL("DROP TABLE IF EXISTS `ACTIONS_REPEATS`");
            _db2.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS`");
            _db2.execSQL("DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
            _db2.execSQL("DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`");
            _db2.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`");
            _db2.execSQL("DROP TABLE IF EXISTS `ROLE_FTS`");
            _db2.execSQL("DROP TABLE IF EXISTS `GOAL_FTS`");
            _db2.execSQL("DROP TABLE IF EXISTS `ACTION_FTS`");
            // The callback list may be null, so it is checked before the loop. For each registered
            // callback, the loop only asserts that the entry is non-null and calls no method on
            // it.
            List<? extends RoomDatabase.Callback> list = DatabaseManager_2_Impl.this.mCallbacks;
            if (list != null) {
                // The size is read once from the local reference, while each pass indexes
                // mCallbacks again; both refer to the same list here.
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Objects.requireNonNull(DatabaseManager_2_Impl.this.mCallbacks.get(i));
                }
            }
        }

        /**
         * RoomOpenHelper calls this for a new database after createAllTables. Each registered
         * callback's onCreate then runs in list order with the same database.
         */
        @Override
        public final void onCreate(SupportSQLiteDatabase db2) {
            List<? extends RoomDatabase.Callback> list = DatabaseManager_2_Impl.this.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    DatabaseManager_2_Impl.this.mCallbacks.get(i).onCreate(db2);
                }
            }
        }

        /**
         * Runs every time a connection is opened, after RoomOpenHelper has checked the stored
         * identity hash.
         */
        @Override
        public final void onOpen(SupportSQLiteDatabase _db) {
            // mDatabase is assigned first so that the tracker setup and the callbacks that follow
            // already see this database through the outer instance.
            DatabaseManager_2_Impl.this.mDatabase = _db;
            SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) _db;
            _db2.execSQL("PRAGMA foreign_keys = ON");
            // Sets up the invalidation tracker on this connection, using the table list from
            // createInvalidationTracker, before any callback runs.
            DatabaseManager_2_Impl.this.internalInitInvalidationTracker(_db2);
            List<? extends RoomDatabase.Callback> list = DatabaseManager_2_Impl.this.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Callbacks receive the database last, once foreign keys are on and tracking
                    // is set up.
                    DatabaseManager_2_Impl.this.mCallbacks.get(i).onOpen(_db2);
                }
            }
        }

        /**
         * Runs after migrations finish and recreates the twelve sync triggers that onPreMigrate
         * removed. The statements must match the trigger statements in createAllTables; otherwise
         * a migrated database would sync its FTS tables differently from a newly created one.
         */
        @Override
        public final void onPostMigrate(SupportSQLiteDatabase db2) {
            SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) db2;
            // Same order as createAllTables: four triggers for ROLES, then GOALS, then ACTIONS.
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
            _db2.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        }

        @Override
        public final void onPreMigrate(SupportSQLiteDatabase db2) {
            // DBUtil.dropFtsSyncTriggers drops every trigger whose name starts with
            // room_fts_content_sync_, which covers all twelve created above. As a result,
            // migration statements that copy, rename or rebuild ROLES, GOALS or ACTIONS do not
            // fire them.
            DBUtil.dropFtsSyncTriggers(db2);
        }

        /**
         * Compares the live schema with the expected one, table by table in the same order as
         * createAllTables. It returns at the first mismatch with a message holding both the
         * expected and the found description. Only when all thirteen checks pass does it return a
         * valid result, and RoomOpenHelper turns an invalid result into an exception.
         */
        @Override
        public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> hashMap = new HashMap<>(2);
            // TableInfo.Column takes the name, declared type, not-null flag, primary-key position,
            // default value and origin. PURPOSE_ID with true and 1 is NOT NULL and the first
            // column of the primary key, while PURPOSE with false and 0 is nullable and outside
            // the key. No column in this method has a default, so every default is null.
            hashMap.put("PURPOSE_ID", new TableInfo.Column("PURPOSE_ID", "INTEGER", true, 1, null, 1));
            hashMap.put("PURPOSE", new TableInfo.Column("PURPOSE", "TEXT", false, 0, null, 1));
            // Empty foreign-key and index sets mean the live PURPOSE table must have neither; an
            // extra index on it would make the comparison fail.
            HashSet foreignKeys = new HashSet(0);
            HashSet<TableInfo.Index> hashSet = new HashSet<>(0);
            TableInfo tableInfo = new TableInfo("PURPOSE", hashMap, foreignKeys, hashSet);
            // TableInfo.read builds the same kind of description from the live database, and
            // equals compares the name, columns, foreign keys and indexes.
            TableInfo purposeInfo = TableInfo.read(_db, "PURPOSE");
            if (!tableInfo.equals(purposeInfo)) {
                // The message names the table and its entity class and then prints both
                // descriptions, so a log shows which columns differ. No later table is checked
                // once one fails.
                return new RoomOpenHelper.ValidationResult(false, "PURPOSE(io.torlatia.effectiveone.model.v2.Purpose_2).\n Expected:\n" + tableInfo + "\n Found:\n" + purposeInfo);
            }
            // The initial capacity 9 equals the column count. Capacities in this method only size
            // the collections and have no effect on the comparison.
            HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(9);
            // CONFIG_ID is primary-key position 1 even though it is TEXT, matching PRIMARY
            // KEY(`CONFIG_ID`) in createAllTables.
            hashMap2.put("CONFIG_ID", new TableInfo.Column("CONFIG_ID", "TEXT", true, 1, null, 1));
            hashMap2.put("CONFIG_NAME", new TableInfo.Column("CONFIG_NAME", "TEXT", true, 0, null, 1));
            hashMap2.put("CONFIG_VALUE", new TableInfo.Column("CONFIG_VALUE", "TEXT", false, 0, null, 1));
            hashMap2.put("CONFIG_TYPE", new TableInfo.Column("CONFIG_TYPE", "TEXT", true, 0, null, 1));
            hashMap2.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
            hashMap2.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
            hashMap2.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap2.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap2.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys2 = new HashSet(0);
            HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
            TableInfo tableInfo2 = new TableInfo("APP_CONFIG_DATA", hashMap2, foreignKeys2, hashSet2);
            TableInfo appConfigInfo = TableInfo.read(_db, "APP_CONFIG_DATA");
            if (!tableInfo2.equals(appConfigInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "APP_CONFIG_DATA(io.torlatia.effectiveone.model.v2.AppConfigData_2).\n Expected:\n" + tableInfo2 + "\n Found:\n" + appConfigInfo);
            }
            HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(6);
            // ROLES has six columns; ROLE_ID at key position 1 matches the AUTOINCREMENT key
            // created for it.
            hashMap3.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 1, null, 1));
            hashMap3.put("ROLE_NAME", new TableInfo.Column("ROLE_NAME", "TEXT", true, 0, null, 1));
            hashMap3.put("ROLE_DESCRIPTION", new TableInfo.Column("ROLE_DESCRIPTION", "TEXT", false, 0, null, 1));
            hashMap3.put("ROLE_IMAGE_PATH", new TableInfo.Column("ROLE_IMAGE_PATH", "TEXT", false, 0, null, 1));
            hashMap3.put("ROLE_DRAG_POSITION", new TableInfo.Column("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, 1));
            hashMap3.put("ROLE_COMPLETED", new TableInfo.Column("ROLE_COMPLETED", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys3 = new HashSet(0);
            HashSet<TableInfo.Index> hashSet3 = new HashSet<>(0);
            TableInfo tableInfo3 = new TableInfo("ROLES", hashMap3, foreignKeys3, hashSet3);
            TableInfo roleInfo = TableInfo.read(_db, "ROLES");
            if (!tableInfo3.equals(roleInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ROLES(io.torlatia.effectiveone.model.v2.Role_2).\n Expected:\n" + tableInfo3 + "\n Found:\n" + roleInfo);
            }
            // GOALS has fourteen columns. ROLE_ID appears here with key position 0 because in
            // GOALS it is an ordinary NOT NULL column, not part of the key.
            HashMap<String, TableInfo.Column> hashMap4 = new HashMap<>(14);
            hashMap4.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 1, null, 1));
            hashMap4.put("GOAL_NAME", new TableInfo.Column("GOAL_NAME", "TEXT", true, 0, null, 1));
            hashMap4.put("GOAL_TYPE_ID", new TableInfo.Column("GOAL_TYPE_ID", "TEXT", false, 0, null, 1));
            hashMap4.put("SPECIFIC_GOAL_DESC", new TableInfo.Column("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("MEASURABLE_GOAL_DESC", new TableInfo.Column("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("ATTAINABLE_GOAL_DESC", new TableInfo.Column("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("RELEVANT_GOAL_DESC", new TableInfo.Column("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("TIMEBOUND_GOAL_DESC", new TableInfo.Column("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("GOAL_START_TIME", new TableInfo.Column("GOAL_START_TIME", "TEXT", false, 0, null, 1));
            hashMap4.put("GOAL_END_TIME", new TableInfo.Column("GOAL_END_TIME", "TEXT", false, 0, null, 1));
            hashMap4.put("MARK_FAVOURITE", new TableInfo.Column("MARK_FAVOURITE", "INTEGER", true, 0, null, 1));
            hashMap4.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
            hashMap4.put("GOAL_DRAG_POSITION", new TableInfo.Column("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, 1));
            hashMap4.put("GOAL_ACCOMPLISHED", new TableInfo.Column("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys4 = new HashSet(0);
            HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
            TableInfo tableInfo4 = new TableInfo("GOALS", hashMap4, foreignKeys4, hashSet4);
            TableInfo goalInfo = TableInfo.read(_db, "GOALS");
            if (!tableInfo4.equals(goalInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "GOALS(io.torlatia.effectiveone.model.v2.Goal_2).\n Expected:\n" + tableInfo4 + "\n Found:\n" + goalInfo);
            }
            // ACTIONS has seventeen columns and, unlike the tables checked before it, a non-empty
            // index set.
            HashMap<String, TableInfo.Column> hashMap5 = new HashMap<>(17);
            hashMap5.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 1, null, 1));
            hashMap5.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", true, 0, null, 1));
            hashMap5.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", true, 0, null, 1));
            hashMap5.put("ACTION_NOTES", new TableInfo.Column("ACTION_NOTES", "TEXT", false, 0, null, 1));
            hashMap5.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 0, null, 1));
            hashMap5.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_CREATION_TIME_UTC", new TableInfo.Column("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap5.put("ACTION_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap5.put("SCHEDULE_START_DATE_UTC", new TableInfo.Column("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, 1));
            hashMap5.put("SCHEDULE_END_DATE_UTC", new TableInfo.Column("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, 1));
            hashMap5.put("TIME_BLOCK_ID", new TableInfo.Column("TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
            hashMap5.put("TIME_BLOCK_DATA_VALUE", new TableInfo.Column("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, 1));
            hashMap5.put("ACTION_DRAG_POSITION", new TableInfo.Column("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_PRIORITY", new TableInfo.Column("ACTION_PRIORITY", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_PARENT_ID", new TableInfo.Column("ACTION_PARENT_ID", "INTEGER", true, 0, null, 1));
            hashMap5.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_COMPLETION_TIME", new TableInfo.Column("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, 1));
            HashSet foreignKeys5 = new HashSet(0);
            // Each TableInfo.Index takes a name, a unique flag, its columns and their sort orders.
            // false marks all three indexes as non-unique, and each "ASC" list gives one order per
            // column, so SCHEDULE_IDX with two columns needs two entries. These must match the
            // CREATE INDEX statements on ACTIONS.
            HashSet<TableInfo.Index> hashSet5 = new HashSet<>(3);
            hashSet5.add(new TableInfo.Index("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
            hashSet5.add(new TableInfo.Index("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC", "SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC", "ASC")));
            hashSet5.add(new TableInfo.Index("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
            TableInfo tableInfo5 = new TableInfo("ACTIONS", hashMap5, foreignKeys5, hashSet5);
            // The description read back includes the indexes, so a missing or renamed index fails
            // here even when every column matches.
            TableInfo actionInfo = TableInfo.read(_db, "ACTIONS");
            if (!tableInfo5.equals(actionInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ACTIONS(io.torlatia.effectiveone.model.v2.Action_2).\n Expected:\n" + tableInfo5 + "\n Found:\n" + actionInfo);
            }
            HashMap<String, TableInfo.Column> hashMap6 = new HashMap<>(11);
            hashMap6.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 1, null, 1));
            hashMap6.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TIME_BLOCK_ID", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_ORDER", new TableInfo.Column("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys6 = new HashSet(1);
            // TableInfo.ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE
            // action, the local columns and the referenced columns. So "CASCADE" followed by "NO
            // ACTION" matches ON UPDATE NO ACTION ON DELETE CASCADE in the CREATE TABLE, even
            // though that statement lists them in the opposite order.
            foreignKeys6.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
            HashSet<TableInfo.Index> hashSet6 = new HashSet<>(1);
            // Column order matters: ACTION_ID, ACTION_REPEAT_TYPE_ID and
            // ACTION_REPEAT_TIME_BLOCK_ID must appear in the same order as in the live index.
            hashSet6.add(new TableInfo.Index("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REPEAT_TYPE_ID", "ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC", "ASC", "ASC")));
            TableInfo tableInfo6 = new TableInfo("ACTIONS_REPEATS", hashMap6, foreignKeys6, hashSet6);
            TableInfo actionRepeatsInfo = TableInfo.read(_db, "ACTIONS_REPEATS");
            if (!tableInfo6.equals(actionRepeatsInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REPEATS(io.torlatia.effectiveone.model.v2.ActionRepeats_2).\n Expected:\n" + tableInfo6 + "\n Found:\n" + actionRepeatsInfo);
            }
            HashMap<String, TableInfo.Column> hashMap7 = new HashMap<>(8);
            hashMap7.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
            hashMap7.put("ACTION_REMINDER_TYPE_ID", new TableInfo.Column("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, 1));
            hashMap7.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_DATA_TYPE_VAL", new TableInfo.Column("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_ORDER", new TableInfo.Column("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_TIME", new TableInfo.Column("ACTION_REMINDER_TIME", "TEXT", false, 0, null, 1));
            HashSet foreignKeys7 = new HashSet(1);
            // Same foreign key as ACTIONS_REPEATS, so a reminder row is removed together with its
            // action.
            foreignKeys7.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
            HashSet<TableInfo.Index> hashSet7 = new HashSet<>(1);
            hashSet7.add(new TableInfo.Index("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REMINDER_TYPE_ID", "ACTION_REMINDER_TIME"), Arrays.asList("ASC", "ASC", "ASC")));
            TableInfo tableInfo7 = new TableInfo("ACTIONS_REMINDERS", hashMap7, foreignKeys7, hashSet7);
            TableInfo actionRemindersInfo = TableInfo.read(_db, "ACTIONS_REMINDERS");
            if (!tableInfo7.equals(actionRemindersInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS(io.torlatia.effectiveone.model.v2.ActionReminders_2).\n Expected:\n" + tableInfo7 + "\n Found:\n" + actionRemindersInfo);
            }
            // TIMEBLOCK_CONFIG_DATA is expected with thirteen columns, with only TIMEBLOCK_ID in
            // the key and no foreign keys or indexes.
            HashMap<String, TableInfo.Column> hashMap8 = new HashMap<>(13);
            hashMap8.put("TIMEBLOCK_ID", new TableInfo.Column("TIMEBLOCK_ID", "INTEGER", true, 1, null, 1));
            hashMap8.put("TIMEBLOCK_NAME", new TableInfo.Column("TIMEBLOCK_NAME", "TEXT", true, 0, null, 1));
            hashMap8.put("TIMEBLOCK_START_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, 1));
            hashMap8.put("TIMEBLOCK_END_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, 1));
            hashMap8.put("TIMEBLOCK_IMAGE_PATH", new TableInfo.Column("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, 1));
            hashMap8.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
            hashMap8.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
            hashMap8.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap8.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap8.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
            hashMap8.put("IS_HIT", new TableInfo.Column("IS_HIT", "INTEGER", true, 0, null, 1));
            hashMap8.put("NOTIFICATION", new TableInfo.Column("NOTIFICATION", "TEXT", false, 0, null, 1));
            hashMap8.put("READ_ALOUD", new TableInfo.Column("READ_ALOUD", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys8 = new HashSet(0);
            HashSet<TableInfo.Index> hashSet8 = new HashSet<>(0);
            TableInfo tableInfo8 = new TableInfo("TIMEBLOCK_CONFIG_DATA", hashMap8, foreignKeys8, hashSet8);
            TableInfo timeblockInfo = TableInfo.read(_db, "TIMEBLOCK_CONFIG_DATA");
            if (!tableInfo8.equals(timeblockInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.v2.TimeblockConfigData_2).\n Expected:\n" + tableInfo8 + "\n Found:\n" + timeblockInfo);
            }
            HashMap<String, TableInfo.Column> hashMap9 = new HashMap<>(4);
            hashMap9.put("ACTION_DONE_ID", new TableInfo.Column("ACTION_DONE_ID", "INTEGER", true, 1, null, 1));
            hashMap9.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap9.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
            hashMap9.put("ACTION_DONE_TIME_UTC", new TableInfo.Column("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, 1));
            // ACTIONS_DONE_EVENTS is expected with no foreign keys and no indexes, matching its
            // CREATE TABLE.
            HashSet foreignKeys9 = new HashSet(0);
            HashSet<TableInfo.Index> hashSet9 = new HashSet<>(0);
            TableInfo tableInfo9 = new TableInfo("ACTIONS_DONE_EVENTS", hashMap9, foreignKeys9, hashSet9);
            TableInfo actionsDoneInfo = TableInfo.read(_db, "ACTIONS_DONE_EVENTS");
            if (!tableInfo9.equals(actionsDoneInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.v2.ActionDoneEvents_2).\n Expected:\n" + tableInfo9 + "\n Found:\n" + actionsDoneInfo);
            }
            // Same shape for ACTIONS_REMINDERS_EVENTS: four columns, with no foreign keys and no
            // indexes.
            HashMap<String, TableInfo.Column> hashMap10 = new HashMap<>(4);
            hashMap10.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
            hashMap10.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap10.put("ACTION_REMINDER_DATE_TIME", new TableInfo.Column("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, 1));
            hashMap10.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys10 = new HashSet(0);
            HashSet<TableInfo.Index> hashSet10 = new HashSet<>(0);
            TableInfo tableInfo10 = new TableInfo("ACTIONS_REMINDERS_EVENTS", hashMap10, foreignKeys10, hashSet10);
            TableInfo actionRemindersEventsInfo = TableInfo.read(_db, "ACTIONS_REMINDERS_EVENTS");
            if (!tableInfo10.equals(actionRemindersEventsInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.v2.ActionRemindersEvents_2).\n Expected:\n" + tableInfo10 + "\n Found:\n" + actionRemindersEventsInfo);
            }
            // FTS tables are checked with FtsTableInfo instead of TableInfo. It compares the
            // column names and the options parsed from the CREATE VIRTUAL TABLE text, such as
            // content=`ROLES`, so the SQL given here must carry the same options as the statement
            // in createAllTables.
            HashSet<String> hashSet11 = new HashSet<>(2);
            hashSet11.add("ROLE_NAME");
            hashSet11.add("ROLE_DESCRIPTION");
            FtsTableInfo ftsTableInfo = new FtsTableInfo("ROLE_FTS", hashSet11, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
            // FtsTableInfo.read gets the live columns and parses the options from the stored
            // CREATE text of ROLE_FTS.
            FtsTableInfo roleFtsInfo = FtsTableInfo.read(_db, "ROLE_FTS");
            if (!ftsTableInfo.equals(roleFtsInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "ROLE_FTS(io.torlatia.effectiveone.model.v2.RoleFts_2).\n Expected:\n" + ftsTableInfo + "\n Found:\n" + roleFtsInfo);
            }
            // GOAL_FTS is expected with six indexed columns, the same six the goal triggers copy.
            HashSet<String> hashSet12 = new HashSet<>(6);
            hashSet12.add("GOAL_NAME");
            hashSet12.add("SPECIFIC_GOAL_DESC");
            hashSet12.add("MEASURABLE_GOAL_DESC");
            hashSet12.add("ATTAINABLE_GOAL_DESC");
            hashSet12.add("RELEVANT_GOAL_DESC");
            hashSet12.add("TIMEBOUND_GOAL_DESC");
            FtsTableInfo ftsTableInfo2 = new FtsTableInfo("GOAL_FTS", hashSet12, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
            FtsTableInfo goalFtsInfo = FtsTableInfo.read(_db, "GOAL_FTS");
            if (!ftsTableInfo2.equals(goalFtsInfo)) {
                return new RoomOpenHelper.ValidationResult(false, "GOAL_FTS(io.torlatia.effectiveone.model.v2.GoalFts_2).\n Expected:\n" + ftsTableInfo2 + "\n Found:\n" + goalFtsInfo);
            }
            // ACTION_FTS is the last check, so its test is written the other way round: a match
            // ends the method with success.
            HashSet<String> hashSet13 = new HashSet<>(2);
            hashSet13.add("ACTION_NAME");
            hashSet13.add("ACTION_NOTES");
            FtsTableInfo ftsTableInfo3 = new FtsTableInfo("ACTION_FTS", hashSet13, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
            FtsTableInfo actionFtsInfo = FtsTableInfo.read(_db, "ACTION_FTS");
            // Reaching this point means every earlier table matched; a valid result carries a null
            // message.
            if (ftsTableInfo3.equals(actionFtsInfo)) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
            return new RoomOpenHelper.ValidationResult(false, "ACTION_FTS(io.torlatia.effectiveone.model.v2.ActionFts_2).\n Expected:\n" + ftsTableInfo3 + "\n Found:\n" + actionFtsInfo);
        }
    }

    /**
     * Builds the tracker that onOpen initializes. The first map links each FTS table to its
     * content table, so an observer of ROLE_FTS is tracked through writes to ROLES. The empty
     * second map means there are no views whose underlying tables need tracking. The table list
     * names all thirteen tables, and a table left out of it could not be observed.
     */
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> hashMap = new HashMap<>(3);
        hashMap.put("ROLE_FTS", "ROLES");
        hashMap.put("GOAL_FTS", "GOALS");
        hashMap.put("ACTION_FTS", "ACTIONS");
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "PURPOSE", "APP_CONFIG_DATA", "ROLES", "GOALS", "ACTIONS", "ACTIONS_REPEATS", "ACTIONS_REMINDERS", "TIMEBLOCK_CONFIG_DATA", "ACTIONS_DONE_EVENTS", "ACTIONS_REMINDERS_EVENTS", "ROLE_FTS", "GOAL_FTS", "ACTION_FTS");
    }

    /**
     * Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for the actual
     * SQLite helper, with that RoomOpenHelper as its callback. That link is what makes
     * createAllTables, the migration hooks, onValidateSchema and onOpen run.
     */
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // SchemaDelegate(2) sets the schema version. The first hash must equal the value
        // createAllTables writes into room_master_table, and the second is an additional hash
        // RoomOpenHelper also accepts when it checks the stored one.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new SchemaDelegate(2), "590eba20c84cd53c1c30ad00ef776619", "98623eb16fb3dee0cd5faba5e23db68e");
        Context context = databaseConfiguration.context;
        String str = databaseConfiguration.name;
        // A null context throws IllegalArgumentException before any helper is built. A null name
        // is passed through unchanged, which SupportSQLiteOpenHelper treats as an in-memory
        // database.
        if (context != null) {
            return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(str).callback(roomOpenHelper).build());
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    /**
     * Maps each DAO class to the type converter classes it requires. Every list is empty, so no
     * converter has to be supplied for these DAOs.
     */
    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(PurposeDao.class, Collections.emptyList());
        hashMap.put(AppConfigDao.class, Collections.emptyList());
        hashMap.put(GoalDao.class, Collections.emptyList());
        hashMap.put(RoleDao.class, Collections.emptyList());
        hashMap.put(ActionDao.class, Collections.emptyList());
        hashMap.put(ActionDao.class, Collections.emptyList());
        hashMap.put(ActionRepeatDao.class, Collections.emptyList());
        hashMap.put(ActionReminderDao.class, Collections.emptyList());
        hashMap.put(TimeBlockDao.class, Collections.emptyList());
        return hashMap;
    }

    /**
     * No auto-migrations exist for this schema, so the supplied specs are not used and an empty
     * list is returned.
     */
    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Returns an empty set because no auto-migration needs a spec class, consistent with
     * getAutoMigrations returning no migrations.
     */
    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }
}
