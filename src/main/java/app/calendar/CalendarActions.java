package app.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

/**
 * Callbacks from the calendar views. onItemClicked and onItemMoved restate the ItemActionCallbacks
 * methods. Event times are in milliseconds.
 */
public interface CalendarActions extends ItemActionCallbacks {

    void onDayClicked(Calendar day);
    @Override
    void onItemClicked(int position);
    @Override
    boolean onItemMoved(RecyclerView recyclerView, int fromPosition, int toPosition);
    void onEventCreated(long startMillis, long endMillis, String name, boolean isAllDay);
    void onEventClicked(View view, long startMillis, String name, Calendar day);
    void onSelectionChanged(boolean rangeVisible, int selected);
    void onLabelChanged(String text, boolean isStartDate);
    void onItemSelected2(View view, String name);
    void removeItem(int position);
}
