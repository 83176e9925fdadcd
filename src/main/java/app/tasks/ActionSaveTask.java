/*
 * Saves and updates actions for the task list on an AsyncTask, taking one Task2 request and
 * returning one Task2 result for the caller's callbacks. The task runs in a fixed order.
 * onPreExecute may show a progress dialog. doInBackground first maps the alternate field names
 * used by the day and time-block views onto key, elapsedMillis, dueDate and version. It then
 * branches on that key to save or copy an action with its schedule, repeat and reminder, mark it
 * done or undone, reschedule it, reorder it, add a sub item or bulk-save a report list, all
 * through the shared ScheduleBuilder. onPostExecute then starts alarm recreation, reports to the
 * listener by result key and dismisses the dialog.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.ArrayUtils;

import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.SelectionCallbacks;
import app.model.Attachment;
import app.model.EventSchedule;
import app.model.GoalItem;
import app.model.Task2;
import app.model2.ActionRepeat;
import app.model2.Journey;
import app.model2.Leg;
import app.schedule.ScheduleParam;
import app.schedule.ActionCallbacks;
import app.schedule.ScheduleBuilder;
import app.schedule.ReminderUpdateTask;
import app.schedule.TimeblockPresenter;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Only params[0] is read as the request, except in the bulk report path, which hands the whole
 * array on. The result travels to onPostExecute, which dispatches on its key field.
 */
public final class ActionSaveTask extends AsyncTask<Task2, String, Task2> {
    /**
     * Held weakly, so get() may return null once the screen is gone. Every config record and
     * dialog call reads it fresh through get().
     */
    public final WeakReference<Context> contextRef;
    /**
     * Built in the constructor from the same listener and shared by every branch of doInBackground
     * for the database work. It also formats the repeat summary.
     */
    public final ScheduleBuilder actionManager;
    /**
     * May be null. onPostExecute skips all callbacks in that case but still starts alarm
     * recreation and dismisses the dialog.
     */
    public final ActionCallbacks listener;
    /**
     * Assigned only in onPreExecute, when showProgress is set and the context is still alive;
     * otherwise it stays null.
     */
    public AlertDialog progressDialog;
    public final boolean showProgress;

    /**
     * <p>
     * Constructor for ActionSaveTask.
     * </p>
     *
     * @param context      a {@link android.content.Context} object.
     * @param showProgress a boolean.
     * @param listener     a {@link ActionCallbacks} object.
     */
    public ActionSaveTask(Context context, boolean showProgress,
                          ActionCallbacks listener) {
        contextRef = new WeakReference<>(context);
        this.showProgress = showProgress;
        this.listener = listener;
        // The ScheduleBuilder receives the same listener that onPostExecute calls, so both report
        // to one receiver.
        actionManager = new ScheduleBuilder(listener);
        new TimeblockPresenter();
    }

    /** {@inheritDoc} */
    @Override
    public final Task2 doInBackground(Task2... params) {
        // Stays null for UPDATE_ACTION_ROLE_GOAL, UPDATE_DRAG_POSITIONS, UPDATE_TIMEBLOCK and any
        // unmatched key or mode. With a null result, onPostExecute makes no callbacks.
        Task2 aResult = null;
        // The day and time-block views send done/undone as requestType or operation, actionId,
        // selectedDate or date and resultPosition or position; the other callers as key,
        // elapsedMillis, dueDate and version.
        if (params != null && params.length > 0 && params[0].key == null) {
            Task2 request = params[0];
            // requestType wins over operation. For example, requestType "MARK_ACTION_DONE" with
            // operation null gives key "MARK_ACTION_DONE".
            request.key = request.requestType != null ? request.requestType : request.operation;
            request.elapsedMillis = request.actionId;
            request.dueDate = request.selectedDate != null ? request.selectedDate : request.date;
            // The position source follows requestType, not the position fields themselves.
            // Whenever requestType is set, resultPosition is used even if position is also filled.
            request.version = request.requestType != null ? request.resultPosition : request.position;
        }
        if (params != null && params.length > 0) {
            // SAVE and COPY share one building path. A copy keeps the ids below at zero, so the
            // action, repeat and reminder all count as new rows.
            if ("SAVE_ACTION".equals(params[0].key)
                    || "COPY_ACTION".equals(params[0].key)) {
                // Zero means "no existing row" for each id. elapsedMillis is the action id, typeId
                // the repeat id and expiresAt the reminder id.
                long elapsedMillis = 0;
                long typeId = 0;
                long expiresAt = 0;
                Calendar scheduledDate = null;
                if ("SAVE_ACTION".equals(params[0].key)) {
                    elapsedMillis = params[0].elapsedMillis;
                    typeId = params[0].quota;
                    expiresAt = params[0].expiresAt;
                    // scheduledDate is only read later as the repeat start date; when it stays
                    // null, the start falls back to now.
                    scheduledDate = params[0].scheduledDate;
                }
                Journey actionItem = new Journey();
                actionItem.id = elapsedMillis;
                // The request carries the title in description, the type in name, the notes in
                // notes, the role in sizeBytes, the goal in startMillis and the parent in updatedAt.
                actionItem.name = params[0].description;
                actionItem.code = params[0].name;
                actionItem.description = params[0].notes;
                actionItem.updatedAt = params[0].sizeBytes;
                actionItem.createdAt = params[0].startMillis;
                // The priority and the parent id are copied as well; updatedAt carries the parent,
                // as noted above.
                actionItem.rating = params[0].priority;
                actionItem.distance = params[0].updatedAt;
                // The editor sends each choice under id and its kind under type; the rules below
                // read the choice from type.
                for (ScheduleParam option : params[0].options.values()) {
                    if (option != null && option.id != null) {
                        // After this loop, type holds the chosen value for every option that had
                        // an id, and the checks below compare against type.
                        option.type = option.id;
                    }
                }
                // Only the presence of the key matters; its value is never read. The same holds
                // for the other IS_*_CHANGED flags.
                boolean isScheduleChanged = params[0].options.get("IS_SCHEDULE_CHANGED") != null ? true : false;
                Calendar schedDay = null;
                Calendar schedDayTime = null;
                // schedDay becomes the scheduled start and schedDayTime the optional end of a date
                // range.
                ScheduleParam scheduleParam = params[0].options.get("SCHEDULE_DAY");
                if (scheduleParam != null
                        && scheduleParam.type != null) {
                    if ("SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(scheduleParam.type)) {
                        if (scheduleParam.value != null) {
                            try {
                                // A value containing one " - " splits into two parts, giving a
                                // start and an end date. A value with no separator gives only a
                                // start. Three or more parts set neither date.
                                String[] arrSchedTyp = scheduleParam.value
                                        .split(" - ");
                                if (arrSchedTyp != null
                                        && arrSchedTyp.length == 2) {
                                    schedDay = DateTimeUtils
                                            .parseMediumDateUtc(arrSchedTyp[0].trim());
                                    schedDayTime = DateTimeUtils
                                            .parseMediumDateUtc(arrSchedTyp[1].trim());
                                } else if (arrSchedTyp != null
                                        && arrSchedTyp.length == 1) {
                                    schedDay = DateTimeUtils
                                            .parseMediumDateUtc(arrSchedTyp[0].trim());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    } else {
                        try {
                            // Any non-custom type is a preset that getScheduleCalendarUtc turns
                            // into a date. There is no end date in that case.
                            schedDay = DateTimeUtils.getScheduleCalendarUtc(scheduleParam.type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
                // The Journey stores the schedule start in arrivalDate and the end in
                // modifiedDate.
                actionItem.arrivalDate = schedDay;
                actionItem.modifiedDate = schedDayTime;
                String schedDayTimeBlok = null;
                String schedDayTimeBlokSummary = null;
                ScheduleParam timeBlockParam = params[0].options
                        .get("SCHEDULE_DAY_TIME_BLOCK");
                if (timeBlockParam != null
                        && timeBlockParam.type != null) {
                    // A custom block keeps both its kind and its trimmed time value; any other
                    // block keeps only its kind, and the value stays null.
                    if ("TIME_BLOCK_CUSTOM".equalsIgnoreCase(timeBlockParam.type)) {
                        if (timeBlockParam.type != null && timeBlockParam.value != null) {
                            try {
                                schedDayTimeBlokSummary = timeBlockParam.type;
                                schedDayTimeBlok = timeBlockParam.value.trim();
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    } else {
                        try {
                            schedDayTimeBlokSummary = timeBlockParam.type;
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
                // notes and location on the Journey are reused for the time-block kind and its
                // custom value. notes was already filled from the request's description, so this
                // overwrites it.
                actionItem.notes = schedDayTimeBlokSummary;
                actionItem.location = schedDayTimeBlok;
                boolean isRepeatsChanged = params[0].options.get("IS_REPEATS_CHANGED") != null ? true : false;
                ScheduleParam repeat = null;
                ScheduleParam repeatUntil = null;
                ScheduleParam repeatDayTimeBlock = null;
                repeat = params[0].options.get("REPEAT_DAY");
                repeatUntil = params[0].options.get("REPEAT_UNTIL");
                repeatDayTimeBlock = params[0].options
                        .get("REPEAT_DAY_TIME_BLOCK");
                ActionRepeat ar = null;
                String summaryActionRepeat = "";
                String repeatBlockSummary = null;
                ArrayList<EventSchedule> cal = new ArrayList<EventSchedule>();
                // The ActionRepeat and its EventSchedule copy are built only when REPEAT_DAY is
                // present. Otherwise the ActionRepeat stays null, the summary stays empty and cal
                // stays empty.
                if (repeat != null) {
                    ar = new ActionRepeat();
                    EventSchedule ev = new EventSchedule();
                    String repeatDays = null;
                    String repeatDaysValue = null;
                    String repeatBlockValue = null;
                    String repeatType = null;
                    String repeatTypeValue = null;
                    if (repeat.type != null) {
                        // For a single date, the value is parsed and stored as a UTC date-time
                        // string. No until kind is set.
                        if ("REPEATS_ON_DATE".equalsIgnoreCase(repeat.type)) {
                            if (repeat.value != null) {
                                repeatDays = repeat.type;
                                repeatDaysValue = DateTimeUtils.formatUtcDateTime(
                                        DateTimeUtils.parseMediumDateUtc(repeat.value));
                            }
                        } else if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(repeat.type)) {
                            repeatDays = repeat.type;
                            // Weekends are stored as the fixed day list "Sat,Sun" and repeat
                            // forever. The until value is the localized REPEATS_FOREVER text.
                            repeatDaysValue = "Sat".concat(",").concat("Sun");
                            repeatType = "REPEATS_FOREVER";
                            repeatTypeValue = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                        } else if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(repeat.type)) {
                            repeatDays = repeat.type;
                            // Weekdays are stored as "Mon,Tue,Wed,Thu,Fri" and also repeat
                            // forever.
                            repeatDaysValue = "Mon".concat(",").concat("Tue").concat(",").concat("Wed").concat(",")
                                    .concat("Thu").concat(",").concat("Fri");
                            repeatType = "REPEATS_FOREVER";
                            repeatTypeValue = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                        } else if ("REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(repeat.type)) {
                            repeatDays = repeat.type;
                            // Until-done repeats store no day list and use the until kind
                            // REPEATS_UNTIL_EVENT with the value "1".
                            repeatType = "REPEATS_UNTIL_EVENT";
                            repeatTypeValue = "1";
                        } else if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(repeat.type)) {
                            repeatDays = repeat.type;
                            // These kinds read REPEAT_UNTIL directly, so the editor must send that
                            // option along with them. Both the until kind and the until value come
                            // from it as sent.
                            repeatType = repeatUntil.type;
                            if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatType)) {
                                repeatTypeValue = repeatUntil.value;
                            } else {
                                repeatTypeValue = repeatUntil.value;
                            }
                        } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeat.type)
                                || "REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeat.type)) {
                            repeatDays = repeat.type;
                            // Weekly and monthly kinds take their day list as sent in the option
                            // value, without reformatting it.
                            repeatDaysValue = repeat.value;
                            repeatType = repeatUntil.type;
                            if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatType)) {
                                repeatTypeValue = repeatUntil.value;
                            } else {
                                repeatTypeValue = repeatUntil.value;
                            }
                        } else if ("REPEATS_EVERYDAY".equalsIgnoreCase(repeat.type)) {
                            // An unrecognized repeat type leaves every repeat field null, but the
                            // ActionRepeat is still built and saved.
                            repeatDays = repeat.type;
                            repeatType = "REPEATS_FOREVER";
                            repeatTypeValue = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                        }
                    }
                    // The repeat's own time block follows the same custom versus preset rule as
                    // the schedule's time block above.
                    if (repeatDayTimeBlock != null && repeatDayTimeBlock.type != null) {
                        if ("TIME_BLOCK_CUSTOM".equalsIgnoreCase(repeatDayTimeBlock.type)) {
                            if (repeatDayTimeBlock.type != null && repeatDayTimeBlock.value != null) {
                                try {
                                    repeatBlockSummary = repeatDayTimeBlock.type;
                                    repeatBlockValue = repeatDayTimeBlock.value.trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        } else {
                            try {
                                repeatBlockSummary = repeatDayTimeBlock.type;
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                    // The repeat row keeps the incoming repeat id and points back to the action
                    // id. For a new action, that link is still zero at this point.
                    ar.id = typeId;
                    ar.actionId = elapsedMillis;
                    ar.repeatType = repeatDays;
                    ar.repeatDays = repeatDaysValue;
                    ar.untilType = repeatType;
                    ar.untilValue = repeatTypeValue;
                    ar.timeBlockId = repeatBlockSummary;
                    ar.timeBlockTime = repeatBlockValue;
                    // The repeat starts on the requested scheduled date, or now when none was
                    // sent.
                    ar.startDate = scheduledDate != null ? scheduledDate : DateTimeUtils.getUtcNow();
                    ar.actionRepeatUpdateTimeUtc = DateTimeUtils.getUtcNow();
                    // The EventSchedule mirrors the repeat field by field and is returned in the
                    // result's schedules list. startMillis holds the repeat id and endMillis the
                    // action id.
                    ev.startMillis = typeId;
                    ev.endMillis = elapsedMillis;
                    ev.title = repeatDays;
                    ev.recurrenceRule = repeatDaysValue;
                    ev.eventTimezone = repeatType;
                    ev.untilValue = repeatTypeValue;
                    ev.summary = repeatBlockSummary;
                    ev.description = repeatBlockValue;
                    ev.alarmDate = ar.startDate;
                    cal.add(ev);
                    // The readable repeat summary comes from the ScheduleBuilder and ends up in
                    // the result's code field.
                    summaryActionRepeat = actionManager.getRepeatDescription(ar);
                }
                boolean isRemindersChanged = params[0].options.get("IS_REMINDERS_CHANGED") != null ? true : false;
                ScheduleParam remindDay = null;
                ScheduleParam remindDayTime = null;
                ArrayList<Attachment> remindersList = new ArrayList<Attachment>();
                Leg r = null;
                remindDay = params[0].options.get("REMINDER_DAY");
                remindDayTime = params[0].options.get("REMINDER_DAY_TIME");
                // A reminder is built only when both the day option and the time option are
                // present; a day without a time saves no reminder.
                if (remindDay != null && remindDayTime != null) {
                    Attachment rem = new Attachment();
                    r = new Leg();
                    String reminderOn = null;
                    String reminderType = null;
                    String reminderTime = null;
                    if (remindDay.type == null) {
                        // No reminder day type: nothing to derive.
                    } else if ("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(remindDay.type)) {
                        if (remindDay.value != null) {
                            reminderType = remindDay.type;
                            reminderOn = DateTimeUtils.parseToUtcDateTime(remindDay.value, null);
                        }
                    } else if ("REMINDER_TYPE_ON_SCHEDULED_DATE".equalsIgnoreCase(remindDay.type)) {
                        reminderType = remindDay.type;
                        // A reminder that follows the schedule counts as changed whenever the
                        // schedule or the repeat changed, even if the reminder options themselves
                        // were not touched.
                        if (isScheduleChanged || isRepeatsChanged) {
                            isRemindersChanged = true;
                        }
                        if (ar != null && ar.id != 0L) {
                            reminderOn = String.valueOf(ar.id);
                        } else if (actionItem.arrivalDate != null) {
                            reminderOn = String.valueOf(actionItem.id);
                        }
                    } else if ("REMINDER_TYPE_ON_REPEATS_DATE".equalsIgnoreCase(remindDay.type)) {
                        reminderType = remindDay.type;
                        // Only a repeat change forces this reminder to count as changed; a
                        // schedule change alone does not.
                        isRemindersChanged = isRepeatsChanged ? true : isRemindersChanged;
                        if (ar != null && ar.id != 0L) {
                            reminderOn = String.valueOf(ar.id);
                        }
                    } else if ("INTERVAL_REMINDER_TYPE".equalsIgnoreCase(remindDay.type)) {
                        reminderType = remindDay.type;
                        // Interval reminders count as changed when either the schedule or the
                        // repeat changed, and otherwise keep the reminder flag.
                        isRemindersChanged = !isScheduleChanged && !isRepeatsChanged ? isRemindersChanged : true;
                        if (ar != null && ar.id != 0L) {
                            reminderOn = String.valueOf(ar.id);
                        } else if (actionItem.arrivalDate != null) {
                            reminderOn = String.valueOf(actionItem.id);
                        }
                    } else if ("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equalsIgnoreCase(remindDay.type)) {
                        reminderType = remindDay.type;
                        if (isScheduleChanged || isRepeatsChanged) {
                            isRemindersChanged = true;
                        }
                        // The combined kind joins the action id, the separator string and the
                        // repeat id. For example, action 12 with repeat 7 gives "12", the
                        // separator, then "7". Without a schedule date, only the repeat id is
                        // stored.
                        if (actionItem.arrivalDate != null) {
                            reminderOn = String.valueOf(actionItem.id);
                            if (ar != null && ar.id != 0L) {
                                reminderOn += "#@708090123"
                                        + String.valueOf(ar.id);
                            }
                        } else if (ar != null && ar.id != 0L) {
                            reminderOn = String.valueOf(ar.id);
                        }
                    } else {
                        reminderType = remindDay.type;
                        // Any other day type is a preset resolved by getReminderCalendar. An
                        // unresolved preset stores an empty string.
                        Calendar temp = DateTimeUtils.getReminderCalendar(remindDay.type);
                        reminderOn = temp == null ? "" : DateTimeUtils.formatUtcDateTime(temp);
                    }
                    if (remindDayTime.type == null) {
                        // No reminder time type: nothing to derive.
                    } else if ("REMINDER_TIME_CUSTOM".equalsIgnoreCase(remindDayTime.type)) {
                        if (remindDayTime.type != null && remindDayTime.value != null) {
                            try {
                                reminderTime = DateTimeUtils.formatTimeLocal(remindDayTime.value.trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    } else if ("INTERVAL_REMINDER_TYPE".equalsIgnoreCase(remindDayTime.type)) {
                        if (remindDayTime.type != null && remindDayTime.value != null) {
                            // Interval reminders keep the raw trimmed time value without
                            // formatting.
                            reminderTime = remindDayTime.value.trim();
                        }
                    } else {
                        try {
                            String value = remindDayTime.value;
                            // Spaces are removed and the text after the first "-" is formatted.
                            // For example, "Morning - 9:00 AM" becomes "Morning-9:00AM", then
                            // "9:00AM". With no "-", indexOf returns -1, so the whole string is
                            // used.
                            String dateOnly = value == null ? "" : DateTimeUtils.formatTimeLocal(value
                                    .replaceAll(" ", "")
                                    .substring(
                                            remindDayTime.value
                                                    .replaceAll(" ", "")
                                                    .indexOf("-") + 1).trim());
                            reminderTime = dateOnly;
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    // The Leg carries the reminder row: its id is the incoming reminder id and
                    // distance is the action id. seats is fixed at 1.
                    r.id = expiresAt;
                    r.distance = elapsedMillis;
                    r.fromCode = reminderType;
                    r.toCode = reminderOn;
                    r.carrier = reminderTime;
                    r.seats = 1;
                    // departure is set only when there is no existing reminder id, while arrival
                    // is refreshed on every save.
                    if (expiresAt == 0L) {
                        r.departure = DateTimeUtils.getUtcNow();
                    }
                    r.arrival = DateTimeUtils.getUtcNow();
                    // The Attachment mirrors the reminder for the result's links list.
                    rem.timestamp = expiresAt;
                    rem.label = reminderType;
                    rem.url = reminderOn;
                    rem.mimeType = reminderTime;
                    rem.createdAt = elapsedMillis;
                    remindersList.add(rem);
                }

                // startDate is set only for a new action, while endDate is refreshed on every
                // save.
                if (elapsedMillis == 0L) {
                    actionItem.startDate = DateTimeUtils.getUtcNow();
                }
                actionItem.endDate = DateTimeUtils.getUtcNow();
                // The slots are read back in a fixed order: 0 is the action id, 1 the repeat id
                // and 2 the reminder id.
                long[] savedEntityValues = new long[]{0L, 0L, 0L};
                // These three flags only test whether the request carried nonzero ids for the
                // action, the repeat and the reminder.
                boolean isNewTrip = elapsedMillis != 0L;
                boolean hasRepeats = typeId != 0L;
                boolean hasReminder = expiresAt != 0L;
                // Writes the action, its repeat and its reminder; saved ids land in savedEntityValues.
                DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).runInTransaction(new ReminderUpdateTask(actionManager, isNewTrip, actionItem,
                        savedEntityValues, ar, hasRepeats, r, hasReminder,
                        isScheduleChanged, isRepeatsChanged,
                        typeId, elapsedMillis));

                // The result is read by alarm recreation and by showAddActionResults or
                // showCopyActionResults. createdAt > 0 is the success test used there.
                aResult = new Task2();
                aResult.createdAt = savedEntityValues[0];
                // An existing action keeps its id, so editing action 42 returns 42. A new action
                // takes the id saved in slot 0.
                aResult.elapsedMillis = isNewTrip ? elapsedMillis
                        : savedEntityValues[0];
                // The repeat and reminder ids follow the same rule: keep the incoming id when
                // there was one, otherwise use the saved slot.
                aResult.quota = hasRepeats
                        && ar != null ? typeId
                        : savedEntityValues[1];
                aResult.expiresAt = hasReminder
                        && r != null ? expiresAt
                        : savedEntityValues[2];
                aResult.description = params[0].description;
                // This pinned value is overwritten further down when the request itself was
                // pinned.
                aResult.pinned = isRemindersChanged;
                aResult.name = params[0].name;
                aResult.modifiedDate = schedDay;
                aResult.createdDate = schedDayTime;
                aResult.subtitle = schedDayTimeBlokSummary;
                // Joins the repeat summary and the repeat time-block kind with the separator
                // string. Without a repeat, Java string concatenation gives "" plus the separator
                // plus "null".
                aResult.code = summaryActionRepeat + "#@708090123" + repeatBlockSummary;
                aResult.schedules = cal;
                aResult.links = remindersList;
                // expanded marks a schedule or repeat change. It decides which config record is
                // written below.
                aResult.expanded = (isScheduleChanged || isRepeatsChanged) ? true : false;
                aResult.editable = params[0].options.get("IS_ROLE_GOAL_CHANGED") != null ? true : false;
                aResult.createdAt = aResult.createdAt;
                aResult.key = params[0].key;
                aResult.label = params[0].label;
                aResult.pinned = params[0].pinned ? true : aResult.pinned;
                // Config records are written only after a successful save of an existing action
                // under SAVE_ACTION. Copies and first-time saves skip them.
                if (aResult.createdAt > 0L && elapsedMillis != 0
                        && "SAVE_ACTION".equals(params[0].key)) {
                    String configVal = "";
                    // The config value is the local start date, or "start - end" when an end
                    // exists, followed by the separator and the time-block kind. Without a
                    // schedule date but with repeats, the repeat code string is used instead.
                    if (aResult.expanded) {
                        if (aResult.modifiedDate != null) {
                            if (aResult.createdDate == null) {
                                configVal = DateTimeUtils.formatDate(
                                        DateTimeUtils.copyInLocalZone(aResult.modifiedDate))
                                        + "#@708090123" + aResult.subtitle;
                            } else {
                                configVal = DateTimeUtils.formatDate(DateTimeUtils.copyInLocalZone(aResult.modifiedDate))
                                        + " - "
                                        + DateTimeUtils.formatDate(DateTimeUtils.copyInLocalZone(aResult.createdDate))
                                        + "#@708090123" + aResult.subtitle;
                            }
                        } else if (aResult.schedules != null
                                && aResult.schedules.size() > 0) {
                            configVal = aResult.code;
                        }
                        // An empty value is recorded as kind 5 with that empty value; any other
                        // value as kind 4.
                        if (configVal.trim().isEmpty()) {
                            AppUtils.addNewConfig(contextRef.get(), 5,
                                    String.valueOf(elapsedMillis),
                                    params[0].description, configVal);
                        } else {
                            AppUtils.addNewConfig(contextRef.get(), 4,
                                    String.valueOf(elapsedMillis),
                                    params[0].description, configVal);
                        }
                    } else {
                        // With no schedule or repeat change, kind 6 is recorded with the title
                        // only.
                        AppUtils.addNewConfig(contextRef.get(), 6,
                                String.valueOf(elapsedMillis),
                                params[0].description);
                    }
                    // A role or goal change adds a kind 8 record, on top of the schedule record
                    // above.
                    if (aResult.editable) {
                        AppUtils.addNewConfig(contextRef.get(), 8,
                                String.valueOf(elapsedMillis),
                                params[0].description);
                    }
                }
            } else if ("MARK_ACTION_DONE".equals(params[0].key)
                    && params[0].elapsedMillis != 0) {
                // markTaskDone builds the result. The request's position and title label are
                // copied back so the view can update the right row.
                aResult = actionManager.markTaskDone(params[0].elapsedMillis,
                        params[0].done, params[0].dueDate);
                aResult.createdAt = aResult.createdAt;
                aResult.key = params[0].key;
                aResult.version = params[0].version;
                aResult.elapsedMillis = params[0].elapsedMillis;
                aResult.label = params[0].label;
                aResult.recurring = true;
                AppUtils.addNewConfig(contextRef.get(), 1,
                        String.valueOf(params[0].elapsedMillis));
            } else if ("MARK_ACTION_UNDONE".equals(params[0].key)
                    && params[0].elapsedMillis != 0) {
                // Undone mirrors the done path through getTaskProgress. locked marks the result
                // where done sets recurring.
                aResult = actionManager.getTaskProgress(params[0].elapsedMillis,
                        params[0].done, params[0].dueDate);
                aResult.createdAt = aResult.createdAt;
                aResult.key = params[0].key;
                aResult.elapsedMillis = params[0].elapsedMillis;
                aResult.version = params[0].version;
                aResult.label = params[0].label;
                aResult.locked = true;
                AppUtils.addNewConfig(contextRef.get(), 2,
                        String.valueOf(params[0].elapsedMillis));
            } else if ("UPDATE_ACTION_ROLE_GOAL".equals(params[0].key)) {
                // The action id, role, goal and current time are written in one DAO call. No
                // result is returned, so no listener is called.
                actionManager.taskDao.updateActionRoleAndGoal(params[0].elapsedMillis,
                        params[0].sizeBytes, params[0].startMillis, DateTimeUtils.getUtcNow());
                // This record is keyed by the goal id in startMillis, not by the action id.
                AppUtils.addNewConfig(contextRef.get(), 21,
                        String.valueOf(params[0].startMillis));
            } else if ("SAVE_SUB_ITEM".equals(params[0].key)) {
                // The sub item is created under the id in updatedAt, which the save path above
                // treats as the parent.
                aResult = actionManager.createAction(params[0].updatedAt,
                        params[0].elapsedMillis, params[0].description);
                aResult.key = params[0].key;
                aResult.label = params[0].label;
                aResult.description = params[0].description;
                aResult.elapsedMillis = params[0].elapsedMillis;
                aResult.selected = params[0].selected;
                // The config record is written only when the sub item was saved and a nonzero
                // action id was sent.
                if (aResult.createdAt > 0L
                        && params[0].elapsedMillis != 0) {
                    AppUtils.addNewConfig(contextRef.get(), 6,
                            String.valueOf(params[0].elapsedMillis),
                            params[0].description);
                }
            } else if ("UPDATE_ACTION_SCHEDULE".equals(params[0].key)) {
                long schedExpand = 0;
                // The drag timestamp reaches rescheduleTask only for drag-triggered reschedules;
                // any other reschedule passes 0.
                if ("UPDATE_DRAG_POSITIONS".equalsIgnoreCase(params[0].label)
                        && params[0].timestamp != 0) {
                    schedExpand = params[0].timestamp;
                }
                ListItem tag = actionManager.rescheduleTask(
                        params[0].elapsedMillis, params[0].modifiedDate,
                        params[0].subtitle, schedExpand);
                aResult = new Task2();
                aResult.key = params[0].key;
                aResult.label = params[0].label;
                aResult.elapsedMillis = params[0].elapsedMillis;
                aResult.version = params[0].version;
                // The single ListItem from rescheduleTask is wrapped in a list for
                // updateActionTimeblockViewModel, or left null when none came back.
                aResult.tags = tag != null ? new ArrayList<>(
                        Arrays.asList(tag)) : null;
                // The config value is the new local date, the separator and the time-block kind.
                String configVal = DateTimeUtils.formatDate(DateTimeUtils.copyInLocalZone(params[0].modifiedDate))
                        + "#@708090123" + params[0].subtitle;
                if (configVal == null || configVal.trim().isEmpty()) {
                    AppUtils.addNewConfig(contextRef.get(), 5,
                            String.valueOf(params[0].elapsedMillis),
                            params[0].description, "");
                } else {
                    AppUtils.addNewConfig(contextRef.get(), 4,
                            String.valueOf(params[0].elapsedMillis),
                            params[0].description, configVal);
                }
            } else if ("UPDATE_DRAG_POSITIONS".equals(params[0].key)) {
                // The action id and its new position timestamp are sent as a two-element array.
                actionManager.taskDao.updateDragPositions(new long[]{params[0].elapsedMillis,
                        params[0].timestamp}, DateTimeUtils.getUtcNow());
            } else if ("UPDATE_TIMEBLOCK".equals(params[0].key)) {
                // A time block update has nothing to store here.
            } else if ("UPDATE_ACTION_SCHEDULE_BY_ID".equals(params[0].key)) {
                // The ids are copied into a new list before rescheduling; the config loop below
                // walks the original collection.
                actionManager.rescheduleTasks(new ArrayList<>(params[0].ids), params[0].dates);
                aResult = new Task2();
                aResult.key = params[0].key;
                aResult.label = params[0].label;
                aResult.dates = params[0].dates;
                int count = 0;
                for (Long id : params[0].ids) {
                    // A single date applies to every id; otherwise dates are matched by index. For
                    // example, ids [5, 9] with [d1] both get d1, while [d1, d2] gives 5 to d1 and
                    // 9 to d2. With no dates, no records are written.
                    if (params[0].dates != null) {
                        final String configVal;
                        if (params[0].dates.size() == 1) {
                            configVal = DateTimeUtils.formatDate(DateTimeUtils.copyInLocalZone(params[0].dates.get(0)));
                        } else {
                            configVal = DateTimeUtils.formatDate(DateTimeUtils.copyInLocalZone(params[0].dates.get(count)));
                        }
                        if (configVal.trim().isEmpty()) {
                            AppUtils.addNewConfig(contextRef.get(), 5, String.valueOf(id), params[0].description, configVal);
                        } else {
                            AppUtils.addNewConfig(contextRef.get(), 4, String.valueOf(id), params[0].description, configVal);
                        }
                    }
                    count++;
                }
            } else if ("CLEAR_AND_SAVE_ALL_FOR_REPORT"
                    .equals(params[0].requestMode)) {
                String newParentName = params[0].type;
                List<AsyncTask> pendingAsyncTasks = params[0].dependentThreads;
                // EMPTY_FRWD removes the first request from the array, so saveTasks receives only
                // the remaining items.
                if ("EMPTY_FRWD".equalsIgnoreCase(params[0].forwardMode)) {
                    params = ArrayUtils.removeAll(params, new Task2[]{params[0]});
                }
                // saveTasks returns the id of the new parent. That id becomes createdAt and is
                // reported through showAddActionResults.
                long parentId = actionManager.saveTasks(newParentName,
                        Arrays.asList(params), pendingAsyncTasks);
                aResult = new Task2();
                aResult.name = newParentName;
                aResult.key = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
                aResult.createdAt = parentId;
            }
        }
        // A cancelled task yields null instead of its result.
        return !isCancelled() ? aResult : null;
    }

    /** {@inheritDoc} */
    @Override
    public final void onPreExecute() {
        // The dialog is shown only when progress was requested and the context still exists.
        if (showProgress && contextRef.get() != null) {
            progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            progressDialog.show();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onPostExecute(Task2 result) {
        // Alarms are rebuilt only after a successful done, undone, copy or save, judged by a
        // positive createdAt. The rebuild runs on the thread pool with a list holding just this
        // result.
        if (result != null
                && result.createdAt > 0L
                && (("MARK_ACTION_DONE".equals(result.key)
                || "MARK_ACTION_UNDONE".equals(result.key))
                || ("COPY_ACTION".equals(result.key)
                || "SAVE_ACTION".equals(result.key)))) {
            Context context = contextRef.get();
            RecreateAlarmsTask recreateAlarmsTask = new RecreateAlarmsTask(null);
            final List<Task2> params = new ArrayList<Task2>();
            params.add(result);
            recreateAlarmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    params);
        }
        // Callbacks are chosen by the result key. The bulk report save reuses
        // showAddActionResults.
        if (result != null && listener != null) {
            if ("SAVE_ACTION".equals(result.key)
                    || "CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(result.key)) {
                // The last argument passes whether typeId is nonzero.
                listener.showAddActionResults(result.label, result.createdAt,
                        result.elapsedMillis, result.description, result.name,
                        result.pinned, result.quota, result.expiresAt,
                        result.typeId != 0);
            } else if ("MARK_ACTION_DONE".equals(result.key)) {
                listener.showActionDone(result.createdAt, result.elapsedMillis,
                        result.version, result.label);
            } else if ("MARK_ACTION_UNDONE".equals(result.key)) {
                listener.showActionUndone(result.createdAt,
                        result.elapsedMillis, result.version, result.label);
                // After a successful undone, a GoalSaveTask checks whether the action's goal must
                // be marked unaccomplished.
                if (result.createdAt > 0L) {
                    Context context = contextRef.get();
                    GoalSaveTask goalSaveTask = new GoalSaveTask(context, false,
                            null);
                    GoalItem goalPlan = new GoalItem();
                    goalPlan.taskId = result.elapsedMillis;
                    goalPlan.action = "CHECK_AND_MARK_GOAL_UNACCOMPLISHED";
                    goalSaveTask.execute(goalPlan);
                }
            } else if ("COPY_ACTION".equals(result.key)) {
                listener.showCopyActionResults(result.label, result.createdAt,
                        result.elapsedMillis, result.description,
                        result.name, result.pinned, result.quota,
                        result.expiresAt);
            } else if ("SAVE_SUB_ITEM".equals(result.key)) {
                listener.updateSubItemStatus(result.label, result.createdAt,
                        result.elapsedMillis, result.description,
                        result.name, result.selected);
            } else if ("UPDATE_ACTION_SCHEDULE_BY_ID".equals(result.key)
                    && listener instanceof SelectionCallbacks) {
                ((SelectionCallbacks) listener).setReminders(result.dates);
            } else if ("UPDATE_ACTION_SCHEDULE".equals(result.key)) {
                listener.updateActionTimeblockViewModel(result.elapsedMillis,
                        result.label, result.tags, result.version);
            }
        }
        // Dismissal follows the same showProgress flag that onPreExecute used and runs for every
        // result, null included.
        if (showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }
}
