package io.torlatia.effectiveone.horizontaldatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A horizontal date picker: the month strip over the day timeline. The listener hears a date
 * the user taps, and a date set through setSelectedDate when asked to.
 */
public class DatePickerTimeline extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int index, boolean isSelected);
    }

    public final MonthView monthView;
    public final TimelineView timelineView;
    public OnDateSelectedListener listener;

    public DatePickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context, null);
        monthView.timeline = this;
        timelineView = new TimelineView(context, this);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(timelineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar today = Calendar.getInstance();
        monthView.startYear = today.get(Calendar.YEAR);
        monthView.startMonth = today.get(Calendar.MONTH);
    }

    public TimelineView getTimelineView() {
        return timelineView;
    }

    public void setDateLabelAdapter(MonthView.DateLabelAdapter labelAdapter) {
        timelineView.labelAdapter = labelAdapter;
        timelineView.getAdapter().notifyDataSetChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The timeline and the month strip end with this date (month 0-based).
     */
    public void setLastVisibleDate(int year, int month, int day) {
        timelineView.lastVisibleDate.clear();
        timelineView.lastVisibleDate.set(year, month, day);
        timelineView.getAdapter().notifyDataSetChanged();
        monthView.monthCount = Math.max(1, monthView.positionOf(year, month) + 1);
        monthView.adapter.notifyDataSetChanged();
    }

    /**
     * Selects and shows the date (month 0-based); notifyListener passes it on to the listener.
     */
    public void setSelectedDate(int year, int month, int day, boolean notifyListener) {
        int position = timelineView.positionOf(year, month, day);
        if (position < 0 || position >= timelineView.getAdapter().getItemCount()) {
            return;
        }
        timelineView.select(position, notifyListener);
        timelineView.scrollToDate(year, month, day);
    }
}
