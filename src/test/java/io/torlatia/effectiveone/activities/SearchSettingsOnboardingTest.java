/*
 * Robolectric tests that drive the onboarding, settings, about and search screens by clicking
 * their views, then check what the app wrote to shared preferences or its database, which activity
 * it started and which fragment it shows. Most of the work runs off the main thread or after a
 * delay, so each step is followed by await, which polls a condition while running the main looper.
 * The dashboard test moves between screens by hand: it builds each started intent into the next
 * activity and passes a result back through onActivityResult. The search tests first seed a role,
 * a goal and tasks through openSearch, then type queries and count the adapter's items and the
 * rows that are laid out.
 */
package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.DriveBackupRestoreTest.db;
import static io.torlatia.effectiveone.activities.DriveBackupRestoreTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.text.HtmlCompat;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Jobs 2 (onboarding, offline start), 21 (search) and 22 (settings), driven through the app's views. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsOnboardingTest {

    /** Lets the AsyncTasks, the 800 ms search debounce and the main looper run until done holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 100 rounds of 50 ms each, so the wait is about five seconds plus
        // idle time. On a timeout it returns without an error, and the assert that follows reports
        // the failure. The condition is checked before each round, so a condition that is already
        // true returns at once, without idling.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Idling runs the callbacks that background work has posted to the main thread. The
            // sleep then gives the background threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void onboardingEndButtonStartsOfflineOnTheDashboard() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        UserOnboardingActivity activity = Robolectric.buildActivity(UserOnboardingActivity.class).setup().get();
        activity.findViewById(R.id.guideEndBtn).performClick();
        // The end button writes to this file and key off the main thread, so the value is polled
        // for rather than read once.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE);
        await(() -> prefs.getInt("app_first_time", 0) == 4040799);
        assertEquals(4040799, prefs.getInt("app_first_time", 0));
        // getNextStartedActivity consumes the intent, so a second call would return the next one
        // or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The guide's own timer ticks on its thread; the list is scrolled on the main thread. */
    @Test
    public void onboardingGuideAutoScrollsOnTheMainThread() throws InterruptedException {
        UserOnboardingActivity activity = Robolectric.buildActivity(UserOnboardingActivity.class).setup().get();
        // A copy-on-write list accepts adds from whatever thread calls the scroll while the test
        // thread iterates over it later.
        java.util.List<Thread> scrolledOn = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The layout manager is replaced after setup, so every later scroll request from the guide
        // goes through this override. The override records the calling thread and then calls the
        // real scroll, so the guide still advances.
        activity.guideRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                scrolledOn.add(Thread.currentThread());
                super.smoothScrollToPosition(view, state, position);
            }
        });
        // The next tick comes 4 s after the first.
        await(() -> !scrolledOn.isEmpty());
        assertFalse(scrolledOn.isEmpty());
        // A single call from a thread other than the main looper's fails the test, not only the
        // first call.
        for (Thread thread : scrolledOn) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void settingsChangesReachTheConfigAndTheGateHoldsWhileUnpaid() throws InterruptedException {
        db();
        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        // The test waits for this tag on the icon before clicking, so the click does not reach a
        // screen that is not ready.
        await(() -> activity.darkThemeIcon.getTag(R.id.ID) != null);
        activity.findViewById(R.id.dark).performClick();
        // The theme is stored in the CONFIG_VALUE column of the THEME row.
        await(() -> "THEME_DARK".equals(value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME='THEME'")));
        assertEquals("THEME_DARK", value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME='THEME'"));

        // The weekday is stored in the CONFIG_NAME column of the START_DAY_OF_WEEK row, not in its
        // value column, which is why this query selects the name.
        activity.findViewById(R.id.startDayOfWeekValue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weekDayMon).performClick();
        await(() -> "Monday".equals(value("SELECT CONFIG_NAME FROM APP_CONFIG_DATA WHERE CONFIG_TYPE='START_DAY_OF_WEEK'")));
        assertEquals("Monday", value("SELECT CONFIG_NAME FROM APP_CONFIG_DATA WHERE CONFIG_TYPE='START_DAY_OF_WEEK'"));
        assertTrue(activity.startDayChanged);

        // Hiding the overdue card is a paid feature: unpaid, the popup shows and the switch goes back on.
        SwitchMaterial overdue = activity.findViewById(R.id.OverdueTasks);
        // setChecked fires the switch's listener as a user toggle would. The check passes only
        // when the app turns the switch back on.
        overdue.setChecked(false);
        await(() -> overdue.isChecked());
        assertTrue(overdue.isChecked());
        // A non-null latest dialog is taken as the paid-feature popup having been shown.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** Settings opened from the dashboard's menu: dark theme, time-block tabs and a Monday week are in force after returning. */
    @Test
    public void darkThemeTabsViewAndMondayWeekTakeEffectBackOnTheDashboard() throws Exception {
        // As in TaskEditorTest.openDashboard, the quote server is started before the dashboard is
        // built.
        localhost.quotes.LocalQuoteServer.start();
        // commit() writes synchronously, so the value is in place before the dashboard reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // The dashboard is built only after a template-backed time block (TEMPLATE_ID > 0) exists
        // in the database.
        TimeblockSettingsTest.waitFor(() -> !TimeblockSettingsTest.column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0").isEmpty());
        // Each controller is kept so that all four screens can be destroyed at the end of the
        // test.
        ActivityController<DashboardActivity> first = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = first.get();
        dashboard.findViewById(R.id.navigation_menu_icon).performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        // The settings screen is built from the intent the dashboard started, so it receives the
        // same extras and request.
        ActivityController<PreferenceSettingsActivity> firstSettings = Robolectric.buildActivity(PreferenceSettingsActivity.class, opened).setup();
        PreferenceSettingsActivity settings = firstSettings.get();
        await(() -> settings.darkThemeIcon.getTag(R.id.ID) != null);
        // The theme change finishes the settings screen and opens it again under the new theme
        settings.findViewById(R.id.dark).performClick();
        // isFinishing turning true shows that the theme click closed this screen.
        await(settings::isFinishing);
        Intent reopened = shadowOf(settings).getNextStartedActivity();
        assertEquals(PreferenceSettingsActivity.class.getName(), reopened.getComponent().getClassName());
        ActivityController<PreferenceSettingsActivity> secondSettings = Robolectric.buildActivity(PreferenceSettingsActivity.class, reopened).setup();
        PreferenceSettingsActivity again2 = secondSettings.get();
        await(() -> again2.horizontalViewIcon.getTag(R.id.ID) != null);
        // This click is expected to set TIMEBLOCK_HORIZONTAL_VIEW in the default shared
        // preferences, which the wait below checks.
        again2.findViewById(R.id.dayViewTypeHorizontal).performClick();
        again2.findViewById(R.id.startDayOfWeekValue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weekDayMon).performClick();
        // Default shared preferences are per application, so reading them through the first
        // settings screen's context sees what the second one wrote.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        await(() -> prefs.getBoolean("TIMEBLOCK_HORIZONTAL_VIEW", false)
                && "Monday".equals(value("SELECT CONFIG_NAME FROM APP_CONFIG_DATA WHERE CONFIG_TYPE='START_DAY_OF_WEEK'")));
        // Leaves the second settings screen. The dashboard is then given the first screen's result
        // by hand.
        again2.onBackPressed();

        // The first settings screen's result (request 15) reaches the dashboard when it comes back: the new theme restarts it
        dashboard.onActivityResult(15, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent restart = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        ActivityController<DashboardActivity> restarted = Robolectric.buildActivity(DashboardActivity.class, restart).setup();
        DashboardActivity again = restarted.get();
        // Both the delegate's default night mode and the restarted activity's configuration must
        // report night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // With the horizontal time-block view set, the restarted dashboard shows
        // ActionViewTimeblockFragment in frame_container.
        await(() -> again.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ActionViewTimeblockFragment);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ActionViewTimeblockFragment);

        again.findViewById(R.id.weekly_timeline_btn).performClick();
        // The check also waits for startDate, because the fragment can be attached before its week
        // start has been set.
        await(() -> again.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScheduleFragment
                && ((ScheduleFragment) again.getSupportFragmentManager().findFragmentById(R.id.frame_container)).startDate != null);
        ScheduleFragment week = (ScheduleFragment) again.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // After the Monday setting, the week view's first day is a Monday.
        assertEquals(Calendar.MONDAY, week.startDate.get(Calendar.DAY_OF_WEEK));
        // The night mode is process-wide: these screens go, so the next test's theme recreates none of them
        for (ActivityController<?> screen : java.util.Arrays.asList(first, firstSettings, secondSettings, restarted)) {
            // Each controller runs pause, stop and destroy in lifecycle order.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void readAloudOnShowsThePaidTierPopupWhileUnpaid() throws InterruptedException {
        db();
        PreferenceSettingsActivity activity = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        // The test waits for the switch's tag before toggling, as with the theme icon above.
        await(() -> activity.readAloudSwitch.getTag(R.id.ID) != null);
        // Turning the switch on while unpaid is expected to switch it back off and show the popup
        // whose title is checked below.
        activity.readAloudSwitch.setChecked(true);
        await(() -> !activity.readAloudSwitch.isChecked());
        assertFalse(activity.readAloudSwitch.isChecked());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.read_aloud_label), ((TextView) popup.findViewById(R.id.title)).getText().toString());
    }

    /** Job 23: the release notes (from release_notes.json) and the privacy page open from settings' about rows. */
    @Test
    public void releaseNotesAndPrivacyPagesOpenFromSettingsWithTheirContent() throws InterruptedException {
        db();
        PreferenceSettingsActivity settings = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        settings.findViewById(R.id.release_notes_layout).performClick();
        Intent notesIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ReleaseNotesActivity.class.getName(), notesIntent.getComponent().getClassName());
        ReleaseNotesActivity notes = Robolectric.buildActivity(ReleaseNotesActivity.class, notesIntent).setup().get();
        // The container's first child is the release whose heading, items and bug fixes are
        // checked.
        View release = ((LinearLayout) notes.findViewById(R.id.releaseNotesContainer)).getChildAt(0);
        assertEquals(notes.getString(R.string.app_name) + " v4.4.7-19220", ((TextView) release.findViewById(R.id.releaseVersionName)).getText().toString());
        LinearLayout whatsNew = release.findViewById(R.id.whateNewContainer);
        // The "what's new" list has three rows, and the second of them carries the expected item
        // text.
        assertEquals(3, whatsNew.getChildCount());
        assertEquals("Day templates with time blocks.", ((TextView) whatsNew.getChildAt(1).findViewById(R.id.releaseItem)).getText().toString());
        assertEquals(1, ((LinearLayout) release.findViewById(R.id.bugFixesContainer)).getChildCount());

        settings.findViewById(R.id.privacy_layout).performClick();
        Intent policyIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policyIntent.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, policyIntent).setup().get();
        // Each page's text must equal its string resource rendered from HTML in legacy mode. The
        // comparison uses plain strings, so styling spans play no part.
        assertEquals(HtmlCompat.fromHtml(policy.getString(R.string.privacy_policy_text), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                policy.privacyText.getText().toString());
        assertEquals(HtmlCompat.fromHtml(policy.getString(R.string.terms_of_service_text), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                policy.termsOfServiceText.getText().toString());
    }

    @Test
    public void typedQueryFindsGoalAndTaskThroughTheFullTextTablesAndNoMatchShowsEmptyState() throws InterruptedException {
        // The goal and one task contain "Read", so the query "read" should match exactly these two
        // rows.
        SearchLayoutFragment search = openSearch("Read more books", "Read chapter one");
        DashboardActivity dashboard = (DashboardActivity) search.requireActivity();
        EditText query = search.rootView.findViewById(R.id.search_query_text);

        query.setText("read");
        // Waiting for at least two items and then asserting exactly two also catches a third,
        // unexpected match.
        await(() -> search.resultsAdapter.items.size() >= 2);
        assertEquals(2, search.resultsAdapter.items.size());

        query.setText("zzzz");
        // resultsReady together with an empty list separates a finished search that found nothing
        // from one that has not yet run.
        await(() -> search.resultsReady && search.resultsAdapter.items.isEmpty());
        assertTrue(TaskEditorTest.shows(search.noResultsLayout, search.getString(R.string.search_no_results_label)));

        // The query is set back to two matches so that the chip's narrowing to one can be seen.
        query.setText("read");
        await(() -> search.resultsAdapter.items.size() == 2);
        // The not-planned tasks chip narrows the query to the task; a tap on it opens the task in the editor.
        search.rootView.findViewById(R.id.searchTypeNotPlannedTasksChip).performClick();
        await(() -> search.resultsReady && search.resultsAdapter.items.size() == 1);
        assertEquals(1, search.resultsAdapter.items.size());
        RecyclerView results = search.resultsRecycler;
        // The list is measured and laid out by hand, 1080 px wide and at most 4000 px tall, so
        // view holders exist. Without this layout, findViewHolderForAdapterPosition would return
        // null.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 1080, 4000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment") != null);
        AddActionFragment editor = (AddActionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("AddActionFragment");
        // The editor must be open on the tapped task's own id, not on a new task (id 0).
        assertEquals(Long.parseLong(value("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Read chapter one'")), editor.actionId);
    }

    /** Eleven results lay out as twelve rows (an ad row after the tenth); a query with no match then clears them all. */
    @Test
    public void noMatchAfterMoreThanTenResultsClearsEveryRowIncludingTheAdRow() throws InterruptedException {
        // Ten tasks, "Sketch page 1" to "Sketch page 10", plus the goal "Sketch book" give eleven
        // matches for "sketch".
        String[] sketches = new String[10];
        for (int n = 1; n <= 10; n++) {
            sketches[n - 1] = "Sketch page " + n;
        }
        SearchLayoutFragment search = openSearch("Sketch book", sketches);
        EditText query = search.rootView.findViewById(R.id.search_query_text);
        RecyclerView results = search.resultsRecycler;

        query.setText("sketch");
        await(() -> search.resultsReady && search.resultsAdapter.items.size() == 11);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 1080, 4000);
        // Twelve children are the eleven result rows plus the single ad row.
        assertEquals(12, results.getChildCount());

        query.setText("zzzz");
        await(() -> search.resultsReady && search.resultsAdapter.items.isEmpty());
        // The list is laid out again so it drops the old rows. Zero children means the ad row went
        // with the results.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 1080, 4000);
        assertEquals(0, results.getChildCount());
        assertTrue(TaskEditorTest.shows(search.noResultsLayout, search.getString(R.string.search_no_results_label)));
    }

    /** Seeds the role 'Learner' with this goal, these tasks, and opens the search from the dashboard. */
    private static SearchLayoutFragment openSearch(String goalName, String... taskNames) throws InterruptedException {
        // Seeding must be finished first, because the seed clears ROLES and GOALS and would
        // otherwise remove these inserts.
        SupportSQLiteDatabase db = TaskEditorTest.awaitSeed();
        db.execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Learner', 1, 0, '', '')");
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES (?, 0, 1, 1, 0, '', '')",
                new Object[]{goalName});
        for (int n = 0; n < taskNames.length; n++) {
            // Tasks get drag positions 1 to n in the given order, and IS_ACTIVE 0 stores each one
            // as not done.
            db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES (?, 'TASK_TYPE_SINGLE_TASK', 1, 1, '', '', ?, 0, 0, 0)",
                    new Object[]{taskNames[n], n + 1});
        }
        // The same first-time value that the onboarding end button writes is set, so the dashboard
        // opens as it does after onboarding.
        RuntimeEnvironment.getApplication().getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE)
                .edit().putInt("app_first_time", 4040799).commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.search_icon).performClick();
        // Idling lets the search fragment's transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The search fragment sits in R.id.container, not in frame_container where the dashboard's
        // views sit.
        return (SearchLayoutFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
