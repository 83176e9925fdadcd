/*
 * Runs through the queued tasks twice. The first pass refreshes each task from its stored state,
 * collects its reminder times and schedules its notifications. The second pass turns every
 * collected time into a reminder event and passes all of them to taskDao.replaceReminders in a
 * single call. The queue list is the caller's own reference, not a copy, so clearing it at the end
 * empties the caller's list too.
 */
package app.tasks;

import app.model.Task2;
import app.model2.Event;
import app.schedule.ScheduleBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 重新计算每个行动的提醒时间，设置提醒并保存对应的事件
public final class CalendarSyncTask implements Runnable {

    public final RecreateAlarmsTask helper;
    public final List actions; //待处理队列
    public final boolean flag;
    public final int level;

    public CalendarSyncTask(RecreateAlarmsTask helper, List actions, boolean flag, int level) {
        this.helper = helper;
        this.actions = actions;
        this.flag = flag;
        this.level = level;
    }

    @Override
    public final void run() {
        for (Task2 task : (List<Task2>)actions) {
            // Planned rows come from a search or buildTaskDetail; the stored view, as for a saved
            // task, gives the reminders, schedule and repeats under the names read below.
            helper.refreshFromStored(task);
            // dates is kept on the task so the second loop can read it without recomputing.
            task.dates = helper.collectReminderTimes(task);
            helper.scheduleNotifications(task, task.dates, true, flag, level);
        }

        ScheduleBuilder builder = helper.actionService;
        ArrayList<Event> events = new ArrayList<>();
        for (Task2 task : (List<Task2>) actions) {
            List<Calendar> dates = task.dates;
            if (dates != null && dates.size() > 0) {
                for (Calendar calendar : task.dates) {
                    events.add(builder.toReminderEvent(task, calendar));
                }
            }
        }
        builder.taskDao.replaceReminders(0L, events, false);

        actions.clear();
    }

}
