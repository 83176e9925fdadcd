package app.model;

import java.util.Calendar;

/**
 * One schedule entry. startMillis and endMillis are plain public longs; nothing here keeps end
 * after start.
 */
public final class EventSchedule {
    public String color;
    public String location;
    public String summary;
    public String title;
    public String timezone;
    public String recurrenceRule;

    public long endMillis;
    public long startMillis;

    public Calendar alarmDate;

    /**
     * Stores the caller's Calendar reference, not a copy.
     */
    public final void setAlarmDate(final Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public final void setLocation(final String location) {
        this.location = location;
    }

    public final void setColor(final String color) {
        this.color = color;
    }

    public final void setTimezone(final String timezone) {
        this.timezone = timezone;
    }
}
