/*
 * Public-field holder for one event's text details, Calendar start and end, all-day flag and a
 * timestamp; it has no methods.
 */
package app.model;

import java.util.Calendar;

public final class EventRecord {
    public String title;
    public String description;
    public String location;
    public String status;
    public String timezone;
    public String color;
    public String organizer;
    public String url;

    public Calendar startDate;
    public Calendar endDate;

    public boolean allDay;

    public long timestamp;
}
