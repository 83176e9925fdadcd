package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.switchmaterial.SwitchMaterial;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 (onboarding, offline start), 21 (search) and 22 (settings), driven through the app's views. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsOnboardingTest {

    private static SupportSQLiteDatabase db() {
        return DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getWritableDatabase();
    }

    private static String value(String sql) {
        try (Cursor c = db().query(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Lets the AsyncTasks, the 800 ms search debounce and the main looper run until done holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void onboardingEndButtonStartsOfflineOnTheDashboard() throws InterruptedException {
        UserOnboardingActivity activity = Robolectric.buildActivity(UserOnboardingActivity.class).setup().get();
        activity.findViewById(R.id.guideEndBtn).performClick();
        android.content.SharedPreferences prefs = activity.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE);
        await(() -> prefs.getInt("app_first_time", 0) == 4040799);
        assertEquals(4040799, prefs.getInt("app_first_time", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsChangesReachTheConfigAndTheGateHoldsWhileUnpaid() throws InterruptedException {
        db();
        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        await(() -> activity.darkThemeIcon.getTag(R.id.ID) != null);
        activity.findViewById(R.id.dark).performClick();
        await(() -> "THEME_DARK".equals(value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME='THEME'")));
        assertEquals("THEME_DARK", value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME='THEME'"));

        activity.findViewById(R.id.startDayOfWeekValue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weekDayMon).performClick();
        await(() -> "Monday".equals(value("SELECT CONFIG_NAME FROM APP_CONFIG_DATA WHERE CONFIG_TYPE='START_DAY_OF_WEEK'")));
        assertEquals("Monday", value("SELECT CONFIG_NAME FROM APP_CONFIG_DATA WHERE CONFIG_TYPE='START_DAY_OF_WEEK'"));
        assertTrue(activity.startDayChanged);

        // Hiding the overdue card is a paid feature: unpaid, the popup shows and the switch goes back on.
        SwitchMaterial overdue = activity.findViewById(R.id.OverdueTasks);
        overdue.setChecked(false);
        await(() -> overdue.isChecked());
        assertTrue(overdue.isChecked());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void typedQueryFindsGoalAndTaskThroughTheFullTextTablesAndNoMatchShowsEmptyState() throws InterruptedException {
        SupportSQLiteDatabase db = TaskEditorTest.awaitSeed();
        db.execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Learner', 1, 0, '', '')");
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Read more books', 0, 1, 1, 0, '', '')");
        db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES ('Read chapter one', 'TASK_TYPE_SINGLE_TASK', 1, 1, '', '', 1, 0, 0, 0)");
        RuntimeEnvironment.getApplication().getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE)
                .edit().putInt("app_first_time", 4040799).commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.search_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchLayoutFragment search = (SearchLayoutFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
        EditText query = search.rootView.findViewById(R.id.search_query_text);

        query.setText("read");
        await(() -> search.resultsAdapter.items.size() >= 2);
        assertEquals(2, search.resultsAdapter.items.size());

        query.setText("zzzz");
        await(() -> search.resultsReady && search.resultsAdapter.items.isEmpty());
        assertEquals(View.VISIBLE, search.noResultsLayout.getVisibility());

        query.setText("read");
        await(() -> search.resultsAdapter.items.size() == 2);
        // The not-planned tasks chip narrows the query to the task; a tap on it opens the task in the editor.
        search.rootView.findViewById(R.id.searchTypeNotPlannedTasksChip).performClick();
        await(() -> search.resultsReady && search.resultsAdapter.items.size() == 1);
        assertEquals(1, search.resultsAdapter.items.size());
        RecyclerView results = search.resultsRecycler;
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 1080, 4000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment") != null);
        AddActionFragment editor = (AddActionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment");
        assertEquals(Long.parseLong(value("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Read chapter one'")), editor.actionId);
    }
}
