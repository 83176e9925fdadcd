/*
 * Refreshes the views held by a WeekDaysPresenter whenever the calendar store reports a change.
 * Each emitted value is cast to a change filter and checked against four property names. A month
 * change retitles the toolbar. A change to the first day of week or to either selected day makes
 * the calendar list rebind every row. All view references are read from the presenter at call time
 * and are skipped when null.
 */
package app.schedule;

import android.text.TextUtils;

import app.calendar.CalendarStore;
import io.reactivex.functions.Consumer;
import app.view.CalendarView;
import io.torlatia.effectiveone.components.CalendarRecyclerView;

import java.util.Locale;

public final class CalendarUpdateListener implements Consumer {

    public final WeekDaysPresenter presenter;

    public CalendarUpdateListener(WeekDaysPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object o) {
        final WeekDaysPresenter current = presenter;
        // Any value that is not a ChangeFilter makes this cast throw ClassCastException.
        CalendarStore.ChangeFilter changeFilter = (CalendarStore.ChangeFilter) o;

        boolean currentMonth = changeFilter.matches("currentMonth");
        boolean weekDays = changeFilter.matches("firstDayOfWeek");
        boolean firstDate = changeFilter.matches("firstSelectedDay");
        boolean lastDate = changeFilter.matches("lastSelectedDay");

        // Update the toolbar
        if (currentMonth) {
            String monthName = current.calendarModel.state.selectedDay
                    .monthOfYear().getAsText(Locale.getDefault());

            if (current.toolbarTitleView != null && !TextUtils.isEmpty(monthName)) {
                // Only the first letter is upper-cased in the default locale, so "january" becomes
                // "January".
                String firstChar = monthName.substring(0, 1)
                        .toUpperCase(Locale.getDefault());
                monthName = firstChar + monthName.substring(1);
                current.toolbarTitleView.setTitle(monthName);
            }
        }

        // Update the weekdays view
        if (weekDays && current.weekDaysView != null) {
            int firstDayOfWeek = current.calendarModel.state.firstDayOfWeek;
        }

        // Update the recycler view
        if (weekDays || firstDate || lastDate) {
            CalendarView view = current.calendarView;
            // The view must be a CalendarRecyclerView, because notifyDataSetChanged on its adapter
            // rebinds all rows.
            if (view != null) {
                ((CalendarRecyclerView) view).adapter.notifyDataSetChanged();
            }
        }
    }
}
