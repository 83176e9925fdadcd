package io.torlatia.effectiveone.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.components.DynamicWidthSpinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.actions.list.ChecklistAdapter;
import app.actions.list.TaskAdapter;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.ActivityResultListener;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.listeners.DeleteActionClickListener;
import app.listeners.NoopDialogClickListener;
import app.model.Task2;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.schedule.ScheduleParam;
import app.tasks.ActionSaveTask;

/**
 *
 * This class represents a fragment type that brings up a bottom sheet for adding/editing Task2
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView, CalendarActions,
        DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks, BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {

    public static final int ACTIVITY_REQUEST_CODE = 1;

    public long actionId;
    public long actionSavedFlag;
    public long goalId;
    public String actionTypeId;
    public Calendar scheduleCardDay;
    public boolean overdueActions = false;
    public Chip actionChip;
    public TextInputEditText titleInput;
    public TextInputEditText descriptionInput;
    public MaterialTextView dateText;
    public MaterialTextView scheduleText;
    public MaterialTextView roleGoalText;
    public MaterialTextView reminderText;
    public DynamicWidthSpinner actionTypeSpinner;
    public AppCompatImageView repeatsIcon;
    public AppCompatImageView scheduleIcon;
    public AppCompatImageView reminderIcon;
    public TaskAdapter projectAdapter;
    public ChecklistAdapter checklistAdapter;
    public BillingClient billingClient;
    public LottieAnimationView animationView;
    public ActivityResultListener resultListener;
    public final ArrayList actionIds = new ArrayList<>();


    @Override
    public final void onItemSelected(MenuItem item) {
        if (item == null) {
            return;
        }

        long actionId = 0L;
        if (titleInput != null && titleInput.getTag() != null && titleInput.getTag() instanceof Long) {
            actionId = (long) titleInput.getTag();
        }

        switch (item.getItemId()) {
            case R.id.task_bottom_options_menu_copy_task: {
                try {
                    if (false) {
                        throw (ParseException) null;
                    }
                    // A one-element array is passed so that BillingConnectionListener can change
                    // the value seen through this reference.
                    final boolean[] isCopied = {false};
                    // Each copy request builds and connects a new BillingClient, replacing the one
                    // held in the field.
                    billingClient = BillingClient.newBuilder(getActivity())
                            .enablePendingPurchases()
                            .setListener((billingResult, purchases) -> {})
                            .build();

                    billingClient.startConnection(new BillingConnectionListener(this, isCopied));

                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            }
            case R.id.task_bottom_options_menu_delete_task: {
                // Deleting needs a saved id; 0 means the entry has no id yet.
                if (actionId == 0L) {
                    AppUtils.showShortToast(getActivity(), getString(R.string.task_not_saved_yet_for_delete_error));
                    return;
                }
                //ask the user to confirm before the task is deleted
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.delete_warning_dialog_title))
                        .setMessage(getString(R.string.delete_warning_message_desc))
                        .setPositiveButton(R.string.delete_button_text, new DeleteActionClickListener(this, actionId))
                        .setNegativeButton(android.R.string.cancel, new NoopDialogClickListener())
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setCancelable(false);

                // The dialog is not cancelable, so only the delete or cancel button closes it.
                alertDialogBuilder.show();
            }
            break;
            default:
                // do nothing
        }
    }

    public final void selectParentByType(long actionId, String type) {
        // Only project and checklist types refresh a parent row; any other type does nothing.
        if ("TASK_TYPE_PROJECT".equals(type)) {
            int parentPosition = projectAdapter.findPositionById(actionId);
            projectAdapter.refreshItem(parentPosition);
        } else if ("TASK_TYPE_CHECKLIST".equals(type)) {
            int parentPosition = checklistAdapter.indexOfTask(actionId);
            checklistAdapter.refreshItem(parentPosition);
        }
    }

    public final void saveAction(boolean isSaveAndExit, boolean isCopyAction, boolean isSaveAndAddNew, boolean isRunning) throws ParseException {
        //wrap boolean value into AtomicBoolean
        AtomicBoolean isAction = new AtomicBoolean(false);

        // Controls stay enabled only for save-and-add-new or running saves. This runs before
        // validation, so the empty-title path also leaves them in this state.
        setActionsEnabled(isSaveAndAddNew || isRunning);

        //an empty title cannot be saved
        if (titleInput == null || titleInput.getText() == null || titleInput.getText().toString() == null
                || titleInput.getText().toString().trim().isEmpty()) {
            AppUtils.showShortToast(getActivity(), getString(R.string.empty_task_save_warning));
            //pass all values to the caller through Intent object
            Intent activityIntent = new Intent();
            activityIntent.putExtra("ACTION_SAVED_FLAG", Long.valueOf(actionSavedFlag));
            activityIntent.putExtra("actionId", Long.valueOf(actionId));
            activityIntent.putExtra("actionIdsList", actionIds);
            activityIntent.putExtra("goalId", Long.valueOf(goalId));
            activityIntent.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null
                    && !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
            activityIntent.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
            // Any saved flag above 1 marks the result as a bulk operation; 0 or 1 does not.
            activityIntent.putExtra("BULK_OPERATION", actionSavedFlag > 1L);
            activityIntent.putExtra("scheduleCardDay", scheduleCardDay);
            // This uses the field actionId, not the tag value read below. The result code is 8
            // when an id is set and 7 otherwise.
            AddActionFragment.this.resultListener.onActionResult(actionId > 0L ? 8 : 7, activityIntent);
            // dismissAllowingStateLoss does not throw when called after the fragment's state has
            // been saved.
            dismissAllowingStateLoss();
            return;
        }

        // The Long tag on titleInput is the id of the entry being edited, and 0 means none, as the
        // delete option also assumes.
        long actionId = 0L;
        if (titleInput.getTag() != null && (titleInput.getTag() instanceof Long)) {
            actionId = (long) titleInput.getTag();
        }

        String title = titleInput.getText() != null ? titleInput.getText().toString() : "";
        String type = actionTypeId != null ? actionTypeId : "";

        String description = descriptionInput != null && descriptionInput.getText() != null
                ? descriptionInput.getText().toString() : "";
        String[] scheduleParamId = null;
        String[] scheduleParamName = null;
        String[] scheduleParamValue = null;

        String[] roleId = null;
        String[] roleParamId = null;
        long role = 0L;

        // Role/goal ids and their kinds are parallel arrays read from two tags, so both tags must
        // be set. roleId must have at least as many entries as roleParamId.
        if (roleGoalText != null && roleGoalText.getTag(R.id.ID) != null &&
                roleGoalText.getTag(R.id.TYPE) != null) {
            roleId = roleGoalText.getTag(R.id.ID).toString().split("#@708090123");
            roleParamId = roleGoalText.getTag(R.id.TYPE).toString().split("#@708090123");
        }
        long goal = 0L;
        if (roleParamId != null) {
            for (int i = 0; i < roleParamId.length; i++) {

                // Kinds match case-insensitively, and a later entry of the same kind overrides an
                // earlier one. An id that is not a number leaves role or goal at its previous
                // value.
                if ("ROLE".equalsIgnoreCase(roleParamId[i])) {
                    if (roleId[i] != null) {
                        try {
                            role = Long.valueOf(roleId[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                } else if ("GOAL".equalsIgnoreCase(roleParamId[i])) {
                    if (roleId[i] != null) {
                        try {
                            goal = Long.valueOf(roleId[i]);
                            // goalId keeps the parsed goal, so later result intents carry it.
                            goalId = goal;
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        }

        // HashMap.put keeps null values, so a key can be present with a null value. The checks
        // below use get() != null to mean the field was edited.
        HashMap<String, ScheduleParam> customProps = new HashMap<String, ScheduleParam>();

        //put role/goal edited field state in the scheduled params map
        customProps.put("IS_ROLE_GOAL_CHANGED", AppUtils.getEditedFieldState(roleGoalText));

        // Only one of IS_SCHEDULE_CHANGED and IS_REPEATS_CHANGED is ever stored, chosen by whether
        // scheduleIcon carries a TYPE tag.
        String scheduleType = (scheduleIcon.getTag(R.id.TYPE) == null ? "IS_SCHEDULE_CHANGED" : "IS_REPEATS_CHANGED");

        customProps.put(scheduleType, AppUtils.getEditedFieldState(scheduleText));

        //put the reminder edited field state too
        customProps.put("IS_REMINDERS_CHANGED", AppUtils.getEditedFieldState(reminderText));

        if (isSaveAndExit || isSaveAndAddNew) {
            // The id is stored under R.id.ID, separate from the plain tag read above.
            this.titleInput.setTag(R.id.ID, Long.valueOf(actionId));
            boolean hasChanges = false;
            // The checks stop at the first match. When a role/goal, schedule, repeat or reminder
            // edit is present, title and type edits are not examined, and isAction reflects only
            // the role/goal edit. isAction ends up true only for role/goal, title or action type
            // edits.
            if (customProps.get("IS_ROLE_GOAL_CHANGED") != null ||
                    customProps.get("IS_SCHEDULE_CHANGED") != null || customProps.get("IS_REMINDERS_CHANGED") != null ||
                    customProps.get("IS_REPEATS_CHANGED") != null) {
                if (customProps.get("IS_ROLE_GOAL_CHANGED") != null) {
                    isAction.set(true);
                }
                hasChanges = true;
            } else if (AppUtils.getEditedFieldState(titleInput) != null) {
                isAction.set(true);
                hasChanges = true;
            } else if (AppUtils.getEditedFieldState(descriptionInput) != null) {
                hasChanges = true;
            } else if (this.actionTypeSpinner != null && this.actionTypeSpinner.getTag(R.id.EXISTING_DESCRIPTION) != null &&
                    !this.actionTypeSpinner.getTag(R.id.EXISTING_DESCRIPTION).equals(this.actionTypeId)) {
                isAction.set(true);
                hasChanges = true;
            } else if (this.actionChip != null && this.actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                    !this.actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0")
                    && this.actionChip.getTag(R.id.EXISTING_ID) != null
                    && (long) this.actionChip.getTag(R.id.EXISTING_ID) == 0L) {
                hasChanges = true;
            } else if (this.actionChip != null && this.actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                    this.actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0")
                    && this.actionChip.getTag(R.id.EXISTING_ID) != null
                    && (long) this.actionChip.getTag(R.id.EXISTING_ID) == 1L) {
                hasChanges = true;
            }

            //nothing was edited: close without saving, or reset the form when adding another entry
            if (!hasChanges) {
                if (!isSaveAndAddNew) {
                    this.dismissAllowingStateLoss();
                    return;
                }
                // Execution continues into the save after the reset. Title, description, type,
                // role and goal were read before it, while schedule, repeat and reminder values
                // are read from the views afterwards.
                this.resetForm();
            }
        }

        ScheduleParam scheduledDay = null;
        ScheduleParam scheduledDayTimeBlock = null;
        // The separator resource carries font markup, and only its plain text is kept for matching
        // the displayed text. split() treats the separator as a regular expression, so any regex
        // metacharacter in the resource changes how the text is cut.
        final String s = getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").
                replace("</font>", "");

        //SAVE CALENDAR DAY AND TIMEBLOCK

        if (scheduleText != null && scheduleText.getTag(R.id.ID) != null &&
                scheduleText.getTag(R.id.TYPE) != null && scheduleText.getText() != null) {

            //only when no repeats are shown
            if (scheduleIcon.getTag(R.id.TYPE) == null) {
                scheduleParamId = scheduleText.getTag(R.id.ID).toString().split("#@708090123");
                scheduleParamName = scheduleText.getTag(R.id.TYPE).toString().split("#@708090123");
                scheduleParamValue = scheduleText.getText().toString().split(s);

                if (scheduleParamName != null) {
                    for (int i = 0; i < scheduleParamName.length; i++) {

                        if ("SCHEDULE_TYPE".equals(scheduleParamName[i])) {
                            //SAVE CALENDAR DAY
                            scheduledDay = new ScheduleParam();

                            scheduledDay.id = scheduleParamId[i];
                            scheduledDay.type = scheduleParamName[i];
                            scheduledDay.value = scheduleParamValue[i];

                            customProps.put("SCHEDULE_DAY", scheduledDay);

                        } else if ("TIME_BLOCK".equals(scheduleParamName[i])) {
                            //SAVE CALENDAR TIME BLOCK
                            scheduledDayTimeBlock = new ScheduleParam();

                            scheduledDayTimeBlock.id = scheduleParamId[i];
                            scheduledDayTimeBlock.type = scheduleParamName[i];
                            scheduledDayTimeBlock.value = scheduleParamValue[i];

                            customProps.put("SCHEDULE_DAY_TIME_BLOCK", scheduledDayTimeBlock);
                        }
                    }
                }
            }

        }

        //SAVE REPEAT DAY AND TIME BLOCK

        ScheduleParam repeatDay = null;
        ScheduleParam repeatDayTimeBlock = null;
        ScheduleParam repeatDayUntil = null;

        long repeatsId = 0L;
        if (repeatsIcon.getTag() != null && (repeatsIcon.getTag() instanceof Long)) {
            repeatsId = (long) repeatsIcon.getTag();
        }
        Calendar startDate = null;

        // Repeats are parsed only when the scheduleIcon TYPE tag equals "SHOW_REPEATS", and the
        // calendar day block above only when that tag is null. Any other tag value leaves both
        // schedule and repeats out of customProps.
        if (scheduleText != null && scheduleText.getTag(R.id.ID) != null &&
                scheduleText.getTag(R.id.TYPE) != null && scheduleText.getText() != null
                && scheduleIcon.getTag(R.id.TYPE) != null && "SHOW_REPEATS".equals(scheduleIcon.getTag(R.id.TYPE).toString())) {

            scheduleParamId = scheduleText.getTag(R.id.ID).toString().split("#@708090123");
            scheduleParamName = scheduleText.getTag(R.id.TYPE).toString().split("#@708090123");

            String repeatsUntilSeparator = getString(R.string.REPEATS_UNTIL_SEPARATOR);
            repeatsUntilSeparator = repeatsUntilSeparator.replace("<font color=\"#918F87\">", "").
                    replace("</font>", "");

            // The until separator is swapped for the time block separator so that one split yields
            // every segment. With placeholders, "A<until>B<sep>C" becomes ["A", "B", "C"].
            String[] repeatSchedule = scheduleText.getText().toString().replace(repeatsUntilSeparator, s).split(s);

            String startDateSeparator = getString(R.string.repeat_start_date_separator);
            if (repeatSchedule != null) {
                for (int i = 0; i < repeatSchedule.length; i++) {
                    // A segment holding the start date separator is cut in two. The part before it
                    // replaces the segment, and the part after it is parsed as a UTC medium date
                    // into startDate. If the cut does not give exactly two parts, startDate is not
                    // set from this segment, but the segment is still shortened.
                    if (repeatSchedule[i].contains(startDateSeparator)) {
                        //The repeat schedule has both a due (i.e. REPEAT_UNTIL field) and a start date (a.k.a scheduledDate field)
                        String[] repeatScheduleWithStartDate = repeatSchedule[i].split(startDateSeparator);
                        if (repeatScheduleWithStartDate.length == 2) {
                            //the scheduled date/start date is the second string. See R.string.repeat_start_date_separator
                            startDate = DateTimeUtils.parseMediumDateUtc(repeatScheduleWithStartDate[1].trim());
                        }

                        //Need to remove the repeat start date from the repeat text
                        repeatSchedule[i] = repeatScheduleWithStartDate[0].trim();
                    }
                }
            }

            if (scheduleParamName != null) {
                for (int i = 0; i < scheduleParamName.length; i++) {

                    if ("REPEAT_TYPE".equals(scheduleParamName[i])) {
                        //SAVE REPEAT DAY
                        repeatDay = new ScheduleParam();

                        repeatDay.id = scheduleParamId[i];
                        repeatDay.type = scheduleParamName[i];

                        if (repeatSchedule[i] != null) {
                            // Weekly and monthly values keep only the day text, after the type
                            // label and the "repeats on" text are removed.
                            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeatDay.id)) {
                                String repeatsOnText = getString(R.string.repeats_on_text).replace("<font color=\"#918F87\">", "").
                                        replace("</font>", "");
                                String day = (repeatSchedule[i].replace(getString(R.string.REPEATS_TYPE_WEEKLY), "").
                                        replace(repeatsOnText, "")).trim();
                                repeatDay.value = day;
                            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeatDay.id)) {
                                String repeatsOnText = getString(R.string.repeats_on_text).replace("<font color=\"#918F87\">", "").
                                        replace("</font>", "");
                                String day = (repeatSchedule[i].replace(getString(R.string.REPEATS_TYPE_MONTHLY), "").
                                        replace(repeatsOnText, "")).trim();
                                repeatDay.value = day;
                            } else {
                                repeatDay.value = repeatSchedule[i];
                            }
                        }

                        customProps.put("REPEAT_DAY", repeatDay);
                    } else if ("REPEAT_UNTIL".equals(scheduleParamName[i])) {
                        //SAVE REPEAT END
                        repeatDayUntil = new ScheduleParam();

                        repeatDayUntil.id = scheduleParamId[i];
                        repeatDayUntil.type = scheduleParamName[i];
                        if (repeatSchedule[i] != null) {
                            if ("REPEATS_FOREVER".equalsIgnoreCase(repeatDayUntil.id)) {
                                // Repeating forever is stored as an empty value rather than left
                                // out, so REPEAT_UNTIL is present whenever its name appears.
                                repeatDayUntil.value = "";
                            } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatDayUntil.id)) {
                                String until = (repeatSchedule[i].replace(getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "").
                                        replace(getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX), "")).trim();
                                repeatDayUntil.value = until;
                            } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatDayUntil.id)) {
                                // An until date is read as a local medium date after removing the
                                // REPEATS_UNTIL_EVENT_PREFIX text, then stored as a UTC date-time
                                // string.
                                String until = (repeatSchedule[i].replace(getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "")).trim();
                                Calendar untilCal = DateTimeUtils.parseMediumDateLocal(until);
                                until = DateTimeUtils.formatUtcDateTime(untilCal);
                                repeatDayUntil.value = until;
                            } else {
                                repeatDayUntil.value = repeatSchedule[i];
                            }
                        }

                        customProps.put("REPEAT_UNTIL", repeatDayUntil);
                    } else if ("TIME_BLOCK".equals(scheduleParamName[i])) {
                        //SAVE REPEAT TIME BLOCK
                        repeatDayTimeBlock = new ScheduleParam();

                        repeatDayTimeBlock.id = scheduleParamId[i];
                        repeatDayTimeBlock.type = scheduleParamName[i];
                        // The time block is always taken from the last segment of the repeat text,
                        // whatever index i its name has.
                        repeatDayTimeBlock.value = repeatSchedule[repeatSchedule.length - 1];

                        customProps.put("REPEAT_DAY_TIME_BLOCK", repeatDayTimeBlock);
                    }
                }
            }
        }


        //SAVE REMINDERS

        long reminderDay = 0L;
        if (reminderIcon.getTag() != null && (reminderIcon.getTag() instanceof Long)) {
            reminderDay = (long) reminderIcon.getTag();
        }

        ScheduleParam reminderDayParam = null;
        ScheduleParam reminderDayTimeParam = null;
        if (reminderText != null && reminderText.getTag(R.id.ID) != null &&
                reminderText.getTag(R.id.TYPE) != null && reminderText.getText() != null) {
            scheduleParamId = reminderText.getTag(R.id.ID).toString().split("#@708090123");
            scheduleParamName = reminderText.getTag(R.id.TYPE).toString().split("#@708090123");
            scheduleParamValue = reminderText.getText().toString().split(s);

            if (scheduleParamName != null) {
                for (int i = 0; i < scheduleParamName.length; i++) {

                    if ("REMINDER_TYPE".equals(scheduleParamName[i])) {
                        if ("INTERVAL_REMINDER_TYPE".equals(scheduleParamId[i])) {
                            //SAVE INTERVAL REMINDER DAY
                            reminderDayParam = new ScheduleParam();
                            // Interval reminders get fixed id and type strings whatever the arrays
                            // hold; only the value comes from the text.
                            reminderDayParam.id = "INTERVAL_REMINDER_TYPE";
                            reminderDayParam.type = "REMINDER_TYPE";
                            reminderDayParam.value = (scheduleParamValue[i]);
                            customProps.put("REMINDER_DAY", reminderDayParam);
                        } else {
                            //SAVE FIXED REMINDER DAY
                            reminderDayParam = new ScheduleParam();

                            reminderDayParam.id = scheduleParamId[i];
                            reminderDayParam.type = scheduleParamName[i];
                            reminderDayParam.value = scheduleParamValue[i];

                            customProps.put("REMINDER_DAY", reminderDayParam);
                        }
                    } else if ("REMINDER_TIME".equals(scheduleParamName[i])) {
                        if ("INTERVAL_REMINDER_TYPE".equals(scheduleParamId[i])) {
                            //SAVE INTERVAL REMINDER TIME
                            reminderDayTimeParam = new ScheduleParam();
                            reminderDayTimeParam.id = "INTERVAL_REMINDER_TYPE";
                            reminderDayTimeParam.type = "REMINDER_TIME";

                            //user interacted with interval reminder
                            String intervalReminderMillis = AppUtils.buildReminderTimeMillis(reminderText.getTag(R.id.ID).toString());
                            // A result of "0" falls back to the
                            // EXISTING_DESCRIPTION_REMINDER_INTERVAL tag, which must then be set,
                            // since toString() is called on it directly.
                            if ("0".equals(intervalReminderMillis)) {
                                intervalReminderMillis = reminderText.getTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL).toString();
                            }

                            if (intervalReminderMillis != null) {
                                reminderDayTimeParam.value = (intervalReminderMillis);
                                customProps.put("REMINDER_DAY_TIME", reminderDayTimeParam);
                            }
                        } else {
                            //SAVE FIXED REMINDER TIME
                            reminderDayTimeParam = new ScheduleParam();

                            reminderDayTimeParam.id = scheduleParamId[i];
                            reminderDayTimeParam.type = scheduleParamName[i];
                            //special case of saving the given time
                            if ("REMINDER_TIME_CUSTOM".equals(scheduleParamId[i])) {
                                // A custom reminder time is converted with toTwelveHourTime before
                                // saving, while other time ids keep the displayed text.
                                reminderDayTimeParam.value = (DateTimeUtils.toTwelveHourTime(scheduleParamValue[i]));
                            } else {
                                reminderDayTimeParam.value = (scheduleParamValue[i]);
                            }
                            customProps.put("REMINDER_DAY_TIME", reminderDayTimeParam);
                        }

                    } else if ("INTERVAL_REMINDER_TYPE".equals(scheduleParamName[i])) {
                        //SAVE INTERVAL REMINDER DAY
                        reminderDayParam = new ScheduleParam();
                        // A name of INTERVAL_REMINDER_TYPE produces both the reminder day and the
                        // reminder time entries from a single array position.
                        reminderDayParam.id = "INTERVAL_REMINDER_TYPE";
                        reminderDayParam.type = "REMINDER_TYPE";
                        reminderDayParam.value = (scheduleParamValue[i]);
                        customProps.put("REMINDER_DAY", reminderDayParam);

                        //user interacted with interval reminder
                        reminderDayTimeParam = new ScheduleParam();
                        reminderDayTimeParam.id = "INTERVAL_REMINDER_TYPE";
                        reminderDayTimeParam.type = "REMINDER_TIME";

                        String intervalReminderMillis = null;
                        if (reminderText.getTag(R.id.ID) != null) {
                            intervalReminderMillis = AppUtils.buildReminderTimeMillis(reminderText.getTag(R.id.ID).toString());
                        }

                        // Unlike the REMINDER_TIME path, the fallback here applies only when no
                        // millis string was built, not when it is "0". If both sources are
                        // missing, no REMINDER_DAY_TIME entry is stored.
                        if (intervalReminderMillis == null && reminderText.getTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL) != null) {
                            intervalReminderMillis = reminderText.getTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL).toString();
                        }

                        if (intervalReminderMillis != null) {
                            reminderDayTimeParam.value = (intervalReminderMillis);
                            customProps.put("REMINDER_DAY_TIME", reminderDayTimeParam);
                        }
                    }

                }
            }
        }

        AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), true, this);
        Task2 action = new Task2();
        if (isCopyAction) {
            action.key = "COPY_ACTION";
        } else {
            action.key = "SAVE_ACTION";
        }
        // Task2 fields carry values under other names: elapsedMillis holds the entry id,
        // sizeBytes the role, startMillis the goal, quota the repeats id, expiresAt the reminder
        // day and pinned the isAction flag.
        action.elapsedMillis = actionId;
        // SAVE_AND_ADD_NEW wins when both flags are set; with neither flag the label is empty.
        action.label = isSaveAndAddNew ? "SAVE_AND_ADD_NEW" : isSaveAndExit ? "SAVE_AND_EXIT" : "";
        action.description = title;
        action.notes = description;
        action.name = type;
        action.sizeBytes = role;
        action.startMillis = goal;
        action.options = customProps;
        action.pinned = isAction.get();
        action.scheduledDate = startDate;
        // The value is -1 when the date text is hidden or has no Long tag.
        action.updatedAt = (this.dateText != null && dateText.getVisibility() == View.VISIBLE && this.dateText.getTag() != null
                && (this.dateText.getTag() instanceof Long)) ? (Long) this.dateText.getTag() : -1L;
        action.quota = repeatsId;
        action.expiresAt = reminderDay;

        int priority = 0;
        // The priority is read only when titleInput also has a plain tag; otherwise it stays 0.
        if (titleInput.getTag() != null &&
                titleInput.getTag(R.id.TYPE) instanceof Integer) {
            priority = (int) titleInput.getTag(R.id.TYPE);
        }
        action.priority = priority;

        //an edited title with a negative priority loses its training/suggestion labels
        if (AppUtils.getEditedFieldState(titleInput) != null && priority < 0) {
            action.priority = 0;
            action.description = action.description.
                    replace(getString(R.string.training_text_label), "").
                    replace(getString(R.string.suggestion_text_label), "").
                    trim();
        }

        // THREAD_POOL_EXECUTOR lets this save run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
    }

}
