/*
 * Deletes one action and the rows tied to it, running as a Runnable against the DAOs held by its
 * ScheduleBuilder owner.
 */
package app.schedule;

public final class ActionCleanupTask implements Runnable {
    public final ScheduleBuilder owner;
    public final int[] result;
    public final long actionId;
    public ActionCleanupTask(ScheduleBuilder owner, int[] result, long actionId) {
        this.owner = owner;
        this.result = result;
        this.actionId = actionId;
    }

    /**
     * Only the count from the action delete reaches the caller, through result[0]; repeats, repeat
     * events, done records and reminders for the same action id are cleared after it.
     */
    public final void run() {
        result[0] = owner.taskDao.deleteAction(actionId);
        owner.repeatDao.deleteByActionId(actionId);
        owner.reminderDao.deleteActionRepeatEvent(actionId);
        owner.taskDao.clearActionDones(actionId);
        owner.taskDao.deleteRemindersByAction(actionId);
    }
}
