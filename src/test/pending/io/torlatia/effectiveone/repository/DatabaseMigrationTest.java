package io.torlatia.effectiveone.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.action.RoleDao_Impl;
import app.action.TemplateDao_Impl;
import app.merge.DatabaseCallback;
import app.model2.Reservation;
import app.model2.Summary;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    private static long count(SupportSQLiteDatabase db, String sql) {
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
        DatabaseManager_1 v1 = Room.databaseBuilder(context, DatabaseManager_1.class, "old.db").allowMainThreadQueries().build();
        SupportSQLiteDatabase db = v1.getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED) VALUES ('Parent', 1, 0)");
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED) VALUES ('Run', 0, 1, 1, 0)");
        db.execSQL("INSERT INTO TIMEBLOCK_CONFIG_DATA (TIMEBLOCK_NAME, POSITION, IS_USER_CONFIGURABLE, VERSION_START_TIME_UTC, VERSION_END_TIME_UTC, IS_ACTIVE) VALUES ('Morning', 1, 1, '2020-01-01 00:00:00', '2020-01-01 00:00:00', 1)");
        v1.close();

        DatabaseManager_5 v5 = Room.databaseBuilder(context, DatabaseManager_5.class, "old.db").allowMainThreadQueries()
                .addMigrations(DatabaseCallback.MIGRATION_1, DatabaseCallback.MIGRATION_2, DatabaseCallback.MIGRATION_3, DatabaseCallback.MIGRATION_4)
                .build();
        db = v5.getOpenHelper().getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertEquals(1, count(db, "SELECT COUNT(*) FROM GOALS WHERE GOAL_NAME='Run'"));
        db.execSQL("UPDATE TIMEBLOCK_CONFIG_DATA SET ROLE_ID='1'");

        DatabaseCallback.MIGRATION_5.migrate(db);
        assertEquals(1, count(db, "SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE GOAL_ID='1' AND TEMPLATE_ID=0 AND IS_HIT=0"));
        RoleDao_Impl roles = new RoleDao_Impl(v5);
        Summary parent = roles.getByName("Parent").get(0);
        assertNotNull(parent.start);
        Summary friend = new Summary();
        friend.name = "Friend";
        friend.start = Calendar.getInstance();
        friend.end = Calendar.getInstance();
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
        List<Reservation> found = templates.getByName("Default");
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).isDefault);
        v5.close();
    }
}
