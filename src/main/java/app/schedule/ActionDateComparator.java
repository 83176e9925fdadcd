/*
 * Orders TimeSlot objects by their day field in ascending natural order; any other object passed
 * in fails the cast with a ClassCastException.
 */
package app.schedule;

import app.model2.TimeSlot;
import java.util.Comparator;

public final class ActionDateComparator implements Comparator{
    @Override
    public int compare(Object o, Object t1) {
        TimeSlot a1 = (TimeSlot)o;
        TimeSlot a2 = (TimeSlot)t1;
        return a1.day.compareTo(a2.day);
    }
}
