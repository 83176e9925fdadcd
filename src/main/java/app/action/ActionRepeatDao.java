/*
 * Abstract data access for repeat entries. Subclasses supply the single-row SQL operations, and
 * the two concrete methods build on them. One sends new entries to batch insertion and writes the
 * generated ids back onto them. The other uses a flag to choose between a field-by-field record
 * write and a single insert. Ids from insertAndReturnIds are matched to entries by list position.
 */
package app.action;

import app.model2.ActionRepeat;

import java.util.Calendar;
import java.util.List;

public abstract class ActionRepeatDao extends EntityWriter<ActionRepeat> {
    // Stores the generated ids on the entries; returns -1 as soon as one insert failed, 1 otherwise.
    public final int insertAndSetIds(List<ActionRepeat> actionRepeats) {
        List<Long> lstId = insertAndReturnIds(actionRepeats);
        if (lstId != null && lstId.size() > 0) {
            for (int i = 0; i < lstId.size(); i++) {
                // A negative id marks a failed insert. Entries before it have already received
                // their ids, and later entries are left unchanged. A null or empty id list falls
                // through to return 1.
                if (lstId.get(i) < 0) {
                    return -1;
                } else {
                    actionRepeats.get(i).id = lstId.get(i);
                }
            }
        }
        return 1;
    }

    public long upsertReminder(boolean isUpdate, ActionRepeat actionRepeat) {
        if (isUpdate) {
            // This path passes updateTime from actionRepeatUpdateTimeUtc and creationTime from
            // startDate, and the int result is widened to long.
            return insertRecord(
                    actionRepeat.id,
                    actionRepeat.repeatType,
                    actionRepeat.repeatDays,
                    actionRepeat.untilType,
                    actionRepeat.untilValue,
                    actionRepeat.timeBlockId,
                    actionRepeat.timeBlockTime,
                    actionRepeat.actionRepeatUpdateTimeUtc,
                    actionRepeat.startDate
            );
        }
        return insertAndReturnId(actionRepeat);
    }

    public abstract int deleteByActionId(long actionId);

    public abstract int deleteByIds(List<Long> ids);

    public abstract ActionRepeat getById(long id);

    public abstract List<ActionRepeat> getByIds(List<Long> ids);

    public abstract int insertRecord(
            long id,
            String typeId,
            String dataValue,
            String startValue,
            String endValue,
            String intervalValue,
            String time,
            Calendar updateTime,
            Calendar creationTime
    );

    public abstract int deleteByActionIds(List<Long> ids);

    public abstract int updateOne(long reminderId);
}
