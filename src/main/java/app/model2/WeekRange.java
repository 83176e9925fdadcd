/*
 * Builds a list of monthly dates for a calendar view and keeps its display settings. The list
 * starts at an anchor day and runs one month past the whole-month count up to a limit day. The
 * constructor does all the work: it counts whole months between the two days with Joda-Time, turns
 * the count into a Months period, and steps forward one month at a time. The start, end and
 * selected-date fields stay null until their setters run, and firstDayOfWeek starts from the
 * default locale.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class WeekRange {

    /**
     * Fixed at construction; the other day fields can be replaced later.
     */
    public final org.joda.time.DateTime anchor;
    public org.joda.time.DateTime startDay;
    public org.joda.time.DateTime endDay;
    public org.joda.time.DateTime selectedDay;
    public ArrayList dates;
    /**
     * The day the calendar shows as picked; a picked day of the month grid replaces it.
     */
    public org.joda.time.DateTime selectedDate;
    public boolean showToday;
    public boolean weekendsOnly;

    public int firstDayOfWeek;
    public WeekRange(org.joda.time.DateTime day, org.joda.time.DateTime maxDay) {

        this.showToday = false;
        this.weekendsOnly = false;
        this.anchor = day;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Read from the default locale once, at construction; a later change of locale does not
        // update it.
        this.firstDayOfWeek = calendar.getFirstDayOfWeek();
        org.joda.time.DateTime dayStart = day.plusMonths(1);

        // Counts whole months only and is negative when maxDay comes before day. From 15 January,
        // 20 April gives 3 and 10 April gives 2.
        int rangeLength = org.joda.time.Months.monthsBetween(day, maxDay).getMonths();
        // Shared period instances for the common lengths, a new one otherwise
        org.joda.time.Months dayRange;
        if (rangeLength != Integer.MIN_VALUE) {
            if (rangeLength != Integer.MAX_VALUE) {
                switch (rangeLength) {
                    case 0:
                        dayRange = org.joda.time.Months.ZERO;
                        break;
                    case 1:
                        dayRange = org.joda.time.Months.ONE;
                        break;
                    case 2:
                        dayRange = org.joda.time.Months.TWO;
                        break;
                    case 3:
                        dayRange = org.joda.time.Months.THREE;
                        break;
                    case 4:
                        dayRange = org.joda.time.Months.FOUR;
                        break;
                    case 5:
                        dayRange = org.joda.time.Months.FIVE;
                        break;
                    case 6:
                        dayRange = org.joda.time.Months.SIX;
                        break;
                    case 7:
                        dayRange = org.joda.time.Months.SEVEN;
                        break;
                    case 8:
                        dayRange = org.joda.time.Months.EIGHT;
                        break;
                    case 9:
                        dayRange = org.joda.time.Months.NINE;
                        break;
                    case 10:
                        dayRange = org.joda.time.Months.TEN;
                        break;
                    case 11:
                        dayRange = org.joda.time.Months.ELEVEN;
                        break;
                    case 12:
                        dayRange = org.joda.time.Months.TWELVE;
                        break;
                    default:
                        dayRange = org.joda.time.Months.months(rangeLength);
                        break;
                }
            } else {
                dayRange = org.joda.time.Months.MAX_VALUE;
            }
        } else {
            dayRange = org.joda.time.Months.MIN_VALUE;
        }

        ArrayList daysList = new ArrayList();

        daysList.add(day);
        // The anchor is both the first list entry and the initial selectedDay.
        this.selectedDay = day;

        org.joda.time.DateTime currentbeginDay = new org.joda.time.DateTime(dayStart.getMillis(), dayStart.getChronology());

        // Runs count + 1 times. With a count of 3 from 15 January, the list becomes 15 January,
        // then 15 February, March, April and May, five dates in all. A negative count skips the
        // loop and leaves only the anchor day.
        for (int i = 0; i <= dayRange.getMonths(); ++i) {
            daysList.add(currentbeginDay);
            // Each step adds a month to the previous result, so a day clamped at a month's end
            // stays clamped. From 31 January the entries run 28 February (29 in leap years), 28
            // March, 28 April.
            currentbeginDay = currentbeginDay.plusMonths(1);
        }
        this.dates = daysList;
    }

    public void setStartDay(org.joda.time.DateTime startDay) {
        this.startDay = startDay;
    }

    public void setEndDay(org.joda.time.DateTime endDay) {
        this.endDay = endDay;
    }

    public void setWeekendsOnly(boolean weekendsOnly) {
        this.weekendsOnly = weekendsOnly;
    }

    public void setShowToday(boolean showToday) {
        this.showToday = showToday;
    }

    /**
     * A java.util.Calendar weekday (Calendar.SUNDAY ... Calendar.SATURDAY).
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setPreviouslySelectedDates(org.joda.time.DateTime selectedDate) {
        this.selectedDate = selectedDate;
    }

    public org.joda.time.DateTime getSelectedDate() {
        return selectedDate;
    }
}
