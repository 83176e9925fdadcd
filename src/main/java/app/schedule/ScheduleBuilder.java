/*
 * Turns stored actions into the data the schedule screens, editors and reminders use, and turns
 * edited models back into records for saving. Read paths load DetailedJourney records and build
 * list items (Tour), detail models (Task2) and time-block nodes (TreeNode); getDayItems is the
 * fullest of these, filing a day's actions under their time blocks and adding free-time nodes
 * between blocks. Write paths convert Task2 models to Journey records in toTaskModels and save
 * them in one database transaction through ActionLoadTask, then link repeats, reminders and pasted
 * done entries by the new ids. Repeat rules (ActionRepeat untilType and untilValue) and the done
 * events (TimeSlot) stored per action feed hasRemainingRepeats, which the completion,
 * reminder-time, overdue-text and day-filter paths all call. The only state is the five DAO fields
 * and the TimeblockPresenter created with each instance.
 */
package app.schedule;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import app.action.ActionDao;
import app.action.ActionReminderDao;
import app.action.ActionRepeatDao;
import app.action.GoalDao;
import app.action.RoleDao;
import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import app.model.Attachment;
import app.model.BackupArchive;
import app.model.EventSchedule;
import app.model.Task2;
import app.model.TimeblockItem;
import app.model2.ActionRepeat;
import app.model2.DetailedJourney;
import app.model2.Event;
import app.model2.ExtendedRecord;
import app.model2.Journey;
import app.model2.Leg;
import app.model2.Query;
import app.model2.Record;
import app.model2.Summary;
import app.model2.TimeSlot;
import app.model2.Tour;
import app.model2.TreeNode;
import app.ads.AdItem;
import app.schedule.ScheduleParam;
import org.joda.time.Period;
import app.tasks.TrainingReminderTask;

/**
 * Every constructor leaves the body empty, including the two that take callbacks, so each instance
 * gets its DAOs and presenter only from the field initialisers, which run in declaration order.
 */
public final class ScheduleBuilder {

    /**
     * Main action store: action views, done events (TimeSlot), completion marks, schedule updates
     * and alarm replacement all go through this field. Each DAO field calls
     * DatabaseManager.getDatabase with the same arguments and keeps the DAO its getter returns.
     */
    public final ActionDao taskDao = DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null,
            null, null).getGoalDao();
    /**
     * Used only by toTaskModels, which looks up a goal record by name when an edited model has no
     * goal id.
     */
    public final GoalDao taskLinkDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null,
            null, null).getRoleDao();
    /**
     * Used only to resolve the role behind a time block whose colour label is ROLE_DEFAULT_LABEL,
     * in buildTaskDetail and getTimeBlockField.
     */
    public final RoleDao roleDao = DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null,
            null, null).getRoleAssignmentDao();
    /**
     * Repeat rows: inserted with ids in updateRemindersForTask, loaded in batches of 100 in
     * getMatchingRepeats and by id in getReminderTimes, and deleted by action id when tasks are
     * rescheduled.
     */
    public final ActionRepeatDao repeatDao = DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null,
            null, null).getNoteDao();
    /**
     * Reminder rows (Leg): inserted in updateRemindersForTask and read back per action in
     * getReminderTimes.
     */
    public final ActionReminderDao reminderDao = DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null,
            null, null).getActionDao();
    /**
     * Source of time blocks (timeblockDao, getCurrentTimeblock, loadTimeblockById) and of the
     * settings, read through findSettingByKey and getCachedListForKey, that switch labels and
     * filters in this class.
     */
    public final TimeblockPresenter repository = new TimeblockPresenter();

    public ScheduleBuilder() {
    }

    /**
     * Works out the progress of one action for a day and returns it in a Task2, with the action id
     * in elapsedMillis and the progress in createdAt. With useBackend the DAO's resetAction gives
     * the value alone. Otherwise the action view is loaded, its done events are counted against
     * the day, the repeat rule and the schedule window decide whether anything remains, and the
     * int returned by removeActionDones becomes the progress. A missing action view gives progress
     * 0.
     */
    public final Task2 getTaskProgress(long taskId, boolean useBackend, Calendar date) {
        Calendar calendar = date;
        // A null date means the current UTC time.
        if (calendar == null) {
            calendar = DateTimeUtils.getUtcNow();
        }
        int progress;
        if (useBackend) {
            progress = taskDao.resetAction(taskId);
        } else {
            DetailedJourney taskRecord = taskDao.getActionViewByRepeat(taskId);
            if (taskRecord != null) {
                List<TimeSlot> actionTracks = taskDao.getActionDoneEventsByAction(taskRecord.id);
                int numTimesWithRepeats = 0;
                int numTodayTimesRepeats = 0;
                // Event days are compared with a UTC copy of the reference day, not with the
                // caller's calendar.
                Calendar now = DateTimeUtils.copyInUtc(calendar);
                int numTodayTimesNoRepeats = 0;
                List<Long> todayTracks = new ArrayList<>();
                int numTimes = 0;
                // Each done event can be counted in several tallies at once. gapMillis on an event
                // holds the repeat id it was recorded under (updateReminderTimes writes it), and 0
                // means none. The start times of the day's events are collected for
                // removeActionDones.
                for (TimeSlot e : actionTracks) {
                    int daysDiffToday = DateTimeUtils.daysBetween(e.day, now);
                    if (daysDiffToday == 0) {
                        // Events on the reference day with a repeat id go to
                        // numTodayTimesNoRepeats, those without one to numTodayTimesRepeats.
                        if (e.gapMillis != 0) {
                            numTodayTimesNoRepeats++;
                        } else {
                            numTodayTimesRepeats++;
                        }
                        todayTracks.add(e.startMillis);
                    }
                    // This line is reached only for events that carry a repeat id. The record must
                    // then have at least one repeat, or get(0) throws.
                    // A record without repeats is therefore checked first and counts none.
                    if (e.gapMillis != 0 && taskRecord.actionRepeats != null && !taskRecord.actionRepeats.isEmpty()
                            && e.gapMillis == taskRecord.actionRepeats.get(0).id) {
                        numTimes++;
                    }
                    // Events without a repeat id are counted here across all days, so an event of
                    // the reference day without a repeat id is in both this count and
                    // numTodayTimesRepeats.
                    if (e.gapMillis == 0) {
                        numTimesWithRepeats++;
                    }
                }

                // arrivalDate and modifiedDate serve as the start and end of the schedule window,
                // the same way hasRemainingRepeats reads them.
                Calendar start = taskRecord.arrivalDate;
                Calendar endDate = taskRecord.modifiedDate;
                boolean remaining = false;
                if (start != null && endDate != null) {
                    int diff = DateTimeUtils.daysBetween(start, endDate);
                    // Window check. Example: daysBetween(start, end) of 5, with 2 repeat-less
                    // events overall and 1 of them on the reference day, gives 5 - 2 - 1 = 2,
                    // which is above 0, so days remain.
                    if (diff - numTimesWithRepeats - numTodayTimesRepeats > 0) {
                        remaining = true;
                    }
                }
                // Only the three bounded until types can set remaining here; REPEATS_FOREVER and
                // any other type leave it as the window check set it.
                if (taskRecord.actionRepeats != null && taskRecord.actionRepeats.size() > 0 &&
                        ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(taskRecord.actionRepeats.get(0).untilType) ||
                                "REPEATS_UNTIL_DATE".equalsIgnoreCase(taskRecord.actionRepeats.get(0).untilType) ||
                                "REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(taskRecord.actionRepeats.get(0).untilType))) {
                    int daysDiff = 0;
                    try {
                        if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(taskRecord.actionRepeats.get(0).untilType) ||
                                "REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(taskRecord.actionRepeats.get(0).untilType)) {
                            // Count limit. Example: untilValue "5" with 2 events of the first
                            // repeat, one of them on the reference day, gives 5 - 2 - 1 = 2, so
                            // repeats remain. A null or non-numeric untilValue makes
                            // Integer.valueOf throw NumberFormatException, which is caught below
                            // and leaves daysDiff at 0.
                            daysDiff = Integer.valueOf(taskRecord.actionRepeats.get(0).untilValue) - numTimes
                                    - numTodayTimesNoRepeats;
                        } else {
                            Calendar dueDate = DateTimeUtils.parseUtcCalendar(
                                    taskRecord.actionRepeats.get(0).untilValue.trim(), null);
                            // Date limit: any nonzero daysBetween from the reference day to the
                            // parsed until date counts as remaining, whether that date lies ahead
                            // or behind; only the until day itself gives 0.
                            daysDiff = DateTimeUtils.daysBetween(calendar, dueDate) != 0 ? 1 : 0;
                        }
                    } catch (Exception e) {
                        // A failed parse is reported to Crashlytics and treated as no repeats
                        // left, since daysDiff stays 0.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (daysDiff != 0) {
                        remaining = true;
                    }
                }
                // The three cases together cover start set with no end, start and end set, and
                // start null, so the flag is true exactly when remaining is false.
                boolean noneRemaining = (start != null && endDate == null && !remaining) ||
                        (start != null && endDate != null && !remaining) || (start == null &&
                        start == null && !remaining);
                // The DAO receives the record, the start times collected for the reference day and
                // the completion flag; its int result becomes the progress.
                progress = taskDao.removeActionDones(taskRecord, todayTracks, noneRemaining);
            } else {
                progress = 0;
            }
        }
        // Task2 fields are reused: elapsedMillis carries the action id and createdAt the progress
        // value.
        Task2 builder = new Task2();
        builder.elapsedMillis = taskId;
        builder.createdAt = progress;
        return builder;
    }

    // Fills nextEvent with the repeat and date of the next completion and tells whether repeats remain
    public final boolean hasRemainingRepeats(DetailedJourney reminder, List<TimeSlot> events,
                                             Calendar requestedSchedule, TimeSlot nextEvent,
                                             boolean isMarkAsDone) {
        // endMillis of the out-parameter carries the action id, matching the done events that
        // updateReminderTimes stamps before inserting them.
        nextEvent.endMillis = reminder.id;
        boolean hasMore = false;
        Calendar maxTime = null;
        int maxTimesWithRepeats = 0;
        int maxTimesNoRepeats = 0;
        // Counting needs both some events and a first repeat; otherwise both counts stay 0 and
        // maxTime stays null.
        if (events != null && events.size() > 0 &&
                reminder.actionRepeats != null && reminder.actionRepeats.size() > 0) {
            for (TimeSlot trackingEvent : events) {
                // maxTimesWithRepeats counts events recorded under the first repeat,
                // maxTimesNoRepeats events with no repeat id; events of other repeats count in
                // neither.
                if (trackingEvent.gapMillis != 0 &&
                        trackingEvent.gapMillis == reminder.actionRepeats.get(0).id) {
                    maxTimesWithRepeats++;
                }
                if (trackingEvent.gapMillis == 0) {
                    maxTimesNoRepeats++;
                }
                // maxTime ends as the latest event day: each event replaces it when
                // daysBetween(maxTime, event day) is positive, so equal days keep the first one
                // seen.
                if (maxTime == null) {
                    maxTime = trackingEvent.day;
                } else {
                    int daysDiff = DateTimeUtils.daysBetween(maxTime, trackingEvent.day);
                    if (daysDiff > 0) {
                        maxTime = trackingEvent.day;
                    }
                }
            }
        }

        if (reminder.actionRepeats != null && reminder.actionRepeats.size() > 0) {
            // The next event is tagged with the first repeat's id even when no repeats remain.
            nextEvent.gapMillis = reminder.actionRepeats.get(0).id;
            if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(reminder.actionRepeats.get(0).untilType) ||
                    "REPEATS_UNTIL_DATE".equalsIgnoreCase(reminder.actionRepeats.get(0).untilType) ||
                    "REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(reminder.actionRepeats.get(0).untilType)) {
                int daysDiff = 0;
                try {
                    if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(reminder.actionRepeats.get(0).untilType) ||
                            "REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(reminder.actionRepeats.get(0).untilType)) {
                        // When marking done, the completion being recorded now counts as one more.
                        // Example: untilValue "3" with 2 events of this repeat gives 3 - 2 - 1 = 0
                        // when marking done, so none remain, but 3 - 2 = 1 otherwise. Events of
                        // the reference day are not counted separately here, unlike
                        // getTaskProgress.
                        int maxTimes = 0;
                        if (isMarkAsDone) {
                            maxTimes = Integer.valueOf(reminder.actionRepeats.get(0).untilValue) - maxTimesWithRepeats - 1;
                        } else {
                            maxTimes = Integer.valueOf(reminder.actionRepeats.get(0).untilValue) - maxTimesWithRepeats;
                        }
                        daysDiff = maxTimes;
                    } else {
                        // The date limit is measured from the latest done event, or from
                        // requestedSchedule when there is none; only a daysBetween of exactly 0 to
                        // the until date ends the repeats, so a limit already passed still counts
                        // as remaining.
                        Calendar dueDate = DateTimeUtils.parseUtcCalendar(
                                reminder.actionRepeats.get(0).untilValue.trim(), null);
                        daysDiff = DateTimeUtils.daysBetween(maxTime == null ? requestedSchedule : maxTime,
                                dueDate) == 0 ? 0 : 1;
                        // Only this branch sets the next day from the events; a null maxTime
                        // leaves it null and the fallback at the end fills it.
                        nextEvent.day = maxTime;
                    }
                } catch (Exception e) {
                    // A failed parse of untilValue is reported and leaves daysDiff 0, so hasMore
                    // stays false.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if (daysDiff > 0) {
                    hasMore = true;
                }
            } else if ("REPEATS_FOREVER".equalsIgnoreCase(reminder.actionRepeats.get(0).untilType)) {
                // REPEATS_FOREVER always has more; an unknown until type, or no repeats at all,
                // leaves hasMore false.
                hasMore = true;
            }
        }
        // The schedule window can keep the action open on its own: while its day count minus
        // repeat-less events (minus one more when marking done) stays positive, the result is true
        // whatever the repeat rule says. Example: daysBetween of 4, 2 repeat-less events and
        // isMarkAsDone give 4 - 2 - 1 = 1, so the result is true.
        boolean result = true;
        if (reminder.arrivalDate != null && reminder.modifiedDate != null) {
            int passed = DateTimeUtils.daysBetween(reminder.arrivalDate, reminder.modifiedDate);
            passed = passed - maxTimesNoRepeats;
            if (isMarkAsDone) {
                passed = passed - 1;
            }
            if (passed <= 0) {
                result = hasMore;
            }
        } else {
            // Without both window dates only the repeat rule decides.
            result = hasMore;
        }
        // When no day was set, the next event gets requestedSchedule's date with the current local
        // hour and minute, copied into UTC; requestedSchedule must then be non-null.
        if (nextEvent.day == null) {
            Calendar today = DateTimeUtils.getNow();
            int hour = today.get(Calendar.HOUR_OF_DAY);
            int minutes = today.get(Calendar.MINUTE);
            // setTime replaces the whole instant, so the current hour and minute are read first
            // and written back after it.
            today.setTime(requestedSchedule.getTime());
            today.set(Calendar.HOUR_OF_DAY, hour);
            today.set(Calendar.MINUTE, minutes);
            nextEvent.day = DateTimeUtils.copyInUtc(today);
        }
        return result;
    }

    /**
     * Builds the editor model for one action record. Editor fields go into the options map under
     * SCHEDULE_DAY, SCHEDULE_DAY_TIME_BLOCK and ROLE_GOAL, plus REPEAT_DAY, REPEAT_UNTIL and
     * REPEAT_DAY_TIME_BLOCK when the record has repeats, and REMINDER_DAY and REMINDER_DAY_TIME
     * when it has reminders. Record values, every repeat and every reminder are copied onto the
     * Task2. Returns null when the record names a parent that cannot be loaded, or a checklist
     * parent while includeChecklistItems is false. relativeDates switches day labels to the today
     * and tomorrow names from settings; use24Hours and localTimes together switch reminder times
     * to the local 24-hour format.
     */
    public final Task2 buildTaskDetail(DetailedJourney taskRecord, Calendar today, ContextProvider goalLookup,
                                       boolean includeChecklistItems, boolean use24Hours,
                                       boolean relativeDates, boolean localTimes) {
        HashMap fields = new HashMap<>();
        // relativeDates goes in as getScheduleDayField's fourth flag, which there selects the
        // relative day labels.
        ScheduleParam scheduleDay = getScheduleDayField(taskRecord.id, taskRecord.arrivalDate,
                taskRecord.modifiedDate, relativeDates);
        fields.put("SCHEDULE_DAY", scheduleDay);
        ScheduleParam scheduleTimeBlock = getTimeBlockField(taskRecord.notes, taskRecord.location);
        TimeblockItem defaultTimeblock = null;
        // When the record has a schedule day but its time-block field has an empty code, the
        // presenter's current time block becomes the default. A record with no block id gets a
        // null field and keeps it; a block id that matches no stored block leaves the code null
        // and also gets the default.
        if (scheduleDay != null && scheduleDay.code != null && scheduleTimeBlock != null) {
            String code = scheduleTimeBlock.code;
            if (code == null || code.trim().isEmpty()) {
                // Kept in defaultTimeblock so the repeat branch below can reuse it instead of
                // asking getCurrentTimeblock again.
                defaultTimeblock = repository.getCurrentTimeblock();
                if (defaultTimeblock != null) {
                    scheduleTimeBlock = new ScheduleParam();
                    scheduleTimeBlock.code = defaultTimeblock.id;
                    scheduleTimeBlock.text = defaultTimeblock.name;
                    scheduleTimeBlock.fieldType = "TIME_BLOCK";
                    scheduleTimeBlock.displayMode = defaultTimeblock.displayMode;
                    scheduleTimeBlock.colorLabel = defaultTimeblock.colorLabel;
                    scheduleTimeBlock.startTime = defaultTimeblock.startTime;
                    scheduleTimeBlock.endTime = defaultTimeblock.endTime;
                    scheduleTimeBlock.roleId = defaultTimeblock.roleId;
                    // A block labelled ROLE_DEFAULT_LABEL takes its colour from a role;
                    // linkedRoleId is 0 when roleDao finds no role for the block's roleId.
                    if ("ROLE_DEFAULT_LABEL".equals(scheduleTimeBlock.colorLabel)) {
                        Summary role = roleDao.getById(defaultTimeblock.roleId);
                        scheduleTimeBlock.linkedRoleId = role != null ? role.id : 0L;
                    }
                }
            }
        }
        fields.put("SCHEDULE_DAY_TIME_BLOCK", scheduleTimeBlock);
        List<ActionRepeat> actionRepeats = taskRecord.actionRepeats;
        Calendar repeatStart;
        long repeatId;
        boolean hasRepeats;
        // Only the first repeat feeds the editor fields; the whole list is copied into
        // detail.repeats further down.
        if (actionRepeats != null && !actionRepeats.isEmpty()) {
            ActionRepeat repeat = actionRepeats.get(0);
            repeatId = repeat.id;
            ScheduleParam repeatDay = getRepeatTypeField(repeat);
            repeatStart = repeat.startDate;
            fields.put("REPEAT_DAY", repeatDay);
            fields.put("REPEAT_UNTIL", getRepeatUntilField(repeat));
            ScheduleParam repeatTimeBlock = getTimeBlockField(repeat.timeBlockId, repeat.timeBlockTime);
            if (repeatDay != null && repeatDay.code != null && scheduleTimeBlock != null) {
                String code = scheduleTimeBlock.code;
                if (code == null || code.trim().isEmpty()) {
                    // Reuses the block loaded for the schedule day, if any, so getCurrentTimeblock
                    // runs at most once per call.
                    if (defaultTimeblock == null) {
                        defaultTimeblock = repository.getCurrentTimeblock();
                    }
                    if (defaultTimeblock != null) {
                        repeatTimeBlock = new ScheduleParam();
                        repeatTimeBlock.code = defaultTimeblock.id;
                        repeatTimeBlock.text = defaultTimeblock.name;
                        repeatTimeBlock.fieldType = "TIME_BLOCK";
                        repeatTimeBlock.displayMode = defaultTimeblock.displayMode;
                        repeatTimeBlock.colorLabel = defaultTimeblock.colorLabel;
                        repeatTimeBlock.startTime = defaultTimeblock.startTime;
                        repeatTimeBlock.endTime = defaultTimeblock.endTime;
                        repeatTimeBlock.roleId = defaultTimeblock.roleId;
                        if ("ROLE_DEFAULT_LABEL".equals(repeatTimeBlock.colorLabel)) {
                            Summary role = roleDao.getById(defaultTimeblock.roleId);
                            repeatTimeBlock.linkedRoleId = role != null ? role.id : 0L;
                        }
                    }
                }
            }
            fields.put("REPEAT_DAY_TIME_BLOCK", repeatTimeBlock);
            hasRepeats = true;
        } else {
            hasRepeats = false;
            repeatId = 0L;
            repeatStart = null;
        }
        // Only the first reminder becomes the REMINDER_DAY and REMINDER_DAY_TIME fields. On a Leg,
        // fromCode holds the reminder type, toCode its value and carrier its time, the same
        // mapping toReminderItems uses.
        List<Leg> actionReminders = taskRecord.detailedSegments;
        long reminderId;
        if (actionReminders != null && !actionReminders.isEmpty()) {
            Leg reminder = actionReminders.get(0);
            reminderId = reminder.id;
            ScheduleParam reminderDay = new ScheduleParam();
            String reminderType = reminder.fromCode;
            // An on-date reminder without a value leaves reminderDay with every field null, and
            // that empty field is still stored under REMINDER_DAY.
            if ("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(reminderType)) {
                String value = reminder.toCode;
                if (value != null) {
                    reminderDay.code = reminder.fromCode;
                    reminderDay.fieldType = "REMINDER_TYPE";
                    reminderDay.text = DateTimeUtils.formatDateFromUtcString(value);
                }
            } else if ("REMINDER_TYPE_ON_SCHEDULED_DATE".equalsIgnoreCase(reminder.fromCode)) {
                reminderDay.code = reminder.fromCode;
                reminderDay.fieldType = "REMINDER_TYPE";
                reminderDay.text = EffectiveOne.getContext().getString(R.string.REMINDER_TYPE_ON_SCHEDULED_DATE);
            } else if ("REMINDER_TYPE_ON_REPEATS_DATE".equalsIgnoreCase(reminder.fromCode)) {
                reminderDay.code = reminder.fromCode;
                reminderDay.fieldType = "REMINDER_TYPE";
                reminderDay.text = EffectiveOne.getContext().getString(R.string.REMINDER_TYPE_ON_REPEATS_DATE);
            } else if ("INTERVAL_REMINDER_TYPE".equalsIgnoreCase(reminder.fromCode)) {
                // Interval reminders get no day text; their offset shows through the time field
                // built below.
                reminderDay.code = reminder.fromCode;
                reminderDay.fieldType = "REMINDER_TYPE";
                reminderDay.text = null;
            } else if ("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equalsIgnoreCase(reminder.fromCode)) {
                reminderDay.code = reminder.fromCode;
                reminderDay.fieldType = "REMINDER_TYPE";
                reminderDay.text = EffectiveOne.getContext().getString(R.string.REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE);
            } else {
                // Any other type is read as a UTC date string in toCode; a null or empty value
                // leaves reminderDay blank.
                String value = reminder.toCode;
                if (value != null && !value.isEmpty()) {
                    Calendar reminderDate = DateTimeUtils.copyInLocalZone(
                            DateTimeUtils.parseUtcCalendar(reminder.toCode, null));
                    ScheduleParam dayParam;
                    if (reminderDate != null) {
                        dayParam = new ScheduleParam();
                        dayParam.fieldType = "REMINDER_TYPE";
                        // Without relative dates the label is the plain formatted date with code
                        // REMINDER_TYPE_ON_DATE.
                        if (!relativeDates) {
                            dayParam.code = "REMINDER_TYPE_ON_DATE";
                            dayParam.text = DateTimeUtils.formatDate(reminderDate);
                        } else {
                            String fieldType = "REMINDER_TYPE_ON_DATE";
                            String fieldText;
                            // Relative labels are tried in order today, tomorrow, next Saturday,
                            // next Sunday and next Monday. The label text comes from the setting
                            // with the same key, and a missing setting blanks both code and text.
                            if (DateTimeUtils.isSameDay(DateTimeUtils.getNow(), reminderDate)) {
                                fieldType = "REMINDER_TYPE_TODAY";
                                Query button = repository.findSettingByKey("REMINDER_TYPE_TODAY");
                                if (button == null) {
                                    fieldType = "";
                                    fieldText = "";
                                } else {
                                    fieldText = button.keyword;
                                }
                            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getTomorrowUtc(), reminderDate)) {
                                fieldType = "REMINDER_TYPE_TOMORROW";
                                Query button = repository.findSettingByKey("REMINDER_TYPE_TOMORROW");
                                if (button == null) {
                                    fieldType = "";
                                    fieldText = "";
                                } else {
                                    fieldText = button.keyword;
                                }
                            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextSaturdayUtc(), reminderDate)) {
                                fieldType = "REMINDER_TYPE_COMING_SAT";
                                Query button = repository.findSettingByKey("REMINDER_TYPE_COMING_SAT");
                                if (button == null) {
                                    fieldType = "";
                                    fieldText = "";
                                } else {
                                    fieldText = button.keyword;
                                }
                            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextSundayUtc(), reminderDate)) {
                                fieldType = "REMINDER_TYPE_COMING_SUN";
                                Query button = repository.findSettingByKey("REMINDER_TYPE_COMING_SUN");
                                if (button == null) {
                                    fieldType = "";
                                    fieldText = "";
                                } else {
                                    fieldText = button.keyword;
                                }
                            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextMondayUtc(), reminderDate)) {
                                fieldType = "REMINDER_TYPE_COMING_MON";
                                Query button = repository.findSettingByKey("REMINDER_TYPE_COMING_MON");
                                if (button == null) {
                                    fieldType = "";
                                    fieldText = "";
                                } else {
                                    fieldText = button.keyword;
                                }
                            } else {
                                // A date outside those five keeps code REMINDER_TYPE_ON_DATE and
                                // shows the formatted date; a null format result blanks code and
                                // text.
                                fieldText = DateTimeUtils.formatDate(reminderDate);
                                if (fieldText == null) {
                                    fieldType = "";
                                    fieldText = "";
                                }
                            }
                            dayParam.code = fieldType;
                            dayParam.text = fieldText;
                        }
                    } else {
                        dayParam = null;
                    }
                    reminderDay.code = dayParam.code;
                    reminderDay.fieldType = dayParam.fieldType;
                    reminderDay.text = dayParam.text;
                }
            }
            fields.put("REMINDER_DAY", reminderDay);
            String time = reminder.carrier;
            ScheduleParam reminderTime;
            if (time != null) {
                reminderTime = new ScheduleParam();
                reminderTime.fieldType = "REMINDER_TIME";
                // A value with a colon and neither + nor - is a clock time (REMINDER_TIME_CUSTOM);
                // anything else, including a value with no colon, is kept as trimmed offset text
                // under INTERVAL_REMINDER_TYPE, the form getReminderTimes parses.
                if (!time.contains("+") && !time.contains("-") && time.contains(":")) {
                    reminderTime.code = "REMINDER_TIME_CUSTOM";
                    // Both flags are needed for the local 24-hour format; on a ParseException the
                    // stored UTC text is shown unchanged.
                    if (use24Hours && localTimes) {
                        try {
                            reminderTime.text = DateTimeUtils.formatTimeLocal(DateTimeUtils.formatUtcTimeToLocal(time));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            reminderTime.text = time;
                        }
                    } else {
                        // Without both flags only the UTC-to-local conversion is applied to the
                        // clock time.
                        reminderTime.text = DateTimeUtils.formatUtcTimeToLocal(time);
                    }
                } else {
                    reminderTime.code = "INTERVAL_REMINDER_TYPE";
                    reminderTime.text = time.trim();
                }
            } else {
                reminderTime = null;
            }
            fields.put("REMINDER_DAY_TIME", reminderTime);
        } else {
            reminderId = 0L;
        }
        String overdueText;
        // The overdue text is only worked out for records not marked done (count other than 1) and
        // without repeats; others get an empty string.
        if (taskRecord.count != 1 && !hasRepeats) {
            overdueText = getTimeDescription(taskRecord.id, taskRecord.arrivalDate, taskRecord.modifiedDate,
                    taskRecord.actionRepeats, today);
        } else {
            overdueText = "";
        }
        int scheduled;
        // isScheduledOn gives 1 for a record marked done or one with a done event on the given
        // day, and that 1 sets both done and the copied done date.
        if (isScheduledOn(taskRecord.id, taskRecord.count, today) != 0) {
            scheduled = 1;
        } else {
            scheduled = 0;
        }
        Task2 detail = new Task2();
        detail.elapsedMillis = taskRecord.id;
        // The editor and the reminders read the title from description, the type from name, the
        // notes from notes and the done state (IS_ACTIVE) from typeId.
        detail.description = taskRecord.name;
        detail.name = taskRecord.code;
        detail.type = taskRecord.code;
        detail.notes = taskRecord.description;
        detail.typeId = taskRecord.count;
        // Task2 fields are reused here: roleId carries the role id, startMillis the goal id and
        // elapsedMillis the task id.
        detail.roleId = taskRecord.updatedAt;
        detail.startMillis = taskRecord.createdAt;
        // The done date is copied only when the action counts as done for the day.
        if (scheduled != 0) {
            detail.doneDate = taskRecord.deadline;
        }
        detail.creationTime = taskRecord.createdAt;
        detail.updateTime = taskRecord.updatedAt;
        detail.done = scheduled != 0;
        detail.sequence = taskRecord.status;
        detail.priority = taskRecord.rating;
        detail.parentId = taskRecord.distance;
        detail.reminderId = reminderId;
        detail.repeatId = repeatId;
        detail.scheduleStart = taskRecord.arrivalDate;
        detail.scheduleEnd = taskRecord.modifiedDate;
        detail.timeBlockId = taskRecord.notes;
        detail.timeBlockTime = taskRecord.location;
        // owner carries the overdue text from getTimeDescription.
        detail.owner = overdueText;
        detail.extraInfo = taskRecord.extraInfo;
        detail.repeatStartDate = repeatStart;
        List<ActionRepeat> repeatList = taskRecord.actionRepeats;
        ArrayList<EventSchedule> repeatItems;
        // Null or empty repeats give a null list on the detail, not an empty one.
        if (repeatList != null && repeatList.size() > 0) {
            repeatItems = new ArrayList<>();
            for (ActionRepeat repeat : repeatList) {
                EventSchedule item = new EventSchedule();
                item.actionId = repeat.actionId;
                item.id = repeat.id;
                item.repeatType = repeat.repeatType;
                item.repeatDays = repeat.repeatDays;
                item.untilType = repeat.untilType;
                String untilValue = repeat.untilValue;
                item.timeBlockId = repeat.timeBlockId;
                item.untilValue = untilValue;
                item.startDate = repeat.startDate;
                // RecreateAlarmsTask.addRepeatTimes reads the repeat under these names.
                item.title = repeat.repeatType;
                item.location = repeat.repeatDays;
                item.color = untilValue;
                item.summary = repeat.timeBlockId;
                item.alarmDate = repeat.startDate;
                item.startMillis = repeat.id;
                repeatItems.add(item);
            }
        } else {
            repeatItems = null;
        }
        detail.repeats = repeatItems;
        // toReminderItems returns null, not an empty list, when there are no reminders.
        detail.reminders = toReminderItems(taskRecord.detailedSegments, use24Hours, localTimes);
        long goalId = taskRecord.createdAt;
        long roleId = taskRecord.updatedAt;
        long parentId = taskRecord.distance;
        // For a child action the parent's goal and role ids replace the record's own, for the
        // ROLE_GOAL field built below.
        if (parentId > 0L) {
            DetailedJourney parent = taskDao.getActionViewById(parentId);
            if (parent != null) {
                goalId = parent.createdAt;
                roleId = parent.updatedAt;
            }
            // && binds before ||, so a missing parent returns null whatever includeChecklistItems
            // says, and a checklist parent returns null only when that flag is false.
            if (parent == null || "TASK_TYPE_CHECKLIST".equalsIgnoreCase(parent.code) && !includeChecklistItems) {
                return null;
            }
            // parentName, roleId and startMillis now hold the parent's values; goalName set here
            // is overwritten again at the end of the method.
            detail.parentName = parent.name;
            detail.roleId = parent.updatedAt;
            detail.startMillis = parent.createdAt;
            detail.goalName = parent.subheadline;
        }
        // The names start from the record itself even for child actions; only goalId and roleId
        // came from the parent.
        String goalName = taskRecord.subheadline;
        String roleName = taskRecord.roleName;
        ExtendedRecord goal;
        int goalPriority;
        // goalLookup must be a RoleGoalPresenter or the cast throws. A goal found there overrides
        // the names and priority (its favourite mark) from the record.
        if (goalLookup != null && (goal = ((RoleGoalPresenter) goalLookup).goalDao.getRecordById(goalId)) != null) {
            goalName = goal.name;
            roleName = goal.nickname;
            goalPriority = goal.weight;
        } else {
            goalPriority = 0;
        }
        ScheduleParam roleGoal;
        // ROLE_GOAL needs a positive goal id and both names. Its code joins the goal id and role
        // id with the separator string used for keys elsewhere in this class, so goal 12 with role
        // 3 gives 12, the separator, then 3. Its text reads as goal name, the ROLE_GOAL_SEPARATOR
        // resource and role name, spaced.
        if (goalId > 0L && goalName != null && roleName != null) {
            roleGoal = new ScheduleParam();
            roleGoal.code = String.valueOf(goalId).concat("#@708090123").concat(String.valueOf(roleId));
            roleGoal.fieldType = "GOAL".concat("#@708090123").concat("ROLE");
            roleGoal.text = goalName.concat(" ").concat(EffectiveOne.getContext().getString(R.string.ROLE_GOAL_SEPARATOR))
                    .concat(" ").concat(roleName);
            roleGoal.priority = goalPriority;
        } else {
            roleGoal = null;
        }
        fields.put("ROLE_GOAL", roleGoal);
        detail.options = fields;
        detail.goalName = goalName;
        if (fields.size() > 0 && (fields.get("SCHEDULE_DAY_TIME_BLOCK") != null || fields.get("REPEAT_DAY_TIME_BLOCK") != null)) {
            ScheduleParam timeBlockParam = (ScheduleParam) (fields.get("SCHEDULE_DAY_TIME_BLOCK") != null
                    ? fields.get("SCHEDULE_DAY_TIME_BLOCK") : fields.get("REPEAT_DAY_TIME_BLOCK"));
        }
        return detail;
    }

    /**
     * Converts edited Task2 models back into Journey records ready for insertion, recursing into
     * subActions. Block labels are turned back into ids through timeblockLookup, so a label
     * missing from the map gives a null block id. Returns null at once, dropping the whole batch,
     * when any model has pasted dates but neither an end date nor repeats; saveTasks then saves
     * nothing.
     */
    public final List<Journey> toTaskModels(List<Task2> tasks, Map<String, String> timeblockLookup) {
        ArrayList<Journey> taskList = new ArrayList<>();
        for (Task2 taskRecord : tasks) {
            Journey addedTask = new Journey();
            addedTask.name = taskRecord.name;
            // roleId always starts at 0, so the goal lookup by name runs whenever the model has no
            // goal id in startMillis and has a goal name.
            long roleId = 0;
            long goalId = taskRecord.startMillis;
            if (roleId == 0 && goalId == 0 &&
                    (taskRecord.goalName != null && !taskRecord.goalName.isEmpty())) {
                List<Record> records = taskLinkDao.getByName(taskRecord.goalName);
                if (records != null && records.size() > 0) {
                    // The first record returned for that name wins; its id becomes the goal id and
                    // its size value the role id.
                    goalId = records.get(0).id;
                    roleId = records.get(0).size;
                }
            }
            addedTask.updatedAt = roleId;
            addedTask.createdAt = goalId;
            addedTask.code = taskRecord.type;
            addedTask.arrivalDate = taskRecord.scheduleStart;
            addedTask.modifiedDate = taskRecord.scheduleEnd;
            addedTask.startDate = DateTimeUtils.getUtcNow();
            addedTask.description = taskRecord.description;
            // A sequence of 0 is stored as 1.
            addedTask.status = taskRecord.sequence == 0 ? 1 : taskRecord.sequence;
            addedTask.rating = taskRecord.priority;
            // The done flag becomes count 1 or 0, the value that buildTaskDetail, buildItem and
            // isScheduledOn read as done.
            addedTask.count = taskRecord.done ? 1 : 0;
            addedTask.endDate = DateTimeUtils.getUtcNow();
            // A done model without a done date is stamped with the current UTC time.
            if (taskRecord.done) {
                addedTask.deadline = taskRecord.doneDate == null ? DateTimeUtils.getUtcNow()
                        : DateTimeUtils.copyInUtc(taskRecord.doneDate);
            }
            addedTask.distance = taskRecord.parentId;
            // notes holds the block id, the same field buildTaskDetail copies back into
            // timeBlockId.
            addedTask.notes = timeblockLookup.get(taskRecord.timeBlockId);
            addedTask.location = taskRecord.timeBlockTime;
            // Each EventSchedule becomes an ActionRepeat; a missing start date becomes now, and
            // its block label goes through the same lookup.
            List<ActionRepeat> newReminders = new ArrayList<>();
            List<EventSchedule> reminders = taskRecord.repeats;
            if (reminders != null) {
                for (EventSchedule event : reminders) {
                    ActionRepeat rem = new ActionRepeat();
                    rem.actionId = event.actionId;
                    rem.id = event.id;
                    rem.startDate = event.startDate != null ? event.startDate : DateTimeUtils.getUtcNow();
                    rem.timeBlockId = timeblockLookup.get(event.timeBlockId);
                    rem.timeBlockTime = event.timeBlockTime;
                    rem.repeatType = event.repeatType;
                    rem.repeatDays = event.repeatDays;
                    rem.untilType = event.untilType;
                    rem.untilValue = event.untilValue;
                    rem.actionRepeatUpdateTimeUtc = DateTimeUtils.getUtcNow();
                    newReminders.add(rem);
                }
            }
            addedTask.sections = newReminders;
            // Reminder attachments become Leg rows: action id in distance, type in fromCode, value
            // in toCode and time in carrier.
            List<Leg> linkedReminders = new ArrayList<>();
            List<Attachment> reminderLinks = taskRecord.reminders;
            if (reminderLinks != null) {
                for (Attachment i : reminderLinks) {
                    Leg link = new Leg();
                    link.distance = i.actionId;
                    link.id = i.id;
                    link.departure = DateTimeUtils.getUtcNow();
                    link.fromCode = i.reminderType;
                    link.toCode = i.value;
                    link.carrier = i.time;
                    link.arrival = DateTimeUtils.getUtcNow();
                    linkedReminders.add(link);
                }
            }
            addedTask.segments = linkedReminders;
            if (taskRecord.subActions != null) {
                addedTask.children = toTaskModels(taskRecord.subActions, timeblockLookup);
            }
            // Pasted dates become extra done entries for the new action, kept only when they fit
            // the action's first repeat; with no repeats none are kept even when an end date let
            // the model through.
            if (taskRecord.pastedDates != null && !taskRecord.pastedDates.trim().isEmpty()) {
                boolean hasSchedule;
                if (taskRecord.scheduleEnd == null) {
                    hasSchedule = taskRecord.repeats != null && !taskRecord.repeats.isEmpty();
                } else {
                    hasSchedule = true;
                }
                if (!hasSchedule) {
                    return null;
                }
                List<TimeSlot> times = new ArrayList<>();
                String pasteDatesRaw = taskRecord.pastedDates.trim();
                pasteDatesRaw = pasteDatesRaw.replace("\n", ",");
                pasteDatesRaw = pasteDatesRaw.replace("\n", ",");
                // Commas, and newlines turned into commas, separate entries; entries are not
                // trimmed, so text around a date that does not parse drops that entry.
                String[] pastedDates = pasteDatesRaw.split(",");
                if (pastedDates != null && pastedDates.length > 0) {
                    for (int i = 0; i < pastedDates.length; i++) {
                        String positionData = pastedDates[i];
                        Calendar pasteDate;
                        // Parsing is synchronized on DateTimeUtils.class, the same lock
                        // getFormattedDates takes around its formatter.
                        synchronized (DateTimeUtils.class) {
                            pasteDate = Calendar.getInstance();
                            DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm".replaceAll(";@", ""));
                            try {
                                // SimpleDateFormat parses in the device's default zone; setting
                                // UTC on the calendar keeps that instant, so the pasted wall time
                                // is read as local time. An entry that fails to parse becomes null
                                // and is skipped.
                                Date date = format.parse(positionData);
                                pasteDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                                pasteDate.setTime(date);
                            } catch (ParseException e) {
                                pasteDate = null;
                            }
                        }
                        if (pasteDate != null) {
                            boolean isPastDate = false;
                            if (taskRecord.repeats != null && taskRecord.repeats.size() > 0) {
                                // REPEATS_FOREVER accepts dates on or after the repeat start, by
                                // daysBetween(start, date) >= 0.
                                if ("REPEATS_FOREVER".equalsIgnoreCase(taskRecord.repeats.get(0).untilType) &&
                                        DateTimeUtils.daysBetween(taskRecord.repeats.get(0).startDate,
                                                pasteDate) >= 0) {
                                    isPastDate = true;
                                } else if ("REPEATS_UNTIL_DATE"
                                        .equalsIgnoreCase(taskRecord.repeats.get(0).untilType)) {
                                    // The until date comes from addedTask.sections, whose first
                                    // entry was converted from the same repeat and carries the
                                    // same untilValue.
                                    Calendar endDate =
                                            DateTimeUtils.parseUtcCalendar(addedTask.sections.get(0).untilValue
                                                    .trim(), null);
                                    if (DateTimeUtils.daysBetween(taskRecord.repeats.get(0).startDate,
                                            pasteDate) >= 0) {
                                        if (DateTimeUtils.daysBetween(pasteDate, endDate) >= 0) {
                                            isPastDate = true;
                                        }
                                    }
                                } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(taskRecord.
                                        repeats.get(0).untilType)) {
                                    // For a count limit the size check runs before adding, so
                                    // untilValue "2" admits entries at sizes 0, 1 and 2, three
                                    // dates in all. A non-numeric untilValue makes parseInt throw
                                    // out of this method.
                                    int numReminders = Integer.parseInt(taskRecord.repeats.get(0).untilValue);
                                    if (times.size() <= numReminders) {
                                        isPastDate = true;
                                    }
                                }
                            }
                            if (isPastDate) {
                                TimeSlot pasteRem = new TimeSlot();
                                // Pasted entries carry no action or repeat id yet;
                                // updateReminderTimes sets endMillis and gapMillis before
                                // inserting them.
                                pasteRem.startMillis = 0L;
                                pasteRem.endMillis = 0L;
                                pasteRem.gapMillis = 0L;
                                pasteRem.day = pasteDate;
                                times.add(pasteRem);
                            }
                        }
                    }
                }
                addedTask.tags = times;
            }
            taskList.add(addedTask);
        }
        return taskList;
    }

    /**
     * Builds the alarm row for one reminder time: task id in timestamp, repeat id in duration, id
     * 0 and the time copied into UTC. getReminderTimes reads duration as the repeat id and
     * timestamp as the action id, the same mapping.
     */
    public final Event toReminderEvent(Task2 task, Calendar calendar) {
        Event event = new Event();
        event.timestamp = task.elapsedMillis;
        event.id = 0L;
        event.date = DateTimeUtils.copyInUtc(calendar);
        event.duration = task.repeatId;
        return event;
    }

    /**
     * Copies reminder rows into Attachment items for the detail model; returns null, not an empty
     * list, when there are none. Type and value are copied as stored, and the shown time is
     * reformatted as described below.
     */
    public final List<Attachment> toReminderItems(List<Leg> reminders, boolean use24Hours, boolean localTimes) {
        ArrayList<Attachment> items;
        if (reminders != null && reminders.size() > 0) {
            items = new ArrayList<>();
            for (Leg reminder : reminders) {
                Attachment item = new Attachment();
                item.actionId = reminder.distance;
                item.id = reminder.id;
                item.type = reminder.fromCode;
                item.value = reminder.toCode;
                // RecreateAlarmsTask reads the reminder as ActionSaveTask writes it: label, url
                // and the stored (UTC) time in mimeType.
                item.label = reminder.fromCode;
                item.url = reminder.toCode;
                item.mimeType = reminder.carrier;
                try {
                    // The time is reformatted only when both use24Hours and localTimes hold; a
                    // ParseException is reported and the stored carrier text is used instead.
                    item.time = use24Hours && localTimes ? DateTimeUtils.formatTimeLocal(reminder.carrier) : reminder.carrier;
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    item.time = reminder.carrier;
                }
                items.add(item);
            }
        } else {
            items = null;
        }
        return items;
    }

    /**
     * Builds one list item per action through buildItem and drops those it rejects. Each action's
     * own block id (notes) is passed as its region; restrictToStarted and filterSchedule are off
     * and relativeDates is on. rangeStart and rangeEnd hide actions scheduled inside that range.
     */
    public final List buildItems(List<DetailedJourney> taskList, Calendar date, boolean isGoal, Calendar rangeStart,
                                 Calendar rangeEnd, boolean allowChecklistItems) {
        ArrayList items = new ArrayList<>();
        if (taskList != null) {
            for (DetailedJourney task : taskList) {
                Tour item = buildItem(task, task.notes, date, isGoal, rangeStart, rangeEnd, false,
                        allowChecklistItems, true, false);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    // Every minute of the day as "HHmm", starting at the given time and wrapping around midnight
    public final Map<String, Boolean> buildTimeSlots(String startTime) {
        Map<String, Boolean> slots = new LinkedHashMap<>();
        // startTime must hold an hour and a minutes part; Integer.parseInt throws
        // NumberFormatException on minutes it cannot read.
        int startHour = DateTimeUtils.parseHour(startTime);
        int startMinute = Integer.parseInt(DateTimeUtils.getMinutesPart(startTime));
        // The first pass runs from the start minute to 2359, the second from 0000 up to just
        // before the start, so iteration begins at the block start. Example: 22:30 gives keys 2230
        // to 2359, then 0000 to 2229, 1440 keys in all, each set to false.
        for (int hour = startHour; hour < 24; hour++) {
            int minute = 0;
            if (hour == startHour) {
                minute = startMinute;
            }
            for (; minute < 60; minute++) {
                slots.put(new StringBuilder()
                        .append(hour < 10 ? ("0" + hour) : String.valueOf(hour))
                        .append(minute < 10 ? ("0" + minute) : String.valueOf(minute))
                        .toString(), Boolean.FALSE);
            }
        }
        for (int hour = 0; hour <= startHour; hour++) {
            int endMinute = hour == startHour ? startMinute : 60;
            for (int minute = 0; minute < endMinute; minute++) {
                slots.put(new StringBuilder()
                        .append(hour < 10 ? ("0" + hour) : String.valueOf(hour))
                        .append(minute < 10 ? ("0" + minute) : String.valueOf(minute))
                        .toString(), Boolean.FALSE);
            }
        }
        return slots;
    }

    /**
     * Groups action records by goal id (createdAt) and counts done, unscheduled and scheduled ones
     * plus the total for each goal, then sets donePercent. Null or empty input gives null.
     */
    public final Map<Long, Task2> groupTaskStats(List<DetailedJourney> taskRecordList) {
        HashMap<Long, Task2> result;
        if (taskRecordList != null && taskRecordList.size() > 0) {
            result = new HashMap<>();
            for (DetailedJourney task : taskRecordList) {
                Task2 summary = result.get(task.createdAt);
                if (summary == null) {
                    summary = new Task2();
                }
                int scheduledTasks = summary.scheduledCount;
                int immediateTasks = summary.unscheduledCount;
                int doneTasks = summary.doneCount;
                int totalTasks = summary.totalCount;
                // Done wins over the other two; an action not done counts as unscheduled when it
                // lacks a start date or a block id and has no repeats, and as scheduled otherwise.
                if (task.count == 1) {
                    doneTasks++;
                } else if ((task.arrivalDate == null || task.notes == null || task.notes.isEmpty())
                        && task.repeatCount == 0) {
                    immediateTasks++;
                } else {
                    scheduledTasks++;
                }
                totalTasks++;
                summary.totalCount = totalTasks;
                summary.scheduledCount = scheduledTasks;
                summary.unscheduledCount = immediateTasks;
                summary.doneCount = doneTasks;
                result.put(task.createdAt, summary);
            }

            for (Map.Entry<Long, Task2> taskRecord : result.entrySet()) {
                Task2 record = taskRecord.getValue();
                // Example: 1 done out of 3 gives 33.33, rounded up to 34. Each entry was created
                // while counting a task, so totalCount is at least 1.
                float percentCompleted = (float) record.doneCount * 100 / record.totalCount;
                record.donePercent = (int) Math.ceil(percentCompleted);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Builds the day view: one TreeNode per time block active on the date, holding that day's
     * actions, plus FREE_TIME nodes in the gaps between blocks. The method is synchronized on the
     * instance. A non-null selectedTime keeps only the block whose id equals it and stops at that
     * block. suppressWorkerMessages turns off the minute bookkeeping and the free-time nodes.
     * restrictToSchedule false makes each block drop its done items.
     */
    public final synchronized List<ListItem> getDayItems(int year, int month, int day,
                                                         boolean restrictToSchedule, boolean groupByTimeBlock,
                                                         String selectedTime, boolean suppressWorkerMessages) {
        Calendar selectedDate = DateTimeUtils.createDate(year, month, day);
        // Passing -1 for all three ids loads every block; filterActiveBlocks then removes, in
        // place, the blocks that do not apply to the date.
        List<TimeblockItem> timeblocks = repository.toTimeblockItems(repository.timeblockDao.getAll(), -1L, -1L, -1L);
        filterActiveBlocks(selectedDate, timeblocks);
        // Actions are loaded by the formatted UTC date with type codes 0 and 1, then passed
        // through filterVisibleTasks, which may drop negative-priority actions.
        List<DetailedJourney> activities = filterVisibleTasks(
                taskDao.getActionViewsByNameAndTypes(DateTimeUtils.formatUtcDate(selectedDate), new int[]{0, 1}),
                false);
        // getMatchingRepeats removes, in place, the actions whose repeats miss this date, so it
        // must run before items are built from activities.
        List<ActionRepeat> repeats = getMatchingRepeats(selectedDate, activities);
        // Only when the selected day is today are relative labels used; other days show plain
        // dates.
        boolean isTodaySelected = DateTimeUtils.isSameDay(DateTimeUtils.getStartOfToday(), selectedDate);
        HashMap<String, List> taskGroups = new HashMap<>();

        // Each action is filed under its own block id (notes), and again under each of its
        // repeats' blocks when that differs, so one action can appear in two blocks. A null notes
        // value is a valid HashMap key, but no block id matches it, so those items never reach a
        // block node.
        for (DetailedJourney activity : activities) {
            Tour item = buildItem(activity, activity.notes, selectedDate,
                    false, null, null, groupByTimeBlock, false, isTodaySelected, false);
            if (item != null) {
                if (taskGroups.containsKey(activity.notes)) {
                    taskGroups.get(activity.notes).add(item);
                } else {
                    List<Tour> groupedItems = new ArrayList<>();
                    groupedItems.add(item);
                    taskGroups.put(activity.notes, groupedItems);
                }
            }
            if (repeats != null && repeats.size() > 0) {
                for (ActionRepeat r : repeats) {
                    if (r.actionId == activity.id) {
                        // equalsIgnoreCase stops a second copy when the repeat's block is the
                        // action's own block.
                        if (activity.notes == null ||
                                !activity.notes.equalsIgnoreCase(r.timeBlockId)) {
                            Tour eqItem = buildItem(activity, r.timeBlockId, selectedDate,
                                    false, null, null, groupByTimeBlock, false,
                                    isTodaySelected, false);
                            if (eqItem != null) {
                                if (taskGroups.containsKey(r.timeBlockId)) {
                                    taskGroups.get(r.timeBlockId).add(eqItem);
                                } else {
                                    List<Tour> groupedItems = new ArrayList<>();
                                    groupedItems.add(eqItem);
                                    taskGroups.put(r.timeBlockId, groupedItems);
                                }
                            }
                        }
                    }
                }
            }
        }

        LinkedList timeblockReminders = new LinkedList<>();

        Map<String, Boolean> allTimeSlot = null;
        for (TimeblockItem timeblock : timeblocks) {
            // The minute map is built once, from the first block that has a start time and does
            // not end with TIME_BLOCK_ALL_DAY; its order begins at that block's start.
            if (!suppressWorkerMessages && allTimeSlot == null) {
                if (timeblock.startTime != null && !timeblock.startTime.isEmpty() &&
                        !"TIME_BLOCK_ALL_DAY".equalsIgnoreCase(timeblock.endTime)) {
                    allTimeSlot = buildTimeSlots(timeblock.startTime);
                }
            }
            // A block with no actions gets a null list; buildTimeBlockItem then marks its content
            // empty.
            List timeblockItems = taskGroups.get(timeblock.id);
            if (timeblockItems != null) {
                Collections.sort(timeblockItems, new Tour.PriorityAscComparator());
            }
            // restrictToSchedule goes in as isInitialLoad: when it is false, buildTimeBlockItem
            // removes done items from the block's list.
            TreeNode reminder = buildTimeBlockItem(selectedDate, timeblockItems, timeblock,
                    restrictToSchedule);
            if (!suppressWorkerMessages) {
                String startTime = null;
                try {
                    // A time that formatTimeLocal cannot parse is ignored and leaves startTime
                    // null, so that block marks no minutes.
                    startTime = DateTimeUtils.formatTimeLocal(reminder.imageUrl);
                } catch (ParseException e) {
                }
                if (startTime != null && !startTime.isEmpty() &&
                        !"TIME_BLOCK_ALL_DAY".equals(startTime)) {
                    String endTime = null;
                    try {
                        endTime = DateTimeUtils.formatTimeLocal(reminder.linkUrl);
                    } catch (ParseException e) {
                    }
                    if (endTime != null && !endTime.isEmpty() &&
                            !"TIME_BLOCK_ALL_DAY".equals(endTime)) {
                        // Times such as 09:00 become 0900 to match the keys of allTimeSlot.
                        startTime = startTime.replace(":", "");
                        endTime = endTime.replace(":", "");
                        List<String> timeSlots = new ArrayList<>(allTimeSlot.keySet());
                        int fromIndex = timeSlots.indexOf(startTime);
                        int toIndex = timeSlots.indexOf(endTime);
                        // subList excludes toIndex, so the block's end minute stays free. Example:
                        // a block 09:00 to 10:00 in a map starting at 0800 marks 0900 through 0959
                        // as busy and leaves 1000 free.
                        if (fromIndex != -1 && toIndex != -1 && fromIndex <= toIndex) {
                            timeSlots = timeSlots.subList(fromIndex, toIndex);
                            for (String s : timeSlots) {
                                if (s.compareToIgnoreCase(startTime) >= 0 &&
                                        s.compareToIgnoreCase(endTime) <= 0) {
                                    allTimeSlot.put(s, Boolean.TRUE);
                                }
                            }
                        } else {
                            // A start or end not found among the keys, or an end before the start
                            // in map order, only writes a Crashlytics log line; no minutes are
                            // marked.
                            String exceptionMsg = "filledUptime fromIndex " + fromIndex +
                                    " and toIndex " + toIndex + " Timeblock StartTime: " + startTime
                                    + " Timeblock EndTime: " + endTime;
                            FirebaseCrashlytics.getInstance().log(exceptionMsg);
                        }
                    }
                }
            }
            // Without selectedTime every block is kept. With it the loop breaks at the matching
            // block, so blocks after it are not added and mark no minutes.
            if (selectedTime == null) {
                timeblockReminders.add(reminder);
                continue;
            }
            if (reminder.title != null && reminder.title.equals(selectedTime)) {
                timeblockReminders.add(reminder);
                break;
            }
        }
        // buildTimeBlockItem keeps the very list it is given, so this sort reorders the children
        // of the block nodes and replaces the priority order applied above.
        for (List activities2 : taskGroups.values()) {
            Collections.sort(activities2, new ActionOrderComparator());
        }

        // Inserts free time entries for the gaps between the time blocks
        if (!suppressWorkerMessages && allTimeSlot != null) {
            String freeTimeEndValue = null;
            int freeTimeStartIndex = -1;
            int i = 0;
            String freeTimeStartValue = null;
            // Walks the minutes in map order to find gaps. At the first free minute after a busy
            // stretch it scans the blocks, counting positions, for one whose end equals that
            // minute; its end becomes the gap start and its position the insert point. At the next
            // busy minute, the block starting there gives the gap end. On the last minute, when
            // the first minute is busy, the block starting at the first key closes the gap.
            // Example: blocks 08:00-09:00 and 10:00-11:00 give a free node 09:00-10:00 inserted
            // after the first.
            for (Map.Entry<String, Boolean> timeslot : allTimeSlot.entrySet()) {
                if (!timeslot.getValue() && freeTimeEndValue == null) {
                    if (freeTimeStartIndex == -1) {
                        for (ListIterator s = timeblockReminders.listIterator(); s.hasNext(); ) {
                            freeTimeStartIndex++;
                            TreeNode reminder = (TreeNode) s.next();
                            String endTime = null;
                            try {
                                endTime = DateTimeUtils.formatTimeLocal(reminder.linkUrl);
                            } catch (ParseException e) {
                            }
                            if (endTime != null && !endTime.isEmpty() &&
                                    !"TIME_BLOCK_ALL_DAY".equals(endTime) &&
                                    endTime.replace(":", "").equalsIgnoreCase(timeslot.getKey())) {
                                freeTimeStartValue = reminder.linkUrl;
                                break;
                            }
                        }
                    } else if (i == allTimeSlot.size() - 1 &&
                            allTimeSlot.get(allTimeSlot.keySet().toArray()[0])) {
                        for (ListIterator s = timeblockReminders.listIterator(); s.hasNext(); ) {
                            TreeNode reminder = (TreeNode) s.next();
                            String startTime = null;
                            try {
                                startTime = DateTimeUtils.formatTimeLocal(reminder.imageUrl);
                            } catch (ParseException e) {
                            }
                            if (startTime != null && !startTime.isEmpty()
                                    && !"TIME_BLOCK_ALL_DAY".equals(startTime)
                                    && startTime.replace(":", "").equalsIgnoreCase(
                                    (String) allTimeSlot.keySet().toArray()[0])) {
                                freeTimeEndValue = reminder.imageUrl;
                                break;
                            }
                        }
                    }
                } else if (timeslot.getValue() && freeTimeStartIndex != -1) {
                    for (ListIterator s = timeblockReminders.listIterator(); s.hasNext(); ) {
                        TreeNode reminder = (TreeNode) s.next();
                        String startTime = null;
                        try {
                            startTime = DateTimeUtils.formatTimeLocal(reminder.imageUrl);
                        } catch (ParseException e) {
                        }
                        if (startTime != null && !startTime.isEmpty()
                                && !"TIME_BLOCK_ALL_DAY".equals(startTime)
                                && startTime.replace(":", "").equalsIgnoreCase(timeslot.getKey())) {
                            freeTimeEndValue = reminder.imageUrl;
                            break;
                        }
                    }
                }

                if (freeTimeEndValue != null && freeTimeStartIndex != -1) {
                    // title, which holds the block id on real block nodes, gets a random integer
                    // here; the node has no children and freeTime set to 1.
                    Random ranNum = new Random();
                    TreeNode item = new TreeNode();
                    item.title = String.valueOf(ranNum.nextInt());
                    item.summary = "FREE_TIME";
                    item.imageUrl = freeTimeStartValue;
                    item.linkUrl = freeTimeEndValue;
                    item.colorLabel = "FREE_TIME_COLOR";
                    item.freeTime = 1;
                    item.children = new ArrayList<>();
                    // The node goes right after the block whose end opened the gap, then the gap
                    // state resets to look for the next one.
                    freeTimeStartIndex++;
                    timeblockReminders.add(freeTimeStartIndex, item);
                    freeTimeEndValue = null;
                    freeTimeStartIndex = -1;
                }
                i++;
            }
        }
        // Collections.sort is stable, so the final order is TimeBlockComparator's and the insert
        // positions above only decide the order of nodes it ranks equal.
        Collections.sort(timeblockReminders, new TimeBlockComparator());
        return timeblockReminders;
    }

    /**
     * Blocks are grouped by archive.sizeBytes. Only the first block seen in a group is checked
     * against the date, and that result applies to the whole group. Example: group 7 holds blocks
     * A then B. If A is not on the day, both are removed. If A is on the day, B is kept without
     * being checked. Blocks without an archive are always kept.
     */
    public final void filterActiveBlocks(Calendar requestedSchedule, List<TimeblockItem> blocks) {
        ListIterator<TimeblockItem> iter = blocks.listIterator();
        // gidsProcessed holds the groups already found inactive; datesProcessed holds every group
        // already checked.
        List<Long> gidsProcessed = new ArrayList<>();
        List<Long> datesProcessed = new ArrayList<>();
        while (iter.hasNext()) {
            TimeblockItem temp = iter.next();
            BackupArchive archive = temp.scheduleItem;
            if (archive == null) {
                continue;
            }
            if (gidsProcessed.contains(archive.sizeBytes)) {
                iter.remove();
            } else {
                if (datesProcessed.contains(temp.scheduleItem.sizeBytes)) {
                    continue;
                }
                boolean canDue = AppUtils.isTimeblockApplicable(null, null, temp, requestedSchedule, null);
                if (!canDue) {
                    iter.remove();
                    gidsProcessed.add(Long.valueOf(temp.scheduleItem.sizeBytes));
                }
            }
            // Runs for each block with an archive, removed or not, so its group counts as checked
            // from here on.
            datesProcessed.add(Long.valueOf(temp.scheduleItem.sizeBytes));
        }
    }

    /**
     * Stores the pasted done entries (tags) of a just-saved action and marks the action completed
     * when no repeats remain after them. Each entry is stamped with the action id and the first
     * repeat's id before insertion. The repeat check runs on a new DetailedJourney with no window
     * and the model's repeats, so only the repeat rule decides hasMore. Nothing happens when there
     * are no pasted entries.
     */
    public final void updateReminderTimes(Journey taskDetail, Long id) {
        List<TimeSlot> reminders = taskDetail.tags;
        List<ActionRepeat> repeats = taskDetail.sections;
        boolean isEligible = false;
        // saveSubtasks calls updateRemindersForTask first, so the first repeat already carries its
        // stored id; with no repeats the entries carry 0.
        long repeatId = repeats != null && taskDetail.sections.size() > 0
                ? ((ActionRepeat) taskDetail.sections.get(0)).id : 0L;

        if (reminders != null && reminders.size() > 0) {
            for (TimeSlot r : reminders) {
                r.endMillis = id;
                r.gapMillis = repeatId;
            }
            taskDao.insertActionDones(reminders);
            TimeSlot nextReminder = new TimeSlot();
            DetailedJourney reminderItemDetail = new DetailedJourney();
            reminderItemDetail.id = 0L;
            reminderItemDetail.arrivalDate = null;
            reminderItemDetail.modifiedDate = null;
            reminderItemDetail.actionRepeats = taskDetail.sections;
            boolean hasMore = hasRemainingRepeats(reminderItemDetail, reminders,
                    DateTimeUtils.getStartOfToday(), nextReminder, false);
            // Completion follows the model's own window, each case only when no repeats remain: a
            // start date with no end; a start and end where daysBetween(next event day, end) is
            // not negative; or no start date at all.
            if (taskDetail.arrivalDate != null && taskDetail.modifiedDate == null && !hasMore) {
                isEligible = true;
            } else if (taskDetail.arrivalDate != null && taskDetail.modifiedDate != null &&
                    DateTimeUtils.daysBetween(nextReminder.day, taskDetail.modifiedDate) >= 0 &&
                    !hasMore) {
                isEligible = true;
            } else if (taskDetail.arrivalDate == null && taskDetail.arrivalDate == null && !hasMore) {
                isEligible = true;
            }
            if (isEligible) {
                // nextReminder.day is the latest pasted day for an until-date repeat, otherwise
                // today's date with the current time, as hasRemainingRepeats fills it.
                taskDao.markActionCompleted(id, nextReminder.day);
            }
        }
    }

    /**
     * Saves a batch of edited tasks. It first waits on finishedProcessing through
     * AppUtils.waitForTasks, then maps block labels to ids, converts the models and runs an
     * ActionLoadTask inside one database transaction. Returns 1 when any slot of results holds 1,
     * then -2 when any holds -2 (set here for a null or empty list), and -1 otherwise, including
     * when toTaskModels returned null and nothing ran.
     */
    public final long saveTasks(String source, List<Task2> taskList, List finishedProcessing) {
        AppUtils.waitForTasks(finishedProcessing);
        List<Journey> tasks = null;
        if (taskList != null && taskList.size() > 0) {
            // Maps block labels, as AppUtils.appendTimeBlock builds them, back to block ids for
            // toTaskModels. Labels use 24-hour times, falling back to the stored times when
            // conversion fails; two blocks with the same label keep the id put last.
            Map<String, String> timeblockIdLookup = new HashMap<>();
            List<TimeblockItem> timeblocks = repository.getTimeblocksFiltered(-1L, -1L, -1L);
            for (TimeblockItem b : timeblocks) {
                try {
                    String codedStartTime = DateTimeUtils.toTwentyFourHourTime(b.startTime);
                    String codedEndTime = DateTimeUtils.toTwentyFourHourTime(b.endTime);
                    timeblockIdLookup.put(AppUtils.appendTimeBlock(b.name, codedStartTime, codedEndTime, false),
                            b.id);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    timeblockIdLookup.put(AppUtils.appendTimeBlock(b.name, b.startTime, b.endTime, false), b.id);
                }
            }
            tasks = toTaskModels(taskList, timeblockIdLookup);
        }

        // Tracks the result of the transaction
        Integer[] results = new Integer[]{0, 0, 0};
        if (taskList == null || taskList.isEmpty()) {
            results[0] = -2;
        }

        List<Long> subtaskIdList = new ArrayList<>();
        if (tasks != null && tasks.size() > 0) {
            // The task gets this builder, the list for subtask ids, the converted records and the
            // results array; results is read only after runInTransaction returns, so its values
            // are the ones the task left in it.
            Runnable r = new ActionLoadTask(this, source, subtaskIdList, tasks, results);
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null,
                    null, null).runInTransaction(r);
        }

        if (Arrays.asList(results).contains(1)) {
            return 1L;
        }
        if (Arrays.asList(results).contains(-2)) {
            return -2;
        }
        return -1;
    }

    /**
     * Links a saved action's repeats and reminders to its id and inserts them. Repeats go in first
     * so that the first repeat's stored id can be written into the reminders that follow the
     * schedule or the repeats.
     */
    public final void updateRemindersForTask(Journey taskDetail, Long id) {
        List<ActionRepeat> addedRepeats = taskDetail.sections;
        String repeatIds;
        if (addedRepeats != null && addedRepeats.size() > 0) {
            for (ActionRepeat i : addedRepeats) {
                i.actionId = id;
            }
            repeatDao.insertAndSetIds(addedRepeats);
            // Only the first repeat's id, set by insertAndSetIds, is kept, as a string; with no
            // repeats it is empty.
            repeatIds = String.valueOf(addedRepeats.get(0).id);
        } else {
            repeatIds = "";
        }

        List<Leg> links = taskDetail.segments;
        if (links != null && links.size() > 0) {
            String rk;
            for (Leg link : links) {
                link.distance = id;

                // Scheduled-date reminders store the action id, the key separator and the repeat
                // id when the action has a start date and a repeat, the action id alone with a
                // start date and no repeat, the repeat id alone with no start date, and an empty
                // string with neither. Example: action 42 with a start date and repeat 7 gives 42,
                // the separator, then 7.
                if ("REMINDER_TYPE_ON_SCHEDULED_DATE".equals(link.fromCode)) {
                    if (taskDetail.arrivalDate != null) {
                        rk = String.valueOf(id);
                        if (repeatIds != null && !repeatIds.isEmpty()) {
                            rk = rk.concat("#@708090123").concat(repeatIds);
                        }
                    } else {
                        if (repeatIds != null && !repeatIds.isEmpty()) {
                            rk = repeatIds;
                        } else {
                            rk = "";
                        }
                    }
                    link.toCode = rk;
                } else if ("REMINDER_TYPE_ON_REPEATS_DATE".equals(link.fromCode)) {
                    // Repeat-date reminders store the repeat id alone, or an empty string without
                    // repeats; reminders of any other type keep the toCode they came with.
                    link.toCode = repeatIds;
                } else if ("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equals(link.fromCode)) {
                    // The combined type gets exactly the same value as the scheduled-date type.
                    if (taskDetail.arrivalDate != null) {
                        rk = String.valueOf(id);
                        if (repeatIds != null && !repeatIds.isEmpty()) {
                            rk = rk.concat("#@708090123").concat(repeatIds);
                        }
                    } else {
                        if (repeatIds != null && !repeatIds.isEmpty()) {
                            rk = repeatIds;
                        } else {
                            rk = "";
                        }
                    }
                    link.toCode = rk;
                }
            }
            // Only reached with at least one reminder; each already carries the action id in
            // distance.
            reminderDao.insertAndAssignIds(links);
        }
    }

    /**
     * Creates or updates a single task named name under parentId. An actionId of 0 or below
     * creates a new action, placed last: the max child status plus one under a parent, otherwise
     * the action count plus one. An update sends no start date or status. Returns the action id in
     * elapsedMillis (the saved id for new actions) and the DAO's raw save result in createdAt.
     */
    public final Task2 createAction(long parentId, long actionId, String name) {
        Task2 result = new Task2();
        Journey action = new Journey();
        action.distance = parentId;
        action.name = name;
        action.id = actionId < 0L ? 0L : actionId;
        action.description = "";
        action.code = "TASK_TYPE_SINGLE_TASK";
        action.endDate = DateTimeUtils.getUtcNow();
        boolean isUpdate = false;
        if (action.id == 0L) {
            action.startDate = DateTimeUtils.getUtcNow();
            // Example: no parent and 9 actions counted gives status 10.
            action.status = (parentId != 0L ? taskDao.getMaxChildStatus() : taskDao.countAllActions()) + 1;
        } else {
            isUpdate = true;
        }
        long savedId = taskDao.saveAction(isUpdate, action);
        result.elapsedMillis = !isUpdate ? savedId : actionId;
        result.createdAt = savedId;
        result.name = name;
        result.type = action.code;
        return result;
    }

    /**
     * Inserts the children of a saved task, then links their repeats, reminders and pasted done
     * entries, and recurses into each child's children. parentTask.id must already be set, since
     * each child stores it as its parent id. The first failed insert sets results[0] to -1 and
     * stops linking the rest of that level, but the recursion below still runs for every child.
     */
    public final void saveSubtasks(Journey parentTask, Integer[] results) {
        List<Long> insertedRecords = new ArrayList<>();
        if (parentTask == null || parentTask.children == null) {
            return;
        }
        for (Journey m : parentTask.children) {
            m.distance = parentTask.id;
        }
        insertedRecords.addAll(taskDao.insertAndReturnIds(parentTask.children));

        // Ids are matched to children by position, so the DAO must return them in the order the
        // children were given.
        for (int i = 0; i < insertedRecords.size(); i++) {
            if (insertedRecords.get(i) < 0L) {
                results[0] = -1;
                break;
            }
            // The id is set before updateRemindersForTask and updateReminderTimes, which both use
            // it; the recursion below reads it as the parent id.
            parentTask.children.get(i).id = insertedRecords.get(i);
            updateRemindersForTask(parentTask.children.get(i), insertedRecords.get(i));
            updateReminderTimes(parentTask.children.get(i), insertedRecords.get(i));
        }

        if (parentTask.children != null && !parentTask.children.isEmpty()) {
            for (Journey sub : parentTask.children) {
                saveSubtasks(sub, results);
            }
        }
    }

    /**
     * Moves an action to a new date and block at the current UTC time; when oldestId is nonzero it
     * also marks both ids completed. Returns the refreshed list item, or null when the action is
     * no longer found.
     */
    public final ListItem rescheduleTask(long id, Calendar expected, String timeblockId, long oldestId) {
        taskDao.updateScheduleAndTimeBlock(id, expected, timeblockId, DateTimeUtils.getUtcNow());
        if (oldestId != 0L) {
            long[] ids = {id, oldestId};
            taskDao.markActionsCompleted(ids, DateTimeUtils.getUtcNow());
        }
        return getTaskItem(id);
    }

    /**
     * With exactly one date, every action gets it through updateScheduleWindows and loses its
     * repeats, in batches of 500 with the rest in one final call. With several dates each action
     * gets the date at its own position, so futureDates needs at least as many entries as
     * taskList. A null futureDates does nothing.
     */
    public final void rescheduleTasks(List<Long> taskList, List<Calendar> futureDates) {
        // executed starts true for an empty list, so no DAO call is made.
        if (futureDates != null && futureDates.size() == 1) {
            boolean executed = false;
            if (taskList.size() > 0) {
                executed = false;
            } else {
                executed = true;
            }

            while (!executed) {
                if (taskList.size() > 500) {
                    List<Long> subList = taskList.subList(0, 500);
                    taskDao.updateScheduleWindows(
                            subList, futureDates.get(0), DateTimeUtils.getUtcNow());
                    repeatDao.deleteByActionIds(subList);
                    taskList.removeAll(subList);
                } else {
                    taskDao.updateScheduleWindows(taskList, futureDates.get(0), DateTimeUtils.getUtcNow());
                    repeatDao.deleteByActionIds(taskList);
                    executed = true;
                }
            }

        } else if (futureDates != null) {
            // index walks futureDates in step with taskList.
            int index = 0;
            for (Long taskId : taskList) {
                taskDao.updateScheduleWindow(
                        taskId, futureDates.get(index), DateTimeUtils.getUtcNow());
                repeatDao.deleteByActionId(taskId);
                index++;
            }
        }
    }

    /**
     * True when nothing is stored under the goal (isGoal) or under the parent action, including
     * when the DAO returns null; markTaskDone uses it so that only actions without children are
     * completed.
     */
    public final boolean hasNoChildren(long id, boolean isGoal) {
        List<Journey> checklist;
        if (isGoal) {
            checklist = taskDao.getActionsByGoal(id);
        } else {
            checklist = taskDao.findChildJourneys(id);
        }
        return checklist == null || checklist.size() <= 0;
    }

    /**
     * Returns how long an action has been overdue, in years, months, weeks and days, or an empty
     * string. startDate and requestedSchedule are the action's start and end. Three cases are
     * checked in order: a start with no end, counted from the start; a start and end with the end
     * passed, counted from the latest done event or the end; and no dates with repeats that are
     * used up, counted from the until date, or the fixed text when that date cannot be used.
     */
    public final String getTimeDescription(long taskId, Calendar startDate, Calendar requestedSchedule,
                                           List<ActionRepeat> reminders, Calendar todayReq) {
        String timeTxt = "";
        Calendar cal = todayReq;
        if (cal == null) {
            cal = DateTimeUtils.getNow();
        }
        Calendar startDateLocal = DateTimeUtils.copyInLocalZone(startDate);
        Calendar endDateLocal = DateTimeUtils.copyInLocalZone(requestedSchedule);

        // An action starting on the reference day is never overdue.
        if (startDateLocal != null &&
                DateTimeUtils.isSameDay(cal, startDateLocal)) {
            return timeTxt;
        }

        if (endDateLocal == null && startDateLocal != null &&
                cal.after(startDateLocal)) {
            // Prints in the form "1 year 2 months 1 week 3 days", singular or plural per field,
            // fields separated by spaces.
            PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
            builder.appendYears();
            builder.appendSuffix(" year", " years");
            builder.appendSeparator(" ", " ");
            builder.appendMonths();
            builder.appendSuffix(" month", " months");
            builder.appendSeparator(" ", " ");
            builder.appendWeeks();
            builder.appendSuffix(" week", " weeks");
            builder.appendSeparator(" ", " ");
            builder.appendDays();
            builder.appendSuffix(" day", " days");
            PeriodFormatter periodFormatter = builder.toFormatter();

            Period duration = new Period(startDateLocal.getTime().getTime(),
                    cal.getTime().getTime());
            return periodFormatter.print(duration.getMonths() != 0 && duration.getWeeks() != 0
                    ? duration.normalizedStandard() : duration);
        }

        if (endDateLocal != null && startDateLocal != null &&
                cal.after(endDateLocal)) {
            // When done events exist, the latest one by ActionDateComparator replaces the end
            // date, set to midnight local time.
            List<TimeSlot> prevEvents = taskDao.getActionDoneEventsByAction(taskId);
            if (prevEvents != null && !prevEvents.isEmpty()) {
                TimeSlot maxEvent = Collections.max(prevEvents, new ActionDateComparator());
                if (maxEvent != null) {
                    endDateLocal = DateTimeUtils.copyInLocalZone(maxEvent.day);
                    endDateLocal.set(Calendar.HOUR_OF_DAY, 0);
                    endDateLocal.set(Calendar.MINUTE, 0);
                }
            }

            PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
            builder.appendYears();
            builder.appendSuffix(" year", " years");
            builder.appendSeparator(" ", " ");
            builder.appendMonths();
            builder.appendSuffix(" month", " months");
            builder.appendSeparator(" ", " ");
            builder.appendWeeks();
            builder.appendSuffix(" week", " weeks");
            builder.appendSeparator(" ", " ");
            builder.appendDays();
            builder.appendSuffix(" day", " days");
            PeriodFormatter periodFormatter = builder.toFormatter();

            Period duration = new Period(endDateLocal.getTime().getTime(),
                    cal.getTime().getTime());
            return periodFormatter.print(duration.getMonths() != 0 && duration.getWeeks() != 0
                    ? duration.normalizedStandard() : duration);
        }

        // Both dates are null here, so hasRemainingRepeats sees no window and only the repeat rule
        // decides; an action is overdue only once its repeats are used up.
        if (startDateLocal == null && endDateLocal == null
                && reminders != null && !reminders.isEmpty()) {
            List<TimeSlot> prevEvents = taskDao.getActionDoneEventsByAction(taskId);
            TimeSlot nextEvent = new TimeSlot();
            DetailedJourney detailedTask = new DetailedJourney();
            detailedTask.id = taskId;
            detailedTask.arrivalDate = startDate;
            detailedTask.modifiedDate = requestedSchedule;
            detailedTask.actionRepeats = reminders;
            boolean hasNoRemaining = !hasRemainingRepeats(detailedTask, prevEvents,
                    cal, nextEvent, false);
            if (hasNoRemaining) {
                PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
                builder.appendYears();
                builder.appendSuffix(" year", " years");
                builder.appendSeparator(" ", " ");
                builder.appendMonths();
                builder.appendSuffix(" month", " months");
                builder.appendSeparator(" ", " ");
                builder.appendWeeks();
                builder.appendSuffix(" week", " weeks");
                builder.appendSeparator(" ", " ");
                builder.appendDays();
                builder.appendSuffix(" day", " days");
                PeriodFormatter periodFormatter = builder.toFormatter();
                String untilValue = reminders.get(0).untilValue;
                if (untilValue != null) {
                    Calendar repeatEnd = DateTimeUtils.copyInLocalZone(
                            DateTimeUtils.parseUtcCalendar(untilValue, null));
                    if (repeatEnd != null) {
                        Period duration = new Period(repeatEnd.getTime().getTime(),
                                cal.getTime().getTime());
                        return periodFormatter.print(duration.getMonths() != 0 && duration.getWeeks() != 0
                                ? duration.normalizedStandard() : duration);
                    }
                }
                return "Planned repeats are done.";
            }
        }
        return timeTxt;
    }

    /**
     * Works out the local reminder times for one alarm row. Without a repeat id the row's own date
     * comes back in local time. With one, the repeat must exist and daysBetween(now, its start)
     * must be 0 or less; then the action's first reminder decides the hour and minute, and the
     * repeat type adds dates through the DateTimeUtils helpers. Count- and date-limited types add
     * only while repeats remain. Returns an empty list when the repeat or reminder rows are
     * missing.
     */
    public final List getReminderTimes(Event reminder) {
        ArrayList<Calendar> reminderCalendars = new ArrayList<>();
        Calendar modifiedCalendar = DateTimeUtils.getNow();
        long repeatId = reminder.duration;
        if (repeatId != 0L) {
            ActionRepeat repeat = repeatDao.getById(repeatId);
            if (repeat != null &&
                    DateTimeUtils.daysBetween(modifiedCalendar,
                            DateTimeUtils.copyInLocalZone(repeat.startDate)) <= 0) {
                List<Leg> repeatEvents = reminderDao.getActionRepeatEventsByAction(reminder.timestamp);
                if (repeatEvents != null && repeatEvents.size() > 0) {
                    int hour = -1;
                    String time = null;
                    int minute = 0;
                    Calendar calendarSpan = null;
                    // Interval reminder: the repeat's block start, in local time, sets today's
                    // hour and minute, and the signed offset in carrier is then applied.
                    if ("INTERVAL_REMINDER_TYPE".equals(repeatEvents.get(0).fromCode)) {
                        ScheduleParam blockField = getTimeBlockField(repeat.timeBlockId, repeat.timeBlockTime);
                        if (blockField != null) {
                            time = blockField.startTime;
                            try {
                                time = DateTimeUtils.formatTimeLocal(time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                String exceptionMsg = "Error occured while parsing time: " + time;
                                FirebaseCrashlytics.getInstance().log(exceptionMsg);
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            // hour stays -1 when the block is not found, and midnight is used
                            // then.
                            hour = DateTimeUtils.parseHour(time);
                            if (time != null && !time.isEmpty()) {
                                minute = Integer.parseInt(DateTimeUtils.getMinutesPart(time));
                            }
                        }
                        modifiedCalendar.set(Calendar.HOUR_OF_DAY, hour == -1 ? 0 : hour);
                        modifiedCalendar.set(Calendar.MINUTE, minute);
                        modifiedCalendar.set(Calendar.SECOND, 0);
                        modifiedCalendar.set(Calendar.MILLISECOND, 0);

                        calendarSpan = DateTimeUtils.getEpoch();
                        Calendar calCopy = DateTimeUtils.getEpoch();
                        // carrier holds a signed number; the sign is stripped, the number is read
                        // as milliseconds and measured against DateTimeUtils.getEpoch(), and the
                        // sign then decides whether the span is added or subtracted. Example:
                        // "+900000" is parsed as 900000 and added.
                        String calendarStr = repeatEvents.get(0).carrier.replace("+", "");
                        calendarStr = calendarStr.replace("-", "");
                        calCopy.setTimeInMillis(Long.valueOf(calendarStr));
                        calendarSpan.setTimeInMillis(calCopy.getTimeInMillis() -
                                DateTimeUtils.getEpoch().getTimeInMillis());

                        if (repeatEvents.get(0).carrier.contains("+")) {
                            modifiedCalendar =
                                    (Calendar) DateTimeUtils.addTimeOfDay(modifiedCalendar,
                                            calendarSpan).clone();
                        } else if (repeatEvents.get(0).carrier.contains("-")) {
                            modifiedCalendar =
                                    (Calendar) DateTimeUtils.subtractTimeOfDay(modifiedCalendar,
                                            calendarSpan).clone();
                        }
                        // hour and minute are read back after the shift, so the date helpers below
                        // use the shifted time.
                        hour = modifiedCalendar.get(Calendar.HOUR_OF_DAY);
                        minute = modifiedCalendar.get(Calendar.MINUTE);
                    } else {
                        // Clock-time reminder: carrier is converted from UTC to local time;
                        // without a carrier, time stays null and goes to parseHour as it is.
                        if (repeatEvents.size() > 0 && repeatEvents.get(0).carrier != null &&
                                !repeatEvents.get(0).carrier.isEmpty()) {
                            time = DateTimeUtils.formatUtcTimeToLocal(repeatEvents.get(0).carrier);
                        }
                        hour = DateTimeUtils.parseHour(time);
                        if (time != null && !time.isEmpty()) {
                            minute = Integer.parseInt(DateTimeUtils.getMinutesPart(time));
                        }
                    }
                    // REPEATS_ON_DATE yields only the single date stored in repeatDays, at the
                    // computed hour and minute.
                    if ("REPEATS_ON_DATE".equalsIgnoreCase(repeat.repeatType)) {
                        if (repeat.repeatDays != null && !repeat.repeatDays.isEmpty()) {
                            Calendar dueDateInLocal = DateTimeUtils.copyInLocalZone(
                                    DateTimeUtils.parseUtcCalendar(repeat.repeatDays, null));
                            if (calendarSpan != null) {
                                if (repeatEvents.get(0).carrier.contains("+")) {
                                    dueDateInLocal = (Calendar) DateTimeUtils.
                                            addTimeOfDay(dueDateInLocal, calendarSpan).clone();
                                } else if (repeatEvents.get(0).carrier.contains("-")) {
                                    dueDateInLocal = (Calendar) DateTimeUtils.
                                            subtractTimeOfDay(dueDateInLocal, calendarSpan).clone();
                                }
                            }
                            dueDateInLocal.set(Calendar.HOUR_OF_DAY, hour);
                            dueDateInLocal.set(Calendar.MINUTE, minute);
                            dueDateInLocal.set(Calendar.SECOND, 0);
                            dueDateInLocal.set(Calendar.MILLISECOND, 0);
                            reminderCalendars.add(dueDateInLocal);
                        }
                    } else if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(repeat.repeatType)) {
                        if (repeat.repeatDays != null && !repeat.repeatDays.isEmpty()) {
                            // Weekend and weekday repeats both pass their listed days to
                            // addMatchingWeekdays with no until check.
                            DateTimeUtils.addMatchingWeekdays(reminderCalendars, modifiedCalendar, hour, minute,
                                    repeat.repeatDays.split(","));
                        }
                    } else if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(repeat.repeatType)) {
                        if (repeat.repeatDays != null && !repeat.repeatDays.isEmpty()) {
                            DateTimeUtils.addMatchingWeekdays(reminderCalendars, modifiedCalendar, hour, minute,
                                    repeat.repeatDays.split(","));
                        }
                    } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equals(repeat.repeatType)
                            && "REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeat.untilType) && repeat.untilValue != null) {
                        // Until-done repeats add today's time only while hasRemainingRepeats finds
                        // repeats left; the detail passed has no window, so only the count in
                        // untilValue and this repeat's done events decide.
                        List<TimeSlot> events = taskDao.getActionDoneEventsByAction(repeat.actionId);
                        TimeSlot reminderEvent = new TimeSlot();
                        DetailedJourney reminderItemDetail = new DetailedJourney();
                        reminderItemDetail.id = 0L;
                        reminderItemDetail.arrivalDate = null;
                        reminderItemDetail.modifiedDate = null;
                        List<ActionRepeat> reminders1 = new ArrayList<>();
                        reminders1.add(repeat);
                        reminderItemDetail.actionRepeats = reminders1;
                        boolean hasMore = hasRemainingRepeats(reminderItemDetail,
                                events, modifiedCalendar, reminderEvent, false);
                        if (hasMore) {
                            DateTimeUtils.addTimeOnDate(reminderCalendars, modifiedCalendar, hour, minute);
                        }
                    } else if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(repeat.repeatType)) {
                        if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeat.untilType) && repeat.untilValue != null) {
                            List<TimeSlot> events = taskDao.getActionDoneEventsByAction(repeat.actionId);
                            TimeSlot reminderEvent = new TimeSlot();
                            DetailedJourney reminderItemDetail = new DetailedJourney();
                            reminderItemDetail.id = 0L;
                            reminderItemDetail.arrivalDate = null;
                            reminderItemDetail.modifiedDate = null;
                            List<ActionRepeat> reminders1 = new ArrayList<>();
                            reminders1.add(repeat);
                            reminderItemDetail.actionRepeats = reminders1;
                            boolean hasMore = hasRemainingRepeats(reminderItemDetail,
                                    events, modifiedCalendar, reminderEvent, false);
                            if (hasMore) {
                                DateTimeUtils.addTimeOnDate(reminderCalendars, modifiedCalendar, hour, minute);
                            }
                        } else if ("REPEATS_UNTIL_DATE".equals(repeat.untilType) && repeat.untilValue != null) {
                            Calendar parsedDate = DateTimeUtils.copyInLocalZone(
                                    DateTimeUtils.parseUtcCalendar(repeat.untilValue.trim(), null));
                            // Date-limited daily repeats add the time while daysBetween(today,
                            // until date) is 0 or more, so the until day itself still gets a
                            // reminder.
                            if (DateTimeUtils.daysBetween(modifiedCalendar, parsedDate) >= 0) {
                                DateTimeUtils.addTimeOnDate(reminderCalendars, modifiedCalendar, hour, minute);
                            }
                        } else if ("REPEATS_FOREVER".equalsIgnoreCase(repeat.untilType)) {
                            DateTimeUtils.addTimeOnDate(reminderCalendars, modifiedCalendar, hour, minute);
                        }
                    } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeat.repeatType)) {
                        if (repeat.repeatDays != null && !repeat.repeatDays.isEmpty()) {
                            String[] days = repeat.repeatDays.split(",");
                            if (days.length > 0) {
                                days[0] = days[0].replace(" ", "").trim();
                            }
                            if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeat.untilType) && repeat.untilValue != null) {
                                List<TimeSlot> events = taskDao.getActionDoneEventsByAction(repeat.actionId);
                                TimeSlot reminderEvent = new TimeSlot();
                                DetailedJourney reminderItemDetail = new DetailedJourney();
                                reminderItemDetail.id = 0L;
                                reminderItemDetail.arrivalDate = null;
                                reminderItemDetail.modifiedDate = null;
                                List<ActionRepeat> reminders1 = new ArrayList<>();
                                reminders1.add(repeat);
                                reminderItemDetail.actionRepeats = reminders1;
                                boolean hasMore = hasRemainingRepeats(reminderItemDetail,
                                        events, modifiedCalendar, reminderEvent, false);
                                if (hasMore) {
                                    DateTimeUtils.addMatchingWeekdays(reminderCalendars,
                                            modifiedCalendar, hour, minute, days);
                                }
                            } else if ("REPEATS_UNTIL_DATE".equals(repeat.untilType) && repeat.untilValue != null) {
                                Calendar parsedDate = DateTimeUtils.copyInLocalZone(
                                        DateTimeUtils.parseUtcCalendar(repeat.untilValue.trim(), null));
                                if (DateTimeUtils.daysBetween(modifiedCalendar, parsedDate) >= 0) {
                                    DateTimeUtils.addMatchingWeekdays(reminderCalendars,
                                            modifiedCalendar, hour, minute, days);
                                }
                            } else if ("REPEATS_FOREVER".equalsIgnoreCase(repeat.untilType)) {
                                DateTimeUtils.addMatchingWeekdays(reminderCalendars,
                                        modifiedCalendar, hour, minute, days);
                            }
                        }
                    } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeat.repeatType)) {
                        if (repeat.repeatDays != null && !repeat.repeatDays.isEmpty()) {
                            String[] days = repeat.repeatDays.split(",");
                            if (days.length > 0) {
                                days[0] = days[0].replace(" ", "").trim();
                            }
                            if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeat.untilType) && repeat.untilValue != null) {
                                List<TimeSlot> events = taskDao.getActionDoneEventsByAction(repeat.actionId);
                                TimeSlot reminderEvent = new TimeSlot();
                                DetailedJourney reminderItemDetail = new DetailedJourney();
                                reminderItemDetail.id = 0L;
                                reminderItemDetail.arrivalDate = null;
                                reminderItemDetail.modifiedDate = null;
                                List<ActionRepeat> reminders1 = new ArrayList<>();
                                reminders1.add(repeat);
                                reminderItemDetail.actionRepeats = reminders1;
                                boolean hasMore = hasRemainingRepeats(reminderItemDetail,
                                        events, modifiedCalendar, reminderEvent, false);
                                if (hasMore) {
                                    DateTimeUtils.addMatchingDaysOfMonth(reminderCalendars,
                                            modifiedCalendar, hour, minute, days);
                                }
                            } else if ("REPEATS_UNTIL_DATE".equals(repeat.untilType) && repeat.untilValue != null) {
                                Calendar parsedDate = DateTimeUtils.copyInLocalZone(
                                        DateTimeUtils.parseUtcCalendar(repeat.untilValue.trim(), null));
                                if (DateTimeUtils.daysBetween(modifiedCalendar, parsedDate) >= 0) {
                                    DateTimeUtils.addMatchingDaysOfMonth(reminderCalendars,
                                            modifiedCalendar, hour, minute, days);
                                }
                            } else if ("REPEATS_FOREVER".equalsIgnoreCase(repeat.untilType)) {
                                DateTimeUtils.addMatchingDaysOfMonth(reminderCalendars,
                                        modifiedCalendar, hour, minute, days);
                            }
                        }
                    } else if ("REPEATS_EVERYDAY".equalsIgnoreCase(repeat.repeatType)) {
                        DateTimeUtils.addTimeOnDate(reminderCalendars, modifiedCalendar, hour, minute);
                    }
                }
            }
        } else {
            // An alarm row without a repeat keeps its single stored date, converted to local time.
            reminderCalendars.add(DateTimeUtils.copyInLocalZone(reminder.date));
        }
        return reminderCalendars;
    }

    // Adds the action of the repeat to the list when its repeats are over and it was not done on the given day
    public final void collectDueRepeats(Calendar requestedSchedule, Map<Long, DetailedJourney> tasksById,
                                        List<Long> maxTimeDaysDiff, ActionRepeat r) {
        // tasksById must hold r.actionId, since hasRemainingRepeats reads the record's id and
        // window; getMatchingRepeats puts every listed action in it.
        List<TimeSlot> prevEvents = taskDao.getActionDoneEventsByAction(r.actionId);
        TimeSlot nextEvent = new TimeSlot();
        boolean repeats = hasRemainingRepeats(tasksById.get(r.actionId), prevEvents,
                requestedSchedule, nextEvent, false);
        boolean hasNoRemaining = !repeats;
        // An action with a done event on that day stays in the list even when no repeats are left,
        // so the day's completed item still shows.
        if (!repeats && prevEvents != null) {
            for (TimeSlot event : prevEvents) {
                Calendar dt = DateTimeUtils.copyInLocalZone(event.day);
                int daysDiff = DateTimeUtils.daysBetween(requestedSchedule, dt);
                if (daysDiff == 0) {
                    hasNoRemaining = false;
                    break;
                }
            }
        }
        if (hasNoRemaining) {
            maxTimeDaysDiff.add(Long.valueOf(r.actionId));
        }
    }

    /**
     * Turns each time into an alarm row through toReminderEvent and hands the set to
     * replaceReminders for the task id in elapsedMillis.
     */
    public final void saveReminderTimes(Task2 task, List<Calendar> times, boolean saveNoOpIntervalReminders) {
        ArrayList<Event> events = new ArrayList<>();
        for (Calendar calendar : times) {
            events.add(toReminderEvent(task, calendar));
        }
        taskDao.replaceReminders(task.elapsedMillis, events, saveNoOpIntervalReminders);
    }

    /**
     * The second argument comes first. Example: joinTimeBlockLabel("Morning", "Every day") gives
     * "Every day", a space, the SCHEDULE_TIMEBLOCK_SEPARATOR text, a space, then "Morning".
     */
    public final String joinTimeBlockLabel(String s, String s2) {
        return s2.concat(" ").concat(EffectiveOne.getContext().getString(
                R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).concat(" ").concat(s));
    }

    // Loads the repeats of the given tasks and removes the tasks whose repeat does not fall on the given date
    public final List<ActionRepeat> getMatchingRepeats(Calendar reminderCal,
                                                       List<DetailedJourney> taskList) {
        // Only actions with repeatCount above 0 have their repeats loaded; every non-null action
        // goes into the id map that collectDueRepeats reads.
        List<Long> repeatList = new ArrayList<>();
        Map<Long, DetailedJourney> repeatItems = new HashMap<>();
        for (DetailedJourney item : taskList) {
            if (item != null) {
                repeatItems.put(item.id, item);
                if (item.repeatCount > 0) {
                    repeatList.add(Long.valueOf(item.id));
                }
            }
        }
        List<ActionRepeat> repeats = null;
        if (repeatList.size() > 0) {
            List<Long> maxTimeDaysDiff = new ArrayList<>();
            repeats = new ArrayList<>();
            boolean executed = false;
            if (repeatList.size() > 0) {
                executed = false;
            } else {
                executed = true;
            }
            // Repeats are fetched in batches of 100 ids, the rest in one final call.
            while (!executed) {
                if (repeatList.size() > 100) {
                    List<Long> subList = repeatList.subList(0, 100);
                    repeats.addAll(repeatDao.getByIds(subList));
                    repeatList.removeAll(subList);
                } else {
                    repeats.addAll(repeatDao.getByIds(repeatList));
                    executed = true;
                }
            }

            if (repeats.size() > 0) {
                // weekday is looked for as a substring of repeatDays. dayOfMonth has no leading
                // zero and must equal a whole comma-separated entry: repeatDays "1,15" matches the
                // 15th but not the 5th.
                String weekday = DateTimeUtils.toWeekdayShort(
                        reminderCal.get(Calendar.DAY_OF_WEEK));
                String dayOfMonth =
                        String.valueOf(reminderCal.get(Calendar.DAY_OF_MONTH));
                for (ActionRepeat r : repeats) {
                    // Daily-until repeats drop the action once its count is used up, or once
                    // daysBetween(until date, day) is positive for a date limit.
                    if ("REPEATS_EVERY_DAY_UNTIL".equals(r.repeatType)) {
                        if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(r.untilType) && r.untilValue != null) {
                            collectDueRepeats(reminderCal, repeatItems, maxTimeDaysDiff, r);
                        } else if ("REPEATS_UNTIL_DATE".equals(r.untilType)) {
                            if (r.untilValue != null && DateTimeUtils.daysBetween(DateTimeUtils.copyInLocalZone(
                                    DateTimeUtils.parseUtcCalendar(r.untilValue.trim(), null)), reminderCal) > 0) {
                                maxTimeDaysDiff.add(Long.valueOf(r.actionId));
                            }
                        }
                    } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equals(r.repeatType)
                            && "REPEATS_UNTIL_EVENT".equalsIgnoreCase(r.untilType) && r.untilValue != null) {
                        collectDueRepeats(reminderCal, repeatItems, maxTimeDaysDiff, r);
                    } else if ("REPEATS_TYPE_WEEKLY".equals(r.repeatType)) {
                        // Weekly: a day not listed drops the action at once; a null repeatDays
                        // lets it through to the until checks.
                        if (r.repeatDays != null && !r.repeatDays.contains(weekday)) {
                            maxTimeDaysDiff.add(Long.valueOf(r.actionId));
                            continue;
                        }
                        if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(r.untilType) && r.untilValue != null) {
                            collectDueRepeats(reminderCal, repeatItems, maxTimeDaysDiff, r);
                        } else if ("REPEATS_UNTIL_DATE".equals(r.untilType)) {
                            if (r.untilValue != null && DateTimeUtils.daysBetween(DateTimeUtils.copyInLocalZone(
                                    DateTimeUtils.parseUtcCalendar(r.untilValue.trim(), null)), reminderCal) > 0) {
                                maxTimeDaysDiff.add(Long.valueOf(r.actionId));
                            }
                        }
                    } else if ("REPEATS_TYPE_MONTHLY".equals(r.repeatType)) {
                        // Monthly: a day of month not listed drops the action at once; otherwise
                        // the until rule is checked as for weekly repeats.
                        if (r.repeatDays != null) {
                            String[] days = r.repeatDays.split(",");
                            if (!Arrays.asList(days).contains(dayOfMonth)) {
                                maxTimeDaysDiff.add(Long.valueOf(r.actionId));
                                continue;
                            }
                        }
                        if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(r.untilType) &&
                                r.untilValue != null) {
                            collectDueRepeats(reminderCal, repeatItems, maxTimeDaysDiff, r);
                        } else if ("REPEATS_UNTIL_DATE".equals(r.untilType)) {
                            if (r.untilValue != null && DateTimeUtils.daysBetween(DateTimeUtils.copyInLocalZone(
                                    DateTimeUtils.parseUtcCalendar(r.untilValue.trim(), null)), reminderCal) > 0) {
                                maxTimeDaysDiff.add(Long.valueOf(r.actionId));
                            }
                        }
                    } else if ("REPEATS_ON_DATE".equals(r.repeatType)) {
                        // On-date repeats keep the action only on that exact day. REPEATS_EVERYDAY
                        // and the weekday and weekend types are never dropped here.
                        if (r.repeatDays != null) {
                            String repeatDate = r.repeatDays.trim();
                            if (!DateTimeUtils.isSameDay(reminderCal, DateTimeUtils.copyInLocalZone(
                                    DateTimeUtils.parseUtcCalendar(repeatDate, null)))) {
                                maxTimeDaysDiff.add(Long.valueOf(r.actionId));
                            }
                        }
                    }
                }
            }

            // Removal runs only after every repeat is checked, removes each entry with that id,
            // and changes the caller's list in place.
            for (Long id : maxTimeDaysDiff) {
                ListIterator<DetailedJourney> tasks = taskList.listIterator();
                while (tasks.hasNext()) {
                    if (tasks.next().id == id.longValue()) {
                        tasks.remove();
                    }
                }
            }
        }
        // null when no action has repeats; otherwise every loaded repeat, including those whose
        // action was just removed.
        return repeats;
    }

    /**
     * Drops actions with negative priority for the monthly report worker, or when the
     * DISABLE_USER_TRAINING setting's first entry is YES, returning a new list. Otherwise the
     * input list comes back as given, and null stays null.
     */
    public final List<DetailedJourney> filterVisibleTasks(List<DetailedJourney> taskList,
                                                          boolean isMonthlyReportWorker) {
        boolean isScheduleDisabled = false;
        if (isMonthlyReportWorker) {
            isScheduleDisabled = true;
        } else {
            List<Query> overdueSetting = repository.getCachedListForKey("DISABLE_USER_TRAINING");
            if (overdueSetting != null && overdueSetting.size() > 0 && "YES".equals(overdueSetting.get(0).keyword)) {
                isScheduleDisabled = true;
            }
        }
        if (taskList != null && isScheduleDisabled) {
            List<DetailedJourney> disabledTaskList = new ArrayList<>();
            if (!taskList.isEmpty()) {
                for (DetailedJourney t : taskList) {
                    // Priority 0 and above is kept.
                    if (t.priority >= 0) {
                        disabledTaskList.add(t);
                    }
                }
            }
            taskList = disabledTaskList;
        }
        return taskList;
    }

    /**
     * Removes in place the actions with no goal (createdAt 0) whose parent id is neither 0 nor -1.
     */
    public final void removeOrphanTasks(List<DetailedJourney> taskList) {
        ListIterator<DetailedJourney> tasks = taskList.listIterator();
        while (tasks.hasNext()) {
            DetailedJourney t = tasks.next();
            if (t.createdAt == 0 && t.distance != -1 && t.distance != 0) {
                tasks.remove();
            }
        }
    }

    /**
     * Loads one action and builds its detail with relative dates and the stored 24-hour setting,
     * checklist children excluded. showTaskRoleGoal goes in as buildTaskDetail's localTimes flag.
     * Returns null when the action is missing or buildTaskDetail rejects it.
     */
    public final Task2 getTaskView(long taskId, ContextProvider goalLookup, Calendar today,
                                   boolean showTaskRoleGoal) {
        DetailedJourney taskRecord = taskDao.getActionViewByRepeat(taskId);
        if (taskRecord != null) {
            return buildTaskDetail(taskRecord, today, goalLookup, false,
                    isIn24HourFormat(), true, showTaskRoleGoal);
        }
        return null;
    }

    /**
     * List item for one action with no date, so isScheduledOn only reports a record already marked
     * done and no overdue text is measured against a day.
     */
    public final ListItem getTaskItem(long taskId) {
        DetailedJourney touchedTask = taskDao.getActionViewByRepeat(taskId);
        if (touchedTask != null) {
            return buildItem(touchedTask, touchedTask.notes, null, false, null,
                    null, false, false, true, false);
        }
        return null;
    }

    /**
     * Builds the list item (Tour) for one action, or null when a filter rejects it. Filters run in
     * order: the rangeStart and rangeEnd window, restrictToStarted, filterSchedule, the parent
     * check, and for unrepeated actions the overdue rules. timeBlockId only sets item.region; the
     * labels come from the action's own repeat or block. rank holds the isScheduledOn result for
     * date.
     */
    public final Tour buildItem(DetailedJourney task, String timeBlockId, Calendar date, boolean isGoal,
                                Calendar rangeStart, Calendar rangeEnd, boolean restrictToStarted,
                                boolean allowChecklistItems, boolean relativeDates, boolean filterSchedule) {
        Calendar start = task.arrivalDate;
        // With a range given, a single-day action whose start falls inside it is dropped; a
        // windowed action is dropped when its start falls inside it or its end compares on or
        // after rangeStart.
        if (start != null && rangeStart != null && rangeEnd != null) {
            if (task.modifiedDate == null && DateTimeUtils.daysBetween(start, rangeStart) <= 0
                    && DateTimeUtils.daysBetween(task.arrivalDate, rangeEnd) >= 0) {
                return null;
            }
            if (task.modifiedDate != null && (DateTimeUtils.daysBetween(task.arrivalDate, rangeStart) <= 0
                    && DateTimeUtils.daysBetween(task.arrivalDate, rangeEnd) >= 0
                    || task.modifiedDate.compareTo(rangeStart) >= 0)) {
                return null;
            }
        }
        boolean hasRepeats = false;
        // restrictToStarted hides actions, and first repeats, whose start comes after the given
        // day.
        if (restrictToStarted) {
            Calendar dateUtc = DateTimeUtils.copyInUtc(date);
            if (DateTimeUtils.daysBetween(task.arrivalDate, dateUtc) < 0) {
                return null;
            }
            List<ActionRepeat> repeats = task.actionRepeats;
            if (repeats != null && !repeats.isEmpty() && task.actionRepeats.get(0).startDate != null
                    && DateTimeUtils.daysBetween(task.actionRepeats.get(0).startDate, dateUtc) < 0) {
                return null;
            }
        } else if (filterSchedule) {
            // filterSchedule: a windowed action must contain the day, and a single-day action must
            // fall on it.
            Calendar dateUtc = DateTimeUtils.copyInUtc(date);
            if (task.modifiedDate != null) {
                if (DateTimeUtils.daysBetween(task.arrivalDate, dateUtc) < 0
                        || DateTimeUtils.daysBetween(task.modifiedDate, dateUtc) > 0) {
                    return null;
                }
            } else if (DateTimeUtils.daysBetween(task.arrivalDate, dateUtc) != 0) {
                return null;
            }
            List<ActionRepeat> repeats = task.actionRepeats;
            if (repeats != null && !repeats.isEmpty() && task.actionRepeats.get(0).startDate != null
                    && DateTimeUtils.daysBetween(task.actionRepeats.get(0).startDate, dateUtc) < 0) {
                return null;
            }
        }
        Tour item = new Tour();
        item.id = task.id;
        item.label = task.name;
        item.code = task.code;
        item.priority = task.priority;
        item.sequence = task.status;
        // The lists refuse to delete a row with a negative score: the task's priority, which the
        // training tasks carry as -1.
        item.score = task.rating;
        item.goalId = task.createdAt;
        item.roleId = task.updatedAt;
        item.kind = task.subheadline;
        item.address = task.roleName;
        item.date = date;
        long parentId = task.distance;
        // Outside the goal view a child action shows its parent's name, role and goal. A checklist
        // parent or a missing parent keeps the action's own values, and drops the item unless
        // allowChecklistItems is set.
        if (parentId > 0L && !isGoal) {
            DetailedJourney parent = taskDao.getActionViewById(parentId);
            if (parent != null && !"TASK_TYPE_CHECKLIST".equalsIgnoreCase(parent.code)) {
                item.parentName = parent.name;
                item.roleId = parent.updatedAt;
                item.address = parent.roleName;
                item.goalId = parent.createdAt;
                item.kind = parent.subheadline;
            } else if (!allowChecklistItems) {
                return null;
            }
        }
        // rank 1 means done for the given day; buildTimeBlockItem counts those and may remove
        // them.
        item.rank = isScheduledOn(task.id, task.count, date);
        item.createdDate = DateTimeUtils.copyInLocalZone(task.startDate);
        if (!isGoal) {
            List<ActionRepeat> repeats = task.actionRepeats;
            String blockText = "";
            String scheduleText;
            // With repeats the tag is the repeat description joined with the block name;
            // getRepeatDescription returns text, never null, so the fallback below runs for
            // actions without repeats.
            if (repeats != null && repeats.size() > 0) {
                String text;
                if (repeats.get(0).timeBlockId != null) {
                    ScheduleParam blockField = getTimeBlockField(repeats.get(0).timeBlockId,
                            repeats.get(0).timeBlockTime);
                    if (blockField == null || (text = blockField.text) == null) {
                        text = "";
                    }
                    item.displayMode = blockField.displayMode;
                    item.colorLabel = blockField.colorLabel;
                } else {
                    text = "";
                }
                item.timeBlockText = text;
                String repeatText = getRepeatDescription(repeats.get(0));
                if (repeatText != null) {
                    scheduleText = joinTimeBlockLabel(text, repeatText);
                } else {
                    scheduleText = null;
                }
            } else {
                scheduleText = null;
            }
            item.tag = scheduleText;
            item.startDate = DateTimeUtils.copyInLocalZone(task.arrivalDate);
            DateTimeUtils.copyInLocalZone(task.modifiedDate);
            if (item.tag == null) {
                long taskId = task.id;
                Calendar scheduleStart = task.arrivalDate;
                Calendar scheduleEnd = task.modifiedDate;
                String blockId = task.notes;
                String blockTime = task.location;
                if (blockId != null) {
                    ScheduleParam blockField = getTimeBlockField(blockId, blockTime);
                    if (blockField != null) {
                        String text = blockField.text;
                        if (text != null) {
                            blockText = text;
                        }
                    }
                    item.displayMode = blockField.displayMode;
                    item.colorLabel = blockField.colorLabel;
                }
                String timeBlockText = item.timeBlockText = blockText;
                ScheduleParam dayField = getScheduleDayField(taskId, scheduleStart, scheduleEnd, relativeDates);
                String dayText;
                String label;
                if (dayField != null && (dayText = dayField.text) != null) {
                    label = joinTimeBlockLabel(timeBlockText, dayText);
                } else {
                    label = null;
                }
                item.tag = label;
            }
        }
        // Only unrepeated actions get an overdue title. A non-empty one hides the item when
        // SHOW_OVERDUE_TASKS is NO on the restrictToStarted path, and always under filterSchedule.
        if (task.repeatCount == 0) {
            Query overdueSetting = repository.findSettingByKey("SHOW_OVERDUE_TASKS");
            item.title = getTimeDescription(task.id, task.arrivalDate, task.modifiedDate,
                    task.actionRepeats, date);
            if (!filterSchedule && overdueSetting != null && "NO".equals(overdueSetting.keyword) && restrictToStarted) {
                String overdueText = item.title;
                if (overdueText != null && !overdueText.isEmpty()) {
                    return null;
                }
            }
            if (filterSchedule) {
                String overdueText = item.title;
                if (overdueText != null && !overdueText.isEmpty()) {
                    return null;
                }
            }
        }
        // enabled is true exactly when repeatCount is nonzero.
        item.enabled = task.repeatCount != 0 ? true : hasRepeats;
        // region records the block the item was filed under; getItemsForDate groups by it.
        item.region = timeBlockId;
        return item;
    }

    /**
     * Formats each done event of an action as "dd-MMM-yyyy HH:mm" in the device's default zone, in
     * DAO order. Null events are skipped, and a null list gives an empty result.
     */
    public final List<String> getFormattedDates(long taskId) {
        ArrayList<String> recordDates = new ArrayList<>();
        List<TimeSlot> recordTracks = taskDao.getActionDoneEventsByAction(taskId);
        if (recordTracks != null) {
            for (TimeSlot recordTrack : recordTracks) {
                if (recordTrack != null) {
                    Calendar doneDate = recordTrack.day;
                    String trackDate;
                    synchronized (DateTimeUtils.class) {
                        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                        format.setTimeZone(TimeZone.getDefault());
                        trackDate = format.format(doneDate.getTime());
                    }
                    recordDates.add(trackDate);
                }
            }
        }
        return recordDates;
    }

    /**
     * Lists the actions of a goal (isGoal) or of a time block, chosen by roleReminderId. For ids 0
     * and -1 actions without a goal that sit under a parent are removed first. requestedSchedule
     * and startInclusive go to buildItem as rangeStart and rangeEnd.
     */
    public final List getTasksInRange(long roleReminderId, boolean isGoal, Calendar requestedSchedule,
                                      Calendar startInclusive) {
        if (isGoal) {
            List<DetailedJourney> goalTaskList =
                    filterVisibleTasks(taskDao.getActionViewsByGoal(roleReminderId), false);
            if (roleReminderId == 0 || roleReminderId == -1) {
                removeOrphanTasks(goalTaskList);
            }
            return buildItems(goalTaskList, null, true, requestedSchedule, startInclusive,
                    false);
        }
        List<DetailedJourney> timeblockTaskList =
                filterVisibleTasks(taskDao.getActionViewsByTimeBlock(String.valueOf(roleReminderId)), false);
        if (roleReminderId == 0 || roleReminderId == -1) {
            removeOrphanTasks(timeblockTaskList);
        }
        return buildItems(timeblockTaskList, null, false, requestedSchedule, startInclusive,
                false);
    }

    /**
     * Stats for all visible actions grouped by goal id; null when there are none.
     */
    public final Map<Long, Task2> getAllTaskStats() {
        return groupTaskStats(filterVisibleTasks(taskDao.getAllActionViews(), false));
    }

    /**
     * Stats for one block's actions. When they span several goals only one group comes back, and
     * which one depends on HashMap iteration order.
     */
    public final Task2 getTaskStats(long tid) {
        Map<Long, Task2> list = groupTaskStats(filterVisibleTasks(taskDao.getActionViewsByTimeBlock(String.valueOf(tid)), false));
        return list != null && list.size() > 0 ? list.entrySet().iterator().next().getValue() : null;
    }

    /**
     * Only the exact keyword YES selects 24-hour times; a missing setting means not 24-hour.
     */
    public final boolean isIn24HourFormat() {
        Query setting = repository.findSettingByKey("TIME_FORMAT_24_HOURS");
        return setting != null && "YES".equals(setting.keyword);
    }

    /**
     * Maps a repeat's type to an editor field whose code is the type: a formatted date for
     * REPEATS_ON_DATE, the raw day list for weekly and monthly, a string resource otherwise. A
     * null repeat gives null; an unknown type, or an on-date repeat without days, gives a field
     * with every value null.
     */
    public final ScheduleParam getRepeatTypeField(ActionRepeat reminder) {
        ScheduleParam scheduleParam = null;
        if (reminder != null) {
            scheduleParam = new ScheduleParam();
            if ("REPEATS_ON_DATE".equalsIgnoreCase(reminder.repeatType)) {
                if (reminder.repeatDays != null) {
                    scheduleParam.code = reminder.repeatType;
                    scheduleParam.fieldType = "REPEAT_TYPE";
                    scheduleParam.text = DateTimeUtils.formatDateFromUtcString(reminder.repeatDays);
                }
            } else if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = EffectiveOne.getContext().getString(R.string.REPEATS_EVERY_WEEK_END);
            } else if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = EffectiveOne.getContext().getString(R.string.REPEATS_EVERY_WEEK_DAY);
            } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = EffectiveOne.getContext().getString(R.string.REPEATS_EVERY_DAY_UNTIL_DONE);
            } else if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = EffectiveOne.getContext().getString(R.string.REPEATS_EVERY_DAY_UNTIL);
            } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = reminder.repeatDays;
            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = reminder.repeatDays;
            } else if ("REPEATS_EVERYDAY".equalsIgnoreCase(reminder.repeatType)) {
                scheduleParam.code = reminder.repeatType;
                scheduleParam.fieldType = "REPEAT_TYPE";
                scheduleParam.text = EffectiveOne.getContext().getString(R.string.REPEATS_EVERYDAY);
            }
        }
        return scheduleParam;
    }

    /**
     * Builds the repeat label: type text, then the until separator and until text when both exist,
     * then the start separator and start date. Weekly and monthly types get their resource name
     * and the repeats-on text before the day list, written back into the type field. repeat must
     * be non-null. Without an until field the label is the type text plus the start part; with an
     * until field but no until text it is empty.
     */
    public final String getRepeatDescription(ActionRepeat repeat) {
        ScheduleParam typeField = getRepeatTypeField(repeat);
        ScheduleParam untilField = getRepeatUntilField(repeat);
        String typeText = typeField.text;
        if (typeText != null) {
            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(typeField.code)) {
                typeText = EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_WEEKLY).concat(" ")
                        .concat(EffectiveOne.getContext().getString(R.string.repeats_on_text).concat(" ").concat(typeText));
            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(typeField.code)) {
                typeText = EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_MONTHLY).concat(" ")
                        .concat(EffectiveOne.getContext().getString(R.string.repeats_on_text).concat(" ").concat(typeText));
            }
            typeField.text = typeText;
        }
        String description = "";
        String startText;
        if (repeat.startDate != null) {
            startText = new StringBuilder().append(" ")
                    .append(EffectiveOne.getContext().getString(R.string.repeat_start_date_separator))
                    .append(" ").append(DateTimeUtils.formatDate(repeat.startDate)).toString();
        } else {
            startText = "";
        }
        if (untilField != null) {
            String untilText = untilField.text;
            if (untilText != null) {
                // For REPEATS_FOREVER the stored untilValue is replaced by the resource text; a
                // null untilValue leaves untilText null and the description empty.
                if ("REPEATS_FOREVER".equalsIgnoreCase(untilField.code)) {
                    untilText = EffectiveOne.getContext().getString(R.string.REPEATS_FOREVER);
                } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(untilField.code)) {
                    // Count example: untilValue "5" reads as the prefix text, 5, then the suffix
                    // text.
                    untilText = EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ")
                            .concat(untilText).concat(" ")
                            .concat(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX));
                } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(untilField.code)) {
                    untilText = EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ")
                            .concat(untilText);
                }
            }
            String repeatText = typeField.text;
            if (repeatText != null && untilText != null) {
                description = repeatText.concat(" ")
                        .concat(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_SEPARATOR)).concat(" ")
                        .concat(untilText).concat(startText);
            }
        } else {
            String repeatText = typeField.text;
            if (repeatText != null) {
                description = repeatText.concat(startText);
            }
        }
        return description;
    }

    /**
     * Field for the three known until types, with the done dates of the repeat's action attached;
     * any other type, or a null repeat, gives null. Date limits are shown formatted, counts and
     * forever raw.
     */
    public final ScheduleParam getRepeatUntilField(ActionRepeat reminder) {
        ScheduleParam scheduleParam = null;
        if (reminder != null) {
            boolean fieldSet = false;
            if ("REPEATS_FOREVER".equalsIgnoreCase(reminder.untilType) || "REPEATS_UNTIL_EVENT".equalsIgnoreCase(reminder.untilType)) {
                scheduleParam = new ScheduleParam();
                scheduleParam.code = reminder.untilType;
                scheduleParam.fieldType = "REPEAT_UNTIL";
                scheduleParam.text = reminder.untilValue;
                fieldSet = true;
            } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(reminder.untilType)) {
                scheduleParam = new ScheduleParam();
                scheduleParam.code = reminder.untilType;
                scheduleParam.fieldType = "REPEAT_UNTIL";
                scheduleParam.text = DateTimeUtils.formatDateFromUtcString(reminder.untilValue);
                fieldSet = true;
            }
            if (fieldSet) {
                scheduleParam.doneDates = getFormattedDates(reminder.actionId);
            }
        }
        return scheduleParam;
    }

    /**
     * Builds the schedule-day field. A start without end gives a single day: the plain date when
     * the fourth flag is false, otherwise a relative label. A start with an end gives "start -
     * end" with the action's done dates attached. No start gives null.
     */
    public final ScheduleParam getScheduleDayField(long taskId, Calendar startInclusive,
                                                   Calendar requestedSchedule, boolean showTaskRoleGoal) {
        ScheduleParam scheduleParam = null;
        Calendar startDateUtc = DateTimeUtils.copyInLocalZone(startInclusive);
        Calendar endDateUtc = DateTimeUtils.copyInLocalZone(requestedSchedule);
        String fieldType = "SCHEDULE_TYPE_CUSTOM_DAY";
        if (endDateUtc == null && startDateUtc != null) {
            scheduleParam = new ScheduleParam();
            scheduleParam.fieldType = "SCHEDULE_TYPE";
            if (!showTaskRoleGoal) {
                scheduleParam.code = "SCHEDULE_TYPE_CUSTOM_DAY";
                scheduleParam.text = DateTimeUtils.formatDate(startDateUtc);
                return scheduleParam;
            }
            String fieldText = "";
            // Relative labels are tried for today, tomorrow, next Saturday and next Sunday; unlike
            // reminder labels there is none for Monday. A missing setting leaves the code empty
            // and the text empty.
            if (DateTimeUtils.isSameDay(DateTimeUtils.getNow(), startDateUtc)) {
                fieldType = "SCHEDULE_TYPE_TODAY";
                Query button = repository.findSettingByKey("SCHEDULE_TYPE_TODAY");
                if (button == null) {
                    fieldType = "";
                } else {
                    fieldText = button.keyword;
                }
            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getTomorrowUtc(), startDateUtc)) {
                fieldType = "SCHEDULE_TYPE_TOMORROW";
                Query button = repository.findSettingByKey("SCHEDULE_TYPE_TOMORROW");
                if (button == null) {
                    fieldType = "";
                } else {
                    fieldText = button.keyword;
                }
            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextSaturdayUtc(),
                    startDateUtc)) {
                fieldType = "SCHEDULE_TYPE_COMING_SAT";
                Query button = repository.findSettingByKey("SCHEDULE_TYPE_COMING_SAT");
                if (button == null) {
                    fieldType = "";
                } else {
                    fieldText = button.keyword;
                }
            } else if (DateTimeUtils.isSameDay(DateTimeUtils.getNextSundayUtc(),
                    startDateUtc)) {
                fieldType = "SCHEDULE_TYPE_COMING_SUN";
                Query button = repository.findSettingByKey("SCHEDULE_TYPE_COMING_SUN");
                if (button == null) {
                    fieldType = "";
                } else {
                    fieldText = button.keyword;
                }
            } else {
                String buttonStartDate = DateTimeUtils.formatDate(startDateUtc);
                if (buttonStartDate != null) {
                    fieldText = buttonStartDate;
                } else {
                    fieldType = "";
                }
            }
            scheduleParam.code = fieldType;
            scheduleParam.text = fieldText;
        } else if (startDateUtc != null && endDateUtc != null) {
            // A window shows both dates formatted and joined by " - "; the code stays
            // SCHEDULE_TYPE_CUSTOM_DAY.
            scheduleParam = new ScheduleParam();
            scheduleParam.fieldType = "SCHEDULE_TYPE";
            String startText = DateTimeUtils.formatDate(startDateUtc);
            String endText = DateTimeUtils.formatDate(endDateUtc);
            scheduleParam.code = "SCHEDULE_TYPE_CUSTOM_DAY";
            scheduleParam.text = startText.concat(" - ").concat(endText);
            scheduleParam.doneDates = getFormattedDates(taskId);
        }
        return scheduleParam;
    }

    /**
     * Collects all descendants depth-first into result, each child followed by its own children.
     * type is the parent's code; single tasks are not searched, so recursion stops there.
     */
    public final void collectChildActions(long parentId, String type, List<DetailedJourney> result,
                                          boolean isMonthlyReportWorker) {
        if (!"TASK_TYPE_SINGLE_TASK".equals(type)) {
            List<DetailedJourney> children = filterVisibleTasks(taskDao.getActionViewsByParent(parentId),
                    isMonthlyReportWorker);
            if (children != null && !children.isEmpty()) {
                for (DetailedJourney child : children) {
                    result.add(child);
                    collectChildActions(child.id, child.code, result, isMonthlyReportWorker);
                }
            }
        }
    }

    /**
     * Builds time-block nodes for the given action ids on one date, filing each action under its
     * block, or under its first repeat's block when it has none. A block that cannot be loaded
     * drops its actions. year or day 0 means no date. withFields goes to buildItem as
     * restrictToStarted.
     */
    public final List getItemsForDate(List idList, boolean withFields, int year, int month,
                                      int day, boolean filterSchedule) {
        HashMap<String, TreeNode> itemsByTimeblock = new HashMap<>();
        Calendar today;
        if (year != 0 && day != 0) {
            today = DateTimeUtils.createDate(year, month, day);
        } else {
            today = null;
        }
        List<DetailedJourney> taskList = taskDao.getActionViewsByIds(idList);
        // filterSchedule both removes actions whose repeats miss the day and turns on buildItem's
        // schedule filter.
        if (filterSchedule) {
            getMatchingRepeats(today, taskList);
        }
        for (DetailedJourney record : taskList) {
            Tour reminder = null;
            if (record != null) {
                // Filling notes and location from the first repeat changes the loaded record, so
                // buildItem and later lookups see the repeat's block.
                if (record.notes == null || record.notes.isEmpty()) {
                    if (record.actionRepeats != null && record.actionRepeats.size() > 0) {
                        record.notes = record.actionRepeats.get(0).timeBlockId;
                        record.location = record.actionRepeats.get(0).timeBlockTime;
                    }
                }
                reminder = buildItem(record, record.notes, today, false, null,
                        null, withFields, false, true, filterSchedule);
            }
            if (reminder != null) {
                String timeBlockId;
                if (reminder.region != null && !reminder.region.isEmpty()) {
                    timeBlockId = reminder.region;
                } else {
                    timeBlockId = null;
                }
                if (timeBlockId != null) {
                    // Later actions for a block already built are appended to its children; only
                    // the first one builds the node.
                    if (itemsByTimeblock.containsKey(timeBlockId)) {
                        itemsByTimeblock.get(timeBlockId).children.add(reminder);
                        continue;
                    }
                    TimeblockItem timeblock = repository.loadTimeblockById(timeBlockId);
                    TreeNode node;
                    if (timeblock != null) {
                        ArrayList<ListItem> items = new ArrayList<>();
                        items.add(reminder);
                        // isInitialLoad true keeps done items in the node.
                        node = buildTimeBlockItem(today, items, timeblock, true);
                    } else {
                        node = null;
                    }
                    if (node != null) {
                        itemsByTimeblock.put(timeBlockId, node);
                    }
                }
            }
        }
        // Node order follows the HashMap, so callers get no particular block order.
        return new ArrayList<>(itemsByTimeblock.values());
    }

    /**
     * Resolves a block id to an editor field. TIME_BLOCK_CUSTOM with a time shows that time as
     * text; any other id, or custom without a time, is looked up among all stored blocks, and no
     * match leaves code and text null. A null id gives null. Each call loads every block.
     */
    public final ScheduleParam getTimeBlockField(String blockId, String blockStartTime) {
        ScheduleParam scheduleParam = null;
        if (blockId != null) {
            scheduleParam = new ScheduleParam();
            if ("TIME_BLOCK_CUSTOM".equals(blockId) && blockStartTime != null) {
                scheduleParam.code = "TIME_BLOCK_CUSTOM";
                scheduleParam.fieldType = "TIME_BLOCK";
                scheduleParam.text = blockStartTime;
            } else {
                List<TimeblockItem> builtInSettings = repository.toTimeblockItems(repository.timeblockDao.getAll(),
                        -1L, -1L, -1L);
                // The loop never stops early, so with duplicate ids the last match fills the
                // field.
                for (TimeblockItem setting : builtInSettings) {
                    if (setting.id.equals(blockId)) {
                        scheduleParam.code = setting.id;
                        scheduleParam.fieldType = "TIME_BLOCK";
                        scheduleParam.text = setting.name;
                        scheduleParam.startTime = setting.startTime;
                        scheduleParam.endTime = setting.endTime;
                        scheduleParam.displayMode = setting.displayMode;
                        scheduleParam.colorLabel = setting.colorLabel;
                        scheduleParam.roleId = setting.roleId;
                        if ("ROLE_DEFAULT_LABEL".equals(scheduleParam.colorLabel)) {
                            Summary role = roleDao.getById(setting.roleId);
                            scheduleParam.linkedRoleId = role != null ? role.id : 0L;
                        }
                    }
                }
            }
        }
        return scheduleParam;
    }

    /**
     * Wraps a time block and its items into a TreeNode: title carries the block id, imageUrl and
     * linkUrl the start and end times, count the open items and index the done ones. content holds
     * an AdItem whose key joins id, label, start time, role, goal and names with the key
     * separator. When isInitialLoad is false, done items (rank 1) are removed from subtasks, and
     * the node keeps that same list as its children.
     */
    public final TreeNode buildTimeBlockItem(Calendar dayDate, List<ListItem> subtasks,
                                             TimeblockItem timeblock, boolean isInitialLoad) {
        TreeNode reminder = new TreeNode();
        String timeblockId = reminder.title = timeblock.id;
        reminder.summary = timeblock.name;
        reminder.imageUrl = timeblock.startTime;
        reminder.linkUrl = timeblock.endTime;
        reminder.colorLabel = timeblock.colorLabel;
        reminder.mode = timeblock.mode;
        reminder.kind = timeblock.roleName;
        reminder.date = dayDate;
        BackupArchive archive = timeblock.scheduleItem;
        reminder.archiveTitle = archive != null ? archive.checksum : null;
        AdItem addInfo = new AdItem();
        String signature = timeblockId.concat("#@708090123")
                .concat(AppUtils.appendTimeBlock(timeblock.name, timeblock.startTime, timeblock.endTime, false))
                .concat("#@708090123");
        String startTime = timeblock.startTime;
        addInfo.key = signature.concat(startTime == null ? "" : startTime).concat("#@708090123")
                .concat(timeblock.roleId + "#@708090123" + timeblock.goalId + "#@708090123"
                        + AppUtils.concatTexts(timeblock.goalName, timeblock.roleName,
                        EffectiveOne.getContext().getString(R.string.ROLE_GOAL_SEPARATOR)));
        addInfo.name = timeblock.name;
        addInfo.icon = timeblock.icon;
        addInfo.colorLabel = timeblock.colorLabel;
        addInfo.selected = false;
        reminder.content = addInfo;
        int doneItems = 0;
        int openItems = 0;
        // Items must be Tour instances for the cast; rank 1 counts as done.
        if (subtasks != null && !subtasks.isEmpty()) {
            ListIterator<ListItem> tasks = subtasks.listIterator();
            while (tasks.hasNext()) {
                if (((Tour) tasks.next()).rank == 1) {
                    doneItems++;
                    if (!isInitialLoad) {
                        tasks.remove();
                    }
                    continue;
                }
                openItems++;
            }
        } else {
            // A null or empty list marks the content empty; children become a new empty list or
            // the given empty one.
            reminder.content.empty = true;
        }
        reminder.count = openItems;
        reminder.index = doneItems;
        reminder.children = subtasks == null ? new ArrayList<>() : subtasks;
        reminder.displayMode = timeblock.displayMode;
        return reminder;
    }

    /**
     * Returns 1 for an action marked done, or with a done event on the given day compared in UTC,
     * else 0. A null day only checks the done flag. Each call queries the done events again.
     */
    public final int isScheduledOn(long taskId, int isComplete, Calendar today) {
        if (isComplete == 1) {
            return 1;
        }
        if (today != null) {
            for (TimeSlot e : taskDao.getActionDoneEventsByAction(taskId)) {
                if (DateTimeUtils.daysBetween(DateTimeUtils.copyInUtc(today), e.day) == 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Marks an action done, only when it has no children. With useBackend the DAO marks it
     * completed directly and a TrainingReminderTask starts on the thread pool with the returned
     * Task2. Otherwise the done event is recorded, and the action is completed when neither
     * repeats nor window days remain after this one. The Task2 carries the id in elapsedMillis and
     * the DAO result, or -1 when nothing ran, in createdAt.
     */
    public final Task2 markTaskDone(long id, boolean useBackend, Calendar date) {
        // Actions with children are not marked, and results stays -1.
        boolean isParent = hasNoChildren(id, false);
        int results = -1;
        DetailedJourney taskEvent = null;
        if (isParent) {
            Calendar cal = date == null ? DateTimeUtils.getUtcNow() : date;
            if (useBackend) {
                results = taskDao.markActionCompleted(id, DateTimeUtils.copyInUtc(cal));
            } else {
                taskEvent = taskDao.getActionViewByRepeat(id);
                if (taskEvent != null) {
                    List<TimeSlot> actionTracks = taskDao.getActionDoneEventsByAction(taskEvent.id);
                    TimeSlot nextEvent = new TimeSlot();
                    // isMarkAsDone true counts this completion before deciding whether repeats
                    // remain.
                    boolean hasMore = hasRemainingRepeats(taskEvent, actionTracks,
                            cal, nextEvent, true);
                    boolean isComplete = false;
                    // The same three completion cases as updateReminderTimes, applied to the
                    // stored window and the next event day.
                    if (taskEvent.arrivalDate != null && taskEvent.modifiedDate == null && !hasMore) {
                        isComplete = true;
                    } else if (taskEvent.arrivalDate != null && taskEvent.modifiedDate != null &&
                            DateTimeUtils.daysBetween(nextEvent.day, taskEvent.modifiedDate) >= 0 &&
                            !hasMore) {
                        isComplete = true;
                    } else if (taskEvent.arrivalDate == null && taskEvent.arrivalDate == null &&
                            !hasMore) {
                        isComplete = true;
                    }
                    results = taskDao.saveActionDone(taskEvent, nextEvent, isComplete);
                }
            }
        }
        Task2 job = new Task2();
        job.elapsedMillis = id;
        job.createdAt = results;
        // The background task starts on every useBackend call, even when the action had children
        // and nothing was marked.
        if (useBackend) {
            AsyncTask<Task2, Void, Task2> backgroundWorker =
                    new TrainingReminderTask(EffectiveOne.getAppContext());
            if (taskEvent != null) {
                job.roleId = taskEvent.updatedAt;
                job.startMillis = taskEvent.createdAt;
                job.priority = taskEvent.rating;
            }
            backgroundWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, job);
        }
        return job;
    }

    /**
     * The callback is ignored; fields are set up exactly as with the no-argument constructor.
     */
    public ScheduleBuilder(GoalStatsCallbacks callbacks) {
    }

    /**
     * Same as above: the callback argument is not kept.
     */
    public ScheduleBuilder(ActionCallbacks callbacks) {
    }

    /**
     * Passes the three ids to the DAO together with the current UTC time.
     */
    public final void updateActionRepeat(long taskId, long repeatId, long oldestId) {
        taskDao.updateActionRepeat(taskId, repeatId, oldestId, DateTimeUtils.getUtcNow());
    }

    /**
     * Marks both ids completed at the current UTC time, as rescheduleTask does when oldestId is
     * nonzero.
     */
    public final void markTasksCompleted(long taskId, long oldestId) {
        long[] ids = {taskId, oldestId};
        taskDao.markActionsCompleted(ids, DateTimeUtils.getUtcNow());
    }
}
