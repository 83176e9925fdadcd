/*
 * Handles the "previous" button: it finds the first completely visible calendar page, selects the
 * date one position before it and scrolls there.
 */
package app.calendar.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.components.CustomizableCalendar;

import org.joda.time.DateTime;
import app.calendar.CalendarStore;

public final class ScrollBackClickListener implements View.OnClickListener {
    public final CalendarStore store;
    public final CustomizableCalendar calendar;

    public ScrollBackClickListener(CustomizableCalendar calendar, CalendarStore store) {
        this.calendar = calendar;
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        RecyclerView calendarRecycler = calendar.calendarRecyclerView;
        LinearLayoutManager layoutManager = (LinearLayoutManager) calendarRecycler.getLayoutManager();
        int firstViewPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Returns early when no page is fully visible, or when the first page is already showing,
        // since position - 1 would otherwise be out of range.
        if(firstViewPosition == RecyclerView.NO_POSITION || firstViewPosition == 0) {
            return;
        }
        // Selection happens before the scroll, and dates must line up index for index with the
        // adapter positions.
        DateTime date = (DateTime) store.state.dates.get(firstViewPosition - 1);
        store.select(date);
        calendar.calendarRecyclerView.getLayoutManager().scrollToPosition(firstViewPosition - 1); //move back the calendar
    }
}
