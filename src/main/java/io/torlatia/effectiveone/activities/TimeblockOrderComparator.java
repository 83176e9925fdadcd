/*
 * Orders timeblock children by ascending Tour priority for the Collections.sort call in
 * DayViewFragment; every compared item must be a Tour.
 */
package io.torlatia.effectiveone.activities;

import java.util.Comparator;

import app.actions.list.ListItem;
import app.model2.Tour;

public final class TimeblockOrderComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ListItem item1 = (ListItem) o1;
        ListItem item2 = (ListItem) o2;
        int a = ((Tour) item1).priority;
        int b = ((Tour) item2).priority;
        return a > b ? +1 : a < b ? -1 : 0;
    }
}
