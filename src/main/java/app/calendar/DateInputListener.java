package app.calendar;

import android.text.format.DateFormat;
import android.view.View;

import app.model2.WeekRange;

import java.text.SimpleDateFormat;

public final class DateInputListener implements View.OnClickListener {
    public final DayViewHolder holder;

    @Override
    public final void onClick(View it) {
        b9.b_2 formatter;
        holder.state.weekendsOnly = true;
        CalendarStore store = CalendarStore.getInstance();
        if (!store.state.weekendsOnly) {
            store.state.weekendsOnly = true;
            store.notifyChanged("multipleSelection");
        }

        String pattern = ((SimpleDateFormat) DateFormat.getMediumDateFormat(holder.context))
                .toLocalizedPattern();
        formatter = b9.a_2.a(pattern);
        String dateFromString = holder.startLabel.getText().toString();
        b9.i parser = formatter.b;
        if (parser == null) {
            throw new UnsupportedOperationException("Parsing not supported");
        }

        w8.a_2 chrono = formatter.f(null);
        b9.e_2 bucket = new b9.e_2(chrono, formatter.c, formatter.g, formatter.h);

        int newPos = parser.k(bucket, dateFromString, 0);
        // A negative result is the complemented failure position: -4 becomes 3, and that index
        // goes into the exception below.
        if (newPos < 0) {
            newPos = newPos ^ -1;
        } else if (newPos >= dateFromString.length()) {
            long instantMillis = bucket.b(dateFromString);
            Integer parsedOffset;
            if (formatter.d && (parsedOffset = bucket.f) != null) {
                int offsetMillis = parsedOffset;
                // 86399999 ms is one day less a millisecond, so the offset must lie within one day
                // either side.
                if (offsetMillis < -86399999 || offsetMillis > 86399999) {
                    throw new IllegalArgumentException(("Millis out of range: " + offsetMillis));
                }
                chrono = chrono.P(w8.g_2.d(w8.g_2.s(offsetMillis), offsetMillis));
            } else {
                // Without a usable offset, a parsed zone is applied instead, if there is one.
                w8.g_2 parsedZone = bucket.e;
                if (parsedZone != null) {
                    chrono = chrono.P(parsedZone);
                }
            }

            w8.b_2 newData = new w8.b_2(instantMillis, chrono);
            w8.g_2 zone = formatter.f;
            if (zone != null) {
                w8.a_2 zonedChrono = w8.e_2.a(newData.d.P(zone));
                // Rebuilt only when the zoned chronology is a different object.
                if (zonedChrono != newData.d) {
                    newData = new w8.b_2(newData.c, zonedChrono);
                }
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
            return;
        }

        throw new IllegalArgumentException(b9.g_2.d(dateFromString, newPos));
    }

    public DateInputListener(DayViewHolder holder) {
        this.holder = holder;
    }
}
