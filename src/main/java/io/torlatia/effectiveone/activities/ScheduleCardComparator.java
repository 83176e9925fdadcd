/*
 * Orders Tour items by ascending priority, equal priorities giving 0; arguments are cast to Tour,
 * so other types throw ClassCastException.
 */
package io.torlatia.effectiveone.activities;

import java.util.Comparator;

import app.model2.Tour;

public final class ScheduleCardComparator implements Comparator {

    @Override
    public final int compare(Object o, Object o2) {
        if (((Tour) o).priority > ((Tour) o2).priority)
            return 1;
        else if (((Tour) o).priority < ((Tour) o2).priority)
            return -1;
        return 0;

    }

}
