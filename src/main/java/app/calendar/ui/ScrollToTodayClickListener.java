package app.calendar.ui;

import android.view.View;

import io.torlatia.effectiveone.components.CustomizableCalendar;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;
import app.calendar.CalendarStore;

/**
 * Scrolls to and selects the first page whose year and month match those of a newly built
 * DateTime; the day is not compared.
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
        AbstractDateTime today = new DateTime();
        int i = 0;
        // find the page matching today, scroll to it and select it
        for (Object item : store.state.dates) {
            AbstractDateTime date = (DateTime) item;
            if(today.getYear() == date.getYear() && today.getMonthOfYear() == date.getMonthOfYear()) {
                calendar.calendarRecyclerView.getLayoutManager().scrollToPosition(i);
                store.select((DateTime) store.state.dates.get(i));
                break;
            }
            i++;
        }
    }
}
