package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.TaskEditorTest.shows;
import static io.torlatia.effectiveone.activities.TaskEditorTest.withText;
import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.torlatia.effectiveone.R;
import localhost.quotes.LocalQuoteServer;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Jobs 1, 4, 13 and 25 from the app's start: the day plan with the seeded time blocks, the
 * time-block tabs view with its tasks and back, the roles drawer and the account panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardStartTest {


    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Background loads run on their executors; the main looper's clock moves on so posted and
        // delayed work (shimmer, drawer slide, list layout) runs too.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void dayPlanTabsRolesAndAccountFromTheStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalQuoteServer.start();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // An installed app's first run (onboarding) has seeded the database before the dashboard opens.
        waitFor(() -> !column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0").isEmpty());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        // Day plan: the seeded time blocks of today.
        List<String> timeblocks = column("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA");
        assertFalse(timeblocks.isEmpty());
        // The list lays out only the rows on screen, so any seeded block shown will do.
        BooleanSupplier showsABlock = () -> timeblocks.stream().anyMatch(name -> shows(root, name));
        waitFor(showsABlock);
        Fragment dayView = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(dayView instanceof DayViewFragment);
        assertTrue(showsABlock.getAsBoolean());

        // Time-block tabs and back, through the bar's day-view item.
        activity.findViewById(R.id.show_app_bar_items_icon).performClick();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TIMEBLOCK_HORIZONTAL_VIEW", true).commit();
        activity.dashboardIconImage.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ActionViewTimeblockFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ActionViewTimeblockFragment);
        waitFor(showsABlock);
        assertTrue(showsABlock.getAsBoolean());
        // Its pages list their blocks' tasks: the seeded training task on the all-day block's (last) page.
        String training = column("SELECT ACTION_NAME FROM ACTIONS WHERE ACTION_PRIORITY < 0").get(0);
        ActionViewTimeblockFragment tabs = (ActionViewTimeblockFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        tabs.horizontalRecyclerView.scrollToPosition(tabs.adapter.getItemCount() - 1);
        waitFor(() -> withText(root, training) != null && withText(root, training).getHeight() > 0);
        assertTrue(withText(root, training).getHeight() > 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TIMEBLOCK_HORIZONTAL_VIEW", false).commit();
        activity.dashboardIconLayout.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DayViewFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DayViewFragment);

        // Roles drawer from the day view's roles button.
        List<String> roles = column("SELECT ROLE_NAME FROM ROLES WHERE ROLE_COMPLETED = 0");
        assertFalse(roles.isEmpty());
        waitFor(() -> activity.findViewById(R.id.role_goal_btn) != null);
        activity.findViewById(R.id.role_goal_btn).performClick();
        View drawer = activity.findViewById(R.id.role_goal_drawer_layout);
        waitFor(() -> shows(drawer, roles.get(0)));
        for (String role : roles) {
            assertTrue(role, shows(drawer, role));
        }
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Account panel: guest account on the basic plan.
        activity.findViewById(R.id.accountName).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountFragment") != null);
        AccountFragment panel = (AccountFragment) activity.getSupportFragmentManager().findFragmentByTag("AccountFragment");
        waitFor(() -> panel.accountTypeText != null && panel.accountTypeText.getText().length() > 0);
        assertEquals(app.getString(R.string.guest_title_name), ((TextView) panel.getView().findViewById(R.id.accountName)).getText().toString());
        assertEquals(app.getString(R.string.basicAccountType_msg), panel.accountTypeText.getText().toString());
    }
}
