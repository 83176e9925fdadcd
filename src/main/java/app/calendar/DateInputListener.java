/*
 * Click handler that puts both the holder's state and the store into weekendsOnly mode. The store
 * is notified with "multipleSelection" only if its flag was still false. It then parses the start
 * label with the device's medium date pattern, stores the result as startDay, rebinds the holder,
 * and publishes the holder's endDay as "lastSelectedDay". Both holder.state and the store's state
 * must already be set before a click.
 */
package app.calendar;

import android.text.format.DateFormat;
import android.view.View;

import app.model2.WeekRange;

import java.text.SimpleDateFormat;

public final class DateInputListener implements View.OnClickListener {
    public final DayViewHolder holder;

    @Override
    public final void onClick(View it) {
        org.joda.time.format.DateTimeFormatter formatter;
        holder.state.weekendsOnly = true;
        CalendarStore store = CalendarStore.getInstance();
        if (!store.state.weekendsOnly) {
            store.state.weekendsOnly = true;
            store.notifyChanged("multipleSelection");
        }

        String pattern = ((SimpleDateFormat) DateFormat.getMediumDateFormat(holder.context))
                .toLocalizedPattern();
        formatter = org.joda.time.format.DateTimeFormat.forPattern(pattern);
        String dateFromString = holder.startLabel.getText().toString();
        // Joda parses the text in the formatter's zone and throws IllegalArgumentException with
        // the failure position when the text does not match the pattern.
        org.joda.time.DateTime newData;
        try {
            newData = formatter.parseDateTime(dateFromString);
        } catch (IllegalArgumentException e) {
            // Text that does not match the pattern ends the click here, but the weekendsOnly
            // change made above is kept.
            return;
        }

        WeekRange state = holder.state;
        state.startDay = newData;
        holder.bind(state);

        CalendarStore store2 = CalendarStore.getInstance();

        store2.state.endDay = holder.state.endDay;
        store2.notifyChanged("lastSelectedDay");
        holder.startCard.setActivated(true);
        holder.endCard.setActivated(true);
        holder.startCard.setClickable(true);
    }

    public DateInputListener(DayViewHolder holder) {
        this.holder = holder;
    }
}
