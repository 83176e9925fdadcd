/*
 * Turns a day, month and year into the first instant of that day in the default time zone, stored
 * as a Joda DateTime together with its millisecond value. The constructor also adjusts the result
 * around a backward clock change.
 */
package app.model2;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public final class ZonedMoment {
    public DateTime moment;
    public long timestampMillis;
    public boolean daylight;

    public ZonedMoment(int day, int month, int year) {
        LocalDate date = new LocalDate(year, month, day);
        long datePart = date.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
        DateTimeZone zoneId = DateTimeUtils.getZone(null);
        Chronology chrono = date.getChronology().withZone(zoneId);
        // Start of the given day in the default zone
        long utcMillis = zoneId.convertLocalToUTC(datePart + 6 * 3600000L, false);
        long dayStartMillis = chrono.dayOfMonth().roundFloor(utcMillis);
        DateTime nowDateTime = new DateTime(dayStartMillis, chrono);

        DateTimeZone zoneId2 = nowDateTime.getZone();
        long milliseconds = nowDateTime.getMillis();
        long offsetA = zoneId2.getOffset(milliseconds - (long) (3L * 3600000L));
        long offsetB = zoneId2.getOffset(milliseconds + (long) (3L * 3600000L));

        if (offsetA > offsetB) {
            // Inside an overlap, keep the earlier of the two instants
            long difference = offsetA - offsetB;
            long transition = zoneId2.nextTransition(milliseconds - (long) (3L * 3600000L));
            long overlapStart = transition - difference;
            // The three tests hold only from the transition up to one difference past it. With a
            // one-hour difference, an instant one second after the transition moves back by
            // 3600000 ms.
            if (milliseconds >= overlapStart && milliseconds < transition + difference && milliseconds - overlapStart >= difference) {
                milliseconds -= difference;
            }
        }

        this.moment = nowDateTime.withMillis(milliseconds);
        this.timestampMillis = this.moment.getMillis();

        this.daylight = false;
    }

    public String format() {
        // Returns the day of the month without padding, for example "7".
        return "" + moment.getChronology().dayOfMonth().get(moment.getMillis());
    }

    public int compareTo(DateTime other) {
        return moment.compareTo(other);
    }
}
