package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.column;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.confirmLatestDialog;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.openSheet;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.pickImage;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.pickTime;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.startApp;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.actions.list.DayPart;
import app.model2.TreeNode;
import io.torlatia.effectiveone.R;

/**
 * Job 19 from the dashboard: a time block "Evening" 6-8 pm with an image and a reminder is added,
 * is listed in the day view of the next start, is edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeblockEditTest {
    @Test
    public void addShowEditAndDeleteAnEveningBlock() throws Exception {
        DashboardActivity activity = startApp();
        int blocksBefore = column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA").size();
        AddNewTimeblockSettingsFragment sheet = openSheet(activity, "0");
        sheet.nameInput.setText("Evening");
        pickTime(sheet.startTimeInput, 18, 0);
        pickTime(sheet.endTimeInput, 20, 0);
        pickImage(activity, sheet, DayPart.EVENING_DEFAULT);
        sheet.reminderSwitch.performClick();
        sheet.getView().findViewById(R.id.saveBtn).performClick();
        // The seeded blocks may hold an "Evening" of their own: the new one is the latest.
        waitFor(() -> column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA").size() > blocksBefore);

        String where = " FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Evening' ORDER BY TIMEBLOCK_ID DESC";
        assertEquals("06:00 PM", column("SELECT TIMEBLOCK_START_TIME_12_HOURS" + where).get(0));
        assertEquals("08:00 PM", column("SELECT TIMEBLOCK_END_TIME_12_HOURS" + where).get(0));
        assertEquals("EVENING_DEFAULT", column("SELECT TIMEBLOCK_IMAGE_PATH" + where).get(0));
        assertNotNull(column("SELECT NOTIFICATION" + where).get(0));
        String id = column("SELECT TIMEBLOCK_ID" + where).get(0);

        // The day view of a new start lists it
        DashboardActivity again = startApp();
        DayViewFragment dayView = (DayViewFragment) again.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The seeded blocks hold an "Evening" of their own, and the list lays out only the rows on screen.
        BooleanSupplier listed = () -> dayView.adapter != null && dayView.adapter.nodes.stream()
                .anyMatch(node -> node instanceof TreeNode && id.equals(((TreeNode) node).title));
        waitFor(listed);
        assertTrue(listed.getAsBoolean());

        // Edit: the sheet loads the block, a new name is saved in place
        AddNewTimeblockSettingsFragment edit = openSheet(again, id);
        waitFor(() -> "Evening".equals(edit.nameInput.getText().toString()));
        assertEquals("06:00 PM", edit.startTimeInput.getText().toString());
        assertTrue(edit.reminderSwitch.isChecked());
        edit.nameInput.setText("Evening walk");
        edit.getView().findViewById(R.id.saveBtn).performClick();
        waitFor(() -> column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = " + id).contains("Evening walk"));
        assertEquals("EVENING_DEFAULT", column("SELECT TIMEBLOCK_IMAGE_PATH FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = " + id).get(0));

        // Delete after the confirmation
        AddNewTimeblockSettingsFragment delete = openSheet(again, id);
        delete.getView().findViewById(R.id.deleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmLatestDialog();
        waitFor(() -> column("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = " + id).isEmpty());
        assertTrue(column("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = " + id).isEmpty());
    }
}
