/*
 * Builds a calendar widget in its constructor. It creates a WeekDaysPresenter, makes itself the
 * presenter's title view and subscribes the presenter to the shared CalendarStore. It then
 * inflates a layout chosen by a styled attribute, looks up the header, weekday row, month bar, day
 * grid and three navigation buttons, and wires those buttons to scroll listeners. bindModel later
 * pushes one CalendarConfig into the presenter and every subview, and setTitle writes the period
 * text into the month bar.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import app.bootstrap.AppUtils;
import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import app.view.ToolbarTitleView;
import io.torlatia.effectiveone.R;
import app.calendar.ui.ScrollBackClickListener;
import app.calendar.ui.ScrollForwardClickListener;
import app.calendar.ui.ScrollToTodayClickListener;
import app.schedule.CalendarUpdateListener;
import app.schedule.WeekDaysContract;
import app.schedule.WeekDaysPresenter;

import java.util.Objects;

/**
 * A calendar view made of a header, a month navigation bar, the weekday names
 * and the grid of days.
 */

public class CustomizableCalendar extends LinearLayout implements ToolbarTitleView {
    /**
     * Stays -1 until the constructor picks a layout, and only the constructor reads it, so
     * setLayoutResId afterwards does not re-inflate anything.
     */
    public int layoutResId = -1;
    public WeekDaysPresenter presenter;
    public CalendarHeader header;
    public WeekDaysView weekDays;
    public MonthYear monthYearView;
    public CalendarRecyclerView calendarRecyclerView;
    public AppCompatImageButton nextMonthButton;
    public AppCompatImageButton previousMonthButton;
    public AppCompatImageButton currentMonthButton;
    /**
     * Set to true at the end of bindModel; nothing in this class reads it.
     */
    public boolean viewInteractorInjected = false;

    public CustomizableCalendar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // presenter has no initializer, so it is still null when the constructor reaches this
        // check.
        if (presenter == null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizableCalendar);
            presenter = new WeekDaysPresenter();

            presenter.toolbarTitleView = this;

            CalendarConfig config = presenter.calendarConfig;
            if (config != null) {
                bindModel(config);
            }

            // Keep the presenter informed about changes of the shared calendar state.
            CalendarStore store = presenter.calendarModel = CalendarStore.getInstance();
            // Each update emitted by the store reaches the presenter through a
            // CalendarUpdateListener, and what subscribe returns is kept in the presenter's
            // observerList.
            presenter.observerList.add(store.asObservable().subscribe(new CalendarUpdateListener(presenter)));

            layoutResId = R.layout.calendar;
            if (a != null) {
                // Index 1 of the CustomizableCalendar styleable selects the layout; when the
                // attribute is absent the default calendar layout is used, and the TypedArray is
                // recycled once read.
                layoutResId = a.getResourceId(1, R.layout.calendar);
                a.recycle();
            }
            // Inflating with this view as root makes the layout's views children of this
            // LinearLayout, which the findViewById calls below rely on.
            LayoutInflater.from(context).inflate(layoutResId, this);

            header = (CalendarHeader) findViewById(R.id.calHeader);
            weekDays = (WeekDaysView) findViewById(R.id.weekdays);
            monthYearView = (MonthYear) findViewById(R.id.monthYearView);
            calendarRecyclerView = (CalendarRecyclerView) findViewById(R.id.calendarRecyclerView);
            // The three buttons are searched inside monthYearView, so a custom layout must place
            // nextMonth, previousMonth and currentMonth under the MonthYear view, or
            // setOnClickListener below fails on null.
            nextMonthButton = (AppCompatImageButton) monthYearView.findViewById(R.id.nextMonth);
            previousMonthButton = (AppCompatImageButton) monthYearView.findViewById(R.id.previousMonth);
            currentMonthButton = (AppCompatImageButton) monthYearView.findViewById(R.id.currentMonth);

            CalendarStore calendarStore = CalendarStore.getInstance();
            ScrollForwardClickListener scrollForwardClickListener = new ScrollForwardClickListener(this, calendarStore);
            ScrollBackClickListener scrollBackClickListener = new ScrollBackClickListener(this, calendarStore);
            ScrollToTodayClickListener scrollToTodayClickListener = new ScrollToTodayClickListener(this, calendarStore);

            nextMonthButton.setOnClickListener(scrollForwardClickListener);
            previousMonthButton.setOnClickListener(scrollBackClickListener);
            currentMonthButton.setOnClickListener(scrollToTodayClickListener);
        }
    }

    public WeekDaysContract getPresenter() {
        return presenter;
    }

    /**
     * Needs the inflated subviews, since it dereferences header, calendarRecyclerView,
     * monthYearView and weekDays. The config is stored on the presenter first and each view reads
     * it from there. weekDays gets the presenter before attachView and refreshDays because
     * refreshDays casts and calls it. refreshDays also throws NullPointerException unless the
     * weekday view already holds a model.
     */
    public final void bindModel(CalendarConfig calendarConfig) {
        Objects.requireNonNull(calendarConfig);
        presenter.calendarConfig = calendarConfig;
        header.bind(presenter.calendarConfig);
        presenter.calendarView = calendarRecyclerView;
        calendarRecyclerView.bindModel(presenter.calendarConfig);
        monthYearView.bindModel(presenter.calendarConfig);
        weekDays.presenter = presenter;
        presenter.attachView(weekDays);
        weekDays.refreshDays();
        setViewInteractorInjected(true);
    }

    @Override
    public final void setTitle(String period) {
        // Replaces the month bar text and then applies AppUtils.zoomOutText to the same text view.
        monthYearView.monthYearText.setText(period);
        AppUtils.zoomOutText(monthYearView.monthYearText);
    }

    public void setViewInteractorInjected(boolean viewInteractorInjected) {
        this.viewInteractorInjected = viewInteractorInjected;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}
