package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.actions.list.DayPart;
import app.model2.TreeNode;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;
import localhost.quotes.LocalQuoteServer;

/**
 * Job 19 from the dashboard: a time block "Evening" 6-8 pm with an image and a reminder is added,
 * is listed in the day view of the next start, is edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeblockEditTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> column(String sql) {
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getReadableDatabase();
        List<String> values = new ArrayList<>();
        try (Cursor c = db.query(sql)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private DashboardActivity startApp() throws Exception {
        LocalQuoteServer.start();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // The first run's seeding has put the time blocks in the default template.
        waitFor(() -> !column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0").isEmpty());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> false);
        return activity;
    }

    /** Opens the sheet as the schedule's time-block rows do. */
    private static AddNewTimeblockSettingsFragment openSheet(DashboardActivity activity, String timeblockId) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("timeblockId", timeblockId);
        AddNewTimeblockSettingsFragment sheet = new AddNewTimeblockSettingsFragment();
        sheet.setArguments(bundle);
        sheet.show(activity.getSupportFragmentManager(), "addNewTimeblockSettingsFragment");
        waitFor(() -> sheet.getView() != null);
        return sheet;
    }

    private static void pickTime(EditText field, int hour, int minute) throws InterruptedException {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false);
    }

    private static void pickImage(DashboardActivity activity, AddNewTimeblockSettingsFragment sheet, DayPart part) throws InterruptedException {
        sheet.getView().findViewById(R.id.timeblockImageLayout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("imageSelectorDialogFragment") != null);
        ImageSelectorDialogFragment picker = (ImageSelectorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("imageSelectorDialogFragment");
        RecyclerView grid = picker.imageRecyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(part.ordinal()).itemView.findViewById(R.id.timeblockImageView).performClick();
        picker.confirmButton.performClick();
        waitFor(() -> false);
    }

    private static void confirmLatestDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false);
    }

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
