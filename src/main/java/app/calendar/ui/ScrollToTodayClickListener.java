package app.calendar.ui;

import android.view.View;

import io.torlatia.effectiveone.components.CustomizableCalendar;

import dates.CalendarBounds;
import datetypes.CalendarDate;
import app.calendar.CalendarStore;

/**
 * Scrolls to and selects the first page whose year and month match those of a newly built
 * CalendarBounds; the day is not compared.
 */
public final class ScrollToTodayClickListener implements View.OnClickListener {
    public final CalendarStore store;
    public final CustomizableCalendar calendar;

    public ScrollToTodayClickListener(CustomizableCalendar calendar, CalendarStore store) {
        this.calendar = calendar;
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        CalendarDate today = new CalendarBounds();
        int i = 0;
        // find the page matching today, scroll to it and select it
        for (Object item : store.state.dates) {
            CalendarDate date = (CalendarBounds) item;
            if(today.getYear() == date.getYear() && today.getMonthOfYear() == date.getMonthOfYear()) {
                calendar.calendarRecyclerView.getLayoutManager().scrollToPosition(i);
                store.select((CalendarBounds) store.state.dates.get(i));
                break;
            }
            i++;
        }
    }
}
