package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.actions.list.GoalDragShadowBuilder;
import app.bootstrap.DateTimeUtils;
import app.converter.DateConverter;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.horizontalweekpicker.WeekPickerTimeline;
import io.torlatia.effectiveone.repository.DatabaseManager;
import localhost.quotes.LocalQuoteServer;

/**
 * Job 18 from the day view: the week plan, a task dropped onto a day, and gate G8 (a drop beyond
 * next week needs the paid tier; the billing stand-in answers unpaid). Its week-plan helpers also
 * serve WeekPlanningTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekPlanningDropTest {

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String scheduleOf(String actionId) {
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getReadableDatabase();
        try (Cursor c = db.query("SELECT SCHEDULE_START_DATE_UTC FROM ACTIONS WHERE ACTION_ID=?", new Object[]{actionId})) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    private static View withTag(View view, int key) {
        if (view.getTag(key) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays one list out on its own, tall enough that its rows are bound and laid out. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The day view's weekly button opens the week plan once its week strip is set up. */
    static ScheduleFragment openWeekPlan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalQuoteServer.start();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // The first run's seeding has put the time blocks in the default template.
        waitFor(() -> {
            try (Cursor c = DatabaseManager.getDatabase(app, false, null, null, null).getOpenHelper().getReadableDatabase()
                    .query("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0")) {
                return c.moveToNext();
            }
        });
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.weekly_timeline_btn) != null);
        activity.findViewById(R.id.weekly_timeline_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScheduleFragment
                && ((ScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)).weekPickerTimeline != null);
        ScheduleFragment fragment = (ScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(() -> fragment.scheduleCardAdapter != null && fragment.scheduleCardAdapter.getItemCount() == 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return fragment;
    }

    /** A tap on the week strip's day, as the strip's own click does. */
    static void tapDay(WeekPickerTimeline timeline, Calendar day) {
        timeline.yearView.select(timeline.yearView.positionOf(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE)), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The card dragged onto the first time block of the day's card in the week plan. */
    private static void dropOnDay(ScheduleFragment fragment, Calendar date, MaterialCardView card) throws InterruptedException {
        int dayPosition = fragment.scheduleCardAdapter.findDayPosition(date);
        assertTrue(dayPosition >= 0);
        laidOut(fragment.scheduleRecyclerView).scrollToPosition(dayPosition);
        // The day's time blocks load when its card is bound.
        waitFor(() -> laidOut(fragment.scheduleRecyclerView) != null && !fragment.scheduleCardAdapter.items.get(dayPosition).selected);
        laidOut(fragment.scheduleRecyclerView);
        RecyclerView.ViewHolder day = fragment.scheduleRecyclerView.findViewHolderForAdapterPosition(dayPosition);
        RecyclerView blocks = day.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);
        View target = laidOut(blocks).getChildAt(0);
        GoalDragShadowBuilder shadow = new GoalDragShadowBuilder(card);
        // The platform starts every drag by asking each view whether it takes part.
        target.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, shadow, null, null, null, null, false));
        target.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 10, 10, 0, 0, 0, shadow, null, null, null, null, true));
    }

    @Test
    public void unplannedTaskDroppedOnWednesdayIsScheduledThere() throws Exception {
        ScheduleFragment fragment = openWeekPlan();
        // A goal with an unplanned task, added once the first start's seeding is done.
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED, CREATION_TIME_UTC,"
                + " UPDATE_TIME_UTC) VALUES ('Trip', 0, 1, 9, 0, '2026-01-01 00:00:00', '2026-01-01 00:00:00')");
        long goalId;
        try (Cursor c = db.query("SELECT MAX(GOAL_ID) FROM GOALS")) {
            c.moveToNext();
            goalId = c.getLong(0);
        }
        db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC,"
                + " ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES ('Book the hotel', 'TASK_TYPE_SINGLE_TASK', ?, 1,"
                + " '2026-01-01 00:00:00', '2026-01-01 00:00:00', 0, 0, -1, 0)", new Object[]{goalId});
        WeekPickerTimeline timeline = fragment.weekPickerTimeline;
        // The coming Wednesday (today or later): a past day's card shows its logs, not its time blocks.
        Calendar wednesday = DateTimeUtils.getStartOfToday();
        while (wednesday.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            wednesday.add(Calendar.DATE, 1);
        }
        tapDay(timeline, wednesday);
        waitFor(() -> fragment.scheduleCardAdapter.findDayPosition(wednesday) >= 0);
        // An unplanned task card from the goal drawer (a goal picked in its role/goal
        // dialog), dragged onto Wednesday's time-block list.
        fragment.getView().findViewById(R.id.scheduleDrawerOpener).performClick();
        waitFor(() -> fragment.roleGoalList.size() > 1);
        fragment.getView().findViewById(R.id.roleGoalSelected).performClick();
        fragment.onRange(1L, goalId);
        waitFor(() -> withTag(laidOut(fragment.taskByGoalRecyclerView), R.id.ACTION_ID) != null);
        MaterialCardView card = (MaterialCardView) withTag(fragment.taskByGoalRecyclerView, R.id.ACTION_ID);
        assertNotNull(card);
        String actionId = card.getTag(R.id.ACTION_ID).toString();
        String before = scheduleOf(actionId);

        dropOnDay(fragment, wednesday, card);

        // The snackbar's undo time runs out, then the save goes through.
        waitFor(() -> !String.valueOf(before).equals(String.valueOf(scheduleOf(actionId))));
        Calendar saved = DateConverter.toCalendar(scheduleOf(actionId));
        assertNotNull(saved);
        assertTrue(DateTimeUtils.isSameDay(DateTimeUtils.copyInUtc(wednesday), saved));

        // G8: a drop beyond next week waits for the paid tier; unpaid, the popup shows and the task stays.
        Calendar later = (Calendar) wednesday.clone();
        later.add(Calendar.DATE, 14);
        tapDay(timeline, later);
        waitFor(() -> fragment.scheduleCardAdapter.findDayPosition(later) >= 0);
        dropOnDay(fragment, later, card);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog popup = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) popup.findViewById(R.id.title)).getText().toString()
                .contains(fragment.getString(R.string.week_planning_text)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(DateTimeUtils.isSameDay(DateTimeUtils.copyInUtc(wednesday), DateConverter.toCalendar(scheduleOf(actionId))));
    }
}
