/*
 * Plain holder of start, end and gap times in milliseconds, and a day.
 */
package app.model2;

import java.util.Calendar;

public final class TimeSlot {

    public long startMillis;
    public long endMillis;
    public Calendar day;
    public long gapMillis;
}
