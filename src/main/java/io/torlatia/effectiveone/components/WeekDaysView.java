/*
 * A RecyclerView showing short weekday names in a single-row grid. The item layout comes from
 * styled attribute index 1, defaulting to week_day_view. bindModel stores the config and
 * refreshDays rebuilds the adapter and grid from the presenter's names.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.WeekDayAdapter;
import app.calendar.CalendarConfig;
import app.view.WeekDaysContainer;
import io.torlatia.effectiveone.R;
import app.schedule.WeekDaysContract;
import app.schedule.WeekDaysPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An extension of the {@link RecyclerView} to present the weekdays.
 *
 */

public class WeekDaysView extends RecyclerView implements WeekDaysContainer {

    public ArrayList dayNames;
    public WeekDaysContract presenter;
    public int layoutResId = -1;
    public CalendarConfig model;
    public Context context;

    public WeekDaysView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr is accepted but 0 is passed to the superclass.
     */
    public WeekDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizableCalendar);
        layoutResId = R.layout.week_day_view;
        if (a != null) {
            layoutResId = a.getResourceId(1, R.layout.week_day_view);
            a.recycle();
        }
    }

    public void setLayoutResId(int defaultResId) {
        layoutResId = defaultResId;
    }

    public final void bindModel(CalendarConfig calendarConfig) {
        this.model = calendarConfig;
        Objects.requireNonNull(model);
        // presenter must already be set and be a WeekDaysPresenter, or the cast fails.
        dayNames = (ArrayList) ((WeekDaysPresenter) presenter).getShortWeekdayNames();
        refreshDays();
    }

    public final void refreshDays() {
        Objects.requireNonNull(model);
        List<String> dayNames = ((WeekDaysPresenter) presenter).getShortWeekdayNames();
        this.dayNames = (ArrayList) dayNames;
        // Each call replaces the adapter and layout manager with new instances.
        setAdapter(new WeekDayAdapter(context, dayNames, layoutResId, model));
        // Span count equals the number of names, so 7 names give 7 columns in one row. An empty
        // list gives span 0, which GridLayoutManager rejects.
        setLayoutManager(new GridLayoutManager(context, this.dayNames.size()));
    }
}
