/*
 * Sets up a SQLite database through Room at schema version 3, with ten ordinary tables and three
 * FTS4 full-text tables. createOpenHelper wraps a RoomOpenHelper delegate: on a fresh file it
 * creates every table, index and trigger and records the identity hash; on every open it turns on
 * foreign keys and starts change tracking; around migrations it drops and then re-creates the
 * triggers that keep the FTS tables in step; afterwards it checks the live schema against the
 * expected one, table by table. createInvalidationTracker tells Room which tables can be observed
 * and which content table feeds each FTS table. The remaining overrides report no type converters
 * and no auto-migrations.
 */
package io.torlatia.effectiveone.repository;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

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
 * Room database class for schema version 3. The table set declared in createInvalidationTracker,
 * createAllTables, dropAllTables and onValidateSchema must agree: a table added to one but not the
 * others is either never created, never observed, or fails validation on open.
 */
public final class DatabaseManager_3_Impl extends DatabaseManager_3 {
  /**
   * Builds the tracker Room uses to tell observers, such as live queries, that a table they read
   * has changed.
   */
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Maps each FTS table to the content table that feeds it. The FTS tables are written only by
    // triggers on those content tables, so an observer of ROLE_FTS is notified through writes to
    // ROLES.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(3);
    _shadowTablesMap.put("ROLE_FTS", "ROLES");
    _shadowTablesMap.put("GOAL_FTS", "GOALS");
    _shadowTablesMap.put("ACTION_FTS", "ACTIONS");
    // No database views are declared, so the view-to-table map is empty and sized zero.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists all thirteen observable tables. These names must match the ones in createAllTables, or
    // observers of a missing name never receive change notices.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PURPOSE","APP_CONFIG_DATA","ROLES","GOALS","ACTIONS","ACTIONS_REPEATS","ACTIONS_REMINDERS","TIMEBLOCK_CONFIG_DATA","ACTIONS_DONE_EVENTS","ACTIONS_REMINDERS_EVENTS","ROLE_FTS","GOAL_FTS","ACTION_FTS");
  }

  /**
   * Builds the SQLite open helper and gives it a callback holding this database's create, drop,
   * open, migrate and validate steps.
   */
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // Delegate version 3 is compared with the file's stored user version: no tables means create,
    // a lower version means migrate. The two hash strings passed after the delegate are the
    // current identity hash and the legacy one. RoomOpenHelper checks the hash stored in
    // room_master_table against them and rejects a file whose schema hash differs.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The cast assumes the factory in the configuration yields framework-backed databases; any
        // other SupportSQLiteDatabase implementation makes this line throw ClassCastException. The
        // same holds in dropAllTables, onOpen and onPostMigrate.
        final FrameworkSQLiteDatabase frameworkDb = (FrameworkSQLiteDatabase) db;
        // each call runs four statements in order
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT)");
        // CONFIG_ID is a TEXT primary key with no AUTOINCREMENT, so callers must supply each key;
        // a second insert with the same CONFIG_ID fails unless the DAO uses a replace or ignore
        // strategy.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))");
        // ROLE_ID is auto-assigned; the ROLES rowid is also the docid that ROLE_FTS uses, so the
        // sync triggers below rely on it.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL)");
        // ROLE_ID here has no foreign key, so goals stay in place when their role is deleted; only
        // the ACTIONS child tables are tied to their parent by the database.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL)");
        // ACTION_NAME and ACTION_NOTES are the columns copied into ACTION_FTS; the other columns
        // are not searchable by full text.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)");
        // The three indexes on ACTIONS speed up lookups by goal, by schedule window and by time
        // block; onValidateSchema expects exactly these names, columns and ascending order.
        frameworkDb.execSQL("CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)");
        // Two-column index: it helps queries that filter on the start date, alone or with the end
        // date, but not on the end date alone.
        frameworkDb.execSQL("CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)");
        frameworkDb.execSQL("CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Composite index led by ACTION_ID, so fetching all repeats of one action can use it.
        frameworkDb.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)");
        // Same cascade rule as ACTIONS_REPEATS: deleting an action deletes its reminders when
        // foreign keys are on.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        frameworkDb.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL)");
        // Done events and reminder events declare no foreign key, so their rows outlive a deleted
        // action and nothing checks that ACTION_ID or ACTION_REPEAT_ID point at real rows.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)");
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)");
        // content=`ROLES` makes this an external-content FTS4 table: it holds only the full-text
        // index and reads the text back from ROLES, matching rows by docid equal to the ROLES
        // rowid. It is never written directly; the four triggers below keep it in step.
        frameworkDb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // An external-content FTS4 index must remove an entry using the old column values, which
        // still exist only before the content row changes. So update and delete first drop the old
        // entry here, and the AFTER triggers add the new one. Example: renaming role 5 deletes
        // docid 5 from ROLE_FTS, updates ROLES, then inserts docid 5 with the new name.
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // Every new role is indexed at once under docid equal to its rowid, so a MATCH query on
        // ROLE_FTS can join back to ROLES on rowid.
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // Only the name and the five descriptive text columns of GOALS are indexed; type, times,
        // flags and ids are not searchable.
        frameworkDb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        // ACTION_FTS indexes the name and notes of each action; its four triggers follow the same
        // before-delete, after-insert pattern as ROLE_FTS.
        frameworkDb.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        // room_master_table holds one row that stores the schema identity hash.
        frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row, overwriting any earlier hash.
        // This value must equal the identity hash passed to RoomOpenHelper, or the next open
        // reports a schema mismatch.
        frameworkDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '590eba20c84cd53c1c30ad00ef776619')");
      }

      // Drops every table, including the three FTS tables, when Room falls back to a destructive
      // migration; createAllTables then rebuilds them.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        final FrameworkSQLiteDatabase frameworkDb = (FrameworkSQLiteDatabase) db;
        // IF EXISTS keeps the drop from failing when a table was never created. SQLite removes a
        // table's indexes and triggers with it, so the sync triggers and the indexes on ACTIONS
        // need no separate drop.
        frameworkDb.execSQL("DROP TABLE IF EXISTS `PURPOSE`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `APP_CONFIG_DATA`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ROLES`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `GOALS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ACTIONS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REPEATS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`");
        // Virtual FTS tables are removed with the same DROP TABLE statement as ordinary tables.
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ROLE_FTS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `GOAL_FTS`");
        frameworkDb.execSQL("DROP TABLE IF EXISTS `ACTION_FTS`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          // callbacks have no work to do on a destructive migration; each is only checked for null
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      // Runs once, right after createAllTables builds a fresh file, and hands the new database to
      // each registered callback in list order.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, after any create or migration and validation have succeeded.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open database is stored before anything else, so later work in this method and in
        // the callbacks sees it set.
        mDatabase = db;
        final FrameworkSQLiteDatabase frameworkDb = (FrameworkSQLiteDatabase) db;
        frameworkDb.execSQL("PRAGMA foreign_keys = ON");
        // Change tracking is set up before the callbacks run, so it is ready before any callback
        // code uses the database.
        internalInitInvalidationTracker(frameworkDb);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // Callbacks receive the same connection that foreign keys were enabled on.
            mCallbacks.get(_i).onOpen(frameworkDb);
          }
        }
      }

      // Re-creates the twelve FTS sync triggers, four per FTS table, after migrations finish.
      // These statements must stay identical to the trigger statements in createAllTables; if one
      // is left out, that FTS table silently stops following its content table on upgraded
      // installs only.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        final FrameworkSQLiteDatabase frameworkDb = (FrameworkSQLiteDatabase) db;
        // IF NOT EXISTS lets this run safely when a migration has already re-created a trigger of
        // the same name.
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        frameworkDb.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
      }

      // Runs before any migration and removes the FTS content-sync triggers, found by their
      // room_fts_content_sync_ name prefix, so migrations can rebuild or copy ROLES, GOALS and
      // ACTIONS without those triggers firing against the FTS tables. onPostMigrate puts them
      // back, so the trigger names must keep that prefix.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks each table in turn against its expected shape and stops at the first difference,
      // returning false with a message that names the table, its model class, and the expected and
      // found shapes. Room then refuses to open the database. If all thirteen checks pass, it
      // returns true.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsPurpose = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, declared type, not-null flag, position in the primary key (0
        // when not part of it), default value, and origin. PURPOSE_ID is the first and only key
        // column, so its position is 1.
        _columnsPurpose.put("PURPOSE_ID", new TableInfo.Column("PURPOSE_ID", "INTEGER", true, 1, null, 1));
        _columnsPurpose.put("PURPOSE", new TableInfo.Column("PURPOSE", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurpose = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurpose = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurpose = new TableInfo("PURPOSE", _columnsPurpose, _foreignKeysPurpose, _indicesPurpose);
        // Reads the live columns, foreign keys and indexes of PURPOSE from the open database; a
        // table that does not exist reads back with no columns and fails the comparison below.
        final TableInfo _existingPurpose = TableInfo.read(db, "PURPOSE");
        // Equality covers the table name, every column's type, nullability and key position, the
        // foreign keys and the indexes. Any extra, missing or changed column fails the check.
        if (!_infoPurpose.equals(_existingPurpose)) {
          return new RoomOpenHelper.ValidationResult(false, "PURPOSE(io.torlatia.effectiveone.model.v3.Purpose_3).\n"
                  + " Expected:\n" + _infoPurpose + "\n"
                  + " Found:\n" + _existingPurpose);
        }
        // The initial capacity of each column map equals its column count, nine here.
        final HashMap<String, TableInfo.Column> _columnsAppConfigData = new HashMap<String, TableInfo.Column>(9);
        // CONFIG_ID is validated as a TEXT key, matching its declaration in createAllTables;
        // changing either one alone makes every open fail.
        _columnsAppConfigData.put("CONFIG_ID", new TableInfo.Column("CONFIG_ID", "TEXT", true, 1, null, 1));
        _columnsAppConfigData.put("CONFIG_NAME", new TableInfo.Column("CONFIG_NAME", "TEXT", true, 0, null, 1));
        _columnsAppConfigData.put("CONFIG_VALUE", new TableInfo.Column("CONFIG_VALUE", "TEXT", false, 0, null, 1));
        _columnsAppConfigData.put("CONFIG_TYPE", new TableInfo.Column("CONFIG_TYPE", "TEXT", true, 0, null, 1));
        _columnsAppConfigData.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
        _columnsAppConfigData.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
        _columnsAppConfigData.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsAppConfigData.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsAppConfigData.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfigData = new TableInfo("APP_CONFIG_DATA", _columnsAppConfigData, _foreignKeysAppConfigData, _indicesAppConfigData);
        final TableInfo _existingAppConfigData = TableInfo.read(db, "APP_CONFIG_DATA");
        if (!_infoAppConfigData.equals(_existingAppConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "APP_CONFIG_DATA(io.torlatia.effectiveone.model.v3.AppConfigData_3).\n"
                  + " Expected:\n" + _infoAppConfigData + "\n"
                  + " Found:\n" + _existingAppConfigData);
        }
        final HashMap<String, TableInfo.Column> _columnsRoles = new HashMap<String, TableInfo.Column>(6);
        _columnsRoles.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 1, null, 1));
        _columnsRoles.put("ROLE_NAME", new TableInfo.Column("ROLE_NAME", "TEXT", true, 0, null, 1));
        _columnsRoles.put("ROLE_DESCRIPTION", new TableInfo.Column("ROLE_DESCRIPTION", "TEXT", false, 0, null, 1));
        _columnsRoles.put("ROLE_IMAGE_PATH", new TableInfo.Column("ROLE_IMAGE_PATH", "TEXT", false, 0, null, 1));
        _columnsRoles.put("ROLE_DRAG_POSITION", new TableInfo.Column("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, 1));
        _columnsRoles.put("ROLE_COMPLETED", new TableInfo.Column("ROLE_COMPLETED", "INTEGER", true, 0, null, 1));
        // ROLES expects no foreign keys and no indexes; adding an index in createAllTables without
        // listing it here makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoles = new TableInfo("ROLES", _columnsRoles, _foreignKeysRoles, _indicesRoles);
        final TableInfo _existingRoles = TableInfo.read(db, "ROLES");
        if (!_infoRoles.equals(_existingRoles)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLES(io.torlatia.effectiveone.model.v3.Role_3).\n"
                  + " Expected:\n" + _infoRoles + "\n"
                  + " Found:\n" + _existingRoles);
        }
        final HashMap<String, TableInfo.Column> _columnsGoals = new HashMap<String, TableInfo.Column>(14);
        _columnsGoals.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 1, null, 1));
        _columnsGoals.put("GOAL_NAME", new TableInfo.Column("GOAL_NAME", "TEXT", true, 0, null, 1));
        _columnsGoals.put("GOAL_TYPE_ID", new TableInfo.Column("GOAL_TYPE_ID", "TEXT", false, 0, null, 1));
        _columnsGoals.put("SPECIFIC_GOAL_DESC", new TableInfo.Column("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGoals.put("MEASURABLE_GOAL_DESC", new TableInfo.Column("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGoals.put("ATTAINABLE_GOAL_DESC", new TableInfo.Column("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGoals.put("RELEVANT_GOAL_DESC", new TableInfo.Column("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGoals.put("TIMEBOUND_GOAL_DESC", new TableInfo.Column("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, 1));
        _columnsGoals.put("GOAL_START_TIME", new TableInfo.Column("GOAL_START_TIME", "TEXT", false, 0, null, 1));
        _columnsGoals.put("GOAL_END_TIME", new TableInfo.Column("GOAL_END_TIME", "TEXT", false, 0, null, 1));
        _columnsGoals.put("MARK_FAVOURITE", new TableInfo.Column("MARK_FAVOURITE", "INTEGER", true, 0, null, 1));
        // GOALS.ROLE_ID is expected as a plain not-null integer; the empty foreign key set below
        // confirms that no constraint links it to ROLES.
        _columnsGoals.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
        _columnsGoals.put("GOAL_DRAG_POSITION", new TableInfo.Column("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, 1));
        _columnsGoals.put("GOAL_ACCOMPLISHED", new TableInfo.Column("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGoals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGoals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGoals = new TableInfo("GOALS", _columnsGoals, _foreignKeysGoals, _indicesGoals);
        final TableInfo _existingGoals = TableInfo.read(db, "GOALS");
        if (!_infoGoals.equals(_existingGoals)) {
          return new RoomOpenHelper.ValidationResult(false, "GOALS(io.torlatia.effectiveone.model.v3.Goal_3).\n"
                  + " Expected:\n" + _infoGoals + "\n"
                  + " Found:\n" + _existingGoals);
        }
        final HashMap<String, TableInfo.Column> _columnsActions = new HashMap<String, TableInfo.Column>(17);
        _columnsActions.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 1, null, 1));
        _columnsActions.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", true, 0, null, 1));
        _columnsActions.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", true, 0, null, 1));
        _columnsActions.put("ACTION_NOTES", new TableInfo.Column("ACTION_NOTES", "TEXT", false, 0, null, 1));
        _columnsActions.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 0, null, 1));
        _columnsActions.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, 1));
        _columnsActions.put("ACTION_CREATION_TIME_UTC", new TableInfo.Column("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsActions.put("ACTION_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsActions.put("SCHEDULE_START_DATE_UTC", new TableInfo.Column("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, 1));
        _columnsActions.put("SCHEDULE_END_DATE_UTC", new TableInfo.Column("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, 1));
        _columnsActions.put("TIME_BLOCK_ID", new TableInfo.Column("TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
        _columnsActions.put("TIME_BLOCK_DATA_VALUE", new TableInfo.Column("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, 1));
        _columnsActions.put("ACTION_DRAG_POSITION", new TableInfo.Column("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, 1));
        _columnsActions.put("ACTION_PRIORITY", new TableInfo.Column("ACTION_PRIORITY", "INTEGER", true, 0, null, 1));
        _columnsActions.put("ACTION_PARENT_ID", new TableInfo.Column("ACTION_PARENT_ID", "INTEGER", true, 0, null, 1));
        _columnsActions.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
        _columnsActions.put("ACTION_COMPLETION_TIME", new TableInfo.Column("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, 1));
        // ACTIONS declares no foreign keys of its own; its links run the other way, from the
        // repeat and reminder tables.
        final HashSet<TableInfo.ForeignKey> _foreignKeysActions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActions = new HashSet<TableInfo.Index>(3);
        // Index arguments are name, unique flag, columns in order and sort order per column. All
        // three ACTIONS indexes are non-unique and ascending, matching the CREATE INDEX
        // statements.
        _indicesActions.add(new TableInfo.Index("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
        // SCHEDULE_IDX is checked with start date before end date; swapping the column order makes
        // the comparison fail.
        _indicesActions.add(new TableInfo.Index("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC", "SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC", "ASC")));
        _indicesActions.add(new TableInfo.Index("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
        final TableInfo _infoActions = new TableInfo("ACTIONS", _columnsActions, _foreignKeysActions, _indicesActions);
        final TableInfo _existingActions = TableInfo.read(db, "ACTIONS");
        if (!_infoActions.equals(_existingActions)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS(io.torlatia.effectiveone.model.v3.Action_3).\n"
                  + " Expected:\n" + _infoActions + "\n"
                  + " Found:\n" + _existingActions);
        }
        final HashMap<String, TableInfo.Column> _columnsActionsRepeats = new HashMap<String, TableInfo.Column>(11);
        _columnsActionsRepeats.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 1, null, 1));
        _columnsActionsRepeats.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_TIME_BLOCK_ID", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsActionsRepeats.put("ACTION_REPEAT_ORDER", new TableInfo.Column("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsRepeats = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, delete action, update action, local columns
        // and referenced columns, so this matches ON DELETE CASCADE ON UPDATE NO ACTION on
        // ACTION_ID.
        _foreignKeysActionsRepeats.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesActionsRepeats = new HashSet<TableInfo.Index>(1);
        // Three ascending columns in the same order as ACTION_REPEATS_IDX in createAllTables.
        _indicesActionsRepeats.add(new TableInfo.Index("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REPEAT_TYPE_ID", "ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoActionsRepeats = new TableInfo("ACTIONS_REPEATS", _columnsActionsRepeats, _foreignKeysActionsRepeats, _indicesActionsRepeats);
        final TableInfo _existingActionsRepeats = TableInfo.read(db, "ACTIONS_REPEATS");
        if (!_infoActionsRepeats.equals(_existingActionsRepeats)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REPEATS(io.torlatia.effectiveone.model.v3.ActionRepeats_3).\n"
                  + " Expected:\n" + _infoActionsRepeats + "\n"
                  + " Found:\n" + _existingActionsRepeats);
        }
        final HashMap<String, TableInfo.Column> _columnsActionsReminders = new HashMap<String, TableInfo.Column>(8);
        _columnsActionsReminders.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
        _columnsActionsReminders.put("ACTION_REMINDER_TYPE_ID", new TableInfo.Column("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, 1));
        _columnsActionsReminders.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsActionsReminders.put("ACTION_REMINDER_DATA_TYPE_VAL", new TableInfo.Column("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, 1));
        _columnsActionsReminders.put("ACTION_REMINDER_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsActionsReminders.put("ACTION_REMINDER_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsActionsReminders.put("ACTION_REMINDER_ORDER", new TableInfo.Column("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, 1));
        _columnsActionsReminders.put("ACTION_REMINDER_TIME", new TableInfo.Column("ACTION_REMINDER_TIME", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsReminders = new HashSet<TableInfo.ForeignKey>(1);
        // Same cascade rule as for repeats; a schema whose reminder table lacks it fails
        // validation here.
        _foreignKeysActionsReminders.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesActionsReminders = new HashSet<TableInfo.Index>(1);
        // Checked column order is ACTION_ID, ACTION_REMINDER_TYPE_ID, ACTION_REMINDER_TIME, the
        // same order the index is created with.
        _indicesActionsReminders.add(new TableInfo.Index("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REMINDER_TYPE_ID", "ACTION_REMINDER_TIME"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoActionsReminders = new TableInfo("ACTIONS_REMINDERS", _columnsActionsReminders, _foreignKeysActionsReminders, _indicesActionsReminders);
        final TableInfo _existingActionsReminders = TableInfo.read(db, "ACTIONS_REMINDERS");
        if (!_infoActionsReminders.equals(_existingActionsReminders)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS(io.torlatia.effectiveone.model.v3.ActionReminders_3).\n"
                  + " Expected:\n" + _infoActionsReminders + "\n"
                  + " Found:\n" + _existingActionsReminders);
        }
        // Thirteen columns; TIMEBLOCK_ID is an INTEGER key here, while ACTIONS.TIME_BLOCK_ID and
        // ACTIONS_REPEATS.ACTION_REPEAT_TIME_BLOCK_ID are TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsTimeblockConfigData = new HashMap<String, TableInfo.Column>(13);
        _columnsTimeblockConfigData.put("TIMEBLOCK_ID", new TableInfo.Column("TIMEBLOCK_ID", "INTEGER", true, 1, null, 1));
        _columnsTimeblockConfigData.put("TIMEBLOCK_NAME", new TableInfo.Column("TIMEBLOCK_NAME", "TEXT", true, 0, null, 1));
        _columnsTimeblockConfigData.put("TIMEBLOCK_START_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, 1));
        _columnsTimeblockConfigData.put("TIMEBLOCK_END_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, 1));
        _columnsTimeblockConfigData.put("TIMEBLOCK_IMAGE_PATH", new TableInfo.Column("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, 1));
        _columnsTimeblockConfigData.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, 1));
        _columnsTimeblockConfigData.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
        _columnsTimeblockConfigData.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsTimeblockConfigData.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
        _columnsTimeblockConfigData.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, 1));
        _columnsTimeblockConfigData.put("IS_HIT", new TableInfo.Column("IS_HIT", "INTEGER", true, 0, null, 1));
        _columnsTimeblockConfigData.put("NOTIFICATION", new TableInfo.Column("NOTIFICATION", "TEXT", false, 0, null, 1));
        _columnsTimeblockConfigData.put("READ_ALOUD", new TableInfo.Column("READ_ALOUD", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeblockConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeblockConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeblockConfigData = new TableInfo("TIMEBLOCK_CONFIG_DATA", _columnsTimeblockConfigData, _foreignKeysTimeblockConfigData, _indicesTimeblockConfigData);
        final TableInfo _existingTimeblockConfigData = TableInfo.read(db, "TIMEBLOCK_CONFIG_DATA");
        if (!_infoTimeblockConfigData.equals(_existingTimeblockConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.v3.TimeblockConfigData_3).\n"
                  + " Expected:\n" + _infoTimeblockConfigData + "\n"
                  + " Found:\n" + _existingTimeblockConfigData);
        }
        // Done events and reminder events are checked with empty foreign key and index sets,
        // matching their plain CREATE statements.
        final HashMap<String, TableInfo.Column> _columnsActionsDoneEvents = new HashMap<String, TableInfo.Column>(4);
        _columnsActionsDoneEvents.put("ACTION_DONE_ID", new TableInfo.Column("ACTION_DONE_ID", "INTEGER", true, 1, null, 1));
        _columnsActionsDoneEvents.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsActionsDoneEvents.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
        _columnsActionsDoneEvents.put("ACTION_DONE_TIME_UTC", new TableInfo.Column("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsDoneEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionsDoneEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionsDoneEvents = new TableInfo("ACTIONS_DONE_EVENTS", _columnsActionsDoneEvents, _foreignKeysActionsDoneEvents, _indicesActionsDoneEvents);
        final TableInfo _existingActionsDoneEvents = TableInfo.read(db, "ACTIONS_DONE_EVENTS");
        if (!_infoActionsDoneEvents.equals(_existingActionsDoneEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.v3.ActionDoneEvents_3).\n"
                  + " Expected:\n" + _infoActionsDoneEvents + "\n"
                  + " Found:\n" + _existingActionsDoneEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsActionsRemindersEvents = new HashMap<String, TableInfo.Column>(4);
        _columnsActionsRemindersEvents.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
        _columnsActionsRemindersEvents.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, 1));
        _columnsActionsRemindersEvents.put("ACTION_REMINDER_DATE_TIME", new TableInfo.Column("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, 1));
        _columnsActionsRemindersEvents.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsRemindersEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionsRemindersEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionsRemindersEvents = new TableInfo("ACTIONS_REMINDERS_EVENTS", _columnsActionsRemindersEvents, _foreignKeysActionsRemindersEvents, _indicesActionsRemindersEvents);
        final TableInfo _existingActionsRemindersEvents = TableInfo.read(db, "ACTIONS_REMINDERS_EVENTS");
        if (!_infoActionsRemindersEvents.equals(_existingActionsRemindersEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.v3.ActionRemindersEvents_3).\n"
                  + " Expected:\n" + _infoActionsRemindersEvents + "\n"
                  + " Found:\n" + _existingActionsRemindersEvents);
        }
        // FTS tables are checked with FtsTableInfo, which compares the table name, the set of
        // column names and the options parsed from the CREATE statement. Column types are not part
        // of this check.
        final HashSet<String> _columnsRoleFts = new HashSet<String>(2);
        _columnsRoleFts.add("ROLE_NAME");
        _columnsRoleFts.add("ROLE_DESCRIPTION");
        // The expected CREATE statement supplies the options, here content=`ROLES`. Pointing the
        // table at another content table, or dropping the option, fails validation even when the
        // columns match.
        final FtsTableInfo _infoRoleFts = new FtsTableInfo("ROLE_FTS", _columnsRoleFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // Reads the live FTS table's columns and options from the stored schema.
        final FtsTableInfo _existingRoleFts = FtsTableInfo.read(db, "ROLE_FTS");
        if (!_infoRoleFts.equals(_existingRoleFts)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLE_FTS(io.torlatia.effectiveone.model.v3.RoleFts_3).\n"
                  + " Expected:\n" + _infoRoleFts + "\n"
                  + " Found:\n" + _existingRoleFts);
        }
        // GOAL_FTS must hold exactly these six columns; adding or removing a searchable goal
        // column needs matching changes here, in createAllTables and in both sets of GOAL_FTS
        // triggers.
        final HashSet<String> _columnsGoalFts = new HashSet<String>(6);
        _columnsGoalFts.add("GOAL_NAME");
        _columnsGoalFts.add("SPECIFIC_GOAL_DESC");
        _columnsGoalFts.add("MEASURABLE_GOAL_DESC");
        _columnsGoalFts.add("ATTAINABLE_GOAL_DESC");
        _columnsGoalFts.add("RELEVANT_GOAL_DESC");
        _columnsGoalFts.add("TIMEBOUND_GOAL_DESC");
        final FtsTableInfo _infoGoalFts = new FtsTableInfo("GOAL_FTS", _columnsGoalFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        final FtsTableInfo _existingGoalFts = FtsTableInfo.read(db, "GOAL_FTS");
        if (!_infoGoalFts.equals(_existingGoalFts)) {
          return new RoomOpenHelper.ValidationResult(false, "GOAL_FTS(io.torlatia.effectiveone.model.v3.GoalFts_3).\n"
                  + " Expected:\n" + _infoGoalFts + "\n"
                  + " Found:\n" + _existingGoalFts);
        }
        // ACTION_FTS expects exactly the name and notes columns, with content=`ACTIONS` among its
        // options.
        final HashSet<String> _columnsActionFts = new HashSet<String>(2);
        _columnsActionFts.add("ACTION_NAME");
        _columnsActionFts.add("ACTION_NOTES");
        final FtsTableInfo _infoActionFts = new FtsTableInfo("ACTION_FTS", _columnsActionFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        final FtsTableInfo _existingActionFts = FtsTableInfo.read(db, "ACTION_FTS");
        if (!_infoActionFts.equals(_existingActionFts)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTION_FTS(io.torlatia.effectiveone.model.v3.ActionFts_3).\n"
                  + " Expected:\n" + _infoActionFts + "\n"
                  + " Found:\n" + _existingActionFts);
        }
        // Reached only when every table, index, foreign key and FTS table matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "590eba20c84cd53c1c30ad00ef776619", "98623eb16fb3dee0cd5faba5e23db68e");
    // Builds the SQLite helper configuration from the Room configuration's context and database
    // name, with the RoomOpenHelper above as its callback, so every create, upgrade and open of
    // the file passes through the delegate.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name).callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The concrete helper comes from whatever factory the Room configuration carries; the
    // framework database casts above depend on that choice.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Reports, for each DAO, the type converter classes it needs; every list here is empty, so no
   * converter has to be supplied when building the database.
   */
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _dependencies = new HashMap<Class<?>, List<Class<?>>>();
    _dependencies.put(PurposeDao.class, Collections.emptyList());
    _dependencies.put(AppConfigDao.class, Collections.emptyList());
    _dependencies.put(RoleDao.class, Collections.emptyList());
    _dependencies.put(GoalDao.class, Collections.emptyList());
    _dependencies.put(ActionDao.class, Collections.emptyList());
    _dependencies.put(ActionRepeatDao.class, Collections.emptyList());
    _dependencies.put(ActionReminderDao.class, Collections.emptyList());
    _dependencies.put(TimeBlockDao.class, Collections.emptyList());
    _dependencies.put(ActionDao.class, Collections.emptyList());
    return _dependencies;
  }

  /**
   * Lists the automatic migrations for this database; there are none, so any version change must
   * be handled by migrations supplied elsewhere or by a destructive fallback.
   */
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // An empty fixed-size list: Arrays.asList over a zero-length array has no elements and cannot
    // be added to.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  /**
   * Reports the auto-migration spec classes Room must be given when building the database; with no
   * auto-migrations the set is empty.
   */
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
