/*
 * Converts between Calendar values, time strings and date strings so that schedules and reminders
 * can be computed, stored in UTC and shown in the device's zone and locale. Several methods share
 * static SimpleDateFormat instances and reset each one's time zone just before using it; every
 * such method is static synchronized, so these reset-then-use pairs run under the class lock and
 * don't interleave with each other. Time strings in "hh:mm AM" or "HH:mm" form pass through
 * toTwentyFourHourTime and toTwelveHourTime, and parseHour and getMinutesPart build on the first.
 * Schedule and reminder type keys select now, tomorrow or the coming Saturday, Sunday or Monday,
 * each in a local and a UTC variant. Most parse failures are reported to Crashlytics and become
 * null, -1 or a fallback value; methods that declare ParseException let it propagate instead.
 */
package app.bootstrap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {
    /**
     * Monday-first order: index 0 is Monday and index 6 is Sunday. This differs from Calendar's
     * numbering, where SUNDAY is 1, so toWeekdayShort maps between the two.
     */
    public static final String[] WEEKDAY_SHORT_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    /**
     * Full English day names in the same Monday-first order as WEEKDAY_SHORT_NAMES.
     */
    public static final String[] LONG_WEEK_DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * Used with TIME_24H_FORMAT by toTwelveHourTime and toTwentyFourHourTime. The English locale
     * fixes the AM/PM markers that are written and accepted, whatever the device locale.
     */
    public static final SimpleDateFormat TIME_12H_FORMAT = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    /**
     * Built with the default locale and the zone that is current at class load, and its zone is
     * never reset. Its paired 12-hour format also keeps its construction zone, so a round trip
     * between the two keeps the wall-clock time.
     */
    public static final SimpleDateFormat TIME_24H_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Shared; formatUtcDateTime sets its zone to UTC before every format.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared; formatUtcDate sets its zone to the default zone, and daysBetween parses with it on
     * the assumption that this has just happened.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared and switched between zones per call: formatTimeLocal sets the default zone and
     * formatUtcTimeToLocal sets UTC. Any new caller must set the zone before it parses.
     */
    public static final SimpleDateFormat TIME_12H_LOCALE_FORMAT = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    /**
     * Last-chance parser for 24-hour input in formatTimeLocal. It keeps the default zone it was
     * built with.
     */
    public static final SimpleDateFormat TIME_24H_FALLBACK_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Compares the year and the day-of-year as each calendar reports them in its own zone. For
     * example, 01:00 on the 5th in a UTC+2 calendar and the same instant in a UTC calendar (23:00
     * on the 4th) are not the same day.
     */
    public static synchronized boolean isSameDay(Calendar left, Calendar right) {
        return right.get(Calendar.DAY_OF_YEAR) == left.get(Calendar.DAY_OF_YEAR) && right.get(Calendar.YEAR) == left.get(Calendar.YEAR);
    }

    /**
     * Case-insensitive, so "monday" gives "Mon". Null or any unmatched text falls through every
     * branch and returns the empty string rather than throwing.
     */
    public static String toShortWeekDay(String longDayName) {
        String shortDayName = "";

        if ("Monday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Mon";
        } else if ("Tuesday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Tue";
        } else if ("Wednesday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Wed";
        } else if ("Thursday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Thu";
        } else if ("Friday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Fri";
        } else if ("Saturday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Sat";
        } else if ("Sunday".equalsIgnoreCase(longDayName)) {
            shortDayName = "Sun";
        }

        return shortDayName;
    }

    /**
     * Starts from a UTC calendar, so the fields below are set in UTC and the result is the instant
     * whose millisecond value is 0. The closing setTimeZone call only repeats the zone already in
     * place.
     */
    public static synchronized Calendar getEpoch() {
        Calendar calendar = getUtcNow();
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * MONTH is 0-based, so 11 is December. The result is 3099-12-31 00:00 in UTC, because the
     * fields are set on a UTC calendar.
     */
    public static synchronized Calendar getFarFuture() {
        Calendar calendar = getUtcNow();
        calendar.set(Calendar.YEAR, 3099);
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 1099-01-01 00:00 in UTC, built the same way as getEpoch.
     */
    public static synchronized Calendar getDistantPast() {
        Calendar calendar = getUtcNow();
        calendar.set(Calendar.YEAR, 1099);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Keeps the current local time of day and moves only the date back, at most six days. For
     * example, on a Wednesday with "Mon" it steps back two days; if today already is the named
     * day, today is returned. An unknown or null name throws IllegalArgumentException from
     * parseWeekdayNumber.
     */
    public static synchronized Calendar getWeekStart(String firstDayOfWeek) {
        Calendar calendar = getNow();
        int firstDay = parseWeekdayNumber(firstDayOfWeek);
        // Does not affect the DAY_OF_WEEK loop below. It changes only how the returned calendar
        // numbers its weeks.
        calendar.setFirstDayOfWeek(firstDay);
        // Step back day by day until the given first day of the week is reached
        while (calendar.get(Calendar.DAY_OF_WEEK) != firstDay) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar;
    }

    /**
     * Jumping seven days ahead before stepping back lands on the named day of the following week.
     * For example, on a Wednesday with "Mon", +7 gives next Wednesday and two steps back give next
     * Monday. On a Monday with "Mon", the result is exactly seven days ahead.
     */
    public static synchronized Calendar getNextWeekStart(String firstDayOfWeek) {
        Calendar calendar = getNow();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        int firstDay = parseWeekdayNumber(firstDayOfWeek);
        calendar.setFirstDayOfWeek(firstDay);
        // Step back day by day until the given first day of the week is reached
        while (calendar.get(Calendar.DAY_OF_WEEK) != firstDay) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar;
    }

    /**
     * Maps Calendar's DAY_OF_WEEK values (SUNDAY = 1 to SATURDAY = 7) onto the Monday-first array.
     * Any other value, such as 0, throws IllegalArgumentException.
     */
    public static String toWeekdayShort(int weekday) {
        switch (weekday) {
            case Calendar.MONDAY:
                return WEEKDAY_SHORT_NAMES[0];
            case Calendar.TUESDAY:
                return WEEKDAY_SHORT_NAMES[1];
            case Calendar.WEDNESDAY:
                return WEEKDAY_SHORT_NAMES[2];
            case Calendar.THURSDAY:
                return WEEKDAY_SHORT_NAMES[3];
            case Calendar.FRIDAY:
                return WEEKDAY_SHORT_NAMES[4];
            case Calendar.SATURDAY:
                return WEEKDAY_SHORT_NAMES[5];
            case Calendar.SUNDAY:
                return WEEKDAY_SHORT_NAMES[6];
            default:
                throw new IllegalArgumentException("Invalid Weekday");
        }
    }

    /**
     * Builds short weekday, separator, short month, space, day of month. The month name comes from
     * the default locale, but the weekday always comes from the English array. With an English
     * default locale, Wednesday the 5th of March gives "Wed", the dot, then "Mar 5". Null gives
     * the empty string.
     */
    public static synchronized String formatShortDate(Calendar calendar) {
        if (calendar != null) {
            Locale l = Locale.getDefault();
            String shortWeekday = "";
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // getShortMonths is indexed by the 0-based MONTH field, so January is index 0.
            String _month = DateFormatSymbols.getInstance(l).getShortMonths()[calendar.get(Calendar.MONTH)];
            String _dayOfWeek = toWeekdayShort(calendar.get(Calendar.DAY_OF_WEEK));
            // The separator placed between the weekday and the month.
            final String dot = "\u00b7";
            StringBuilder builder = new StringBuilder(shortWeekday);
            builder.append(_dayOfWeek);
            builder.append(dot);
            builder.append(_month);
            builder.append(" ");
            builder.append(day);

            shortWeekday = builder.toString();
            return shortWeekday;
        } else {
            return "";
        }
    }

    /**
     * A fresh calendar for the current instant whose fields are read in UTC. The next/tomorrow UTC
     * helpers start from it and mutate it.
     */
    public static synchronized Calendar getUtcNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Writes the instant as "yyyy-MM-dd HH:mm:ss" in UTC. The zone is reset on every call because
     * the shared format may have been changed elsewhere.
     */
    public static synchronized String formatUtcDateTime(Calendar calendar) {
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DATE_TIME_FORMAT.format(calendar.getTime());
    }

    /**
     * Writes the instant as yyyy-MM-dd in the device's default zone, not in UTC. daysBetween
     * parses these strings back with the same shared format and relies on it being left in that
     * zone.
     */
    public static synchronized String formatUtcDate(Calendar calendar) {
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        return DATE_FORMAT.format(calendar.getTime());
    }

    /**
     * Accepts full or three-letter English names in any case and returns the matching Calendar
     * constant, for example "wed" gives Calendar.WEDNESDAY. Null or unmatched text throws
     * IllegalArgumentException, with the input appended directly after "Invalid Weekday".
     */
    public static int parseWeekdayNumber(String longDayName) {
        int dayNumber;

        if ("Monday".equalsIgnoreCase(longDayName) || "Mon".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.MONDAY;
        } else if ("Tuesday".equalsIgnoreCase(longDayName) || "Tue".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.TUESDAY;
        } else if ("Wednesday".equalsIgnoreCase(longDayName) || "Wed".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.WEDNESDAY;
        } else if ("Thursday".equalsIgnoreCase(longDayName) || "Thu".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.THURSDAY;
        } else if ("Friday".equalsIgnoreCase(longDayName) || "Fri".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.FRIDAY;
        } else if ("Saturday".equalsIgnoreCase(longDayName) || "Sat".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.SATURDAY;
        } else if ("Sunday".equalsIgnoreCase(longDayName) || "Sun".equalsIgnoreCase(longDayName)) {
            dayNumber = Calendar.SUNDAY;
        } else {
            throw new IllegalArgumentException(("Invalid Weekday" + longDayName));
        }

        return dayNumber;
    }

    /**
     * Converts to 24-hour text first, so "07:30 PM" becomes "19:30" and gives 19. Null or empty
     * input gives -1. Any failure is reported with the input and also gives -1. For example,
     * "TIME_BLOCK_ALL_DAY" comes back unchanged and has no colon, so substring(0, -1) throws and
     * is caught.
     */
    public static synchronized int parseHour(String time) {
        int hour = -1;
        if (time != null && !time.isEmpty()) {
            try {
                String militaryTime = toTwentyFourHourTime(time);
                String hourString =
                        militaryTime.substring(0, militaryTime.indexOf(":"));
                hour = Integer.valueOf(hourString);
            } catch (Exception e) {
                // The custom key is set before recordException so the recorded report carries the
                // offending input.
                FirebaseCrashlytics.getInstance().setCustomKey("Input time is: ", time);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return hour;
    }

    /**
     * The minutes of a 12- or 24-hour time as two digits, e.g. "07:45 PM" gives "45"; null when
     * the time is null, empty or can't be converted.
     */
    public static synchronized String getMinutesPart(String time) {
        String minutes = null;
        if (time != null && !time.isEmpty()) {
            try {
                String militaryTime = toTwentyFourHourTime(time);
                // Everything after the first colon, trimmed: "19:30" gives "30". Text with no
                // colon, such as the all-day marker returned unchanged by toTwentyFourHourTime,
                // makes indexOf return -1, and substring(0) returns the whole string.
                minutes = militaryTime.substring(militaryTime.indexOf(":") + 1).trim();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Input time is: ", time);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return minutes;
    }

    /**
     * A copy of calendar at 00:00:00.000 of its day, in its own time zone.
     */
    public static synchronized Calendar toStartOfDay(Calendar calendar) {
        // Works on a clone so that the caller's calendar keeps its time.
        Calendar day = (Calendar) calendar.clone();
        // HOUR_OF_DAY rather than HOUR, so a PM time also drops to 00 and not to 12.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Reads a date written by formatDate (the medium date format of the default locale) as a
     * local calendar; null when the text doesn't parse.
     */
    public static synchronized Calendar parseDisplayDate(String text) {
        DateFormat localFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        localFormat.setTimeZone(TimeZone.getDefault());
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTime(localFormat.parse(text));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Each call returns a new calendar for the current instant in the default zone. The local
     * tomorrow/next-weekday helpers mutate that calendar directly.
     */
    public static synchronized Calendar getNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        return calendar;
    }

    public static synchronized Calendar now() {
        return getNow();
    }

    /**
     * Same local time of day one calendar day later. Adding to DAY_OF_MONTH rolls over months and
     * years, so 31 December becomes 1 January.
     */
    public static synchronized Calendar getTomorrow() {
        Calendar calendar = getNow();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * Like getTomorrow, but the day boundary and the fields are UTC's.
     */
    public static synchronized Calendar getTomorrowUtc() {
        Calendar calendar = getUtcNow();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * SATURDAY is 7, so 7 minus the weekday is the number of days until Saturday: Wednesday (4)
     * moves 3 days and Sunday (1) moves 6. On a Saturday it moves a full week, so the result is
     * never today. The time of day is kept.
     */
    public static synchronized Calendar getNextSaturday() {
        Calendar calendar = getNow();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week != Calendar.SATURDAY)
            calendar.add(Calendar.DAY_OF_YEAR, (7 - day_of_week) % 7);
        else calendar.add(Calendar.DAY_OF_YEAR, 7);
        return calendar;
    }

    /**
     * The weekday is judged in UTC, so close to midnight this can pick a different date than
     * getNextSaturday does locally.
     */
    public static synchronized Calendar getNextSaturdayUtc() {
        Calendar calendar = getUtcNow();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week != Calendar.SATURDAY)
            calendar.add(Calendar.DAY_OF_YEAR, (7 - day_of_week) % 7);
        else calendar.add(Calendar.DAY_OF_YEAR, 7);
        return calendar;
    }

    /**
     * (8 - weekday) % 7 counts the days to Sunday: Monday (2) moves 6 and Saturday (7) moves 1. On
     * a Sunday it moves seven days.
     */
    public static synchronized Calendar getNextSunday() {
        Calendar calendar = getNow();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, (-day_of_week + 1 + 7) % 7);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        return calendar;
    }

    /**
     * UTC counterpart of getNextSunday; the weekday is read from UTC fields.
     */
    public static synchronized Calendar getNextSundayUtc() {
        Calendar calendar = getUtcNow();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, (-day_of_week + 1 + 7) % 7);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        return calendar;
    }

    /**
     * (MONDAY - weekday + 7) % 7 counts the days to Monday: Tuesday (3) moves 6 and Sunday (1)
     * moves 1. On a Monday it moves seven days.
     */
    public static synchronized Calendar getNextMonday() {
        Calendar calendar = getNow();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, (-day_of_week + Calendar.MONDAY + 7) % 7);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        return calendar;
    }

    /**
     * UTC counterpart of getNextMonday; the weekday is read from UTC fields.
     */
    public static synchronized Calendar getNextMondayUtc() {
        Calendar calendar = getUtcNow();
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, (-day_of_week + Calendar.MONDAY + 7) % 7);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        return calendar;
    }

    /**
     * Adds a leading zero below 10: 5 gives "05" and 12 gives "12". Values of 100 or more keep all
     * their digits.
     */
    public static synchronized String padTwoDigits(int number) {
        return number < 10 ? "0".concat(String.valueOf(number)) : String.valueOf(number);
    }

    /**
     * Reads a time as a wall-clock time in the default zone and writes the same instant as a UTC
     * wall-clock time in "hh:mm AM" form. For example, in a UTC+2 zone "09:30 AM" becomes "07:30
     * AM"; the offset used is the zone's on the date the parse supplies, 1 January 1970. Null
     * input gives null. If all three parse attempts fail, the input is reported and null is
     * returned.
     */
    public static synchronized String formatTimeLocal(String time) throws ParseException {
        String formatted = null;
        // The shared 12-hour format must read the input in the local zone here;
        // formatUtcTimeToLocal leaves it in UTC.
        TIME_12H_LOCALE_FORMAT.setTimeZone(TimeZone.getDefault());

        if (time != null) {
            Calendar calendar = Calendar.getInstance();
            Date date = null;
            try {
                date = TIME_12H_LOCALE_FORMAT.parse(time);
            } catch (ParseException pe) {
                try {
                    // Second try for loose 12-hour input. It upper-cases the text, removes dots
                    // and spaces, then puts one space before the marker. For example, "7:05 p.m."
                    // becomes "7:05 P.M.", then "7:05 PM", then "7:05PM", and finally "7:05 PM".
                    String preProcessedTime = time.toUpperCase().replaceAll("\\.", "").replaceAll(" ", "").replaceAll("AM", " AM").replaceAll("PM", " PM");
                    date = TIME_12H_LOCALE_FORMAT.parse(preProcessedTime);

                } catch (ParseException e) {
                    try {
                        // Last try treats the input as 24-hour, such as "19:05", which is also
                        // read in the local zone.
                        date = TIME_24H_FALLBACK_FORMAT.parse(time);
                    } catch (ParseException pex) {
                        pex.printStackTrace();
                        FirebaseCrashlytics.getInstance().setCustomKey("Input time is: ", time);
                        FirebaseCrashlytics.getInstance().recordException(pex);

                        return null;
                    }
                }
            }
            calendar.setTime(date);
            // Switching the zone after setTime recomputes the fields for the same instant, so the
            // fields below are UTC wall-clock values.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            // HOUR runs from 0 to 11, so noon and midnight read as 0 and are shown as 12, as a
            // 12-hour display expects.
            String hour = String.valueOf(calendar.get(Calendar.HOUR));

            if ("00".equals(hour) || "0".equals(hour)) {
                hour = "12";
            }

            // Pads single-digit hours, so "7" becomes "07" and matches the "hh" form of the input
            // formats.
            if (hour.length() == 1) {
                hour = "0".concat(hour);
            }

            String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
            if (minutes.length() == 1) {
                minutes = "0".concat(minutes);
            }

            formatted = hour.concat(":").concat(minutes);

            // The marker comes from the UTC fields, so it matches the shifted hour rather than the
            // input's marker.
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                formatted = formatted.concat(" ").concat("AM");
            } else if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                formatted = formatted.concat(" ").concat("PM");
            }
        }
        return formatted;
    }

    /**
     * Converts only text that contains no 'A' and no 'P' in any case; such text is treated as
     * 24-hour, so "19:05" gives "07:05 PM". Text that already has a marker, null and empty text
     * are returned unchanged. Unparsable 24-hour text throws ParseException.
     */
    public static synchronized String toTwelveHourTime(String time) throws ParseException {
        if (time != null && !time.isEmpty() && !(time.toUpperCase().contains("AM") || time.toUpperCase().contains("A")) && !(time.toUpperCase().contains("P") || time.toUpperCase().contains("PM"))) {
            time = TIME_12H_FORMAT.format(TIME_24H_FORMAT.parse(time)).toUpperCase().replaceAll("\\.", "");
        }
        return time;
    }

    /**
     * The all-day marker passes through first; it must, because it contains 'A' and would
     * otherwise be parsed as a time. Any other text containing 'A' or 'P' is upper-cased, stripped
     * of dots and parsed as 12-hour: "7:05 p.m." gives "7:05 PM" and then "19:05". Everything else
     * is assumed to be 24-hour already. ParseException propagates.
     */
    public static synchronized String toTwentyFourHourTime(String time) throws ParseException {
        if (time != null && !time.isEmpty()) {
            if ("TIME_BLOCK_ALL_DAY".equalsIgnoreCase(time)) {
                return time;
            }
            if (time.toUpperCase().contains("AM") || time.toUpperCase().contains("A") || time.toUpperCase().contains("P") || time.toUpperCase().contains("PM")) {
                time = TIME_24H_FORMAT.format(TIME_12H_FORMAT.parse(time.toUpperCase().replaceAll("\\.", "")));
            }
        }
        return time;
    }

    /**
     * The long is boxed, and DateFormat treats a Number as epoch milliseconds. The result is a
     * long date with a medium time in the default locale and zone.
     */
    public static String formatDateTime(long datetime) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String localDateTime = dateFormat.format(datetime);
        return localDateTime;
    }

    /**
     * Medium date and short time in the default locale and zone; null gives null. A new DateFormat
     * is built per call, so no shared format is touched.
     */
    public static synchronized String formatDateTimeLong(Calendar calendar) {
        String formattedDate = null;
        if (calendar != null) {
            Date date = calendar.getTime();

            DateFormat localFormat =
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            localFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = localFormat.format(date);
        }
        return formattedDate;
    }

    /**
     * Returns the "SCHEDULE_TYPE_TODAY" key when the calendar falls on today, otherwise the medium
     * local date. The day test uses isSameDay, so the argument's date is judged in its own zone
     * against local midnight. The calendar must not be null, because isSameDay reads its fields.
     */
    public static synchronized String formatScheduleDate(Calendar calendar) {
        if (isSameDay(getStartOfToday(), calendar)) {
            return "SCHEDULE_TYPE_TODAY";
        } else {
            Date date = calendar.getTime();

            DateFormat localFormat =
                    DateFormat.getDateInstance(DateFormat.MEDIUM);
            localFormat.setTimeZone(TimeZone.getDefault());
            return localFormat.format(date);
        }
    }

    /**
     * Writes the medium date in the default locale and zone, the form that parseDisplayDate reads
     * back. Null gives null.
     */
    public static synchronized String formatDate(Calendar calendar) {
        String formattedDate = null;
        if (calendar != null) {
            Date date = calendar.getTime();

            DateFormat localFormat =
                    DateFormat.getDateInstance(DateFormat.MEDIUM);
            localFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = localFormat.format(date);
        }
        return formattedDate;
    }

    /**
     * Reads "hh:mm AM" text as a UTC time and writes the same instant as a local time in the same
     * form, which is the reverse of formatTimeLocal's shift. For example, in a UTC+2 zone "07:30
     * AM" becomes "09:30 AM". Unlike formatTimeLocal, it does no cleanup and has no 24-hour
     * fallback: null or unparsable text gives null, and a parse failure is reported first.
     */
    public static synchronized String formatUtcTimeToLocal(String timeStringTo12HourFromUtc) {

        String formatted = null;

        if (timeStringTo12HourFromUtc != null) {
            // Must be set here, because formatTimeLocal leaves the shared format in the default
            // zone.
            TIME_12H_LOCALE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

            Calendar calendar = Calendar.getInstance();
            Date timeInUtc;
            try {
                timeInUtc = TIME_12H_LOCALE_FORMAT.parse(timeStringTo12HourFromUtc);
            } catch (ParseException pe) {
                pe.printStackTrace();
                FirebaseCrashlytics.getInstance().setCustomKey("Input time in UTC is: ", timeStringTo12HourFromUtc);
                FirebaseCrashlytics.getInstance().recordException(pe);
                return null;
            }
            calendar.setTime(timeInUtc);
            calendar.setTimeZone(TimeZone.getDefault());
            // HOUR runs from 0 to 11, so 0 becomes 12; the hour and minute are then padded as in
            // formatTimeLocal.
            String hour = String.valueOf(calendar.get(Calendar.HOUR));

            if ("00".equals(hour) || "0".equals(hour)) {
                hour = "12";
            }

            if (hour.length() == 1) {
                hour = "0".concat(hour);
            }

            String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
            if (minutes.length() == 1) {
                minutes = "0".concat(minutes);
            }

            formatted = hour.concat(":").concat(minutes);

            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                formatted = formatted.concat(" ").concat("AM");
            } else if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                formatted = formatted.concat(" ").concat("PM");
            }

            return formatted;
        } else {
            return null;
        }
    }

    /**
     * Produces "<weekday>, <medium date> - <weekday>, <medium date>". Each weekday is the English
     * short name read in that calendar's own zone, while the date is formatted in the default
     * zone. If either calendar is null, the result is the empty string.
     */
    public static synchronized String formatDateRange(Calendar calendarStart, Calendar calendarEnd) {
        String dateRange = "";
        if (calendarStart != null && calendarEnd != null) {
            DateFormat dateFormat =
                    DateFormat.getDateInstance(DateFormat.MEDIUM);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String formattedStartDate = toWeekdayShort(calendarStart.get(Calendar.DAY_OF_WEEK)).concat(",").concat(" ").concat(dateFormat.format(calendarStart.getTime()));
            String formattedEndDate = toWeekdayShort(calendarEnd.get(Calendar.DAY_OF_WEEK)).concat(",").concat(" ").concat(dateFormat.format(calendarEnd.getTime()));

            dateRange = formattedStartDate.concat(" - ").concat(formattedEndDate);
        }
        return dateRange;
    }

    /**
     * Local midnight at the start of today, as a new calendar on each call, so callers may mutate
     * it.
     */
    public static synchronized Calendar getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getDefault());

        return calendar;
    }

    /**
     * Same instant, with fields read in UTC: 01:00 on the 5th in a UTC+2 zone becomes 23:00 on the
     * 4th. Null gives null.
     */
    public static synchronized Calendar copyInUtc(Calendar localCalendar) {
        if (localCalendar != null) {
            Calendar utcCalendar = Calendar.getInstance();
            utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcCalendar.setTime(localCalendar.getTime());
            return utcCalendar;
        } else {
            return null;
        }
    }

    /**
     * Same instant, with fields read in the default zone, the reverse of copyInUtc. Null gives
     * null.
     */
    public static synchronized Calendar copyInLocalZone(Calendar utcCalendar) {
        if (utcCalendar != null) {
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.setTimeZone(TimeZone.getDefault());
            localCalendar.setTime(utcCalendar.getTime());
            return localCalendar;
        } else {
            return null;
        }
    }

    /**
     * Selects the local-zone date for a reminder key. An unknown key gives null, and a null key
     * throws NullPointerException from the String switch.
     */
    public static synchronized Calendar getReminderDate(String type) {
        switch (type) {
            case "REMINDER_TYPE_TODAY":
                return getNow();
            case "REMINDER_TYPE_TOMORROW":
                return getTomorrow();
            case "REMINDER_TYPE_COMING_SAT":
                return getNextSaturday();
            case "REMINDER_TYPE_COMING_SUN":
                return getNextSunday();
            case "REMINDER_TYPE_COMING_MON":
                return getNextMonday();
            default:
                return null;
        }
    }

    /**
     * Reduces values above 12 modulo 12, then pads to two digits: 13 gives "01", 23 gives "11",
     * and 12 stays "12". 0 gives "00".
     */
    public static synchronized String padHour12(int hourWithPadding) {
        if (hourWithPadding > 12) hourWithPadding = hourWithPadding % 12;

        return hourWithPadding < 10 ? "0".concat(String.valueOf(hourWithPadding)) : String.valueOf(hourWithPadding);
    }

    /**
     * Without a custom pattern, it reads the same "yyyy-MM-dd HH:mm:ss" form that
     * formatUtcDateTime writes. Text is parsed as UTC, with English month names. On a parse
     * failure the problem is reported and the calendar still holds the current instant from
     * getInstance; it does not return null.
     */
    public static synchronized Calendar parseUtcCalendar(String date, String customFormatString) {
        String formatToUse = customFormatString != null ? customFormatString : "yyyy-MM-dd HH:mm:ss";
        DateFormat format
                = new SimpleDateFormat(formatToUse, Locale.ENGLISH);

        Calendar localCalendar = Calendar.getInstance();

        try {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            localCalendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("Input date is: ", date + " Pattern is:" + formatToUse);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The returned fields are read in UTC whether or not the parse succeeded.
        localCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return localCalendar;
    }

    /**
     * Parses UTC "yyyy-MM-dd HH:mm:ss" text and shows its medium date in the local zone. In a
     * UTC+2 zone, 23:30:00 UTC is therefore shown as the following day's date.
     */
    public static synchronized String formatDateFromUtcString(String utcDateTime) {
        Calendar utcCalendar = parseUtcCalendar(utcDateTime, null);
        String localFormattedDate = formatDate(utcCalendar);

        return localFormattedDate;
    }

    /**
     * The pattern is the device's medium date format, taken through the app context and cast to
     * SimpleDateFormat. The parse runs in the default zone, so the date is read as local midnight,
     * and then the fields are viewed in UTC. In a UTC+2 zone that midnight reads as 22:00 the day
     * before. Unparsable text is reported and gives null.
     */
    public static synchronized Calendar parseMediumDateUtc(String strDate) {
        String dateFormat = ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(EffectiveOne.getAppContext())).toLocalizedPattern();

        DateFormat format
                = new SimpleDateFormat(dateFormat);

        Calendar localCalendar = Calendar.getInstance();
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("Input date is: ", strDate + " Pattern is:" + dateFormat);
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        localCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        localCalendar.setTime(date);
        return localCalendar;
    }

    /**
     * Same parse as parseMediumDateUtc, but the fields stay in the default zone, so the result is
     * local midnight of the typed date.
     */
    public static synchronized Calendar parseMediumDateLocal(String strDate) {
        String dateFormat = ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(EffectiveOne.getAppContext())).toLocalizedPattern();
        DateFormat format
                = new SimpleDateFormat(dateFormat);

        Calendar localCalendar = Calendar.getInstance();
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("Input date is: ", strDate + " Pattern is:" + dateFormat);
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTime(date);
        return localCalendar;
    }

    /**
     * Reads text such as "05-Mar-" followed by a four-digit year, using the default locale's month
     * abbreviations, as local midnight. Failures throw ParseException.
     */
    public static synchronized Calendar parseDdMmmYyyy(String strDate) throws ParseException {
        String dateFormat = "dd-MMM-yyyy";
        DateFormat ddMmmYyyyFormat = new SimpleDateFormat(dateFormat);
        Calendar localCalendar = Calendar.getInstance();
        Date date = ddMmmYyyyFormat.parse(strDate);
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTime(date);
        return localCalendar;
    }

    /**
     * Parses the device's medium date and rewrites it as dd-MMM-yyyy. Both steps use the default
     * zone, so the day never shifts. Failures throw ParseException.
     */
    public static synchronized String convertMediumDateToDdMmmYyyy(String strDate) throws ParseException {
        String dateFormat = ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(EffectiveOne.getAppContext())).toLocalizedPattern();

        DateFormat format = new SimpleDateFormat(dateFormat);
        Calendar localCalendar = Calendar.getInstance();
        format.setTimeZone(TimeZone.getDefault());
        Date origDate = format.parse(strDate);
        localCalendar.setTimeZone(TimeZone.getDefault());

        localCalendar.setTime(origDate);

        String ddMMyyyyFormat = "dd-MMM-yyyy";
        SimpleDateFormat ddMmmmYyyyDateFormat = new SimpleDateFormat(ddMMyyyyFormat);
        ddMmmmYyyyDateFormat.setTimeZone(TimeZone.getDefault());

        return ddMmmmYyyyDateFormat.format(localCalendar.getTime());
    }

    /**
     * With a pattern, the text is read with English names. Without one, the device's medium
     * pattern and the default locale are used. Either way the text is parsed as UTC and returned
     * in formatUtcDateTime's "yyyy-MM-dd HH:mm:ss" form; a date-only pattern yields a time of
     * 00:00:00. Unparsable text is reported and gives null.
     */
    public static synchronized String parseToUtcDateTime(String strDate, String dateFormatPattern) {
        Locale l = Locale.ENGLISH;
        String dateFormat = dateFormatPattern != null ? dateFormatPattern : ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(EffectiveOne.getAppContext())).toLocalizedPattern();
        if (dateFormatPattern == null) l = Locale.getDefault();
        DateFormat format = new SimpleDateFormat(dateFormat, l);
        Calendar localCalendar = Calendar.getInstance();
        Date date = null;
        try {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("Input date is: ", strDate + " Pattern is:" + dateFormat);
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        localCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        localCalendar.setTime(date);

        localCalendar.set(Calendar.HOUR_OF_DAY, localCalendar.get(Calendar.HOUR_OF_DAY));
        localCalendar.set(Calendar.MINUTE, localCalendar.get(Calendar.MINUTE));

        String datetime = formatUtcDateTime(localCalendar);
        return datetime;
    }

    /**
     * Local midnight of the given date. The month is 0-based, so (year, 0, 15) is 15 January.
     * Lenient rollover turns day 32 of January into 1 February.
     */
    public static synchronized Calendar createDate(int year, int month, int day) {
        Calendar calendar = getNow();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Returns the two characters after the first colon: "07:45 PM" gives "45". The text must have
     * at least two characters after that colon, or substring throws.
     */
    public static synchronized String padMinutes(String time) {
        return time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3);
    }

    /**
     * Adds a placeholder that carries only a time of day, on the first day of 1900 in the local
     * zone. Because its day of month is 1, addTimeOfDay adds just its hour and minute. The
     * addMatching helpers fall back to it when nothing matched.
     */
    public static synchronized void addDefaultTime(List timeList, int timeHour, int timeMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, timeHour);
        calendar.set(Calendar.MINUTE, timeMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getDefault());
        timeList.add(calendar);
    }

    /**
     * Takes the date's instant, re-reads it in the local zone and sets the time there. A UTC
     * calendar close to midnight can therefore land on the neighbouring local day.
     */
    public static synchronized void addTimeOnDate(List<Calendar> timeList, Calendar date, int timeHour, int timeMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(date.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, timeHour);
        calendar.set(Calendar.MINUTE, timeMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        timeList.add(calendar);
    }

    /**
     * Tokens are trimmed decimal day numbers such as " 5"; null or blank tokens are skipped. A
     * non-numeric token throws NumberFormatException. A day listed twice adds two entries. The
     * placeholder is added only when the whole list is empty, so entries already in the list
     * suppress it.
     */
    public static synchronized void addMatchingDaysOfMonth(List<Calendar> timeList, Calendar date, int timeHour, int timeMinute, String[] daysOfMonth) {
        for (String dayOfMonth : daysOfMonth) {
            if (dayOfMonth != null && !dayOfMonth.trim().isEmpty() && date.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(dayOfMonth.trim())) {
                addTimeOnDate(timeList, date, timeHour, timeMinute);
            }
        }
        if (timeList.isEmpty()) {
            addDefaultTime(timeList, timeHour, timeMinute);
        }
    }

    /**
     * Tokens must be exact three-letter English names after trimming, and matching is
     * case-sensitive; other tokens are ignored. A null token throws from trim. The same empty-list
     * placeholder rule applies as in addMatchingDaysOfMonth.
     */
    public static synchronized void addMatchingWeekdays(List<Calendar> timeList, Calendar date, int timeHour, int timeMinute, String[] weekdays) {
        for (String weekday : weekdays) {
            switch (weekday.trim()) {
                case "Mon":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                case "Tue":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                case "Wed":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                case "Thu":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                case "Fri":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                case "Sat":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                case "Sun":
                    if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        addTimeOnDate(timeList, date, timeHour, timeMinute);
                    }
                    break;
                default:
                    break;
            }
        }
        if (timeList.isEmpty()) {
            addDefaultTime(timeList, timeHour, timeMinute);
        }
    }

    /**
     * A new GregorianCalendar already holds the current instant, so an unknown key gives the same
     * result as the "today" key. A null key throws NullPointerException. No Monday key is handled
     * here, unlike the reminder helpers.
     */
    public static synchronized Calendar getScheduleCalendar(String scheduleType) {
        Calendar scheduleCalendar = new GregorianCalendar();
        scheduleCalendar.setTimeZone(TimeZone.getDefault());

        switch (scheduleType) {
            case "SCHEDULE_TYPE_TODAY":
                scheduleCalendar.setTime(getNow().getTime());
                break;
            case "SCHEDULE_TYPE_TOMORROW":
                scheduleCalendar.setTime(getTomorrow().getTime());
                break;
            case "SCHEDULE_TYPE_COMING_SAT":
                scheduleCalendar.setTime(getNextSaturday().getTime());
                break;
            case "SCHEDULE_TYPE_COMING_SUN":
                scheduleCalendar.setTime(getNextSunday().getTime());
                break;
            default:
                break;
        }

        return scheduleCalendar;
    }

    /**
     * UTC counterpart of getScheduleCalendar; an unknown key gives the current instant with UTC
     * fields.
     */
    public static synchronized Calendar getScheduleCalendarUtc(String scheduleType) {
        Calendar scheduleCalendar = new GregorianCalendar();
        scheduleCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        switch (scheduleType) {
            case "SCHEDULE_TYPE_TODAY":
                scheduleCalendar.setTime(getUtcNow().getTime());
                break;
            case "SCHEDULE_TYPE_TOMORROW":
                scheduleCalendar.setTime(getTomorrowUtc().getTime());
                break;
            case "SCHEDULE_TYPE_COMING_SAT":
                scheduleCalendar.setTime(getNextSaturdayUtc().getTime());
                break;
            case "SCHEDULE_TYPE_COMING_SUN":
                scheduleCalendar.setTime(getNextSundayUtc().getTime());
                break;
            default:
                break;
        }

        return scheduleCalendar;
    }

    /**
     * UTC counterpart of getReminderDate with the same keys; an unknown key gives null.
     */
    public static synchronized Calendar getReminderCalendar(String type) {
        Calendar reminderCalendar = null;

        switch (type) {
            case "REMINDER_TYPE_TODAY":
                reminderCalendar = getUtcNow();
                break;
            case "REMINDER_TYPE_TOMORROW":
                reminderCalendar = getTomorrowUtc();
                break;
            case "REMINDER_TYPE_COMING_SAT":
                reminderCalendar = getNextSaturdayUtc();
                break;
            case "REMINDER_TYPE_COMING_SUN":
                reminderCalendar = getNextSundayUtc();
                break;
            case "REMINDER_TYPE_COMING_MON":
                reminderCalendar = getNextMondayUtc();
                break;
            default:
                break;
        }

        return reminderCalendar;
    }

    /**
     * Returns 0 when either calendar is null or a parse fails. The result is negative when
     * toCalUtc falls on an earlier local day.
     */
    public static synchronized int daysBetween(Calendar fromCalUtc, Calendar toCalUtc) {
        if (fromCalUtc != null && toCalUtc != null) {
            String fromDate = formatUtcDate(fromCalUtc);
            String toDate = formatUtcDate(toCalUtc);
            long diff;

            try {
                Date fromDateUtc = DATE_FORMAT.parse(fromDate);
                Date toDateUtc = DATE_FORMAT.parse(toDate);
                // Both dates were just written as yyyy-MM-dd in the default zone by formatUtcDate,
                // which also set DATE_FORMAT to that zone, so parsing them back yields two local
                // midnights and the time of day is dropped. For example, 23:59 on the 4th to 00:01
                // on the 5th counts as 1.
                // Rounding absorbs the 23- or 25-hour day of a daylight-saving change.
                diff = Math.round((toDateUtc.getTime() - fromDateUtc.getTime()) / 86400000d);

                return (int) diff;
            } catch (ParseException e) {
                e.printStackTrace();
                // The key records both calendars' toString values so the failing inputs can be
                // seen in the report.
                FirebaseCrashlytics.getInstance().setCustomKey("Input from date UTC is: ", fromCalUtc + " and Input to date in UTC is: " + toCalUtc);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return 0;
    }

    /**
     * Treats timePartCalendar as a duration in which day of month 1 means zero extra days. A time
     * part of day 2, 01:30 adds 1 day, 1 hour and 30 minutes, and a 1900 placeholder from
     * addDefaultTime adds only its hour and minute. The result is a clone; the argument is not
     * changed.
     */
    public static Calendar addTimeOfDay(Calendar localCalendar, Calendar timePartCalendar) {
        Calendar clone = (Calendar) localCalendar.clone();
        clone.add(Calendar.DATE, timePartCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        clone.add(Calendar.HOUR_OF_DAY, timePartCalendar.get(Calendar.HOUR_OF_DAY));
        clone.add(Calendar.MINUTE, timePartCalendar.get(Calendar.MINUTE));
        clone.add(Calendar.SECOND, timePartCalendar.get(Calendar.SECOND));
        clone.add(Calendar.MILLISECOND, timePartCalendar.get(Calendar.MILLISECOND));
        return clone;
    }

    /**
     * Exact reverse of addTimeOfDay: it subtracts the same day, hour, minute, second and
     * millisecond amounts from a clone.
     */
    public static Calendar subtractTimeOfDay(Calendar localCalendar, Calendar timePartCalendar) {
        Calendar clone = (Calendar) localCalendar.clone();
        clone.add(Calendar.DATE, -(timePartCalendar.get(Calendar.DAY_OF_MONTH) - 1));
        clone.add(Calendar.HOUR_OF_DAY, -(timePartCalendar.get(Calendar.HOUR_OF_DAY)));
        clone.add(Calendar.MINUTE, -(timePartCalendar.get(Calendar.MINUTE)));
        clone.add(Calendar.SECOND, -(timePartCalendar.get(Calendar.SECOND)));
        clone.add(Calendar.MILLISECOND, -(timePartCalendar.get(Calendar.MILLISECOND)));
        return clone;
    }

    /**
     * Judged in the default zone. 23:30 and 08:59 count as late night; 09:00 and 22:59 do not.
     */
    public static boolean isLateNight(long timeInMillis) {
        Calendar calendar = getNow();
        calendar.setTimeInMillis(timeInMillis);
        // Late night spans midnight: from 23:00 until before 09:00
        return !(calendar.get(Calendar.HOUR_OF_DAY) < 23 && calendar.get(Calendar.HOUR_OF_DAY) >= 9);
    }

    // ---- Names the day views and the bottom sheets call these helpers by ----

    /** Midnight at the start of today; see getStartOfToday. */
    public static synchronized Calendar getCurrentCalendar() {
        return getStartOfToday();
    }

    /** Midnight at the start of today; see getStartOfToday. */
    public static synchronized Calendar getTodayCalendar() {
        return getStartOfToday();
    }

    /** "SCHEDULE_TYPE_TODAY" for today, else the medium date; see formatScheduleDate. */
    public static synchronized String getDayLabel(Calendar calendar) {
        return formatScheduleDate(calendar);
    }

    /** The same instant in the default zone, so its day fields are local; see copyInLocalZone. */
    public static synchronized Calendar normalize(Calendar calendar) {
        return copyInLocalZone(calendar);
    }

    /**
     * The whole number a chip token holds (a count of days, say); 0 when the token is null or not
     * a number.
     */
    public static int parseNumber(String token) {
        try {
            // Trims before parsing, so " 7 " gives 7. "7d" gives 0, and so does a value beyond int
            // range, because parseInt throws NumberFormatException for both.
            return token != null ? Integer.parseInt(token.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** See parseNumber. */
    public static int parseInt(String token) {
        return parseNumber(token);
    }
}
