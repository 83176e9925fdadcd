package app.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

/**
 * Callbacks from the calendar views. onItemRemoved and onItemClick restate the ItemActionCallbacks
 * methods. Event times are in milliseconds.
 */
public interface CalendarActions extends ItemActionCallbacks {

    void onDayClicked(Calendar day);
    @Override
    void onItemRemoved(int position);
    @Override
    boolean onItemClick(RecyclerView recyclerView, int fromPosition, int toPosition);
    void onEventCreated(long startMillis, long endMillis, String name, boolean isAllDay);
    void onEventClicked(View view, long startMillis, String name, Calendar day);
    void onSelectionChanged(boolean rangeVisible, int selected);
    void onLabelChanged(String text, boolean isStartDate);
    void onItemSelected2(View view, String name);
    void removeItem(int position);
}
