package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Job 17: the purpose statement is saved and shown again on the next open. Job 20: a template
 * "Weekend" made from the day-theming list is stored and listed; a blank name saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PurposeAndTemplatesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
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

    private static boolean shows(View view, String text) {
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

    @Test
    public void purposeStatementIsSavedAndShownAgain() throws Exception {
        PurposeActivity first = Robolectric.buildActivity(PurposeActivity.class).setup().get();
        waitFor(() -> false);
        first.bodyEditText.setText("Serve my family and grow every day");
        first.saveButton.performClick();
        waitFor(() -> column("SELECT PURPOSE FROM PURPOSE").contains("Serve my family and grow every day"));
        assertEquals(app.getString(R.string.purpose_saved_text), ShadowToast.getTextOfLatestToast());

        PurposeActivity second = Robolectric.buildActivity(PurposeActivity.class).setup().get();
        waitFor(() -> second.bodyEditText.getText().length() > 0);
        assertEquals("Serve my family and grow every day", second.bodyEditText.getText().toString());
        // A second save updates the one statement
        second.bodyEditText.setText("Serve and grow");
        second.saveButton.performClick();
        waitFor(() -> column("SELECT PURPOSE FROM PURPOSE").contains("Serve and grow"));
        assertEquals(1, column("SELECT PURPOSE FROM PURPOSE").size());
    }

    @Test
    public void templateFromTheDayThemingList() throws Exception {
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> false);
        activity.addTimeblockLayout.performClick();
        waitFor(() -> activity.findViewById(R.id.add_template_btn) != null);
        activity.findViewById(R.id.add_template_btn).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTemplateActivity.class.getName(), opened.getComponent().getClassName());

        // A blank name saves nothing
        AddTemplateActivity blank = Robolectric.buildActivity(AddTemplateActivity.class, opened).setup().get();
        waitFor(() -> false);
        blank.nameInput.setText(" ");
        blank.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> false);
        assertEquals(app.getString(R.string.empty_role_cant_save_warning_text), ShadowToast.getTextOfLatestToast());
        assertFalse(column("SELECT TEMPLATE_NAME FROM TEMPLATES").contains(" "));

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
        View root = activity.getWindow().getDecorView();
        waitFor(() -> shows(root, "Weekend"));
        assertTrue(shows(root, "Weekend"));
    }
}
