/*
 * Extends EntityWriter for Period rows, adding a row count, a first-row lookup and a batch insert
 * that reports success or failure as an int.
 */
package app.action;

import app.model2.Period;

import java.util.Iterator;
import java.util.List;

public abstract class PurposeDao extends EntityWriter<Period> {
    public abstract int count();

    public abstract Period findFirst();

    /**
     * Counts rows before inserting, then checks the returned ids: with ids [5, 7] the result is 1,
     * with [5, -1] it is -1, and with a null or empty list it is the earlier count.
     */
    public int countIfValid(List list) {
        int result = count();
        List output = insertAndReturnIds(list);
        if (output != null && output.size() > 0) {
            Iterator it = output.iterator();
            while (it.hasNext()) {
                // A negative row id marks a failed insert
                if (((Long) it.next()).longValue() < 0) {
                    return -1;
                }
                result = 1;
            }
        }
        return result;
    }
}
