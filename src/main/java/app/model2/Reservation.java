package app.model2;

import java.util.Calendar;

/**
 * Plain holder; values are stored as given, and equality is object identity.
 */
public final class Reservation {
    public long id;
    public Calendar start;
    public Calendar end;
    public int status;
    public String label;
    public String notes;
    public String source;
    public String target;
    public String name;
    public Calendar date;
    public int priority;
    public Calendar modified;

    public Reservation() {
    }
}
