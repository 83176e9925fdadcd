/*
 * Plain holder of an id, a calendar date, a timestamp and a duration.
 */
package app.model2;

import java.util.Calendar;

public final class Event {
    public long id;
    public Calendar date;
    public long timestamp;
    public long duration;

    public Event() {
    }
}
