/*
 * Replaces the stored actions of one type with a new list, then finishes each saved action. It
 * loads the existing actions of taskType, adds their children for the project and checklist types,
 * caches them through the DAO, then inserts the new actions and appends their ids to results. The
 * old actions are deleted in batches, with their repeats, repeat events and done records, only if
 * no returned id is negative. Finally statusCodes[0] gets 1 or -1, and each inserted action gets
 * its id, its subtasks and its reminder updates.
 */
package app.schedule;

import app.model2.DetailedJourney;
import app.model2.Journey;
import java.util.ArrayList;
import java.util.List;

public final class ActionLoadTask implements Runnable {
    public final ScheduleBuilder owner;
    public final boolean shouldLoad;
    public final String taskType;
    public final List results;
    public final List actions;
    public final Integer[] statusCodes;
    public ActionLoadTask(ScheduleBuilder owner, String taskType, List results, List actions, Integer[] statusCodes) {
        this.owner = owner;
        this.shouldLoad = true;
        this.taskType = taskType;
        this.results = results;
        this.actions = actions;
        this.statusCodes = statusCodes;
    }

    public final void run() {
        List<Journey> existingActions = null;
        if(shouldLoad){
            existingActions = owner.taskDao.getActionsByName(taskType);
            // Projects gain their child actions through collectChildActions, which fills children;
            // checklists gain the actions under each parent that filterVisibleTasks lets through.
            if ("TASK_TYPE_PROJECT".equals(taskType)) {
                List<DetailedJourney> children = new ArrayList<>();
                for (Journey parent : existingActions)
                    owner.collectChildActions(parent.id, taskType, children, true);
                existingActions.addAll(children);
            }else if ("TASK_TYPE_CHECKLIST".equals(taskType)) {
                List<Journey> children = new ArrayList<>();
                for (Journey parent : existingActions)
                    children.addAll(owner.filterVisibleTasks(owner.taskDao.getActionViewsByParent(parent.id), true));
                existingActions.addAll(children);
            }
            owner.taskDao.cacheActions(existingActions);
        }
        // A negative id from the insert marks a failed save, and one such id is enough to keep the
        // old actions in place.
        results.addAll(owner.taskDao.insertAndReturnIds(actions));
        boolean hasSaveErrors = false;
        for(Long result : (List<Long>) results){
            if(result < 0L)
                hasSaveErrors = true;
        }
        if (shouldLoad && !hasSaveErrors && existingActions != null) {
            final List<Long> actionIds = new ArrayList<>();
            for(Journey action : existingActions){
                actionIds.add(action.id);
            }
            if(actionIds.size() > 0){
                // delete in chunks of at most 100 ids
                while(true){
                    // Each pass deletes the first 100 ids and drops them from actionIds, and the
                    // final pass takes what is left, so 250 ids go as 100, 100 and 50.
                    if(actionIds.size() > 100){
                        final List<Long> list = actionIds.subList(0, 100);
                        owner.repeatDao.deleteByActionIds(list);
                        owner.taskDao.deleteActions(list);
                        owner.reminderDao.deleteActionRepeatEvents(list);
                        owner.taskDao.deleteActionDones(list);
                        actionIds.removeAll(list);
                        continue;
                    }
                    owner.repeatDao.deleteByActionIds(actionIds);
                    owner.taskDao.deleteActions(actionIds);
                    owner.reminderDao.deleteActionRepeatEvents(actionIds);
                    owner.taskDao.deleteActionDones(actionIds);
                    break;
                }
            }
        }
        // With no ids at all the status is 1. In the loop below, the first negative id sets -1 and
        // stops, so actions from that index on get no id, subtasks or reminders.
        if(results.size() == 0){
            statusCodes[0] = 1;
        }
        // Actions are paired with ids by position, so results must be empty on entry for each
        // inserted id to land on its own action.
        for(int i = 0; i < results.size(); ++i){
            if((Long) results.get(i) < 0L){
                statusCodes[0] = -1;
                break;
            }
            statusCodes[0] = 1;
            ((Journey) actions.get(i)).id = (Long) results.get(i);
            if (((Journey) actions.get(i)).children != null && !((Journey) actions.get(i)).children.isEmpty())
                owner.saveSubtasks((Journey) actions.get(i), statusCodes);
            owner.updateRemindersForTask((Journey) actions.get(i), (Long) results.get(i));
            owner.updateReminderTimes((Journey) actions.get(i), (Long) results.get(i));
        }
    }
}
