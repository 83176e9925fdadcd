/*
 * Null input gives null output in every direction, and text that fails to parse also yields null
 * instead of throwing, so null from a reader means missing or malformed.
 */
package app.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the Calendar fields of the entities to and from the TEXT columns of the database. Dates
 * are stored in UTC as "yyyy-MM-dd HH:mm:ss", the form SQLite's DATE() and DATETIME() read.
 */
public final class DateConverter {
    private static final String DB_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateConverter() {
    }

    /**
     * A new formatter per call because SimpleDateFormat keeps mutable state and is not
     * thread-safe; Locale.US keeps the digits ASCII on any device locale.
     */
    private static SimpleDateFormat dbFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DB_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String fromCalendar(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return dbFormat().format(calendar.getTime());
    }

    public static Calendar toCalendar(String value) {
        if (value == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(dbFormat().parse(value));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Follows the same null-on-failure rule as toCalendar(String).
     */
    public static Date toDate(String value) {
        Calendar calendar = toCalendar(value);
        return calendar == null ? null : calendar.getTime();
    }

    /**
     * Wraps an existing Date in a UTC Calendar; the instant stays the same, and only the zone of
     * the calendar's fields is UTC.
     */
    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return calendar;
    }
}
