package app.model2;

import java.util.Calendar;

/**
 * Plain holder with default equals, so two legs match only when they are the same object.
 */
public final class Leg {
    public long id;
    public String carrier;
    public int seats;
    public String fromCode;
    public String toCode;
    public long distance;
    public Calendar departure;
    public Calendar arrival;

    public Leg() {
    }
}
