/*
 * Declares the ROLES data-access operations as abstract methods and adds helpers that choose a
 * write path from a flag or from a batch result. The helpers route a Summary to either the
 * field-wise insert or the inherited writer methods.
 */
package app.action;

import app.model2.ExtendedSummary;
import app.model2.Summary;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public abstract class RoleDao extends EntityWriter<Summary> {
    public abstract void deleteByKey(String key);

    public abstract List<Summary> getAllSessions();

    public abstract List<ExtendedSummary> getAllSummaries();

    public abstract Summary getById(long id);

    public abstract List<ExtendedSummary> getAllEventSummaries();

    public abstract List<Summary> getAllRecords();

    public abstract List<Summary> getByName(String name);

    public abstract ExtendedSummary getSummaryById(long id);

    public abstract int count();

    public abstract int countAll();

    public abstract int deleteById(long id);

    public abstract List getAllKeys();

    public abstract List getAllNames();

    public abstract List getAllIds();

    public abstract int insert(long id, String name, String code, String region, Calendar end);

    public abstract int updateEndTime(long id, Calendar time);

    public abstract int updateStartTime(long id, Calendar time);

    public abstract int updateTimes(long[] ids, Calendar time);

    /**
     * If z is true, the fields go to the abstract insert and its int result is widened to long;
     * otherwise the whole Summary goes to insertAndReturnId.
     */
    public long insertOrUpdate(boolean z, Summary summary) {
        if (z) {
            return insert(summary.id, summary.name, summary.code, summary.region, summary.end);
        }
        return insertAndReturnId(summary);
    }

    public long insertOrReplace(boolean z, Summary summary) {
        if (!z) {
            // This mutates the caller's Summary, so it still holds id 0 after the write.
            summary.id = 0;
        }
        return writeAndReturnId(z, summary);
    }

    public int countIfValid(List list) {
        // count() is read before the batch insert. Ids [5, 7] return 1, ids [5, -1] return -1, and
        // a null or empty result returns this earlier count.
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
