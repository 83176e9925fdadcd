/*
 * Robolectric tests of reminder alarms: each test saves tasks with reminders, either by sending an
 * editor-shaped save request to ActionSaveTask or by driving the real editor screens, then reads
 * the AlarmManager shadow to find the alarm armed for each task by its intent action and
 * "actionName" extra. Three tests also cancel an alarm, write to the database and broadcast
 * LOAD_DAILY_REMINDER_NOTIFICATION to ApplicationAlarmReceiver, then check that the daily job
 * re-arms it at the same time. Saving and arming do not finish before the save call returns, so
 * every check waits with waitFor until the alarm appears. Expected times are built with Calendar
 * in the default zone, which the @Before and @After methods set and restore around each test.
 */
package io.torlatia.effectiveone.listeners;

import static io.torlatia.effectiveone.activities.TaskEditorTest.click;
import static io.torlatia.effectiveone.activities.TaskEditorTest.openEditor;
import static io.torlatia.effectiveone.activities.TaskEditorTest.openSchedule;
import static io.torlatia.effectiveone.activities.TaskEditorTest.pickReminder;
import static io.torlatia.effectiveone.activities.TaskEditorTest.withText;
import static io.torlatia.effectiveone.listeners.ReminderJobsTest.fireReminder;
import static io.torlatia.effectiveone.listeners.ReminderJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.model.Task2;
import app.schedule.ScheduleParam;
import app.tasks.ActionSaveTask;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AddActionFragment;
import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;
import io.torlatia.effectiveone.activities.TaskEditorTest;
import io.torlatia.effectiveone.activities.TimeblockSettingsTest;
import io.torlatia.effectiveone.repository.DatabaseManager;

/**
 * Job 31 from where ReminderJobsTest leaves off: a task saved with a reminder arms its alarm in
 * Robolectric's AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderScheduleTest {

    /**
     * The application context that both the save code and the receiver broadcasts use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's AlarmManager; shadowOf on it lists every alarm set so far, and cancel removes
     * one the way a device restart would.
     */
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** ReminderJobsTest's noon clock: the day's late reminders and its daily job fall on one day. */
    @Before
    public void setClockToNoon() {
        // TimeZone.setDefault is JVM-wide and Calendar.getInstance reads it, so today() and the
        // app's scheduling code work out times in the same zone.
        TimeZone.setDefault(ReminderJobsTest.NOON);
    }

    @After
    public void restoreClock() {
        // Without this reset, the zone change would carry into later test classes running in the
        // same JVM.
        TimeZone.setDefault(ReminderJobsTest.MACHINE_ZONE);
    }

    private SupportSQLiteDatabase db() {
        // Opens the app's database through DatabaseManager.getDatabase, so SQL here reads and
        // writes the tables the save task and the daily job use.
        return DatabaseManager.getDatabase(app, false, null, null, null).getOpenHelper().getWritableDatabase();
    }

    /**
     * Returns the first column of the first row as a string, or null when the query gives no rows.
     * The try-with-resources closes the cursor on both paths.
     */
    private String value(String sql, Object... args) {
        try (Cursor c = db().query(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The reminder alarm armed for the task of that name; each task has its own. */
    private ScheduledAlarm reminderOf(String name) {
        // Goes through every scheduled alarm and returns the first one whose saved intent matches
        // both the action and the task name. Alarms for other actions, such as time block
        // reminders, are skipped.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("SEND_REMINDER_NOTIFICATION".equals(intent.getAction()) && name.equals(intent.getStringExtra("actionName"))) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Unlike reminderOf, this matches on the intent action alone, so any alarm of that kind
     * counts, whatever its extras.
     */
    private boolean armed(String action) {
        return shadowOf(alarmManager).getScheduledAlarms().stream()
                .anyMatch(alarm -> action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()));
    }

    private static ScheduleParam param(String id, String type, String value) {
        ScheduleParam param = new ScheduleParam();
        param.id = id;
        param.type = type;
        param.value = value;
        return param;
    }

    /** Today at 11:59 PM, the latest reminder time that is still today. */
    private static Calendar lateToday() {
        // The other times in these tests are counted back from this value, for example 11:57 PM is
        // lateToday() minus 2 * 60_000 ms.
        return today(23, 59);
    }

    private static Calendar today(int hour, int minute) {
        // Seconds and milliseconds are zeroed so the value can equal a trigger time set from a
        // minute-precision reminder such as "11:59 PM".
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** The editor's save request: a new task with a reminder today at that time. */
    private void saveWithReminder(String name, String time) throws InterruptedException {
        // A reminder for today with no repeat, so save adds no repeat options.
        save(name, "REMINDER_TYPE_TODAY", time, null);
    }

    /** The editor's save request: a new task, repeating when repeat is given, with a reminder. */
    private void save(String name, String reminderDay, String time, String repeat) throws InterruptedException {
        // The task's name goes into description, and the name field holds the single-task type
        // string.
        Task2 request = new Task2();
        request.key = "SAVE_ACTION";
        request.description = name;
        request.name = app.getString(R.string.TASK_TYPE_SINGLE_TASK);
        request.options = new HashMap<>();
        // The "YES" change flags go in beside the values. Id and type both carry the reminder day
        // or repeat code, and the time sits in the value of REMINDER_DAY_TIME.
        request.options.put("IS_REMINDERS_CHANGED", param("YES", "YES", "YES"));
        request.options.put("REMINDER_DAY", param(reminderDay, reminderDay, ""));
        // Repeat options are added only when repeat is non-null.
        if (repeat != null) {
            request.options.put("IS_REPEATS_CHANGED", param("YES", "YES", "YES"));
            request.options.put("REPEAT_DAY", param(repeat, repeat, ""));
        }
        request.options.put("REMINDER_DAY_TIME", param("REMINDER_TIME_CUSTOM", "REMINDER_TIME_CUSTOM", time));
        new ActionSaveTask(app, false, null).execute(request);
        // Blocks until an alarm for this task name exists, so callers can assert on it straight
        // away.
        waitFor(() -> reminderOf(name) != null);
    }

    @Test
    public void savedRemindersArmAnAlarmForEachTask() throws Exception {
        // Two tasks a minute apart test that a second save adds an alarm and does not reuse the
        // first one.
        saveWithReminder("Renew the passport", "11:59 PM");
        saveWithReminder("Book the dentist", "11:58 PM");
        ScheduledAlarm reminder = reminderOf("Renew the passport");
        assertNotNull(reminder);
        assertEquals(lateToday().getTimeInMillis(), reminder.triggerAtTime);
        // Links the alarm to the saved row: the ACTION_ID read back from ACTIONS must equal the
        // intent's ACTION_ID_FOR_NOTIFICATION extra. That extra defaults to 0 when it is absent.
        long taskId = Long.parseLong(value("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = 'Renew the passport'"));
        assertEquals(taskId, shadowOf(reminder.operation).getSavedIntent().getLongExtra("ACTION_ID_FOR_NOTIFICATION", 0));
        // The second task's reminder stands beside the first, not in its place.
        assertNotNull(reminderOf("Book the dentist"));
    }

    @Test
    public void theDailyJobReArmsASavedReminder() throws Exception {
        saveWithReminder("Renew the licence", "11:57 PM");
        // The evening time block has a ringtone: its reminder is due today as well.
        db().execSQL("UPDATE TIMEBLOCK_CONFIG_DATA SET NOTIFICATION = ? WHERE TIMEBLOCK_START_TIME_12_HOURS = '07:00 PM'",
                new Object[]{app.getString(R.string.default_ringtone_text_label)});
        // The device restarts: its alarms are gone.
        alarmManager.cancel(reminderOf("Renew the licence").operation);
        // An explicit intent aimed at ApplicationAlarmReceiver, as the system would deliver the
        // daily job's alarm.
        app.sendBroadcast(new Intent("LOAD_DAILY_REMINDER_NOTIFICATION").setClass(app, ApplicationAlarmReceiver.class));
        waitFor(() -> reminderOf("Renew the licence") != null);
        // 11:57 PM traced: 23:59 minus 2 * 60_000 ms gives the same trigger as before the cancel.
        assertEquals(lateToday().getTimeInMillis() - 2 * 60_000L, reminderOf("Renew the licence").triggerAtTime);
        // The ringtone written to the 07:00 PM block above is what should make the daily job also
        // arm a time block reminder.
        waitFor(() -> armed("SEND_TIMEBLOCK_REMINDER_NOTIFICATION"));
        assertTrue(armed("SEND_TIMEBLOCK_REMINDER_NOTIFICATION"));
    }

    @Test
    public void aRepeatingTaskRemindsOnItsRepeatDays() throws Exception {
        // An everyday repeat with its reminder on the scheduled date at 11:56 PM, that is
        // lateToday() minus 3 minutes.
        save("Stretch", "REMINDER_TYPE_ON_SCHEDULED_DATE", "11:56 PM", "REPEATS_EVERYDAY");
        assertEquals(lateToday().getTimeInMillis() - 3 * 60_000L, reminderOf("Stretch").triggerAtTime);
        // Another day: no reminder of it saved yet, no alarm; the daily job finds the repeat.
        alarmManager.cancel(reminderOf("Stretch").operation);
        // Clears every stored reminder event, so the re-armed alarm that follows has to come from
        // the task's repeat settings.
        db().execSQL("DELETE FROM ACTIONS_REMINDERS_EVENTS");
        app.sendBroadcast(new Intent("LOAD_DAILY_REMINDER_NOTIFICATION").setClass(app, ApplicationAlarmReceiver.class));
        waitFor(() -> reminderOf("Stretch") != null);
        assertEquals(lateToday().getTimeInMillis() - 3 * 60_000L, reminderOf("Stretch").triggerAtTime);
    }

    @Test
    public void presetTimeAndMinutesBeforeTheBlockFromTheEditorArmAndFire() throws Exception {
        // Starts the dashboard, then opens the editor twice with 0L, once for each new task.
        DashboardActivity activity = TimeblockSettingsTest.startApp();
        // Today at the Evening preset, which the first run seeds as 07:00 PM.
        AddActionFragment preset = openEditor(activity, 0L);
        // A preset time reminder: the Evening chip with the 07:00 PM label, so the expected
        // trigger is today(19, 0).
        pickReminder(preset, "Today", "Evening - 07:00 PM");
        TaskEditorTest.save(preset, "Walk the dog");
        // Today in the Evening time block (07:00 PM), 15 minutes before it starts.
        AddActionFragment before = openEditor(activity, 0L);
        ScheduleRepeatsModelBottomSheet schedule = openSchedule(before);
        // The time block chips appear only after loading. withText gives null until the chip is
        // there, so clicking before this wait would fail.
        waitFor(() -> withText(schedule.mTimeblockChipGroup, "07:00 PM to 11:00 PM~Evening") != null);
        click(withText(schedule.mChipGroup, "Today"));
        click(withText(schedule.mTimeblockChipGroup, "07:00 PM to 11:00 PM~Evening"));
        schedule.requireView().findViewById(R.id.applyBottomSheetButton).performClick();
        // Relative to the chosen block start: 07:00 PM minus 15 minutes gives 18:45, the time
        // asserted below.
        pickReminder(before, "15 minutes before");
        TaskEditorTest.save(before, "Call mum");
        waitFor(() -> reminderOf("Walk the dog") != null && reminderOf("Call mum") != null);
        assertEquals(today(19, 0).getTimeInMillis(), reminderOf("Walk the dog").triggerAtTime);
        assertEquals(today(18, 45).getTimeInMillis(), reminderOf("Call mum").triggerAtTime);

        // The daily job arms the minutes-before reminder again.
        alarmManager.cancel(reminderOf("Call mum").operation);
        // Re-arming after the cancel shows that the daily job derives the minutes-before time from
        // the block again, not only from the preset.
        app.sendBroadcast(new Intent("LOAD_DAILY_REMINDER_NOTIFICATION").setClass(app, ApplicationAlarmReceiver.class));
        waitFor(() -> reminderOf("Call mum") != null);
        assertEquals(today(18, 45).getTimeInMillis(), reminderOf("Call mum").triggerAtTime);

        for (String name : new String[]{"Walk the dog", "Call mum"}) {
            // Fires each task's reminder by its ACTION_ID and checks that the posted
            // notification's text is the task name.
            Notification posted = fireReminder(Long.parseLong(value("SELECT ACTION_ID FROM ACTIONS WHERE ACTION_NAME = ?", name)));
            assertEquals(name, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }
}
