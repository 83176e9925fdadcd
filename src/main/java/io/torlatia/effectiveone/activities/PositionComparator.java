/*
 * Orders list items by the priority of each Tour, ascending, when a day node's children are
 * sorted. An item that is not a Tour throws ClassCastException.
 */
package io.torlatia.effectiveone.activities;

import java.util.Comparator;

import app.actions.list.ListItem;
import app.model2.Tour;

public class PositionComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ListItem item1 = (ListItem) o1;
        ListItem item2 = (ListItem) o2;
        int itemVal1 = ((Tour) item1).priority;
        int itemVal2 = ((Tour) item2).priority;
        return itemVal1 > itemVal2 ? 1 : itemVal1 < itemVal2 ? -1 : 0;
    }
}
