/*
 * Robolectric tests for the sheet that adds, edits and deletes a time block, plus the shared
 * helpers that drive it. Each test first calls startApp, which waits for the seeded template rows
 * and sets up the dashboard; openSheet then shows the sheet for a block id, where "0" means a
 * block not yet saved. pickTime, pickImage and confirmLatestDialog act on the newest dialog or
 * picker and then let the main looper settle. Results are checked through column, which reads the
 * app's own database directly.
 */
package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.actions.list.DayPart;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;
import localhost.quotes.LocalQuoteServer;

/**
 * Job 19 from the dashboard: the time-block sheet's checks and the ringtone gate (G6). Its helpers
 * also serve TimeblockEditTest.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeblockSettingsTest {
    /**
     * Application context used to resolve the string resources that the toasts are compared
     * against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each time, so it gives up
     * after about 5 seconds without failing; callers assert afterwards. The final idle runs even
     * when the condition held at once, and waitFor(() -> false) serves as a fixed settle of about
     * 5 seconds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first column of every row as strings, in cursor order; a query with no rows
     * gives an empty list. The cursor is closed by try-with-resources even if reading throws.
     */
    public static List<String> column(String sql) {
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

    /** A normal start after the first run's seeding has put the time blocks in the default template. */
    public static DashboardActivity startApp() throws Exception {
        // A fresh controller on each call, so every call builds a new DashboardActivity.
        return startApp(Robolectric.buildActivity(DashboardActivity.class));
    }

    /** startApp on the given controller, for a case that recreates the activity. */
    static DashboardActivity startApp(ActivityController<DashboardActivity> controller) throws Exception {
        LocalQuoteServer.start();
        // commit() writes synchronously, so the preference is already stored when setup() creates
        // the activity below.
        RuntimeEnvironment.getApplication().getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit()
                .putInt("app_first_time", 4040799).commit();
        // Setup waits for the seeding to put rows with TEMPLATE_ID > 0 in place; if none appear,
        // it goes on after the timeout anyway.
        waitFor(() -> !column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0").isEmpty());
        DashboardActivity activity = controller.setup().get();
        // Lets work posted during creation finish before the caller touches the activity.
        waitFor(() -> false);
        return activity;
    }

    /** Opens the sheet as the schedule's time-block rows do. */
    static AddNewTimeblockSettingsFragment openSheet(DashboardActivity activity, String timeblockId) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("timeblockId", timeblockId);
        AddNewTimeblockSettingsFragment sheet = new AddNewTimeblockSettingsFragment();
        sheet.setArguments(bundle);
        sheet.show(activity.getSupportFragmentManager(), "addNewTimeblockSettingsFragment");
        // show() commits the fragment asynchronously, so the view is null until the looper has
        // run.
        waitFor(() -> sheet.getView() != null);
        return sheet;
    }

    static void pickTime(EditText field, int hour, int minute) throws InterruptedException {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the field's click opened a TimePickerDialog; any other latest dialog makes this
        // cast throw.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the updated time to the dialog's listener, which is what fills
        // the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false);
    }

    static void pickImage(DashboardActivity activity, AddNewTimeblockSettingsFragment sheet, DayPart part) throws InterruptedException {
        sheet.getView().findViewById(R.id.timeblockImageLayout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("imageSelectorDialogFragment") != null);
        ImageSelectorDialogFragment picker = (ImageSelectorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("imageSelectorDialogFragment");
        RecyclerView grid = picker.imageRecyclerView;
        // Measured and laid out at 1080 by 4000 so the grid binds its rows; otherwise
        // findViewHolderForAdapterPosition can return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        // Uses the enum ordinal as the adapter position, so the picker's image order must follow
        // DayPart's declaration order.
        grid.findViewHolderForAdapterPosition(part.ordinal()).itemView.findViewById(R.id.timeblockImageView).performClick();
        picker.confirmButton.performClick();
        waitFor(() -> false);
    }

    static void confirmLatestDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false);
    }

    @Test
    public void emptyNameAndEndBeforeStartAreRefused() throws Exception {
        DashboardActivity activity = startApp();
        int before = column("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA").size();
        AddNewTimeblockSettingsFragment sheet = openSheet(activity, "0");
        pickTime(sheet.startTimeInput, 18, 0);
        // An end of 17:00 before the 18:00 start is refused: a toast appears and the end field is
        // left empty.
        pickTime(sheet.endTimeInput, 17, 0);
        assertEquals(app.getString(R.string.timeblock_end_before_start_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", sheet.endTimeInput.getText().toString());

        // A name of only spaces counts as empty, so saving is refused and the row count stays the
        // same.
        sheet.nameInput.setText("  ");
        sheet.getView().findViewById(R.id.saveBtn).performClick();
        waitFor(() -> false);
        assertEquals(app.getString(R.string.empty_timeblock_save_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(before, column("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA").size());

        // An unsaved block can't be deleted
        sheet.getView().findViewById(R.id.deleteBtn).performClick();
        assertEquals(app.getString(R.string.timeblock_not_saved_yet_for_delete_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneNeedsPlus() throws Exception {
        DashboardActivity activity = startApp();
        AddNewTimeblockSettingsFragment sheet = openSheet(activity, "0");
        // Tapping the ringtone switch ends with it unchecked and its options hidden.
        sheet.ringtoneSwitch.performClick();
        waitFor(() -> !sheet.ringtoneSwitch.isChecked());
        assertFalse(sheet.ringtoneSwitch.isChecked());
        assertEquals(View.GONE, sheet.ringtoneOptionsView.getVisibility());
    }

    /** An image picker open when the screen is recreated (a rotation) is closed, not shown again without its sheet's handler. */
    @Test
    public void imagePickerOpenAtRecreationIsClosed() throws Exception {
        // The controller is kept so that recreate() acts on the same activity that the sheet was
        // opened on.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class);
        DashboardActivity activity = startApp(controller);
        AddNewTimeblockSettingsFragment sheet = openSheet(activity, "0");
        sheet.getView().findViewById(R.id.timeblockImageLayout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("imageSelectorDialogFragment") != null);

        controller.recreate();
        waitFor(() -> false);
        // The lookup goes through controller.get(), because recreate() replaces the activity and
        // its fragment manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("imageSelectorDialogFragment"));
    }
}
