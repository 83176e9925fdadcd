/*
 * Mutable holder joining an event's display data (title, summary, colour, location, timezone,
 * recurrence rule, start and end in milliseconds, alarm date) with the columns of a task's repeat
 * rule. The four setters store their argument as given, and every other field is written directly.
 * Timezone and eventTimezone are separate fields, as are startMillis and startDate, and nothing
 * here keeps them in step.
 */
package app.model;

import java.util.Calendar;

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

    // The repeat rule as stored for a task (ACTIONS_REPEATS).
    public long id;
    public long actionId;
    public String repeatType;
    public String repeatDays;
    public String repeatOn;
    public String untilType;
    public String untilValue;
    public String timeBlockId;
    public String timeBlockTime;
    public String timeblock;
    public String description;
    public String eventTimezone;
    public Calendar startDate;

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
