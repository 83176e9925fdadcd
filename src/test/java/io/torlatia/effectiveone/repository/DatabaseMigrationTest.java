/*
 * Robolectric tests of the database migrations and DAOs. The first test writes rows with the
 * schema-1 class, closes it, reopens the same file with the schema-5 class and migrations 1 to 4,
 * then runs migration 5 by hand. The second creates a fresh schema-5 file, applies migration 5 and
 * round-trips one row through each of several generated DAOs. The count helper is public and
 * static so DatabaseSeedTest can reuse it.
 */
package io.torlatia.effectiveone.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.action.ActionReminderDao_Impl;
import app.action.ActionRepeatDao_Impl;
import app.action.ActivityLogDao_Impl;
import app.action.AppConfigDao_Impl;
import app.action.PurposeDao_Impl;
import app.action.RoleDao_Impl;
import app.action.TemplateDao_Impl;
import app.merge.DatabaseCallback;
import app.model2.Action;
import app.model2.ActionRepeat;
import app.model2.Leg;
import app.model2.Period;
import app.model2.Query;
import app.model2.Reservation;
import app.model2.Summary;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    /**
     * Reads the first column of the first row as a long. It is meant for SELECT COUNT(*), which
     * always gives exactly one row, so the result of moveToFirst is not checked.
     */
    public static long count(SupportSQLiteDatabase db, String sql) {
        try (Cursor c = db.query(sql)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * A file written with schema 1 (as DatabaseManager_1_Impl creates it) opens under schema 5
     * through migrations 1..4, which Room checks against DatabaseManager_5_Impl, and migration 5
     * then gives the version-6 tables, on which the role and template DAOs work; the old rows stay.
     */
    @Test
    public void version1FileMigratesAndKeepsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // allowMainThreadQueries lets these queries run on the test thread; without it Room throws
        // for main-thread database access.
        DatabaseManager_1 v1 = Room.databaseBuilder(context, DatabaseManager_1.class, "old.db").allowMainThreadQueries().build();
        SupportSQLiteDatabase db = v1.getOpenHelper().getWritableDatabase();
        // Raw SQL with the version-1 column sets, because no DAO of the current schema matches
        // these tables yet.
        db.execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED) VALUES ('Parent', 1, 0)");
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED) VALUES ('Run', 0, 1, 1, 0)");
        db.execSQL("INSERT INTO TIMEBLOCK_CONFIG_DATA (TIMEBLOCK_NAME, POSITION, IS_USER_CONFIGURABLE, VERSION_START_TIME_UTC, VERSION_END_TIME_UTC, IS_ACTIVE) VALUES ('Morning', 1, 1, '2020-01-01 00:00:00', '2020-01-01 00:00:00', 1)");
        // Closing releases the file, so the next builder opens "old.db" at version 1 and Room runs
        // the migrations from there.
        v1.close();

        // Room runs the listed migrations in order on first access, which is the
        // getWritableDatabase call below, not build().
        DatabaseManager_5 v5 = Room.databaseBuilder(context, DatabaseManager_5.class, "old.db").allowMainThreadQueries()
                .addMigrations(DatabaseCallback.MIGRATION_1, DatabaseCallback.MIGRATION_2, DatabaseCallback.MIGRATION_3, DatabaseCallback.MIGRATION_4)
                .build();
        db = v5.getOpenHelper().getWritableDatabase();
        // Version 5 confirms that all four migrations ran and none was skipped.
        assertEquals(5, db.getVersion());
        assertEquals(1, count(db, "SELECT COUNT(*) FROM GOALS WHERE GOAL_NAME='Run'"));
        // Every time block row gets ROLE_ID '1' before migration 5. The check after the migration
        // expects that same '1' in GOAL_ID, with TEMPLATE_ID and IS_HIT at 0.
        db.execSQL("UPDATE TIMEBLOCK_CONFIG_DATA SET ROLE_ID='1'");

        // Applied directly to the open database, because DatabaseManager_5 is built without
        // migration 5. The DAOs below then work on the migrated tables through v5.
        DatabaseCallback.MIGRATION_5.migrate(db);
        assertEquals(1, count(db, "SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE GOAL_ID='1' AND TEMPLATE_ID=0 AND IS_HIT=0"));
        // The generated DAO is built directly on v5, so it reads the tables that migration 5 just
        // changed.
        RoleDao_Impl roles = new RoleDao_Impl(v5);
        Summary parent = roles.getByName("Parent").get(0);
        // The Parent row was inserted without a start value, so a non-null start here comes from
        // the migration.
        assertNotNull(parent.start);
        Summary friend = new Summary();
        friend.name = "Friend";
        friend.start = Calendar.getInstance();
        friend.end = Calendar.getInstance();
        // The id returned by the insert is the key that getById reads back.
        friend.id = roles.insertAndReturnId(friend);
        assertEquals("Friend", roles.getById(friend.id).name);

        TemplateDao_Impl templates = new TemplateDao_Impl(v5);
        Reservation template = new Reservation();
        template.name = "Default";
        template.creationTime = Calendar.getInstance();
        template.updateTime = Calendar.getInstance();
        template.repeatsStartTime = Calendar.getInstance();
        template.isDefault = 1;
        templates.insertOrUpdate(false, template);
        // Exactly one match shows that insertOrUpdate stored the template once, with its isDefault
        // of 1.
        List<Reservation> found = templates.getByName("Default");
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).isDefault);
        v5.close();
    }

    /**
     * Settings, purpose, activity log, an action's repeats and reminders written through their
     * DAOs read back with the same values; deleting the action cascades to its repeats.
     */
    @Test
    public void daoRoundTrips() {
        Context context = RuntimeEnvironment.getApplication();
        // A new file is created straight at schema 5, so no migrations are listed. Migration 5 is
        // then applied by hand to reach the version-6 tables.
        DatabaseManager_5 db = Room.databaseBuilder(context, DatabaseManager_5.class, "trip.db").allowMainThreadQueries().build();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        DatabaseCallback.MIGRATION_5.migrate(sql);
        Calendar now = Calendar.getInstance();

        AppConfigDao_Impl configs = new AppConfigDao_Impl(db);
        Query setting = new Query();
        setting.origin = "LANGUAGE_1";
        setting.destination = "LANGUAGE";
        setting.keyword = "en";
        setting.category = "LANGUAGE";
        setting.fromDate = now;
        setting.toDate = now;
        // The same object is upserted twice with only the keyword changed. The latest row for the
        // type must carry the second keyword, "de".
        configs.upsert(false, setting);
        setting.keyword = "de";
        configs.upsert(true, setting);
        assertEquals("de", configs.getLatestByType("LANGUAGE").keyword);

        PurposeDao_Impl purposes = new PurposeDao_Impl(db);
        Period purpose = new Period();
        purpose.label = "Be kind";
        purpose.start = now;
        purpose.end = now;
        purposes.writeAndReturnId(false, purpose);
        assertEquals("Be kind", purposes.findFirst().label);

        ActivityLogDao_Impl logs = new ActivityLogDao_Impl(db);
        Action log = new Action();
        log.type = "BACKUP";
        log.updatedBy = "user";
        log.creationDateTime = now;
        // The single log row written here is the one getAll should return first.
        logs.insertAndReturnId(log);
        assertEquals("BACKUP", logs.getAll().get(0).type);

        // A parent ACTIONS row with the fixed id 7, so the repeat and reminder rows below can
        // refer to it and the delete can cascade.
        sql.execSQL("INSERT INTO ACTIONS (ACTION_ID, ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES (7, 'Walk', 'TASK_TYPE_SINGLE_TASK', 0, 0, '', '', 1, 0, -1, 0)");
        ActionRepeatDao_Impl repeats = new ActionRepeatDao_Impl(db);
        ActionRepeat repeat = new ActionRepeat();
        repeat.actionId = 7;
        repeat.repeatType = "REPEATS_EVERY_DAY";
        repeat.startDate = now;
        repeat.actionRepeatUpdateTimeUtc = now;
        // Assigns the new row's id to repeat.id, which the lookup on the next line uses.
        repeats.insertAndSetIds(Collections.singletonList(repeat));
        assertEquals("REPEATS_EVERY_DAY", repeats.getById(repeat.id).repeatType);

        ActionReminderDao_Impl reminders = new ActionReminderDao_Impl(db);
        Leg reminder = new Leg();
        // distance holds 7, so getActionRepeatEventsByAction(7) below finds this reminder under
        // action 7.
        reminder.distance = 7;
        reminder.fromCode = "REMINDER_TYPE_TODAY";
        reminder.carrier = "08:00 AM";
        reminder.departure = now;
        reminder.arrival = now;
        reminders.insertAndAssignIds(Arrays.asList(reminder));
        assertEquals("08:00 AM", reminders.getActionRepeatEventsByAction(7).get(0).carrier);

        // Deleting the parent action should remove its repeat rows, so getByIds for 7 returns
        // none.
        sql.execSQL("DELETE FROM ACTIONS WHERE ACTION_ID = 7");
        assertEquals(0, repeats.getByIds(Collections.singletonList(7L)).size());
        db.close();
    }
}
