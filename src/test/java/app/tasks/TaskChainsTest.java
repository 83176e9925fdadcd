/*
 * Runs the app's save, load and delete tasks one at a time by calling doInBackground on a worker
 * thread against the database that DatabaseManager opens. Each test then checks the returned
 * objects and the tables through count. Each task takes an item whose action field picks the
 * operation, and it reports ids and outcomes through fields of the item it returns. Several tests
 * read refusals as negative codes such as -1, -2 or -100. openSeededDatabase waits for template
 * seeding before each test, and the config test relies on a seeded row.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.model.BackupArchive;
import app.model.GoalItem;
import app.model.ListItem;
import app.model.ReportOptions;
import app.model.RoleItem;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.schedule.ScheduleParam;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The save/load/delete chains the screens run, each driven through the task's doInBackground
 * against the app's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskChainsTest {
    private Context context;
    private SupportSQLiteDatabase db;

    /**
     * Returns the first column of the first row as a long. This fits the COUNT and MAX queries
     * used here, which always yield one row. The cursor is closed on return.
     */
    private long count(String sql, Object... args) {
        try (Cursor c = db.query(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Runs a task's doInBackground off the main thread, as AsyncTask does. */
    private static <T> T bg(Callable<T> call) throws Exception {
        // Each call makes a new single-thread executor. get blocks until the task is done and
        // wraps any exception the task threw in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Builds one schedule option from a type and a value, either of which the tests pass as null.
     */
    private static ScheduleParam param(String type, String value) {
        ScheduleParam p = new ScheduleParam();
        p.type = type;
        p.value = value;
        return p;
    }

    @Before
    public void openSeededDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getDatabase(context, false, null, null, null).getOpenHelper().getWritableDatabase();
        // Waits up to 100 rounds of 100 ms for TEMPLATES to fill. Idling the main looper each
        // round runs anything the seeding posted there, which Robolectric holds until idled.
        for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM TEMPLATES") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private long saveRole(String name) throws Exception {
        RoleItem role = new RoleItem();
        role.action = "SAVE_ROLE";
        role.name = name;
        role.description = "family first";
        // The save result carries the new role's id.
        return bg(() -> new SaveRoleTask(context, false, null).doInBackground(role)).id;
    }

    private long saveGoal(long roleId, String name) throws Exception {
        GoalItem goal = new GoalItem();
        goal.action = "SAVE_GOAL";
        goal.roleId = roleId;
        goal.goalName = name;
        // The save result carries the new goal's id in goalId.
        return bg(() -> new GoalSaveTask(context, false, null).doInBackground(goal)).goalId;
    }

    @Test
    public void roleIsSavedLoadedKeptWhileGoalsArePendingAndDeleted() throws Exception {
        long roleId = saveRole("Parent");
        ListItem byId = new ListItem();
        byId.action = "LOAD_ROLE_BY_ID";
        byId.id = roleId;
        List<ListItem> loaded = bg(() -> new RoleLoadTask(context, false, null).doInBackground(byId));
        assertEquals("Parent", loaded.get(0).name);
        // The role's description comes back in the code field.
        assertEquals("family first", loaded.get(0).code);

        long goalId = saveGoal(roleId, "Read together");
        RoleItem complete = new RoleItem();
        complete.action = "MARK_ROLE_COMPLETED";
        complete.id = roleId;
        // Completing the role is refused with -1 while a goal still belongs to it. It succeeds
        // with 1 once that goal row is deleted.
        assertEquals(-1, bg(() -> new SaveRoleTask(context, false, null).doInBackground(complete)).position);
        db.execSQL("DELETE FROM GOALS WHERE GOAL_ID=?", new Object[]{goalId});
        assertEquals(1, bg(() -> new SaveRoleTask(context, false, null).doInBackground(complete)).position);

        ListItem delete = new ListItem();
        delete.roleId = roleId;
        ListItem deleted = (ListItem) bg(() -> new DeleteRoleTask(context, null).doInBackground(new ListItem[]{delete}));
        // The delete reports one removed role in count.
        assertEquals(1, deleted.count);
        assertEquals(0, count("SELECT COUNT(*) FROM ROLES WHERE ROLE_ID=?", roleId));
    }

    @Test
    public void goalCriteriaCompletionAndDeleteRefusedWhileItHasTasks() throws Exception {
        long goalId = saveGoal(saveRole("Athlete"), "Run 5k");
        GoalItem smart = new GoalItem();
        smart.action = "SAVE_SMART_GOAL_CRITERIAN";
        smart.goalId = goalId;
        smart.specific = "5 km";
        smart.measurable = "timed";
        smart.attainable = "3 runs a week";
        smart.relevant = "health";
        smart.timebound = "by June";
        // The SMART criteria are saved onto the existing goal, found by its id.
        bg(() -> new GoalSaveTask(context, false, null).doInBackground(smart));
        GoalItem byId = new GoalItem();
        byId.action = "LOAD_GOAL_BY_ID";
        byId.goalId = goalId;
        GoalItem loaded = bg(() -> new GoalLoadTask(context, false, null).doInBackground(byId)).get(0);
        assertEquals("Run 5k", loaded.name);
        // The attainable criterion comes back in region.
        assertEquals("3 runs a week", loaded.region);

        GoalItem done = new GoalItem();
        done.action = "MARK_GOAL_COMPLETED";
        done.goalId = goalId;
        // Completing the goal returns a result with an id above zero and sets GOAL_ACCOMPLISHED to
        // 1.
        assertTrue(bg(() -> new GoalSaveTask(context, false, null).doInBackground(done)).id > 0);
        assertEquals(1, count("SELECT GOAL_ACCOMPLISHED FROM GOALS WHERE GOAL_ID=?", goalId));

        // A task linked to the goal makes the delete return -1. Once the task row is removed, the
        // same delete returns 1.
        db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES ('Warm up', 'TASK_TYPE_SINGLE_TASK', ?, 0, '2026-01-01 00:00:00', '2026-01-01 00:00:00', 1, 0, 0, 0)", new Object[]{goalId});
        GoalItem delete = new GoalItem();
        delete.goalId = goalId;
        assertEquals(-1, ((GoalItem) bg(() -> new DeleteGoalTask(context, null).doInBackground(new GoalItem[]{delete}))).count);
        db.execSQL("DELETE FROM ACTIONS WHERE GOAL_ID=?", new Object[]{goalId});
        assertEquals(1, ((GoalItem) bg(() -> new DeleteGoalTask(context, null).doInBackground(new GoalItem[]{delete}))).count);
    }

    @Test
    public void taskWithRepeatAndReminderIsSavedLoadedAndDeleted() throws Exception {
        // Schedule, repeat and reminder options are keyed by name. Each kind also carries an
        // IS_..._CHANGED entry with a null type and value.
        Map<String, ScheduleParam> options = new HashMap<>();
        options.put("SCHEDULE_DAY", param("SCHEDULE_TYPE_TODAY", null));
        options.put("IS_SCHEDULE_CHANGED", param(null, null));
        options.put("REPEAT_DAY", param("REPEATS_EVERYDAY", null));
        options.put("IS_REPEATS_CHANGED", param(null, null));
        options.put("REMINDER_DAY", param("REMINDER_TYPE_ON_SCHEDULED_DATE", null));
        options.put("REMINDER_DAY_TIME", param("REMINDER_TIME_CUSTOM", "08:00 AM"));
        options.put("IS_REMINDERS_CHANGED", param(null, null));
        Task2 save = new Task2();
        // The operation goes in key, the task's name in description and its type in name. The new
        // id comes back in elapsedMillis.
        save.key = "SAVE_ACTION";
        save.description = "Stretch";
        save.name = "TASK_TYPE_SINGLE_TASK";
        save.options = options;
        Task2 saved = bg(() -> new ActionSaveTask(context, false, null).doInBackground(save));
        long actionId = saved.elapsedMillis;
        assertTrue(actionId > 0);
        // Saving writes one repeat row and one reminder row for the new action, each with the
        // chosen type.
        assertEquals(1, count("SELECT COUNT(*) FROM ACTIONS_REPEATS WHERE ACTION_ID=? AND ACTION_REPEAT_TYPE_ID='REPEATS_EVERYDAY'", actionId));
        assertEquals(1, count("SELECT COUNT(*) FROM ACTIONS_REMINDERS WHERE ACTION_ID=? AND ACTION_REMINDER_TYPE_ID='REMINDER_TYPE_ON_SCHEDULED_DATE'", actionId));

        Task2 byId = new Task2();
        byId.key = "LOAD_ACTION_BY_ID";
        byId.elapsedMillis = actionId;
        Task2 loaded = bg(() -> new ActionLoadTask(context, false, null).doInBackground(byId)).get(0);
        assertEquals("Stretch", loaded.description);
        // The load brings the repeat rules back with the task.
        assertEquals("REPEATS_EVERYDAY", loaded.repeats.get(0).repeatType);

        Task2 delete = new Task2();
        delete.key = "DELETE_ACTION_BY_ID";
        delete.elapsedMillis = actionId;
        // Deleting by id removes the action and its repeat rows.
        bg(() -> new DeleteActionTask(context, null).doInBackground(new Task2[]{delete}));
        assertEquals(0, count("SELECT COUNT(*) FROM ACTIONS WHERE ACTION_ID=?", actionId));
        assertEquals(0, count("SELECT COUNT(*) FROM ACTIONS_REPEATS WHERE ACTION_ID=?", actionId));
    }

    /** A deleted task is remembered for the next backup merge with its scheduled date, which the merge compares. */
    @Test
    public void deletedTaskIsRememberedWithItsScheduledDate() throws Exception {
        // Inserted directly with a scheduled time and notes, so the remembered entry can be
        // matched on both.
        db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_NOTES, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC, SCHEDULE_START_DATE_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES ('Pay the rent', 'by transfer', 'TASK_TYPE_SINGLE_TASK', 0, 0, '2026-01-01 00:00:00', '2026-01-01 00:00:00', '2026-03-02 09:00:00', 1, 0, 0, 0)");
        long actionId = count("SELECT MAX(ACTION_ID) FROM ACTIONS");
        Task2 delete = new Task2();
        delete.key = "DELETE_ACTION_BY_ID";
        delete.elapsedMillis = actionId;
        bg(() -> new DeleteActionTask(context, null).doInBackground(new Task2[]{delete}));
        assertEquals(0, count("SELECT COUNT(*) FROM ACTIONS WHERE ACTION_ID=?", actionId));
        // The expected date is built from the same UTC time with the app's own formatDate, so the
        // check follows the app's date format.
        String date = app.bootstrap.DateTimeUtils.formatDate(app.bootstrap.DateTimeUtils.parseUtcCalendar("2026-03-02 09:00:00", null));
        java.util.Set<String> deleted = app.bootstrap.AppUtils.getDeletedItemIds(context, "ALL_ACTIONS");
        // The set serves as the failure message. An entry matches when it starts with the task
        // name and holds the date followed by the notes, separated by dashes.
        assertTrue(String.valueOf(deleted), deleted != null && deleted.stream().anyMatch(
                entry -> entry.startsWith("Pay the rent-") && entry.contains("-" + date + "-by transfer-")));
    }

    /** A deleted sub-item is remembered with its parent task's name and date, by which the merge finds it. */
    @Test
    public void deletedSubItemIsRememberedWithItsParentTask() throws Exception {
        Map<String, ScheduleParam> options = new HashMap<>();
        options.put("SCHEDULE_DAY", param("SCHEDULE_TYPE_TODAY", null));
        options.put("IS_SCHEDULE_CHANGED", param(null, null));
        Task2 parent = new Task2();
        parent.key = "SAVE_ACTION";
        parent.description = "Groceries";
        parent.name = "TASK_TYPE_SINGLE_TASK";
        parent.options = options;
        long parentId = bg(() -> new ActionSaveTask(context, false, null).doInBackground(parent)).elapsedMillis;
        Task2 sub = new Task2();
        sub.key = "SAVE_SUB_ITEM";
        // updatedAt names the parent task and elapsedMillis is passed as -1. The new sub-item's id
        // comes back in createdAt.
        sub.updatedAt = parentId;
        sub.elapsedMillis = -1;
        sub.description = "Milk";
        long subId = bg(() -> new ActionSaveTask(context, false, null).doInBackground(sub)).createdAt;

        Task2 delete = new Task2();
        delete.key = "DELETE_ACTION_BY_ID";
        delete.elapsedMillis = subId;
        bg(() -> new DeleteActionTask(context, null).doInBackground(new Task2[]{delete}));
        assertEquals(0, count("SELECT COUNT(*) FROM ACTIONS WHERE ACTION_ID=?", subId));
        String date;
        // The save chose the parent's date, so the test reads it back from the parent's row to
        // build the expected entry.
        try (Cursor c = db.query("SELECT SCHEDULE_START_DATE_UTC FROM ACTIONS WHERE ACTION_ID=?", new Object[]{parentId})) {
            c.moveToFirst();
            date = app.bootstrap.DateTimeUtils.formatDate(app.bootstrap.DateTimeUtils.parseUtcCalendar(c.getString(0), null));
        }
        // A matching entry starts with the sub-item's name and holds the parent's name followed by
        // its date.
        java.util.Set<String> deleted = app.bootstrap.AppUtils.getDeletedItemIds(context, "ALL_ACTIONS");
        assertTrue(String.valueOf(deleted), deleted != null && deleted.stream().anyMatch(
                entry -> entry.startsWith("Milk-") && entry.contains("-Groceries-" + date + "-")));
    }

    @Test
    public void timeBlockIsSavedLoadedAndDeleted() throws Exception {
        TimeblockItem save = new TimeblockItem();
        save.action = "SAVE_TIMEBLOCK";
        // An id of "0" saves a new block. The result is a list whose first item carries the new
        // id.
        save.id = "0";
        save.code = "Gym";
        save.startTime = "06:00 AM";
        save.endTime = "07:00 AM";
        save.active = true;
        String id = ((TimeblockItem) ((List<?>) bg(() -> new TimeblockSaveTask(context, false, null).doInBackground(new TimeblockItem[]{save}))).get(0)).id;

        TimeblockItem byId = new TimeblockItem();
        byId.action = "GET_TIME_BLOCK_BY_ID";
        byId.id = id;
        TimeblockItem loaded = bg(() -> new TimeBlockLoadTask(context, false, null).doInBackground(byId)).get(0);
        assertEquals("Gym", loaded.code);
        assertEquals("06:00 AM", loaded.startTime);

        TimeblockItem delete = new TimeblockItem();
        delete.action = "DELETE_TIMEBLOCK";
        delete.id = id;
        // Deletion goes through the same save task, chosen by the DELETE_TIMEBLOCK action.
        bg(() -> new TimeblockSaveTask(context, false, null).doInBackground(new TimeblockItem[]{delete}));
        assertEquals(0, count("SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID=?", id));
    }

    @Test
    public void templateIsSavedLoadedRefusedUnderATakenNameAndDeleted() throws Exception {
        BackupArchive save = new BackupArchive();
        // fileName holds the operation and checksum the template's name. The new id comes back in
        // sequence.
        save.fileName = "SAVE_TEMPLATE";
        save.checksum = "Weekend";
        save.summaries = new HashMap<>();
        save.summaries.put("SCHEDULE_DAY", param("SCHEDULE_TYPE_TODAY", null));
        long id = ((List<BackupArchive>) bg(() -> new TemplateSaveTask(context, false, null).doInBackground(new BackupArchive[]{save}))).get(0).sequence;
        assertTrue(id > 0);
        BackupArchive again = new BackupArchive();
        again.fileName = "SAVE_TEMPLATE";
        again.checksum = "Weekend";
        // Saving a second template under a name already taken is refused with -2.
        assertEquals(-2L, ((List<BackupArchive>) bg(() -> new TemplateSaveTask(context, false, null).doInBackground(new BackupArchive[]{again}))).get(0).sequence);

        BackupArchive byId = new BackupArchive();
        byId.fileName = "GET_TEMPLATE_BY_ID";
        // The template is looked up by the id placed in sizeBytes. Its options come back with each
        // type in subject.
        byId.sizeBytes = id;
        BackupArchive loaded = bg(() -> new TemplateLoadTask(context, false, null).doInBackground(byId)).get(0);
        assertEquals("Weekend", loaded.checksum);
        assertEquals("SCHEDULE_TYPE_TODAY", loaded.summaries.get("SCHEDULE_DAY").subject);

        BackupArchive delete = new BackupArchive();
        delete.fileName = "DELETE_TEMPLATE";
        delete.sizeBytes = id;
        // A delete by id reports 1.
        assertEquals(1L, ((List<BackupArchive>) bg(() -> new TemplateSaveTask(context, false, null).doInBackground(new BackupArchive[]{delete}))).get(0).sequence);
    }

    @Test
    public void purposeStatementIsAddedEditedAndLoaded() throws Exception {
        ReportOptions add = new ReportOptions();
        add.label = "Serve my family";
        // The new statement's id comes back in createdAt.
        long id = bg(() -> new AddPurposeStatementTask(context, false, null).doInBackground(add)).createdAt;
        assertTrue(id > 0);
        ReportOptions edit = new ReportOptions();
        // Setting mode to that id edits that statement: the load then returns the new label under
        // the same id.
        edit.mode = (int) id;
        edit.label = "Serve my family and friends";
        bg(() -> new AddPurposeStatementTask(context, false, null).doInBackground(edit));
        ReportOptions loaded = bg(() -> new PurposeStatementLoadTask(context, false, null).doInBackground(new ReportOptions()));
        assertEquals("Serve my family and friends", loaded.label);
        assertEquals((int) id, loaded.mode);
    }

    @Test
    public void configIsUpdatedByIdAndAnUnknownIdIsRefused() throws Exception {
        String configId;
        // Reads the id of the seeded HIDE_QUOTES row. assertTrue fails the test if seeding left no
        // such row.
        try (Cursor c = db.query("SELECT CONFIG_ID FROM APP_CONFIG_DATA WHERE CONFIG_NAME='HIDE_QUOTES'")) {
            assertTrue(c.moveToFirst());
            configId = c.getString(0);
        }
        SyncRecord update = new SyncRecord();
        // accountName holds the operation, token the config id, cursor its name and etag the new
        // value. lastSyncAt reports 1 when a row was changed.
        update.accountName = "UPDATE_CONFIG_BY_ID";
        update.token = configId;
        update.cursor = "HIDE_QUOTES";
        update.etag = "YES";
        assertEquals(1L, bg(() -> new ConfigUpdateTask(context, false, null).doInBackground(update)).lastSyncAt);
        SyncRecord byName = new SyncRecord();
        byName.accountName = "LOAD_APP_CONFIG_BY_NAME";
        byName.cursor = "HIDE_QUOTES";
        assertEquals("YES", bg(() -> new AppConfigLoadTask(context, false, null).doInBackground(byName)).get(0).etag);

        update.token = "NO_SUCH_CONFIG";
        // An id with no matching row is refused with -100.
        assertEquals(-100L, bg(() -> new ConfigUpdateTask(context, false, null).doInBackground(update)).lastSyncAt);
    }
}
