/*
 * Fills the app database with one time block and one task for today and loads the day through
 * ScheduleBuilder.getDayItems on a worker thread. It then shows the result through
 * DashboardAdapter on a laid-out RecyclerView. The test walks adapter positions to the block
 * titled Deep work and checks that the next row is a task row showing Write report. Seeding must
 * finish before the inserts, because the task picks its block by the highest block id.
 */
package app.actions.list;

import static io.torlatia.effectiveone.activities.DayListAdsTest.seededBlocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.bootstrap.DateTimeUtils;
import app.schedule.ScheduleBuilder;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

/** The day list filled from the database: one time block with its task, each bound on its own holder. */
@RunWith(RobolectricTestRunner.class)
public class DashboardAdapterTest {

    @Test
    public void dayListShowsTimeBlocksWithTheirTasksFromTheDatabase() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_EffectiveOne_Base_AppTheme);
        AppCompatActivity activity = controller.setup().get();
        Calendar today = DateTimeUtils.getStartOfToday();
        String utc = DateTimeUtils.formatUtcDate(today);
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(activity, false, null, null, null).getOpenHelper().getWritableDatabase();
        // The first run's seeding fills the default template on its own thread first.
        for (int i = 0; i < 300 && seededBlocks(db) == 0; i++) {
            // Polls every 50 ms for up to about 15 seconds. The test goes on after that even if
            // nothing was seeded.
            Thread.sleep(50);
        }
        // Inserted only after seeding, so this block gets the highest TIMEBLOCK_ID, which the task
        // insert below picks with MAX.
        db.execSQL("INSERT INTO TIMEBLOCK_CONFIG_DATA (TIMEBLOCK_NAME, TIMEBLOCK_START_TIME_12_HOURS, TIMEBLOCK_END_TIME_12_HOURS, TIMEBLOCK_IMAGE_PATH, POSITION, IS_USER_CONFIGURABLE, VERSION_START_TIME_UTC, VERSION_END_TIME_UTC, IS_ACTIVE, IS_HIT, READ_ALOUD, TEMPLATE_ID) VALUES ('Deep work', '06:00 AM', '12:00 PM', 'MORNING_DEFAULT', 1, 1, '2020-01-01 00:00:00', '2999-01-01 00:00:00', 1, 0, 0, 0)",
                new Object[0]);
        // The task is scheduled at the start of today in UTC, the same day that the load and the
        // adapter are given.
        db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC, SCHEDULE_START_DATE_UTC, TIME_BLOCK_ID, ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES ('Write report', 'TASK_TYPE_SINGLE_TASK', 0, 0, ?, ?, ?, (SELECT MAX(TIMEBLOCK_ID) FROM TIMEBLOCK_CONFIG_DATA), 1, 1, 0, 0)",
                new Object[] {utc, utc, utc});

        // The app loads the day off the main thread (ActionLoadTask).
        List<ListItem> day = Executors.newSingleThreadExecutor().submit(() -> new ScheduleBuilder().getDayItems(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), false, true, null, true)).get();

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // The adapter starts with an empty list; setTimeblocks hands it the loaded rows later.
        DashboardAdapter adapter = new DashboardAdapter(activity, activity, new ArrayList<>(), null, list, true,
                new Guideline(activity), null, null, null, null, null);
        list.setAdapter(adapter);
        adapter.setSelectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        adapter.setTimeblocks(day, true);
        // The 20000-pixel height lets every row be laid out, so findViewHolderForAdapterPosition
        // finds a holder for any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);

        // The seeded blocks are listed too; the test's block is followed by its task.
        int at = 0;
        while (!(list.findViewHolderForAdapterPosition(at) instanceof DashboardAdapter.TimeblockViewHolder
                && "Deep work".equals(((DashboardAdapter.TimeblockViewHolder) list.findViewHolderForAdapterPosition(at)).timeblockTitle.getText().toString()))) {
            // A holder that is null or of another type fails instanceof and the walk goes on.
            // Passing the last position fails the test instead of reading past the list.
            assertTrue(++at < adapter.getItemCount());
        }
        // The cast fails the test if the row after the block is not a task row.
        DashboardAdapter.ActionViewHolder task = (DashboardAdapter.ActionViewHolder) list.findViewHolderForAdapterPosition(at + 1);
        assertEquals("Write report", task.actionNameView.getText().toString());
    }

}
