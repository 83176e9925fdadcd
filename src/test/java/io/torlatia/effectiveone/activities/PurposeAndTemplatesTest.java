/*
 * Exercises the purpose screen, the template editor reached from the dashboard's day-theming list,
 * and the day view under Robolectric. Outcomes are checked against database rows read through
 * column and against the latest toast. Each test clicks the views a user would, then uses waitFor
 * to wait for the state that click should lead to before asserting, because saves and loads finish
 * after the click returns. weekendsTemplate walks the schedule sheet and its until picker in the
 * order they open, finding chips through chip. dayBlocks loads a date into the day view and
 * collects block titles. The last test calls AppUtils.isTimeblockApplicable directly on a
 * hand-built block.
 */
package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.TaskEditorTest.shows;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.waitFor;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.bootstrap.AppUtils;
import app.model.BackupArchive;
import app.model.TimeblockItem;
import app.model2.TreeNode;
import app.schedule.ScheduleParam;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Job 17: the purpose statement is saved and shown again on the next open. Job 20: a template
 * "Weekend" made from the day-theming list is stored and listed; a blank name saves nothing; with
 * time blocks and a weekly repeat on Saturdays it themes a Saturday's day view but not a weekday's, and
 * shows its repeat when reopened and keeps it when left with Back.
 */
@RunWith(RobolectricTestRunner.class)
public class PurposeAndTemplatesTest {
    /**
     * Application context used to resolve the expected toast strings and to write the first-launch
     * preference.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void purposeStatementIsSavedAndShownAgain() throws Exception {
        // The first instance opens with no statement stored yet.
        PurposeActivity first = Robolectric.buildActivity(PurposeActivity.class).setup().get();
        waitFor(() -> false);
        first.bodyEditText.setText("Serve my family and grow every day");
        first.saveButton.performClick();
        // The save is not finished when performClick returns, so the test waits for the row before
        // it checks the toast.
        waitFor(() -> column("SELECT PURPOSE FROM PURPOSE").contains("Serve my family and grow every day"));
        assertEquals(app.getString(R.string.purpose_saved_text), ShadowToast.getTextOfLatestToast());

        PurposeActivity second = Robolectric.buildActivity(PurposeActivity.class).setup().get();
        // The second instance loads the stored text after setup, so the test waits until the field
        // is non-empty before comparing it.
        waitFor(() -> second.bodyEditText.getText().length() > 0);
        assertEquals("Serve my family and grow every day", second.bodyEditText.getText().toString());
        // A second save updates the one statement
        second.bodyEditText.setText("Serve and grow");
        second.saveButton.performClick();
        waitFor(() -> column("SELECT PURPOSE FROM PURPOSE").contains("Serve and grow"));
        // A count of exactly one row shows that the second save replaced the statement rather than
        // adding a second one.
        assertEquals(1, column("SELECT PURPOSE FROM PURPOSE").size());
    }

    @Test
    public void templateFromTheDayThemingList() throws Exception {
        // commit, not apply, writes the preference synchronously, so the value is stored before
        // the dashboard is built on the next line. The number is used as it stands.
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> false);
        // The add-template button exists only once the day-theming list has been opened and laid
        // out.
        activity.addTimeblockLayout.performClick();
        waitFor(() -> activity.findViewById(R.id.add_template_btn) != null);
        activity.findViewById(R.id.add_template_btn).performClick();
        // Robolectric records started activities without launching them, so the test takes the
        // intent and builds AddTemplateActivity from it itself.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTemplateActivity.class.getName(), opened.getComponent().getClassName());

        // A blank name saves nothing
        AddTemplateActivity blank = Robolectric.buildActivity(AddTemplateActivity.class, opened).setup().get();
        waitFor(() -> false);
        // A single space must be refused as if the name were empty.
        blank.nameInput.setText(" ");
        blank.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> false);
        assertEquals(app.getString(R.string.empty_role_cant_save_warning_text), ShadowToast.getTextOfLatestToast());
        // This checks only that no row is named exactly " "; it says nothing about other rows.
        assertFalse(column("SELECT TEMPLATE_NAME FROM TEMPLATES").contains(" "));

        // A fresh editor is built from the same intent, so the refused attempt leaves no state
        // behind.
        AddTemplateActivity add = Robolectric.buildActivity(AddTemplateActivity.class, opened).setup().get();
        waitFor(() -> false);
        add.nameInput.setText("Weekend");
        add.findViewById(R.id.saveBtn).performClick();
        // The toast follows the row, once the save's result is back on the main thread.
        waitFor(() -> app.getString(R.string.template_saved_success_text).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(column("SELECT TEMPLATE_NAME FROM TEMPLATES").contains("Weekend"));
        assertEquals(app.getString(R.string.template_saved_success_text), ShadowToast.getTextOfLatestToast());

        // The list shows it after the result comes back
        activity.onActivityResult(18, android.app.Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The result above is handed back by hand with a request code. shows then searches the
        // whole window's view tree, so the name may be found in any reloaded row.
        View root = activity.getWindow().getDecorView();
        waitFor(() -> shows(root, "Weekend"));
        assertTrue(shows(root, "Weekend"));
    }

    /** The chip with this id in the group, or null. */
    private static View chip(ViewGroup group, String id) {
        // The first child whose ID tag equals the id is returned. A null result lets callers poll
        // with waitFor until the chip has been built.
        for (int i = 0; i < group.getChildCount(); i++) {
            // Calling equals on the id means children with no tag give false instead of throwing.
            if (id.equals(group.getChildAt(i).getTag(R.id.ID))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Ids of the time blocks the day view lists for the date. */
    private static List<String> dayBlocks(DayViewFragment dayView, Calendar date) throws InterruptedException {
        // Calendar's own fields are passed as they are, so the month is zero-based as Calendar
        // counts it.
        dayView.loadActionsForDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The recycler becoming visible is taken as the sign that the date's blocks have loaded.
        waitFor(() -> dayView.recyclerView.getVisibility() == View.VISIBLE);
        List<String> ids = new ArrayList<>();
        // The adapter's nodes mix kinds of row; only TreeNode entries are kept, and each one
        // contributes its title.
        for (Object node : dayView.adapter.nodes) {
            if (node instanceof TreeNode) {
                ids.add(((TreeNode) node).title);
            }
        }
        return ids;
    }

    /** Opens the template editor from the dashboard with "Weekends" repeating weekly on Saturday only, forever, picked in the schedule sheet's repeat mode. */
    private static AddTemplateActivity weekendsTemplate(DashboardActivity activity) throws Exception {
        activity.addTimeblockLayout.performClick();
        waitFor(() -> activity.findViewById(R.id.add_template_btn) != null);
        activity.findViewById(R.id.add_template_btn).performClick();
        AddTemplateActivity add = Robolectric.buildActivity(AddTemplateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        add.nameInput.setText("Weekends");
        // Tapping the schedule row opens the sheet inside an EmbeddedDialogFragment tagged
        // "embedded_dialog_fragment", which holds the sheet in bottomSheet.
        add.scheduleSelectedLayout.performClick();
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("embedded_dialog_fragment") != null);
        EmbeddedDialogFragment holder = (EmbeddedDialogFragment) add.getSupportFragmentManager().findFragmentByTag("embedded_dialog_fragment");
        ScheduleRepeatsModelBottomSheet sheet = (ScheduleRepeatsModelBottomSheet) holder.bottomSheet;
        // repeatBtn is set only after the sheet's view is built, so clicking it earlier would
        // throw.
        waitFor(() -> sheet.repeatBtn != null);
        sheet.repeatBtn.performClick();
        // The weekly chip appears only after repeat mode is chosen.
        waitFor(() -> chip(sheet.mChipGroup, "REPEATS_TYPE_WEEKLY") != null);
        chip(sheet.mChipGroup, "REPEATS_TYPE_WEEKLY").performClick();
        // Picking weekly opens the until picker as a separate fragment, tagged
        // "repeats_until_picker".
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("repeats_until_picker") != null);
        RepeatsUntilPickerDialogFragment until = (RepeatsUntilPickerDialogFragment) add.getSupportFragmentManager().findFragmentByTag("repeats_until_picker");
        waitFor(() -> until.rootView != null);
        // Saturday is the only day picked, and the repeat runs forever.
        chip(until.dayChipGroup, "Sat").performClick();
        chip(until.untilChipGroup, "REPEATS_FOREVER").performClick();
        until.confirmButton.performClick();
        // After confirm, the sheet lists the choice in selectedChipGroup, which must happen before
        // Apply can carry it to the editor.
        waitFor(() -> sheet.selectedChipGroup.getChildCount() > 0);
        sheet.rootView.findViewById(R.id.applyBottomSheetButton).performClick();
        // The editor tags scheduleIcon with a TYPE once the sheet has been applied, and callers
        // then expect that tag to be "SHOW_REPEATS".
        waitFor(() -> add.scheduleIcon.getTag(R.id.TYPE) != null);
        return add;
    }

    /** Save and New after a template repeating weekly: the next one, left on Today, is stored without that repeat. */
    @Test
    public void saveAndNewLeavesTheRepeatWithTheSavedTemplate() throws Exception {
        // startApp from TimeblockSettingsTest returns the running dashboard.
        DashboardActivity activity = TimeblockSettingsTest.startApp();
        AddTemplateActivity add = weekendsTemplate(activity);
        // Another name than the other cases' "Weekends": template names are unique.
        add.nameInput.setText("Saturdays");

        // Save and New both stores the template and empties the form, so the test waits for both
        // before typing the next name.
        add.saveAndNewButton.performClick();
        waitFor(() -> column("SELECT TEMPLATE_NAME FROM TEMPLATES").contains("Saturdays") && add.nameInput.getText().length() == 0);
        add.nameInput.setText("Weekdays");
        add.saveButton.performClick();
        waitFor(() -> column("SELECT TEMPLATE_NAME FROM TEMPLATES").contains("Weekdays"));
        // The repeat chosen in the sheet belongs to the saved template only.
        assertEquals(Arrays.asList("REPEATS_TYPE_WEEKLY"), column("SELECT TEMPLATE_REPEAT_TYPE_ID FROM TEMPLATES WHERE TEMPLATE_NAME = 'Saturdays'"));
        // SQL NULL comes back as a Java null, so a list holding one null means a row exists with
        // no repeat type.
        assertEquals(Arrays.asList((String) null), column("SELECT TEMPLATE_REPEAT_TYPE_ID FROM TEMPLATES WHERE TEMPLATE_NAME = 'Weekdays'"));
    }

    /** The repeat's until picker open when the template editor is recreated (a rotation) is closed, not rebuilt without its sheet. */
    @Test
    public void untilPickerOpenAtRecreationIsClosed() throws Exception {
        DashboardActivity activity = TimeblockSettingsTest.startApp();
        activity.addTimeblockLayout.performClick();
        waitFor(() -> activity.findViewById(R.id.add_template_btn) != null);
        activity.findViewById(R.id.add_template_btn).performClick();
        // The controller is kept so the activity can be recreated later.
        ActivityController<AddTemplateActivity> controller = Robolectric.buildActivity(AddTemplateActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        AddTemplateActivity add = controller.get();
        add.scheduleSelectedLayout.performClick();
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("embedded_dialog_fragment") != null);
        ScheduleRepeatsModelBottomSheet sheet = (ScheduleRepeatsModelBottomSheet) ((EmbeddedDialogFragment) add.getSupportFragmentManager().findFragmentByTag("embedded_dialog_fragment")).bottomSheet;
        waitFor(() -> sheet.repeatBtn != null);
        sheet.repeatBtn.performClick();
        waitFor(() -> chip(sheet.mChipGroup, "REPEATS_TYPE_WEEKLY") != null);
        chip(sheet.mChipGroup, "REPEATS_TYPE_WEEKLY").performClick();
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("repeats_until_picker") != null);

        // recreate destroys the activity and builds it again, as a configuration change would.
        controller.recreate();
        waitFor(() -> false);
        // The recreated activity's fragment manager must hold no until picker.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("repeats_until_picker"));
    }

    @Test
    public void weekendTemplateThemesSaturdays() throws Exception {
        DashboardActivity activity = TimeblockSettingsTest.startApp();
        AddTemplateActivity add = weekendsTemplate(activity);
        // The TYPE tag shows that the repeat was applied before saving.
        assertEquals("SHOW_REPEATS", add.scheduleIcon.getTag(R.id.TYPE));
        add.saveButton.performClick();
        waitFor(() -> column("SELECT TEMPLATE_NAME FROM TEMPLATES").contains("Weekends"));
        String templateId = column("SELECT TEMPLATE_ID FROM TEMPLATES WHERE TEMPLATE_NAME = 'Weekends'").get(0);
        // In SQLite, || with a NULL operand gives NULL, so the whole value is null if any of the
        // three columns is missing.
        String repeatSql = "SELECT TEMPLATE_REPEAT_TYPE_ID || '|' || TEMPLATE_REPEAT_TYPE_DATA_VAL || '|' || TEMPLATE_REPEAT_UNTIL_TYPE_ID"
                + " FROM TEMPLATES WHERE TEMPLATE_ID = " + templateId;
        // The day is stored as a list with a trailing comma, "Sat,".
        assertEquals(Arrays.asList("REPEATS_TYPE_WEEKLY|Sat,|REPEATS_FOREVER"), column(repeatSql));

        // Reopened with its id, as its row in the list does, it takes two of the seeded blocks
        // from the picker (ticked as its checkboxes do)
        AddTemplateActivity edit = Robolectric.buildActivity(AddTemplateActivity.class,
                new Intent(activity, AddTemplateActivity.class).putExtra("templateId", Long.parseLong(templateId))).setup().get();
        // The editor loads the row after setup, so the test waits for the name before checking the
        // repeat.
        waitFor(() -> "Weekends".equals(edit.nameInput.getText().toString()));
        // it shows its repeat, weekly on Saturday, as the row saveTemplate reads back
        assertEquals("SHOW_REPEATS", edit.scheduleIcon.getTag(R.id.TYPE));
        // The ID tag joins the repeat type and the until type with a fixed separator, and the TYPE
        // tag on the next line joins their kind keys the same way. Both are compared as opaque
        // strings.
        assertEquals("REPEATS_TYPE_WEEKLY#@708090123REPEATS_FOREVER", edit.scheduleSelected.getTag(R.id.ID));
        assertEquals("REPEAT_TYPE#@708090123REPEAT_UNTIL", edit.scheduleSelected.getTag(R.id.TYPE));
        String label = edit.scheduleSelected.getText().toString();
        assertTrue(label, label.startsWith(edit.getString(R.string.REPEATS_TYPE_WEEKLY)) && label.contains("Sat"));
        // onPosition(0) leads to edit.adapter being set, and the loop below reads that adapter.
        edit.onPosition(0);
        waitFor(() -> edit.adapter != null);
        List<String> picked = new ArrayList<>();
        // The first two TreeNode items are marked visible, as their ticked checkboxes would be,
        // and the loop stops once two are taken.
        for (int i = 0; i < edit.adapter.getItemCount() && picked.size() < 2; i++) {
            if (edit.adapter.getItemAt(i) instanceof TreeNode) {
                ((TreeNode) edit.adapter.getItemAt(i)).visible = true;
                picked.add(((TreeNode) edit.adapter.getItemAt(i)).title);
            }
        }
        // This fails if the seed provides fewer than two blocks.
        assertEquals(2, picked.size());
        // Apply writes one TIMEBLOCK_CONFIG_DATA row per picked block, and the next line waits for
        // both.
        edit.pickerView.findViewById(R.id.applyButton).performClick();
        waitFor(() -> column("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID = " + templateId).size() == 2);
        // Ordering by POSITION must reproduce the order in which the blocks were picked.
        assertEquals(picked, column("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID = " + templateId + " ORDER BY POSITION"));
        // The editor's list holds three items: the ADD_NEW_CONFIG entry first, then the two picked
        // blocks.
        waitFor(() -> edit.timeblockAdapter.items.size() == 3);
        List<String> listed = new ArrayList<>();
        for (Object node : edit.timeblockAdapter.items) {
            listed.add(((TreeNode) node).title);
        }
        assertEquals(Arrays.asList("ADD_NEW_CONFIG", picked.get(0), picked.get(1)), listed);

        // The day view: a Saturday lists the template's blocks, a Wednesday doesn't
        DayViewFragment dayView = (DayViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        Calendar date = Calendar.getInstance();
        // Calendar.SATURDAY is 7 and DAY_OF_WEEK runs from 1 (Sunday) to 7. On a Wednesday (4)
        // this adds 7+7-4 = 10 days; on a Saturday it adds 7. The result is always a Saturday 7 to
        // 13 days ahead, never today.
        date.add(Calendar.DAY_OF_MONTH, 7 + Calendar.SATURDAY - date.get(Calendar.DAY_OF_WEEK));
        List<String> saturday = dayBlocks(dayView, date);
        assertTrue(saturday.toString(), saturday.containsAll(picked));
        // Four days after that Saturday is a Wednesday.
        date.add(Calendar.DAY_OF_MONTH, 4);
        List<String> wednesday = dayBlocks(dayView, date);
        // The list must still have entries, so the exclusion check below is not passed by an empty
        // list.
        assertFalse(wednesday.isEmpty());
        assertFalse(wednesday.toString(), wednesday.contains(picked.get(0)) || wednesday.contains(picked.get(1)));

        // Leaving the reopened template with Back saves it and keeps its repeat
        edit.onBackPressed();
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("REPEATS_TYPE_WEEKLY|Sat,|REPEATS_FOREVER"), column(repeatSql));
    }

    /** A template repeating weekly on Saturdays until a date themes the Saturdays up to that date. */
    @Test
    public void weeklyTemplateUntilDateThemesSaturdaysBeforeItsEnd() {
        Calendar saturday = Calendar.getInstance();
        // The time of day is fixed at noon, and the until date cloned from it carries the same
        // time.
        saturday.set(Calendar.HOUR_OF_DAY, 12);
        // This uses the same arithmetic as the day-view test: a Saturday 7 to 13 days ahead.
        saturday.add(Calendar.DAY_OF_MONTH, 7 + Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK));
        Calendar until = (Calendar) saturday.clone();
        // The until date is the Sunday 15 days after that Saturday. The first Saturday, at +0,
        // falls before it; the check at +21 falls after it.
        until.add(Calendar.DAY_OF_MONTH, 15);
        ScheduleParam repeatDay = new ScheduleParam();
        repeatDay.type = "REPEATS_TYPE_WEEKLY";
        repeatDay.value = "Sat,";
        ScheduleParam repeatUntil = new ScheduleParam();
        repeatUntil.type = "REPEATS_UNTIL_DATE";
        // Locale.ENGLISH keeps the formatted digits and separators independent of the device
        // locale.
        repeatUntil.value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(until.getTime());
        TimeblockItem block = new TimeblockItem();
        // The check reads the repeat from the summaries map under the keys REPEAT_DAY and
        // REPEAT_UNTIL.
        block.scheduleItem = new BackupArchive();
        block.scheduleItem.summaries = new HashMap<>();
        block.scheduleItem.summaries.put("REPEAT_DAY", repeatDay);
        block.scheduleItem.summaries.put("REPEAT_UNTIL", repeatUntil);

        // The other arguments are passed as null, so only the block and the date take part in this
        // call.
        assertTrue(AppUtils.isTimeblockApplicable(null, null, block, saturday, null));
        saturday.add(Calendar.DAY_OF_MONTH, 21);
        // Twenty-one days on is a Saturday after the until date, so the block no longer applies.
        assertFalse(AppUtils.isTimeblockApplicable(null, null, block, saturday, null));
    }
}
