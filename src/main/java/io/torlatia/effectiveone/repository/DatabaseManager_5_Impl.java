/*
 * Defines version 5 of the app's SQLite schema on top of the Room library and connects it to the
 * open helper Room uses to create, migrate, open and check the database file. createOpenHelper
 * gives RoomOpenHelper a delegate with one callback per lifecycle step. createAllTables builds a
 * new file. onPreMigrate and onPostMigrate wrap migrations. onValidateSchema compares the live
 * tables with the expected ones, and onOpen prepares each opened connection. The callbacks read
 * and write the enclosing object's mDatabase and mCallbacks fields. The other overrides list the
 * tables whose changes Room tracks and report that no type converters, auto-migration specs or
 * auto-migrations are needed.
 */
package io.torlatia.effectiveone.repository;

import androidx.room.DatabaseConfiguration;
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
 * Concrete database class. It relies on mDatabase, mCallbacks and internalInitInvalidationTracker
 * from its superclass chain, which the open callbacks below set and call.
 */
public final class DatabaseManager_5_Impl extends DatabaseManager_5 {

  /**
   * Builds and returns the helper through which connections are obtained. This method runs no SQL
   * itself; all schema work happens later inside the delegate callbacks when the helper opens the
   * file.
   */
  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 given to the delegate is the schema version RoomOpenHelper compares with the version
    // stored in the file to choose between creating tables and migrating. The first identity
    // string passed after the delegate must equal the one createAllTables writes into
    // room_master_table. Otherwise a freshly created file would fail the identity check on its
    // next open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Builds the full schema on a file that has none: eleven plain tables, three FTS4 tables,
      // five indexes, twelve sync triggers and the identity row. Each CREATE uses IF NOT EXISTS,
      // so a second run skips objects that already exist instead of failing.
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // The cast throws ClassCastException if _db is any other implementation of SupportSQLiteDatabase.
        SupportSQLiteDatabase fdb = (SupportSQLiteDatabase) _db;
        // PURPOSE_ID is an INTEGER PRIMARY KEY, so it is an alias of SQLite's rowid. AUTOINCREMENT
        // keeps the ids of deleted rows from being handed out again.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT)");
        // The key here is a caller-supplied TEXT CONFIG_ID declared as a table constraint, with no
        // autoincrement. Inserting a second row with an existing CONFIG_ID violates the primary
        // key.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))");
        // ROLE_ID aliases the rowid. The ROLE_FTS triggers below use that rowid as the FTS docid,
        // so a role with ROLE_ID 7 is indexed under docid 7.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL)");
        // ROLE_ID is a plain NOT NULL integer with no foreign key clause, so SQLite does not check
        // that the role exists and deleting a role leaves its goals untouched.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL)");
        // GOAL_ID and ROLE_ID carry no foreign key, but ACTION_ID is the parent key that
        // ACTIONS_REPEATS and ACTIONS_REMINDERS reference with cascading deletes.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)");
        // Indexes must be created after their table. This one lets lookups by GOAL_ID avoid a full
        // scan of ACTIONS.
        fdb.execSQL("CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)");
        // Composite index on start then end date. SQLite can use it for filters on the start date
        // alone or on both dates, but not for a filter on the end date alone, because that is not
        // the leading column.
        fdb.execSQL("CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)");
        fdb.execSQL("CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // ACTION_ID leads this index, so SQLite can also use it to find child rows when a delete
        // in ACTIONS cascades here.
        fdb.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)");
        // Same cascade rule as ACTIONS_REPEATS: deleting an action deletes its reminders, as long
        // as foreign keys are enabled on the connection.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        fdb.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
        // ROLE_ID in this table is declared TEXT, while GOALS and ACTIONS declare it INTEGER. A
        // change to one of these declarations must be mirrored in onValidateSchema.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL, `ROLE_ID` TEXT)");
        // No foreign key here, so done events stay in place when their action or repeat row is
        // deleted.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)");
        // ACTION_REMINDER_ID is this table's own autoincrement key, with a sequence separate from
        // the key of the same name in ACTIONS_REMINDERS. There is no foreign key.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)");
        // External-content FTS4 table: it stores only the search index and reads ROLE_NAME and
        // ROLE_DESCRIPTION back from ROLES by docid equal to rowid. Because of this, the four
        // triggers that follow must keep it in step with every ROLES write.
        fdb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // Runs before the update so the old values are still in ROLES when the old index entry is
        // removed. Updating role rowid 7 first deletes docid 7 here, then the AFTER UPDATE trigger
        // inserts docid 7 with the new values.
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        // On delete the index entry is removed while the row still exists. Without this trigger,
        // searches could return a docid with no ROLES row.
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // A newly inserted role, say rowid 12, gets docid 12 holding its name and description.
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // Only the name and the five description columns are searchable. GOAL_TYPE_ID, the times
        // and the flags are not indexed.
        fdb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        // The same delete-before and insert-after pattern as for ROLES applies to GOALS, over the
        // six indexed columns.
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        // ACTION_FTS indexes only ACTION_NAME and ACTION_NOTES of ACTIONS.
        fdb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        // Same trigger pattern for ACTIONS. A delete that cascades into ACTIONS_REPEATS and
        // ACTIONS_REMINDERS does not touch this index beyond the ACTIONS row itself.
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        // Stand-alone log table with no foreign keys and no indexes.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIVITY_LOGS` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TYPE` TEXT NOT NULL, `VALUE_ID` TEXT, `VALUE` TEXT, `VALUE1` TEXT, `VALUE2` TEXT, `UPDATED_BY` TEXT NOT NULL, `CREATION_DATE_TIME` TEXT NOT NULL)");
        // Holds the schema identity row that RoomOpenHelper checks on open.
        fdb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites an existing row with the same id instead of failing, so
        // rerunning the creation step leaves exactly one identity row. The string must match the
        // identity passed to RoomOpenHelper.
        fdb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b943f47ca770f9b6f66852fecd7c3dd')");
      }

      // Drops every table that createAllTables makes, except room_master_table. SQLite drops the
      // indexes and triggers attached to a table along with it, so none are dropped by name.
      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        SupportSQLiteDatabase fdb = (SupportSQLiteDatabase) _db;
        fdb.execSQL("DROP TABLE IF EXISTS `PURPOSE`");
        fdb.execSQL("DROP TABLE IF EXISTS `APP_CONFIG_DATA`");
        fdb.execSQL("DROP TABLE IF EXISTS `ROLES`");
        fdb.execSQL("DROP TABLE IF EXISTS `GOALS`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTIONS`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REPEATS`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS`");
        fdb.execSQL("DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`");
        // The FTS4 virtual tables are removed with the same DROP TABLE statement as plain tables.
        fdb.execSQL("DROP TABLE IF EXISTS `ROLE_FTS`");
        fdb.execSQL("DROP TABLE IF EXISTS `GOAL_FTS`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTION_FTS`");
        fdb.execSQL("DROP TABLE IF EXISTS `ACTIVITY_LOGS`");
        // Callbacks are only null-checked here; nothing is invoked on them.
        if (DatabaseManager_5_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DatabaseManager_5_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // A null element makes requireNonNull throw NullPointerException, and by then every
            // table above has already been dropped.
            Objects.requireNonNull(DatabaseManager_5_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      // Runs after createAllTables on a new file and forwards the connection to each registered
      // callback in list order. It does nothing when mCallbacks is null.
      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        if (DatabaseManager_5_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DatabaseManager_5_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // A null entry in the list throws NullPointerException here, and the remaining
            // callbacks are skipped.
            DatabaseManager_5_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs for each opened connection, after creation or migration and validation have finished.
      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first so the invalidation tracker and the callbacks below work
        // on the same database the superclass now holds.
        DatabaseManager_5_Impl.this.mDatabase = _db;
        SupportSQLiteDatabase fdb = (SupportSQLiteDatabase) _db;
        fdb.execSQL("PRAGMA foreign_keys = ON");
        // The tracker is set up before any registered callback runs, so it is ready when they
        // execute.
        DatabaseManager_5_Impl.this.internalInitInvalidationTracker(fdb);
        if (DatabaseManager_5_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DatabaseManager_5_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DatabaseManager_5_Impl.this.mCallbacks.get(_i).onOpen(fdb);
          }
        }
      }

      // Recreates the twelve FTS sync triggers that onPreMigrate drops, using the same statements
      // as createAllTables. IF NOT EXISTS skips any trigger a migration has already created.
      // onValidateSchema does not compare triggers, so a change made here must also be made in
      // createAllTables by hand.
      @Override
      public final void onPostMigrate(SupportSQLiteDatabase _db) {
        SupportSQLiteDatabase fdb = (SupportSQLiteDatabase) _db;
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        fdb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
      }

      // Runs before migration steps.
      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops the FTS content sync triggers, including the twelve above, so migration SQL on
        // ROLES, GOALS and ACTIONS runs without them firing. onPostMigrate adds them back
        // afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each expected table schema with the one found in the database.
      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Tables are checked in a fixed order, and the method returns at the first mismatch, so a
        // message names only one table even when several differ. Each Column takes the name, SQL
        // type, not-null flag, position in the primary key (1 for the key column, 0 otherwise) and
        // default value (null meaning none). TableInfo.equals compares columns, foreign keys and
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsPURPOSE = new HashMap<String, TableInfo.Column>(2);
        _columnsPURPOSE.put("PURPOSE_ID", new TableInfo.Column("PURPOSE_ID", "INTEGER", true, 1, null, 1));
        _columnsPURPOSE.put("PURPOSE", new TableInfo.Column("PURPOSE", "TEXT", false, 0, null, 1));
        // An empty foreign key set means the live table must declare no foreign keys either.
        final HashSet _foreignKeysPURPOSE = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesPURPOSE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPURPOSE = new TableInfo("PURPOSE", _columnsPURPOSE, _foreignKeysPURPOSE, _indicesPURPOSE);
        // Reads the table's live definition from the open file for the comparison below.
        final TableInfo _existingPURPOSE = TableInfo.read(_db, "PURPOSE");
        // Suppose the file's PURPOSE table lacked the PURPOSE column. The column maps would
        // differ, equals would be false, and the result would carry both descriptions.
        if (! _infoPURPOSE.equals(_existingPURPOSE)) {
          // RoomOpenHelper turns a false result into an exception carrying this message, so
          // opening the database fails rather than continuing with a mismatched schema.
          return new RoomOpenHelper.ValidationResult(false, "PURPOSE(io.torlatia.effectiveone.model.v5.Purpose_5).\n Expected:\n" + _infoPURPOSE + "\n Found:\n" + _existingPURPOSE);
        }
        final HashMap<String, TableInfo.Column> _columnsAPPCONFIGDATA = new HashMap<String, TableInfo.Column>(9);
        // CONFIG_ID has primary key position 1 and is TEXT, matching the table-level PRIMARY KEY
        // in createAllTables.
        _columnsAPPCONFIGDATA.put("CONFIG_ID", new TableInfo.Column("CONFIG_ID", "TEXT", true, 1, null, 1));
        _columnsAPPCONFIGDATA.put("CONFIG_NAME", new TableInfo.Column("CONFIG_NAME", "TEXT", true, 0, null, 1));
        _columnsAPPCONFIGDATA.put("CONFIG_VALUE", new TableInfo.Column("CONFIG_VALUE", "TEXT", false, 0, null, 1));
        _columnsAPPCONFIGDATA.put("CONFIG_TYPE", new TableInfo.Column("CONFIG_TYPE", "TEXT", true, 0, null, 1));
        _columnsAPPCONFIGDATA.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
        _columnsAPPCONFIGDATA.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
        _columnsAPPCONFIGDATA.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsAPPCONFIGDATA.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsAPPCONFIGDATA.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysAPPCONFIGDATA = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesAPPCONFIGDATA = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPPCONFIGDATA = new TableInfo("APP_CONFIG_DATA", _columnsAPPCONFIGDATA, _foreignKeysAPPCONFIGDATA, _indicesAPPCONFIGDATA);
        final TableInfo _existingAPPCONFIGDATA = TableInfo.read(_db, "APP_CONFIG_DATA");
        if (! _infoAPPCONFIGDATA.equals(_existingAPPCONFIGDATA)) {
          return new RoomOpenHelper.ValidationResult(false, "APP_CONFIG_DATA(io.torlatia.effectiveone.model.v5.AppConfigData_5).\n Expected:\n" + _infoAPPCONFIGDATA + "\n Found:\n" + _existingAPPCONFIGDATA);
        }
        // The map's initial capacity is the column count: 6 for ROLES, 14 for GOALS, 17 for
        // ACTIONS, and so on.
        final HashMap<String, TableInfo.Column> _columnsROLES = new HashMap<String, TableInfo.Column>(6);
        _columnsROLES.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 1, null, 1));
        _columnsROLES.put("ROLE_NAME", new TableInfo.Column("ROLE_NAME", "TEXT", true, 0, null, 1));
        _columnsROLES.put("ROLE_DESCRIPTION", new TableInfo.Column("ROLE_DESCRIPTION", "TEXT", false, 0, null, 1));
        _columnsROLES.put("ROLE_IMAGE_PATH", new TableInfo.Column("ROLE_IMAGE_PATH", "TEXT", false, 0, null, 1));
        _columnsROLES.put("ROLE_DRAG_POSITION", new TableInfo.Column("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, 1));
        _columnsROLES.put("ROLE_COMPLETED", new TableInfo.Column("ROLE_COMPLETED", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysROLES = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesROLES = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoROLES = new TableInfo("ROLES", _columnsROLES, _foreignKeysROLES, _indicesROLES);
        final TableInfo _existingROLES = TableInfo.read(_db, "ROLES");
        if (! _infoROLES.equals(_existingROLES)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLES(io.torlatia.effectiveone.model.v5.Role_5).\n Expected:\n" + _infoROLES + "\n Found:\n" + _existingROLES);
        }
        final HashMap<String, TableInfo.Column> _columnsGOALS = new HashMap<String, TableInfo.Column>(14);
        _columnsGOALS.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 1, null, 1));
        _columnsGOALS.put("GOAL_NAME", new TableInfo.Column("GOAL_NAME", "TEXT", true, 0, null, 1));
        _columnsGOALS.put("GOAL_TYPE_ID", new TableInfo.Column("GOAL_TYPE_ID", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("SPECIFIC_GOAL_DESC", new TableInfo.Column("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("MEASURABLE_GOAL_DESC", new TableInfo.Column("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("ATTAINABLE_GOAL_DESC", new TableInfo.Column("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("RELEVANT_GOAL_DESC", new TableInfo.Column("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("TIMEBOUND_GOAL_DESC", new TableInfo.Column("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("GOAL_START_TIME", new TableInfo.Column("GOAL_START_TIME", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("GOAL_END_TIME", new TableInfo.Column("GOAL_END_TIME", "TEXT", false, 0, null, 1));
        _columnsGOALS.put("MARK_FAVOURITE", new TableInfo.Column("MARK_FAVOURITE", "INTEGER", true, 0, null, 1));
        // Expected as INTEGER NOT NULL with no foreign key, as declared in createAllTables.
        _columnsGOALS.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
        _columnsGOALS.put("GOAL_DRAG_POSITION", new TableInfo.Column("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, 1));
        _columnsGOALS.put("GOAL_ACCOMPLISHED", new TableInfo.Column("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysGOALS = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesGOALS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGOALS = new TableInfo("GOALS", _columnsGOALS, _foreignKeysGOALS, _indicesGOALS);
        final TableInfo _existingGOALS = TableInfo.read(_db, "GOALS");
        if (! _infoGOALS.equals(_existingGOALS)) {
          return new RoomOpenHelper.ValidationResult(false, "GOALS(io.torlatia.effectiveone.model.v5.Goal_5).\n Expected:\n" + _infoGOALS + "\n Found:\n" + _existingGOALS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONS = new HashMap<String, TableInfo.Column>(17);
        _columnsACTIONS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 1, null, 1));
        _columnsACTIONS.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_NOTES", new TableInfo.Column("ACTION_NOTES", "TEXT", false, 0, null, 1));
        _columnsACTIONS.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 0, null, 1));
        _columnsACTIONS.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_CREATION_TIME_UTC", new TableInfo.Column("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsACTIONS.put("SCHEDULE_START_DATE_UTC", new TableInfo.Column("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, 1));
        _columnsACTIONS.put("SCHEDULE_END_DATE_UTC", new TableInfo.Column("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, 1));
        _columnsACTIONS.put("TIME_BLOCK_ID", new TableInfo.Column("TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
        _columnsACTIONS.put("TIME_BLOCK_DATA_VALUE", new TableInfo.Column("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, 1));
        _columnsACTIONS.put("ACTION_DRAG_POSITION", new TableInfo.Column("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_PRIORITY", new TableInfo.Column("ACTION_PRIORITY", "INTEGER", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_PARENT_ID", new TableInfo.Column("ACTION_PARENT_ID", "INTEGER", true, 0, null, 1));
        _columnsACTIONS.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
        _columnsACTIONS.put("ACTION_COMPLETION_TIME", new TableInfo.Column("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysACTIONS = new HashSet(0);
        // Three indexes are expected. Each names the index, a uniqueness flag (false here), its
        // columns in order and their sort orders. Renaming an index or making it unique in the
        // file makes equals fail.
        final HashSet<TableInfo.Index> _indicesACTIONS = new HashSet<TableInfo.Index>(3);
        _indicesACTIONS.add(new TableInfo.Index("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
        // Column order matters: an index on end date then start date would not match this entry.
        _indicesACTIONS.add(new TableInfo.Index("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC","SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC","ASC")));
        _indicesACTIONS.add(new TableInfo.Index("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
        final TableInfo _infoACTIONS = new TableInfo("ACTIONS", _columnsACTIONS, _foreignKeysACTIONS, _indicesACTIONS);
        final TableInfo _existingACTIONS = TableInfo.read(_db, "ACTIONS");
        if (! _infoACTIONS.equals(_existingACTIONS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS(io.torlatia.effectiveone.model.v5.Action_5).\n Expected:\n" + _infoACTIONS + "\n Found:\n" + _existingACTIONS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONSREPEATS = new HashMap<String, TableInfo.Column>(11);
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 1, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_TIME_BLOCK_ID", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsACTIONSREPEATS.put("ACTION_REPEAT_ORDER", new TableInfo.Column("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysACTIONSREPEATS = new HashSet(1);
        // The arguments are parent table, ON DELETE action, ON UPDATE action, child columns and
        // parent columns. They mirror the clause ON UPDATE NO ACTION ON DELETE CASCADE in
        // createAllTables.
        _foreignKeysACTIONSREPEATS.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesACTIONSREPEATS = new HashSet<TableInfo.Index>(1);
        // Expects the three-column index in the order ACTION_ID, type, time block.
        _indicesACTIONSREPEATS.add(new TableInfo.Index("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID","ACTION_REPEAT_TYPE_ID","ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC","ASC","ASC")));
        final TableInfo _infoACTIONSREPEATS = new TableInfo("ACTIONS_REPEATS", _columnsACTIONSREPEATS, _foreignKeysACTIONSREPEATS, _indicesACTIONSREPEATS);
        final TableInfo _existingACTIONSREPEATS = TableInfo.read(_db, "ACTIONS_REPEATS");
        if (! _infoACTIONSREPEATS.equals(_existingACTIONSREPEATS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REPEATS(io.torlatia.effectiveone.model.v5.ActionRepeats_5).\n Expected:\n" + _infoACTIONSREPEATS + "\n Found:\n" + _existingACTIONSREPEATS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONSREMINDERS = new HashMap<String, TableInfo.Column>(8);
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_TYPE_ID", new TableInfo.Column("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_DATA_TYPE_VAL", new TableInfo.Column("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_ORDER", new TableInfo.Column("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, 1));
        _columnsACTIONSREMINDERS.put("ACTION_REMINDER_TIME", new TableInfo.Column("ACTION_REMINDER_TIME", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysACTIONSREMINDERS = new HashSet(1);
        // Same cascading foreign key expectation as ACTIONS_REPEATS, pointing at
        // ACTIONS.ACTION_ID.
        _foreignKeysACTIONSREMINDERS.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesACTIONSREMINDERS = new HashSet<TableInfo.Index>(1);
        _indicesACTIONSREMINDERS.add(new TableInfo.Index("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID","ACTION_REMINDER_TYPE_ID","ACTION_REMINDER_TIME"), Arrays.asList("ASC","ASC","ASC")));
        final TableInfo _infoACTIONSREMINDERS = new TableInfo("ACTIONS_REMINDERS", _columnsACTIONSREMINDERS, _foreignKeysACTIONSREMINDERS, _indicesACTIONSREMINDERS);
        final TableInfo _existingACTIONSREMINDERS = TableInfo.read(_db, "ACTIONS_REMINDERS");
        if (! _infoACTIONSREMINDERS.equals(_existingACTIONSREMINDERS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS(io.torlatia.effectiveone.model.v5.ActionReminders_5).\n Expected:\n" + _infoACTIONSREMINDERS + "\n Found:\n" + _existingACTIONSREMINDERS);
        }
        final HashMap<String, TableInfo.Column> _columnsTIMEBLOCKCONFIGDATA = new HashMap<String, TableInfo.Column>(14);
        _columnsTIMEBLOCKCONFIGDATA.put("TIMEBLOCK_ID", new TableInfo.Column("TIMEBLOCK_ID", "INTEGER", true, 1, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("TIMEBLOCK_NAME", new TableInfo.Column("TIMEBLOCK_NAME", "TEXT", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("TIMEBLOCK_START_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("TIMEBLOCK_END_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("TIMEBLOCK_IMAGE_PATH", new TableInfo.Column("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("IS_HIT", new TableInfo.Column("IS_HIT", "INTEGER", true, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("NOTIFICATION", new TableInfo.Column("NOTIFICATION", "TEXT", false, 0, null, 1));
        _columnsTIMEBLOCKCONFIGDATA.put("READ_ALOUD", new TableInfo.Column("READ_ALOUD", "INTEGER", true, 0, null, 1));
        // Expected as TEXT and nullable, matching the declaration in createAllTables for this
        // table only.
        _columnsTIMEBLOCKCONFIGDATA.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysTIMEBLOCKCONFIGDATA = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesTIMEBLOCKCONFIGDATA = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTIMEBLOCKCONFIGDATA = new TableInfo("TIMEBLOCK_CONFIG_DATA", _columnsTIMEBLOCKCONFIGDATA, _foreignKeysTIMEBLOCKCONFIGDATA, _indicesTIMEBLOCKCONFIGDATA);
        final TableInfo _existingTIMEBLOCKCONFIGDATA = TableInfo.read(_db, "TIMEBLOCK_CONFIG_DATA");
        if (! _infoTIMEBLOCKCONFIGDATA.equals(_existingTIMEBLOCKCONFIGDATA)) {
          return new RoomOpenHelper.ValidationResult(false, "TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.v5.TimeblockConfigData_5).\n Expected:\n" + _infoTIMEBLOCKCONFIGDATA + "\n Found:\n" + _existingTIMEBLOCKCONFIGDATA);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONSDONEEVENTS = new HashMap<String, TableInfo.Column>(4);
        _columnsACTIONSDONEEVENTS.put("ACTION_DONE_ID", new TableInfo.Column("ACTION_DONE_ID", "INTEGER", true, 1, null, 1));
        _columnsACTIONSDONEEVENTS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsACTIONSDONEEVENTS.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
        // ACTION_DONE_TIME_UTC is the only nullable column of this table.
        _columnsACTIONSDONEEVENTS.put("ACTION_DONE_TIME_UTC", new TableInfo.Column("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysACTIONSDONEEVENTS = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesACTIONSDONEEVENTS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoACTIONSDONEEVENTS = new TableInfo("ACTIONS_DONE_EVENTS", _columnsACTIONSDONEEVENTS, _foreignKeysACTIONSDONEEVENTS, _indicesACTIONSDONEEVENTS);
        final TableInfo _existingACTIONSDONEEVENTS = TableInfo.read(_db, "ACTIONS_DONE_EVENTS");
        if (! _infoACTIONSDONEEVENTS.equals(_existingACTIONSDONEEVENTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.v5.ActionDoneEvents_5).\n Expected:\n" + _infoACTIONSDONEEVENTS + "\n Found:\n" + _existingACTIONSDONEEVENTS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONSREMINDERSEVENTS = new HashMap<String, TableInfo.Column>(4);
        _columnsACTIONSREMINDERSEVENTS.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
        _columnsACTIONSREMINDERSEVENTS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        // The reminder date-time here is NOT NULL, unlike ACTION_REMINDER_TIME in
        // ACTIONS_REMINDERS.
        _columnsACTIONSREMINDERSEVENTS.put("ACTION_REMINDER_DATE_TIME", new TableInfo.Column("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, 1));
        _columnsACTIONSREMINDERSEVENTS.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysACTIONSREMINDERSEVENTS = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesACTIONSREMINDERSEVENTS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoACTIONSREMINDERSEVENTS = new TableInfo("ACTIONS_REMINDERS_EVENTS", _columnsACTIONSREMINDERSEVENTS, _foreignKeysACTIONSREMINDERSEVENTS, _indicesACTIONSREMINDERSEVENTS);
        final TableInfo _existingACTIONSREMINDERSEVENTS = TableInfo.read(_db, "ACTIONS_REMINDERS_EVENTS");
        if (! _infoACTIONSREMINDERSEVENTS.equals(_existingACTIONSREMINDERSEVENTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.v5.ActionRemindersEvents_5).\n Expected:\n" + _infoACTIONSREMINDERSEVENTS + "\n Found:\n" + _existingACTIONSREMINDERSEVENTS);
        }
        // FTS tables are checked by FtsTableInfo rather than TableInfo. It compares the set of
        // column names and the options parsed from the create statement, here content=`ROLES`.
        // Pointing the index at another content table therefore counts as a mismatch.
        final HashSet<String> _columnsROLEFTS = new HashSet<String>(2);
        _columnsROLEFTS.add("ROLE_NAME");
        _columnsROLEFTS.add("ROLE_DESCRIPTION");
        final FtsTableInfo _infoROLEFTS = new FtsTableInfo("ROLE_FTS", _columnsROLEFTS, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // Reads the live FTS table's columns and creating statement from the file.
        final FtsTableInfo _existingROLEFTS = FtsTableInfo.read(_db, "ROLE_FTS");
        if (! _infoROLEFTS.equals(_existingROLEFTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLE_FTS(io.torlatia.effectiveone.model.v5.RoleFts_5).\n"
                  + " Expected:\n" + _infoROLEFTS + "\n"
                  + " Found:\n" + _existingROLEFTS);
        }
        // Six indexed goal columns are expected, the same set the GOAL_FTS triggers insert.
        final HashSet<String> _columnsGOALFTS = new HashSet<String>(6);
        _columnsGOALFTS.add("GOAL_NAME");
        _columnsGOALFTS.add("SPECIFIC_GOAL_DESC");
        _columnsGOALFTS.add("MEASURABLE_GOAL_DESC");
        _columnsGOALFTS.add("ATTAINABLE_GOAL_DESC");
        _columnsGOALFTS.add("RELEVANT_GOAL_DESC");
        _columnsGOALFTS.add("TIMEBOUND_GOAL_DESC");
        final FtsTableInfo _infoGOALFTS = new FtsTableInfo("GOAL_FTS", _columnsGOALFTS, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        final FtsTableInfo _existingGOALFTS = FtsTableInfo.read(_db, "GOAL_FTS");
        if (! _infoGOALFTS.equals(_existingGOALFTS)) {
          return new RoomOpenHelper.ValidationResult(false, "GOAL_FTS(io.torlatia.effectiveone.model.v5.GoalFts_5).\n"
                  + " Expected:\n" + _infoGOALFTS + "\n"
                  + " Found:\n" + _existingGOALFTS);
        }
        // Only ACTION_NAME and ACTION_NOTES are expected. Adding a column to the FTS table also
        // requires adding it here and in the ACTION_FTS triggers.
        final HashSet<String> _columnsACTIONFTS = new HashSet<String>(2);
        _columnsACTIONFTS.add("ACTION_NAME");
        _columnsACTIONFTS.add("ACTION_NOTES");
        final FtsTableInfo _infoACTIONFTS = new FtsTableInfo("ACTION_FTS", _columnsACTIONFTS, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        final FtsTableInfo _existingACTIONFTS = FtsTableInfo.read(_db, "ACTION_FTS");
        if (! _infoACTIONFTS.equals(_existingACTIONFTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTION_FTS(io.torlatia.effectiveone.model.v5.ActionFts_5).\n"
                  + " Expected:\n" + _infoACTIONFTS + "\n"
                  + " Found:\n" + _existingACTIONFTS);
        }
        // The log table is the last one checked. The expected columns are all TEXT apart from the
        // INTEGER key.
        final HashMap<String, TableInfo.Column> _columnsACTIVITYLOGS = new HashMap<String, TableInfo.Column>(8);
        _columnsACTIVITYLOGS.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
        _columnsACTIVITYLOGS.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, 1));
        _columnsACTIVITYLOGS.put("VALUE_ID", new TableInfo.Column("VALUE_ID", "TEXT", false, 0, null, 1));
        _columnsACTIVITYLOGS.put("VALUE", new TableInfo.Column("VALUE", "TEXT", false, 0, null, 1));
        _columnsACTIVITYLOGS.put("VALUE1", new TableInfo.Column("VALUE1", "TEXT", false, 0, null, 1));
        _columnsACTIVITYLOGS.put("VALUE2", new TableInfo.Column("VALUE2", "TEXT", false, 0, null, 1));
        _columnsACTIVITYLOGS.put("UPDATED_BY", new TableInfo.Column("UPDATED_BY", "TEXT", true, 0, null, 1));
        _columnsACTIVITYLOGS.put("CREATION_DATE_TIME", new TableInfo.Column("CREATION_DATE_TIME", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysACTIVITYLOGS = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesACTIVITYLOGS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoACTIVITYLOGS = new TableInfo("ACTIVITY_LOGS", _columnsACTIVITYLOGS, _foreignKeysACTIVITYLOGS, _indicesACTIVITYLOGS);
        final TableInfo _existingACTIVITYLOGS = TableInfo.read(_db, "ACTIVITY_LOGS");
        if (! _infoACTIVITYLOGS.equals(_existingACTIVITYLOGS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIVITY_LOGS(io.torlatia.effectiveone.model.v5.ActivityLogs_2).\n Expected:\n" + _infoACTIVITYLOGS + "\n Found:\n" + _existingACTIVITYLOGS);
        }
        // Reached only when all fourteen tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1b943f47ca770f9b6f66852fecd7c3dd", "8d8dd04bbbdd08b196c554991d3fc372");
    // The context is required to build the SQLite configuration. The name is passed on unchanged.
    Context context = configuration.context;
    String name = configuration.name;
    // Fails fast with IllegalArgumentException before any helper is built.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The callback is the RoomOpenHelper built above. It routes the file's create, upgrade and
    // open events to the delegate methods.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
    // The configuration's factory decides which SQLite helper implementation is created.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists what the invalidation tracker watches: the same fourteen tables dropAllTables removes. A
   * new table must be added here as well, or changes to it will not be reported to observers.
   */
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(3);
    // Pairs each FTS table with the content table it reads from, so the tracker can relate changes
    // between the two.
    _shadowTablesMap.put("ROLE_FTS", "ROLES");
    _shadowTablesMap.put("GOAL_FTS", "GOALS");
    _shadowTablesMap.put("ACTION_FTS", "ACTIONS");
    // Empty, because the schema declares no views.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PURPOSE","APP_CONFIG_DATA","ROLES","GOALS","ACTIONS","ACTIONS_REPEATS","ACTIONS_REMINDERS","TIMEBLOCK_CONFIG_DATA","ACTIONS_DONE_EVENTS","ACTIONS_REMINDERS_EVENTS","ROLE_FTS","GOAL_FTS","ACTION_FTS","ACTIVITY_LOGS");
  }

  /**
   * Maps each DAO class to the type converter classes it needs. Every list is empty, so none of
   * them require a converter.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PurposeDao.class, Collections.emptyList());
    _typeConvertersMap.put(AppConfigDao.class, Collections.emptyList());
    _typeConvertersMap.put(RoleDao.class, Collections.emptyList());
    _typeConvertersMap.put(GoalDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionRepeatDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionReminderDao.class, Collections.emptyList());
    _typeConvertersMap.put(TimeBlockDao.class, Collections.emptyList());
    // A key that is already present is overwritten, so the map keeps one entry for ActionDao.
    _typeConvertersMap.put(ActionDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Returns a new empty set: no auto-migration spec classes are needed.
   */
  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * The spec map argument is not read. The result has no migrations.
   */
  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over a zero-length array is fixed-size, so adding to this list throws
    // UnsupportedOperationException.
    List<Migration> migrations = Arrays.asList(new Migration[0]);
    return migrations;
  }
}
