/*
 * Robolectric tests of the task editor, the overdue card and the day list on the dashboard, each
 * started on a new database. Before each test the shared database instance is dropped and the
 * dashboard is opened on its day view. Tests insert rows directly with SQL after awaitSeed, drive
 * the editor, its bottom sheets, dialogs and swipe gestures made from synthesized touch events,
 * then poll the ACTIONS tables through column and waitFor. The static helpers for finding views,
 * opening the editor, saving, picking a schedule or reminder and reading day rows are also used by
 * the search and settings tests. Plus purchases are set through BillingClient.setTestPurchases and
 * cleared after each test.
 */
package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.waitFor;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.actions.list.DashboardAdapter;
import app.bootstrap.SwipeActionCallback;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;
import localhost.quotes.LocalQuoteServer;

/**
 * Jobs 5, 7, 8 and 9 through the task editor opened from the day view: the empty-title warning,
 * create, edit, a checklist sub-item, done/undone, copy behind the Plus gate, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorTest {

    /**
     * Set by startOnTheDayView. It is replaced whenever a test restarts the day view after
     * changing rows behind the app's back.
     */
    private DashboardActivity activity;
    private DayViewFragment dayView;

    /**
     * The method walks the tree depth-first and returns true if a visible TextView contains the
     * text as a substring. A view that is not VISIBLE stops the search in its whole subtree. For
     * example, shows(card, "1") is true for a text of "1" or "10 tasks".
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike shows, the text must match exactly, and isShown requires every ancestor to be
     * visible. The first match in depth-first order is returned, or null if there is none.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Climbs to the nearest clickable ancestor, because chip or row text views usually do not
     * handle clicks themselves. If no ancestor is clickable, the click goes to the last view
     * reached below the window root.
     */
    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private AddActionFragment openEditor(long actionId) throws InterruptedException {
        return openEditor(activity, actionId);
    }

    /** The editor as a tap on the day view opens it: on the task of that id, or a new one for 0. */
    public static AddActionFragment openEditor(DashboardActivity activity, long actionId) throws InterruptedException {
        FragmentManager fm = activity.getSupportFragmentManager();
        ((DayViewFragment) fm.findFragmentById(R.id.frame_container)).onEventClicked(null, actionId, "TASK_TYPE_SINGLE_TASK", null);
        waitFor(() -> fm.findFragmentByTag("AddActionFragment") != null);
        AddActionFragment editor = (AddActionFragment) fm.findFragmentByTag("AddActionFragment");
        assertNotNull(editor);
        waitFor(() -> editor.rootView != null);
        // An existing task's title loads asynchronously, so the editor is returned only once the
        // title field is filled. A new task (id 0) has nothing to wait for.
        if (actionId > 0) {
            waitFor(() -> ((TextView) editor.rootView.findViewById(R.id.actionNameInput)).getText().length() > 0);
        }
        return editor;
    }

    /**
     * The method returns only after the editor has been removed, which is the sign that the save
     * has finished.
     */
    public static void save(AddActionFragment editor, String title) throws InterruptedException {
        TextInputEditText input = editor.rootView.findViewById(R.id.actionNameInput);
        input.setText(title);
        editor.rootView.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> !editor.isAdded());
    }

    /** The editor's schedule row: its sheet, once its buttons are there. */
    public static ScheduleRepeatsModelBottomSheet openSchedule(AddActionFragment editor) throws InterruptedException {
        editor.rootView.findViewById(R.id.scheduleSelectedLayout).performClick();
        FragmentManager fm = editor.getParentFragmentManager();
        // The schedule sheet is nested: EmbeddedDialogFragment sits in the parent manager, and the
        // sheet is in its child manager under its own tag.
        waitFor(() -> fm.findFragmentByTag("embedded_dialog_fragment") != null);
        EmbeddedDialogFragment holder = (EmbeddedDialogFragment) fm.findFragmentByTag("embedded_dialog_fragment");
        waitFor(() -> holder.getChildFragmentManager().findFragmentByTag("scheduleRepeatBs") != null);
        ScheduleRepeatsModelBottomSheet sheet = (ScheduleRepeatsModelBottomSheet) holder.getChildFragmentManager().findFragmentByTag("scheduleRepeatBs");
        // repeatBtn being set is the sign that the sheet's views are bound.
        waitFor(() -> sheet.repeatBtn != null);
        return sheet;
    }

    /** The schedule row's sheet set to repeat weekly on today's weekday forever, from today, in the block's chip; its weekday. */
    static String weeklyRepeat(AddActionFragment editor, String block) throws InterruptedException {
        FragmentManager fm = editor.getParentFragmentManager();
        ScheduleRepeatsModelBottomSheet sheet = openSchedule(editor);
        sheet.repeatBtn.performClick();
        waitFor(() -> withText(sheet.mChipGroup, "Weekly") != null && withText(sheet.mTimeblockChipGroup, block) != null);
        click(withText(sheet.mChipGroup, "Weekly"));
        waitFor(() -> fm.findFragmentByTag("repeats_until_picker") != null);
        RepeatsUntilPickerDialogFragment until = (RepeatsUntilPickerDialogFragment) fm.findFragmentByTag("repeats_until_picker");
        waitFor(() -> until.rootView != null);
        // The English short weekday, for example "Mon", must match the chip's label. The caller
        // also uses it to check the saved repeat data.
        String weekday = new java.text.SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(new java.util.Date());
        click(withText(until.dayChipGroup, weekday));
        click(withText(until.untilChipGroup, "Forever"));
        until.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The calendar picker is confirmed as it opens, and the saved repeat is later expected to
        // start today.
        sheet.startDateText.performClick();
        waitFor(() -> fm.findFragmentByTag("calendar_picker_repeats_start_date") != null);
        CalendarPickerDialogFragment day = (CalendarPickerDialogFragment) fm.findFragmentByTag("calendar_picker_repeats_start_date");
        waitFor(() -> day.confirmButton != null);
        day.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Block chips are labelled with the name and the time range, as in "Deep work (08:00
        // AM-11:00 AM)".
        click(withText(sheet.mTimeblockChipGroup, block));
        sheet.requireView().findViewById(R.id.applyBottomSheetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return weekday;
    }

    /** The editor's reminder row: its sheet, the chips of those texts in turn, then apply. */
    public static void pickReminder(AddActionFragment editor, String... chips) throws InterruptedException {
        // The method waits only until the first chip's text appears, then clicks every chip in the
        // order given before applying.
        editor.rootView.findViewById(R.id.reminderSelectedLayout).performClick();
        FragmentManager fm = editor.getParentFragmentManager();
        waitFor(() -> fm.findFragmentByTag("reminder_modal_bottom_sheet") != null);
        BaseModelBottomSheet reminder = (BaseModelBottomSheet) fm.findFragmentByTag("reminder_modal_bottom_sheet");
        waitFor(() -> reminder.getView() != null && withText(reminder.getView(), chips[0]) != null);
        for (String chip : chips) {
            click(withText(reminder.getView(), chip));
        }
        reminder.requireView().findViewById(R.id.applyBottomSheetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The menu item is run through performIdentifierAction instead of a tap on its row, so the
     * menu needs no layout.
     */
    private void moreOption(AddActionFragment editor, int itemId) throws InterruptedException {
        editor.rootView.findViewById(R.id.more).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("task_bottom_menu") != null);
        BottomMoreOptionsSheet sheet = (BottomMoreOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("task_bottom_menu");
        NavigationView nav = sheet.requireView().findViewById(R.id.bottom_menu_options_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A Purchase parsed from JSON for the plus_yearly product with purchaseState 0. Passing it to
     * setTestPurchases makes the app see a paid user.
     */
    private static Purchase plus() throws Exception {
        return new Purchase("{\"productId\":\"plus_yearly\",\"purchaseState\":0,\"autoRenewing\":true,"
                + "\"purchaseToken\":\"token-plus\"}", "signature");
    }

    /** One role with one open goal, as a user would have made them. */
    static void addRoleAndGoal(String goal) throws InterruptedException {
        // The goal takes MAX(ROLE_ID), which is the role just inserted, whatever roles the seed
        // created.
        SupportSQLiteDatabase db = awaitSeed();
        db.execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC)"
                + " VALUES ('Engineer', 0, 0, '2026-01-01 08:00:00', '2026-01-01 08:00:00')");
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED, CREATION_TIME_UTC, UPDATE_TIME_UTC)"
                + " SELECT ?, 0, MAX(ROLE_ID), 0, 0, '2026-01-01 08:00:00', '2026-01-01 08:00:00' FROM ROLES", new Object[]{goal});
    }

    /**
     * The method waits for seeding in two stages. First it joins each thread running
     * DatabaseManager code for up to 20 s. Then, for seed threads not yet visible, it polls for up
     * to 400 × 50 ms = 20 s until the block that the seed colours last exists.
     */
    static SupportSQLiteDatabase awaitSeed() throws InterruptedException {
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getWritableDatabase();
        // The first open seeds the database on its own thread, which clears ROLES and GOALS first.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // The "$" prefix matches DatabaseManager's nested and anonymous classes, whose
                // code runs on the seed thread.
                if (frame.getClassName().startsWith(DatabaseManager.class.getName() + "$")) {
                    // One matching frame is enough to join the thread, so the scan of that stack
                    // stops there.
                    t.getKey().join(20000);
                    break;
                }
            }
        }
        // A seed thread that has not begun to run shows no frames yet; its last step colours the all-day block.
        for (int i = 0; i < 400 && column("SELECT 1 FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_IMAGE_PATH = '#4E342E'").isEmpty(); i++) {
            Thread.sleep(50);
        }
        return db;
    }

    @Before
    public void freshDatabaseOnTheDayView() throws Exception {
        // The app keeps one open database for the process; each test starts on a new one.
        DatabaseManager.instance = null;
        // The dashboard is built after the reset, so it opens, and seeds, a new database.
        startOnTheDayView();
    }

    private void startOnTheDayView() throws Exception {
        activity = openDashboard();
        dayView = (DayViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The app started from its launcher as an installed app, on the dashboard's day view. */
    static DashboardActivity openDashboard() throws Exception {
        // The local quote server is started before the dashboard, which is built after it.
        LocalQuoteServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The first-time value is committed synchronously, so the dashboard starts as an installed
        // app instead of showing onboarding.
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DayViewFragment);
        return dashboard;
    }

    @After
    public void clearPurchases() {
        // Passing null resets the test purchases, so a Plus purchase from one test does not make
        // the next one paid.
        BillingClient.setTestPurchases(null);
    }

    @Test
    public void emptyTitleWarnsAndSavesNothing() throws InterruptedException {
        // Rows are counted before and after, so a save of a blank title that inserted anything
        // would change the count.
        int before = column("SELECT ACTION_ID FROM ACTIONS").size();
        AddActionFragment editor = openEditor(0L);
        save(editor, "   ");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_task_save_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(before, column("SELECT ACTION_ID FROM ACTIONS").size());
    }

    @Test
    public void createEditSubItemDoneCopyDelete() throws Exception {
        View root = activity.getWindow().getDecorView();

        // Create with a role and goal: the task lands in ACTIONS, under the goal.
        addRoleAndGoal("Ship the release");
        AddActionFragment created = openEditor(0L);
        // MAX(GOAL_ID) is the goal that addRoleAndGoal has just inserted.
        String goalId = column("SELECT MAX(GOAL_ID) FROM GOALS").get(0);
        String goalName = column("SELECT GOAL_NAME FROM GOALS WHERE GOAL_ID = " + goalId).get(0);
        created.rootView.findViewById(R.id.roleGoalSelected).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.roleGoalSelectedEdit) != null);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.roleGoalSelectedEdit)).setText(goalName);
        View goals = ShadowDialog.getLatestDialog().findViewById(R.id.roleGoalRecyclerView);
        waitFor(() -> withText(goals, goalName) != null);
        click(withText(goals, goalName));
        shadowOf(Looper.getMainLooper()).idle();
        save(created, "Write the report");
        waitFor(() -> column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Write the report'").size() == 1);
        long id = Long.parseLong(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Write the report'").get(0));
        assertEquals(Collections.singletonList(goalId), column("SELECT GOAL_ID FROM ACTIONS WHERE ACTION_ID = " + id));

        // Edit the title: the editor opened on the task loads it.
        AddActionFragment tapped = openEditor(id);
        assertEquals(id, tapped.actionId);
        save(tapped, "Write the final report");
        waitFor(() -> column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_ID = " + id).contains("Write the final report"));
        assertEquals(Collections.singletonList("Write the final report"), column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_ID = " + id));

        // Done, then undone, from the editor's check chip (IS_ACTIVE 1 marks a completed task).
        AddActionFragment editor = openEditor(id);
        // The check chip toggles the task: the first click sets IS_ACTIVE to 1, and on a reopened
        // editor it goes back to 0.
        editor.rootView.findViewById(R.id.dotaskicon).performClick();
        waitFor(() -> column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id).contains("1"));
        assertEquals(Collections.singletonList("1"), column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id));
        // Effectively final copy for the lambda, because editor is reassigned below.
        AddActionFragment done = editor;
        waitFor(() -> !done.isAdded());
        editor = openEditor(id);
        editor.rootView.findViewById(R.id.dotaskicon).performClick();
        waitFor(() -> column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id).contains("0"));
        assertEquals(Collections.singletonList("0"), column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id));

        editor = openEditor(id);
        // Copy while unpaid: the Plus popup, no copy.
        moreOption(editor, R.id.task_bottom_options_menu_copy_task);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup must contain the copy-task text, and the count below shows that no copy was
        // saved.
        assertTrue(shows(popup.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.copy_task_text)));
        popup.dismiss();
        assertEquals(1, column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Write the final report'").size());

        // Copy with Plus: a second task of the same name.
        BillingClient.setTestPurchases(Collections.singletonList(plus()));
        moreOption(editor, R.id.task_bottom_options_menu_copy_task);
        waitFor(() -> column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Write the final report'").size() == 2);
        assertEquals(2, column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Write the final report'").size());

        // Delete the original after the confirmation.
        editor = openEditor(id);
        moreOption(editor, R.id.task_bottom_options_menu_delete_task);
        // Delete asks for confirmation first, and the row goes only after the positive button is
        // clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_ID = " + id).isEmpty());
        assertTrue(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_ID = " + id).isEmpty());
    }

    /** Yesterday's task "Call the bank" in the day's first time block; the day view opened on the overdue card, expanded. */
    private void openOverdueCard() throws Exception {
        // Yesterday is the current time minus 86,400,000 ms (24 hours), formatted in the default
        // time zone.
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        // The task goes into the first time block by id, with no goal or role (0). It is scheduled
        // at midnight of yesterday, so it is already overdue.
        awaitSeed().execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC,"
                        + " SCHEDULE_START_DATE_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE, TIME_BLOCK_ID)"
                        + " SELECT 'Call the bank', 'TASK_TYPE_SINGLE_TASK', 0, 0, ?, ?, ?, 0, 0, 0, 0, MIN(TIMEBLOCK_ID) FROM TIMEBLOCK_CONFIG_DATA",
                        new Object[]{yesterday + " 08:00:00", yesterday + " 08:00:00", yesterday + " 00:00:00"});
        // The day view is restarted so it loads the row inserted behind its back.
        startOnTheDayView();
        // The card showing "1" means one overdue task is counted. The view id is checked first
        // because the card may not be inflated yet.
        waitFor(() -> activity.findViewById(R.id.overdue_tasks_count) != null && shows(activity.findViewById(R.id.overdue_tasks_cardview), "1"));
        // The card starts collapsed; its header opens the list and the reschedule chip.
        activity.findViewById(R.id.overdue_layout).performClick();
    }

    @Test
    public void overdueTaskIsRescheduledToTomorrow() throws Exception {
        // Tomorrow is now plus 24 hours, in the same format as the stored schedule date.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        openOverdueCard();
        assertTrue(activity.findViewById(R.id.reschedule_btn).isShown());
        activity.findViewById(R.id.reschedule_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("reschedule_bs") != null);
        RescheduleBottomSheet sheet = (RescheduleBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("reschedule_bs");
        // The tomorrow row of the reschedule sheet.
        sheet.requireView().findViewById(R.id.tom_layout).performClick();
        // The change is saved once the undo snackbar has gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // Only the date prefix is compared, so the stored time of day plays no part.
        waitFor(() -> column("SELECT SCHEDULE_START_DATE_UTC FROM ACTIONS WHERE ACTION_NAME = 'Call the bank'").get(0).startsWith(tomorrow));
        assertTrue(column("SELECT SCHEDULE_START_DATE_UTC FROM ACTIONS WHERE ACTION_NAME = 'Call the bank'").get(0).startsWith(tomorrow));
    }

    /** The reschedule sheet's calendar on a device set to Japanese, whose short weekday names are one letter. */
    @Test
    public void rescheduleCalendarShowsTheWeekWithOneLetterWeekdayNames() throws Exception {
        openOverdueCard();
        // The default locale is process-wide, so it is put back in finally even when an assertion
        // fails.
        java.util.Locale deviceLocale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.JAPAN);
        try {
            activity.findViewById(R.id.reschedule_btn).performClick();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("reschedule_bs") != null);
            RescheduleBottomSheet sheet = (RescheduleBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("reschedule_bs");
            RecyclerView weekdays = sheet.requireView().findViewById(R.id.weekdays);
            waitFor(() -> weekdays.getAdapter() != null);
            // Seven items, one for each weekday.
            assertEquals(7, weekdays.getAdapter().getItemCount());
        } finally {
            java.util.Locale.setDefault(deviceLocale);
        }
    }

    /** Job 7: an overdue task's editor shows its overdue row; "Save and add another" saves it and empties the form for a second task. */
    @Test
    public void overdueRowAndSaveAndAddAnother() throws Exception {
        // A task dated three days ago, so the editor counts it as overdue.
        addTask("Call the bank", "Midday", 3);
        String id = column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Call the bank'").get(0);
        AddActionFragment editor = openEditor(Long.parseLong(id));
        assertTrue(editor.rootView.findViewById(R.id.overdueLayout).getVisibility() == View.VISIBLE);
        // Three days overdue gives a header ending in the plural "days".
        assertTrue(editor.headerText.getText().toString().endsWith("days"));

        TextView title = editor.rootView.findViewById(R.id.actionNameInput);
        title.setText("Call the bank today");
        // Save and add another saves the renamed task and resets the form without closing the
        // editor.
        editor.rootView.findViewById(R.id.saveAndNewBtn).performClick();
        // An empty title means the form was reset. actionId 0 then means the next save inserts a
        // new row instead of updating the first.
        waitFor(() -> title.length() == 0);
        assertEquals(0L, editor.actionId);
        assertEquals(View.GONE, editor.rootView.findViewById(R.id.overdueLayout).getVisibility());
        // The first save renamed the original row in place, under the same id.
        assertEquals(Collections.singletonList("Call the bank today"), column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_ID = " + id));
        save(editor, "Pay the rent");
        waitFor(() -> !column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Pay the rent'").isEmpty());
        assertEquals(1, column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Pay the rent'").size());
    }

    @Test
    public void checklistSubItemIsSavedUnderItsParent() throws Exception {
        AddActionFragment editor = openEditor(0L);
        ((TextInputEditText) editor.rootView.findViewById(R.id.actionNameInput)).setText("Pack for the trip");
        // The checklist type is chosen by the position of its type string in the adapter's types
        // array.
        editor.actionTypeSpinner.setSelection(java.util.Arrays.asList(editor.spinnerAdapter.types).indexOf("TASK_TYPE_CHECKLIST"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first click adds an empty sub-item row. The second click, after the title is typed,
        // makes the sub-item and its parent be saved.
        editor.rootView.findViewById(R.id.addSubtaskChecklist).performClick();
        waitFor(() -> editor.recyclerView.findViewHolderForAdapterPosition(0) != null);
        TextInputEditText subItem = editor.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subItemTitle);
        subItem.setText("Passport");
        editor.rootView.findViewById(R.id.addSubtaskChecklist).performClick();
        waitFor(() -> !column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Passport'").isEmpty());
        String parent = column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Pack for the trip'").get(0);
        waitFor(() -> withText(editor.recyclerView, "Passport") != null);
        assertNotNull(withText(editor.recyclerView, "Passport"));
        // The sub-item's ACTION_PARENT_ID is the parent task's ACTION_ID.
        assertEquals(Collections.singletonList(parent), column("SELECT ACTION_PARENT_ID FROM ACTIONS WHERE ACTION_NAME = 'Passport'"));

        // While it has the sub-item the parent is kept, and the refusal says why.
        moreOption(editor, R.id.task_bottom_options_menu_delete_task);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal dialog must contain this message, and the parent row must still exist
        // afterwards.
        String refused = activity.getString(R.string.task_delete_warning_msg);
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused));
        assertEquals(Collections.singletonList(parent), column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_ID = " + parent));
    }

    @Test
    public void weeklyRepeatInAGoalTimeblockWithReminderIsSaved() throws Exception {
        // The user's goal with its own time block; the editor's sheets offer the goal's blocks.
        addRoleAndGoal("Ship the release");
        // The new block copies the version times and template id of an existing block (LIMIT 1),
        // so it belongs to the same template. Its GOAL_ID is the newest goal.
        awaitSeed().execSQL("INSERT INTO TIMEBLOCK_CONFIG_DATA (TIMEBLOCK_NAME, TIMEBLOCK_START_TIME_12_HOURS, TIMEBLOCK_END_TIME_12_HOURS, TIMEBLOCK_IMAGE_PATH,"
                + " POSITION, IS_USER_CONFIGURABLE, VERSION_START_TIME_UTC, VERSION_END_TIME_UTC, IS_ACTIVE, IS_HIT, READ_ALOUD, GOAL_ID, TEMPLATE_ID)"
                + " SELECT 'Deep work', '08:00 AM', '11:00 AM', '#A0DCFB', 6, 1, VERSION_START_TIME_UTC, VERSION_END_TIME_UTC, 1, 0, 0, (SELECT MAX(GOAL_ID) FROM GOALS), TEMPLATE_ID"
                + " FROM TIMEBLOCK_CONFIG_DATA LIMIT 1");
        // The highest block id is the block just inserted, and the saved repeat must refer to it.
        String blockId = column("SELECT MAX(TIMEBLOCK_ID) FROM TIMEBLOCK_CONFIG_DATA").get(0);
        startOnTheDayView(); // the block was added behind the app's back; the day view loads it on start
        AddActionFragment editor = openEditor(0L);
        editor.rootView.findViewById(R.id.roleGoalSelected).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.roleGoalSelectedEdit) != null);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.roleGoalSelectedEdit)).setText("Ship the release");
        View goals = ShadowDialog.getLatestDialog().findViewById(R.id.roleGoalRecyclerView);
        waitFor(() -> withText(goals, "Ship the release") != null);
        click(withText(goals, "Ship the release"));
        shadowOf(Looper.getMainLooper()).idle();

        // Schedule row: repeat mode, weekly on today's weekday forever, starting today, in the goal's block.
        String weekday = weeklyRepeat(editor, "Deep work (08:00 AM-11:00 AM)");

        // Reminder row: 15 minutes before the block starts.
        pickReminder(editor, "15 minutes before");

        // The editor now has the goal, a weekly repeat and a reminder; saving writes the task, its
        // repeat and its reminder rows.
        save(editor, "Review pull requests");
        waitFor(() -> !column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Review pull requests'").isEmpty());
        String id = column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Review pull requests'").get(0);
        // The reminder row is polled separately, since it can appear after the task row.
        waitFor(() -> !column("SELECT ACTION_ID FROM ACTIONS_REMINDERS WHERE ACTION_ID = " + id).isEmpty());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The repeat columns are joined with "|". On a Monday with block 9 the expected value is
        // "REPEATS_TYPE_WEEKLY|Mon,|REPEATS_FOREVER|9|" followed by today's date. Note the comma
        // after the weekday.
        assertEquals(Collections.singletonList("REPEATS_TYPE_WEEKLY|" + weekday + ",|REPEATS_FOREVER|" + blockId + "|" + today),
                column("SELECT ACTION_REPEAT_TYPE_ID||'|'||ACTION_REPEAT_TYPE_DATA_VAL||'|'||ACTION_REPEAT_UNTIL_TYPE_ID||'|'||ACTION_REPEAT_TIME_BLOCK_ID"
                        + "||'|'||substr(ACTION_REPEAT_CREATION_TIME_UTC, 1, 10) FROM ACTIONS_REPEATS WHERE ACTION_ID = " + id));
        // The "15 minutes before" chip is stored as an interval reminder.
        assertEquals(Collections.singletonList("INTERVAL_REMINDER_TYPE"), column("SELECT ACTION_REMINDER_TYPE_ID FROM ACTIONS_REMINDERS WHERE ACTION_ID = " + id));

        // The save's result reloads the task into the day list, under its repeat's block.
        waitFor(() -> dayRows(dayView).contains("Review pull requests"));
        List<String> rows = dayRows(dayView);
        // The task's row must come straight after the header row of its repeat's block.
        assertEquals("Review pull requests", rows.get(rows.indexOf("block Deep work") + 1));
    }

    /** Marks the task done from its editor's check chip; a repeating one asks for which dates: all. */
    private void markDone(String id) throws InterruptedException {
        // A non-repeating task needs only the chip click. The dialog is looked for only when
        // playSound is false after that click.
        AddActionFragment editor = openEditor(Long.parseLong(id));
        editor.rootView.findViewById(R.id.dotaskicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!editor.playSound) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        // The method waits both for the stored done state and for the editor to close, so the next
        // step starts from the day view.
        waitFor(() -> column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id).contains("1"));
        waitFor(() -> !editor.isAdded());
    }

    /**
     * Job 38, guided training: each training task marked done in the editor brings the next step,
     * past the second one (a suggestion goal for every role) to the later training tasks.
     */
    @Test
    public void trainingTasksDoneBringTheNextSteps() throws Exception {
        addRoleAndGoal("Ship the release");
        startOnTheDayView();
        Context app = RuntimeEnvironment.getApplication();
        // Training task titles are the training label, a space, then the step's own text.
        String training = app.getString(R.string.training_text_label) + " ";

        // Training tasks are told apart by negative priorities. Marking the -1 task done should
        // create the -2 step.
        markDone(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_PRIORITY = -1").get(0));
        waitFor(() -> !column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_PRIORITY = -2").isEmpty());
        assertEquals(Collections.singletonList(training + app.getString(R.string.training_task_add_roles_text)),
                column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_PRIORITY = -2"));

        String unsuggested = "SELECT ROLE_ID FROM ROLES WHERE ROLE_ID NOT IN (SELECT ROLE_ID FROM GOALS WHERE GOAL_NAME LIKE 'Suggestion:%')";
        // Before the second step, two roles have no suggestion goal: the one added here and one
        // other.
        assertEquals(2, column(unsuggested).size());
        markDone(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_PRIORITY = -2").get(0));
        // Marking the second step done adds a "Suggestion:" goal for every role, which empties
        // this query.
        waitFor(() -> column(unsuggested).isEmpty());
        assertTrue(column(unsuggested).isEmpty());
        List<String> suggested = column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_PRIORITY = -3 AND GOAL_ID IN (SELECT GOAL_ID FROM GOALS WHERE GOAL_NAME LIKE 'Suggestion:%')");
        assertEquals(2, suggested.size()); // one for each role (Me, Engineer): their own templates

        // The suggested task done: the later training tasks, one of them on today's plan (as the
        // next start shows it).
        markDone(suggested.get(0));
        // More than one -4 task shows that the later training tasks have been created.
        waitFor(() -> column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_PRIORITY = -4").size() > 1);
        // The day view is restarted so today's plan shows the new training task.
        startOnTheDayView();
        waitFor(() -> dayRows(dayView).contains(training + app.getString(R.string.do_undo_title)));
        assertTrue(dayRows(dayView).contains(training + app.getString(R.string.do_undo_title)));
        assertTrue(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_PRIORITY = -4").size() > 1);
    }

    /** A single task of today in the named time block, added behind the app's back. */
    private static void addTodaysTask(String title, String block) throws InterruptedException {
        addTask(title, block, 0);
    }

    /** A single task of the day that many days ago in the named time block, added behind the app's back. */
    private static void addTask(String title, String block, int daysAgo) throws InterruptedException {
        // daysAgo is multiplied by a long literal, so the product cannot overflow int. The block
        // is chosen by name. If no block has that name, the SELECT yields no rows and nothing is
        // inserted.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L));
        awaitSeed().execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC,"
                        + " SCHEDULE_START_DATE_UTC, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE, TIME_BLOCK_ID)"
                        + " SELECT ?, 'TASK_TYPE_SINGLE_TASK', 0, 0, ?, ?, ?, 0, 0, 0, 0, TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = ?",
                new Object[]{title, today + " 08:00:00", today + " 08:00:00", today + " 00:00:00", block});
    }

    /** The day list's row of the task, as its holder (null while the list does not show it). */
    private DashboardAdapter.ActionViewHolder taskRow(String title) {
        // Each position is scrolled into view through dayRow, so rows off screen are found too.
        // The first task holder whose title equals the text is returned.
        for (int at = 0; at < dayView.adapter.getItemCount(); at++) {
            RecyclerView.ViewHolder row = dayRow(dayView, at);
            if (row instanceof DashboardAdapter.ActionViewHolder && title.contentEquals(((DashboardAdapter.ActionViewHolder) row).actionNameView.getText())) {
                return (DashboardAdapter.ActionViewHolder) row;
            }
        }
        return null;
    }

    @Test
    public void doneAndUndoneFromTheDayList() throws Exception {
        addTodaysTask("Water the plants", "Midday");
        startOnTheDayView();
        waitFor(() -> dayRows(dayView).contains("Water the plants"));
        String id = column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Water the plants'").get(0);

        // The row's chip marks the task done from the list without opening the editor.
        taskRow("Water the plants").doTaskChip.performClick();
        waitFor(() -> column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id).contains("1"));
        assertEquals(Collections.singletonList("1"), column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id));

        // Still listed, done, until its block hides it: the same chip undoes it.
        waitFor(() -> taskRow("Water the plants") != null && Integer.valueOf(1).equals(taskRow("Water the plants").actionNameView.getTag(R.id.ACTION_ACTIVE)));
        assertEquals(1, taskRow("Water the plants").actionNameView.getTag(R.id.ACTION_ACTIVE));
        taskRow("Water the plants").doTaskChip.performClick();
        waitFor(() -> column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id).contains("0"));
        assertEquals(Collections.singletonList("0"), column("SELECT IS_ACTIVE FROM ACTIONS WHERE ACTION_ID = " + id));
    }

    /** A touch at window coordinates, as the screen delivers it. */
    private void touch(int action, float x, float y, long downTime) {
        // One down time is shared by every event of a gesture, so the events form one gesture.
        // Each event is recycled after dispatch, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void swipeLeft(String title) {
        swipeLeft(taskRow(title).itemView);
    }

    /** A left swipe across most of the row; the list is drawn as the finger moves. */
    private void swipeLeft(View row) {
        // The finger first scrolls the day view till the row is in sight.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        // Idling lets the scroll that brings the row into sight finish before its window position
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The swipe starts 10 px inside the row's right edge, at half its height.
        float x = at[0] + row.getWidth() - 10f;
        float y = at[1] + row.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        // Drawing into an off-screen bitmap after each move runs the list's drawing. That drawing
        // gives the swiped row's buttons the bounds that tapSwipeButton later taps.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        // Ten moves of 8% of the row's width each cover 80% in all. For a 1080 px row that is 86.4
        // px a step, and the finger lifts 864 px to the left of where it started.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(MotionEvent.ACTION_MOVE, x - step * row.getWidth() * 0.08f, y, down);
            screen.draw(canvas);
        }
        touch(MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, down);
        // Twenty frames of 50 ms give the row one second to settle, drawing as it goes.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    private void tapSwipeButton(String id) {
        tapSwipeButton(dayView.recyclerView, dayView.swipeCallback, id);
    }

    /** A tap on the list's open row's button, where it was drawn. */
    private void tapSwipeButton(RecyclerView rows, SwipeActionCallback swipe, String id) {
        // Button bounds are relative to the list, so the list's position in the window is added to
        // reach window coordinates.
        int[] list = new int[2];
        rows.getLocationInWindow(list);
        // Every pending button whose text equals the id is tapped at its centre with a down and an
        // up, followed by 500 ms of idle time.
        for (SwipeActionCallback.SwipeAction button : swipe.pendingItems) {
            if (button.text.equals(id)) {
                long down = SystemClock.uptimeMillis();
                touch(MotionEvent.ACTION_DOWN, list[0] + button.bounds.centerX(), list[1] + button.bounds.centerY(), down);
                touch(MotionEvent.ACTION_UP, list[0] + button.bounds.centerX(), list[1] + button.bounds.centerY(), down);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void swipedTaskIsDeletedUnlessTheDeleteIsUndone() throws Exception {
        addTodaysTask("Buy milk", "Midday");
        startOnTheDayView();
        waitFor(() -> dayRows(dayView).contains("Buy milk"));
        View screen = activity.getWindow().getDecorView();
        String deleted = activity.getString(R.string.task_delete_success_msg);

        // Delete from the swiped row, then undo: the task stays.
        swipeLeft("Buy milk");
        tapSwipeButton("DELETE_ACTION_BUTTON_ID");
        waitFor(() -> shows(screen, deleted));
        // While the undo snackbar is showing, the row is already gone from the list.
        assertFalse(dayRows(dayView).contains("Buy milk"));
        click(withText(screen, activity.getString(R.string.snackbar_undo_text)));
        waitFor(() -> dayRows(dayView).contains("Buy milk"));
        // Ten seconds outlast the snackbar, so any pending delete would already have run when the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy milk'").size());

        // Delete again and let the snackbar time out: the task is removed.
        swipeLeft("Buy milk");
        tapSwipeButton("DELETE_ACTION_BUTTON_ID");
        waitFor(() -> shows(screen, deleted));
        // Without an undo, the delete is written once the snackbar times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy milk'").isEmpty());
        assertTrue(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Buy milk'").isEmpty());
    }

    /** Job 10: an overdue row swiped left stays open on the card's buttons, and its delete removes the task. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void overdueTaskIsDeletedFromItsSwipedRow() throws Exception {
        openOverdueCard();
        // The overdue card is reached through the day view's actionAdapter field.
        app.calendar.ui.OverdueTasksCard card = dayView.actionAdapter;
        waitFor(() -> card.recyclerView.getChildCount() == 1);
        swipeLeft(card.recyclerView.getChildAt(0));
        // swipedPosition 0 shows that the first row stayed open after the finger lifted.
        assertEquals(0, card.touchCallback.swipedPosition);
        tapSwipeButton(card.recyclerView, card.touchCallback, "DELETE_ACTION_BUTTON_ID");
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.task_delete_success_msg)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Call the bank'").isEmpty());
        assertTrue(column("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Call the bank'").isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void trainingTaskCannotBeDeleted() throws Exception {
        // The seeded training task (priority -1) on today's plan.
        awaitSeed();
        startOnTheDayView();
        // The seeded training task is the only row with a priority below zero, as the final check
        // confirms.
        String training = column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_PRIORITY < 0").get(0);
        waitFor(() -> dayRows(dayView).contains(training));
        String refused = activity.getString(R.string.goal_removal_failed_training_goal_text);
        // Swiped: refused as a training task, not as a task with sub-items.
        swipeLeft(training);
        tapSwipeButton("DELETE_ACTION_BUTTON_ID");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused));
        // The refusal is dismissed before the same delete is tried again through the editor.
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the row's card opens the editor on the training task.
        taskRow(training).actionListCard.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddActionFragment") != null);
        AddActionFragment editor = (AddActionFragment) activity.getSupportFragmentManager().findFragmentByTag("AddActionFragment");
        waitFor(() -> editor.rootView != null && ((TextView) editor.rootView.findViewById(R.id.actionNameInput)).getText().length() > 0);
        moreOption(editor, R.id.task_bottom_options_menu_delete_task);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused));
        // Neither delete path removed the training task.
        assertEquals(Collections.singletonList(training), column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_PRIORITY < 0"));
    }

    /** The day list's rows top to bottom: "block " and a block's title, or a task's title. */
    static List<String> dayRows(DayViewFragment dayView) {
        // Each position is scrolled into view before it is read. A block row reads "block " plus
        // its title, a task row reads its title, and any other row reads "". With no adapter set,
        // the list is empty.
        List<String> rows = new ArrayList<>();
        for (int at = 0; dayView.adapter != null && at < dayView.adapter.getItemCount(); at++) {
            Object row = dayRow(dayView, at);
            rows.add(row instanceof DashboardAdapter.TimeblockViewHolder ? "block " + ((DashboardAdapter.TimeblockViewHolder) row).timeblockTitle.getText()
                    : row instanceof DashboardAdapter.ActionViewHolder ? ((DashboardAdapter.ActionViewHolder) row).actionNameView.getText().toString() : "");
        }
        return rows;
    }

    /** The holder of the day list's row at position, scrolled into view. */
    static RecyclerView.ViewHolder dayRow(DayViewFragment dayView, int position) {
        // Idling after the scroll lets layout bind the holder. The result is still null if the row
        // cannot be laid out.
        dayView.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return dayView.recyclerView.findViewHolderForAdapterPosition(position);
    }
}
