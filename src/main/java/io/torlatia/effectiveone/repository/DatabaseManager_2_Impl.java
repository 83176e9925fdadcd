package io.torlatia.effectiveone.repository;

import android.content.Context;

import androidx.fragment.app.v0_2;
import androidx.room.InvalidationTracker;

import dao.ActionDao;
import dao.ActionEventsDao;
import dao.ActionRemindersDao;
import dao.ActionRepeatsDao;
import dao.AppConfigDataDao;
import dao.GoalDao;
import dao.PurposeDao;
import dao.RoleDao;

import g1.k_2;
import g1.l_2;

import i1.d_2;
import i1.f_2;

import j1.b_2;

import k1.a_2;

import timeblock.TimeblockDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This class holds the schema of ten tables plus three FTS4 tables over ROLES, GOALS and ACTIONS,
 * and wires it into the open helper and the invalidation tracker.
 */
public final class DatabaseManager_2_Impl extends DatabaseManager_2 {

    /**
     * These callbacks create, drop, open and validate schema version 2 of this database. Each one
     * casts its argument to a_2, so callers must pass that type.
     */
    public class SchemaDelegate extends l_2.a_2 {
        public SchemaDelegate(int version) {
            super(version);
        }

        @Override
        public final void a(b_2 _db) {
            a_2 _db2 = (a_2) _db;
            v0_2.f(_db2, "CREATE TABLE IF NOT EXISTS `PURPOSE` (`PURPOSE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PURPOSE` TEXT)", "CREATE TABLE IF NOT EXISTS `APP_CONFIG_DATA` (`CONFIG_ID` TEXT NOT NULL, `CONFIG_NAME` TEXT NOT NULL, `CONFIG_VALUE` TEXT, `CONFIG_TYPE` TEXT NOT NULL, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, PRIMARY KEY(`CONFIG_ID`))", "CREATE TABLE IF NOT EXISTS `ROLES` (`ROLE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, `ROLE_IMAGE_PATH` TEXT, `ROLE_DRAG_POSITION` INTEGER NOT NULL, `ROLE_COMPLETED` INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS `GOALS` (`GOAL_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `GOAL_NAME` TEXT NOT NULL, `GOAL_TYPE_ID` TEXT, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, `GOAL_START_TIME` TEXT, `GOAL_END_TIME` TEXT, `MARK_FAVOURITE` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `GOAL_DRAG_POSITION` INTEGER NOT NULL, `GOAL_ACCOMPLISHED` INTEGER NOT NULL)");
            v0_2.f(_db2, "CREATE TABLE IF NOT EXISTS `ACTIONS` (`ACTION_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_NAME` TEXT NOT NULL, `ACTION_TYPE` TEXT NOT NULL, `ACTION_NOTES` TEXT, `GOAL_ID` INTEGER NOT NULL, `ROLE_ID` INTEGER NOT NULL, `ACTION_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_UPDATE_TIME_UTC` TEXT NOT NULL, `SCHEDULE_START_DATE_UTC` TEXT, `SCHEDULE_END_DATE_UTC` TEXT, `TIME_BLOCK_ID` TEXT, `TIME_BLOCK_DATA_VALUE` TEXT, `ACTION_DRAG_POSITION` INTEGER NOT NULL, `ACTION_PRIORITY` INTEGER NOT NULL, `ACTION_PARENT_ID` INTEGER NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `ACTION_COMPLETION_TIME` TEXT)", "CREATE INDEX IF NOT EXISTS `GOAL_ID_IDX` ON `ACTIONS` (`GOAL_ID`)", "CREATE INDEX IF NOT EXISTS `SCHEDULE_IDX` ON `ACTIONS` (`SCHEDULE_START_DATE_UTC`, `SCHEDULE_END_DATE_UTC`)", "CREATE INDEX IF NOT EXISTS `TIME_BLOCK_ID_IDX` ON `ACTIONS` (`TIME_BLOCK_ID`)");
            // Deleting an ACTIONS row removes its repeats and reminders through ON DELETE CASCADE,
            // but only on a connection where d() has switched foreign keys on.
            v0_2.f(_db2, "CREATE TABLE IF NOT EXISTS `ACTIONS_REPEATS` (`ACTION_REPEAT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_TYPE_ID` TEXT NOT NULL, `ACTION_REPEAT_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_UNTIL_TYPE_ID` TEXT, `ACTION_REPEAT_UNTIL_TYPE_DATA_VAL` TEXT, `ACTION_REPEAT_TIME_BLOCK_ID` TEXT, `ACTION_REPEAT_TIME_BLOCK_DATA_VAL` TEXT, `ACTION_REPEAT_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REPEAT_ORDER` INTEGER NOT NULL, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )", "CREATE INDEX IF NOT EXISTS `ACTION_REPEATS_IDX` ON `ACTIONS_REPEATS` (`ACTION_ID`, `ACTION_REPEAT_TYPE_ID`, `ACTION_REPEAT_TIME_BLOCK_ID`)", "CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_REMINDER_TYPE_ID` TEXT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATA_TYPE_VAL` TEXT, `ACTION_REMINDER_CREATION_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_UPDATE_TIME_UTC` TEXT NOT NULL, `ACTION_REMINDER_ORDER` INTEGER NOT NULL, `ACTION_REMINDER_TIME` TEXT, FOREIGN KEY(`ACTION_ID`) REFERENCES `ACTIONS`(`ACTION_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )", "CREATE INDEX IF NOT EXISTS `ACTION_REMINDERS_IDX` ON `ACTIONS_REMINDERS` (`ACTION_ID`, `ACTION_REMINDER_TYPE_ID`, `ACTION_REMINDER_TIME`)");
            // ACTIONS_DONE_EVENTS and ACTIONS_REMINDERS_EVENTS hold ACTION_ID and ACTION_REPEAT_ID
            // without any foreign key, so their rows stay behind when the action they name is
            // deleted.
            v0_2.f(_db2, "CREATE TABLE IF NOT EXISTS `TIMEBLOCK_CONFIG_DATA` (`TIMEBLOCK_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIMEBLOCK_NAME` TEXT NOT NULL, `TIMEBLOCK_START_TIME_12_HOURS` TEXT, `TIMEBLOCK_END_TIME_12_HOURS` TEXT, `TIMEBLOCK_IMAGE_PATH` TEXT, `POSITION` INTEGER NOT NULL, `IS_USER_CONFIGURABLE` INTEGER NOT NULL, `VERSION_START_TIME_UTC` TEXT NOT NULL, `VERSION_END_TIME_UTC` TEXT NOT NULL, `IS_ACTIVE` INTEGER NOT NULL, `IS_HIT` INTEGER NOT NULL, `NOTIFICATION` TEXT, `READ_ALOUD` INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS `ACTIONS_DONE_EVENTS` (`ACTION_DONE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL, `ACTION_DONE_TIME_UTC` TEXT)", "CREATE TABLE IF NOT EXISTS `ACTIONS_REMINDERS_EVENTS` (`ACTION_REMINDER_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_REMINDER_DATE_TIME` TEXT NOT NULL, `ACTION_REPEAT_ID` INTEGER NOT NULL)", "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
            // ROLE_FTS uses FTS4 external content (content=`ROLES`), so it keeps no copy of the
            // text and these four triggers are the only thing keeping its index in step with
            // ROLES, with docid equal to the ROLES rowid. The old entry is deleted BEFORE the row
            // changes because FTS4 reads the values to remove from the content table, and after
            // the change they are gone. The new entry is inserted AFTER the change so it picks up
            // the NEW values. Dropping or reordering a trigger leaves searches returning stale
            // rows or missing new ones.
            v0_2.f(_db2, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
            v0_2.f(_db2, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
            v0_2.f(_db2, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END", "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END");
            // The identity hash written here is the same literal passed to the open helper at
            // construction, and the two must stay identical. OR REPLACE with the fixed id 42 keeps
            // exactly one row in room_master_table however often this runs.
            v0_2.f(_db2, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END", "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '590eba20c84cd53c1c30ad00ef776619')");
        }

        @Override
        public final void b(b_2 _db) {
            a_2 _db2 = (a_2) _db;
            // DROP TABLE also removes each table's triggers and indexes, so these statements need
            // no separate trigger drops. ACTIONS is dropped while foreign keys may be on, and its
            // cascade then empties the child tables first.
            v0_2.f(_db2, "DROP TABLE IF EXISTS `PURPOSE`", "DROP TABLE IF EXISTS `APP_CONFIG_DATA`", "DROP TABLE IF EXISTS `ROLES`", "DROP TABLE IF EXISTS `GOALS`");
            v0_2.f(_db2, "DROP TABLE IF EXISTS `ACTIONS`", "DROP TABLE IF EXISTS `ACTIONS_REPEATS`", "DROP TABLE IF EXISTS `ACTIONS_REMINDERS`", "DROP TABLE IF EXISTS `TIMEBLOCK_CONFIG_DATA`");
            v0_2.f(_db2, "DROP TABLE IF EXISTS `ACTIONS_DONE_EVENTS`", "DROP TABLE IF EXISTS `ACTIONS_REMINDERS_EVENTS`", "DROP TABLE IF EXISTS `ROLE_FTS`", "DROP TABLE IF EXISTS `GOAL_FTS`");
            _db2.D("DROP TABLE IF EXISTS `ACTION_FTS`");
            List<k_2.b_2> list = DatabaseManager_2_Impl.this.f;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // This only requires each registered callback to be non-null; a null entry
                    // throws NullPointerException after all the tables have already been dropped.
                    Objects.requireNonNull(DatabaseManager_2_Impl.this.f.get(i));
                }
            }
        }

        @Override
        public final void c(b_2 db2) {
            List<k_2.b_2> list = DatabaseManager_2_Impl.this.f;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    DatabaseManager_2_Impl.this.f.get(i).a(db2);
                }
            }
        }

        @Override
        public final void d(b_2 _db) {
            // The field is set before anything else so that n and the callbacks below already see
            // this database as the current one.
            DatabaseManager_2_Impl.this.a = _db;
            a_2 _db2 = (a_2) _db;
            _db2.D("PRAGMA foreign_keys = ON");
            DatabaseManager_2_Impl.this.n(_db2);
            List<k_2.b_2> list = DatabaseManager_2_Impl.this.f;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    DatabaseManager_2_Impl.this.f.get(i).b(_db2);
                }
            }
        }

        @Override
        public final void e(b_2 db2) {
            a_2 _db2 = (a_2) db2;
            // This recreates only the FTS sync triggers, with text identical to a(). IF NOT EXISTS
            // makes it harmless when they are already present. If the trigger text is edited in
            // one place and not the other, the two paths end up with different triggers.
            v0_2.f(_db2, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_BEFORE_DELETE BEFORE DELETE ON `ROLES` BEGIN DELETE FROM `ROLE_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_UPDATE AFTER UPDATE ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ROLE_FTS_AFTER_INSERT AFTER INSERT ON `ROLES` BEGIN INSERT INTO `ROLE_FTS`(`docid`, `ROLE_NAME`, `ROLE_DESCRIPTION`) VALUES (NEW.`rowid`, NEW.`ROLE_NAME`, NEW.`ROLE_DESCRIPTION`); END");
            v0_2.f(_db2, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_UPDATE BEFORE UPDATE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_BEFORE_DELETE BEFORE DELETE ON `GOALS` BEGIN DELETE FROM `GOAL_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_UPDATE AFTER UPDATE ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_GOAL_FTS_AFTER_INSERT AFTER INSERT ON `GOALS` BEGIN INSERT INTO `GOAL_FTS`(`docid`, `GOAL_NAME`, `SPECIFIC_GOAL_DESC`, `MEASURABLE_GOAL_DESC`, `ATTAINABLE_GOAL_DESC`, `RELEVANT_GOAL_DESC`, `TIMEBOUND_GOAL_DESC`) VALUES (NEW.`rowid`, NEW.`GOAL_NAME`, NEW.`SPECIFIC_GOAL_DESC`, NEW.`MEASURABLE_GOAL_DESC`, NEW.`ATTAINABLE_GOAL_DESC`, NEW.`RELEVANT_GOAL_DESC`, NEW.`TIMEBOUND_GOAL_DESC`); END");
            v0_2.f(_db2, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_UPDATE BEFORE UPDATE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_BEFORE_DELETE BEFORE DELETE ON `ACTIONS` BEGIN DELETE FROM `ACTION_FTS` WHERE `docid`=OLD.`rowid`; END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_UPDATE AFTER UPDATE ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END", "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_ACTION_FTS_AFTER_INSERT AFTER INSERT ON `ACTIONS` BEGIN INSERT INTO `ACTION_FTS`(`docid`, `ACTION_NAME`, `ACTION_NOTES`) VALUES (NEW.`rowid`, NEW.`ACTION_NAME`, NEW.`ACTION_NOTES`); END");
        }

        @Override
        public final void f(b_2 db2) {
            i1.c_2.a(db2);
        }

        @Override
        public final l_2.b_2 g(b_2 _db) {
            HashMap<String, f_2.a_2> hashMap = new HashMap<>(2);
            // Column entries mirror the DDL. The third argument is true exactly where the column
            // is NOT NULL, and the fourth is 1 only for the primary key column and 0 otherwise.
            // For example, ROLE_ID in GOALS is true, 0 because it is NOT NULL but not the key.
            hashMap.put("PURPOSE_ID", new f_2.a_2("PURPOSE_ID", "INTEGER", true, 1, null, 1));
            // The final column of each table goes through this helper instead of being put
            // directly, and its result becomes the expected foreign-key set. Its last argument is
            // 1 only for ACTIONS_REPEATS and ACTIONS_REMINDERS, the two tables that add a foreign
            // key right after.
            HashSet foreignKeys = com.google.android.gms.internal.ads.a_2.b(hashMap, "PURPOSE", new f_2.a_2("PURPOSE", "TEXT", false, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet = new HashSet<>(0);
            f_2 tableInfo = new f_2("PURPOSE", hashMap, foreignKeys, hashSet);
            f_2 purposeInfo = f_2.a(_db, "PURPOSE");
            // Checks stop at the first table that differs, so the message shows the expected and
            // found description of that table alone, and later tables go unchecked.
            if (!tableInfo.equals(purposeInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("PURPOSE(io.torlatia.effectiveone.model.v2.Purpose_2).\n Expected:\n", tableInfo, "\n Found:\n", purposeInfo));
            }
            HashMap<String, f_2.a_2> hashMap2 = new HashMap<>(9);
            hashMap2.put("CONFIG_ID", new f_2.a_2("CONFIG_ID", "TEXT", true, 1, null, 1));
            hashMap2.put("CONFIG_NAME", new f_2.a_2("CONFIG_NAME", "TEXT", true, 0, null, 1));
            hashMap2.put("CONFIG_VALUE", new f_2.a_2("CONFIG_VALUE", "TEXT", false, 0, null, 1));
            hashMap2.put("CONFIG_TYPE", new f_2.a_2("CONFIG_TYPE", "TEXT", true, 0, null, 1));
            hashMap2.put("POSITION", new f_2.a_2("POSITION", "INTEGER", true, 0, null, 1));
            hashMap2.put("IS_USER_CONFIGURABLE", new f_2.a_2("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
            hashMap2.put("VERSION_START_TIME_UTC", new f_2.a_2("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap2.put("VERSION_END_TIME_UTC", new f_2.a_2("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
            HashSet foreignKeys2 = com.google.android.gms.internal.ads.a_2.b(hashMap2, "IS_ACTIVE", new f_2.a_2("IS_ACTIVE", "INTEGER", true, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet2 = new HashSet<>(0);
            f_2 tableInfo2 = new f_2("APP_CONFIG_DATA", hashMap2, foreignKeys2, hashSet2);
            f_2 appConfigInfo = f_2.a(_db, "APP_CONFIG_DATA");
            if (!tableInfo2.equals(appConfigInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("APP_CONFIG_DATA(io.torlatia.effectiveone.model.v2.AppConfigData_2).\n Expected:\n", tableInfo2, "\n Found:\n", appConfigInfo));
            }
            HashMap<String, f_2.a_2> hashMap3 = new HashMap<>(6);
            hashMap3.put("ROLE_ID", new f_2.a_2("ROLE_ID", "INTEGER", true, 1, null, 1));
            hashMap3.put("ROLE_NAME", new f_2.a_2("ROLE_NAME", "TEXT", true, 0, null, 1));
            hashMap3.put("ROLE_DESCRIPTION", new f_2.a_2("ROLE_DESCRIPTION", "TEXT", false, 0, null, 1));
            hashMap3.put("ROLE_IMAGE_PATH", new f_2.a_2("ROLE_IMAGE_PATH", "TEXT", false, 0, null, 1));
            hashMap3.put("ROLE_DRAG_POSITION", new f_2.a_2("ROLE_DRAG_POSITION", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys3 = com.google.android.gms.internal.ads.a_2.b(hashMap3, "ROLE_COMPLETED", new f_2.a_2("ROLE_COMPLETED", "INTEGER", true, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet3 = new HashSet<>(0);
            f_2 tableInfo3 = new f_2("ROLES", hashMap3, foreignKeys3, hashSet3);
            f_2 roleInfo = f_2.a(_db, "ROLES");
            if (!tableInfo3.equals(roleInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("ROLES(io.torlatia.effectiveone.model.v2.Role_2).\n Expected:\n", tableInfo3, "\n Found:\n", roleInfo));
            }
            HashMap<String, f_2.a_2> hashMap4 = new HashMap<>(14);
            hashMap4.put("GOAL_ID", new f_2.a_2("GOAL_ID", "INTEGER", true, 1, null, 1));
            hashMap4.put("GOAL_NAME", new f_2.a_2("GOAL_NAME", "TEXT", true, 0, null, 1));
            hashMap4.put("GOAL_TYPE_ID", new f_2.a_2("GOAL_TYPE_ID", "TEXT", false, 0, null, 1));
            hashMap4.put("SPECIFIC_GOAL_DESC", new f_2.a_2("SPECIFIC_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("MEASURABLE_GOAL_DESC", new f_2.a_2("MEASURABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("ATTAINABLE_GOAL_DESC", new f_2.a_2("ATTAINABLE_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("RELEVANT_GOAL_DESC", new f_2.a_2("RELEVANT_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("TIMEBOUND_GOAL_DESC", new f_2.a_2("TIMEBOUND_GOAL_DESC", "TEXT", false, 0, null, 1));
            hashMap4.put("GOAL_START_TIME", new f_2.a_2("GOAL_START_TIME", "TEXT", false, 0, null, 1));
            hashMap4.put("GOAL_END_TIME", new f_2.a_2("GOAL_END_TIME", "TEXT", false, 0, null, 1));
            hashMap4.put("MARK_FAVOURITE", new f_2.a_2("MARK_FAVOURITE", "INTEGER", true, 0, null, 1));
            hashMap4.put("ROLE_ID", new f_2.a_2("ROLE_ID", "INTEGER", true, 0, null, 1));
            hashMap4.put("GOAL_DRAG_POSITION", new f_2.a_2("GOAL_DRAG_POSITION", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys4 = com.google.android.gms.internal.ads.a_2.b(hashMap4, "GOAL_ACCOMPLISHED", new f_2.a_2("GOAL_ACCOMPLISHED", "INTEGER", true, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet4 = new HashSet<>(0);
            f_2 tableInfo4 = new f_2("GOALS", hashMap4, foreignKeys4, hashSet4);
            f_2 goalInfo = f_2.a(_db, "GOALS");
            if (!tableInfo4.equals(goalInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("GOALS(io.torlatia.effectiveone.model.v2.Goal_2).\n Expected:\n", tableInfo4, "\n Found:\n", goalInfo));
            }
            HashMap<String, f_2.a_2> hashMap5 = new HashMap<>(17);
            hashMap5.put("ACTION_ID", new f_2.a_2("ACTION_ID", "INTEGER", true, 1, null, 1));
            hashMap5.put("ACTION_NAME", new f_2.a_2("ACTION_NAME", "TEXT", true, 0, null, 1));
            hashMap5.put("ACTION_TYPE", new f_2.a_2("ACTION_TYPE", "TEXT", true, 0, null, 1));
            hashMap5.put("ACTION_NOTES", new f_2.a_2("ACTION_NOTES", "TEXT", false, 0, null, 1));
            hashMap5.put("GOAL_ID", new f_2.a_2("GOAL_ID", "INTEGER", true, 0, null, 1));
            hashMap5.put("ROLE_ID", new f_2.a_2("ROLE_ID", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_CREATION_TIME_UTC", new f_2.a_2("ACTION_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap5.put("ACTION_UPDATE_TIME_UTC", new f_2.a_2("ACTION_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap5.put("SCHEDULE_START_DATE_UTC", new f_2.a_2("SCHEDULE_START_DATE_UTC", "TEXT", false, 0, null, 1));
            hashMap5.put("SCHEDULE_END_DATE_UTC", new f_2.a_2("SCHEDULE_END_DATE_UTC", "TEXT", false, 0, null, 1));
            hashMap5.put("TIME_BLOCK_ID", new f_2.a_2("TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
            hashMap5.put("TIME_BLOCK_DATA_VALUE", new f_2.a_2("TIME_BLOCK_DATA_VALUE", "TEXT", false, 0, null, 1));
            hashMap5.put("ACTION_DRAG_POSITION", new f_2.a_2("ACTION_DRAG_POSITION", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_PRIORITY", new f_2.a_2("ACTION_PRIORITY", "INTEGER", true, 0, null, 1));
            hashMap5.put("ACTION_PARENT_ID", new f_2.a_2("ACTION_PARENT_ID", "INTEGER", true, 0, null, 1));
            hashMap5.put("IS_ACTIVE", new f_2.a_2("IS_ACTIVE", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys5 = com.google.android.gms.internal.ads.a_2.b(hashMap5, "ACTION_COMPLETION_TIME", new f_2.a_2("ACTION_COMPLETION_TIME", "TEXT", false, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet5 = new HashSet<>(3);
            // Index names, column order and ASC ordering must match the CREATE INDEX statements in
            // a(). The false marks each index as not unique.
            hashSet5.add(new f_2.d_2("GOAL_ID_IDX", false, Arrays.asList("GOAL_ID"), Arrays.asList("ASC")));
            hashSet5.add(new f_2.d_2("SCHEDULE_IDX", false, Arrays.asList("SCHEDULE_START_DATE_UTC", "SCHEDULE_END_DATE_UTC"), Arrays.asList("ASC", "ASC")));
            hashSet5.add(new f_2.d_2("TIME_BLOCK_ID_IDX", false, Arrays.asList("TIME_BLOCK_ID"), Arrays.asList("ASC")));
            f_2 tableInfo5 = new f_2("ACTIONS", hashMap5, foreignKeys5, hashSet5);
            f_2 actionInfo = f_2.a(_db, "ACTIONS");
            if (!tableInfo5.equals(actionInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("ACTIONS(io.torlatia.effectiveone.model.v2.Action_2).\n Expected:\n", tableInfo5, "\n Found:\n", actionInfo));
            }
            HashMap<String, f_2.a_2> hashMap6 = new HashMap<>(11);
            hashMap6.put("ACTION_REPEAT_ID", new f_2.a_2("ACTION_REPEAT_ID", "INTEGER", true, 1, null, 1));
            hashMap6.put("ACTION_ID", new f_2.a_2("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TYPE_ID", new f_2.a_2("ACTION_REPEAT_TYPE_ID", "TEXT", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TYPE_DATA_VAL", new f_2.a_2("ACTION_REPEAT_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_UNTIL_TYPE_ID", new f_2.a_2("ACTION_REPEAT_UNTIL_TYPE_ID", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", new f_2.a_2("ACTION_REPEAT_UNTIL_TYPE_DATA_VAL", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TIME_BLOCK_ID", new f_2.a_2("ACTION_REPEAT_TIME_BLOCK_ID", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", new f_2.a_2("ACTION_REPEAT_TIME_BLOCK_DATA_VAL", "TEXT", false, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_CREATION_TIME_UTC", new f_2.a_2("ACTION_REPEAT_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap6.put("ACTION_REPEAT_UPDATE_TIME_UTC", new f_2.a_2("ACTION_REPEAT_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
            HashSet foreignKeys6 = com.google.android.gms.internal.ads.a_2.b(hashMap6, "ACTION_REPEAT_ORDER", new f_2.a_2("ACTION_REPEAT_ORDER", "INTEGER", true, 0, null, 1), 1);
            // This mirrors "FOREIGN KEY(ACTION_ID) REFERENCES ACTIONS(ACTION_ID) ON UPDATE NO
            // ACTION ON DELETE CASCADE". The delete action comes first and the update action
            // second, then the local and referenced column lists.
            foreignKeys6.add(new f_2.b_2("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
            HashSet<f_2.d_2> hashSet6 = new HashSet<>(1);
            hashSet6.add(new f_2.d_2("ACTION_REPEATS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REPEAT_TYPE_ID", "ACTION_REPEAT_TIME_BLOCK_ID"), Arrays.asList("ASC", "ASC", "ASC")));
            f_2 tableInfo6 = new f_2("ACTIONS_REPEATS", hashMap6, foreignKeys6, hashSet6);
            f_2 actionRepeatsInfo = f_2.a(_db, "ACTIONS_REPEATS");
            if (!tableInfo6.equals(actionRepeatsInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("ACTIONS_REPEATS(io.torlatia.effectiveone.model.v2.ActionRepeats_2).\n Expected:\n", tableInfo6, "\n Found:\n", actionRepeatsInfo));
            }
            HashMap<String, f_2.a_2> hashMap7 = new HashMap<>(8);
            hashMap7.put("ACTION_REMINDER_ID", new f_2.a_2("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
            hashMap7.put("ACTION_REMINDER_TYPE_ID", new f_2.a_2("ACTION_REMINDER_TYPE_ID", "TEXT", true, 0, null, 1));
            hashMap7.put("ACTION_ID", new f_2.a_2("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_DATA_TYPE_VAL", new f_2.a_2("ACTION_REMINDER_DATA_TYPE_VAL", "TEXT", false, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_CREATION_TIME_UTC", new f_2.a_2("ACTION_REMINDER_CREATION_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_UPDATE_TIME_UTC", new f_2.a_2("ACTION_REMINDER_UPDATE_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap7.put("ACTION_REMINDER_ORDER", new f_2.a_2("ACTION_REMINDER_ORDER", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys7 = com.google.android.gms.internal.ads.a_2.b(hashMap7, "ACTION_REMINDER_TIME", new f_2.a_2("ACTION_REMINDER_TIME", "TEXT", false, 0, null, 1), 1);
            foreignKeys7.add(new f_2.b_2("ACTIONS", "CASCADE", "NO ACTION", Arrays.asList("ACTION_ID"), Arrays.asList("ACTION_ID")));
            HashSet<f_2.d_2> hashSet7 = new HashSet<>(1);
            hashSet7.add(new f_2.d_2("ACTION_REMINDERS_IDX", false, Arrays.asList("ACTION_ID", "ACTION_REMINDER_TYPE_ID", "ACTION_REMINDER_TIME"), Arrays.asList("ASC", "ASC", "ASC")));
            f_2 tableInfo7 = new f_2("ACTIONS_REMINDERS", hashMap7, foreignKeys7, hashSet7);
            f_2 actionRemindersInfo = f_2.a(_db, "ACTIONS_REMINDERS");
            if (!tableInfo7.equals(actionRemindersInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("ACTIONS_REMINDERS(io.torlatia.effectiveone.model.v2.ActionReminders_2).\n Expected:\n", tableInfo7, "\n Found:\n", actionRemindersInfo));
            }
            HashMap<String, f_2.a_2> hashMap8 = new HashMap<>(13);
            hashMap8.put("TIMEBLOCK_ID", new f_2.a_2("TIMEBLOCK_ID", "INTEGER", true, 1, null, 1));
            hashMap8.put("TIMEBLOCK_NAME", new f_2.a_2("TIMEBLOCK_NAME", "TEXT", true, 0, null, 1));
            hashMap8.put("TIMEBLOCK_START_TIME_12_HOURS", new f_2.a_2("TIMEBLOCK_START_TIME_12_HOURS", "TEXT", false, 0, null, 1));
            hashMap8.put("TIMEBLOCK_END_TIME_12_HOURS", new f_2.a_2("TIMEBLOCK_END_TIME_12_HOURS", "TEXT", false, 0, null, 1));
            hashMap8.put("TIMEBLOCK_IMAGE_PATH", new f_2.a_2("TIMEBLOCK_IMAGE_PATH", "TEXT", false, 0, null, 1));
            hashMap8.put("POSITION", new f_2.a_2("POSITION", "INTEGER", true, 0, null, 1));
            hashMap8.put("IS_USER_CONFIGURABLE", new f_2.a_2("IS_USER_CONFIGURABLE", "INTEGER", true, 0, null, 1));
            hashMap8.put("VERSION_START_TIME_UTC", new f_2.a_2("VERSION_START_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap8.put("VERSION_END_TIME_UTC", new f_2.a_2("VERSION_END_TIME_UTC", "TEXT", true, 0, null, 1));
            hashMap8.put("IS_ACTIVE", new f_2.a_2("IS_ACTIVE", "INTEGER", true, 0, null, 1));
            hashMap8.put("IS_HIT", new f_2.a_2("IS_HIT", "INTEGER", true, 0, null, 1));
            hashMap8.put("NOTIFICATION", new f_2.a_2("NOTIFICATION", "TEXT", false, 0, null, 1));
            HashSet foreignKeys8 = com.google.android.gms.internal.ads.a_2.b(hashMap8, "READ_ALOUD", new f_2.a_2("READ_ALOUD", "INTEGER", true, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet8 = new HashSet<>(0);
            f_2 tableInfo8 = new f_2("TIMEBLOCK_CONFIG_DATA", hashMap8, foreignKeys8, hashSet8);
            f_2 timeblockInfo = f_2.a(_db, "TIMEBLOCK_CONFIG_DATA");
            if (!tableInfo8.equals(timeblockInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("TIMEBLOCK_CONFIG_DATA(io.torlatia.effectiveone.model.v2.TimeblockConfigData_2).\n Expected:\n", tableInfo8, "\n Found:\n", timeblockInfo));
            }
            HashMap<String, f_2.a_2> hashMap9 = new HashMap<>(4);
            hashMap9.put("ACTION_DONE_ID", new f_2.a_2("ACTION_DONE_ID", "INTEGER", true, 1, null, 1));
            hashMap9.put("ACTION_ID", new f_2.a_2("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap9.put("ACTION_REPEAT_ID", new f_2.a_2("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1));
            HashSet foreignKeys9 = com.google.android.gms.internal.ads.a_2.b(hashMap9, "ACTION_DONE_TIME_UTC", new f_2.a_2("ACTION_DONE_TIME_UTC", "TEXT", false, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet9 = new HashSet<>(0);
            f_2 tableInfo9 = new f_2("ACTIONS_DONE_EVENTS", hashMap9, foreignKeys9, hashSet9);
            f_2 actionsDoneInfo = f_2.a(_db, "ACTIONS_DONE_EVENTS");
            if (!tableInfo9.equals(actionsDoneInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("ACTIONS_DONE_EVENTS(io.torlatia.effectiveone.model.v2.ActionDoneEvents_2).\n Expected:\n", tableInfo9, "\n Found:\n", actionsDoneInfo));
            }
            HashMap<String, f_2.a_2> hashMap10 = new HashMap<>(4);
            hashMap10.put("ACTION_REMINDER_ID", new f_2.a_2("ACTION_REMINDER_ID", "INTEGER", true, 1, null, 1));
            hashMap10.put("ACTION_ID", new f_2.a_2("ACTION_ID", "INTEGER", true, 0, null, 1));
            hashMap10.put("ACTION_REMINDER_DATE_TIME", new f_2.a_2("ACTION_REMINDER_DATE_TIME", "TEXT", true, 0, null, 1));
            HashSet foreignKeys10 = com.google.android.gms.internal.ads.a_2.b(hashMap10, "ACTION_REPEAT_ID", new f_2.a_2("ACTION_REPEAT_ID", "INTEGER", true, 0, null, 1), 0);
            HashSet<f_2.d_2> hashSet10 = new HashSet<>(0);
            f_2 tableInfo10 = new f_2("ACTIONS_REMINDERS_EVENTS", hashMap10, foreignKeys10, hashSet10);
            f_2 actionRemindersEventsInfo = f_2.a(_db, "ACTIONS_REMINDERS_EVENTS");
            if (!tableInfo10.equals(actionRemindersEventsInfo)) {
                return new l_2.b_2(false, com.google.android.gms.common.internal.a_2.c("ACTIONS_REMINDERS_EVENTS(io.torlatia.effectiveone.model.v2.ActionRemindersEvents_2).\n Expected:\n", tableInfo10, "\n Found:\n", actionRemindersEventsInfo));
            }
            HashSet<String> hashSet11 = new HashSet<>(2);
            hashSet11.add("ROLE_NAME");
            hashSet11.add("ROLE_DESCRIPTION");
            // An FTS table is compared by its column set and by the full CREATE statement. This
            // literal must stay character for character equal to the statement in a().
            d_2 ftsTableInfo = new d_2("ROLE_FTS", hashSet11, "CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4(`ROLE_NAME` TEXT NOT NULL, `ROLE_DESCRIPTION` TEXT, content=`ROLES`)");
            d_2 roleFtsInfo = d_2.b(_db, "ROLE_FTS");
            if (!ftsTableInfo.equals(roleFtsInfo)) {
                return new l_2.b_2(false, "ROLE_FTS(io.torlatia.effectiveone.model.v2.RoleFts_2).\n Expected:\n" + ftsTableInfo + "\n Found:\n" + roleFtsInfo);
            }
            HashSet<String> hashSet12 = new HashSet<>(6);
            hashSet12.add("GOAL_NAME");
            hashSet12.add("SPECIFIC_GOAL_DESC");
            hashSet12.add("MEASURABLE_GOAL_DESC");
            hashSet12.add("ATTAINABLE_GOAL_DESC");
            hashSet12.add("RELEVANT_GOAL_DESC");
            hashSet12.add("TIMEBOUND_GOAL_DESC");
            d_2 ftsTableInfo2 = new d_2("GOAL_FTS", hashSet12, "CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4(`GOAL_NAME` TEXT NOT NULL, `SPECIFIC_GOAL_DESC` TEXT, `MEASURABLE_GOAL_DESC` TEXT, `ATTAINABLE_GOAL_DESC` TEXT, `RELEVANT_GOAL_DESC` TEXT, `TIMEBOUND_GOAL_DESC` TEXT, content=`GOALS`)");
            d_2 goalFtsInfo = d_2.b(_db, "GOAL_FTS");
            if (!ftsTableInfo2.equals(goalFtsInfo)) {
                return new l_2.b_2(false, "GOAL_FTS(io.torlatia.effectiveone.model.v2.GoalFts_2).\n Expected:\n" + ftsTableInfo2 + "\n Found:\n" + goalFtsInfo);
            }
            HashSet<String> hashSet13 = new HashSet<>(2);
            hashSet13.add("ACTION_NAME");
            hashSet13.add("ACTION_NOTES");
            d_2 ftsTableInfo3 = new d_2("ACTION_FTS", hashSet13, "CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4(`ACTION_NAME` TEXT NOT NULL, `ACTION_NOTES` TEXT, content=`ACTIONS`)");
            d_2 actionFtsInfo = d_2.b(_db, "ACTION_FTS");
            // The condition is inverted relative to the earlier checks: success is returned only
            // when this last FTS table matches, after all twelve earlier checks have passed.
            if (ftsTableInfo3.equals(actionFtsInfo)) {
                return new l_2.b_2(true, null);
            }
            return new l_2.b_2(false, "ACTION_FTS(io.torlatia.effectiveone.model.v2.ActionFts_2).\n Expected:\n" + ftsTableInfo3 + "\n Found:\n" + actionFtsInfo);
        }
    }

    @Override
    public final InvalidationTracker f() {
        HashMap<String, String> hashMap = new HashMap<>(3);
        // Each FTS table is paired with its content table, so an observer of ROLE_FTS also reacts
        // to writes on ROLES, which reach the FTS table only through triggers.
        hashMap.put("ROLE_FTS", "ROLES");
        hashMap.put("GOAL_FTS", "GOALS");
        hashMap.put("ACTION_FTS", "ACTIONS");
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        // This list must name every table created in a(), FTS tables included. A table left out
        // here is never reported as changed.
        return new InvalidationTracker(this, hashMap, hashMap2, "PURPOSE", "APP_CONFIG_DATA", "ROLES", "GOALS", "ACTIONS", "ACTIONS_REPEATS", "ACTIONS_REMINDERS", "TIMEBLOCK_CONFIG_DATA", "ACTIONS_DONE_EVENTS", "ACTIONS_REMINDERS_EVENTS", "ROLE_FTS", "GOAL_FTS", "ACTION_FTS");
    }

    @Override
    public final j1.c_2 g(g1.c_2 databaseConfiguration) {
        // Version 2 and the first hash must match the schema created in a(). The first hash is the
        // same one stored in room_master_table, so any change to a table, index or FTS definition
        // has to change both places together.
        l_2 roomOpenHelper = new l_2(databaseConfiguration, new SchemaDelegate(2), "590eba20c84cd53c1c30ad00ef776619", "98623eb16fb3dee0cd5faba5e23db68e");
        Context context = databaseConfiguration.b;
        String str = databaseConfiguration.c;
        if (context != null) {
            return databaseConfiguration.a.a(new j1.c_2.b_2(context, str, roomOpenHelper, false));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> j() {
        HashMap hashMap = new HashMap();
        hashMap.put(PurposeDao.class, Collections.emptyList());
        hashMap.put(AppConfigDataDao.class, Collections.emptyList());
        hashMap.put(GoalDao.class, Collections.emptyList());
        hashMap.put(RoleDao.class, Collections.emptyList());
        hashMap.put(ActionEventsDao.class, Collections.emptyList());
        hashMap.put(ActionDao.class, Collections.emptyList());
        hashMap.put(ActionRepeatsDao.class, Collections.emptyList());
        hashMap.put(ActionRemindersDao.class, Collections.emptyList());
        hashMap.put(TimeblockDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final List h() {
        return Arrays.asList(new h1.b_2[0]);
    }

    @Override
    public final Set<Class<? extends h1.a_2>> i() {
        return new HashSet<>();
    }
}
