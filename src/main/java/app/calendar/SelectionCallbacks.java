/*
 * Combines the item callbacks with app.schedule.ActionCallbacks and adds selection queries for
 * selectability, range and checked state. It also adds reminders for chosen dates, tagging,
 * dismissing, opening and pinning items, and a timestamp callback.
 */
package app.calendar;

import java.util.Calendar;
import java.util.List;

public interface SelectionCallbacks extends ItemActionCallbacks, app.schedule.ActionCallbacks {

	void onTimestamp(long loginTimestamp, String commenceDate);

	boolean isSelectable(int itemCount, int position);

	boolean isRangeSelected(int fsp, int fa);

	boolean isChecked(int position);

	void setReminders(List<Calendar> selectedDates);

	void onItemDismissed(int position);

	void onItemOpened(int position);

	void setTag(String tag, int position);

	void onItemPinned(int position);

}
