/*
 * Exercises reminder scheduling and notifications under Robolectric by driving the app's
 * activities and ApplicationAlarmReceiver, then reading the shadow AlarmManager and
 * NotificationManager. Tests insert tasks with raw SQL, arm a reminder through the Later dialog in
 * snoozeFifteenMinutes, fire it with fireReminder, and act on the intents of the posted
 * notification. @Before swaps the default time zone so the clock reads about noon. @After restores
 * that zone and clears the test purchases that decide the paid tier. reminderAlarm, fireReminder
 * and waitFor are static and take the application from RuntimeEnvironment, so they need no test
 * instance.
 */
package io.torlatia.effectiveone.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.chip.Chip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.calendar.ReadAloudInitializer;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.NotificationActionsActivity;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;
import io.torlatia.effectiveone.activities.TimeblockReminderActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Jobs 31-36 through the alarm receiver: reminders fired from Robolectric's AlarmManager, their
 * notifications read from its NotificationManager, speech from its TextToSpeech.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Robolectric's application and its shadowed services; the shadows record scheduled alarms and
     * posted notifications for the assertions.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    static final TimeZone MACHINE_ZONE = TimeZone.getDefault();

    /**
     * The tests' clock reads noon (12:xx), whatever the hour (a 15-minute Later must not cross midnight:
     * only today's reminders are armed, later days' by their daily job); a zone, not the machine's clock.
     */
    static final TimeZone NOON = new SimpleTimeZone((int) (12 - System.currentTimeMillis() % 86_400_000L / 3_600_000L) * 3_600_000, "Noon");

    /**
     * NOON's offset is 12 minus the current UTC hour, in hours; the remainder gives milliseconds
     * into the UTC day. At 15:20 UTC the offset is -3 h, so local time reads 12:20. At 00:40 UTC
     * it is +12 h, which also reads 12:40.
     */
    @Before
    public void setClockToNoon() {
        TimeZone.setDefault(NOON);
    }

    /**
     * Null purchases put the next test back on the unpaid tier, and the machine's zone is
     * restored.
     */
    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases(null);
        TimeZone.setDefault(MACHINE_ZONE);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each time,
     * then idles once more. It returns silently on timeout, so callers check the outcome
     * themselves.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the writable database through DatabaseManager on every call instead of holding one.
     */
    private SupportSQLiteDatabase db() {
        return DatabaseManager.getDatabase(app, false, null, null, null).getOpenHelper().getWritableDatabase();
    }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no row,
     * so callers compare counts as strings.
     */
    private String value(String sql, Object... args) {
        try (Cursor c = db().query(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long newTask(String name) {
        SupportSQLiteDatabase db = db();
        // The row gets fixed timestamps, the single-task type read from resources, and IS_ACTIVE
        // 0.
        db.execSQL("INSERT INTO ACTIONS (ACTION_NAME, ACTION_TYPE, GOAL_ID, ROLE_ID, ACTION_CREATION_TIME_UTC, ACTION_UPDATE_TIME_UTC,"
                + " ACTION_DRAG_POSITION, ACTION_PRIORITY, ACTION_PARENT_ID, IS_ACTIVE) VALUES (?, ?, 0, 0, '2026-01-01 00:00:00',"
                + " '2026-01-01 00:00:00', 1, 0, 0, 0)", new Object[]{name, app.getString(R.string.TASK_TYPE_SINGLE_TASK)});
        // The new id is taken as the largest ACTION_ID, which holds while nothing else inserts
        // between these two statements.
        return Long.parseLong(value("SELECT MAX(ACTION_ID) FROM ACTIONS"));
    }

    /**
     * Builds the intent a notification action carries. notificationId is the task id plus 100, the
     * same id fireReminder and the assertions look up; task 7 uses 107.
     */
    private Intent notificationAction(String type, long taskId, String name) {
        return new Intent(app, NotificationActionsActivity.class).putExtra("NOTIFICATION_ACTION_TYPE", type)
                .putExtra("actionId", taskId).putExtra("actionName", name)
                .putExtra("actionTypeId", app.getString(R.string.TASK_TYPE_SINGLE_TASK))
                .putExtra("notificationId", (int) (taskId + 100)).putExtra("actionSelectedDate", Calendar.getInstance());
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the given action, or null when none
     * does.
     */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The reminder alarm of one task; the first run arms others for the training tasks. */
    static ScheduledAlarm reminderAlarm(long taskId) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // A match needs both the reminder action and this task's id in the extra; -1 is
            // returned when the extra is absent.
            if ("SEND_REMINDER_NOTIFICATION".equals(intent.getAction()) && intent.getLongExtra("ACTION_ID_FOR_NOTIFICATION", -1) == taskId) {
                return alarm;
            }
        }
        return null;
    }

    /** The user picks Later, 15 minutes, in the dialog of a reminder's Later action. */
    private void snoozeFifteenMinutes(long taskId, String name) throws InterruptedException {
        // Opens the Later screen for the task, as the notification's Later action would.
        NotificationActionsActivity later = Robolectric.buildActivity(NotificationActionsActivity.class,
                notificationAction("NOTIFICATION_ACTION_LATER", taskId, name)).setup().get();
        for (int i = 0; i < later.minsChipGroup.getChildCount(); i++) {
            Chip chip = (Chip) later.minsChipGroup.getChildAt(i);
            // The 15-minute chip is found by its ID tag, not by its position in the group.
            if ("REMIND_15_MIN".equals(chip.getTag(R.id.ID))) {
                chip.performClick();
            }
        }
        // The positive button confirms the choice, and the wait ends once this task's alarm is
        // scheduled.
        later.laterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> reminderAlarm(taskId) != null);
    }

    /** Fires the task's reminder alarm: the notification it posts. */
    static Notification fireReminder(long taskId) throws InterruptedException {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ScheduledAlarm reminder = reminderAlarm(taskId);
        // Fires the alarm as AlarmManager would, then waits for a notification under taskId + 100;
        // the result is null if none appears within the wait.
        shadowOf(alarmManager).fireAlarm(reminder);
        waitFor(() -> shadowOf(notificationManager).getNotification((int) (taskId + 100)) != null);
        return shadowOf(notificationManager).getNotification((int) (taskId + 100));
    }

    @Test
    public void laterRemindsAgainWithThreeActionsAndCompleteMarksTheTaskDone() throws Exception {
        long taskId = newTask("Call the plumber");

        // Later without an interval only shows its error.
        NotificationActionsActivity later = Robolectric.buildActivity(NotificationActionsActivity.class,
                notificationAction("NOTIFICATION_ACTION_LATER", taskId, "Call the plumber")).setup().get();
        // No chip is selected here, so the positive button must show the error and schedule no
        // alarm.
        later.laterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, later.errorMessageView.getVisibility());
        assertEquals(app.getString(R.string.later_time_not_selected_error_message), later.errorMessageView.getText().toString());
        assertNull(reminderAlarm(taskId));

        long before = System.currentTimeMillis();
        snoozeFifteenMinutes(taskId, "Call the plumber");
        long at = reminderAlarm(taskId).triggerAtTime;
        // The window is (before + 14 min, before + 15 min]. With before at 12:03:40, a trigger at
        // 12:18:00 passes, but 12:18:41 fails.
        assertTrue(at > before + 14 * 60_000L && at <= before + 15 * 60_000L);

        Notification reminder = fireReminder(taskId);
        // The text is the task name, and the three actions come in the order Complete, Tomorrow,
        // Later.
        assertEquals("Call the plumber", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, reminder.actions.length);
        assertEquals(app.getString(R.string.notification_action_complete_label), reminder.actions[0].title.toString());
        assertEquals(app.getString(R.string.notification_action_tomorrow_label), reminder.actions[1].title.toString());
        assertEquals(app.getString(R.string.notification_action_later_label), reminder.actions[2].title.toString());

        // Starts the activity from the Complete action's saved intent, as a tap would. Completion
        // shows as a non-null completion time and the removal of the notification under taskId +
        // 100.
        Robolectric.buildActivity(NotificationActionsActivity.class, shadowOf(reminder.actions[0].actionIntent).getSavedIntent()).setup();
        waitFor(() -> value("SELECT ACTION_COMPLETION_TIME FROM ACTIONS WHERE ACTION_ID = ?", taskId) != null);
        assertNotNull(value("SELECT ACTION_COMPLETION_TIME FROM ACTIONS WHERE ACTION_ID = ?", taskId));
        assertNull(shadowOf(notificationManager).getNotification((int) (taskId + 100)));
    }

    @Test
    public void tomorrowMovesTheReminderToTheNextDay() throws Exception {
        long taskId = newTask("Water the plants");
        // An empty notification is posted under the reminder's id first, so the test can see the
        // Tomorrow action remove it.
        notificationManager.notify((int) (taskId + 100), new Notification());

        Robolectric.buildActivity(NotificationActionsActivity.class,
                notificationAction("NOTIFICATION_ACTION_TOMORROW", taskId, "Water the plants")).setup();
        // COUNT(*) always returns a row; the string comparison with "0" holds once at least one
        // event row exists.
        waitFor(() -> value("SELECT COUNT(*) FROM ACTIONS_REMINDERS_EVENTS WHERE ACTION_ID = ?", taskId).compareTo("0") > 0);
        assertEquals("1", value("SELECT COUNT(*) FROM ACTIONS_REMINDERS_EVENTS WHERE ACTION_ID = ?", taskId));
        // Only today's reminders are armed; tomorrow's is armed by that day's daily job.
        assertNull(reminderAlarm(taskId));
        assertNull(shadowOf(notificationManager).getNotification((int) (taskId + 100)));
    }

    @Test
    public void timeBlockReminderListsItsTasksAndTheReminderScreenSnoozesIt() throws Exception {
        // Uses the seeded block with the lowest POSITION; its id is read as a string and passed as
        // the timeblockId extra.
        String blockId = value("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA ORDER BY POSITION LIMIT 1");
        String blockName = value("SELECT TIMEBLOCK_NAME FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_ID = ?", blockId);
        Intent screen = new Intent(app, TimeblockReminderActivity.class).putExtra("timeblockId", blockId)
                .putExtra("timeblockName", blockName).putExtra("timeblockStartTime", "9:00 AM").putExtra("timeblockEndTime", "11:00 AM")
                .putExtra("notificationRingtone", app.getString(R.string.default_ringtone_text_label));
        // The reminder screen shows over the lock screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // setup() runs the screen through resume with the block's extras, so its snooze button can
        // be clicked.
        TimeblockReminderActivity reminderScreen = Robolectric.buildActivity(TimeblockReminderActivity.class, screen).setup().get();
        long before = System.currentTimeMillis();
        reminderScreen.snoozeButton.performClick();
        waitFor(() -> alarm("SEND_TIMEBLOCK_REMINDER_NOTIFICATION") != null);
        ScheduledAlarm snoozed = alarm("SEND_TIMEBLOCK_REMINDER_NOTIFICATION");
        // The snooze must fall 4 to 5 minutes after the click, with one extra second allowed at
        // the top.
        assertTrue(snoozed.triggerAtTime >= before + 4 * 60_000L && snoozed.triggerAtTime <= before + 5 * 60_000L + 1000L);

        shadowOf(alarmManager).fireAlarm(snoozed);
        // The time-block notification id is the block id plus one, so block 3 posts under id 4.
        int id = Integer.parseInt(blockId) + 1;
        waitFor(() -> shadowOf(notificationManager).getNotification(id) != null);
        Notification notification = shadowOf(notificationManager).getNotification(id);
        // The expected title is the greeting resource with {0} replaced by the block name.
        assertEquals(app.getString(R.string.timeblock_reminder_greeting_text).replace("{0}", blockName),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The full-screen intent must reopen the reminder screen for the same block.
        Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(TimeblockReminderActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(blockId, fullScreen.getStringExtra("timeblockId"));
    }

    @Test
    public void bootReArmsTheDailyJobAndTheOpenAppReminder() throws Exception {
        // BOOT_COMPLETED is sent straight to the receiver class, which then re-arms both alarms.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ApplicationAlarmReceiver.class));
        waitFor(() -> alarm("LOAD_DAILY_REMINDER_NOTIFICATION") != null && alarm("SEND_APP_OPEN_UP_REMINDER_NOTIFICATION") != null);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm("LOAD_DAILY_REMINDER_NOTIFICATION").triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The daily job must next fire tomorrow at hour 0, second 10. Comparing day of year still
        // works across New Year, since both sides then read 1.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, next.get(Calendar.SECOND));
        assertNotNull(alarm("SEND_APP_OPEN_UP_REMINDER_NOTIFICATION"));
    }

    @Test
    public void nudgesPostTheDaySummaryAndTheWeekPlanningReminder() throws Exception {
        // Each broadcast names its job by its action; the two nudges post under the fixed ids -21
        // and -17.
        app.sendBroadcast(new Intent("SEND_APP_OPEN_UP_REMINDER_NOTIFICATION").setClass(app, ApplicationAlarmReceiver.class));
        app.sendBroadcast(new Intent("SEND_WEEK_PLANNING_NOTIFICATION").setClass(app, ApplicationAlarmReceiver.class));
        waitFor(() -> shadowOf(notificationManager).getNotification(-21) != null && shadowOf(notificationManager).getNotification(-17) != null);
        Notification summary = shadowOf(notificationManager).getNotification(-21);
        assertEquals(app.getString(R.string.notification_do_it_now_label), summary.actions[0].title.toString());
        Notification weekPlan = shadowOf(notificationManager).getNotification(-17);
        assertEquals(app.getString(R.string.notification_title_week_planning), weekPlan.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The week-planning notification opens its target with IS_PLAN_WEEK set to true.
        assertTrue(shadowOf(weekPlan.contentIntent).getSavedIntent().getBooleanExtra("IS_PLAN_WEEK", false));
    }

    private void flipReadAloudSwitch() throws InterruptedException {
        // The click waits until the switch carries its ID tag, so it acts on the loaded setting.
        PreferenceSettingsActivity settings = Robolectric.buildActivity(PreferenceSettingsActivity.class).setup().get();
        waitFor(() -> settings.readAloudSwitch.getTag(R.id.ID) != null);
        settings.readAloudSwitch.performClick();
        // Ends when the setting reads YES or the switch is unchecked, which covers both the paid
        // and the unpaid outcome. waitFor does not assert, so callers read the stored value
        // afterwards.
        waitFor(() -> "YES".equals(value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME = 'NOTIFICATION_READ_ALOUD'"))
                || !settings.readAloudSwitch.isChecked());
    }

    @Test
    public void readAloudSpeaksTheReminderOnlyOnThePaidTier() throws Exception {
        // US English is registered as available so the speech engine can be set up for a reminder.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        long taskId = newTask("Pay the rent");

        // Unpaid: the switch is turned back off and the reminder is not spoken.
        flipReadAloudSwitch();
        // Without purchases the stored value is NO, and firing the reminder creates no speech
        // engine.
        assertEquals("NO", value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME = 'NOTIFICATION_READ_ALOUD'"));
        snoozeFifteenMinutes(taskId, "Pay the rent");
        fireReminder(taskId);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Paid: the reminder is posted once the engine is ready, then spoken.
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("{\"productId\":\"plus_monthly\",\"purchaseState\":0,"
                + "\"autoRenewing\":true,\"purchaseToken\":\"t\"}", "signature")));
        flipReadAloudSwitch();
        assertEquals("YES", value("SELECT CONFIG_VALUE FROM APP_CONFIG_DATA WHERE CONFIG_NAME = 'NOTIFICATION_READ_ALOUD'"));
        // Clears the unpaid run's notification, so the check below sees only the one posted once
        // the engine is ready.
        notificationManager.cancelAll();
        snoozeFifteenMinutes(taskId, "Pay the rent");
        shadowOf(alarmManager).fireAlarm(reminderAlarm(taskId));
        // The reminder's notifications are held on the ReadAloudInitializer listener until the
        // engine initialises, so the wait needs both the engine and that list.
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && ((ReadAloudInitializer) shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()).notifications != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting SUCCESS to the listener lets it post the held notification and speak. The
        // spoken text must start with the intro string and end with the task name.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNotNull(shadowOf(notificationManager).getNotification((int) (taskId + 100)));
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(app.getString(R.string.noti_read_aloud_init_text)));
        assertTrue(shadowOf(tts).getLastSpokenText().endsWith("Pay the rent"));
        // Off again: the app's database and settings cache outlive the test.
        flipReadAloudSwitch();
    }
}
