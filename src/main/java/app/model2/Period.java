/*
 * Plain holder of a label, start and end calendars, and an index.
 */
package app.model2;

import java.util.Calendar;

public final class Period {
    public String label;
    public Calendar start;
    public Calendar end;
    public int index;

    public Period() {
    }
}
