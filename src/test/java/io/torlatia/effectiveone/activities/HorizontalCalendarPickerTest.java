/*
 * Shows HorizontalCalendarPickerDialogFragment over a bare FragmentActivity with a year, month
 * index and day preset. The test scrolls the month strip to its start, taps that month and then
 * the first visible day. It checks both the fragment's selected fields and the Bundle that reaches
 * resultHandler when the dialog closes.
 */
package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.horizontaldatepicker.TimelineView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The horizontal date picker dialog: a month tapped in its strip, then a day of it. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalCalendarPickerTest {

    /**
     * Advances the main looper by 100 ms so layout, scrolling and click work posted there runs.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aDayPickedFromTheFirstMonthOfTheStrip() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HorizontalCalendarPickerDialogFragment picker = new HorizontalCalendarPickerDialogFragment();
        picker.selectedYear = 2020;
        // Months are zero-based here, as the expected 0 for January shows.
        picker.selectedMonth = 5;
        picker.selectedDay = 10;
        // A one-element array lets the lambda store the Bundle, since a captured local must be
        // effectively final.
        Bundle[] sent = new Bundle[1];
        // The handler is bound to the main looper, so settle delivers its message; returning true
        // marks the message handled.
        picker.resultHandler = new Handler(Looper.getMainLooper(), msg -> {
            sent[0] = msg.getData();
            return true;
        });
        picker.show(host.getSupportFragmentManager(), "picker");
        settle();

        // The strip opens on June 2020; scrolled back to its start.
        picker.timeline.monthView.scrollToPosition(0);
        settle();
        // Position 0 is the first month of the strip, and its label is checked before it is
        // tapped.
        RecyclerView.ViewHolder january = picker.timeline.monthView.findViewHolderForAdapterPosition(0);
        assertEquals("Jan 2019", ((android.widget.TextView) january.itemView).getText().toString());
        january.itemView.performClick();
        settle();
        TimelineView days = picker.timeline.timelineView;
        // The first visible day after switching months is the one tapped, and it is expected to be
        // day 1.
        int first = ((LinearLayoutManager) days.getLayoutManager()).findFirstVisibleItemPosition();
        days.findViewHolderForAdapterPosition(first).itemView.performClick();
        settle();

        // The fragment's fields must now hold year 2019, month 0 and day 1.
        assertEquals(2019, picker.selectedYear);
        assertEquals(0, picker.selectedMonth);
        assertEquals(1, picker.selectedDay);
        // The picked day reaches the caller's handler as the dialog closes.
        assertEquals(2019, sent[0].getInt("selectedDateYear"));
        assertEquals(0, sent[0].getInt("selectedDateMonth"));
        assertEquals(1, sent[0].getInt("selectedDateDay"));
    }
}
