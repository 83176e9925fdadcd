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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.actions.list.GoalDragShadowBuilder;
import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.converter.DateConverter;
import app.model2.TreeNode;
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

    /** The row card of the given action in a day's laid-out time-block list. */
    private static View rowOf(RecyclerView blocks, String actionId) {
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View card = withTag(blocks.getChildAt(i), R.id.ACTION_ID);
            if (card != null && actionId.equals(card.getTag(R.id.ACTION_ID).toString())) {
                return card;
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
        return openWeekPlan(Robolectric.buildActivity(DashboardActivity.class));
    }

    /** openWeekPlan on the given controller, for a case that recreates the activity. */
    static ScheduleFragment openWeekPlan(ActivityController<DashboardActivity> controller) throws Exception {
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
        DashboardActivity activity = controller.setup().get();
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

    /** The coming Wednesday (today or later): a past day's card shows its logs, not its time blocks. */
    private static Calendar comingWednesday() {
        Calendar wednesday = DateTimeUtils.getStartOfToday();
        while (wednesday.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            wednesday.add(Calendar.DATE, 1);
        }
        return wednesday;
    }

    /** A goal with an unplanned task, added once the first start's seeding is done; its card
     *  from the goal drawer (a goal picked in its role/goal dialog) once the week shows day. */
    private static MaterialCardView unplannedTaskCard(ScheduleFragment fragment, Calendar day) throws InterruptedException {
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
        tapDay(fragment.weekPickerTimeline, day);
        waitFor(() -> fragment.scheduleCardAdapter.findDayPosition(day) >= 0);
        fragment.getView().findViewById(R.id.scheduleDrawerOpener).performClick();
        waitFor(() -> fragment.roleGoalList.size() > 1);
        fragment.getView().findViewById(R.id.roleGoalSelected).performClick();
        fragment.onRange(1L, goalId);
        waitFor(() -> withTag(laidOut(fragment.taskByGoalRecyclerView), R.id.ACTION_ID) != null);
        return (MaterialCardView) withTag(fragment.taskByGoalRecyclerView, R.id.ACTION_ID);
    }

    @Test
    public void unplannedTaskDroppedOnWednesdayIsScheduledThere() throws Exception {
        ScheduleFragment fragment = openWeekPlan();
        WeekPickerTimeline timeline = fragment.weekPickerTimeline;
        Calendar wednesday = comingWednesday();
        // An unplanned task card from the goal drawer, dragged onto Wednesday's time-block list.
        MaterialCardView card = unplannedTaskCard(fragment, wednesday);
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

    @Test
    public void scheduledBarSwipedAwaySavesTheMove() throws Exception {
        ScheduleFragment fragment = openWeekPlan();
        Calendar wednesday = comingWednesday();
        MaterialCardView card = unplannedTaskCard(fragment, wednesday);
        String actionId = card.getTag(R.id.ACTION_ID).toString();
        String before = scheduleOf(actionId);
        dropOnDay(fragment, wednesday, card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The user swipes the "scheduled" bar sideways off the screen before its time runs out.
        ViewGroup main = fragment.getActivity().findViewById(R.id.main_layout);
        View bar = null;
        for (int i = 0; i < main.getChildCount(); i++) {
            bar = main.getChildAt(i) instanceof Snackbar.SnackbarLayout ? main.getChildAt(i) : bar;
        }
        assertNotNull(bar);
        float x = bar.getLeft() + bar.getWidth() / 2f, y = bar.getTop() + bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * bar.getWidth() / 12f, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + 10 * bar.getWidth() / 12f, y, 0));

        waitFor(() -> !String.valueOf(before).equals(String.valueOf(scheduleOf(actionId))));
        Calendar saved = DateConverter.toCalendar(scheduleOf(actionId));
        assertNotNull(saved);
        assertTrue(DateTimeUtils.isSameDay(DateTimeUtils.copyInUtc(wednesday), saved));
        assertEquals(View.VISIBLE, fragment.getActivity().findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void taskDoneWhileUserMovedOnShowsDoneOnItsDay() throws Exception {
        ScheduleFragment fragment = openWeekPlan();
        Calendar wednesday = comingWednesday();
        MaterialCardView card = unplannedTaskCard(fragment, wednesday);
        String actionId = card.getTag(R.id.ACTION_ID).toString();
        String before = scheduleOf(actionId);
        dropOnDay(fragment, wednesday, card);
        waitFor(() -> !String.valueOf(before).equals(String.valueOf(scheduleOf(actionId))));

        // The task's done chip on Wednesday's card is tapped, and the user moves on to Thursday
        // before the result comes back.
        int day = fragment.scheduleCardAdapter.findDayPosition(wednesday);
        RecyclerView blocks = laidOut(fragment.scheduleRecyclerView).findViewHolderForAdapterPosition(day).itemView
                .findViewById(R.id.timeblockRecyclerViewForSchedule);
        View row = rowOf(laidOut(blocks), actionId);
        String block = row.findViewById(R.id.actionNameView).getTag(R.id.TIMEBLOCK_ID).toString();
        List<ListItem> dayBlocks = fragment.scheduleCardAdapter.items.get(day).timeblocks;
        int doneBefore = ((TreeNode) dayBlocks.get(AppUtils.indexOfItemByName(block, dayBlocks))).index;
        row.findViewById(R.id.dotaskicon).performClick();
        laidOut(fragment.scheduleRecyclerView).scrollToPosition(day + 1);
        laidOut(fragment.scheduleRecyclerView);
        waitFor(() -> fragment.getString(R.string.task_done_success_msg).equals(ShadowToast.getTextOfLatestToast()));

        // Back on Wednesday, the task has left the open rows and its time block counts it done.
        laidOut(fragment.scheduleRecyclerView).scrollToPosition(day);
        waitFor(() -> laidOut(fragment.scheduleRecyclerView) != null && !fragment.scheduleCardAdapter.items.get(day).selected);
        blocks = laidOut(fragment.scheduleRecyclerView).findViewHolderForAdapterPosition(day).itemView
                .findViewById(R.id.timeblockRecyclerViewForSchedule);
        dayBlocks = fragment.scheduleCardAdapter.items.get(day).timeblocks;
        assertNull(rowOf(laidOut(blocks), actionId));
        assertEquals(doneBefore + 1, ((TreeNode) dayBlocks.get(AppUtils.indexOfItemByName(block, dayBlocks))).index);
    }
}
