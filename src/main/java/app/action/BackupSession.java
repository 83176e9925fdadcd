package app.action;

import app.model2.Reservation;

import java.util.Calendar;
import java.util.List;

public abstract class BackupSession extends EntityWriter {
    public abstract int count();

    public abstract void deleteByName(String name);

    public abstract void updateTimes(Long[] ids, Calendar time);

    public abstract int deleteById(long id);

    public abstract List<Reservation> getAll();

    public abstract List<Reservation> getByName(String name);

    public abstract Reservation getFirst();

    public abstract List<Reservation> getByParentId(long parentId);

    public abstract int insert(long id, String name, Calendar end, Calendar date, String notes, String source, String target, String label, int priority, Calendar modified);

    /**
     * Passes ten fields in insert()'s parameter order, so adding a Reservation field means
     * updating both.
     */
    public long insertOrUpdate(boolean z, Reservation event) {
        if (z) {
            return insert(event.id, event.name, event.end, event.date, event.notes, event.source, event.target, event.label, event.priority, event.modified);
        }
        return insertAndReturnId(event);
    }

    public long insertOrReplace(boolean z, Reservation event) {
        // This zeroes the caller's event.id before the write, and the zero stays on the object
        // afterwards.
        if (!z) {
            event.id = 0;
        }
        return writeAndReturnId(z, event);
    }
}
