/*
 * Shows one month as a grid of day cells. The constructor resolves the two layout resources, setup
 * inflates the layout into this view and finds the grid, and refresh builds a fresh
 * CalendarAdapter2 for the current month and binds it with the click listener. Because gridView is
 * only assigned in setup, setup must run before refresh or setCurrentMonth.
 */
package app.calendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.actions.list.CalendarAdapter2;
import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import org.joda.time.DateTime;

import io.torlatia.effectiveone.R;

public final class CalendarView extends LinearLayout {
    public int layoutResId = -1;
    public int dayLayoutResId = -1;
    public GridView gridView;
    public DateTime month;
    public CalendarAdapter2 adapter;
    public CalendarConfig listener;

    public CalendarView(Context context) {
        super(context, null, 0);
        new DateTime();
        layoutResId = R.layout.calendar_view;
        // With no attribute set passed, only theme and default style values for the CalendarView
        // styleable are read, and missing ones fall back to the calendar_view and calendar_cell
        // layouts.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.CalendarView);
        if (typedArray != null) {
            layoutResId = typedArray.getResourceId(2, R.layout.calendar_view);
            dayLayoutResId = typedArray.getResourceId(0, R.layout.calendar_cell);
            typedArray.recycle();
        }
    }

    public final void setup(CalendarConfig sCalendarListener) {
        this.listener = sCalendarListener;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutResId, this);
        gridView = (GridView) linearLayout.findViewById(R.id.calGridView);
        refresh();
    }

    public final void refresh() {
        // Without an explicit month, fall back to the month held by the shared calendar state
        if (month == null) {
            month = CalendarStore.getInstance().state.selectedDay;
        }

        // A new adapter is built on each refresh, so a month change shows without touching the old
        // adapter; -1 in dayLayoutResId means the adapter keeps its own cell layout.
        adapter = new CalendarAdapter2(getContext(), month);
        CalendarAdapter2 newAdapter = adapter;
        int dayLayoutResId = this.dayLayoutResId;
        if (dayLayoutResId != -1) {
            newAdapter.dayLayoutResId = dayLayoutResId;
        }

        adapter.listener = listener;
        adapter.prepare();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener(this));
    }

    public void setCurrentMonth(DateTime month) {
        this.month = month;
        refresh();
    }

    public void setDayLayoutResId(int i) {
        if (layoutResId != -1) {
            dayLayoutResId = i;
        }
    }

    public void setLayoutResId(int i) {
        // A value of -1 is ignored, and a new layout only takes effect if it is set before setup
        // inflates it.
        if (i != -1) {
            layoutResId = i;
        }
    }
}
