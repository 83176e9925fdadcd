/*
 * Schedules exact alarms that deliver timeblock reminder broadcasts, running off the main thread
 * as an AsyncTask. doInBackground reads the action type of each item in the first list passed to
 * execute. Depending on that type it reloads every stored timeblock, reschedules a snooze as
 * given, or reschedules a single item. For reloaded and single items, getReminderTime first
 * rebuilds the alarm instant from the start time. scheduleReminder then builds the broadcast and
 * the completion PendingIntent and hands them to AlarmManager.
 */
package app.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import app.bootstrap.DateTimeUtils;
import app.model.TimeblockItem;
import app.schedule.TimeblockPresenter;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.listeners.ApplicationAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class ReminderScheduleTask extends AsyncTask<List<TimeblockItem>, Void, TimeblockItem> {

    public final Context context;
    public final TimeblockPresenter timeblockRepo;

    /**
     * Uses the application context, so the task keeps no activity reachable while it works in the
     * background; each task creates its own presenter.
     */
    public ReminderScheduleTask() {
        context = EffectiveOne.getAppContext();
        timeblockRepo = new TimeblockPresenter();
    }

    /**
     * Returns the item's own reminderTime Calendar, or the current time when none is set, with
     * hour and minute taken from startTime and seconds and milliseconds zeroed. The same object is
     * changed, so the item is changed too. The date part is left as it was: if parseHour yields 9
     * and the minutes part is "30", the result is 09:30:00.000 on that Calendar's date.
     */
    public Calendar getReminderTime(final TimeblockItem item) {
        final Calendar calReminderTime = (item.reminderTime != null) ? item.reminderTime :
                DateTimeUtils.getNow();
        int hour = 0;
        int minute = 0;

        // If the minutes part throws after an hour of 14 was read, the result is 14:00. If the
        // hour itself throws, the result is 00:00 of the same date.
        try {
            hour = DateTimeUtils.parseHour(item.startTime);
            minute = Integer.parseInt(DateTimeUtils.getMinutesPart(item.startTime));

        } catch (Exception ex1) {
            // malformed start time keeps the values parsed so far
        }

        calReminderTime.set(Calendar.HOUR_OF_DAY, hour);
        calReminderTime.set(Calendar.MINUTE, minute);
        calReminderTime.set(Calendar.SECOND, 0);
        calReminderTime.set(Calendar.MILLISECOND, 0);

        return calReminderTime;
    }

    /**
     * Synchronized, so calls through this task instance run one at a time. Only reminders at or
     * after the current moment are handled. A past reminderTime returns without touching
     * AlarmManager, so any alarm already set for that timeblock stays as it was.
     */
    public synchronized void scheduleReminder(final TimeblockItem item) {

        if (item.reminderTime.getTimeInMillis() >=
                DateTimeUtils.getNow().getTimeInMillis()) {

            // The notification id is the numeric timeblock id plus one, so "41" gives 42; the
            // broadcast below uses the same number as its request code. A non-numeric id throws
            // NumberFormatException.
            int actionIdForNotification = (int) (Integer.parseInt(item.timeblockId) + 1);
            Intent it = new Intent(context, DashboardActivity.class);
            it.putExtra("timeblockId", item.timeblockId);
            it.putExtra("notificationId", actionIdForNotification);
            it.putExtra("NOTIFICATION_ACTION_TYPE", "NOTIFICATION_ACTION_COMPLETE");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The request code combines id and reminder time: the long difference is narrowed to
            // int before the sign is flipped, so each reminder instant gets its own completion
            // PendingIntent. From Android 12 (S) a mutability flag is required, hence
            // FLAG_IMMUTABLE on that branch.
            PendingIntent piCompleteIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                piCompleteIntent = PendingIntent.getActivity(context,
                        (int) (Integer.parseInt(item.timeblockId) - item.reminderTime.getTimeInMillis() - 100) * -1,
                        it, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                piCompleteIntent = PendingIntent.getActivity(context,
                        (int) (Integer.parseInt(item.timeblockId) - item.reminderTime.getTimeInMillis() - 100) * -1,
                        it, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The broadcast carries everything ApplicationAlarmReceiver is handed to build the
            // notification, including the completion PendingIntent and the reminder instant in
            // milliseconds.
            Intent sincrounize_notification = new Intent(context, ApplicationAlarmReceiver.class);
            sincrounize_notification.setAction("SEND_TIMEBLOCK_REMINDER_NOTIFICATION");
            sincrounize_notification.putExtra("ACTION_ID_FOR_NOTIFICATION",
                    Integer.parseInt(item.timeblockId));

            sincrounize_notification.putExtra("notificationId", actionIdForNotification);
            sincrounize_notification.putExtra("NOTIFICATION_TITLE", item.name);
            sincrounize_notification.putExtra("timeblockName", item.name);
            sincrounize_notification.putExtra("timeblockId", item.timeblockId);
            sincrounize_notification.putExtra("timeblockImagePath", item.imagePath);
            sincrounize_notification.putExtra("timeblockStartTime", item.startTime);
            sincrounize_notification.putExtra("timeblockEndTime", item.endTime);
            sincrounize_notification.putExtra("notificationRingtone", item.ringtone);
            sincrounize_notification.putExtra("readAloud", item.readAloud);
            sincrounize_notification.putExtra("reminderTime", item.reminderTime.getTimeInMillis());
            sincrounize_notification.putExtra("COMPLETE_INTENT_FOR_NOTIFICATION", piCompleteIntent);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Request code id + 1 with FLAG_UPDATE_CURRENT makes every scheduling of the same
            // timeblock resolve to one PendingIntent whose extras are refreshed. AlarmManager
            // therefore replaces the earlier alarm for that PendingIntent instead of adding a
            // second one.
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context,
                        (int) (Integer.parseInt(item.timeblockId) + 1), sincrounize_notification,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context,
                        (int) (Integer.parseInt(item.timeblockId) + 1), sincrounize_notification,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // A missing ringtone or an empty start time turns the call into a cancel of that
            // timeblock's alarm instead of a new one.
            if ((item.ringtone == null
                    || item.startTime == null
                    || item.startTime.isEmpty())
                    && pendingIntent != null) {
                am.cancel(pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && DateTimeUtils.isLateNight(item.reminderTime.getTimeInMillis())) {
                // Late-night reminders on Android 6 (M) and later use the allow-while-idle
                // variant, so they still fire while the device is in Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.reminderTime.getTimeInMillis(), pendingIntent);
            } else {
                // Every other case uses setExact, which the system may defer while the device is
                // idle.
                am.setExact(AlarmManager.RTC_WAKEUP, item.reminderTime.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * Only the first list argument is read. The result is a marker item with id "1" and the action
     * type of the last item processed. That action type stays null when no list is given or the
     * list is empty.
     */
    @Override
    public TimeblockItem doInBackground(List<TimeblockItem>... actionItems) {

        TimeblockItem returnItem = new TimeblockItem();
        String actionType = null;

        if (actionItems != null
                && actionItems.length > 0) {
            for (final TimeblockItem item : actionItems[0]) {
                actionType = item.actionType;

                // The daily load ignores the triggering item's fields and reschedules every
                // timeblock that getTimeblocksFiltered(-1, -1, -1) returns.
                if ("LOAD_DAILY_TIMEBLOCK_REMINDER_NOTIFICATION".equalsIgnoreCase(actionType)) {
                    final ArrayList<TimeblockItem> timeblocks =
                            (ArrayList<TimeblockItem>) this.timeblockRepo.getTimeblocksFiltered(-1, -1, -1);
                    for (final TimeblockItem itemReminder : timeblocks) {
                        // All-day blocks are skipped and get no alarm.
                        if (!"TIME_BLOCK_ALL_DAY".equals(itemReminder.startTime)) {
                            // Stored blocks carry their id, ringtone (NOTIFICATION) and read-aloud
                            // flag as id, label and sortOrder; scheduleReminder reads these names.
                            itemReminder.timeblockId = itemReminder.id;
                            itemReminder.ringtone = itemReminder.label;
                            itemReminder.readAloud = itemReminder.sortOrder;
                            // Computed after the copies, because scheduleReminder reads the copied
                            // timeblockId, ringtone and readAloud together with this time.
                            itemReminder.reminderTime = getReminderTime(itemReminder);
                            scheduleReminder(itemReminder);
                        }
                    }
                } else if ("INSERT_SNOOZE_REMINDER_EVENT".equalsIgnoreCase(actionType)) {
                    // A snooze keeps the reminderTime set by the caller and does not rebuild it
                    // from startTime, so the alarm fires at the snoozed instant.
                    scheduleReminder(item);
                } else {
                    if (!"TIME_BLOCK_ALL_DAY".equals(item.startTime)) {
                        item.reminderTime = getReminderTime(item);
                        scheduleReminder(item);
                    }
                }
            }
        }
        returnItem.id = "1";
        returnItem.actionType = actionType;

        return returnItem;
    }

    /**
     * Nothing is done with the result on the main thread.
     */
    @Override
    public void onPostExecute(final TimeblockItem item) {
    }
}
