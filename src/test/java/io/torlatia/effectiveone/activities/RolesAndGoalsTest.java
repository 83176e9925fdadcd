/*
 * Exercises the dashboard's roles drawer end to end under Robolectric: role and goal sheets, the
 * goal detail's tabs, pickers, icon choice and the drawer's open and close. Each step is driven
 * through the views or the fragment manager, and the result is then checked in the Room database
 * through raw SQL in column and in the visible lists through row and shows. Work the app runs off
 * the main thread is awaited with waitFor, which also drains the main looper. The class swaps in
 * WorkerFilter so that any Filter runs its query off the main thread. Each test begins with
 * DatabaseManager.instance cleared, so the database is the only state shared across the class's
 * helpers, and no test sees another's rows.
 */
package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.TaskEditorTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.navigation.NavigationView;
import com.maltaisn.icondialog.IconDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.model2.Trip;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;
import localhost.quotes.LocalQuoteServer;

/**
 * Jobs 11, 12, 13, 14, 15, 16 and 19 from the dashboard's roles drawer: a role and a goal are added,
 * edited, completed and deleted through their sheets, the goal's SMART card, tasks and time blocks
 * are edited, and the drawer closes after a role page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RolesAndGoalsTest.WorkerFilter.class)
public class RolesAndGoalsTest {

    /** Filters off the main thread, as Android does (Robolectric's own shadow filters on it, where Room refuses). */
    @Implements(Filter.class)
    public static class WorkerFilter {
        /**
         * Robolectric injects the real Filter this shadow stands in for, so its own
         * performFiltering and publishResults can be called.
         */
        @RealObject Filter filter;

        /**
         * Replaces Filter.filter(constraint, listener). The filtering step runs on a new
         * single-thread executor, and publishing is posted back to the main looper, so results
         * reach the adapter during a later waitFor idle and not within the call.
         */
        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // Bound to the main looper before the hand-off, so publishResults always lands on the
            // main thread whatever thread filter was called from.
            Handler main = new Handler(Looper.getMainLooper());
            Executors.newSingleThreadExecutor().execute(() -> {
                // Reflection is used because performFiltering is protected. Its result is passed
                // through untyped.
                Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, constraint));
                // FilterResults is a protected nested class, so it is loaded by its binary name to
                // build the parameter type that publishResults is declared with.
                main.post(() -> ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, constraint),
                        ClassParameter.from(ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults"), results)));
            });
        }
    }

    /**
     * Runs before each test, so every test builds its own database on the first getDatabase call.
     */
    @Before
    public void freshDatabase() {
        // The app keeps one open database for the process; each test starts on a new one.
        DatabaseManager.instance = null;
    }

    /**
     * Like the quote test's poll, but with 200 rounds of 50 ms looper time plus 50 ms sleep, up to
     * about 10 s. It always ends with one more 50 ms idle, even when the condition held at once,
     * so callbacks posted by the step that satisfied it run before the caller asserts.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the query on the app's database from the test thread and returns the first column of
     * every row as text, in cursor order. Args bind to the ? placeholders in order, and no rows
     * give an empty list. Integer columns come back as their decimal text, which is why callers
     * compare with "1" or String.valueOf(goalId).
     */
    private static List<String> column(String sql, Object... args) {
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getReadableDatabase();
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db.query(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /**
     * Returns the first attached child of the list whose view tree shows exactly the text, or
     * null. Only rows currently laid out are searched, so an off-screen row also yields null.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search through the view and its descendants. The whole text must be equal, so
     * "Reading hour" does not match "Reading hours".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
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
     * Opens the drawer from the dashboard's button and waits until at least one role row is laid
     * out.
     */
    private static DashboardActivity openRolesDrawer() throws Exception {
        DashboardActivity activity = TimeblockSettingsTest.startApp();
        activity.findViewById(R.id.role_goal_btn).performClick();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rolesRecyclerView)).getChildCount() > 0);
        return activity;
    }

    /**
     * Returns null if the sheet never appeared within the wait; the caller's next use then fails.
     */
    private static AddRoleFragment sheet(DashboardActivity activity) throws InterruptedException {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment") != null);
        return (AddRoleFragment) activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment");
    }

    /** Opens a role's page from the drawer, as a tap on its row does. */
    private static ActionViewByGoalMainFragment openRolePage(DashboardActivity activity, String name) throws InterruptedException {
        RecyclerView roles = activity.findViewById(R.id.rolesRecyclerView);
        // Waits for the row first, because the drawer's list may still be loading when the page is
        // asked for.
        waitFor(() -> row(roles, name) != null);
        row(roles, name).performClick();
        // Waits until the main container holds the role page, which the click replaces
        // asynchronously.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ActionViewByGoalMainFragment);
        return (ActionViewByGoalMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens the goal's detail on the given tab (0 SMART, 1 time blocks, 2 tasks) of its role page. */
    private static ActionViewByGoalFragment goalTab(DashboardActivity activity, ActionViewByGoalMainFragment rolePage, int tab) throws InterruptedException {
        // Captures the current detail fragment so that a replacement can be detected by identity.
        // Every tab's detail is an ActionViewByGoalFragment, so a type check alone would pass
        // before the switch.
        Object before = activity.getSupportFragmentManager().findFragmentById(R.id.actionViewByGoalFrameContainer);
        rolePage.tabLayout.getTabAt(tab).select();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.actionViewByGoalFrameContainer) != before);
        return (ActionViewByGoalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.actionViewByGoalFrameContainer);
    }

    /** Taps the chip with the text in the picker's chip group, then the picker's apply button. */
    private static void pick(BaseModelBottomSheet picker, ViewGroup chips, String text) throws InterruptedException {
        // The picker's chips may be filled in after the sheet opens.
        waitFor(() -> withText(chips, text) != null);
        withText(chips, text).performClick();
        picker.requireView().findViewById(R.id.applyBottomSheetButton).performClick();
        // Returns only once the picker has been removed from its fragment manager, so its chosen
        // value has been handed back.
        waitFor(() -> !picker.isAdded());
    }

    /** Opens the role's page from the drawer and its sheet from the page's role chip, loaded. */
    private static AddRoleFragment openRoleSheet(DashboardActivity activity, String name) throws InterruptedException {
        openRolePage(activity, name).roleNameChip.performClick();
        AddRoleFragment sheet = sheet(activity);
        // The sheet's view fields and the name input's IS_ACTIVE tag are null until the role's
        // data is bound, so a non-null tag marks the point where menu actions can read the role's
        // state.
        waitFor(() -> sheet.nameInput != null && sheet.nameInput.getTag(R.id.IS_ACTIVE) != null);
        return sheet;
    }

    /** Picks an entry of the role's bottom-options menu, as a tap on it does. */
    private static void roleMenu(DashboardActivity activity, AddRoleFragment sheet, int itemId) throws InterruptedException {
        sheet.moreButton.performClick();
        // The options sheet is added under this tag asynchronously after the tap.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("role_bottom_menu") != null);
        BottomMoreOptionsSheet menu = (BottomMoreOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("role_bottom_menu");
        // The NavigationView inside the sheet is reached through requireView, which fails while
        // the view is still null.
        waitFor(() -> menu.getView() != null);
        ((NavigationView) menu.requireView().findViewById(R.id.bottom_menu_options_view)).getMenu().performIdentifierAction(itemId, 0);
        // The condition never holds, so this always runs the full 200 rounds, roughly 10 s of
        // looper time and real time. It is a fixed pause for the menu action's background work and
        // its main-thread follow-up, which leave nothing to poll for here.
        waitFor(() -> false);
    }

    @Test
    public void roleAndGoalFromTheRolesDrawer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The dashboard is built directly here rather than through openRolesDrawer, so the server
        // and first-run preference are set up by hand.
        LocalQuoteServer.start();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // Waits until seeding has written template time blocks, before anything reads the
        // database.
        waitFor(() -> !column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0").isEmpty());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.role_goal_btn) != null);
        activity.findViewById(R.id.role_goal_btn).performClick();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rolesRecyclerView)).getChildCount() > 0);

        // Job 11: an empty name is refused; "Parent" with a description is saved.
        activity.findViewById(R.id.addRoleButton).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment") != null);
        AddRoleFragment addRole = (AddRoleFragment) activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment");
        addRole.getView().findViewById(R.id.saveBtn).performClick();
        // The toast is checked at once, before any waiting, because the empty-name check runs on
        // the click itself.
        assertEquals(app.getString(R.string.empty_role_cant_save_warning_text), ShadowToast.getTextOfLatestToast());
        // The refused sheet closes; the add button then opens a new instance under the same tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment") == null);

        activity.findViewById(R.id.addRoleButton).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment") != null);
        AddRoleFragment addParent = (AddRoleFragment) activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment");
        ((EditText) addParent.getView().findViewById(R.id.addRoleNameInput)).setText("Parent");
        ((EditText) addParent.getView().findViewById(R.id.addRoleDescInput)).setText("family first");
        addParent.getView().findViewById(R.id.saveBtn).performClick();
        // Polls the database because the save completes off the main thread.
        waitFor(() -> !column("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME = 'Parent'").isEmpty());
        assertEquals("family first", column("SELECT ROLE_DESCRIPTION FROM ROLES WHERE ROLE_NAME = 'Parent'").get(0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment") == null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AddRoleFragment") == null);
        long roleId = Long.parseLong(column("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME = 'Parent'").get(0));
        // The save ran the guided training's role step: a suggested goal for the new role.
        String suggested = app.getString(R.string.suggestion_text_label) + "%";
        // Exactly one suggested goal is expected under the new role, so a repeated suggestion step
        // would fail here.
        assertEquals(1, column("SELECT GOAL_ID FROM GOALS WHERE ROLE_ID = ? AND GOAL_NAME LIKE ?", roleId, suggested).size());

        // The role opens from the drawer on its goals page; job 14: an empty goal name is refused,
        // then "Read to the kids" is saved under the role.
        ActionViewByGoalMainFragment rolePage = openRolePage(activity, "Parent");
        rolePage.getView().findViewById(R.id.add_goal_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") != null);
        AddGoalFragment addGoal = (AddGoalFragment) activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment");
        addGoal.getView().findViewById(R.id.saveBtn).performClick();
        assertEquals(app.getString(R.string.goal_save_empty_gaol_error_text), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") == null);
        rolePage.getView().findViewById(R.id.add_goal_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") != null);
        AddGoalFragment addReading = (AddGoalFragment) activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment");
        ((EditText) addReading.getView().findViewById(R.id.goalNameInput)).setText("Read to the kids");
        addReading.getView().findViewById(R.id.saveBtn).performClick();
        // Excludes the suggested goal, so get(0) below is the user's goal only while it is the
        // sole remaining one.
        String usersGoals = "FROM GOALS WHERE ROLE_ID = ? AND GOAL_NAME NOT LIKE ?";
        waitFor(() -> !column("SELECT GOAL_ID " + usersGoals, roleId, suggested).isEmpty());
        assertEquals("Read to the kids", column("SELECT GOAL_NAME " + usersGoals, roleId, suggested).get(0));
        long goalId = Long.parseLong(column("SELECT GOAL_ID " + usersGoals, roleId, suggested).get(0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") == null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") == null);

        // Job 16: the role page lists the goal; its detail's SMART card is edited and saved.
        RecyclerView goals = rolePage.getView().findViewById(R.id.actionViewByGoalHorizontalRecyclerView);
        waitFor(() -> row(goals, "Read to the kids") != null);
        assertTrue(row(goals, "Read to the kids") != null);
        // A tap on the card itself, not its more button, opens the goal's detail in the role
        // page's inner container.
        row(goals, "Read to the kids").findViewById(R.id.goalCard_view).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.actionViewByGoalFrameContainer) instanceof ActionViewByGoalFragment);
        ActionViewByGoalFragment detail = (ActionViewByGoalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.actionViewByGoalFrameContainer);
        detail.getView().findViewById(R.id.specificGoalCard).performClick();
        // Taken right after the click, so the latest dialog is the SMART edit dialog that the tap
        // on the specific card opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.goal_desc_edit_text_input)).setText("twenty minutes each night");
        edit.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "twenty minutes each night".equals(column("SELECT SPECIFIC_GOAL_DESC FROM GOALS WHERE GOAL_ID = ?", goalId).get(0)));
        assertEquals("twenty minutes each night", column("SELECT SPECIFIC_GOAL_DESC FROM GOALS WHERE GOAL_ID = ?", goalId).get(0));

        // Job 14's time blocks: the goal's time-block tab adds "Reading hour" through the sheet and lists it.
        ActionViewByGoalFragment blocks = goalTab(activity, rolePage, 1);
        waitFor(() -> blocks.timeblockRecyclerView != null && blocks.timeblockRecyclerView.getChildCount() > 0);
        // The tab's first row opens the time-block sheet used here to add a block for this goal.
        blocks.timeblockRecyclerView.getChildAt(0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("addNewTimeblockSettingsFragment") != null);
        AddNewTimeblockSettingsFragment blockSheet = (AddNewTimeblockSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("addNewTimeblockSettingsFragment");
        waitFor(() -> blockSheet.getView() != null);
        blockSheet.nameInput.setText("Reading hour");
        // Start 19:00 and end 20:00, set through TimeblockSettingsTest's picker helper.
        TimeblockSettingsTest.pickTime(blockSheet.startTimeInput, 19, 0);
        TimeblockSettingsTest.pickTime(blockSheet.endTimeInput, 20, 0);
        blockSheet.getView().findViewById(R.id.saveBtn).performClick();
        waitFor(() -> column("SELECT GOAL_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Reading hour'").contains(String.valueOf(goalId)));
        // Exactly one block has this name, and it is linked to the goal.
        assertEquals(List.of(String.valueOf(goalId)), column("SELECT GOAL_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Reading hour'"));
        waitFor(() -> row(blocks.timeblockRecyclerView, "Reading hour") != null);
        assertTrue(row(blocks.timeblockRecyclerView, "Reading hour") != null);

        // Job 19: the block opened again from the tab, renamed and given a later end, stays with its goal.
        row(blocks.timeblockRecyclerView, "Reading hour").performClick();
        // The edit sheet reuses the tag, so a new sheet is found by comparing identity with the
        // earlier one.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("addNewTimeblockSettingsFragment") != blockSheet);
        AddNewTimeblockSettingsFragment editSheet = (AddNewTimeblockSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("addNewTimeblockSettingsFragment");
        // The name field is filled from the stored block asynchronously, so its text marks the
        // sheet as loaded.
        waitFor(() -> editSheet.getView() != null && "Reading hour".equals(editSheet.nameInput.getText().toString()));
        // The goal text on the reopened sheet confirms it loaded the block's goal link, not just
        // its name.
        assertEquals("Read to the kids", editSheet.getGoalText().getText().toString());
        editSheet.nameInput.setText("Reading time");
        TimeblockSettingsTest.pickTime(editSheet.endTimeInput, 20, 30);
        editSheet.getView().findViewById(R.id.saveBtn).performClick();
        waitFor(() -> !column("SELECT GOAL_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Reading time'").isEmpty());
        // Renaming and changing the end keep the single row and its goal id.
        assertEquals(List.of(String.valueOf(goalId)), column("SELECT GOAL_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Reading time'"));

        // Job 15: the goal's sheet marks it accomplished, reopens it and deletes it.
        row(goals, "Read to the kids").findViewById(R.id.more).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") != null);
        AddGoalFragment goalSheet = (AddGoalFragment) activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment");
        waitFor(() -> goalSheet.goalNameEdit.getTag(R.id.IS_ACTIVE) != null);
        // The menu item is passed straight to the sheet's handler, standing for a tap on it.
        goalSheet.onItemSelected(new RoboMenuItem(R.id.goal_bottom_options_menu_mark_accomplished));
        waitFor(() -> "1".equals(column("SELECT GOAL_ACCOMPLISHED FROM GOALS WHERE GOAL_ID = ?", goalId).get(0)));
        assertEquals("1", column("SELECT GOAL_ACCOMPLISHED FROM GOALS WHERE GOAL_ID = ?", goalId).get(0));
        // The sheet learns of it when the save's result is back on the main thread.
        waitFor(() -> "1".equals(String.valueOf(goalSheet.goalNameEdit.getTag(R.id.IS_ACTIVE))));
        // The same item selected again reverses the mark, giving 0 below. This relies on the
        // preceding wait, since without it the sheet could still read the goal as not
        // accomplished.
        goalSheet.onItemSelected(new RoboMenuItem(R.id.goal_bottom_options_menu_mark_accomplished));
        waitFor(() -> "0".equals(column("SELECT GOAL_ACCOMPLISHED FROM GOALS WHERE GOAL_ID = ?", goalId).get(0)));
        assertEquals("0", column("SELECT GOAL_ACCOMPLISHED FROM GOALS WHERE GOAL_ID = ?", goalId).get(0));
        goalSheet.onItemSelected(new RoboMenuItem(R.id.goal_bottom_options_menu_delete_goal));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is gone once the delete's background work finishes, so the query returns no
        // values.
        waitFor(() -> column("SELECT GOAL_ID FROM GOALS WHERE GOAL_ID = ?", goalId).isEmpty());
        assertTrue(column("SELECT GOAL_ID FROM GOALS WHERE GOAL_ID = ?", goalId).isEmpty());
    }

    @Test
    public void roleIconPickedFromTheIconDialogIsStoredAndShownInTheDrawer() throws Exception {
        DashboardActivity activity = openRolesDrawer();
        activity.findViewById(R.id.addRoleButton).performClick();
        AddRoleFragment addRole = sheet(activity);
        addRole.nameInput.setText("Gardener");
        addRole.roleImageView.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ICON_DIALOG_TAG") != null);
        IconDialog icons = (IconDialog) activity.getSupportFragmentManager().findFragmentByTag("ICON_DIALOG_TAG");
        // The list lives in the dialog's own window, so it is found through requireDialog and not
        // through the activity.
        RecyclerView list = icons.requireDialog().findViewById(com.maltaisn.icondialog.R.id.icd_rcv_icon_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Explicit measure and layout at 1080 by 4000 px make the list bind enough rows.
        // findViewHolderForItemId only finds holders that are bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Icon 4 of the app's pack is the family drawable.
        list.findViewHolderForItemId(4).itemView.findViewById(com.maltaisn.icondialog.R.id.icd_icon_foreground).performClick();
        // The picked icon's id is kept as the string "4" in the image view's tag, which the save
        // then writes.
        assertEquals("4", addRole.roleImageView.getTag(R.id.ROLE_IMAGE_PATH));
        addRole.saveButton.performClick();
        waitFor(() -> column("SELECT ROLE_IMAGE_PATH FROM ROLES WHERE ROLE_NAME = 'Gardener'").contains("4"));
        // Exactly one Gardener row, with the icon id stored as its image path.
        assertEquals(List.of("4"), column("SELECT ROLE_IMAGE_PATH FROM ROLES WHERE ROLE_NAME = 'Gardener'"));

        RecyclerView roles = activity.findViewById(R.id.rolesRecyclerView);
        waitFor(() -> row(roles, "Gardener") != null);
        ImageView image = row(roles, "Gardener").findViewById(R.id.roleImage);
        // The drawer row resolves the stored id back to its drawable, checked by the resource it
        // was created from.
        assertEquals(R.drawable.ic_family, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void roleCompletedFromItsMenuShowsWithCompletedRolesIsReactivatedAndDeleted() throws Exception {
        DashboardActivity activity = openRolesDrawer();
        activity.findViewById(R.id.addRoleButton).performClick();
        AddRoleFragment addRole = sheet(activity);
        addRole.nameInput.setText("Coach");
        addRole.saveButton.performClick();
        // Polls because the role's insert completes off the main thread; roleId is then read from
        // the stored row.
        waitFor(() -> !column("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME = 'Coach'").isEmpty());
        long roleId = Long.parseLong(column("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME = 'Coach'").get(0));

        // Marked inactive (completed) from the menu: it leaves the drawer's list until completed roles are shown.
        AddRoleFragment coach = openRoleSheet(activity, "Coach");
        // The menu entry marks the role as completed, which the database shows as ROLE_COMPLETED
        // 1.
        roleMenu(activity, coach, R.id.role_bottom_options_menu_mark_inactive_role);
        waitFor(() -> column("SELECT ROLE_COMPLETED FROM ROLES WHERE ROLE_ID = ?", roleId).contains("1"));
        assertEquals(List.of("1"), column("SELECT ROLE_COMPLETED FROM ROLES WHERE ROLE_ID = ?", roleId));
        // The drawer's list only changes after the sheet is saved and closed.
        coach.saveButton.performClick();
        // indexOfRole gives -1 while the role is absent from the adapter's current list.
        waitFor(() -> activity.roleAdapter.indexOfRole(roleId) == -1);
        assertEquals(-1, activity.roleAdapter.indexOfRole(roleId));
        ((CompoundButton) activity.findViewById(R.id.showCompletedRolesButton)).setChecked(true);
        waitFor(() -> activity.roleAdapter.indexOfRole(roleId) != -1);
        // The completed role's entry in the adapter carries priority 1.
        assertEquals(1, ((Trip) activity.roleAdapter.getItem(activity.roleAdapter.indexOfRole(roleId))).priority);

        // Reactivated, then deleted after the warning is confirmed.
        AddRoleFragment completed = openRoleSheet(activity, "Coach");
        // The same menu entry reverses the state, giving ROLE_COMPLETED 0.
        roleMenu(activity, completed, R.id.role_bottom_options_menu_mark_inactive_role);
        waitFor(() -> column("SELECT ROLE_COMPLETED FROM ROLES WHERE ROLE_ID = ?", roleId).contains("0"));
        assertEquals(List.of("0"), column("SELECT ROLE_COMPLETED FROM ROLES WHERE ROLE_ID = ?", roleId));
        // A second menu action on the same open sheet, again followed by roleMenu's fixed pause.
        roleMenu(activity, completed, R.id.role_bottom_options_menu_delete_role);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> column("SELECT ROLE_ID FROM ROLES WHERE ROLE_ID = ?", roleId).isEmpty());
        assertTrue(column("SELECT ROLE_ID FROM ROLES WHERE ROLE_ID = ?", roleId).isEmpty());
        // The adapter drops the deleted role as well as the database.
        waitFor(() -> activity.roleAdapter.indexOfRole(roleId) == -1);
        assertEquals(-1, activity.roleAdapter.indexOfRole(roleId));
    }

    /** Job 14: the goal editor's role sheet, applied with no role picked, says so and stays open. */
    @Test
    public void goalEditorsRoleSheetShowsNoRoleSelected() throws Exception {
        DashboardActivity activity = openRolesDrawer();
        // Uses the role with the lowest id, whichever that is in the seeded data, so the test does
        // not depend on a role's name.
        openRolePage(activity, column("SELECT ROLE_NAME FROM ROLES ORDER BY ROLE_ID LIMIT 1").get(0)).addGoalButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") != null);
        AddGoalFragment addGoal = (AddGoalFragment) activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment");
        addGoal.getView().findViewById(R.id.roleNameView).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("role_goal_modal_bottom_sheet") != null);
        RoleGoalModelBottomSheet roleSheet = (RoleGoalModelBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("role_goal_modal_bottom_sheet");
        // No chip is tapped before apply, so no role is selected.
        roleSheet.getView().findViewById(R.id.applyBottomSheetButton).performClick();
        TextView error = roleSheet.getView().findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.role_not_selected), error.getText().toString());
        // The sheet's dialog is still showing after the refusal.
        assertTrue(roleSheet.getDialog().isShowing());
    }

    /** Opens the goal's sheet from its card's more button on the role page, loaded. */
    private static AddGoalFragment openGoalSheet(DashboardActivity activity, ActionViewByGoalMainFragment rolePage, String goal) throws InterruptedException {
        waitFor(() -> row(rolePage.goalRecyclerView, goal) != null);
        row(rolePage.goalRecyclerView, goal).findViewById(R.id.more).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") != null);
        AddGoalFragment goalSheet = (AddGoalFragment) activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment");
        // Waits for the goal's data to be bound; the tag stays null until then.
        waitFor(() -> goalSheet.goalNameEdit.getTag(R.id.IS_ACTIVE) != null);
        return goalSheet;
    }

    @Test
    public void goalTypeAndRoleChosenInTheGoalEditorAreStoredAndShown() throws Exception {
        TaskEditorTest.addRoleAndGoal("Run a marathon");
        // A second goal is written straight into GOALS under the Engineer role, with drag position
        // 1 and not accomplished, so the page has a goal that must stay after the first one moves.
        TaskEditorTest.awaitSeed().execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED, CREATION_TIME_UTC, UPDATE_TIME_UTC)"
                + " SELECT 'Write a tech blog', 0, ROLE_ID, 1, 0, '2026-01-01 08:00:00', '2026-01-01 08:00:00' FROM ROLES WHERE ROLE_NAME = 'Engineer'");
        DashboardActivity activity = openRolesDrawer();
        ActionViewByGoalMainFragment rolePage = openRolePage(activity, "Engineer");
        // The same list is held through later steps, so it shows the page's refresh after the role
        // change.
        RecyclerView goals = rolePage.goalRecyclerView;
        AddGoalFragment goalSheet = openGoalSheet(activity, rolePage, "Run a marathon");

        goalSheet.goalTypeEdit.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("goal_type_modal_bottom_sheet") != null);
        GoalTypeModelBottomSheet types = (GoalTypeModelBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("goal_type_modal_bottom_sheet");
        // The sheet shows the chip's label at once; the database is only written on save.
        pick(types, types.goalTypeChipGroup, "Short-term goal");
        assertEquals("Short-term goal", goalSheet.goalTypeEdit.getText().toString());

        goalSheet.getView().findViewById(R.id.saveBtn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") == null);
        // The label maps to the stored type id SHORT_TERM_GOAL.
        assertEquals(List.of("SHORT_TERM_GOAL"), column("SELECT GOAL_TYPE_ID FROM GOALS WHERE GOAL_NAME = 'Run a marathon'"));

        // Reopened, the sheet shows the stored type; the goal then moves to Me and keeps its type.
        AddGoalFragment reopened = openGoalSheet(activity, rolePage, "Run a marathon");
        waitFor(() -> "Short-term goal".equals(reopened.goalTypeEdit.getText().toString()));
        assertEquals("Short-term goal", reopened.goalTypeEdit.getText().toString());
        // The reopened sheet's role field opens the role picker.
        reopened.roleNameEdit.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("role_goal_modal_bottom_sheet") != null);
        RoleGoalModelBottomSheet roles = (RoleGoalModelBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("role_goal_modal_bottom_sheet");
        pick(roles, roles.roleChipGroup, "Me");
        assertEquals("Me", reopened.roleNameEdit.getText().toString());

        reopened.getView().findViewById(R.id.saveBtn).performClick();
        // The Me role's id, as text, to match column's results.
        String me = column("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME = 'Me'").get(0);
        waitFor(() -> column("SELECT ROLE_ID FROM GOALS WHERE GOAL_NAME = 'Run a marathon'").contains(me));
        assertEquals(List.of(me), column("SELECT ROLE_ID FROM GOALS WHERE GOAL_NAME = 'Run a marathon'"));
        // Changing the role leaves the stored goal type unchanged.
        assertEquals(List.of("SHORT_TERM_GOAL"), column("SELECT GOAL_TYPE_ID FROM GOALS WHERE GOAL_NAME = 'Run a marathon'"));

        // Engineer's page keeps Engineer's own goals once the goal has moved to Me.
        waitFor(() -> row(goals, "Run a marathon") == null);
        assertTrue(row(goals, "Run a marathon") == null);
        assertTrue(row(goals, "Write a tech blog") != null);
    }

    @Test
    public void tasksAddedFromTheGoalsTasksTabAreListedThere() throws Exception {
        TaskEditorTest.addRoleAndGoal("Read more");
        DashboardActivity activity = openRolesDrawer();
        ActionViewByGoalMainFragment rolePage = openRolePage(activity, "Engineer");
        ActionViewByGoalFragment tasks = goalTab(activity, rolePage, 2);
        // Both tasks go through the tab's add button and the quick-add helper, one after the
        // other.
        for (String name : List.of("Read The Gruffalo", "Read Matilda")) {
            tasks.addActionButton.performClick();
            QuickAddTaskTest.quickAdd(activity, name);
        }
        String goalId = column("SELECT GOAL_ID FROM GOALS WHERE GOAL_NAME = 'Read more'").get(0);
        // Both task rows carry the goal's id. The two expected values are equal, so the rows'
        // order does not matter.
        assertEquals(List.of(goalId, goalId), column("SELECT GOAL_ID FROM ACTIONS WHERE ACTION_NAME IN ('Read The Gruffalo', 'Read Matilda')"));
        // The tab's adapter refreshes asynchronously after the inserts.
        waitFor(() -> tasks.actionAdapter.getItemCount() == 2);
        assertTrue(row(tasks.actionRecyclerView, "Read The Gruffalo") != null);
        assertTrue(row(tasks.actionRecyclerView, "Read Matilda") != null);
    }

    @Test
    public void goalAddedOnTheEmptyMePageIsListedAndOpensItsTimeBlocks() throws Exception {
        DashboardActivity activity = openRolesDrawer();
        ActionViewByGoalMainFragment rolePage = openRolePage(activity, "Me");
        // The Me page starts with no goals, so the empty label is on screen.
        assertTrue(rolePage.noGoalsLabel.isShown());
        assertEquals(activity.getString(R.string.no_goals_for_role_text), rolePage.noGoalsLabel.getText().toString());
        rolePage.addGoalButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment") != null);
        AddGoalFragment addGoal = (AddGoalFragment) activity.getSupportFragmentManager().findFragmentByTag("AddGoalFragment");
        addGoal.goalNameEdit.setText("Stretch every morning");
        addGoal.getView().findViewById(R.id.saveBtn).performClick();
        waitFor(() -> row(rolePage.goalRecyclerView, "Stretch every morning") != null);
        assertTrue(row(rolePage.goalRecyclerView, "Stretch every morning") != null);
        // Once a goal is listed, the empty label is hidden.
        assertEquals(View.GONE, rolePage.noGoalsLabel.getVisibility());

        // Tab 1 opens the goal's time blocks, which already show at least one row for the new
        // goal.
        ActionViewByGoalFragment blocks = goalTab(activity, rolePage, 1);
        waitFor(() -> blocks.timeblockRecyclerView != null && blocks.timeblockRecyclerView.getChildCount() > 0);
        assertTrue(blocks.timeblockRecyclerView.getChildCount() > 0);

        // Job 13: the page's only goal deleted from its sheet leaves the empty state, as at first, without the tabs.
        AddGoalFragment goalSheet = openGoalSheet(activity, rolePage, "Stretch every morning");
        // Selecting the delete item opens a confirmation dialog; the positive button below
        // performs the delete.
        goalSheet.onItemSelected(new RoboMenuItem(R.id.goal_bottom_options_menu_delete_goal));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rolePage.noGoalsLabel.isShown());
        assertTrue(rolePage.noGoalsLabel.isShown());
        // With no goals left, the tab strip is hidden again along with the detail.
        assertEquals(View.GONE, rolePage.tabLayout.getVisibility());
        assertTrue(column("SELECT GOAL_ID FROM GOALS WHERE GOAL_NAME = 'Stretch every morning'").isEmpty());
    }

    @Test
    public void drawerClosesFromItsButtonAfterARolePage() throws Exception {
        DashboardActivity activity = openRolesDrawer();
        ActionViewByGoalMainFragment rolePage = openRolePage(activity, "Me");
        // The page's today button swaps the main container to the day view.
        rolePage.todayViewButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DayViewFragment);
        activity.findViewById(R.id.role_goal_btn).performClick();
        // The drawer is checked through its visibility, which is VISIBLE when open and GONE when
        // closed.
        waitFor(() -> activity.drawerLayout.getVisibility() == View.VISIBLE);
        activity.drawerCloseFab.performClick();
        waitFor(() -> activity.drawerLayout.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.drawerLayout.getVisibility());
        // One tap opens it again, from the day view and from the week plan.
        activity.findViewById(R.id.role_goal_btn).performClick();
        waitFor(() -> activity.drawerLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.drawerLayout.getVisibility());
        activity.drawerCloseFab.performClick();
        // Switches the main container to the week plan while the drawer is closed.
        activity.findViewById(R.id.weekly_timeline_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScheduleFragment);
        // Two rounds check that the drawer reopens each time after being closed from the week
        // plan. Each round waits for GONE first, so the tap does not land while the previous close
        // is still pending.
        for (int tap = 0; tap < 2; tap++) {
            waitFor(() -> activity.drawerLayout.getVisibility() == View.GONE);
            activity.findViewById(R.id.role_goal_btn).performClick();
            waitFor(() -> activity.drawerLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, activity.drawerLayout.getVisibility());
            activity.drawerCloseFab.performClick();
        }
    }
}
