/*
 * Extends EntityWriter for Reservation rows with abstract queries by id, name and parent id, plus
 * deletes, a bulk time update and an explicit-column insert. Two concrete helpers choose between
 * that insert and the inherited writers according to the flag z.
 */
package app.action;

import app.model2.Reservation;

import java.util.Calendar;
import java.util.List;

public abstract class TemplateDao extends EntityWriter<Reservation> {
    public abstract int count();

    public abstract void deleteByName(String name);

    public abstract void updateTimes(Long[] ids, Calendar time);

    public abstract int deleteById(long id);

    public abstract List<Reservation> getAll();

    public abstract List<Reservation> getByName(String name);

    public abstract Reservation getFirst();

    public abstract List<Reservation> getByParentId(long parentId);

    public abstract int insert(long id, String name, Calendar updateTime, Calendar applyDate, String repeatTypeId, String repeatTypeData, String repeatUntilTypeId, String repeatUntilTypeData, int isDefault, Calendar repeatsStartTime);

    /**
     * With z true, every field including event.id goes to the explicit insert and its int result
     * is widened to long. Otherwise the inherited insertAndReturnId handles the event.
     */
    public long insertOrUpdate(boolean z, Reservation event) {
        if (z) {
            return insert(event.id, event.name, event.updateTime, event.applyDate, event.repeatTypeId, event.repeatTypeData, event.repeatUntilTypeId, event.repeatUntilTypeData, event.isDefault, event.repeatsStartTime);
        }
        return insertAndReturnId(event);
    }

    /**
     * When z is false, the caller's event has its id set to 0 before the inherited
     * writeAndReturnId call, so the object itself is changed.
     */
    public long insertOrReplace(boolean z, Reservation event) {
        if (!z) {
            event.id = 0;
        }
        return writeAndReturnId(z, event);
    }
}
