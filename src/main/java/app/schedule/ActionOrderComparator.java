/*
 * Orders list items, cast to Tour, by rank in ascending order: a rank of 2 against 5 gives -1, and
 * equal ranks give 0. Items that are not Tour instances fail the cast.
 */
package app.schedule;

import app.actions.list.ListItem;
import app.model2.Tour;
import java.util.Comparator;

public final class ActionOrderComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        ListItem item1 = (ListItem)o;
        ListItem item2 = (ListItem)t1;
        Tour a1 = (Tour)item1 ;
        Tour a2 = (Tour)item2;
        return a1.rank == a2.rank ? 0 : a1.rank > a2.rank ? 1 : -1;
    }
}
