package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static io.torlatia.effectiveone.activities.WeekPlanningDropTest.openWeekPlan;
import static io.torlatia.effectiveone.activities.WeekPlanningDropTest.tapDay;
import static io.torlatia.effectiveone.activities.WeekPlanningDropTest.waitFor;

import android.app.AlertDialog;
import android.view.View;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.bootstrap.DateTimeUtils;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.horizontalweekpicker.WeekPickerTimeline;

/**
 * Job 18 from the day view: the week plan, a task dropped onto a day, and gate G7 (the week
 * before last needs the paid tier; the billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class WeekPlanningTest {

    /** On the screen the week strip and the day cards have room: no placeholder above them takes the height. */
    @Test
    public void weekPlanShowsItsWeekStripAndDayCards() throws Exception {
        ScheduleFragment fragment = openWeekPlan();
        View screen = fragment.requireActivity().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2160);
        assertTrue(fragment.weekPickerTimeline.getHeight() > 0);
        assertTrue(fragment.scheduleRecyclerView.getChildCount() > 0 && fragment.scheduleRecyclerView.getChildAt(0).getHeight() > 0);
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

    /** The month sheet open when the screen is recreated (a rotation) is closed instead of failing to be rebuilt. */
    @Test
    public void monthSheetOpenAtRecreationIsClosed() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class);
        ScheduleFragment fragment = openWeekPlan(controller);
        View month = fragment.weekPickerTimeline.getMonthView().getChildAt(0);
        month.performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("WeekCalendarBottomSheet_bs") != null);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("WeekCalendarBottomSheet_bs"));

        controller.recreate();
        waitFor(() -> false);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("WeekCalendarBottomSheet_bs"));
    }
}
