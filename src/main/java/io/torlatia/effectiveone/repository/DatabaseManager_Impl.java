/*
 * Defines the SQLite schema of the app's Room database, the hooks Room calls to create, open,
 * migrate, validate and wipe it, and one lazily built DAO object per DAO type. createOpenHelper
 * wraps an anonymous RoomOpenHelper.Delegate whose callbacks build fifteen tables: twelve ordinary
 * tables and three FTS4 search tables that triggers keep in step with ROLES, GOALS and ACTIONS. It
 * then hands that callback to the configured SQLite helper factory. The table list reappears in
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so a schema
 * change must be made in each place, and the identity hash stored in room_master_table must change
 * with it. Each DAO getter caches its object in a volatile field, guarded by a lock on this
 * instance.
 */
package io.torlatia.effectiveone.repository;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.action.ActionDao;
import app.action.ActionDao_Impl;
import app.action.ActionReminderDao;
import app.action.ActionReminderDao_Impl;
import app.action.ActionRepeatDao;
import app.action.ActionRepeatDao_Impl;
import app.action.ActivityLogDao;
import app.action.ActivityLogDao_Impl;
import app.action.AppConfigDao;
import app.action.AppConfigDao_Impl;
import app.action.GoalDao;
import app.action.GoalDao_Impl;
import app.action.PurposeDao;
import app.action.PurposeDao_Impl;
import app.action.RoleDao;
import app.action.RoleDao_Impl;
import app.action.TemplateDao;
import app.action.TemplateDao_Impl;
import app.action.TimeBlockDao;
import app.action.TimeBlockDao_Impl;
import app.action.ItemDao;
import app.action.PlannerDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete DatabaseManager; the inherited state used below (mDatabase, mCallbacks, the open helper
 * and the transaction methods) comes from the superclass.
 */
public final class DatabaseManager_Impl extends DatabaseManager {
  /**
   * Cached DAO objects, one per field, each null until its getter first runs. They are volatile so
   * the unlocked null check in a getter sees a fully built object once another thread has stored
   * it; without volatile the double-checked locking in the getters is not sound. plannerDao holds
   * the PurposeDao_Impl returned by getPlannerDao.
   */
  public volatile PurposeDao_Impl plannerDao;

  public volatile TimeBlockDao_Impl timeBlockDao;

  /**
   * Holds the RoleDao_Impl returned by getRoleAssignmentDao.
   */
  public volatile RoleDao_Impl roleDao;

  /**
   * Holds the GoalDao_Impl returned by getRoleDao.
   */
  public volatile GoalDao_Impl goalDao;

  /**
   * Holds the ActionDao_Impl returned by getGoalDao.
   */
  public volatile ActionDao_Impl actionDao;

  /**
   * Holds the ActionRepeatDao_Impl returned by getNoteDao.
   */
  public volatile ActionRepeatDao_Impl actionRepeatDao;

  /**
   * Holds the ActionReminderDao_Impl returned by getActionDao.
   */
  public volatile ActionReminderDao_Impl actionReminderDao;

  /**
   * Holds the ActivityLogDao_Impl returned by getAttachmentDao.
   */
  public volatile ActivityLogDao_Impl activityLogDaoDao;

  /**
   * Holds the TemplateDao_Impl returned by getThemeDao.
   */
  public volatile TemplateDao_Impl templateDaoDao;

  /**
   * Holds the AppConfigDao_Impl returned by getConfigDao.
   */
  public volatile AppConfigDao_Impl appConfigDaoDao;

  /**
   * Declared with the concrete PlannerDaoImpl type, while getReminderDao hands it out as an
   * ItemDao.
   */
  public volatile PlannerDaoImpl itemDao;

  /**
   * RoomDatabase calls this while it initializes, passing the builder's configuration. It does not
   * open the file; it returns a helper that opens the file on first use and runs the delegate
   * callbacks below at that point.
   */
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 6 passed to Delegate is the schema version the helper opens the file at. A new file gets
    // createAllTables and then onCreate. A file stamped with a lower version goes through the
    // migrations in config, or through a destructive rebuild via dropAllTables when that fallback
    // is allowed. Either path is bracketed by onPreMigrate and onPostMigrate and followed by
    // onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      // Runs once on an empty file. Every statement uses IF NOT EXISTS, and together they must
      // produce exactly the columns, indices and foreign keys that onValidateSchema expects, or
      // the next validation fails.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Timestamps throughout this schema are TEXT columns, so ordering and range comparisons on
        // them compare strings. AUTOINCREMENT stops SQLite from reusing the id of a deleted row,
        // and it keeps a sqlite_sequence entry per table to do so.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT, `CREATION_TIME_UTC` TEXT NOT NULL, `UPDATE_TIME_UTC` TEXT NOT NULL)");
        // APP_CONFIG_DATA is keyed by a TEXT CONFIG_ID with no autoincrement, so callers must
        // supply the id, and a second row with the same id violates the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))");
        // TIMEBLOCK_CONFIG_DATA declares no foreign keys. GOAL_ID and TEMPLATE_ID are not checked
        // against GOALS or TEMPLATES, and removing a goal or template leaves these rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL, `GOAL_ID` TEXT, `TEMPLATE_ID` INTEGER NOT NULL)");
        // ROLE_ID is an INTEGER PRIMARY KEY, so it is the rowid; the ROLE_FTS triggers below use
        // that rowid as the docid of each index entry.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL, `CREATION_TIME_UTC` TEXT NOT NULL, `UPDATE_TIME_UTC` TEXT NOT NULL)");
        // GOAL_NAME and the five *_GOAL_DESC columns are the ones copied into GOAL_FTS. ROLE_ID is
        // a plain integer with no foreign key, so deleting a role does not touch its goals.
        db.execSQL("CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL, `CREATION_TIME_UTC` TEXT NOT NULL, `UPDATE_TIME_UTC` TEXT NOT NULL)");
        // GOAL_ID, ROLE_ID and ACTION_PARENT_ID are NOT NULL integers without foreign keys: a
        // caller must store some number in each, and the database does not check that the
        // referenced row exists. ACTIONS is the parent of the two cascading child tables below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)");
        // Single-column index for lookups by GOAL_ID. Its name, column and sort order must match
        // the TableInfo.Index entries in onValidateSchema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)");
        // A filter on both schedule dates, or on the start date alone, can seek through this
        // index. SQLite seeks by the leading column, so a filter on the end date alone does not
        // get that seek.
        db.execSQL("CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
        // ON DELETE CASCADE: deleting the ACTIONS row with ACTION_ID 7 also deletes every
        // ACTIONS_REPEATS row whose ACTION_ID is 7, but only on connections where foreign_keys is
        // ON, as onOpen sets it. Under the same setting, inserting a repeat whose ACTION_ID
        // matches no action fails with a constraint error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // ACTION_ID leads this index, so it also serves the child lookup SQLite makes when an
        // ACTIONS row is deleted and the cascade must find that action's repeats.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)");
        // Same cascade rule as ACTIONS_REPEATS: an action's reminders are deleted together with
        // the action.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // ACTION_ID leads, as in ACTION_REPEATS_IDX, so the cascading delete finds an action's
        // reminders through this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
        // The two event tables carry ACTION_ID and ACTION_REPEAT_ID without foreign keys. Their
        // rows stay after the action or repeat they name is deleted, and the cascades above do not
        // reach them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)");
        // ACTION_REMINDER_ID is this table's own autoincrement key; no constraint ties it to
        // ACTIONS_REMINDERS.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)");
        // External-content FTS4 table: it stores only the search index and reads ROLE_NAME and
        // ROLE_DESCRIPTION from ROLES by docid, which equals the ROLES rowid. Nothing writes to it
        // automatically, so the four triggers that follow are what keep its index matching ROLES.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // The old entry is removed BEFORE the update because external-content FTS4 reads the
        // current ROLES values to learn which tokens to remove, and after the update those values
        // are gone. Example: renaming a role from Parent to Coach first deletes the Parent tokens,
        // then the AFTER UPDATE trigger adds the Coach ones.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        // Same reason before a delete: once the ROLES row is gone, its tokens can no longer be
        // looked up to remove them.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        // Re-adds the row under its rowid with the NEW values. Paired with the BEFORE UPDATE
        // trigger, an update to any ROLES column, not only an indexed one, rewrites the index
        // entry.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // A role becomes searchable as soon as its row is inserted.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // Same external-content layout for GOALS over six text columns. GOAL_NAME and the five
        // *_GOAL_DESC columns must stay the same set here, in the triggers, in onPostMigrate and
        // in the FtsTableInfo check.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        // Removes a goal's index entry while its old values are still readable, for the same
        // reason as the ROLES trigger.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        // Rebuilds the goal's index entry from NEW values after each update; the next trigger does
        // the same after each insert.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        // ACTION_FTS indexes ACTION_NAME and ACTION_NOTES of ACTIONS with the same four-trigger
        // scheme; each docid is an ACTION_ID.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        // Because of this trigger, every delete from ACTIONS, including those clearAllTables runs,
        // also deletes from ACTION_FTS.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        // The value columns of ACTIVITY_LOGS are free-form TEXT; only TYPE, UPDATED_BY and
        // CREATION_DATE_TIME must be non-null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIVITY_LOGS` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TYPE` TEXT NOT NULL, `VALUE_ID` TEXT, `VALUE` TEXT, `VALUE1` TEXT, `VALUE2` TEXT, `UPDATED_BY` TEXT NOT NULL, `CREATION_DATE_TIME` TEXT NOT NULL)");
        // Every TEMPLATES row needs TEMPLATE_REPEATS_START_TIME_UTC, TEMPLATE_ORDER and
        // IS_DEFAULT; no constraint limits how many rows carry a given IS_DEFAULT value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TEMPLATES` (`TEMPLATE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TEMPLATE_NAME` TEXT NOT NULL, `TEMPLATE_APPLY_DATE_UTC` TEXT, `TEMPLATE_REPEAT_TYPE_ID` TEXT, `TEMPLATE_REPEAT_TYPE_DATA_VAL` TEXT, `TEMPLATE_REPEAT_UNTIL_TYPE_ID` TEXT, `TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `TEMPLATE_CREATION_TIME_UTC` TEXT NOT NULL, `TEMPLATE_UPDATE_TIME_UTC` TEXT NOT NULL, `TEMPLATE_REPEATS_START_TIME_UTC` TEXT NOT NULL, `TEMPLATE_ORDER` INTEGER NOT NULL, `IS_DEFAULT` INTEGER NOT NULL)");
        // room_master_table holds one row, id 42, with the schema's identity hash. RoomOpenHelper
        // reads it on each open and refuses a file whose stored hash differs from the one passed
        // to its constructor, so a file built from another schema at the same version is not
        // silently used.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps this a single row even when createAllTables reruns after
        // dropAllTables. The string must equal the first hash argument passed to the
        // RoomOpenHelper constructor.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e3b109db5dfbe06c088b29d08b1c600')");
      }

      // Used for destructive rebuilds: it drops the fifteen tables, and the helper then calls
      // createAllTables. Dropping a table also drops its indices and triggers, so neither needs a
      // statement here. room_master_table is kept, and createAllTables rewrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `PURPOSE`");
        db.execSQL("DROP TABLE IF EXISTS `APP_CONFIG_DATA`");
        db.execSQL("DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
        db.execSQL("DROP TABLE IF EXISTS `ROLES`");
        db.execSQL("DROP TABLE IF EXISTS `GOALS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTIONS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTIONS_REPEATS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`");
        // Dropping the FTS tables discards their index data; their sync triggers already went when
        // ROLES, GOALS and ACTIONS were dropped above.
        db.execSQL("DROP TABLE IF EXISTS `ROLE_FTS`");
        db.execSQL("DROP TABLE IF EXISTS `GOAL_FTS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTION_FTS`");
        db.execSQL("DROP TABLE IF EXISTS `ACTIVITY_LOGS`");
        db.execSQL("DROP TABLE IF EXISTS `TEMPLATES`");
        // Each registered callback hears onDestructiveMigration only after all data is gone.
        // mCallbacks is null when the builder registered none, which the check covers.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks see the complete, empty schema and
      // can seed rows into it.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open of the file, after any creation or migration, before the helper is
      // handed back to callers.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stored first so the inherited database state is bound to this connection before the
        // tracker and the callbacks use it.
        mDatabase = db;
        // SQLite starts each connection with foreign-key enforcement off, so it is switched on at
        // every open. Without this line, the ON DELETE CASCADE clauses on ACTIONS_REPEATS and
        // ACTIONS_REMINDERS do nothing.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Binds the tracker built by createInvalidationTracker to this connection, before any
        // callback runs.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // FTS sync triggers are dropped before a migration and recreated in onPostMigrate.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // DBUtil.dropFtsSyncTriggers removes the triggers whose names start with
        // room_fts_content_sync_, the prefix all twelve sync triggers here use; a trigger named
        // otherwise would survive into the migration. While the triggers are gone, migration
        // writes to ROLES, GOALS or ACTIONS reach the FTS tables only if the migration writes them
        // itself.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Recreates the twelve sync triggers with statements identical to those in createAllTables,
      // so the two lists must change together. IF NOT EXISTS makes each statement a no-op when a
      // migration has already created that trigger.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
      }

      // RoomOpenHelper stops the open with an exception carrying the message when this returns
      // false after a migration. The tables are checked in turn: the expected shape is built from
      // literals, the actual shape is read from the file, and the first mismatch returns at once,
      // so a broken later table is reported only after the earlier ones match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The map capacity equals the column count. The map is keyed by column name, so the order
        // of columns in the file does not affect this check.
        final HashMap<String, TableInfo.Column> _columnsPURPOSE = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are the name, declared type, not-null flag, primary-key position (1 for
        // the sole key column, 0 for the rest), default value (null, meaning none expected) and
        // the origin marker. The key column is marked not null, matching its NOT NULL declaration.
        _columnsPURPOSE.put("PURPOSE_ID", new TableInfo.Column("PURPOSE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // PURPOSE is this table's only nullable column; a migration that declares it NOT NULL
        // makes validation fail.
        _columnsPURPOSE.put("PURPOSE", new TableInfo.Column("PURPOSE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPURPOSE.put("CREATION_TIME_UTC", new TableInfo.Column("CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPURPOSE.put("UPDATE_TIME_UTC", new TableInfo.Column("UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPURPOSE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPURPOSE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPURPOSE = new TableInfo("PURPOSE", _columnsPURPOSE, _foreignKeysPURPOSE, _indicesPURPOSE);
        final TableInfo _existingPURPOSE = TableInfo.read(db, "PURPOSE");
        // Any difference in a column's name, type affinity, nullability or key position, or in the
        // foreign-key or index sets, fails the check.
        if (!_infoPURPOSE.equals(_existingPURPOSE)) {
          // The message names the table and its entity class and prints both shapes; it becomes
          // the text of the migration error.
          return new RoomOpenHelper.ValidationResult(false, "PURPOSE(io.torlatia.effectiveone.model.Purpose).\n"
                  + " Expected:\n" + _infoPURPOSE + "\n"
                  + " Found:\n" + _existingPURPOSE);
        }
        // CONFIG_ID is a TEXT primary key at position 1, unlike the INTEGER keys of the other
        // tables.
        final HashMap<String, TableInfo.Column> _columnsAPP_CONFIG_DATA = new HashMap<String, TableInfo.Column>(9);
        _columnsAPP_CONFIG_DATA.put("CONFIG_ID", new TableInfo.Column("CONFIG_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("CONFIG_NAME", new TableInfo.Column("CONFIG_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("CONFIG_VALUE", new TableInfo.Column("CONFIG_VALUE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("CONFIG_TYPE", new TableInfo.Column("CONFIG_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPP_CONFIG_DATA.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPP_CONFIG_DATA = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPP_CONFIG_DATA = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPP_CONFIG_DATA = new TableInfo("APP_CONFIG_DATA", _columnsAPP_CONFIG_DATA, _foreignKeysAPP_CONFIG_DATA, _indicesAPP_CONFIG_DATA);
        final TableInfo _existingAPP_CONFIG_DATA = TableInfo.read(db, "APP_CONFIG_DATA");
        if (!_infoAPP_CONFIG_DATA.equals(_existingAPP_CONFIG_DATA)) {
          return new RoomOpenHelper.ValidationResult(false, "APP_CONFIG_DATA(io.torlatia.effectiveone.model.AppConfigData).\n"
                  + " Expected:\n" + _infoAPP_CONFIG_DATA + "\n"
                  + " Found:\n" + _existingAPP_CONFIG_DATA);
        }
        // Fifteen columns, and empty foreign-key and index sets that the file must match exactly;
        // an index added to TIMEBLOCK_CONFIG_DATA by a migration would fail this check.
        final HashMap<String, TableInfo.Column> _columnsTIMEBLOCK_CONFIG_DATA = new HashMap<String, TableInfo.Column>(15);
        _columnsTIMEBLOCK_CONFIG_DATA.put("TIMEBLOCK_ID", new TableInfo.Column("TIMEBLOCK_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("TIMEBLOCK_NAME", new TableInfo.Column("TIMEBLOCK_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("TIMEBLOCK_START_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("TIMEBLOCK_END_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("TIMEBLOCK_IMAGE_PATH", new TableInfo.Column("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("IS_HIT", new TableInfo.Column("IS_HIT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("NOTIFICATION", new TableInfo.Column("NOTIFICATION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("READ_ALOUD", new TableInfo.Column("READ_ALOUD", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTIMEBLOCK_CONFIG_DATA.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTIMEBLOCK_CONFIG_DATA = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTIMEBLOCK_CONFIG_DATA = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTIMEBLOCK_CONFIG_DATA = new TableInfo("TIMEBLOCK_CONFIG_DATA", _columnsTIMEBLOCK_CONFIG_DATA, _foreignKeysTIMEBLOCK_CONFIG_DATA, _indicesTIMEBLOCK_CONFIG_DATA);
        final TableInfo _existingTIMEBLOCK_CONFIG_DATA = TableInfo.read(db, "TIMEBLOCK_CONFIG_DATA");
        if (!_infoTIMEBLOCK_CONFIG_DATA.equals(_existingTIMEBLOCK_CONFIG_DATA)) {
          return new RoomOpenHelper.ValidationResult(false, "TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.TimeblockConfigData).\n"
                  + " Expected:\n" + _infoTIMEBLOCK_CONFIG_DATA + "\n"
                  + " Found:\n" + _existingTIMEBLOCK_CONFIG_DATA);
        }
        // ROLES, GOALS and ACTIONS are validated here as ordinary tables; their FTS tables are
        // checked separately below, and the sync triggers are not checked at all.
        final HashMap<String, TableInfo.Column> _columnsROLES = new HashMap<String, TableInfo.Column>(8);
        _columnsROLES.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("ROLE_NAME", new TableInfo.Column("ROLE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("ROLE_DESCRIPTION", new TableInfo.Column("ROLE_DESCRIPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("ROLE_IMAGE_PATH", new TableInfo.Column("ROLE_IMAGE_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("ROLE_DRAG_POSITION", new TableInfo.Column("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("ROLE_COMPLETED", new TableInfo.Column("ROLE_COMPLETED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("CREATION_TIME_UTC", new TableInfo.Column("CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsROLES.put("UPDATE_TIME_UTC", new TableInfo.Column("UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysROLES = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesROLES = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoROLES = new TableInfo("ROLES", _columnsROLES, _foreignKeysROLES, _indicesROLES);
        final TableInfo _existingROLES = TableInfo.read(db, "ROLES");
        if (!_infoROLES.equals(_existingROLES)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLES(io.torlatia.effectiveone.model.Role).\n"
                  + " Expected:\n" + _infoROLES + "\n"
                  + " Found:\n" + _existingROLES);
        }
        // GOALS is expected to have no foreign key on ROLE_ID, matching its CREATE statement;
        // adding one in a migration fails validation unless this set changes too.
        final HashMap<String, TableInfo.Column> _columnsGOALS = new HashMap<String, TableInfo.Column>(16);
        _columnsGOALS.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("GOAL_NAME", new TableInfo.Column("GOAL_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("GOAL_TYPE_ID", new TableInfo.Column("GOAL_TYPE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("SPECIFIC_GOAL_DESC", new TableInfo.Column("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("MEASURABLE_GOAL_DESC", new TableInfo.Column("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("ATTAINABLE_GOAL_DESC", new TableInfo.Column("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("RELEVANT_GOAL_DESC", new TableInfo.Column("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("TIMEBOUND_GOAL_DESC", new TableInfo.Column("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("GOAL_START_TIME", new TableInfo.Column("GOAL_START_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("GOAL_END_TIME", new TableInfo.Column("GOAL_END_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("MARK_FAVOURITE", new TableInfo.Column("MARK_FAVOURITE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("GOAL_DRAG_POSITION", new TableInfo.Column("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("GOAL_ACCOMPLISHED", new TableInfo.Column("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("CREATION_TIME_UTC", new TableInfo.Column("CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGOALS.put("UPDATE_TIME_UTC", new TableInfo.Column("UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGOALS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGOALS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGOALS = new TableInfo("GOALS", _columnsGOALS, _foreignKeysGOALS, _indicesGOALS);
        final TableInfo _existingGOALS = TableInfo.read(db, "GOALS");
        if (!_infoGOALS.equals(_existingGOALS)) {
          return new RoomOpenHelper.ValidationResult(false, "GOALS(io.torlatia.effectiveone.model.Goal).\n"
                  + " Expected:\n" + _infoGOALS + "\n"
                  + " Found:\n" + _existingGOALS);
        }
        // ACTIONS is the only table expected to have indices but no foreign keys. Each Index entry
        // gives the name, the unique flag (false), the columns in order and their sort orders.
        final HashMap<String, TableInfo.Column> _columnsACTIONS = new HashMap<String, TableInfo.Column>(17);
        _columnsACTIONS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_NOTES", new TableInfo.Column("ACTION_NOTES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_CREATION_TIME_UTC", new TableInfo.Column("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("SCHEDULE_START_DATE_UTC", new TableInfo.Column("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("SCHEDULE_END_DATE_UTC", new TableInfo.Column("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("TIME_BLOCK_ID", new TableInfo.Column("TIME_BLOCK_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("TIME_BLOCK_DATA_VALUE", new TableInfo.Column("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_DRAG_POSITION", new TableInfo.Column("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_PRIORITY", new TableInfo.Column("ACTION_PRIORITY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_PARENT_ID", new TableInfo.Column("ACTION_PARENT_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS.put("ACTION_COMPLETION_TIME", new TableInfo.Column("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysACTIONS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesACTIONS = new HashSet<TableInfo.Index>(3);
        // Index names must match the CREATE INDEX statements exactly; a migration that indexes the
        // same columns under another name fails validation.
        _indicesACTIONS.add(new TableInfo.Index("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
        _indicesACTIONS.add(new TableInfo.Index("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC", "SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC", "ASC")));
        _indicesACTIONS.add(new TableInfo.Index("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
        final TableInfo _infoACTIONS = new TableInfo("ACTIONS", _columnsACTIONS, _foreignKeysACTIONS, _indicesACTIONS);
        final TableInfo _existingACTIONS = TableInfo.read(db, "ACTIONS");
        if (!_infoACTIONS.equals(_existingACTIONS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS(io.torlatia.effectiveone.model.Action).\n"
                  + " Expected:\n" + _infoACTIONS + "\n"
                  + " Found:\n" + _existingACTIONS);
        }
        // ACTIONS_REPEATS and ACTIONS_REMINDERS are the only tables expected to carry foreign
        // keys.
        final HashMap<String, TableInfo.Column> _columnsACTIONS_REPEATS = new HashMap<String, TableInfo.Column>(11);
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_TIME_BLOCK_ID", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REPEATS.put("ACTION_REPEAT_ORDER", new TableInfo.Column("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysACTIONS_REPEATS = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the child columns and the parent columns. A migration that rebuilds
        // ACTIONS_REPEATS without ON DELETE CASCADE yields a different foreign key and fails here.
        _foreignKeysACTIONS_REPEATS.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesACTIONS_REPEATS = new HashSet<TableInfo.Index>(1);
        // Column order counts in this comparison: the same three columns in another order form a
        // different index.
        _indicesACTIONS_REPEATS.add(new TableInfo.Index("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REPEAT_TYPE_ID", "ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoACTIONS_REPEATS = new TableInfo("ACTIONS_REPEATS", _columnsACTIONS_REPEATS, _foreignKeysACTIONS_REPEATS, _indicesACTIONS_REPEATS);
        final TableInfo _existingACTIONS_REPEATS = TableInfo.read(db, "ACTIONS_REPEATS");
        if (!_infoACTIONS_REPEATS.equals(_existingACTIONS_REPEATS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REPEATS(io.torlatia.effectiveone.model.ActionRepeats).\n"
                  + " Expected:\n" + _infoACTIONS_REPEATS + "\n"
                  + " Found:\n" + _existingACTIONS_REPEATS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONS_REMINDERS = new HashMap<String, TableInfo.Column>(8);
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_TYPE_ID", new TableInfo.Column("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_DATA_TYPE_VAL", new TableInfo.Column("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_ORDER", new TableInfo.Column("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS.put("ACTION_REMINDER_TIME", new TableInfo.Column("ACTION_REMINDER_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysACTIONS_REMINDERS = new HashSet<TableInfo.ForeignKey>(1);
        // Same foreign key as ACTIONS_REPEATS, so reminders cascade from ACTIONS.
        _foreignKeysACTIONS_REMINDERS.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesACTIONS_REMINDERS = new HashSet<TableInfo.Index>(1);
        _indicesACTIONS_REMINDERS.add(new TableInfo.Index("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REMINDER_TYPE_ID", "ACTION_REMINDER_TIME"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoACTIONS_REMINDERS = new TableInfo("ACTIONS_REMINDERS", _columnsACTIONS_REMINDERS, _foreignKeysACTIONS_REMINDERS, _indicesACTIONS_REMINDERS);
        final TableInfo _existingACTIONS_REMINDERS = TableInfo.read(db, "ACTIONS_REMINDERS");
        if (!_infoACTIONS_REMINDERS.equals(_existingACTIONS_REMINDERS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS(io.torlatia.effectiveone.model.ActionReminders).\n"
                  + " Expected:\n" + _infoACTIONS_REMINDERS + "\n"
                  + " Found:\n" + _existingACTIONS_REMINDERS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONS_DONE_EVENTS = new HashMap<String, TableInfo.Column>(4);
        _columnsACTIONS_DONE_EVENTS.put("ACTION_DONE_ID", new TableInfo.Column("ACTION_DONE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_DONE_EVENTS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_DONE_EVENTS.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_DONE_EVENTS.put("ACTION_DONE_TIME_UTC", new TableInfo.Column("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on the event tables, matching their CREATE
        // statements.
        final HashSet<TableInfo.ForeignKey> _foreignKeysACTIONS_DONE_EVENTS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesACTIONS_DONE_EVENTS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoACTIONS_DONE_EVENTS = new TableInfo("ACTIONS_DONE_EVENTS", _columnsACTIONS_DONE_EVENTS, _foreignKeysACTIONS_DONE_EVENTS, _indicesACTIONS_DONE_EVENTS);
        final TableInfo _existingACTIONS_DONE_EVENTS = TableInfo.read(db, "ACTIONS_DONE_EVENTS");
        if (!_infoACTIONS_DONE_EVENTS.equals(_existingACTIONS_DONE_EVENTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.ActionDoneEvents).\n"
                  + " Expected:\n" + _infoACTIONS_DONE_EVENTS + "\n"
                  + " Found:\n" + _existingACTIONS_DONE_EVENTS);
        }
        final HashMap<String, TableInfo.Column> _columnsACTIONS_REMINDERS_EVENTS = new HashMap<String, TableInfo.Column>(4);
        _columnsACTIONS_REMINDERS_EVENTS.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS_EVENTS.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS_EVENTS.put("ACTION_REMINDER_DATE_TIME", new TableInfo.Column("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIONS_REMINDERS_EVENTS.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysACTIONS_REMINDERS_EVENTS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesACTIONS_REMINDERS_EVENTS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoACTIONS_REMINDERS_EVENTS = new TableInfo("ACTIONS_REMINDERS_EVENTS", _columnsACTIONS_REMINDERS_EVENTS, _foreignKeysACTIONS_REMINDERS_EVENTS, _indicesACTIONS_REMINDERS_EVENTS);
        final TableInfo _existingACTIONS_REMINDERS_EVENTS = TableInfo.read(db, "ACTIONS_REMINDERS_EVENTS");
        if (!_infoACTIONS_REMINDERS_EVENTS.equals(_existingACTIONS_REMINDERS_EVENTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.ActionRemindersEvents).\n"
                  + " Expected:\n" + _infoACTIONS_REMINDERS_EVENTS + "\n"
                  + " Found:\n" + _existingACTIONS_REMINDERS_EVENTS);
        }
        // FTS tables are checked differently: only the set of column names and the options parsed
        // from the CREATE VIRTUAL TABLE text, such as content=`ROLES`, are compared. Column types
        // and NOT NULL are not part of this check.
        final HashSet<String> _columnsROLE_FTS = new HashSet<String>(2);
        _columnsROLE_FTS.add("ROLE_NAME");
        _columnsROLE_FTS.add("ROLE_DESCRIPTION");
        final FtsTableInfo _infoROLE_FTS = new FtsTableInfo("ROLE_FTS", _columnsROLE_FTS, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // FtsTableInfo.read takes the column names from the virtual table and the options from its
        // stored CREATE statement in sqlite_master.
        final FtsTableInfo _existingROLE_FTS = FtsTableInfo.read(db, "ROLE_FTS");
        if (!_infoROLE_FTS.equals(_existingROLE_FTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLE_FTS(io.torlatia.effectiveone.model.RoleFts).\n"
                  + " Expected:\n" + _infoROLE_FTS + "\n"
                  + " Found:\n" + _existingROLE_FTS);
        }
        // Six indexed goal columns; a migration that drops or renames one fails this check.
        final HashSet<String> _columnsGOAL_FTS = new HashSet<String>(6);
        _columnsGOAL_FTS.add("GOAL_NAME");
        _columnsGOAL_FTS.add("SPECIFIC_GOAL_DESC");
        _columnsGOAL_FTS.add("MEASURABLE_GOAL_DESC");
        _columnsGOAL_FTS.add("ATTAINABLE_GOAL_DESC");
        _columnsGOAL_FTS.add("RELEVANT_GOAL_DESC");
        _columnsGOAL_FTS.add("TIMEBOUND_GOAL_DESC");
        final FtsTableInfo _infoGOAL_FTS = new FtsTableInfo("GOAL_FTS", _columnsGOAL_FTS, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        final FtsTableInfo _existingGOAL_FTS = FtsTableInfo.read(db, "GOAL_FTS");
        if (!_infoGOAL_FTS.equals(_existingGOAL_FTS)) {
          return new RoomOpenHelper.ValidationResult(false, "GOAL_FTS(io.torlatia.effectiveone.model.GoalFts).\n"
                  + " Expected:\n" + _infoGOAL_FTS + "\n"
                  + " Found:\n" + _existingGOAL_FTS);
        }
        // ACTION_FTS expects two columns and content=`ACTIONS`; its options must match the
        // statement in createAllTables.
        final HashSet<String> _columnsACTION_FTS = new HashSet<String>(2);
        _columnsACTION_FTS.add("ACTION_NAME");
        _columnsACTION_FTS.add("ACTION_NOTES");
        final FtsTableInfo _infoACTION_FTS = new FtsTableInfo("ACTION_FTS", _columnsACTION_FTS, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        final FtsTableInfo _existingACTION_FTS = FtsTableInfo.read(db, "ACTION_FTS");
        if (!_infoACTION_FTS.equals(_existingACTION_FTS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTION_FTS(io.torlatia.effectiveone.model.ActionFts).\n"
                  + " Expected:\n" + _infoACTION_FTS + "\n"
                  + " Found:\n" + _existingACTION_FTS);
        }
        // VALUE_ID is TEXT, and no constraint ties it to any other table.
        final HashMap<String, TableInfo.Column> _columnsACTIVITY_LOGS = new HashMap<String, TableInfo.Column>(8);
        _columnsACTIVITY_LOGS.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("VALUE_ID", new TableInfo.Column("VALUE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("VALUE", new TableInfo.Column("VALUE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("VALUE1", new TableInfo.Column("VALUE1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("VALUE2", new TableInfo.Column("VALUE2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("UPDATED_BY", new TableInfo.Column("UPDATED_BY", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsACTIVITY_LOGS.put("CREATION_DATE_TIME", new TableInfo.Column("CREATION_DATE_TIME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysACTIVITY_LOGS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesACTIVITY_LOGS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoACTIVITY_LOGS = new TableInfo("ACTIVITY_LOGS", _columnsACTIVITY_LOGS, _foreignKeysACTIVITY_LOGS, _indicesACTIVITY_LOGS);
        final TableInfo _existingACTIVITY_LOGS = TableInfo.read(db, "ACTIVITY_LOGS");
        if (!_infoACTIVITY_LOGS.equals(_existingACTIVITY_LOGS)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIVITY_LOGS(io.torlatia.effectiveone.model.ActivityLogs).\n"
                  + " Expected:\n" + _infoACTIVITY_LOGS + "\n"
                  + " Found:\n" + _existingACTIVITY_LOGS);
        }
        final HashMap<String, TableInfo.Column> _columnsTEMPLATES = new HashMap<String, TableInfo.Column>(12);
        _columnsTEMPLATES.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_NAME", new TableInfo.Column("TEMPLATE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_APPLY_DATE_UTC", new TableInfo.Column("TEMPLATE_APPLY_DATE_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_REPEAT_TYPE_ID", new TableInfo.Column("TEMPLATE_REPEAT_TYPE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("TEMPLATE_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("TEMPLATE_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("TEMPLATE_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_CREATION_TIME_UTC", new TableInfo.Column("TEMPLATE_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_UPDATE_TIME_UTC", new TableInfo.Column("TEMPLATE_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_REPEATS_START_TIME_UTC", new TableInfo.Column("TEMPLATE_REPEATS_START_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMPLATE_ORDER", new TableInfo.Column("TEMPLATE_ORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("IS_DEFAULT", new TableInfo.Column("IS_DEFAULT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEMPLATES = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEMPLATES = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEMPLATES = new TableInfo("TEMPLATES", _columnsTEMPLATES, _foreignKeysTEMPLATES, _indicesTEMPLATES);
        final TableInfo _existingTEMPLATES = TableInfo.read(db, "TEMPLATES");
        if (!_infoTEMPLATES.equals(_existingTEMPLATES)) {
          return new RoomOpenHelper.ValidationResult(false, "TEMPLATES(io.torlatia.effectiveone.model.Templates).\n"
                  + " Expected:\n" + _infoTEMPLATES + "\n"
                  + " Found:\n" + _existingTEMPLATES);
        }
        // Reached only when all fifteen tables matched; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0e3b109db5dfbe06c088b29d08b1c600", "1d4a915696b96ddfa61504eb79077718");
    // Builds the SQLite helper configuration from the Room configuration: the context, the file
    // name (a null name gives an in-memory database) and the RoomOpenHelper callback that drives
    // creation, migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from config, so the builder decides which SQLite implementation opens the
    // file; the returned helper is what the database uses for every query.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The tracker watches the listed tables so that query results observed through Room are
   * refreshed after writes to them.
   */
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Maps each FTS table to its content table. The tracker then also treats an observer of
    // ROLE_FTS as an observer of ROLES, so a search result refreshes when a role is edited.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(3);
    _shadowTablesMap.put("ROLE_FTS", "ROLES");
    _shadowTablesMap.put("GOAL_FTS", "GOALS");
    _shadowTablesMap.put("ACTION_FTS", "ACTIONS");
    // No database views are declared, so the view-to-table map is empty.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table Room may observe must be named here; asking to observe a table left out of this
    // list throws.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PURPOSE","APP_CONFIG_DATA","TIMEBLOCK_CONFIG_DATA","ROLES","GOALS","ACTIONS","ACTIONS_REPEATS","ACTIONS_REMINDERS","ACTIONS_DONE_EVENTS","ACTIONS_REMINDERS_EVENTS","ROLE_FTS","GOAL_FTS","ACTION_FTS","ACTIVITY_LOGS","TEMPLATES");
  }

  /**
   * Empties every table but keeps the schema, room_master_table and the version. It blocks while
   * it deletes, checkpoints and vacuums.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failure part way leaves every table as it was.
      // Triggers and cascades also act along the way: deleting ACTIONS rows already removes their
      // ACTION_FTS entries and, with foreign keys on, their ACTIONS_REPEATS and ACTIONS_REMINDERS
      // rows, so those later statements find fewer or no rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PURPOSE`");
      _db.execSQL("DELETE FROM `APP_CONFIG_DATA`");
      _db.execSQL("DELETE FROM `TIMEBLOCK_CONFIG_DATA`");
      _db.execSQL("DELETE FROM `ROLES`");
      _db.execSQL("DELETE FROM `GOALS`");
      _db.execSQL("DELETE FROM `ACTIONS`");
      _db.execSQL("DELETE FROM `ACTIONS_REPEATS`");
      _db.execSQL("DELETE FROM `ACTIONS_REMINDERS`");
      _db.execSQL("DELETE FROM `ACTIONS_DONE_EVENTS`");
      _db.execSQL("DELETE FROM `ACTIONS_REMINDERS_EVENTS`");
      // These deletes clear any index entries the BEFORE DELETE triggers did not already remove.
      _db.execSQL("DELETE FROM `ROLE_FTS`");
      _db.execSQL("DELETE FROM `GOAL_FTS`");
      _db.execSQL("DELETE FROM `ACTION_FTS`");
      _db.execSQL("DELETE FROM `ACTIVITY_LOGS`");
      _db.execSQL("DELETE FROM `TEMPLATES`");
      // Reached only after all fifteen statements ran; an exception skips it, and endTransaction
      // then rolls back.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction always ends; the checkpoint and VACUUM below also run
      // after a failed delete, on the unchanged data.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, and endTransaction only ends this level when the caller
      // already holds an outer one; in that case the file is left unvacuumed. Otherwise VACUUM
      // rewrites the file and reclaims the pages the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tells Room which supplied type-converter classes each DAO needs. Every DAO listed maps to an
   * empty list, so none of them needs a converter passed to the builder.
   */
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PurposeDao.class, Collections.emptyList());
    _typeConvertersMap.put(TimeBlockDao.class, Collections.emptyList());
    _typeConvertersMap.put(RoleDao.class, Collections.emptyList());
    _typeConvertersMap.put(GoalDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionRepeatDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionReminderDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActivityLogDao.class, Collections.emptyList());
    _typeConvertersMap.put(TemplateDao.class, Collections.emptyList());
    _typeConvertersMap.put(AppConfigDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set: no AutoMigrationSpec classes are needed.
   */
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations, so moving a file from an older version to 6 relies on migrations
    // added to the builder or on a destructive fallback.
    return Arrays.asList();
  }

  /**
   * Double-checked locking. The common path reads the volatile field once, without a lock, and
   * only the first callers lock this object. Example: two threads both see null; one enters the
   * block and builds PurposeDao_Impl, and the second then enters, finds the field set by the inner
   * check and returns the same object.
   */
  @Override
  public PurposeDao getPlannerDao() {
    if (plannerDao != null) {
      return plannerDao;
    } else {
      synchronized(this) {
        // This second null check is what stops the thread that waited for the lock from building
        // another PurposeDao_Impl and overwriting the field.
        if(plannerDao == null) {
          plannerDao = new PurposeDao_Impl(this);
        }
        return plannerDao;
      }
    }
  }

  /**
   * Same pattern for the TimeBlockDao_Impl in timeBlockDao. Every getter locks this same object,
   * so first calls to different getters wait on one another briefly.
   */
  @Override
  public TimeBlockDao getTimeBlockDao() {
    if (timeBlockDao != null) {
      return timeBlockDao;
    } else {
      synchronized(this) {
        if(timeBlockDao == null) {
          timeBlockDao = new TimeBlockDao_Impl(this);
        }
        return timeBlockDao;
      }
    }
  }

  /**
   * getRoleAssignmentDao returns the RoleDao_Impl in roleDao, built on first use with this
   * database.
   */
  @Override
  public RoleDao getRoleAssignmentDao() {
    if (roleDao != null) {
      return roleDao;
    } else {
      synchronized(this) {
        if(roleDao == null) {
          roleDao = new RoleDao_Impl(this);
        }
        return roleDao;
      }
    }
  }

  /**
   * getRoleDao returns a GoalDao: the GoalDao_Impl cached in goalDao.
   */
  @Override
  public GoalDao getRoleDao() {
    if (goalDao != null) {
      return goalDao;
    } else {
      synchronized(this) {
        if(goalDao == null) {
          goalDao = new GoalDao_Impl(this);
        }
        return goalDao;
      }
    }
  }

  /**
   * getGoalDao returns an ActionDao: the ActionDao_Impl cached in actionDao.
   */
  @Override
  public ActionDao getGoalDao() {
    if (actionDao != null) {
      return actionDao;
    } else {
      synchronized(this) {
        if(actionDao == null) {
          actionDao = new ActionDao_Impl(this);
        }
        return actionDao;
      }
    }
  }

  /**
   * getNoteDao returns the ActionRepeatDao_Impl cached in actionRepeatDao.
   */
  @Override
  public ActionRepeatDao getNoteDao() {
    if (actionRepeatDao != null) {
      return actionRepeatDao;
    } else {
      synchronized(this) {
        if(actionRepeatDao == null) {
          actionRepeatDao = new ActionRepeatDao_Impl(this);
        }
        return actionRepeatDao;
      }
    }
  }

  /**
   * getActionDao returns the ActionReminderDao_Impl cached in actionReminderDao.
   */
  @Override
  public ActionReminderDao getActionDao() {
    if (actionReminderDao != null) {
      return actionReminderDao;
    } else {
      synchronized(this) {
        if(actionReminderDao == null) {
          actionReminderDao = new ActionReminderDao_Impl(this);
        }
        return actionReminderDao;
      }
    }
  }

  /**
   * getAttachmentDao returns the ActivityLogDao_Impl cached in activityLogDaoDao.
   */
  @Override
  public ActivityLogDao getAttachmentDao() {
    if (activityLogDaoDao != null) {
      return activityLogDaoDao;
    } else {
      synchronized(this) {
        if(activityLogDaoDao == null) {
          activityLogDaoDao = new ActivityLogDao_Impl(this);
        }
        return activityLogDaoDao;
      }
    }
  }

  /**
   * getThemeDao returns the TemplateDao_Impl cached in templateDaoDao.
   */
  @Override
  public TemplateDao getThemeDao() {
    if (templateDaoDao != null) {
      return templateDaoDao;
    } else {
      synchronized(this) {
        if(templateDaoDao == null) {
          templateDaoDao = new TemplateDao_Impl(this);
        }
        return templateDaoDao;
      }
    }
  }

  /**
   * getConfigDao returns the AppConfigDao_Impl cached in appConfigDaoDao.
   */
  @Override
  public AppConfigDao getConfigDao() {
    if (appConfigDaoDao != null) {
      return appConfigDaoDao;
    } else {
      synchronized(this) {
        if(appConfigDaoDao == null) {
          appConfigDaoDao = new AppConfigDao_Impl(this);
        }
        return appConfigDaoDao;
      }
    }
  }

  /**
   * Returns the single PlannerDaoImpl held in itemDao, for the paged lists and searches.
   */
  @Override
  public ItemDao getReminderDao() {
    // Unlocked fast path: itemDao is volatile, so a non-null read gives a fully built
    // PlannerDaoImpl.
    if (itemDao != null) {
      return itemDao;
    } else {
      synchronized(this) {
        if(itemDao == null) {
          // Like the other DAO objects, the PlannerDaoImpl receives this database when it is
          // built, and it is handed out as the ItemDao the method returns.
          itemDao = new PlannerDaoImpl(this);
        }
        return itemDao;
      }
    }
  }
}
