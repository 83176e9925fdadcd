/*
 * Holds one leg of a trip: carrier, seat count, from and to codes, distance, and departure and
 * arrival times. The two time setters take a java.util.Date and store the Calendar that
 * DateConverter builds from it; the other setters assign directly.
 */
package app.model2;

import app.converter.DateConverter;
import java.util.Date;

import java.util.Calendar;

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

    public void setArrival(Date arrival) {
        this.arrival = DateConverter.toCalendar(arrival);
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeparture(Date departure) {
        this.departure = DateConverter.toCalendar(departure);
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }
}
