/*
 * Tests the quick-add screen under Robolectric: started on its own, from the dashboard's add
 * button or a block's "+" button, and from its notification. Saved tasks are checked through row,
 * which reads the first row of a query. A @Before step clears DatabaseManager.instance so each
 * test works on its own database. quickAdd takes the intent the dashboard just started, saves a
 * title, and delivers the result back to the dashboard. openFromRow taps a day-list row and waits
 * for the editor fragment to show the task. Role, goal, seed and editor steps come from
 * TaskEditorTest.
 */
package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.TaskEditorTest.withText;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.actions.list.DashboardAdapter;
import app.calendar.ui.NotificationHelper;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Job 6: quick add started as the dashboard starts it (request 10, selectedDate), a goal picked
 * from the filtered role/goal list, saved into ACTIONS, and the result the dashboard reads.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAddTaskTest {

    /**
     * Runs before every test method.
     */
    @Before
    public void freshDatabase() {
        // The app keeps one open database for the process; each test starts on a new one.
        DatabaseManager.instance = null;
    }

    /**
     * Returns the first row's columns as strings, or null when the query matches nothing; any
     * further rows are ignored. A null result lets callers poll with waitFor until a row appears.
     */
    private static String[] row(String sql) {
        // try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor c = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getReadableDatabase().query(sql)) {
            // moveToFirst is false for an empty result.
            if (!c.moveToFirst()) {
                return null;
            }
            String[] values = new String[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        }
    }

    @Test
    public void quickAddSavesTitleWithPickedGoalAndRefusesEmptyTitle() throws Exception {
        // This creates a role with a goal named "Fix the sink", which the query below reads back.
        TaskEditorTest.addRoleAndGoal("Fix the sink");
        // goal[0] is the goal id, goal[1] its name and goal[2] its role id. The later asserts
        // index into it this way.
        String[] goal = row("SELECT GOAL_ID, GOAL_NAME, ROLE_ID FROM GOALS WHERE GOAL_NAME = 'Fix the sink'");
        // A plain intent with no extras, unlike the one the dashboard sends.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuickAddTaskActivity.class);
        ActivityController<QuickAddTaskActivity> controller = Robolectric.buildActivity(QuickAddTaskActivity.class, start).setup();
        QuickAddTaskActivity activity = controller.get();

        // Empty title: the editor's warning, nothing saved, the screen stays.
        activity.findViewById(R.id.saveBtn).performClick();
        // The warning is shown as a toast, so the test waits until one exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.empty_task_save_warning), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the screen open.
        assertFalse(activity.isFinishing());

        // Search the goal, pick it from the filtered list, type a title and save.
        ((EditText) activity.findViewById(R.id.roleGoalSelectedEdit)).setText(goal[1]);
        // The list is filtered by the text typed into the search field.
        View list = activity.findViewById(R.id.roleGoalRecyclerView);
        waitFor(() -> withText(list, goal[1]) != null);
        View goalRow = withText(list, goal[1]);
        // The matched TextView may not be clickable itself, so the loop climbs to the first
        // ancestor with a click listener, stopping at the top of the view tree.
        while (!goalRow.hasOnClickListeners() && goalRow.getParent() instanceof View) {
            goalRow = (View) goalRow.getParent();
        }
        goalRow.performClick();
        // The chosen role/goal label must begin with the goal's name.
        assertTrue(((TextView) activity.findViewById(R.id.roleGoalSelected)).getText().toString().startsWith(goal[1]));
        ((EditText) activity.findViewById(R.id.actionNameInput)).setText("Call the plumber");
        activity.findViewById(R.id.saveBtn).performClick();
        // Finishing is the signal that the save went through.
        waitFor(activity::isFinishing);

        // Indexes used below: [0] action id, [1] goal id, [2] role id, [3] start date.
        String[] saved = row("SELECT ACTION_ID, GOAL_ID, ROLE_ID, SCHEDULE_START_DATE_UTC FROM ACTIONS WHERE ACTION_NAME = 'Call the plumber'");
        assertEquals(goal[0], saved[1]);
        assertEquals(goal[2], saved[2]);
        // A start date was stored even though none was passed in.
        assertTrue(saved[3] != null);
        // These are the result extras the dashboard reads. Only the action id is compared exactly;
        // the flags are checked only for being positive or true.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Long.parseLong(saved[0]), result.getLongExtra("actionId", 0L));
        assertTrue(result.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L);
        assertTrue(result.getIntExtra("ACTION_PLANNING_CHANGED", 0) > 0);
        assertTrue(result.getBooleanExtra("IS_SCHEDULE_CHANGED", false));
    }

    /**
     * The quick-add screen the dashboard just started: a title typed and saved, and the result
     * handed back to the dashboard.
     */
    static void quickAdd(DashboardActivity dashboard, String title) throws InterruptedException {
        // This must follow directly on a click that started quick add for a result; otherwise
        // there is no recorded intent and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        QuickAddTaskActivity quick = Robolectric.buildActivity(QuickAddTaskActivity.class, started.intent).setup().get();
        ((EditText) quick.findViewById(R.id.actionNameInput)).setText(title);
        quick.findViewById(R.id.saveBtn).performClick();
        waitFor(quick::isFinishing);
        // Robolectric matches the intent to its recorded request code and calls the dashboard's
        // onActivityResult with it.
        shadowOf(dashboard).receiveResult(started.intent, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
    }

    /** The editor a tap on the task's day-list row opens, once it shows the task. */
    private static AddActionFragment openFromRow(DashboardActivity dashboard, DayViewFragment dayView, String title) throws InterruptedException {
        ((DashboardAdapter.ActionViewHolder) TaskEditorTest.dayRow(dayView, TaskEditorTest.dayRows(dayView).indexOf(title))).actionListCard.performClick();
        // The editor is shown as a fragment tagged "AddActionFragment".
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment") != null);
        AddActionFragment editor = (AddActionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment");
        // The test waits for both the view and the loaded title, so callers find the task already
        // filled in.
        waitFor(() -> editor.rootView != null && ((TextView) editor.rootView.findViewById(R.id.actionNameInput)).getText().length() > 0);
        return editor;
    }

    @Test
    public void quickAddedTasksShowInTheirBlocksAndSaveInTheEditor() throws Exception {
        // Waits for the seeded data before the dashboard opens.
        TaskEditorTest.awaitSeed();
        DashboardActivity dashboard = TaskEditorTest.openDashboard();
        DayViewFragment dayView = (DayViewFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The seeded Midday block row marks the day list as loaded.
        waitFor(() -> TaskEditorTest.dayRows(dayView).contains("block Midday"));

        // The add button gives only the day: the task goes in the default (all-day) block.
        dashboard.findViewById(R.id.fab).performClick();
        // The fab click above records the start that quickAdd picks up.
        quickAdd(dashboard, "Buy milk");
        waitFor(() -> TaskEditorTest.dayRows(dayView).contains("Buy milk"));
        // A block's "+" gives its block.
        View plus = ((DashboardAdapter.TimeblockViewHolder) TaskEditorTest.dayRow(dayView,
                TaskEditorTest.dayRows(dayView).indexOf("block Midday"))).addActionButton;
        // The "+" on the Midday block row starts quick add for that block.
        plus.performClick();
        quickAdd(dashboard, "Call the plumber");

        waitFor(() -> TaskEditorTest.dayRows(dayView).containsAll(Arrays.asList("Buy milk", "Call the plumber")));
        List<String> rows = TaskEditorTest.dayRows(dayView);
        // The task must be the row directly under the Midday block header.
        assertEquals("Call the plumber", rows.get(rows.indexOf("block Midday") + 1));
        // This checks that Buy milk is listed after the All day header.
        assertTrue(rows.indexOf("Buy milk") > rows.indexOf("block All day"));
        // The default block is the one config row with IS_USER_CONFIGURABLE = 0, and the task
        // given only a day must carry its id.
        assertEquals(row("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE IS_USER_CONFIGURABLE = 0")[0],
                row("SELECT TIME_BLOCK_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy milk'")[0]);

        // Opened from its row, the editor saves it like any other task, in its block.
        AddActionFragment editor = openFromRow(dashboard, dayView, "Call the plumber");
        // Saving under a new title lets the next query find the edited row.
        TaskEditorTest.save(editor, "Call the plumber at noon");
        // Both arrays hold one column, so this compares the two block ids.
        assertArrayEquals(row("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Midday'"),
                row("SELECT TIME_BLOCK_ID FROM ACTIONS WHERE ACTION_NAME = 'Call the plumber at noon'"));

        // Unchanged, "Save and add another" only empties the form: the task keeps its day and block.
        String milk = "SELECT SCHEDULE_START_DATE_UTC, TIME_BLOCK_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy milk'";
        // The planned day and block are captured before the editor is reopened.
        String[] planned = row(milk);
        // The previous editor must be gone before another is opened; otherwise the tag lookup
        // would return the old one.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment") == null);
        AddActionFragment another = openFromRow(dashboard, dayView, "Buy milk");
        // With no changes made, Save and add another only clears the form.
        another.rootView.findViewById(R.id.saveAndNewBtn).performClick();
        // The form is empty once the title field's length is 0.
        waitFor(() -> ((TextView) another.rootView.findViewById(R.id.actionNameInput)).length() == 0);
        // Saving the cleared form creates a new task, Pay the rent, instead of changing Buy milk.
        TaskEditorTest.save(another, "Pay the rent");
        waitFor(() -> row("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Pay the rent'") != null);
        // Buy milk's day and block are the same as before the editor was reopened.
        assertArrayEquals(planned, row(milk));
    }

    /** A task quick-added with no role or goal, opened from its row, is given a weekly repeat in the Evening block. */
    @Test
    public void quickAddedTaskGetsAWeeklyRepeatInABlock() throws Exception {
        TaskEditorTest.awaitSeed();
        DashboardActivity dashboard = TaskEditorTest.openDashboard();
        DayViewFragment dayView = (DayViewFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        dashboard.findViewById(R.id.fab).performClick();
        quickAdd(dashboard, "Buy milk");
        waitFor(() -> TaskEditorTest.dayRows(dayView).contains("Buy milk"));
        // The task was quick-added with no role or goal.
        AddActionFragment editor = openFromRow(dashboard, dayView, "Buy milk");
        // The block is chosen by its label as the repeat picker shows it.
        TaskEditorTest.weeklyRepeat(editor, "Evening (07:00 PM-11:00 PM)");
        TaskEditorTest.save(editor, "Buy milk");
        // The subquery looks up the task's id, so the repeat row is matched to this task.
        String repeatBlock = "SELECT ACTION_REPEAT_TIME_BLOCK_ID FROM ACTIONS_REPEATS WHERE ACTION_ID = (SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy milk')";
        waitFor(() -> row(repeatBlock) != null);
        // The repeat must point at the Evening block's id.
        assertArrayEquals(row("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Evening'"), row(repeatBlock));
    }

    @Test
    public void roleGoalListShowsTheGoalsToPickWithoutASearch() throws Exception {
        TaskEditorTest.addRoleAndGoal("Fix the sink");
        DashboardActivity dashboard = TaskEditorTest.openDashboard();
        dashboard.findViewById(R.id.fab).performClick();
        QuickAddTaskActivity quick = Robolectric.buildActivity(QuickAddTaskActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        // The roles come with their goals: the new role's goal is the list's last row.
        RecyclerView list = quick.findViewById(R.id.roleGoalRecyclerView);
        // Roles and goals load after setup, so the test waits for the adapter to hold items.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // RecyclerView binds only the rows on screen, so the list is scrolled to its end to bind
        // the last row before withText searches for it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> withText(list, "Fix the sink") != null);
        View goalRow = withText(list, "Fix the sink");
        // The matched text's view may not be clickable, so the loop climbs to the clickable row.
        while (!goalRow.hasOnClickListeners() && goalRow.getParent() instanceof View) {
            goalRow = (View) goalRow.getParent();
        }
        goalRow.performClick();
        ((EditText) quick.findViewById(R.id.actionNameInput)).setText("Buy a washer");
        quick.findViewById(R.id.saveBtn).performClick();
        waitFor(quick::isFinishing);
        // The saved task must carry the goal picked from the unfiltered list.
        assertArrayEquals(row("SELECT GOAL_ID FROM GOALS WHERE GOAL_NAME = 'Fix the sink'"),
                row("SELECT GOAL_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy a washer'"));
    }

    @Test
    public void quickAddNotificationOpensTheScreenAndIsCleared() {
        Context app = RuntimeEnvironment.getApplication();
        // The notification comes from the app's helper, and its content intent is inspected below.
        Notification notification = NotificationHelper.buildQuickAddNotification(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under this id so the final check can look for it by the same
        // id.
        manager.notify(-31, notification);
        // The shadow exposes the intent saved in the PendingIntent without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QuickAddTaskActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the screen with that intent is expected to remove the notification.
        Robolectric.buildActivity(QuickAddTaskActivity.class, opened).setup();
        assertNull(shadowOf(manager).getNotification(-31));
    }
}
