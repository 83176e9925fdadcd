/*
 * Saves an action, then its repeat, then its reminder, writing the generated ids into ids[0],
 * ids[1] and ids[2], so ids needs at least three slots. The order matters: the repeat takes the
 * action id as its actionId, and the reminder takes the action id or the repeat id as its link.
 * When there is no repeat or no reminder, a created action instead has its repeat rows or repeat
 * events deleted by action id. For project or checklist actions, it finally links ownerId to the
 * parent through the task DAO.
 */
package app.schedule;

import app.model2.ActionRepeat;
import app.model2.Journey;
import app.model2.Leg;
import java.util.ArrayList;
import java.util.List;

public final class ReminderUpdateTask implements Runnable {
    public final ScheduleBuilder owner;
    public final boolean isCreate;
    public final Journey action;
    public final long[] ids;
    public final ActionRepeat updateRepeat;
    public final boolean isRepeatUpdate;
    public final Leg reminder;
    public final boolean skipSave;
    public final boolean isProject;
    public final boolean isChecklist;
    public final long parentId;
    public final long ownerId;
    public ReminderUpdateTask(ScheduleBuilder owner, boolean isCreate, Journey action, long[] ids, ActionRepeat updateRepeat,
                                              boolean isRepeatUpdate, Leg reminder, boolean skipSave, boolean isProject, boolean isChecklist, long parentId, long ownerId) {
        this.owner = owner;
        this.isCreate = isCreate;
        this.action = action;
        this.ids = ids;
        this.updateRepeat = updateRepeat;
        this.isRepeatUpdate = isRepeatUpdate;
        this.reminder = reminder;
        this.skipSave = skipSave;
        this.isProject = isProject;
        this.isChecklist = isChecklist;
        this.parentId = parentId;
        this.ownerId = ownerId;
    }

    public final void run() {
        // When isCreate is false, status is set one past the current count of actions before the
        // save; with 12 stored actions it becomes 13.
        if(!isCreate) {
            int sequence = owner.taskDao.countAllActions();
            action.status = sequence + 1;
        }
        ids[0] = owner.taskDao.saveAction(isCreate, action);
        if(updateRepeat != null){
            // An actionId that is already set is kept; only 0 is replaced with the id just saved.
            if(updateRepeat.actionId == 0L)
                updateRepeat.actionId = ids[0];
            ids[1] = owner.repeatDao.upsertReminder(isRepeatUpdate, updateRepeat);
            // On an insert, the repeat's new id is stored back, because the reminder links below
            // read updateRepeat.id.
            if(!isRepeatUpdate)
                updateRepeat.id = ids[1];
        }else{
            if(isCreate)
                owner.repeatDao.deleteByActionId(action.id);
        }
        if(reminder != null){
            // A reminder with distance 0 is bound to the action id, and fromCode picks its toCode.
            // The repeats-date type takes only the repeat id. The other types take the action id
            // when the action has an arrival date, and the repeat id otherwise.
            if(reminder.distance == 0L){
                reminder.distance = ids[0];
                if("REMINDER_TYPE_ON_SCHEDULED_DATE".equals(reminder.fromCode)){
                    if(action != null && action.arrivalDate != null){
                        reminder.toCode = String.valueOf(ids[0]);
                    }else{
                        if(updateRepeat != null)
                            reminder.toCode = String.valueOf(updateRepeat.id);
                    }
                }else if("REMINDER_TYPE_ON_REPEATS_DATE".equals(reminder.fromCode)){
                    if(updateRepeat != null)
                        reminder.toCode = String.valueOf(updateRepeat.id);
                }else if("INTERVAL_REMINDER_TYPE".equals(reminder.fromCode)){
                    if(action != null && action.arrivalDate != null){
                        reminder.toCode = String.valueOf(ids[0]);
                    }else{
                        if(updateRepeat != null)
                            reminder.toCode = String.valueOf(updateRepeat.id);
                    }
                }else if ("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equals(reminder.fromCode)){
                    if(action != null && action.arrivalDate != null){
                        // With action id 42 and repeat id 7, toCode becomes "42", then the fixed
                        // separator, then "7"; a repeat id of 0 leaves just "42".
                        String arrivalDates = String.valueOf(ids[0]);
                        if(updateRepeat != null && updateRepeat.id != 0L)
                            arrivalDates += "#@708090123" + String.valueOf(updateRepeat.id);
                        reminder.toCode = arrivalDates;
                    }else if(updateRepeat != null && updateRepeat.id != 0L){
                        reminder.toCode = String.valueOf(updateRepeat.id);
                    }else{
                        reminder.toCode = "";
                    }
                }
            }
            // Unless skipSave is set, events stored under the same distance are deleted before the
            // save, and the saved id is written back to the reminder.
            if(!skipSave)
                owner.reminderDao.deleteActionRepeatEvent(reminder.distance);
            ids[2] = owner.reminderDao.saveActionRepeatEvent(skipSave, reminder);
            if(!skipSave)
                reminder.id = ids[2];
        }else{
            if(isCreate)
                owner.reminderDao.deleteActionRepeatEvent(action.id);
        }
        final List<Long> itemIds = new ArrayList<>();
        if(isProject || isChecklist){
            // itemIds holds just 0 and parentId, so the batching loop below makes a single
            // linkActions call.
            itemIds.add(0L);
            itemIds.add(parentId);
            if(itemIds.size() > 0){
                // link in chunks of at most 100 ids
                while(true){
                    if(itemIds.size() > 100){
                        final List<Long> list = itemIds.subList(0, 100);
                        owner.taskDao.linkActions(ownerId, list);
                        itemIds.removeAll(list);
                        continue;
                    }
                    owner.taskDao.linkActions(ownerId, itemIds);
                    break;
                }
            }
        }
    }
}
