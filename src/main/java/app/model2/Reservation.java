/*
 * Holds one reservation's times, order, name, apply date, default marker and repeat settings, with
 * the repeat values kept as string type ids and data.
 */
package app.model2;

import java.util.Calendar;

public final class Reservation {
    public long id;
    public Calendar creationTime;
    public Calendar updateTime;
    public int order;
    public String repeatUntilTypeData;
    public String repeatTypeId;
    public String repeatTypeData;
    public String repeatUntilTypeId;
    public String name;
    public Calendar applyDate;
    public int isDefault;
    public Calendar repeatsStartTime;

    public Reservation() {
    }
}
