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

/**
 * Job 18 from the day view: the week plan, a task dropped onto a day, and gate G7 (the week
 * before last needs the paid tier; the billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class WeekPlanningTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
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

    /** The screen's lists sit below a tall placeholder column: lay one out on its own. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The day view's weekly button opens the week plan once its week strip is set up. */
    private static ScheduleFragment openWeekPlan() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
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
    private static void tapDay(WeekPickerTimeline timeline, Calendar day) {
        timeline.yearView.select(timeline.yearView.positionOf(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE)), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void weekBeforeLastShowsThePaidTierPopupWhileUnpaid() throws Exception {
        ScheduleFragment fragment = openWeekPlan();
        WeekPickerTimeline timeline = fragment.weekPickerTimeline;
        Calendar weekStart = DateTimeUtils.createDate(timeline.getSelectedYear(), timeline.getSelectedMonth(), timeline.getSelectedDay());

        // Last week is free.
        Calendar lastWeek = (Calendar) weekStart.clone();
        lastWeek.add(Calendar.DATE, -7);
        tapDay(timeline, lastWeek);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotEquals(View.VISIBLE, fragment.transparentLayoutFront.getVisibility());

        // The week before last: overlay plus the popup, without a "No" button.
        Calendar weekBeforeLast = (Calendar) weekStart.clone();
        weekBeforeLast.add(Calendar.DATE, -14);
        tapDay(timeline, weekBeforeLast);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, fragment.transparentLayoutFront.getVisibility());
        androidx.appcompat.app.AlertDialog popup = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((android.widget.TextView) popup.findViewById(R.id.title)).getText().toString()
                .contains(fragment.getString(R.string.week_planning_text)));
        assertEquals(View.GONE, popup.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
