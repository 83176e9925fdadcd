/*
 * Defines the SQLite schema at version 4 and hands it to the Room runtime through an open helper.
 * createOpenHelper wraps an anonymous RoomOpenHelper.Delegate whose hooks create, drop, migrate,
 * validate and open fourteen tables; three of these are FTS4 indexes that triggers keep in step
 * with ROLES, GOALS and ACTIONS. The table SQL, the triggers, the validation blocks, the
 * invalidation tracker's table list and the stored identity hash all describe the same schema, so
 * a change to one has to be made in every matching place. onOpen turns on foreign keys for each
 * connection, which the cascading deletes from ACTIONS depend on.
 */
package io.torlatia.effectiveone.repository;

import app.action.ActivityLogDao;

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
import java.util.Set;

/**
 * Concrete database class that supplies the open helper, the invalidation tracker and the
 * converter and auto-migration metadata for the abstract DatabaseManager_4. The unchecked and
 * deprecation warnings are silenced for the raw Room runtime calls below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseManager_4_Impl extends DatabaseManager_4 {
  // Builds the helper in three steps: a delegate holding the version-4 schema hooks, a
  // configuration that names the database file and installs that delegate as the open callback,
  // and the factory taken from config. The delegate's hooks run only when the returned helper
  // actually opens the file, not during this call.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The constructor argument 4 is the schema version that SQLite's user_version is compared
    // against to choose create, upgrade or open. The two hash strings passed after the delegate
    // are checked against the hash stored in room_master_table when an existing file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      // Runs on a brand-new file. Each content table is created before the FTS table that reads
      // from it, and before the triggers attached to it. ACTIONS comes before ACTIONS_REPEATS and
      // ACTIONS_REMINDERS, which declare foreign keys to it. IF NOT EXISTS makes a repeated run
      // leave existing objects untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT makes SQLite hand out a rowid larger than any it has used before in this
        // table, so ids of deleted rows are not reused. The same rule applies to every INTEGER key
        // below that is declared this way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT)");
        // CONFIG_ID is a TEXT primary key with no autoincrement, so every insert must supply its
        // own key. A second row with the same CONFIG_ID violates the key, and the outcome depends
        // on the DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))");
        // ROLES is the content table for ROLE_FTS. Any change to ROLE_NAME or ROLE_DESCRIPTION
        // here must also be made in the FTS definition, its triggers and both validation blocks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL)");
        // ROLE_ID here is a plain NOT NULL integer with no foreign key, so deleting a role does
        // not remove or block its goals. The six text columns from GOAL_NAME to
        // TIMEBOUND_GOAL_DESC are the ones GOAL_FTS indexes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL)");
        // GOAL_ID, ROLE_ID and ACTION_PARENT_ID are NOT NULL integers with no foreign keys, so
        // SQLite does not check that they point at real rows. Schedule dates and the time-block id
        // are stored as TEXT, which means range filters and ordering compare strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)");
        // The three ACTIONS indices use these exact names and column orders because
        // onValidateSchema expects them. Renaming one, or adding one only here, makes validation
        // fail on the next open.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)");
        // A composite index on start then end date. It can serve filters on the start date alone
        // or on start plus end, but not on the end date alone.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)");
        // Reminders follow the same cascade rule as repeats: a deleted action takes its reminder
        // rows with it, provided foreign keys are on for the connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
        // A time block's integer key is unrelated by any constraint to the TEXT TIME_BLOCK_ID
        // columns in ACTIONS and ACTIONS_REPEATS. Keeping them consistent is left to the code that
        // writes them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL)");
        // Done events have no foreign key, so deleting an action leaves its done rows in place.
        // Callers that need those rows gone must delete them explicitly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)");
        // ACTION_REMINDER_ID is this table's own autoincrement key; no constraint ties it to
        // ACTIONS_REMINDERS. As with done events, these rows survive deletion of their action.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)");
        // An external-content FTS4 table: content=`ROLES` means the FTS table keeps only the
        // search index, reads its column values from ROLES by rowid, and never updates itself. The
        // four triggers that follow are what keep the index current.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        // For an update, the BEFORE trigger removes the index entry built from the old text, and
        // the AFTER trigger adds one from the new text. For example, renaming role rowid 7 drops
        // docid 7's old terms, then indexes docid 7 again with the new name. Without the BEFORE
        // step the old terms would stay searchable.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        // Deletion only needs the BEFORE step: the index entry is removed while the old row values
        // can still be read, and nothing is added afterwards.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // New roles are indexed under docid equal to their rowid. That shared id is what lets a
        // match in ROLE_FTS be joined back to its ROLES row.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        // Indexes the goal name and the five description columns. GOAL_TYPE_ID, the start and end
        // times and the numeric flags are not searchable.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        // Same delete-before and insert-after pairing as for roles, applied to GOALS rowids.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        // Only the action name and notes are indexed. Searches on dates, type or ids must query
        // ACTIONS directly.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        // The action triggers keep ACTION_FTS aligned on insert, update and delete of ACTIONS
        // rows. An action deleted through the cascade path is removed from the index by the BEFORE
        // DELETE trigger like any other delete.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        // An append-style log with no foreign keys, indices or triggers. UPDATED_BY and
        // CREATION_DATE_TIME are required, while the four value columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACTIVITY_LOGS` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TYPE` TEXT NOT NULL, `VALUE_ID` TEXT, `VALUE` TEXT, `VALUE1` TEXT, `VALUE2` TEXT, `UPDATED_BY` TEXT NOT NULL, `CREATION_DATE_TIME` TEXT NOT NULL)");
        // Room's bookkeeping table is created last, after the schema it describes exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row. The stored hash must stay
        // identical to the first hash string passed to the RoomOpenHelper constructor, or opening
        // an existing file fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e37a72be308963a7e8928d8614d6172')");
      }

      // Used when the database is rebuilt destructively. It drops every table created above and
      // then tells each registered callback; createAllTables is expected to run afterwards to
      // rebuild the schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping a table in SQLite also drops its indices and the triggers attached to it. The
        // FTS sync triggers on ROLES, GOALS and ACTIONS therefore disappear with those tables.
        _db.execSQL("DROP TABLE IF EXISTS `PURPOSE`");
        _db.execSQL("DROP TABLE IF EXISTS `APP_CONFIG_DATA`");
        _db.execSQL("DROP TABLE IF EXISTS `ROLES`");
        _db.execSQL("DROP TABLE IF EXISTS `GOALS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTIONS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTIONS_REPEATS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS`");
        _db.execSQL("DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`");
        // Dropping an FTS4 virtual table also removes the shadow tables that hold its index data.
        _db.execSQL("DROP TABLE IF EXISTS `ROLE_FTS`");
        _db.execSQL("DROP TABLE IF EXISTS `GOAL_FTS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTION_FTS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACTIVITY_LOGS`");
        // mCallbacks stays null when no callbacks are registered, hence the guard. The size is
        // read once before the loop, and callbacks run in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables exist. Its only work is to notify callbacks, so initial seed data
      // would come from a registered callback rather than from here.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here. mDatabase is set first so that later steps and callbacks can use the
      // connection, foreign keys are enabled before any callback writes, and the invalidation
      // tracker is set up before callbacks can trigger change notifications.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite turns foreign key enforcement off for each new connection by default, so this has
        // to run on every open. Without it, the ON DELETE CASCADE clauses on repeats and reminders
        // do nothing.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the tracker that watches the tables listed in createInvalidationTracker for
        // changes on this connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // The trigger statements must match those in createAllTables word for word in effect. IF NOT
      // EXISTS keeps this harmless when a migration has already recreated a trigger itself.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Recreates the FTS content sync triggers dropped before the migration.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
      }

      // Runs before migrations, so that their writes to ROLES, GOALS or ACTIONS do not fire sync
      // triggers into FTS tables that may themselves be changing. onPostMigrate restores the
      // triggers afterwards.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the tables in creation order. For each one it builds the expected TableInfo, reads
      // the actual one from the file, and returns a failure naming that table with both
      // descriptions at the first mismatch. For example, if ROLES lacked ROLE_COMPLETED, PURPOSE
      // and APP_CONFIG_DATA would pass and the ROLES block would return false. A false result
      // stops the open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPurpose = new HashMap<String, TableInfo.Column>(2);
        // The Column arguments are the name, the type affinity, the not-null flag, the position in
        // the primary key (1 for the first key column, 0 for none) and the default value.
        // PURPOSE_ID is (INTEGER, true, 1) and PURPOSE is (TEXT, false, 0), matching the nullable
        // PURPOSE column in the CREATE statement.
        _columnsPurpose.put("PURPOSE_ID", new TableInfo.Column("PURPOSE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurpose.put("PURPOSE", new TableInfo.Column("PURPOSE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets assert that PURPOSE has no foreign keys and no indices. An index added to the
        // table only through SQL would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurpose = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurpose = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurpose = new TableInfo("PURPOSE", _columnsPurpose, _foreignKeysPurpose, _indicesPurpose);
        // If the table is absent, the read returns a description with no columns, which never
        // equals the expected one. A missing table therefore fails validation rather than being
        // skipped.
        final TableInfo _existingPurpose = TableInfo.read(_db, "PURPOSE");
        if (! _infoPurpose.equals(_existingPurpose)) {
          return new RoomOpenHelper.ValidationResult(false, "PURPOSE(io.torlatia.effectiveone.model.v4.Purpose_4).\n"
                  + " Expected:\n" + _infoPurpose + "\n"
                  + " Found:\n" + _existingPurpose);
        }
        // The HashMap capacity matches the nine columns put below. It is only a sizing hint and
        // does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsAppConfigData = new HashMap<String, TableInfo.Column>(9);
        // A TEXT column can still hold key position 1. Here the key is an application-supplied
        // string, not a rowid alias.
        _columnsAppConfigData.put("CONFIG_ID", new TableInfo.Column("CONFIG_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("CONFIG_NAME", new TableInfo.Column("CONFIG_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("CONFIG_VALUE", new TableInfo.Column("CONFIG_VALUE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("CONFIG_TYPE", new TableInfo.Column("CONFIG_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigData.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfigData = new TableInfo("APP_CONFIG_DATA", _columnsAppConfigData, _foreignKeysAppConfigData, _indicesAppConfigData);
        final TableInfo _existingAppConfigData = TableInfo.read(_db, "APP_CONFIG_DATA");
        if (! _infoAppConfigData.equals(_existingAppConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "APP_CONFIG_DATA(io.torlatia.effectiveone.model.v4.AppConfigData_4).\n"
                  + " Expected:\n" + _infoAppConfigData + "\n"
                  + " Found:\n" + _existingAppConfigData);
        }
        // The ROLES description has six columns and no indices or foreign keys, so the FTS
        // triggers do not enter into this comparison.
        final HashMap<String, TableInfo.Column> _columnsRoles = new HashMap<String, TableInfo.Column>(6);
        _columnsRoles.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("ROLE_NAME", new TableInfo.Column("ROLE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("ROLE_DESCRIPTION", new TableInfo.Column("ROLE_DESCRIPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("ROLE_IMAGE_PATH", new TableInfo.Column("ROLE_IMAGE_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("ROLE_DRAG_POSITION", new TableInfo.Column("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("ROLE_COMPLETED", new TableInfo.Column("ROLE_COMPLETED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoles = new TableInfo("ROLES", _columnsRoles, _foreignKeysRoles, _indicesRoles);
        final TableInfo _existingRoles = TableInfo.read(_db, "ROLES");
        if (! _infoRoles.equals(_existingRoles)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLES(io.torlatia.effectiveone.model.v4.Role_4).\n"
                  + " Expected:\n" + _infoRoles + "\n"
                  + " Found:\n" + _existingRoles);
        }
        // Fourteen columns for GOALS. ROLE_ID is recorded as NOT NULL with key position 0, and no
        // foreign key is expected.
        final HashMap<String, TableInfo.Column> _columnsGoals = new HashMap<String, TableInfo.Column>(14);
        _columnsGoals.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("GOAL_NAME", new TableInfo.Column("GOAL_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("GOAL_TYPE_ID", new TableInfo.Column("GOAL_TYPE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("SPECIFIC_GOAL_DESC", new TableInfo.Column("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("MEASURABLE_GOAL_DESC", new TableInfo.Column("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("ATTAINABLE_GOAL_DESC", new TableInfo.Column("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("RELEVANT_GOAL_DESC", new TableInfo.Column("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("TIMEBOUND_GOAL_DESC", new TableInfo.Column("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("GOAL_START_TIME", new TableInfo.Column("GOAL_START_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("GOAL_END_TIME", new TableInfo.Column("GOAL_END_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("MARK_FAVOURITE", new TableInfo.Column("MARK_FAVOURITE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("GOAL_DRAG_POSITION", new TableInfo.Column("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoals.put("GOAL_ACCOMPLISHED", new TableInfo.Column("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGoals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGoals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGoals = new TableInfo("GOALS", _columnsGoals, _foreignKeysGoals, _indicesGoals);
        final TableInfo _existingGoals = TableInfo.read(_db, "GOALS");
        if (! _infoGoals.equals(_existingGoals)) {
          return new RoomOpenHelper.ValidationResult(false, "GOALS(io.torlatia.effectiveone.model.v4.Goal_4).\n"
                  + " Expected:\n" + _infoGoals + "\n"
                  + " Found:\n" + _existingGoals);
        }
        // Seventeen columns for ACTIONS. Unlike the tables above, this one also expects the three
        // indices from createAllTables.
        final HashMap<String, TableInfo.Column> _columnsActions = new HashMap<String, TableInfo.Column>(17);
        _columnsActions.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_NOTES", new TableInfo.Column("ACTION_NOTES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("GOAL_ID", new TableInfo.Column("GOAL_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ROLE_ID", new TableInfo.Column("ROLE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_CREATION_TIME_UTC", new TableInfo.Column("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("SCHEDULE_START_DATE_UTC", new TableInfo.Column("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("SCHEDULE_END_DATE_UTC", new TableInfo.Column("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("TIME_BLOCK_ID", new TableInfo.Column("TIME_BLOCK_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("TIME_BLOCK_DATA_VALUE", new TableInfo.Column("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_DRAG_POSITION", new TableInfo.Column("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_PRIORITY", new TableInfo.Column("ACTION_PRIORITY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_PARENT_ID", new TableInfo.Column("ACTION_PARENT_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("ACTION_COMPLETION_TIME", new TableInfo.Column("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActions = new HashSet<TableInfo.ForeignKey>(0);
        // Each index is described by its name, a uniqueness flag (false here), its column list and
        // one sort order per column. SCHEDULE_IDX has two columns, so it takes two ASC entries.
        final HashSet<TableInfo.Index> _indicesActions = new HashSet<TableInfo.Index>(3);
        _indicesActions.add(new TableInfo.Index("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
        _indicesActions.add(new TableInfo.Index("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC", "SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC", "ASC")));
        _indicesActions.add(new TableInfo.Index("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
        final TableInfo _infoActions = new TableInfo("ACTIONS", _columnsActions, _foreignKeysActions, _indicesActions);
        final TableInfo _existingActions = TableInfo.read(_db, "ACTIONS");
        if (! _infoActions.equals(_existingActions)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS(io.torlatia.effectiveone.model.v4.Action_4).\n"
                  + " Expected:\n" + _infoActions + "\n"
                  + " Found:\n" + _existingActions);
        }
        // ACTIONS_REPEATS is the first table that must carry a foreign key to pass validation.
        final HashMap<String, TableInfo.Column> _columnsActionsRepeats = new HashMap<String, TableInfo.Column>(11);
        _columnsActionsRepeats.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_UNTIL_TYPE_ID", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_TIME_BLOCK_ID", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new TableInfo.Column("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRepeats.put("ACTION_REPEAT_ORDER", new TableInfo.Column("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsRepeats = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, the local columns and the referenced columns. These match the clause REFERENCES
        // `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE.
        _foreignKeysActionsRepeats.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesActionsRepeats = new HashSet<TableInfo.Index>(1);
        // Three columns in the order ACTION_ID, type, time block, matching ACTION_REPEATS_IDX.
        // Reordering the columns in either place breaks the match.
        _indicesActionsRepeats.add(new TableInfo.Index("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REPEAT_TYPE_ID", "ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoActionsRepeats = new TableInfo("ACTIONS_REPEATS", _columnsActionsRepeats, _foreignKeysActionsRepeats, _indicesActionsRepeats);
        final TableInfo _existingActionsRepeats = TableInfo.read(_db, "ACTIONS_REPEATS");
        if (! _infoActionsRepeats.equals(_existingActionsRepeats)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REPEATS(io.torlatia.effectiveone.model.v4.ActionRepeats_4).\n"
                  + " Expected:\n" + _infoActionsRepeats + "\n"
                  + " Found:\n" + _existingActionsRepeats);
        }
        // Eight columns; ACTION_REMINDER_TIME is nullable even though it is the third column of
        // the reminders index.
        final HashMap<String, TableInfo.Column> _columnsActionsReminders = new HashMap<String, TableInfo.Column>(8);
        _columnsActionsReminders.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_REMINDER_TYPE_ID", new TableInfo.Column("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_REMINDER_DATA_TYPE_VAL", new TableInfo.Column("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_REMINDER_CREATION_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_REMINDER_UPDATE_TIME_UTC", new TableInfo.Column("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_REMINDER_ORDER", new TableInfo.Column("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsReminders.put("ACTION_REMINDER_TIME", new TableInfo.Column("ACTION_REMINDER_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsReminders = new HashSet<TableInfo.ForeignKey>(1);
        // The same cascade shape as for repeats, so deleting an action removes its reminders when
        // foreign keys are on.
        _foreignKeysActionsReminders.add(new TableInfo.ForeignKey("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
        final HashSet<TableInfo.Index> _indicesActionsReminders = new HashSet<TableInfo.Index>(1);
        _indicesActionsReminders.add(new TableInfo.Index("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REMINDER_TYPE_ID", "ACTION_REMINDER_TIME"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoActionsReminders = new TableInfo("ACTIONS_REMINDERS", _columnsActionsReminders, _foreignKeysActionsReminders, _indicesActionsReminders);
        final TableInfo _existingActionsReminders = TableInfo.read(_db, "ACTIONS_REMINDERS");
        if (! _infoActionsReminders.equals(_existingActionsReminders)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS(io.torlatia.effectiveone.model.v4.ActionReminders_4).\n"
                  + " Expected:\n" + _infoActionsReminders + "\n"
                  + " Found:\n" + _existingActionsReminders);
        }
        // Thirteen columns for TIMEBLOCK_CONFIG_DATA. The boolean-like IS_ACTIVE, IS_HIT and
        // READ_ALOUD are NOT NULL integers, while NOTIFICATION is nullable text.
        final HashMap<String, TableInfo.Column> _columnsTimeblockConfigData = new HashMap<String, TableInfo.Column>(13);
        _columnsTimeblockConfigData.put("TIMEBLOCK_ID", new TableInfo.Column("TIMEBLOCK_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("TIMEBLOCK_NAME", new TableInfo.Column("TIMEBLOCK_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("TIMEBLOCK_START_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("TIMEBLOCK_END_TIME_12_HOURS", new TableInfo.Column("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("TIMEBLOCK_IMAGE_PATH", new TableInfo.Column("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("POSITION", new TableInfo.Column("POSITION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("IS_USER_CONFIGURABLE", new TableInfo.Column("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("VERSION_START_TIME_UTC", new TableInfo.Column("VERSION_START_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("VERSION_END_TIME_UTC", new TableInfo.Column("VERSION_END_TIME_UTC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("IS_ACTIVE", new TableInfo.Column("IS_ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("IS_HIT", new TableInfo.Column("IS_HIT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("NOTIFICATION", new TableInfo.Column("NOTIFICATION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeblockConfigData.put("READ_ALOUD", new TableInfo.Column("READ_ALOUD", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeblockConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeblockConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeblockConfigData = new TableInfo("TIMEBLOCK_CONFIG_DATA", _columnsTimeblockConfigData, _foreignKeysTimeblockConfigData, _indicesTimeblockConfigData);
        final TableInfo _existingTimeblockConfigData = TableInfo.read(_db, "TIMEBLOCK_CONFIG_DATA");
        if (! _infoTimeblockConfigData.equals(_existingTimeblockConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.v4.TimeblockConfigData_4).\n"
                  + " Expected:\n" + _infoTimeblockConfigData + "\n"
                  + " Found:\n" + _existingTimeblockConfigData);
        }
        // Four columns for done events, with no key constraints or indices to match.
        final HashMap<String, TableInfo.Column> _columnsActionsDoneEvents = new HashMap<String, TableInfo.Column>(4);
        _columnsActionsDoneEvents.put("ACTION_DONE_ID", new TableInfo.Column("ACTION_DONE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsDoneEvents.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsDoneEvents.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsDoneEvents.put("ACTION_DONE_TIME_UTC", new TableInfo.Column("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsDoneEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionsDoneEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionsDoneEvents = new TableInfo("ACTIONS_DONE_EVENTS", _columnsActionsDoneEvents, _foreignKeysActionsDoneEvents, _indicesActionsDoneEvents);
        final TableInfo _existingActionsDoneEvents = TableInfo.read(_db, "ACTIONS_DONE_EVENTS");
        if (! _infoActionsDoneEvents.equals(_existingActionsDoneEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.v4.ActionDoneEvents_4).\n"
                  + " Expected:\n" + _infoActionsDoneEvents + "\n"
                  + " Found:\n" + _existingActionsDoneEvents);
        }
        // The reminder-events table has the same shape: four columns, an autoincrement key, and no
        // foreign keys.
        final HashMap<String, TableInfo.Column> _columnsActionsRemindersEvents = new HashMap<String, TableInfo.Column>(4);
        _columnsActionsRemindersEvents.put("ACTION_REMINDER_ID", new TableInfo.Column("ACTION_REMINDER_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRemindersEvents.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRemindersEvents.put("ACTION_REMINDER_DATE_TIME", new TableInfo.Column("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsRemindersEvents.put("ACTION_REPEAT_ID", new TableInfo.Column("ACTION_REPEAT_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsRemindersEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionsRemindersEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionsRemindersEvents = new TableInfo("ACTIONS_REMINDERS_EVENTS", _columnsActionsRemindersEvents, _foreignKeysActionsRemindersEvents, _indicesActionsRemindersEvents);
        final TableInfo _existingActionsRemindersEvents = TableInfo.read(_db, "ACTIONS_REMINDERS_EVENTS");
        if (! _infoActionsRemindersEvents.equals(_existingActionsRemindersEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.v4.ActionRemindersEvents_4).\n"
                  + " Expected:\n" + _infoActionsRemindersEvents + "\n"
                  + " Found:\n" + _existingActionsRemindersEvents);
        }
        // FTS tables are checked differently. FtsTableInfo compares the table name, the set of
        // column names, and the options parsed from the CREATE statement, such as content=`ROLES`,
        // instead of per-column types.
        final HashSet<String> _columnsRoleFts = new HashSet<String>(2);
        _columnsRoleFts.add("ROLE_NAME");
        _columnsRoleFts.add("ROLE_DESCRIPTION");
        // This SQL string must describe the same table as the statement in createAllTables,
        // because the options are parsed from it and compared with those of the table in the file.
        final FtsTableInfo _infoRoleFts = new FtsTableInfo("ROLE_FTS", _columnsRoleFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
        final FtsTableInfo _existingRoleFts = FtsTableInfo.read(_db, "ROLE_FTS");
        if (! _infoRoleFts.equals(_existingRoleFts)) {
          return new RoomOpenHelper.ValidationResult(false, "ROLE_FTS(io.torlatia.effectiveone.model.v4.RoleFts_4).\n"
                  + " Expected:\n" + _infoRoleFts + "\n"
                  + " Found:\n" + _existingRoleFts);
        }
        // The six GOAL_FTS columns are held as a set, so their order is not part of the
        // comparison.
        final HashSet<String> _columnsGoalFts = new HashSet<String>(6);
        _columnsGoalFts.add("GOAL_NAME");
        _columnsGoalFts.add("SPECIFIC_GOAL_DESC");
        _columnsGoalFts.add("MEASURABLE_GOAL_DESC");
        _columnsGoalFts.add("ATTAINABLE_GOAL_DESC");
        _columnsGoalFts.add("RELEVANT_GOAL_DESC");
        _columnsGoalFts.add("TIMEBOUND_GOAL_DESC");
        final FtsTableInfo _infoGoalFts = new FtsTableInfo("GOAL_FTS", _columnsGoalFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
        final FtsTableInfo _existingGoalFts = FtsTableInfo.read(_db, "GOAL_FTS");
        if (! _infoGoalFts.equals(_existingGoalFts)) {
          return new RoomOpenHelper.ValidationResult(false, "GOAL_FTS(io.torlatia.effectiveone.model.v4.GoalFts_4).\n"
                  + " Expected:\n" + _infoGoalFts + "\n"
                  + " Found:\n" + _existingGoalFts);
        }
        // The last FTS check. It shares the same rule: the column set and the content option must
        // match those of the table on disk.
        final HashSet<String> _columnsActionFts = new HashSet<String>(2);
        _columnsActionFts.add("ACTION_NAME");
        _columnsActionFts.add("ACTION_NOTES");
        final FtsTableInfo _infoActionFts = new FtsTableInfo("ACTION_FTS", _columnsActionFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
        final FtsTableInfo _existingActionFts = FtsTableInfo.read(_db, "ACTION_FTS");
        if (! _infoActionFts.equals(_existingActionFts)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTION_FTS(io.torlatia.effectiveone.model.v4.ActionFts_4).\n"
                  + " Expected:\n" + _infoActionFts + "\n"
                  + " Found:\n" + _existingActionFts);
        }
        // The final table. ID is the only key column, and no indices or foreign keys are expected.
        final HashMap<String, TableInfo.Column> _columnsActivityLogs = new HashMap<String, TableInfo.Column>(8);
        _columnsActivityLogs.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("VALUE_ID", new TableInfo.Column("VALUE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("VALUE", new TableInfo.Column("VALUE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("VALUE1", new TableInfo.Column("VALUE1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("VALUE2", new TableInfo.Column("VALUE2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("UPDATED_BY", new TableInfo.Column("UPDATED_BY", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivityLogs.put("CREATION_DATE_TIME", new TableInfo.Column("CREATION_DATE_TIME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivityLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActivityLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActivityLogs = new TableInfo("ACTIVITY_LOGS", _columnsActivityLogs, _foreignKeysActivityLogs, _indicesActivityLogs);
        final TableInfo _existingActivityLogs = TableInfo.read(_db, "ACTIVITY_LOGS");
        if (! _infoActivityLogs.equals(_existingActivityLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIVITY_LOGS(io.torlatia.effectiveone.model.v4.ActivityLogs_1).\n"
                  + " Expected:\n" + _infoActivityLogs + "\n"
                  + " Found:\n" + _existingActivityLogs);
        }
        // Reached only when every one of the fourteen comparisons has matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4e37a72be308963a7e8928d8614d6172", "5f973ef2a4ce809666f1604d60a5a66e");
    // config.name selects the database file; with SupportSQLiteOpenHelper, a null name gives an
    // in-memory database. The RoomOpenHelper built above becomes the callback for create, upgrade,
    // downgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so the SQLite implementation is chosen by the
    // caller. Creating the helper does not open the database; that happens on first access.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Each FTS table is mapped to its content table so that a write to ROLES, GOALS or ACTIONS also
  // notifies observers of ROLE_FTS, GOAL_FTS or ACTION_FTS. There are no views, so that map is
  // empty. All fourteen tables are listed; a table added to the schema but not here would send no
  // change notifications.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(3);
    _shadowTablesMap.put("ROLE_FTS", "ROLES");
    _shadowTablesMap.put("GOAL_FTS", "GOALS");
    _shadowTablesMap.put("ACTION_FTS", "ACTIONS");
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PURPOSE","APP_CONFIG_DATA","ROLES","GOALS","ACTIONS","ACTIONS_REPEATS","ACTIONS_REMINDERS","TIMEBLOCK_CONFIG_DATA","ACTIONS_DONE_EVENTS","ACTIONS_REMINDERS_EVENTS","ROLE_FTS","GOAL_FTS","ACTION_FTS","ACTIVITY_LOGS");
  }

  // Each DAO class is mapped to an empty list, which declares that none of them needs a type
  // converter. Room uses this map to check, at build time, for converters that were required but
  // not supplied.
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PurposeDao.class, Collections.emptyList());
    _typeConvertersMap.put(AppConfigDao.class, Collections.emptyList());
    _typeConvertersMap.put(RoleDao.class, Collections.emptyList());
    _typeConvertersMap.put(GoalDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionRepeatDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionReminderDao.class, Collections.emptyList());
    _typeConvertersMap.put(TimeBlockDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActionDao.class, Collections.emptyList());
    _typeConvertersMap.put(ActivityLogDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  // Returns a new empty set, so the builder needs no AutoMigrationSpec instances for this
  // database.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so Room has no auto migrations to run here. The autoMigrationSpecs
  // argument is not read.
  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }
}
