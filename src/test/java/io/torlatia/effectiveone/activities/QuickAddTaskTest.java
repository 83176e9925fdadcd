package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.TaskEditorTest.withText;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.waitFor;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.calendar.ui.NotificationHelper;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Job 6: quick add started as the dashboard starts it (request 10, selectedDate), a goal picked
 * from the filtered role/goal list, saved into ACTIONS, and the result the dashboard reads.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAddTaskTest {

    private static String[] row(String sql) {
        try (Cursor c = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getReadableDatabase().query(sql)) {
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
        TaskEditorTest.addRoleAndGoal("Fix the sink");
        String[] goal = row("SELECT GOAL_ID, GOAL_NAME, ROLE_ID FROM GOALS WHERE GOAL_NAME = 'Fix the sink'");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QuickAddTaskActivity.class);
        ActivityController<QuickAddTaskActivity> controller = Robolectric.buildActivity(QuickAddTaskActivity.class, start).setup();
        QuickAddTaskActivity activity = controller.get();

        // Empty title: the editor's warning, nothing saved, the screen stays.
        activity.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.empty_task_save_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Search the goal, pick it from the filtered list, type a title and save.
        ((EditText) activity.findViewById(R.id.roleGoalSelectedEdit)).setText(goal[1]);
        View list = activity.findViewById(R.id.roleGoalRecyclerView);
        waitFor(() -> withText(list, goal[1]) != null);
        View goalRow = withText(list, goal[1]);
        while (!goalRow.hasOnClickListeners() && goalRow.getParent() instanceof View) {
            goalRow = (View) goalRow.getParent();
        }
        goalRow.performClick();
        assertTrue(((TextView) activity.findViewById(R.id.roleGoalSelected)).getText().toString().startsWith(goal[1]));
        ((EditText) activity.findViewById(R.id.actionNameInput)).setText("Call the plumber");
        activity.findViewById(R.id.saveBtn).performClick();
        waitFor(activity::isFinishing);

        String[] saved = row("SELECT ACTION_ID, GOAL_ID, ROLE_ID, SCHEDULE_START_DATE_UTC FROM ACTIONS WHERE ACTION_NAME = 'Call the plumber'");
        assertEquals(goal[0], saved[1]);
        assertEquals(goal[2], saved[2]);
        assertTrue(saved[3] != null);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Long.parseLong(saved[0]), result.getLongExtra("actionId", 0L));
        assertTrue(result.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L);
        assertTrue(result.getIntExtra("ACTION_PLANNING_CHANGED", 0) > 0);
        assertTrue(result.getBooleanExtra("IS_SCHEDULE_CHANGED", false));
    }

    @Test
    public void quickAddNotificationOpensTheScreenAndIsCleared() {
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = NotificationHelper.buildQuickAddNotification(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(-31, notification);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QuickAddTaskActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(QuickAddTaskActivity.class, opened).setup();
        assertNull(shadowOf(manager).getNotification(-31));
    }
}
