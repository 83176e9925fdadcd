/*
 * Handles taps on calendar grid cells. A tapped day either becomes a single-day selection or, when
 * the host state's weekendsOnly flag is set, moves a start/end range held in the adapter, and the
 * adapter then redraws.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import app.actions.list.CalendarAdapter2;
import app.calendar.CalendarConfig;
import app.model2.ZonedMoment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final CalendarView owner;

    public ItemClickListener(@NonNull CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final CalendarView owner = this.owner;

        /* manage day selection */
        Object item = owner.adapter.getItem(position);
        // Null items are ignored, so the cast below never sees null.
        if (item==null) {
            return;
        }
        ZonedMoment day = (ZonedMoment) item;

        if (!day.daylight) {
            /* prevent selection of dates outside current calendar unit */
            return;
        }

        CalendarAdapter2 adapter = owner.adapter;
        org.joda.time.DateTime selected = day.moment;
        CalendarConfig config = adapter.config;
        if (!adapter.host.state.weekendsOnly) {
            /* single selection: start and end are the same day */
            adapter.selectRangeStart(selected);
            adapter.selectRangeEnd(selected);
        } else {
            // In range mode, a tap with no start yet sets the start, and a tap before the start
            // moves the start back. Any other tap sets or moves the end.
            org.joda.time.DateTime rangeStart = adapter.rangeStart;
            if (rangeStart != null) {
                int compareTo = selected.compareTo(rangeStart);
                if (compareTo < 0) {
                    adapter.selectRangeStart(selected);
                } else {
                    org.joda.time.DateTime rangeEnd = adapter.rangeEnd;
                    if (rangeEnd != null) {
                        int compareTo1 = selected.compareTo(rangeEnd);
                        // compareTo is already at least 0 here, so this reduces to compareTo1 !=
                        // 0. With start 3rd and end 10th, tapping the 7th or the 12th moves the
                        // end there, while tapping the 10th changes nothing.
                        if (compareTo >= 0 && compareTo1 < 0 || compareTo1 > 0) {
                            adapter.selectRangeEnd(selected);
                        }
                    } else {
                        adapter.selectRangeEnd(selected);
                    }
                }
            } else {
                adapter.selectRangeStart(selected);
            }
        }
        // Redraws the grid so the new selection highlighting appears.
        adapter.notifyDataSetChanged();
    }
}
