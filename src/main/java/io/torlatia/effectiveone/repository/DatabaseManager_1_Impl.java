/*
 * Builds and opens the app's Room database at schema version 1 through SQLite: it creates the
 * tables, indices, FTS4 search tables and the triggers that keep them in step, checks an existing
 * file against the expected layout, and sets up change tracking for observers. Room calls
 * createOpenHelper to get a SupportSQLiteOpenHelper, and the anonymous delegate inside it receives
 * the create, open, migrate and validate callbacks. The delegate shares state with the outer class
 * through mDatabase and mCallbacks. On each open, foreign keys are switched on before the
 * invalidation tracker is initialised and before callbacks run. Around a migration, the FTS sync
 * triggers are dropped first and recreated afterwards.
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
 * Concrete subclass of DatabaseManager_1 that supplies the schema SQL, the schema checks and the
 * helper wiring. It is final, so these overrides are the last word on how the database is built.
 */
public final class DatabaseManager_1_Impl extends DatabaseManager_1 {
    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Each FTS table is mapped to the table holding its content
        HashMap<String, String> ftsTableToContent = new HashMap<String, String>(3);
        // A query that reads an FTS table is also tied to its content table. Rows reach ROLE_FTS
        // only through triggers on ROLES, so a write to ROLES must still invalidate queries on
        // ROLE_FTS. The same holds for GOALS and ACTIONS.
        ftsTableToContent.put("ROLE_FTS", "ROLES");
        ftsTableToContent.put("GOAL_FTS", "GOALS");
        ftsTableToContent.put("ACTION_FTS", "ACTIONS");
        // The schema defines no views, so no view depends on any table and the map stays empty.
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Lists all 13 tables whose writes observers can follow: ten plain tables and three FTS
        // tables. A table added to the schema must also be added here, in createAllTables, in
        // dropAllTables and in onValidateSchema, or its changes will not reach observers.
        return new InvalidationTracker(this, ftsTableToContent, viewTables, "PURPOSE", "APP_CONFIG_DATA", "ROLES", "GOALS", "ACTIONS", "ACTIONS_REPEATS", "ACTIONS_REMINDERS", "TIMEBLOCK_CONFIG_DATA", "ACTIONS_DONE_EVENTS", "ACTIONS_REMINDERS_EVENTS", "ROLE_FTS", "GOAL_FTS", "ACTION_FTS");
    }

    /**
     * Builds the SQLite open helper for this database. Room owns the order of the delegate calls.
     * On a new file it calls createAllTables and then onCreate. On an existing file it compares
     * the stored identity hash with the one passed below. Around migrations it calls onPreMigrate,
     * onValidateSchema and onPostMigrate. On every open it calls onOpen.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The argument 1 is the schema version this delegate builds and validates.
        final RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Creates all tables, indices, FTS tables and their sync triggers
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The cast assumes the database passed in is a SupportSQLiteDatabase. Any other implementation
                // fails here with ClassCastException before a statement runs, and the same holds
                // in b, d and e.
                SupportSQLiteDatabase sqlDb = (SupportSQLiteDatabase) db;
                // AUTOINCREMENT stops SQLite from handing out the rowid of a deleted row again, so
                // a purpose id that has been removed is never reused. The same holds for every
                // AUTOINCREMENT key below.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT)");
                // Unlike the other tables, this one is keyed by a TEXT CONFIG_ID that the caller
                // supplies, not by a generated integer. A second insert with the same CONFIG_ID
                // hits the primary key constraint.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))");
                // ROLE_ID is an INTEGER PRIMARY KEY, so it is the table's rowid. ROLE_FTS relies
                // on this when it joins its docid to ROLES.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL)");
                // ROLE_ID here is a plain NOT NULL integer with no foreign key declared. SQLite
                // therefore does not check that the role exists, and deleting a role leaves its
                // goal rows in place.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL)");
                // GOAL_ID, ROLE_ID and ACTION_PARENT_ID are plain integers with no declared
                // foreign key. Only ACTIONS_REPEATS and ACTIONS_REMINDERS point at this table
                // through a real constraint.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)");
                // The names and column lists of these three indices must match the expected
                // indices in onValidateSchema exactly, or validation fails after a migration.
                sqlDb.execSQL("CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)");
                // A composite index on start date then end date. It can serve lookups that filter
                // on the start date alone, or on both dates.
                sqlDb.execSQL("CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)");
                sqlDb.execSQL("CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
                // ON DELETE CASCADE removes an action's repeat rows when the action is deleted. It
                // only takes effect while foreign keys are enabled, which onOpen does on every
                // connection.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Column order in this index is ACTION_ID, type, time block. A lookup by ACTION_ID
                // can use it, but a lookup by type alone cannot.
                sqlDb.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)");
                // Reminder rows are removed along with their action through the cascade, under the
                // same foreign-key condition as the repeats table.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                sqlDb.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
                // TIMEBLOCK_CONFIG_DATA has the same versioning and position columns as
                // APP_CONFIG_DATA, but it uses a generated integer key.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL)");
                // No foreign key is declared here or in the reminder events table. Deleting an
                // action therefore leaves its done and reminder event rows in place.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)");
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)");
                // content=`ROLES` makes this an external-content FTS4 table. It stores only the
                // search index and reads the text from ROLES by matching docid to the ROLES rowid,
                // so nothing reaches the index except through the triggers that follow.
                sqlDb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
                // The old index entry must be removed while ROLES still holds the old text,
                // because external-content FTS4 needs the old values to delete their tokens. Take
                // renaming role 5 from "Coach" to "Mentor": this trigger deletes docid 5 while the
                // row still reads "Coach".
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
                // In the same rename, this trigger runs once the new values are stored and inserts
                // docid 5 with "Mentor". Without the before-update step the index would still
                // match "Coach" as well.
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
                // New roles are indexed here. Rows that existed before the triggers were created
                // are not indexed by this path.
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
                // Only the name and the five description columns are searchable. GOAL_TYPE_ID, the
                // start and end times and the flags are left out of the index.
                sqlDb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
                // Searches over actions cover only ACTION_NAME and ACTION_NOTES. The trigger
                // pattern is the same as for roles and goals.
                sqlDb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
                // Room's own bookkeeping table. It holds one row with the identity hash of the
                // schema that created the file.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at this id even if it runs again. The hash
                // written here must equal the first hash string passed to RoomOpenHelper, or Room
                // treats the file as having a different schema when it opens it.
                sqlDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f24f1ede0d54d0ea659a396c642d3684')");
            }

            // Drops all tables
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                SupportSQLiteDatabase sqlDb = (SupportSQLiteDatabase) db;
                // SQLite drops a table's indices and triggers along with the table, so the indices
                // and FTS sync triggers need no separate DROP statements.
                sqlDb.execSQL("DROP TABLE IF EXISTS `PURPOSE`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `APP_CONFIG_DATA`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ROLES`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `GOALS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ACTIONS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REPEATS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`");
                // FTS4 virtual tables are removed with the ordinary DROP TABLE statement as well.
                sqlDb.execSQL("DROP TABLE IF EXISTS `ROLE_FTS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `GOAL_FTS`");
                sqlDb.execSQL("DROP TABLE IF EXISTS `ACTION_FTS`");
                List<? extends RoomDatabase.Callback> callbacks = DatabaseManager_1_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(DatabaseManager_1_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            // Runs only once, after createAllTables on a new file. It forwards to each registered
            // callback in list order, and a null list skips the loop.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = DatabaseManager_1_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        DatabaseManager_1_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Keeps the opened database, turns on foreign keys and notifies the callbacks
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The opened database is stored on the outer class before anything else runs, so
                // later steps and callbacks can reach it through mDatabase.
                DatabaseManager_1_Impl.this.mDatabase = db;
                SupportSQLiteDatabase sqlDb = (SupportSQLiteDatabase) db;
                // SQLite keeps foreign-key enforcement off per connection by default, and the
                // setting is not saved in the file. It has to run on every open, or the ON DELETE
                // CASCADE rules on the repeats and reminders tables do nothing.
                sqlDb.execSQL("PRAGMA foreign_keys = ON");
                DatabaseManager_1_Impl.this.internalInitInvalidationTracker(sqlDb);
                List<? extends RoomDatabase.Callback> callbacks = DatabaseManager_1_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        DatabaseManager_1_Impl.this.mCallbacks.get(i).onOpen(sqlDb);
                    }
                }
            }

            // Recreates the FTS content sync triggers
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Every statement uses IF NOT EXISTS, so this is harmless if a trigger survived
                // the migration. The trigger SQL must stay identical to the statements in
                // createAllTables; when one list changes, change the other.
                SupportSQLiteDatabase sqlDb = (SupportSQLiteDatabase) db;
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
                sqlDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
            }

            // Compares each table found in the database with the expected schema
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each block below builds the expected TableInfo by hand and compares it with
                // TableInfo.read on the live file. In each Column, the boolean is NOT NULL and the
                // next integer is the column's position in the primary key, where 0 means it is
                // not a key column.
                HashMap<String, TableInfo.Column> purposeColumns = new HashMap<String, TableInfo.Column>(2);
                purposeColumns.put("PURPOSE_ID", new TableInfo.Column("PURPOSE_ID", "INTEGER", true, 1, null, 1));
                purposeColumns.put("PURPOSE", new TableInfo.Column("PURPOSE", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> purposeForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> purposeIndices = new HashSet<TableInfo.Index>(0);
                TableInfo purposeExpected = new TableInfo("PURPOSE", purposeColumns, purposeForeignKeys, purposeIndices);
                // Reads the columns, foreign keys and indices that SQLite reports for the table. A
                // missing table yields a TableInfo that cannot equal the expected one.
                TableInfo purposeFound = TableInfo.read(db, "PURPOSE");
                // The checks return at the first mismatch, so when PURPOSE differs none of the
                // later tables are looked at. The message carries both dumps to show exactly which
                // column, key or index differs.
                if (!purposeExpected.equals(purposeFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "PURPOSE(io.torlatia.effectiveone.model.v1.Purpose_1).\n"
                            + " Expected:\n" + purposeExpected + "\n"
                            + " Found:\n" + purposeFound);
                }
                // The capacity of 9 matches the nine columns put below. Each block sizes its map
                // to its own column count the same way.
                HashMap<String, TableInfo.Column> appConfigColumns = new HashMap<String, TableInfo.Column>(9);
                // The primary key position is 1 on a TEXT column. That agrees with the table-level
                // PRIMARY KEY(`CONFIG_ID`) clause, not with an AUTOINCREMENT integer.
                appConfigColumns.put("CONFIG_ID", new TableInfo.Column("CONFIG_ID", "TEXT", true, 1, null, 1));
                appConfigColumns.put("CONFIG_NAME", new TableInfo.Column("CONFIG_NAME", "TEXT", true, 0, null, 1));
                appConfigColumns.put("CONFIG_VALUE", new TableInfo.Column("CONFIG_VALUE", "TEXT", false, 0, null, 1));
                appConfigColumns.put("CONFIG_TYPE", new TableInfo.Column("CONFIG_TYPE", "TEXT", true, 0, null, 1));
                appConfigColumns.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
                appConfigColumns.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
                appConfigColumns.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
                appConfigColumns.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
                appConfigColumns.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> appConfigForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> appConfigIndices = new HashSet<TableInfo.Index>(0);
                TableInfo appConfigExpected = new TableInfo("APP_CONFIG_DATA", appConfigColumns, appConfigForeignKeys, appConfigIndices);
                TableInfo appConfigFound = TableInfo.read(db, "APP_CONFIG_DATA");
                if (!appConfigExpected.equals(appConfigFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "APP_CONFIG_DATA(io.torlatia.effectiveone.model.v1.AppConfigData_1).\n"
                            + " Expected:\n" + appConfigExpected + "\n"
                            + " Found:\n" + appConfigFound);
                }
                // The expected columns must agree with the ROLES statement in createAllTables in
                // type, nullability and key position. For example, declaring ROLE_DESCRIPTION as
                // NOT NULL in only one of the two places would fail this check.
                HashMap<String, TableInfo.Column> rolesColumns = new HashMap<String, TableInfo.Column>(6);
                rolesColumns.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 1, null, 1));
                rolesColumns.put("ROLE_NAME", new TableInfo.Column("ROLE_NAME", "TEXT", true, 0, null, 1));
                rolesColumns.put("ROLE_DESCRIPTION", new TableInfo.Column("ROLE_DESCRIPTION", "TEXT", false, 0, null, 1));
                rolesColumns.put("ROLE_IMAGE_PATH", new TableInfo.Column("ROLE_IMAGE_PATH", "TEXT", false, 0, null, 1));
                rolesColumns.put("ROLE_DRAG_POSITION", new TableInfo.Column("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, 1));
                rolesColumns.put("ROLE_COMPLETED", new TableInfo.Column("ROLE_COMPLETED", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> rolesForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> rolesIndices = new HashSet<TableInfo.Index>(0);
                TableInfo rolesExpected = new TableInfo("ROLES", rolesColumns, rolesForeignKeys, rolesIndices);
                TableInfo rolesFound = TableInfo.read(db, "ROLES");
                if (!rolesExpected.equals(rolesFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ROLES(io.torlatia.effectiveone.model.v1.Role_1).\n"
                            + " Expected:\n" + rolesExpected + "\n"
                            + " Found:\n" + rolesFound);
                }
                // All 14 GOALS columns are checked. The empty foreign-key and index sets require
                // that none exist on the live table either.
                HashMap<String, TableInfo.Column> goalsColumns = new HashMap<String, TableInfo.Column>(14);
                goalsColumns.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 1, null, 1));
                goalsColumns.put("GOAL_NAME", new TableInfo.Column("GOAL_NAME", "TEXT", true, 0, null, 1));
                goalsColumns.put("GOAL_TYPE_ID", new TableInfo.Column("GOAL_TYPE_ID", "TEXT", false, 0, null, 1));
                goalsColumns.put("SPECIFIC_GOAL_DESC", new TableInfo.Column("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, 1));
                goalsColumns.put("MEASURABLE_GOAL_DESC", new TableInfo.Column("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
                goalsColumns.put("ATTAINABLE_GOAL_DESC", new TableInfo.Column("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
                goalsColumns.put("RELEVANT_GOAL_DESC", new TableInfo.Column("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, 1));
                goalsColumns.put("TIMEBOUND_GOAL_DESC", new TableInfo.Column("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, 1));
                goalsColumns.put("GOAL_START_TIME", new TableInfo.Column("GOAL_START_TIME", "TEXT", false, 0, null, 1));
                goalsColumns.put("GOAL_END_TIME", new TableInfo.Column("GOAL_END_TIME", "TEXT", false, 0, null, 1));
                goalsColumns.put("MARK_FAVOURITE", new TableInfo.Column("MARK_FAVOURITE", "INTEGER", true, 0, null, 1));
                goalsColumns.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
                goalsColumns.put("GOAL_DRAG_POSITION", new TableInfo.Column("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, 1));
                goalsColumns.put("GOAL_ACCOMPLISHED", new TableInfo.Column("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> goalsForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> goalsIndices = new HashSet<TableInfo.Index>(0);
                TableInfo goalsExpected = new TableInfo("GOALS", goalsColumns, goalsForeignKeys, goalsIndices);
                TableInfo goalsFound = TableInfo.read(db, "GOALS");
                if (!goalsExpected.equals(goalsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "GOALS(io.torlatia.effectiveone.model.v1.Goal_1).\n"
                            + " Expected:\n" + goalsExpected + "\n"
                            + " Found:\n" + goalsFound);
                }
                // The 17 ACTIONS columns are checked. Only this table and the two child tables
                // carry non-empty index sets.
                HashMap<String, TableInfo.Column> actionsColumns = new HashMap<String, TableInfo.Column>(17);
                actionsColumns.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 1, null, 1));
                actionsColumns.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", true, 0, null, 1));
                actionsColumns.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", true, 0, null, 1));
                actionsColumns.put("ACTION_NOTES", new TableInfo.Column("ACTION_NOTES", "TEXT", false, 0, null, 1));
                actionsColumns.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 0, null, 1));
                actionsColumns.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
                actionsColumns.put("ACTION_CREATION_TIME_UTC", new TableInfo.Column("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
                actionsColumns.put("ACTION_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
                actionsColumns.put("SCHEDULE_START_DATE_UTC", new TableInfo.Column("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, 1));
                actionsColumns.put("SCHEDULE_END_DATE_UTC", new TableInfo.Column("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, 1));
                actionsColumns.put("TIME_BLOCK_ID", new TableInfo.Column("TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
                actionsColumns.put("TIME_BLOCK_DATA_VALUE", new TableInfo.Column("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, 1));
                actionsColumns.put("ACTION_DRAG_POSITION", new TableInfo.Column("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, 1));
                actionsColumns.put("ACTION_PRIORITY", new TableInfo.Column("ACTION_PRIORITY", "INTEGER", true, 0, null, 1));
                actionsColumns.put("ACTION_PARENT_ID", new TableInfo.Column("ACTION_PARENT_ID", "INTEGER", true, 0, null, 1));
                actionsColumns.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
                actionsColumns.put("ACTION_COMPLETION_TIME", new TableInfo.Column("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> actionsForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> actionsIndices = new HashSet<TableInfo.Index>(3);
                // Each Index gives a name, a uniqueness flag, the columns in order and one sort
                // order per column. "ASC" matches the plain CREATE INDEX statements, which give no
                // direction.
                actionsIndices.add(new TableInfo.Index("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
                actionsIndices.add(new TableInfo.Index("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC", "SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC", "ASC")));
                actionsIndices.add(new TableInfo.Index("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
                TableInfo actionsExpected = new TableInfo("ACTIONS", actionsColumns, actionsForeignKeys, actionsIndices);
                TableInfo actionsFound = TableInfo.read(db, "ACTIONS");
                if (!actionsExpected.equals(actionsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ACTIONS(io.torlatia.effectiveone.model.v1.Action_1).\n"
                            + " Expected:\n" + actionsExpected + "\n"
                            + " Found:\n" + actionsFound);
                }
                HashMap<String, TableInfo.Column> actionRepeatsColumns = new HashMap<String, TableInfo.Column>(11);
                actionRepeatsColumns.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 1, null, 1));
                actionRepeatsColumns.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_TIME_BLOCK_ID", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
                actionRepeatsColumns.put("ACTION_REPEAT_ORDER", new TableInfo.Column("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> actionRepeatsForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the referenced table, the ON DELETE action, the ON UPDATE
                // action, the local columns and the referenced columns. These must match the
                // CASCADE and NO ACTION clauses in the CREATE TABLE statement.
                actionRepeatsForeignKeys.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
                HashSet<TableInfo.Index> actionRepeatsIndices = new HashSet<TableInfo.Index>(1);
                // Three columns in the same order as ACTION_REPEATS_IDX in createAllTables, each
                // with "ASC". Reordering them in only one place fails validation.
                actionRepeatsIndices.add(new TableInfo.Index("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REPEAT_TYPE_ID", "ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC", "ASC", "ASC")));
                TableInfo actionRepeatsExpected = new TableInfo("ACTIONS_REPEATS", actionRepeatsColumns, actionRepeatsForeignKeys, actionRepeatsIndices);
                TableInfo actionRepeatsFound = TableInfo.read(db, "ACTIONS_REPEATS");
                if (!actionRepeatsExpected.equals(actionRepeatsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REPEATS(io.torlatia.effectiveone.model.v1.ActionRepeats_1).\n"
                            + " Expected:\n" + actionRepeatsExpected + "\n"
                            + " Found:\n" + actionRepeatsFound);
                }
                HashMap<String, TableInfo.Column> actionRemindersColumns = new HashMap<String, TableInfo.Column>(8);
                actionRemindersColumns.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
                actionRemindersColumns.put("ACTION_REMINDER_TYPE_ID", new TableInfo.Column("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, 1));
                actionRemindersColumns.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
                actionRemindersColumns.put("ACTION_REMINDER_DATA_TYPE_VAL", new TableInfo.Column("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, 1));
                actionRemindersColumns.put("ACTION_REMINDER_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
                actionRemindersColumns.put("ACTION_REMINDER_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
                actionRemindersColumns.put("ACTION_REMINDER_ORDER", new TableInfo.Column("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, 1));
                actionRemindersColumns.put("ACTION_REMINDER_TIME", new TableInfo.Column("ACTION_REMINDER_TIME", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> actionRemindersForeignKeys = new HashSet<TableInfo.ForeignKey>(1);
                // Same shape as the repeats constraint: ACTION_ID refers to ACTIONS.ACTION_ID,
                // with cascade on delete and no action on update.
                actionRemindersForeignKeys.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
                HashSet<TableInfo.Index> actionRemindersIndices = new HashSet<TableInfo.Index>(1);
                actionRemindersIndices.add(new TableInfo.Index("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REMINDER_TYPE_ID", "ACTION_REMINDER_TIME"), Arrays.asList("ASC", "ASC", "ASC")));
                TableInfo actionRemindersExpected = new TableInfo("ACTIONS_REMINDERS", actionRemindersColumns, actionRemindersForeignKeys, actionRemindersIndices);
                TableInfo actionRemindersFound = TableInfo.read(db, "ACTIONS_REMINDERS");
                if (!actionRemindersExpected.equals(actionRemindersFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS(io.torlatia.effectiveone.model.v1.ActionReminders_1).\n"
                            + " Expected:\n" + actionRemindersExpected + "\n"
                            + " Found:\n" + actionRemindersFound);
                }
                // TIMEBLOCK_ID is checked as an INTEGER primary key, unlike CONFIG_ID in the
                // config table, which is TEXT.
                HashMap<String, TableInfo.Column> timeblockColumns = new HashMap<String, TableInfo.Column>(10);
                timeblockColumns.put("TIMEBLOCK_ID", new TableInfo.Column("TIMEBLOCK_ID", "INTEGER", true, 1, null, 1));
                timeblockColumns.put("TIMEBLOCK_NAME", new TableInfo.Column("TIMEBLOCK_NAME", "TEXT", true, 0, null, 1));
                timeblockColumns.put("TIMEBLOCK_START_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, 1));
                timeblockColumns.put("TIMEBLOCK_END_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, 1));
                timeblockColumns.put("TIMEBLOCK_IMAGE_PATH", new TableInfo.Column("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, 1));
                timeblockColumns.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
                timeblockColumns.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
                timeblockColumns.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
                timeblockColumns.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
                timeblockColumns.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> timeblockForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> timeblockIndices = new HashSet<TableInfo.Index>(0);
                TableInfo timeblockExpected = new TableInfo("TIMEBLOCK_CONFIG_DATA", timeblockColumns, timeblockForeignKeys, timeblockIndices);
                TableInfo timeblockFound = TableInfo.read(db, "TIMEBLOCK_CONFIG_DATA");
                if (!timeblockExpected.equals(timeblockFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.v1.TimeblockConfigData_1).\n"
                            + " Expected:\n" + timeblockExpected + "\n"
                            + " Found:\n" + timeblockFound);
                }
                // Four columns, with no foreign keys or indices expected, in line with the plain
                // CREATE TABLE for done events.
                HashMap<String, TableInfo.Column> actionsDoneColumns = new HashMap<String, TableInfo.Column>(4);
                actionsDoneColumns.put("ACTION_DONE_ID", new TableInfo.Column("ACTION_DONE_ID", "INTEGER", true, 1, null, 1));
                actionsDoneColumns.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
                actionsDoneColumns.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
                actionsDoneColumns.put("ACTION_DONE_TIME_UTC", new TableInfo.Column("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> actionsDoneForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> actionsDoneIndices = new HashSet<TableInfo.Index>(0);
                TableInfo actionsDoneExpected = new TableInfo("ACTIONS_DONE_EVENTS", actionsDoneColumns, actionsDoneForeignKeys, actionsDoneIndices);
                TableInfo actionsDoneFound = TableInfo.read(db, "ACTIONS_DONE_EVENTS");
                if (!actionsDoneExpected.equals(actionsDoneFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.v1.ActionDoneEvents_1).\n"
                            + " Expected:\n" + actionsDoneExpected + "\n"
                            + " Found:\n" + actionsDoneFound);
                }
                // The reminder events table reuses the name ACTION_REMINDER_ID as its own
                // generated key, so here it is checked as primary key position 1.
                HashMap<String, TableInfo.Column> actionRemindersEventsColumns = new HashMap<String, TableInfo.Column>(4);
                actionRemindersEventsColumns.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
                actionRemindersEventsColumns.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
                actionRemindersEventsColumns.put("ACTION_REMINDER_DATE_TIME", new TableInfo.Column("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, 1));
                actionRemindersEventsColumns.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> actionRemindersEventsForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> actionRemindersEventsIndices = new HashSet<TableInfo.Index>(0);
                TableInfo actionRemindersEventsExpected = new TableInfo("ACTIONS_REMINDERS_EVENTS", actionRemindersEventsColumns, actionRemindersEventsForeignKeys, actionRemindersEventsIndices);
                TableInfo actionRemindersEventsFound = TableInfo.read(db, "ACTIONS_REMINDERS_EVENTS");
                if (!actionRemindersEventsExpected.equals(actionRemindersEventsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.v1.ActionRemindersEvents_1).\n"
                            + " Expected:\n" + actionRemindersEventsExpected + "\n"
                            + " Found:\n" + actionRemindersEventsFound);
                }
                // FTS tables are checked differently. The expected FtsTableInfo holds the column
                // names and the exact creation statement, and FtsTableInfo.read parses the live
                // table's definition for the same comparison. A change to the content= option or
                // to the column list shows up here.
                HashSet<String> roleFtsColumns = new HashSet<String>(2);
                roleFtsColumns.add("ROLE_NAME");
                roleFtsColumns.add("ROLE_DESCRIPTION");
                // This string must stay identical to the ROLE_FTS statement in createAllTables,
                // since the options parsed from it are compared with those read from the file.
                FtsTableInfo roleFtsExpected = new FtsTableInfo("ROLE_FTS", roleFtsColumns, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
                FtsTableInfo roleFtsFound = FtsTableInfo.read(db, "ROLE_FTS");
                if (!roleFtsExpected.equals(roleFtsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ROLE_FTS(io.torlatia.effectiveone.model.v1.RoleFts_1).\n"
                            + " Expected:\n" + roleFtsExpected + "\n"
                            + " Found:\n" + roleFtsFound);
                }
                // A set of six searchable goal columns. It must list the same columns as the
                // GOAL_FTS creation statement.
                HashSet<String> goalFtsColumns = new HashSet<String>(6);
                goalFtsColumns.add("GOAL_NAME");
                goalFtsColumns.add("SPECIFIC_GOAL_DESC");
                goalFtsColumns.add("MEASURABLE_GOAL_DESC");
                goalFtsColumns.add("ATTAINABLE_GOAL_DESC");
                goalFtsColumns.add("RELEVANT_GOAL_DESC");
                goalFtsColumns.add("TIMEBOUND_GOAL_DESC");
                FtsTableInfo goalFtsExpected = new FtsTableInfo("GOAL_FTS", goalFtsColumns, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
                FtsTableInfo goalFtsFound = FtsTableInfo.read(db, "GOAL_FTS");
                if (!goalFtsExpected.equals(goalFtsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "GOAL_FTS(io.torlatia.effectiveone.model.v1.GoalFts_1).\n"
                            + " Expected:\n" + goalFtsExpected + "\n"
                            + " Found:\n" + goalFtsFound);
                }
                // The two action columns. As with the other FTS checks, the statement passed below
                // must match the one createAllTables runs.
                HashSet<String> actionFtsColumns = new HashSet<String>(2);
                actionFtsColumns.add("ACTION_NAME");
                actionFtsColumns.add("ACTION_NOTES");
                FtsTableInfo actionFtsExpected = new FtsTableInfo("ACTION_FTS", actionFtsColumns, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
                FtsTableInfo actionFtsFound = FtsTableInfo.read(db, "ACTION_FTS");
                if (!actionFtsExpected.equals(actionFtsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "ACTION_FTS(io.torlatia.effectiveone.model.v1.ActionFts_1).\n"
                            + " Expected:\n" + actionFtsExpected + "\n"
                            + " Found:\n" + actionFtsFound);
                }
                // Reached only when all 13 tables and FTS tables match, so a null message means
                // success.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Removes the sync triggers before migration SQL runs. That way statements that
            // rebuild or copy ROLES, GOALS or ACTIONS do not also write into the FTS tables, which
            // may themselves be changing. onPostMigrate puts the triggers back afterwards.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }
        }, "f24f1ede0d54d0ea659a396c642d3684", "8aa1f6da30a1d70ad3da84d872eb696d");
        // Both values come from the configuration Room built. The context is required by the
        // builder below, and the name picks the database file.
        final Context context = configuration.context;
        final String name = configuration.name;
        // Fails early with a clear message instead of failing inside the builder with a less
        // specific error.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // Passes the RoomOpenHelper as the SQLite callback, so every create, open and upgrade
        // event goes through the delegate above. A null name gives an in-memory database.
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(helper).build();
        // The configured factory produces the actual helper. Room uses what it returns for every
        // connection to this database.
        return configuration.sqliteOpenHelperFactory.create(builder);
    }

    /**
     * No automatic migrations are declared, so Room gets an empty list. Any move to a later schema
     * version needs migrations that are supplied elsewhere.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Since there are no automatic migrations, Room needs no AutoMigrationSpec instances, and the
     * set is empty.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    /**
     * Maps each DAO class to the type converters it needs. Every list here is empty, so Room has
     * no converter instances to supply when it builds these DAOs.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(PurposeDao.class, Collections.emptyList());
        map.put(TimeBlockDao.class, Collections.emptyList());
        map.put(RoleDao.class, Collections.emptyList());
        map.put(GoalDao.class, Collections.emptyList());
        map.put(ActionDao.class, Collections.emptyList());
        map.put(ActionDao.class, Collections.emptyList());
        map.put(ActionDao.class, Collections.emptyList());
        map.put(ActionRepeatDao.class, Collections.emptyList());
        map.put(ActionReminderDao.class, Collections.emptyList());
        return map;
    }
}
