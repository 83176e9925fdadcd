package helpers;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.ListItem;
import app.bootstrap.DateTimeUtils;
import positions.DayPositions;

import java.util.Calendar;
import java.util.List;

/**
 * Where the day view scrolls to when it comes back from another screen.
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    /**
     * Adapter position of the first time block whose hours hold the given "HH:mm" time (now, when
     * the time is null or has no hour), or -1 when none does.
     */
    public static int findScrollPosition(RecyclerView.Adapter adapter, String time, List<ListItem> items) {
        final int hour = DateTimeUtils.parseHour(time);
        Calendar at = null;
        if (hour != -1) {
            at = DateTimeUtils.getNow();
            at.set(Calendar.HOUR_OF_DAY, hour);
        }
        return DayPositions.findDefaultPosition(adapter, at, items);
    }
}
