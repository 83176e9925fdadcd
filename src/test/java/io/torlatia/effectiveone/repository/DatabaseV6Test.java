/*
 * A single Robolectric test that upgrades a version-1 file to schema 6 with all five migrations
 * and then works through the DAOs in a chain: the migrated time block feeds a new goal's action,
 * which is marked done and read back through view queries. Ids returned by each insert are passed
 * to the next step, so the checks depend on this order.
 */
package io.torlatia.effectiveone.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.merge.DatabaseCallback;
import app.model2.DetailedJourney;
import app.model2.ExtendedRecord;
import app.model2.Journey;
import app.model2.Plan;
import app.model2.Record;
import app.model2.TimeSlot;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseV6Test {

    /**
     * A version-1 file opens as DatabaseManager (schema 6) through all five migrations, which Room
     * checks against DatabaseManager_Impl, and keeps its rows; the time block, goal and action
     * DAOs then work on it.
     */
    @Test
    public void version1FileOpensAtSixWithTimeBlockGoalAndActionDaos() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager_1 v1 = Room.databaseBuilder(context, DatabaseManager_1.class, "v6.db").allowMainThreadQueries().build();
        SupportSQLiteDatabase old = v1.getOpenHelper().getWritableDatabase();
        old.execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED) VALUES ('Parent', 1, 0)");
        old.execSQL("INSERT INTO TIMEBLOCK_CONFIG_DATA (TIMEBLOCK_NAME, POSITION, IS_USER_CONFIGURABLE, VERSION_START_TIME_UTC, VERSION_END_TIME_UTC, IS_ACTIVE) VALUES ('All day', 10000, 0, '2020-01-01 00:00:00', '2020-01-01 00:00:00', 1)");
        v1.close();

        // Unlike DatabaseMigrationTest, migration 5 is registered with Room here, so Room runs all
        // five and the open ends at version 6.
        DatabaseManager db = Room.databaseBuilder(context, DatabaseManager.class, "v6.db").allowMainThreadQueries()
                .addMigrations(DatabaseCallback.MIGRATION_1, DatabaseCallback.MIGRATION_2, DatabaseCallback.MIGRATION_3,
                        DatabaseCallback.MIGRATION_4, DatabaseCallback.MIGRATION_5)
                .build();
        assertEquals(6, db.getOpenHelper().getWritableDatabase().getVersion());
        assertEquals("Parent", db.getRoleAssignmentDao().getAllRecords().get(0).name);

        // The only time block in the file is the "All day" row inserted above.
        Plan allDay = db.getTimeBlockDao().getCurrent();
        assertEquals("All day", allDay.code);
        // After setTemplate with 3, the getById read gives 3 in lastModified.
        db.getTimeBlockDao().setTemplate(3, allDay.id, Calendar.getInstance());
        assertEquals(3, db.getTimeBlockDao().getById(String.valueOf(allDay.id)).lastModified);
        assertTrue(db.getTimeBlockDao().getAllPending().isEmpty());

        Record goal = new Record();
        goal.name = "Run";
        goal.code = "SHORT_TERM_GOAL";
        goal.size = 1;
        // The rank is one past the current count of rows, placing the goal after any existing
        // ones.
        goal.rank = db.getRoleDao().countAll() + 1;
        goal.createdAt = Calendar.getInstance();
        goal.endDate = Calendar.getInstance();
        goal.id = db.getRoleDao().upsertEntryWithId(false, goal);

        Journey action = new Journey();
        action.name = "5 km";
        action.code = "TASK_TYPE_SINGLE_TASK";
        // createdAt carries the goal id, and notes carries the time block id as a string. The view
        // checks below find the action through both links.
        action.createdAt = goal.id;
        action.updatedAt = 1;
        action.startDate = Calendar.getInstance();
        action.endDate = Calendar.getInstance();
        action.notes = String.valueOf(allDay.id);
        action.id = db.getGoalDao().storeAction(false, action);
        TimeSlot done = new TimeSlot();
        // endMillis carries the done action's id. The call returns 1, the number of rows it
        // reports written.
        done.endMillis = action.id;
        done.day = Calendar.getInstance();
        assertEquals(1, db.getGoalDao().saveActionDone(action, done, true));

        DetailedJourney view = db.getGoalDao().getActionViewById(action.id);
        assertEquals("Run", view.subheadline);
        assertEquals("Parent", view.roleName);
        assertEquals(1, view.count);
        assertNotNull(view.deadline);
        assertEquals(1, db.getGoalDao().getActionViewsByTimeBlock(String.valueOf(allDay.id)).size());
        // The action counts as completed and not as unscheduled, since it has a time block.
        assertEquals(1, db.getGoalDao().findActions(goal.id, new String[]{"COMPLETED_ACTIONS"}).size());
        assertTrue(db.getGoalDao().findActions(goal.id, new String[]{"UNSCHEDULED_ACTIONS"}).isEmpty());
        // The overdue chip checked before another one: the other filter still lists its actions.
        assertEquals(1, db.getGoalDao().findActions(goal.id, new String[]{"OVERDUE_ACTIONS", "COMPLETED_ACTIONS"}).size());

        ExtendedRecord goalView = db.getRoleDao().getRecordById(goal.id);
        // The migrated Parent role shows up on the goal view, and the done action makes both
        // counts 1.
        assertEquals("Parent", goalView.nickname);
        assertEquals(1, goalView.width);
        assertEquals(1, goalView.height);
        db.close();
    }
}
