/*
 * Turns scheduled alarms and system boot or package-replaced broadcasts into reminder
 * notifications, rescheduled alarms and background loads, choosing the work from the intent's
 * action. onReceive first records the context and intent in fields. It then starts asynchronous
 * tasks that are given this receiver as their callback, and the callbacks read those fields to
 * build notifications, pick notification ids and read extras. Loaded actions are handled in
 * updateActionRecylcerViewAdapter, configuration values in showAppConfigServiceResults, and the
 * daily quote in onQuoteReceived. Some configuration loads chain: the week-planning day result
 * stores the day in a field and requests the time, and the time result uses that stored day to
 * schedule the reminder. The daily branch re-arms its own alarm for just after the next midnight,
 * so it repeats once a day as long as each run reaches that step.
 */
package io.torlatia.effectiveone.listeners;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spanned;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.app.NotificationCompat;

import backup.ActionList;
import backup.UploadSuccessListener;

import app.model.BackupArchive;
import app.model.CalendarEvent;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;

import app.sync.UploadFileTask;
import app.sync.SyncPayload;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.activities.AddGoalFragment;
import io.torlatia.effectiveone.activities.DashboardActivity;

import app.actions.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model2.Tour;
import app.model2.TreeNode;

import app.calendar.ui.NotificationData;
import app.calendar.ui.NotificationHelper;

import app.calendar.ReadAloudInitializer;
import app.calendar.ReadAloudPlayer;
import app.calendar.ReceiverRunnable;

import app.tasks.ActionLoadTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.ConfigUpdateTask;
import app.tasks.FetchQuoteTask;
import app.tasks.RecreateAlarmsTask;
import app.tasks.ReminderScheduleTask;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

import app.schedule.ActionCallbacks;
import app.schedule.TimeblockView;

/**
 * Implements the schedule view, action and quote callback interfaces so it can be passed to the
 * loading tasks as their callback. Of the overridden methods, only the action list, notification
 * settings, app config, database upload and quote callbacks do any work.
 */
public class ApplicationAlarmReceiver extends BroadcastReceiver implements TimeblockView, ActionCallbacks, FetchQuoteTask.QuoteCallback {

    /**
     * Week-planning day taken from the WEEKPLAN_NOTIFICATION_DAY result and kept until the
     * WEEKPLAN_NOTIFICATION_TIME result arrives and is combined with it. It stays null if the time
     * result reaches an instance that never received the day.
     */
    public String weekPlanningDay;
    public NotificationHelper notifier;
    /**
     * The broadcast being handled; the callbacks read its notificationId, reminderTime and other
     * extras from it. Each onReceive overwrites it, so callbacks see the intent of the most recent
     * broadcast on this instance.
     */
    public Intent intent;
    /**
     * Context of the current broadcast. The callbacks use it after the tasks finish to build
     * notifications, start or stop services and reach system services.
     */
    public Context context;

    @Override
    public void onReceive(Context ctxt, Intent i) {
        // Stored before any task starts, because every callback below reads these fields instead
        // of receiving them as arguments.
        this.context = ctxt;
        this.intent = i;
        this.notifier = new NotificationHelper(ctxt);
        // A broadcast without an action, or with a null context, does nothing.
        if (i.getAction() != null && ctxt != null) {
            if ("SEND_REMINDER_NOTIFICATION".equalsIgnoreCase(i.getAction())) {
                // Asks for the notification settings records using the same
                // LOAD_APP_CONFIG_BY_TYPE request shape as the other config loads, plus a
                // calendarId marker. This receiver is the callback, and applyNotificationSettings
                // builds the reminder notification from such records and the stored intent.
                SyncRecord settingsRecord = new SyncRecord();
                settingsRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                settingsRecord.resourceId = "NOTIFICATION_SETTINGS";
                settingsRecord.calendarId = "NOTIFICATION_SETTINGS_LOAD_PROCESSING";
                new AppConfigLoadTask(ctxt, false, this).execute(settingsRecord);
            } else if ("SEND_TIMEBLOCK_REMINDER_NOTIFICATION".equalsIgnoreCase(i.getAction())) {
                // Loads today's actions for the timeblock named by the timeblockId extra. The
                // TIME_BLOCK label is the value updateActionRecylcerViewAdapter checks in order to
                // build a timeblock notification instead of the daily summary.
                Calendar startOfDay = DateTimeUtils.getStartOfToday();
                Task2 task2 = new Task2();
                task2.subtitle = i.getExtras().getString("timeblockId");
                task2.key = "LOAD_ACTIONS_BY_DATE";
                task2.ids = null;
                task2.archived = true;
                task2.selected = true;
                task2.label = "TIME_BLOCK";
                // Today's year, month and day go into progress, sortOrder and day. The month is
                // the zero-based Calendar.MONTH value, so March is stored as 2.
                task2.progress = startOfDay.get(Calendar.YEAR);
                task2.sortOrder = startOfDay.get(Calendar.MONTH);
                task2.day = startOfDay.get(Calendar.DAY_OF_MONTH);
                new ActionLoadTask(ctxt, false, this).execute(task2);
            } else if ("LOAD_DAILY_REMINDER_NOTIFICATION".equalsIgnoreCase(i.getAction()) ||
                    Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(i.getAction()) ||
                    Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(i.getAction())) {

                // Only after an app update, this runs the UPDATE_DATA_RAW step on the shared
                // thread pool with no callback, so nothing here waits for or sees its result.
                if(Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(i.getAction())) {
                    SyncRecord updateToDataRaw = new SyncRecord();
                    updateToDataRaw.accountName = "UPDATE_DATA_RAW";
                    ConfigUpdateTask task = new ConfigUpdateTask(ctxt, false, null);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateToDataRaw);
                }

                // Scheduled daily alarms may carry the intended time in dailyJobReminderTime.
                // Boot, update and broadcasts without extras fall back to the current time.
                Calendar currentTime = null;
                if (i.getExtras() != null) {
                    currentTime = (Calendar) i.getExtras().getSerializable("dailyJobReminderTime");
                }
                if (currentTime == null) {
                    currentTime = DateTimeUtils.getNow();
                }
                // On boot, this blocks the receiver thread for 30 seconds before the scheduling
                // below runs. An interrupt is only logged and the work carries on.
                if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(i.getAction())) {
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Both tasks get the same currentTime object; a copy of it is moved to tomorrow further
                // down.
                List<Task2> daily = new ArrayList<>();
                // Recreates the daily reminder alarms from the reminder date. It runs on the
                // thread pool, so it is not queued behind the serial AsyncTask loads started
                // further down.
                Task2 task2 = new Task2();
                task2.reminderDate = currentTime;
                task2.key = "LOAD_DAILY_REMINDER_NOTIFICATION";
                daily.add(task2);
                new RecreateAlarmsTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, daily);

                List<TimeblockItem> dailyTimeblock = new ArrayList<>();
                // Does the same for timeblock reminders, keyed by the daily timeblock action type.
                TimeblockItem timeblockItem = new TimeblockItem();
                timeblockItem.date = currentTime;
                timeblockItem.actionType = "LOAD_DAILY_TIMEBLOCK_REMINDER_NOTIFICATION";
                dailyTimeblock.add(timeblockItem);
                new ReminderScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dailyTimeblock);

                //Set alarm for tomorrow
                // A copy: the tasks above may still be reading today's date on their threads.
                currentTime = (Calendar) currentTime.clone();
                // Moves the copy to ten seconds past the next midnight. A run at 23:40 gives
                // 00:00:10 of the following day, and a run at 00:00:10 also gives 00:00:10 of the
                // following day, so the next run never lands on the same day.
                currentTime.add(Calendar.DATE, 1);
                currentTime.set(Calendar.HOUR_OF_DAY, 0);
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 10);
                currentTime.set(Calendar.MILLISECOND, 0);
                // Every daily alarm uses request code -1 and the same action, so
                // FLAG_CANCEL_CURRENT drops any earlier pending daily alarm before this one is
                // set. FLAG_IMMUTABLE is required from Android 12 (S) on.
                Intent localIntent = new Intent(ctxt, ApplicationAlarmReceiver.class);
                localIntent.setAction("LOAD_DAILY_REMINDER_NOTIFICATION");
                AlarmManager manager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(ctxt, -1, localIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(ctxt, -1, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                // This is an exact wake-up alarm. From Marshmallow on, the allow-while-idle form
                // is used so it still fires in Doze.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), pendingIntent);
                } else {
                    manager.setExact(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), pendingIntent);
                }
                // Clears the per-day flag so quotes are shown again on the new day.
                PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit().putBoolean("HIDE_QUOTES_FOR_DAY", false).apply();

                // Requests the week-planning day. The WEEKPLAN_NOTIFICATION_DAY branch of
                // showAppConfigServiceResults then either cancels the weekly alarm or goes on to
                // load the time.
                AsyncTask<SyncRecord, String, List<SyncRecord>> configTask = new AppConfigLoadTask(ctxt, false, this);
                SyncRecord syncRecord = new SyncRecord();
                syncRecord.resourceId = "WEEKPLAN_NOTIFICATION_DAY";
                syncRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                configTask.execute(syncRecord);

                //Refresh quote for the day
                FetchQuoteTask quoteTask = new FetchQuoteTask(ctxt, this);
                // The fetched quote is stored by onQuoteReceived, replacing the previous day's
                // once it arrives.
                quoteTask.execute();
            }

            if ("SEND_APP_OPEN_UP_REMINDER_NOTIFICATION".equalsIgnoreCase(i.getAction())) {
                // Uses the reminderTime extra, or now when it is missing. setTime replaces the
                // whole start-of-day value, so only the year, month and day read from it matter.
                Date reminderTime = new Date(i.getLongExtra("reminderTime", DateTimeUtils.getNow().getTimeInMillis()));
                Calendar startOfDay = DateTimeUtils.getStartOfToday();
                startOfDay.setTime(reminderTime);
                int year = startOfDay.get(Calendar.YEAR);
                int month = startOfDay.get(Calendar.MONTH);
                int day = startOfDay.get(Calendar.DAY_OF_MONTH);
                // Loads that day's actions with archived false. Unlike the timeblock load, no
                // TIME_BLOCK label is set here.
                Task2 task2 = new Task2();
                task2.progress = year;
                task2.sortOrder = month;
                task2.day = day;
                task2.archived = false;
                task2.selected = true;
                task2.key = "LOAD_ACTIONS_BY_DATE";
                new ActionLoadTask(ctxt, false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);
                AppUtils.logAnalyticsEvent("screen_view", "APP_OPEN_UP_NOTI_TRIG", "Added account");
            }

            if ("SEND_NOT_A_SMART_GOAL_REMINDER_NOTIFICATION".equalsIgnoreCase(i.getAction())) {
                // The event is logged even when the goal name is missing, in which case no
                // notification is shown.
                AppUtils.logAnalyticsEvent("screen_view", "SMART_GOAL_NOT_ADDED", "");
                String goalName = i.getStringExtra("goalName");
                long goalId = i.getLongExtra("goalId", 0);
                if (goalName != null && !goalName.isEmpty()) {
                    // Falls back to id -5 when the alarm did not supply one. Posting again with
                    // the same id replaces the earlier notification.
                    int notificationId = i.getIntExtra("notificationId", -5);
                    long noti_progress_time = i.getLongExtra("reminderTime", DateTimeUtils.getNow().getTimeInMillis());
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt, "io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL");
                    builder.setPriority(4);
                    builder.setLights(android.graphics.Color.WHITE, 1000, 1000);
                    // Tapping opens the goal screen with the goal id and notification id. The
                    // request code is the goal id cast to int, which keeps only the low 32 bits;
                    // for example, 4294967297 becomes 1.
                    Intent backIntent = new Intent(ctxt, AddGoalFragment.class);
                    backIntent.putExtra("goalId", goalId);
                    backIntent.putExtra("notificationId", notificationId);
                    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    PendingIntent backPendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // FLAG_ONE_SHOT lets the tap intent be used once, and the action button
                        // shares this same PendingIntent.
                        backPendingIntent = PendingIntent.getActivity(ctxt, (int) goalId, backIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        backPendingIntent = PendingIntent.getActivity(ctxt, (int) goalId, backIntent, PendingIntent.FLAG_ONE_SHOT);
                    }
                    Bitmap notiIcon = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.roles_goals_appbar_icon_selected), AppUtils.dpToPx(ctxt, 100),
                            AppUtils.dpToPx(ctxt, 92), true);
                    String contentTitle = ctxt.getString(R.string.notification_title_not_a_smart_goal);
                    // The {goalName} placeholder in the string resource is replaced before the
                    // text is parsed as HTML.
                    Spanned contentText = androidx.core.text.HtmlCompat.fromHtml(ctxt.getString(R.string.notification_body_not_a_smart_goal).replace("{goalName}", goalName), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);

                    builder.setSmallIcon(R.drawable.ic_notification_icon);
                    builder.setColor(androidx.core.content.ContextCompat.getColor(ctxt, R.color.colorPrimary));
                    builder.setDefaults(3);
                    builder.setContentTitle(contentTitle);
                    builder.setWhen(noti_progress_time);
                    builder.setContentText(contentText);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(backPendingIntent);
                    builder.setLargeIcon(notiIcon);
                    builder.setTicker(contentText);
                    NotificationCompat.BigTextStyle titleStyle = new NotificationCompat.BigTextStyle();
                    titleStyle.setBigContentTitle(contentTitle);
                    builder.setStyle(titleStyle);
                    NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                    textStyle.bigText(contentText);
                    builder.setStyle(textStyle);
                    builder.addAction(new NotificationCompat.Action(0, ctxt.getString(R.string.notification_do_it_now_label), backPendingIntent));
                    // All reminder notifications built here share this group key, so the system
                    // can bundle them.
                    builder.setGroup("io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL.REMINDERS_GROUP");
                    Notification buildNotification = builder.build();
                    contentText.toString();
                    NotificationHelper.safeNotify(ctxt, buildNotification, notificationId);
                }
            }

            // The weekly notification itself is built later, in the START_DAY_OF_WEEK branch of
            // showAppConfigServiceResults, which needs the start day to compute the week range.
            if ("SEND_WEEK_PLANNING_NOTIFICATION".equalsIgnoreCase(i.getAction())) {
                AsyncTask<SyncRecord, String, List<SyncRecord>> configTask = new AppConfigLoadTask(ctxt, false, this);
                SyncRecord syncRecord = new SyncRecord();
                syncRecord.resourceId = "START_DAY_OF_WEEK";
                syncRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                configTask.execute(syncRecord);
                AppUtils.logAnalyticsEvent("screen_view", "WEEKLY_PLANNING_NOTI_TRIG", "");
            }

            // Boot and app update also ran the daily branch above. This block adds the quick-add
            // check, the read-aloud service, the open-app reminder and the backup schedule.
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(i.getAction()) || Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(i.getAction())) {
                AsyncTask<SyncRecord, String, List<SyncRecord>> configTask = new AppConfigLoadTask(ctxt, false, this);
                SyncRecord syncRecord = new SyncRecord();
                syncRecord.resourceId = "ENABLE_QUICK_ADD";
                syncRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                configTask.execute(syncRecord);

                // Before Oreo the read-aloud service is started directly; from Oreo on it is not
                // started here. Start failures are logged and reported to Crashlytics instead of
                // crashing the receiver.
                Intent notiIntent = new Intent(ctxt, NotificationsReadAloudService.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    try {
                        context.startService(notiIntent);
                    } catch (SecurityException | IllegalStateException ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
                // Runs the open-app reminder scheduling on its own thread rather than on the
                // receiver thread.
                new Thread(new BootTimeTask()).start();

                // The BACK_UP_INTERVAL result decides, in showAppConfigServiceResults, whether the
                // backup alarm is cancelled or rescheduled.
                AsyncTask<SyncRecord, String, List<SyncRecord>> backupTask = new AppConfigLoadTask(ctxt, false, this);
                SyncRecord backupRecord = new SyncRecord();
                backupRecord.resourceId = "BACK_UP_INTERVAL";
                backupRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                backupTask.execute(backupRecord);
            }

            if ("PERFORM_DATA_BACKUP".equalsIgnoreCase(i.getAction())) {
                // Backups need the last signed-in Google account to build the Drive client. The
                // FLUSH_DB request carries that client and the AUTO_BACKUP marker, and a new
                // AccountSyncActivity object, not this receiver, is passed as the task's callback.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                if (account != null) {
                    SyncPayload client = AppUtils.buildDriveService(context, account.getAccount());
                    AsyncTask<SyncRecord, String, List<SyncRecord>> task3 = new AppConfigLoadTask(context, false, new AccountSyncActivity());
                    SyncRecord record = new SyncRecord();
                    record.client = client;
                    record.calendarId = "AUTO_BACKUP";
                    record.accountName = "FLUSH_DB";
                    task3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);
                } else {
                    // Without a signed-in account, the user gets an interrupted-backup
                    // notification with fixed id -20, so repeats replace each other.
                    String text = context.getString(R.string.back_up_interrupted_notification_title);
                    String summary = context.getString(R.string.back_up_interrupted_notification_message);
                    Notification notification = NotificationHelper.buildAppNotification(context, text, summary);
                    NotificationHelper.safeNotify(context, notification, -20);
                }
            }
        }
    }


    /**
     * Receives the loaded actions. The TIME_BLOCK label builds the timeblock reminder from the
     * stored intent and the results. Any other label, including null, builds a summary of undone
     * and overdue actions under fixed id -21.
     */
    @Override
    public void updateActionRecylcerViewAdapter(String label, String action, String message, List<ListItem> results, String dateString) {
        if (label != null && "TIME_BLOCK".equals(label)) {
            // A timeblock notification needs the extras of the triggering broadcast; without them
            // nothing is shown.
            if (intent.getExtras() != null) {
                NotificationData notificationData = NotificationHelper.buildTimeblockNotification(context, intent, results);
                Intent notiIntent = new Intent(context, NotificationsReadAloudService.class);
                // When the built notification reports dismissed, the Android version decides what
                // happens. Before Oreo, the reminder is posted and read aloud here, starting the
                // read-aloud service first if it has no running instance. From Oreo on, a
                // ReceiverRunnable on a new thread gets the results, and this method posts
                // nothing.
                if (notificationData.dismissed) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        if (NotificationsReadAloudService.instance == null) {
                            Context ctxt = context;
                            if (ctxt != null) {
                                try {
                                    context.startService(notiIntent);
                                } catch (SecurityException | IllegalStateException ex) {
                                    ex.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            }
                        }
                        NotificationHelper.safeNotify(context, notificationData.notification, intent.getIntExtra("notificationId", 31));
                        ReadAloudPlayer player = new ReadAloudPlayer(context);
                        // The spoken text is the title's first word with the message appended
                        // directly after it.
                        player.speak(notificationData.title.split(" ")[0] + notificationData.message);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        new Thread(new ReceiverRunnable(this, results)).start();
                    }
                } else {
                    // Otherwise, the read-aloud service is stopped before Oreo, the notification
                    // is posted under the alarm's id (31 by default), and the reference is cleared
                    // afterwards.
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            context.stopService(notiIntent);
                        }
                    } catch (SecurityException | IllegalStateException ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    NotificationHelper.safeNotify(context, notificationData.notification, intent.getIntExtra("notificationId", 31));
                    notificationData.notification = null;
                }
            }
        } else {
            // Sums each top-level node's count into actionCount and counts children with a
            // non-empty title into name. Every result must be a TreeNode with Tour children, or
            // the casts throw ClassCastException.
            int actionCount = 0;
            int name = 0;
            for (ListItem treeNode : results) {
                actionCount += ((TreeNode) treeNode).count;
                List<ListItem> subItems = ((TreeNode) treeNode).children;
                if (subItems != null) {
                    for (ListItem item : subItems) {
                        String title = ((Tour) item).title;
                        if (title != null && !title.isEmpty()) {
                            name++;
                        }
                    }
                }
            }

            Context ctxt = context;
            long noti_progress_time = intent.getLongExtra("reminderTime", DateTimeUtils.getNow().getTimeInMillis());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt, "io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL");
            builder.setPriority(4);
            builder.setLights(android.graphics.Color.WHITE, 1000, 1000);
            PendingIntent pendingIntent;
            Intent backIntent = new Intent(ctxt, DashboardActivity.class);
            // The summary uses id -21 for both the tap extra and the posted notification, so each
            // run replaces the previous summary.
            backIntent.putExtra("notificationId", -21);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // refreshes its extras.
                pendingIntent = PendingIntent.getActivity(ctxt, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(ctxt, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Bitmap notiIcon = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_alert_icon_red), AppUtils.dpToPx(ctxt, 100),
                    AppUtils.dpToPx(ctxt, 100), true);
            String contentTitle = ctxt.getString(R.string.notification_body_tap_to_do_it_now);
            String contentText;
            // Example: two nodes with counts 3 and 2 and one titled child give actionCount 5 and
            // name 1, so {1} becomes 4 and {2} becomes 1. With no titled children, the undone text
            // gets {0} = 5. A zero total uses the no-tasks text.
            if (name != 0 && actionCount != 0) {
                contentText = ctxt.getString(R.string.notification_title_undone_overdue_tasks).replaceAll("\\{1\\}", String.valueOf(actionCount - name)).replaceAll("\\{2\\}", String.valueOf(name));
            } else if (actionCount != 0) {
                contentText = ctxt.getString(R.string.notification_title_undone_tasks).replaceAll("\\{0\\}", String.valueOf(actionCount));
            } else {
                contentText = ctxt.getString(R.string.notification_title_no_tasks);
            }

            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(androidx.core.content.ContextCompat.getColor(ctxt, R.color.colorPrimary));
            builder.setDefaults(3);
            // The count sentence is the title, and the tap prompt is the body and the ticker.
            builder.setContentTitle(contentText);
            builder.setWhen(noti_progress_time);
            builder.setContentText(contentTitle);
            // Stays in the shade after being tapped, unlike the goal and week-planning
            // notifications.
            builder.setAutoCancel(false);
            builder.setContentIntent(pendingIntent);
            builder.setLargeIcon(notiIcon);
            builder.setTicker(contentTitle);
            NotificationCompat.BigTextStyle titleStyle = new NotificationCompat.BigTextStyle();
            titleStyle.setBigContentTitle(contentText);
            builder.setStyle(titleStyle);
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(contentTitle);
            builder.setStyle(textStyle);
            builder.addAction(new NotificationCompat.Action(0, ctxt.getString(R.string.notification_do_it_now_label), pendingIntent));
            builder.setGroup("io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL.REMINDERS_GROUP");
            Notification buildNotification = builder.build();
            NotificationHelper.safeNotify(context, buildNotification, -21);
        }
    }

    /**
     * These callbacks have empty bodies, so any result routed to them is dropped by this receiver.
     */
    @Override
    public void updateActionTimeblockViewModel(long timeblockId, String label, List<ListItem> results, int position) {

    }

    @Override
    public void updateActionTimeblockViewModels(List<Long> planetId, String label, List<ListItem> results, int previousExpandedPosition, int start, int itemCount) {

    }

    @Override
    public void showActionDone(long adapterPosition, long actionId, int status, String category) {

    }

    @Override
    public void showAddNewTimeblockResult(long i, String timeblockId, String result, String importance, String urgency, String userId, int categoryId, boolean active, boolean addNew, String force, String timeblock, int flag) {

    }

    @Override
    public void showUpdateTimeblockResults(String status, int cumulative, long update) {

    }

    @Override
    public void showTimeblockAppConfigServiceResults(String styleId, String styleName, String styleType, String action, String dateString, int color, boolean forcePrompt, boolean scheduledPrompt, boolean asPrompt, boolean viewTimeblocks, boolean enableDelayTimeblock, String userId, int statusCode, long value, String email, String insightExpires, String hideInsight, BackupArchive backup) {

    }

    @Override
    public void showDeleteTimeblockResults(String i, int timeblock) {

    }

    @Override
    public void showAllTimeblocks(List<TimeblockItem> results) {

    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long i, String name, String insightExpires, String timeblock) {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblocks) {

    }

    @Override
    public void showRoomDataBaseDetails(String name, String version) {

    }

    @Override
    public void showActionUndone(long adapterPosition, long actionId, int status, String category) {

    }

    @Override
    public void validateActionCompletion(int adapterPosition, long actionId, boolean canComplete, String category) {

    }

    @Override
    public void showActionDoneEvents(long adapterPosition, String category) {

    }

    @Override
    public void showCopyActionResults(String status, long copyStart, long minutesToAdd, String title, String minutesAdded, boolean allDay, long reminder, long freq) {

    }

    @Override
    public void showAddActionResults(String status, long reminderMinutes, long updateCount, String id, String api, boolean autoArchiveNotes, long capacity, long periodType, boolean isOwner) {

    }

    @Override
    public void updateSubItemStatus(String status, long id, long parentId, String updatedItem, String notes, boolean setDone) {

    }

    @Override
    public void showActionDeleted(long adapterPosition, long progressGoal) {

    }

    @Override
    public void showActionDetails(Task2 action) {

    }

    /**
     * Runs the upload on the payload's executor through Tasks.call. Success and failure go to the
     * UploadSuccessListener and ActionList listeners, and nothing is returned to the caller.
     */
    public void uploadFile(SyncPayload mDriveServiceHelper, File fileName) {
        Tasks.call(mDriveServiceHelper.executor, new UploadFileTask(mDriveServiceHelper, "", fileName))
                .addOnSuccessListener(new UploadSuccessListener()).addOnFailureListener(new ActionList());
    }

    /**
     * Uploads the database file and its SQLite -wal and -shm companions, since recent writes can
     * still sit in the write-ahead log. Each upload is started independently with no wait between
     * them, so one can fail while the others succeed.
     */
    @Override
    public void mergeAndUploadDatabase(SyncPayload mDriveServiceHelper, String folderName) {
        File mFileName = EffectiveOne.getAppContext().getDatabasePath("EffectiveOne.db");
        uploadFile(mDriveServiceHelper, mFileName);
        File fileWal = new File(mFileName.getPath() + "-wal");
        uploadFile(mDriveServiceHelper, fileWal);
        File fileShm = new File(mFileName.getPath() + "-shm");
        uploadFile(mDriveServiceHelper, fileShm);
    }

    /**
     * Builds the reminder notification from the settings records and the stored intent, then
     * follows the same dismissed and not-dismissed split as the timeblock path. From Oreo on, a
     * dismissed reminder is handed to a ReadAloudInitializer created on a new thread with the
     * application context, instead of being posted here.
     */
    @Override
    public void applyNotificationSettings(List<SyncRecord> notifications) {
        Context ctxt = context;
        NotificationData notificationData = NotificationHelper.buildReminderNotification(ctxt, notifications, intent);
        Intent notiIntent = new Intent(context, NotificationsReadAloudService.class);
        if (notificationData.dismissed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (NotificationsReadAloudService.instance == null) {
                    if (context != null) {
                        try {
                            context.startService(notiIntent);
                        } catch (SecurityException | IllegalStateException ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                }
                // Defaults to id 31 when the alarm carried no notificationId, the same default as
                // the timeblock path.
                NotificationHelper.safeNotify(context, notificationData.notification, intent.getIntExtra("notificationId", 31));
                ReadAloudPlayer player = new ReadAloudPlayer(context);
                player.speak(notificationData.title.split(" ")[0] + notificationData.message);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ReadAloudInitializer readAloudInitializer = new ReadAloudInitializer(EffectiveOne.getAppContext(), intent);
                        readAloudInitializer.notifications = notifications;
                    }
                }).start();
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.stopService(notiIntent);
                }
            } catch (SecurityException | IllegalStateException ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            NotificationHelper.safeNotify(context, notificationData.notification, intent.getIntExtra("notificationId", 31));
            notificationData.notification = null;
        }
    }

    /**
     * Handles one configuration value per call, choosing the branch by styleId: quick add, backup
     * interval, week-planning day, week-planning time or start day of week. Any other id, or a
     * missing required value, does nothing.
     */
    @Override
    public void showAppConfigServiceResults(String styleName, String styleType, String styleValue, String styleId, int calendarId, boolean styleActiveFlag) {
        // The quick-add notification is posted only when the value is exactly "YES", with fixed id
        // -31.
        if (styleId != null && "ENABLE_QUICK_ADD".equals(styleId) && "YES".equals(styleValue)) {
            Notification notification = NotificationHelper.buildQuickAddNotification(context);
            NotificationHelper.safeNotify(context, notification, -31);
        } else if (styleId != null && "BACK_UP_INTERVAL".equals(styleId) && styleType != null && !styleType.isEmpty()) {
            // NEVER cancels the backup alarm; any other interval reschedules it.
            if ("NEVER".equals(styleType)) {
                AppUtils.cancelBackupAlarm(context);
            } else if (!"NEVER".equals(styleType)) {
                // With an account, this looks up EffectiveOne.db in the Drive folder named
                // app_name plus _APP_DATA. If the file is found with a summary and a start, the
                // backup is scheduled from that start time. A missing file, a failed lookup or no
                // signed-in account schedules with no start time.
                GoogleSignInAccount credentials = GoogleSignIn.getLastSignedInAccount(context);
                if (credentials != null) {
                    SyncPayload mDriveServiceHelper = AppUtils.buildDriveService(context, credentials.getAccount());
                    com.google.android.gms.tasks.Task<CalendarEvent> mOpenFileTask = mDriveServiceHelper.findFile(context.getString(R.string.app_name)
                                    + "_APP_DATA",
                            "EffectiveOne.db");
                    mOpenFileTask
                            .addOnSuccessListener(new OnSuccessListener<CalendarEvent>() {
                                @Override
                                public void onSuccess(CalendarEvent event) {
                                    if (event != null && event.summary != null && event.start != null) {
                                        AppUtils.scheduleDataBackup(context, event.start, styleType);
                                    } else {
                                        AppUtils.scheduleDataBackup(context, null, styleType);
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    AppUtils.scheduleDataBackup(context, null, styleType);
                                }
                            });
                } else {
                    AppUtils.scheduleDataBackup(context, null, styleType);
                }
            }
        } else if (styleId != null && "WEEKPLAN_NOTIFICATION_DAY".equals(styleId) && styleType != null && !styleType.isEmpty()) {
            // NONE cancels the weekly alarm by rebuilding its PendingIntent with the same target,
            // action and request code -6, so AlarmManager matches the existing one.
            if ("NONE".equals(styleType)) {
                Context ctxt = context;
                Intent localIntent = new Intent(ctxt, ApplicationAlarmReceiver.class);
                localIntent.setAction("SEND_WEEK_PLANNING_NOTIFICATION");
                AlarmManager manager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(ctxt, -6, localIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(ctxt, -6, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                if (pendingIntent != null) {
                    manager.cancel(pendingIntent);
                }
            } else if (!"NONE".equals(styleType)) {
                //Load time value for notification
                AsyncTask<SyncRecord, String, List<SyncRecord>> configTask = new AppConfigLoadTask(context, false, this);
                // Any other day requests the week-planning time and keeps the day in
                // weekPlanningDay for the WEEKPLAN_NOTIFICATION_TIME result.
                SyncRecord syncRecord = new SyncRecord();
                syncRecord.resourceId = "WEEKPLAN_NOTIFICATION_TIME";
                syncRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                configTask.execute(syncRecord);
                weekPlanningDay = styleType;
            }
        } else if (styleId != null && "WEEKPLAN_NOTIFICATION_TIME".equals(styleId) && styleValue != null && !styleValue.isEmpty()) {
            // Schedules the weekly reminder from the remembered day and this time value.
            AppUtils.scheduleWeekPlanningReminder(weekPlanningDay, styleValue);
        } else if (styleId != null && "START_DAY_OF_WEEK".equals(styleId) && styleValue != null && !styleValue.isEmpty()) {
            // Builds the week-planning notification. Its id comes from the alarm extra, -17 by
            // default, and is also used as the PendingIntent request code.
            int notificationId = intent.getIntExtra("notificationId", -17);
            Context ctxt = context;
            long noti_progress_time = intent.getLongExtra("reminderTime", DateTimeUtils.getNow().getTimeInMillis());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt, "io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL");
            builder.setPriority(4);
            builder.setLights(android.graphics.Color.WHITE, 1000, 1000);
            PendingIntent pendingIntent;
            Intent backIntent = new Intent(ctxt, DashboardActivity.class);
            backIntent.putExtra("notificationId", notificationId);
            backIntent.putExtra("IS_PLAN_WEEK", true);
            // Gets the first day of the next week, using styleValue as the start day, set to
            // midnight.
            Calendar weekOfStartDate = DateTimeUtils.getNextWeekStart(styleValue);
            weekOfStartDate.set(Calendar.HOUR_OF_DAY, 0);
            weekOfStartDate.set(Calendar.MINUTE, 0);
            weekOfStartDate.set(Calendar.SECOND, 0);
            weekOfStartDate.set(Calendar.MILLISECOND, 0);

            // The week ends six days after its start
            Calendar weekOfEndDate;
            // A second call gives a separate Calendar, so adding six days moves only the end; a
            // week starting on a Monday ends on Sunday.
            synchronized (DateTimeUtils.class) {
                weekOfEndDate = DateTimeUtils.getNextWeekStart(styleValue);
                weekOfEndDate.add(Calendar.DATE, 6);
            }
            weekOfEndDate.set(Calendar.HOUR_OF_DAY, 0);
            weekOfEndDate.set(Calendar.MINUTE, 0);
            weekOfEndDate.set(Calendar.SECOND, 0);
            weekOfEndDate.set(Calendar.MILLISECOND, 0);

            // The dashboard receives the formatted range and both Calendars, plus the start again
            // under CURRENT_WEEK_START_DATE_FOR_CALC, which holds the same start value.
            backIntent.putExtra("CURRENT_WEEK_TEXT", DateTimeUtils.formatDateRange(weekOfStartDate, weekOfEndDate));
            backIntent.putExtra("CURRENT_WEEK_START_DATE", weekOfStartDate);
            backIntent.putExtra("CURRENT_WEEK_END_DATE", weekOfEndDate);
            backIntent.putExtra("CURRENT_WEEK_START_DATE_FOR_CALC", weekOfStartDate);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(ctxt, notificationId, backIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(ctxt, notificationId, backIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            Bitmap notiIcon = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.schedule_appbar_icon_selected), AppUtils.dpToPx(ctxt, 100),
                    AppUtils.dpToPx(ctxt, 92), true);
            String contentTitle = ctxt.getString(R.string.notification_title_week_planning);
            Spanned contentText = androidx.core.text.HtmlCompat.fromHtml(ctxt.getString(R.string.notification_title_week_planning_desc), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);

            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(androidx.core.content.ContextCompat.getColor(ctxt, R.color.colorPrimary));
            builder.setDefaults(3);
            builder.setContentTitle(contentTitle);
            builder.setWhen(noti_progress_time);
            builder.setContentText(contentText);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setLargeIcon(notiIcon);
            builder.setTicker(contentText);
            NotificationCompat.BigTextStyle titleStyle = new NotificationCompat.BigTextStyle();
            titleStyle.setBigContentTitle(contentTitle);
            builder.setStyle(titleStyle);
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(contentText);
            builder.setStyle(textStyle);
            builder.addAction(new NotificationCompat.Action(0, ctxt.getString(R.string.notification_do_it_now_label), pendingIntent));
            builder.setGroup("io.torlatia.effectiveone.components.REMINDERS_TIME_BLOCK_CHANNEL.REMINDERS_GROUP");
            Notification buildNotification = builder.build();
            contentText.toString();
            NotificationHelper.safeNotify(context, buildNotification, notificationId);
        }
    }


    /**
     * Caches the quote under TODAYS_QUOTE in the default shared preferences. A null response
     * leaves the previous quote in place.
     */
    @Override
    public void onQuoteReceived(String response) {
        if (response != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit();
            editor.putString("TODAYS_QUOTE", response).apply();
        }
    }
}
