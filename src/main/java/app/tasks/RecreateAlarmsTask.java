/*
 * Rebuilds reminder alarms for planned actions in the background. doInBackground reads the 24-hour
 * and week-start settings, then acts on the key of the first list element, or on the key and flags
 * of each Task2 in it. collectReminderTimes and its add*Times helpers expand reminder attachments
 * into concrete local Calendar times. The times are saved through ScheduleBuilder, and
 * scheduleNotifications turns those falling on today into exact AlarmManager broadcasts. Large
 * sets are paged: scheduleBatches starts SearchTasks that answer through onTasksLoadedPaged, which
 * launches a fresh instance per page; onPostExecute reports progress to the SelectionListener and
 * then drops its references.
 */
package app.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.SelectionListener;
import app.model.Attachment;
import app.model.EventSchedule;
import app.model.GoalItem;
import app.model.ListItem;
import app.model.Plan;
import app.model.Task2;
import app.model.TimeblockItem;
import app.model2.DetailedJourney;
import app.model2.Event;
import app.model2.Leg;
import app.model2.Query;
import app.model2.TimeSlot;
import app.schedule.ScheduleParam;
import app.reminders.ReminderHelper;
import app.schedule.RoleGoalPresenter;
import app.schedule.ScheduleBuilder;
import app.schedule.SearchListener;
import app.schedule.TimeblockPresenter;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.activities.NotificationActionsActivity;
import io.torlatia.effectiveone.listeners.ApplicationAlarmReceiver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw AsyncTask whose params are expected to be List<Task2> arrays and whose result is always a
 * Task2. It is also the SearchListener handed to each SearchTask it starts, so an instance can be
 * called back after its own doInBackground has finished.
 */
public final class RecreateAlarmsTask extends AsyncTask implements SearchListener {
    /**
     * Application context used for string resources, intents and the alarm service; set to null in
     * onPostExecute.
     */
    public Context context = EffectiveOne.getAppContext();
    /**
     * Supplies taskDao, reminderDao, the settings repository and the task-building helpers used
     * throughout the task.
     */
    public ScheduleBuilder actionService = new ScheduleBuilder();
    /**
     * Passed to getTaskView and buildTaskDetail; being final, it is the one helper not released in
     * onPostExecute.
     */
    public final RoleGoalPresenter actionCache = new RoleGoalPresenter();
    public ReminderHelper helper = new ReminderHelper();
    /**
     * Serves the settings lookups in doInBackground and the time block lookups in addIntervalTimes
     * and addRepeatTimes.
     */
    public TimeblockPresenter settingsRepository = new TimeblockPresenter();
    /**
     * Receives onRangeChanged from onPostExecute and is then set to null; it is also passed on to
     * every page task created in onTasksLoadedPaged.
     */
    public SelectionListener resultCallback;
    public RecreateAlarmsTask(SelectionListener controller) {
        this.resultCallback = controller;
    }

    /**
     * Of the SearchListener callbacks, only onTasksLoadedPaged does any work here; the others
     * ignore their results.
     */
    @Override
    public final void onNotesLoaded(List<ListItem> list, boolean empty) {

    }

    @Override
    public final void onTasksLoaded(List<Task2> list, boolean empty) {

    }

    @Override
    public final void onTasksLoadedPaged(List<Task2> tasks, boolean isNew, int dataSize, int start, int end) {
        // A null or empty page starts nothing, so it produces no onRangeChanged report.
        if (tasks != null && tasks.size() > 0) {

            // Each page gets its own instance because an AsyncTask executes only once; the shared
            // callback lets every page report its progress.
            AsyncTask task = new RecreateAlarmsTask(resultCallback);
            // doInBackground only receives the list, so the paging numbers ride on its first
            // element. The key routes the list into the RECREATE_ALARM_REMINDERS branch, which
            // copies count, weight and position into its result.
            tasks.get(0).key = "RECREATE_ALARM_REMINDERS";
            tasks.get(0).count = dataSize;
            tasks.get(0).weight = start;
            tasks.get(0).position = end;
            // THREAD_POOL_EXECUTOR lets page tasks run in parallel rather than queue behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(THREAD_POOL_EXECUTOR, new List[]{tasks});
        }
    }

    @Override
    public final void onEventsLoaded(List<GoalItem> actions, boolean isNew) {

    }

    @Override
    public final void onTaskListUpdated(List<Task2> taskList, boolean isLoadingMore) {

    }

    @Override
    public final void onSearchResults(Plan result) {

    }

    /**
     * Reads each reminder attachment's label case-insensitively: url carries a date and mimeType
     * carries a time or a signed interval. A null action or an action without links gives an empty
     * list, and unknown labels add nothing. Synchronized on the task instance, the same monitor
     * that scheduleNotifications locks.
     */
    public final synchronized List<Calendar> collectReminderTimes(Task2 action) {
        ArrayList<Calendar> result = new ArrayList<>();
        if (action != null && action.links != null && action.links.size() > 0) {
            for (Attachment reminder : action.links) {
                if ("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(reminder.label)) {
                    // A missing date skips only this reminder; the loop goes on with the next one.
                    if(reminder.url == null || reminder.url.isEmpty()) continue;
                    Calendar remindrerCal = DateTimeUtils.parseUtcCalendar(reminder.url, null);
                    // The date is parsed as UTC and copied into the local zone, so the hour and
                    // minute set below are local wall-clock values.
                    remindrerCal = DateTimeUtils.copyInLocalZone(remindrerCal);
                    String time = DateTimeUtils.formatUtcTimeToLocal(reminder.mimeType);
                    if(time == null || time.isEmpty()) continue;
                    int hr = DateTimeUtils.parseHour(time);
                    String minString = DateTimeUtils.getMinutesPart(time);
                    // A minute part that isn't numeric throws NumberFormatException out of the
                    // whole method, losing the times already gathered.
                    int min = Integer.parseInt(minString);
                    remindrerCal.set(Calendar.HOUR_OF_DAY, hr);
                    remindrerCal.set(Calendar.MINUTE, min);
                    remindrerCal.set(Calendar.SECOND, 0);
                    remindrerCal.set(Calendar.MILLISECOND, 0);
                    result.add(remindrerCal);
                } else if ("REMINDER_TYPE_ON_SCHEDULED_DATE".equalsIgnoreCase(reminder.label)) {
                    if (action.modifiedDate != null) {
                        addScheduledTimes(action, result, reminder.mimeType);
                        if (action.schedules != null && action.schedules.size() > 0) {
                            addRepeatTimes(action, result, reminder);
                        }
                    } else if (action.schedules != null && action.schedules.size() > 0) {
                        addRepeatTimes(action, result, reminder);
                    }

                } else if ("INTERVAL_REMINDER_TYPE".equalsIgnoreCase(reminder.label)) {
                    // addIntervalTimes returns at once when modifiedDate is null, so repeats are
                    // added only in that case, as the sole source of times.
                    addIntervalTimes(action, result, reminder.mimeType);
                    if (action.modifiedDate == null && action.schedules != null && action.schedules.size() > 0) {
                        addRepeatTimes(action, result, reminder);
                    }

                } else if ("REMINDER_TYPE_ON_REPEATS_DATE".equalsIgnoreCase(reminder.label)) {
                    if (action.schedules != null && action.schedules.size() > 0) {
                        addRepeatTimes(action, result, reminder);
                    }

                } else if ("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equalsIgnoreCase(reminder.label)) {
                    if (action.modifiedDate != null) {
                        addScheduledTimes(action, result, reminder.mimeType);
                        if (action.schedules != null && action.schedules.size() > 0) {
                            addRepeatTimes(action, result, reminder);
                        }
                    } else if (action.schedules != null && action.schedules.size() > 0) {
                        addRepeatTimes(action, result, reminder);
                    }

                } else if ("REMINDER_TYPE_TODAY".equalsIgnoreCase(reminder.label)
                        || "REMINDER_TYPE_TOMORROW".equalsIgnoreCase(reminder.label)
                        || "REMINDER_TYPE_COMING_MON".equalsIgnoreCase(reminder.label)
                        || "REMINDER_TYPE_COMING_SAT".equalsIgnoreCase(reminder.label)
                        || "REMINDER_TYPE_COMING_SUN".equalsIgnoreCase(reminder.label)) {
                    // Relative labels store their already-resolved date in url, so they are
                    // handled like an explicit date.
                    if(reminder.url == null) continue;
                    if (reminder.url.isEmpty()) continue;
                    Calendar remindrerCal = DateTimeUtils.parseUtcCalendar(reminder.url, null);
                    remindrerCal = DateTimeUtils.copyInLocalZone(remindrerCal);
                    String time = DateTimeUtils.formatUtcTimeToLocal(reminder.mimeType);
                    // Unlike the explicit-date branch, only a null time string is skipped here,
                    // not an empty one.
                    if (time != null) {
                        int hr = DateTimeUtils.parseHour(time);
                        // Takes the two characters after the first colon: "14:05" gives "05", so
                        // minute 5.
                        String minString = time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3);
                        int min = Integer.valueOf(minString);
                        remindrerCal.set(Calendar.HOUR_OF_DAY, hr);
                        remindrerCal.set(Calendar.MINUTE, min);
                        remindrerCal.set(Calendar.SECOND, 0);
                        remindrerCal.set(Calendar.MILLISECOND, 0);
                        result.add(remindrerCal);
                    }

                }
            }
        }
        return result;
    }

    /**
     * Returns the stored planned-action count, and does nothing when it is 0. With 300 planned
     * actions the threshold is 300 * 70 / 100 = 210, so a list of 150 goes straight to
     * CalendarSyncTask. A list of 210 or more, or a null list, starts paged searching instead.
     */
    public final int scheduleBatches(List<Task2> actions, boolean is24HrFormat, int startDayOfWeek) {
        int count = actionService.taskDao.countScheduledActions();
        if (count != 0) {
            // a given list under 70% of the planned count is processed directly, otherwise planned actions are searched in batches
            if (actions == null || actions.size() >= (count * 70 / 100)) {
                int fetchSize = 200;
                // Pages of 200: 450 planned actions start three SearchTasks at offsets 0, 200 and
                // 400. plan.year carries the page size, month the offset and count the total; each
                // page comes back through onTasksLoadedPaged.
                for (int i = 0; i < count; i += fetchSize) {
                    // Each SearchTask gets this instance as its listener, so this instance must
                    // stay usable until its pages arrive.
                    AsyncTask<Plan, String, Plan> task = new SearchTask(context, this);
                    Plan plan = new Plan();
                    plan.year = fetchSize;
                    plan.month = i;
                    plan.count = count;
                    plan.name = "SEARCH_TYPE_PLANNED";
                    plan.status = 0;
                    // execute runs on AsyncTask's default serial executor, so the page searches
                    // run one after another.
                    task.execute(new Plan[]{plan});
                }

            } else {
                // The given list is handed over together with both settings; the alarm work for it
                // then happens inside CalendarSyncTask, not here.
                AppUtils.runWhenMemoryAvailable(new CalendarSyncTask(this, actions, is24HrFormat, startDayOfWeek));
            }
        }
        return count;
    }

    /**
     * Builds a base time of day on the schedule start, shifts it by a signed millisecond offset,
     * then repeats this for each further day up to createdDate. Nothing is added when modifiedDate
     * or intervalInfo is null.
     */
    public final void addIntervalTimes(Task2 action, List<Calendar> list, String intervalInfo) {
        if (action.modifiedDate == null || intervalInfo == null) return;

        Calendar scheduleTimeCal = DateTimeUtils.copyInLocalZone(action.modifiedDate);
        scheduleTimeCal.set(Calendar.HOUR, 0);
        scheduleTimeCal.set(Calendar.MINUTE, 0);
        scheduleTimeCal.set(Calendar.SECOND, 0);
        scheduleTimeCal.set(Calendar.MILLISECOND, 0);

        // Lookup order for the base time: the SCHEDULE_DAY option, then the REPEAT_DAY option,
        // then a time block id taken from subtitle or from the first schedule's summary.
        ScheduleParam optionParam = (action.options != null) ? action.options.get("SCHEDULE_DAY_TIME_BLOCK") : null;
        if (optionParam == null) {
            optionParam = (action.options != null) ? action.options.get("REPEAT_DAY_TIME_BLOCK") : null;
        }
        String tb = null;
        if (optionParam == null) {
            tb = (action.subtitle != null) ? action.subtitle : (action.schedules != null && action.schedules.size() > 0) ? action.schedules.get(0).summary : null;
            if (tb != null) {
                TimeblockItem item = settingsRepository.loadTimeblockById(tb);
                tb = (item != null) ? item.time : null;
            }
        } else {
            tb = optionParam.startTime;
        }

        // hour -1 means no hour was found; it becomes midnight wherever it is applied.
        int hour = -1;
        int minute = 0;

        try {
            if (optionParam != null) {
                tb = DateTimeUtils.toTwentyFourHourTime(tb);
            }
        } catch (ParseException e) {
            // On a ParseException the exception is printed and recorded in Crashlytics, and tb
            // keeps its unconverted value, which is then parsed as it stands.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Hour and minute are read only when an option supplied the start time.
        if (optionParam != null) {
            hour = DateTimeUtils.parseHour(tb);
            if (tb != null && !tb.isEmpty())
                minute = Integer.parseInt(DateTimeUtils.getMinutesPart(tb));
        }

        scheduleTimeCal.set(Calendar.HOUR_OF_DAY, hour == -1 ? 0 : hour);
        scheduleTimeCal.set(Calendar.MINUTE, minute);
        scheduleTimeCal.set(Calendar.SECOND, 0);
        scheduleTimeCal.set(Calendar.MILLISECOND, 0);

        Calendar diff = DateTimeUtils.getEpoch();
        Calendar reminderTime = DateTimeUtils.getEpoch();
        // The sign characters are removed before parsing, so "+900000" and "-900000" both give
        // 900000 here; the sign is checked below. Any other non-digit character throws
        // NumberFormatException.
        reminderTime.setTimeInMillis(Long.valueOf(intervalInfo.replace("+", "").replace("-", "")));
        // diff holds the parsed millis minus the millis of a fresh getEpoch() calendar; that
        // amount is what gets added to or subtracted from the base time.
        diff.setTimeInMillis(reminderTime.getTimeInMillis() - DateTimeUtils.getEpoch().getTimeInMillis());

        // A '+' shifts later and a '-' earlier; an unsigned value appends the base time unchanged.
        // Because contains is used, a '+' anywhere in the string selects the add branch.
        if (intervalInfo.contains("+")) {
            list.add(DateTimeUtils.addTimeOfDay(scheduleTimeCal, diff));
        } else if (intervalInfo.contains("-")) {
            list.add(DateTimeUtils.subtractTimeOfDay(scheduleTimeCal, diff));
        } else {
            list.add(scheduleTimeCal);
        }

        // createdDate holds the schedule end, as refreshFromStored fills it.
        Calendar endDate = action.createdDate;
        if (endDate != null) {
            int days = DateTimeUtils.daysBetween(action.modifiedDate, endDate);
            // Counts down: if daysBetween gives 3, the days start+3, start+2 and start+1 are
            // appended in that order after the first-day entry. A count of 0 or less adds none.
            for (int i = days; i > 0; i--) {
                // The clone keeps add(DAY_OF_MONTH) from moving action.modifiedDate itself.
                Calendar schedule = (Calendar) action.modifiedDate.clone();
                schedule.add(Calendar.DAY_OF_MONTH, i);
                schedule = DateTimeUtils.copyInLocalZone(schedule);
                schedule.set(Calendar.HOUR_OF_DAY, hour == -1 ? 0 : hour);
                schedule.set(Calendar.MINUTE, minute);
                if (intervalInfo.contains("+")) {
                    list.add(DateTimeUtils.addTimeOfDay(schedule, diff));
                } else if (intervalInfo.contains("-")) {
                    list.add(DateTimeUtils.subtractTimeOfDay(schedule, diff));
                } else {
                    list.add(schedule);
                }
            }
        }

    }

    /**
     * Converts the reminder time of day from UTC to local and adds it on the schedule start and on
     * each following day through createdDate. When the converted time is null nothing is added at
     * all, not even for the later days.
     */
    public final void addScheduledTimes(Task2 action, List<Calendar> list, String time) {
        if (action.modifiedDate == null) return;

        Calendar calendar = DateTimeUtils.copyInLocalZone(action.modifiedDate);

        int hour = 0;
        int min = 0;
        // The parameter is overwritten, so the time check inside the day loop tests the converted
        // value.
        time = DateTimeUtils.formatUtcTimeToLocal(time);
        if (time != null) {
            hour = DateTimeUtils.parseHour(time);
            String minString = time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3);
            min = Integer.valueOf(minString);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            list.add(calendar);
        }
        Calendar dueDate = action.createdDate;
        if (dueDate != null) {
            // Uses the same descending day count as addIntervalTimes, appending start+days first
            // and start+1 last.
            int days = DateTimeUtils.daysBetween(action.modifiedDate, dueDate);
            for (int i = days; i > 0; i--) {
                Calendar schedule = (Calendar) action.modifiedDate.clone();
                schedule.add(Calendar.DAY_OF_MONTH, i);
                schedule = DateTimeUtils.copyInLocalZone(schedule);
                if (time != null) {
                    schedule.set(Calendar.HOUR_OF_DAY, hour);
                    schedule.set(Calendar.MINUTE, min);
                    schedule.set(Calendar.SECOND, 0);
                    schedule.set(Calendar.MILLISECOND, 0);
                    list.add(schedule);
                }
            }
        }
    }

    /**
     * Adds repeat-based reminders for the first schedule only, using today as the reference day;
     * the DateTimeUtils helpers may append several times. Once past the guards, it also sets
     * action.quota to that schedule's startMillis, whatever the repeat type.
     */
    public final void addRepeatTimes(Task2 action, List<Calendar> list, Attachment reminder) {
        Calendar today = DateTimeUtils.getNow();
        // Returns early when there is no time string or no first schedule. It also returns when
        // daysBetween from now to the first schedule's alarmDate is positive, so repeats whose
        // alarm date lies ahead by that measure add nothing yet.
        if (reminder.mimeType == null || action.schedules == null || action.schedules.size() <= 0
                || action.schedules.get(0) == null
                || (DateTimeUtils.daysBetween(today, DateTimeUtils.copyInLocalZone(action.schedules.get(0).alarmDate)) > 0))
            return;
        String time = null;
        Calendar diff = null;
        int hour = -1;
        int min = 0;
        // This check is case-sensitive, while collectReminderTimes matches labels ignoring case;
        // an interval label in other case takes the else branch.
        if ("INTERVAL_REMINDER_TYPE".equals(reminder.label)) {
            ScheduleParam optionParam = (action.options != null) ? action.options.get("SCHEDULE_DAY_TIME_BLOCK") : null;
            if (optionParam == null) {
                optionParam = (action.options != null) ? action.options.get("REPEAT_DAY_TIME_BLOCK") : null;
            }
            if (optionParam == null) {
                time = (action.subtitle != null) ? action.subtitle : (action.schedules != null && action.schedules.size() > 0) ? action.schedules.get(0).summary : null;
                if (time != null) {
                    TimeblockItem item = settingsRepository.loadTimeblockById(time);
                    if (item != null)
                        time = item.time;
                    else time = null;
                }
            } else {
                time = optionParam.startTime;
            }

            try {
                if (optionParam != null) {
                    time = DateTimeUtils.toTwentyFourHourTime(time);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (optionParam != null) {
                hour = DateTimeUtils.parseHour(time);
                if (time != null && !time.isEmpty())
                    min = Integer.parseInt(DateTimeUtils.getMinutesPart(time));
            }

            // Unlike addIntervalTimes, the fallback to midnight happens before the offset is
            // applied.
            if(hour == -1) hour = 0;
            today.set(Calendar.HOUR_OF_DAY, hour);
            today.set(Calendar.MINUTE, min);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            diff = DateTimeUtils.getEpoch();
            Calendar reminderTime = DateTimeUtils.getEpoch();
            reminderTime.setTimeInMillis(Long.valueOf(reminder.mimeType.replace("+", "").replace("-", "")));
            diff.setTimeInMillis(reminderTime.getTimeInMillis() - DateTimeUtils.getEpoch().getTimeInMillis());
            // The offset is applied to today's base time and the shifted hour and minute are read
            // back. The offset is thus folded into hour and min for the branches below; an
            // unsigned value leaves today unchanged.
            if (reminder.mimeType.contains("+")) {
                today = (Calendar) DateTimeUtils.addTimeOfDay(today, diff).clone();
            } else if (reminder.mimeType.contains("-")) {
                today = (Calendar) DateTimeUtils.subtractTimeOfDay(today, diff).clone();
            }
            hour = today.get(Calendar.HOUR_OF_DAY);
            min = today.get(Calendar.MINUTE);
        } else {
            // For non-interval labels the reminder's own time string is converted from UTC to
            // local; min stays 0 when that string is null or empty.
            time = DateTimeUtils.formatUtcTimeToLocal(reminder.mimeType);
            hour = DateTimeUtils.parseHour(time);
            if (time != null && !time.isEmpty())
                min = Integer.parseInt(DateTimeUtils.getMinutesPart(time));

        }
        EventSchedule schedule = action.schedules.get(0);
        // This assignment runs for every repeat type that gets this far, even when the branch
        // below then returns without adding anything.
        action.quota = schedule.startMillis;
        // schedule.title selects the repeat type and location holds a date or a comma-separated
        // list of days. The until types require a non-empty color, and an unknown title adds
        // nothing.
        if ("REPEATS_ON_DATE".equalsIgnoreCase(schedule.title)) {
            if (schedule.location == null || schedule.location.isEmpty()) return;
            Calendar alarmTime = DateTimeUtils.parseUtcCalendar(schedule.location, null);
            alarmTime = DateTimeUtils.copyInLocalZone(alarmTime);
            // diff is non-null only for interval reminders, so only they shift this date; the hour
            // and minute set next then replace the shifted time of day.
            if (diff != null) {
                if (reminder.mimeType.contains("+")) {
                    alarmTime = (Calendar) DateTimeUtils.addTimeOfDay(alarmTime, diff).clone();
                } else if (reminder.mimeType.contains("-")) {
                    alarmTime = (Calendar) DateTimeUtils.subtractTimeOfDay(alarmTime, diff).clone();
                }
            }
            alarmTime.set(Calendar.HOUR_OF_DAY, hour);
            alarmTime.set(Calendar.MINUTE, min);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
            list.add(alarmTime);

        } else if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(schedule.title)) {
            if (schedule.location == null || schedule.location.isEmpty()) return;
            DateTimeUtils.addMatchingWeekdays(list, today, hour, min, schedule.location.split(","));

        } else if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(schedule.title)) {
            if (schedule.location == null || schedule.location.isEmpty()) return;
            DateTimeUtils.addMatchingWeekdays(list, today, hour, min, schedule.location.split(","));

        } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(schedule.title)) {
            if (schedule.color == null || schedule.color.isEmpty()) return;
            DateTimeUtils.addTimeOnDate(list, today, hour, min);

        } else if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(schedule.title)) {
            if (schedule.color == null || schedule.color.isEmpty()) return;
            DateTimeUtils.addTimeOnDate(list, today, hour, min);

        } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(schedule.title)) {
            if (schedule.location == null || schedule.location.isEmpty()) return;
            // Only the first token has its spaces removed; the other tokens are passed on exactly
            // as split.
            String[] days = schedule.location.split(",");
            if (days.length > 0) {
                days[0] = days[0].replace(" ", "").trim();
            }
            DateTimeUtils.addMatchingWeekdays(list, today, hour, min, days);

        } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(schedule.title)) {
            if (schedule.location == null || schedule.location.isEmpty()) return;
            String[] days = schedule.location.split(",");
            if (days.length > 0) {
                days[0] = days[0].replace(" ", "").trim();
            }
            DateTimeUtils.addMatchingDaysOfMonth(list, today, hour, min, days);

        } else if ("REPEATS_EVERYDAY".equalsIgnoreCase(schedule.title)) {
            // Everyday repeats need neither a location nor a color.
            DateTimeUtils.addTimeOnDate(list, today, hour, min);

        }
    }

    /**
     * Refreshes task2 in place from the stored view of the action whose id is elapsedMillis; when
     * no view is found, task2 stays unchanged. Links, schedules and the other copied fields set on
     * task2 earlier are overwritten.
     */
    public final void refreshFromStored(Task2 task2){
        Task2 task = actionService.getTaskView(task2.elapsedMillis, actionCache, DateTimeUtils.getNow(), false);
        if (task != null) {
            // The stored view carries ScheduleBuilder.buildTaskDetail's names.
            task2.quota = task.repeatId;
            task2.expiresAt = task.reminderId;
            task2.description = task.description;
            task2.name = task.name;
            // modifiedDate and createdDate receive the schedule start and end, which the add*Times
            // methods read.
            task2.modifiedDate = task.scheduleStart;
            task2.createdDate = task.scheduleEnd;
            task2.schedules = task.repeats;
            task2.subtitle = task.timeBlockId;
            task2.summary = task.summary;
            task2.links = task.reminders;
            task2.url = task.extraInfo;
            task2.options = task.options;
        }
    }

    /**
     * Arms an exact alarm broadcast for reminder times that fall on the current day. When isUpdate
     * is set, the alarm already registered for the action is cancelled before being armed again.
     */
    public final void scheduleNotifications(Task2 task, List<Calendar> list, boolean isUpdate, boolean is24HrFormat, int startDayOfWeek) {
        synchronized (this) {
            // The icon is chosen by comparing task.name with the localized type names; it is 0
            // when none matches.
            int iconId = context.getString(R.string.TASK_TYPE_SINGLE_TASK).equalsIgnoreCase(task.name) ? R.drawable.ic_task_done : context.getString(R.string.TASK_TYPE_CHECKLIST).equalsIgnoreCase(task.name) ? R.drawable.ic_checklist : context.getString(R.string.TASK_TYPE_PROJECT).equalsIgnoreCase(task.name) ? R.drawable.ic_project : 0;
            Calendar calendarNow = DateTimeUtils.getNow();

            for (Calendar reminderTime : list) {
                // Null entries and times on any other day than today are skipped, so future dates
                // in the list are ignored here.
                if (reminderTime == null || !DateTimeUtils.isSameDay(calendarNow, reminderTime)) continue;

                // The same notificationId goes into every intent built for this reminder; action
                // id 42 gives 142, with the long truncated to int.
                int notificationId = (int) (task.elapsedMillis + 100);
                Intent notificationIntent = new Intent(context, DashboardActivity.class);
                notificationIntent.putExtra("actionId", task.elapsedMillis);
                notificationIntent.putExtra("actionTypeId", task.name);
                notificationIntent.putExtra("actionSelectedDate", reminderTime);
                notificationIntent.putExtra("notificationId", notificationId);
                notificationIntent.putExtra("redirectToActionFragment", true);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                PendingIntent pendingIntent;
                // From Android 12 (S) a mutability flag is required, so FLAG_IMMUTABLE is added
                // there. FLAG_ONE_SHOT lets the content intent be sent once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    pendingIntent = PendingIntent.getActivity(context, (int) task.elapsedMillis, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                else pendingIntent = PendingIntent.getActivity(context, (int) task.elapsedMillis, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                notificationIntent = new Intent(context, NotificationActionsActivity.class);
                notificationIntent.putExtra("actionId", task.elapsedMillis);
                notificationIntent.putExtra("actionTypeId", task.name);
                notificationIntent.putExtra("actionSelectedDate", reminderTime);
                notificationIntent.putExtra("notificationId", notificationId);
                notificationIntent.putExtra("NOTIFICATION_ACTION_TYPE", "NOTIFICATION_ACTION_COMPLETE");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent completeIntent;
                // The three NotificationActionsActivity intents differ only in their extras, which
                // PendingIntent matching ignores, so distinct request codes keep them apart. With
                // action id 5 and a reminder at 1000 ms, complete gets -(int)(5 - 1000 - 100) =
                // 1095, tomorrow 1195 and later 1295; the long is cast to int before negating.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    completeIntent = PendingIntent.getActivity(context, (int) (task.elapsedMillis - reminderTime.getTimeInMillis() - 100) *(-1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else completeIntent = PendingIntent.getActivity(context, (int) (task.elapsedMillis - reminderTime.getTimeInMillis() - 100) *(-1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationIntent = new Intent(context, NotificationActionsActivity.class);
                notificationIntent.putExtra("actionId", task.elapsedMillis);
                notificationIntent.putExtra("notificationId", notificationId);
                notificationIntent.putExtra("actionName", task.description);
                notificationIntent.putExtra("actionSelectedDate", reminderTime);
                notificationIntent.putExtra("actionTypeId", task.name);
                notificationIntent.putExtra("roleImagePath", task.url);
                notificationIntent.putExtra("NOTIFICATION_ACTION_TYPE", "NOTIFICATION_ACTION_TOMORROW");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent tomorrowIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    tomorrowIntent = PendingIntent.getActivity(context, (int) (task.elapsedMillis - reminderTime.getTimeInMillis() - 200) *(-1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else tomorrowIntent = PendingIntent.getActivity(context, (int) (task.elapsedMillis - reminderTime.getTimeInMillis() - 200) *(-1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationIntent = new Intent(context, NotificationActionsActivity.class);
                notificationIntent.putExtra("actionId", task.elapsedMillis);
                notificationIntent.putExtra("actionName", task.description);
                notificationIntent.putExtra("actionTypeId", task.name);
                notificationIntent.putExtra("roleImagePath", task.url);
                notificationIntent.putExtra("notificationId", notificationId);
                notificationIntent.putExtra("is24HoursFormat", is24HrFormat);
                notificationIntent.putExtra("startDayOfWeek", startDayOfWeek);
                notificationIntent.putExtra("NOTIFICATION_ACTION_TYPE", "NOTIFICATION_ACTION_LATER");
                // CLEAR_TASK together with NEW_TASK clears any existing task of that activity
                // before it starts.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent laterIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    laterIntent = PendingIntent.getActivity(context, (int) (task.elapsedMillis - reminderTime.getTimeInMillis() - 300) *(-1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else laterIntent = PendingIntent.getActivity(context, (int) (task.elapsedMillis - reminderTime.getTimeInMillis() - 300) *(-1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The title defaults to the single-task text; the literal type key in task.name
                // switches it to the project or checklist title.
                String notificationTitle = context.getString(R.string.TASK_TYPE_SINGLE_TASK).concat(" ").concat(context.getString(R.string.task_emoji_decimal_code));
                if ("TASK_TYPE_PROJECT".equals(task.name)) {
                    notificationTitle = context.getString(R.string.TASK_TYPE_PROJECT).concat(" ").concat(context.getString(R.string.project_emoji_decimal_code));
                } else if ("TASK_TYPE_CHECKLIST".equals(task.name)) {
                    notificationTitle = context.getString(R.string.TASK_TYPE_CHECKLIST).concat(" ").concat(context.getString(R.string.checklist_emoji_decimal_code));
                }
                Intent notificationReceiver = new Intent(context, ApplicationAlarmReceiver.class);
                notificationReceiver.setAction("SEND_REMINDER_NOTIFICATION");
                notificationReceiver.putExtra("ACTION_ID_FOR_NOTIFICATION", task.elapsedMillis);
                notificationReceiver.putExtra("notificationId", notificationId);
                notificationReceiver.putExtra("NOTIFICATION_TITLE", notificationTitle);
                notificationReceiver.putExtra("actionName", task.description);
                notificationReceiver.putExtra("roleImagePath", task.url);
                notificationReceiver.putExtra("reminderTime", reminderTime.getTimeInMillis());
                notificationReceiver.putExtra("ACTION_TYPE_ICON_FOR_NOTIFICATION", iconId);
                notificationReceiver.putExtra("PENDING_INTENT_FOR_NOTIFICATION", pendingIntent);
                notificationReceiver.putExtra("COMPLETE_INTENT_FOR_NOTIFICATION", completeIntent);
                notificationReceiver.putExtra("TOMORROW_INTENT_FOR_NOTIFICATION", tomorrowIntent);
                notificationReceiver.putExtra("LATER_INTENT_FOR_NOTIFICATION", laterIntent);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent intentServiceToCall;
                // The request code is the action id, so every reminder time of one action maps to
                // the same broadcast PendingIntent. FLAG_UPDATE_CURRENT replaces its extras and
                // each setExact replaces the alarm set before, so the last same-day time in the
                // list is the one left armed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    intentServiceToCall = PendingIntent.getBroadcast(context, (int) task.elapsedMillis, notificationReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else intentServiceToCall = PendingIntent.getBroadcast(context, (int) task.elapsedMillis, notificationReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

                // With isUpdate the alarm already registered under the action id as request code
                // is cancelled, and that same PendingIntent is armed again below with the new
                // time; otherwise it is armed directly, so each action keeps its own alarm.
                if (isUpdate && intentServiceToCall != null) {
                    alarmManager.cancel(intentServiceToCall);
                }

                // setExactAndAllowWhileIdle still fires while the device is idle in Doze. It is
                // used only from Android 6 (M) and only for times isLateNight accepts; all other
                // times use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DateTimeUtils.isLateNight(reminderTime.getTimeInMillis())) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderTime.getTimeInMillis(), intentServiceToCall);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderTime.getTimeInMillis(), intentServiceToCall);
                }
            }
        }
    }

    /**
     * Only the first list in params is read. A list tagged RECREATE_ALARM_REMINDERS, from
     * onTasksLoadedPaged, is a page to sync; otherwise each Task2 is handled by its key or by its
     * pinned, locked and recurring flags. Every call returns a Task2 with createdAt 1, the last
     * key seen, and attempts holding the planned count when one was fetched.
     */
    @Override
    public final Object doInBackground(Object[] task) {
        // Arrays.copyOf into List[] yields a typed array; a non-List element throws
        // ArrayStoreException.
        List<Task2>[] args = Arrays.copyOf(task, task.length, List[].class);
        int attempts = 0;
        String key = null;
        Task2 result = new Task2();
        if (args != null && args.length > 0) {
            boolean is24HrFormat = false;
            Query setting = settingsRepository.getSettingByKey("TIME_FORMAT_24_HOURS");
            if (setting != null && "YES".equals(setting.keyword)) {
                is24HrFormat = true;
            }
            // Monday is the default when no START_DAY_OF_WEEK setting is cached.
            int startDayOfWeek = Calendar.MONDAY;
            List<Query> settings = settingsRepository.getCachedListForKey("START_DAY_OF_WEEK");
            if (settings != null && settings.size() > 0) {
                startDayOfWeek = DateTimeUtils.parseWeekdayNumber(settings.get(0).keyword);
            }

            if (args[0] != null && args[0].size() > 0 && "RECREATE_ALARM_REMINDERS".equals(args[0].get(0).key)) {
                key = args[0].get(0).key;
                // weight and position carry the page start and end and count carries the total;
                // onPostExecute reports all three.
                result.count = args[0].get(0).count;
                result.weight = args[0].get(0).weight;
                result.position = args[0].get(0).position;

                List<Task2> tasks = args[0];
                AppUtils.runWhenMemoryAvailable(new CalendarSyncTask(this, tasks, is24HrFormat, startDayOfWeek));
            } else {
                for (Task2 task2 : args[0]) {
                    // Each item overwrites key, so the result carries the key of the last item
                    // processed.
                    key = task2.key;
                    if ("LOAD_DAILY_REMINDER_NOTIFICATION".equalsIgnoreCase(task2.key)) {
                        // The reminder date is formatted as a UTC date string to look up that
                        // day's events. A null string skips the event pass and goes straight to
                        // the planned-actions pass below.
                        String date = DateTimeUtils.formatUtcDate(task2.reminderDate);
                        List<Task2> planned = new ArrayList<>();
                        if (date != null) {
                            List<Event> events = actionService.taskDao.loadEventsForDate(date);
                            if (events != null && events.size() > 0) {
                                Query timeFormat = actionService.repository.getSettingByKey("TIME_FORMAT_24_HOURS");
                                boolean eventsIn24Hours = timeFormat != null && "YES".equals(timeFormat.keyword);
                                // reminder dates grouped by action id
                                HashMap<Long, List<Calendar>> datesByAction = new HashMap<>();
                                for (Event event : events) {
                                    if (event != null) {
                                        // Events are grouped by timestamp, which the next loop
                                        // uses as the action id for getActionViewById. Several
                                        // events with the same timestamp merge their reminder
                                        // times into a single list.
                                        if (datesByAction.containsKey(event.timestamp)) {
                                            datesByAction.get(event.timestamp).addAll(actionService.getReminderTimes(event));
                                            continue;
                                        }
                                        datesByAction.put(event.timestamp, actionService.getReminderTimes(event));
                                    }
                                }
                                if (datesByAction.size() > 0) {
                                    for (Map.Entry<Long, List<Calendar>> entry : datesByAction.entrySet()) {
                                        DetailedJourney journey = actionService.taskDao.getActionViewById(entry.getKey());
                                        // Only open actions (IS_ACTIVE 0) get notifications.
                                        if (journey != null && journey.count == 0) {
                                            List<TimeSlot> slots = actionService.taskDao.getActionDoneEventsByAction(journey.id);
                                            // A copy is filtered, so removing dates does not
                                            // disturb the list being iterated.
                                            ArrayList<Calendar> dates = new ArrayList<>();
                                            dates.addAll(entry.getValue());
                                            if (slots != null && !slots.isEmpty()) {
                                                // drop dates that fall on a stored slot day
                                                for (Calendar calendar : entry.getValue()) {
                                                    for (TimeSlot slot : slots) {
                                                        if (slot != null && DateTimeUtils.daysBetween(DateTimeUtils.copyInLocalZone(slot.day), calendar) == 0) {
                                                            dates.remove(calendar);
                                                        }
                                                    }
                                                }
                                            }
                                            // A minimal Task2 holding id, type, description, image
                                            // path and dates is all that scheduleNotifications
                                            // reads.
                                            Task2 plannedTask = new Task2();
                                            plannedTask.elapsedMillis = journey.id;
                                            plannedTask.name = journey.code;
                                            plannedTask.description = journey.name;
                                            plannedTask.url = journey.extraInfo;
                                            plannedTask.dates = dates;
                                            planned.add(plannedTask);
                                        }
                                    }
                                }
                            }
                        }
                        for (Task2 plannedTask : planned) {
                            // isUpdate true cancels each action's registered alarm before arming
                            // its filtered times.
                            scheduleNotifications(plannedTask, plannedTask.dates, true, is24HrFormat, startDayOfWeek);
                        }

                        // Next, every visible planned action is rebuilt and handed to
                        // scheduleBatches, which may start paged searches; its returned count
                        // becomes attempts.
                        List<DetailedJourney> planned_actions = actionService.taskDao.loadPlannedActions();
                        planned_actions = actionService.filterVisibleTasks(planned_actions, false);
                        List<Task2> actions = null;
                        if (planned_actions != null) {
                            boolean is24Hours = actionService.isIn24HourFormat();
                            actions = new ArrayList<>();
                            for (DetailedJourney journey : planned_actions) {
                                actions.add(actionService.buildTaskDetail(journey, null, actionCache, false, is24Hours, true, false));
                            }
                        }
                        if (actions != null)
                            attempts = scheduleBatches(actions, is24HrFormat, startDayOfWeek);

                    } else if ("INSERT_SNOOZE_REMINDER_EVENT".equalsIgnoreCase(task2.key)) {
                        List<Calendar> calendars = new ArrayList<>();
                        // A snooze stores and arms exactly the one given reminderDate, without
                        // cancelling any alarm first.
                        calendars.add(task2.reminderDate);
                        actionService.saveReminderTimes(task2, calendars, false);
                        scheduleNotifications(task2, calendars, false, is24HrFormat, startDayOfWeek);

                    } else if ("GET_ACTIONS_COUNT_RECREATE_ALARMS_IN_BATCHES".equals(task2.key)) {
                        // A null list always takes the paged path when anything is planned.
                        // attempts is then the planned count; 0 lets onPostExecute report
                        // completion at once.
                        attempts = scheduleBatches(null, is24HrFormat, startDayOfWeek);
                        task2.attempts = attempts;

                        if(task2.starred){
                            AppDataSeeder.createTrainingGoal();
                        }
                    } else if ((task2.pinned || task2.locked || task2.recurring)) {
                        // Recurring or locked tasks reload their reminder items from the stored
                        // repeat events; links becomes null when there are none.
                        if (task2.recurring || task2.locked) {
                            List<Leg> r = actionService.reminderDao.getActionRepeatEventsByAction(task2.elapsedMillis);
                            ArrayList<Attachment> list = null;
                            if(r != null && r.size() > 0) {
                                list = new ArrayList<>();
                                list.addAll(actionService.toReminderItems(r, actionService.isIn24HourFormat(), false));
                            }
                            task2.links = list;
                        }

                        // For pinned tasks the stored view replaces the fields, links included,
                        // before the times are collected.
                        if (task2.pinned)
                            refreshFromStored(task2);
                        List<Calendar> times = collectReminderTimes(task2);

                        // With no reminders left, the stored reminders are deleted and the alarm
                        // is cancelled. The PendingIntent is built like the one in
                        // scheduleNotifications, with the same receiver, action and request code,
                        // which is what cancel matches on.
                        if (task2.links == null || task2.links.isEmpty()) {
                            actionService.taskDao.deleteRemindersByAction(task2.elapsedMillis);
                            Intent notificationReceiver = new Intent(context, ApplicationAlarmReceiver.class);
                            notificationReceiver.setAction("SEND_REMINDER_NOTIFICATION");
                            notificationReceiver.putExtra("ACTION_ID_FOR_NOTIFICATION", task2.elapsedMillis);
                            PendingIntent intentServiceToCall;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                intentServiceToCall = PendingIntent.getBroadcast(context, (int) task2.elapsedMillis, notificationReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            else intentServiceToCall = PendingIntent.getBroadcast(context, (int) task2.elapsedMillis, notificationReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                            if (intentServiceToCall != null) {
                                alarmManager.cancel(intentServiceToCall);
                            }
                        } else {
                            // Times are saved for recurring tasks as well, but only non-recurring
                            // tasks are refreshed from storage again and get alarms armed here.
                            if (times.size() > 0) {
                                actionService.saveReminderTimes(task2, times, true);
                            }
                            if (!task2.recurring) {
                                refreshFromStored(task2);
                                scheduleNotifications(task2, times, false, is24HrFormat, startDayOfWeek);
                            }
                        }
                    }
                }
            }
        }
        // onPostExecute passes createdAt == 1 as the first onRangeChanged argument, so that
        // argument is true for every result of this method.
        result.createdAt = 1;
        result.key = key;
        result.attempts = attempts;
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        // doInBackground always returns a Task2, so this cast holds.
        Task2 responseFromPostExecute = (Task2) result;
        // Reports page results, and reports the count request only when attempts is 0. In that
        // case scheduleBatches started no SearchTask that would later call onTasksLoadedPaged on
        // this instance and need resultCallback.
        if (("RECREATE_ALARM_REMINDERS".equals(responseFromPostExecute.key)
                || (responseFromPostExecute.attempts == 0 && "GET_ACTIONS_COUNT_RECREATE_ALARMS_IN_BATCHES".equals(responseFromPostExecute.key)))
                && resultCallback != null) {
            // The second argument is page start plus total: a page starting at 200 of 450 planned
            // actions passes 650, with the page end as the third argument.
            resultCallback.onRangeChanged(responseFromPostExecute.createdAt == 1, responseFromPostExecute.weight + responseFromPostExecute.count, responseFromPostExecute.position);
            // References are released after reporting, so calling scheduleBatches or
            // scheduleNotifications on this instance afterwards would fail, since actionService
            // and context are null.
            resultCallback = null;
            context = null;
            actionService = null;
            helper = null;
            settingsRepository = null;
        }

    }
}
