package app.calendar.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.components.CustomizableCalendar;

import org.joda.time.DateTime;
import app.calendar.CalendarStore;

/**
 * Selects and scrolls to the page after the first completely visible one.
 */
public final class ScrollForwardClickListener implements View.OnClickListener {
    public final CustomizableCalendar calendar;
    public final CalendarStore store;

    public ScrollForwardClickListener(CustomizableCalendar calendar, CalendarStore store) {
        this.calendar = calendar;
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        RecyclerView calendarRecycler = calendar.calendarRecyclerView;
        LinearLayoutManager layoutManager = (LinearLayoutManager) calendarRecycler.getLayoutManager();
        int firstViewPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // With no page fully visible, e.g. mid-swipe, the click is ignored.
        if(firstViewPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Requires a page after the visible one, since position + 1 must be a valid index into
        // store.state.dates. The selection is made before the scroll.
        // On the last page there is none, so the click is ignored.
        if(firstViewPosition + 1 >= store.state.dates.size()) {
            return;
        }
        DateTime date = (DateTime) store.state.dates.get(firstViewPosition + 1);
        store.select(date);
        calendar.calendarRecyclerView.getLayoutManager().scrollToPosition(firstViewPosition + 1); //move forward the calendar
    }
}
