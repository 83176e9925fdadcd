package io.torlatia.effectiveone.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.components.DynamicWidthSpinner;

import app.actions.rows.ActionRow;
import app.schedule.ScheduleParam;
import app.actions.holders.ActionViewHolder;
import app.actions.list.ChecklistAdapter;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ActivityResultListener;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.model.Task2;
import app.model2.Tour;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import androidx.core.text.HtmlCompat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.Period;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom sheet that shows one action and its checklist. It implements the view and callback
 * interfaces so the load and save tasks it starts report back here.
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView, CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks, BottomMoreOptionsSheet.BottomSheetListener, BaseModelBottomSheet.SheetResultListener {

    public static final int ACTIVITY_REQUEST_CODE;

    public ChecklistAdapter checklistAdapter;
    public RecyclerView recyclerView;
    public ActivityResultListener resultListener;
    public MaterialTextView dateText, headerText;
    public androidx.appcompat.app.AlertDialog activityHost;
    public TextInputEditText titleInput, descriptionInput;
    public MaterialTextView reminderText, roleGoalText, scheduleText, creationDateText, durationText;
    public AppCompatImageView reminderIcon, scheduleIcon, repeatsIcon;
    public LinearLayout scheduleLayout, repeatsRow, reminderLayout;
    public DynamicWidthSpinner actionTypeSpinner;
    public Chip actionChip;
    public RelativeLayout overdueLayout;
    public MaterialCardView dateCard;
    public BillingClient billingClient;
    public transient EmbeddedDialogFragment embeddedDialog;
    public transient ScheduleRepeatsModelBottomSheet repeatsSheet;

    public ChipGroup chipGroup;

    public boolean hasChanges = false, playSound = true, overdueActions = false;

    public long goalId = -1L, pendingGoalId = -1L;

    public Calendar selectedDate, scheduleCardDay;

    /**
     * Drops the host's result listener so the fragment keeps no reference to it once detached.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        resultListener = null;
    }

    /**
     * Closes the billing connection, restores the status bar colour and hides the keyboard.
     * Without the last step, an EditText that still has focus would leave the soft keyboard up
     * over the host.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDismiss(dialog);
        getActivity().getWindow().setStatusBarColor(getResources()
                .getColor(R.color.colorTransparent));
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus instanceof EditText) {
            // Focus is cleared before the keyboard is hidden; the window token is read from the
            // same view.
            currentFocus.clearFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Resets the navigation bar colour on every resume and replaces the tap-outside handler so
     * that tapping outside the sheet saves the action.
     */
    @Override
    public final void onResume() {
        super.onResume();
        getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.viewBackground));
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A listener set on the dialog's touch_outside view replaces the one BottomSheetDialog
            // installs, which cancels the sheet.
            View bottomSheet = getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside);
            bottomSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        saveAction(true, false, false, false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Saves the action id, the hasChanges flag and the selected date, then tears down state that
     * must not be restored.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The title tag is set from action.elapsedMillis in showActionDetails. With no tag, 0 is
        // saved.
        outState.putLong("ACTION_ID", titleInput.getTag() != null ? (Long) titleInput.getTag() : 0L);
        outState.putBoolean("IS_COPY_ACTION", hasChanges);
        outState.putSerializable("ACTION_SELECTED_DATE", selectedDate);
        // The listener is removed first so that clearCheck does not fire it while state is being
        // saved.
        chipGroup.setOnCheckedChangeListener(null);
        chipGroup.clearCheck();

        // Child sheets are dismissed allowing state loss, because a normal dismiss commits a
        // transaction after the state has been saved.
        if (embeddedDialog != null) {
            embeddedDialog.dismissAllowingStateLoss();
            embeddedDialog = null;
        }

        if (repeatsSheet != null) {
            repeatsSheet.dismissAllowingStateLoss();
            repeatsSheet = null;
        }
        // super runs last, after the child sheets are gone.
        super.onSaveInstanceState(outState);
    }

    /**
     * Animates the strike-through only on a visible row whose ACTION_ACTIVE tag reads 1. An
     * off-screen row gives a null holder, which the instanceof check skips.
     */
    @Override
    public final void onItemRemoved(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof ActionViewHolder) {
            View itemView = holder.itemView;
            MaterialTextView titleView = itemView.findViewById(R.id.actionNameView);
            if (titleView != null && titleView.getTag(R.id.ACTION_ACTIVE) != null && Integer.valueOf(titleView.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.strikeThroughAnimated(titleView, getResources());
            }
        }

    }

    /**
     * Does not remove the row directly. It queues a checklist validation task and passes the row
     * position in version so the result can be matched back. Rows without a tour do nothing.
     */
    @Override
    public final void removeItem(int position) {
        Object object = checklistAdapter.getItem(position);

        if (object instanceof ActionRow) {
            ActionRow actionRow = (ActionRow) object;
            Tour survey = (Tour) actionRow.tour;
            if (survey != null) {
                AsyncTask<Task2, String, List<Task2>> task = new ActionLoadTask(getActivity(), false, this);
                Task2 option = new Task2();
                option.elapsedMillis = survey.id;
                option.version = position;
                option.label = "TASK_TYPE_CHECKLIST";
                option.key = "VALIDATE_FOR_ACTION_COMPLETION";
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
            }
        }
    }

    /**
     * rank works as a 0/1 done flag. A task is sent only when the selection actually flips it, so
     * repeating the same state sends nothing.
     */
    @Override
    public final void onSelectionChanged(boolean isSelected, int position) {
        Object object = checklistAdapter.getItem(position);
        if (object instanceof ActionRow) {
            ActionRow actionRow = (ActionRow) object;
            Tour survey = (Tour) actionRow.tour;

            if (survey != null && survey.rank == 0 && isSelected) {
                AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), false, this);
                Task2 option = new Task2();
                option.elapsedMillis = survey.id;
                option.label = "TASK_TYPE_CHECKLIST";
                option.key = "MARK_ACTION_DONE";
                option.done = false;
                option.dueDate = selectedDate;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
                // The local rank changes as soon as the task is queued, before the save finishes.
                survey.rank = 1;
            } else if (survey != null && survey.rank == 1 && !isSelected) {
                AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), false, this);
                Task2 option = new Task2();
                option.elapsedMillis = survey.id;
                option.label = "TASK_TYPE_CHECKLIST";
                option.key = "MARK_ACTION_UNDONE";
                // done is false in both directions; the key alone tells done from undone.
                option.done = false;
                option.dueDate = selectedDate;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
                survey.rank = 0;
            }


            // The row is redrawn even when no task was sent.
            checklistAdapter.notifyItemChanged(position);
        }

    }

    /**
     * A status above 0 means deleted; -2 and -1 each show their own alert; anything else shows the
     * failure toast.
     */
    @Override
    public final void showActionDeleted(long status, long actionId) {

        if (status > 0) {
            Intent data = new Intent();
            data.putExtra("ACTION_REMOVED_FLAG", Long.valueOf(status));
            data.putExtra("actionId", Long.valueOf(actionId));
            data.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
            data.putExtra("scheduleCardDay", scheduleCardDay);
            // Result code 8 is used when an action id is known, and 7 otherwise.
            int code = actionId > 0 ? 8 : 7;
            resultListener.onActivityResult2(code, data);
            // Allows state loss because this runs as an async callback, possibly after the state
            // has been saved.
            dismissAllowingStateLoss();
            AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_success_msg));
        } else if (status == -2L) {
            showAlertDialog(getString(R.string.task_view_title), getString(R.string.goal_removal_failed_training_goal_text));
        } else if (status == -1) {
            showAlertDialog(getString(R.string.task_view_title), getString(R.string.task_delete_warning_msg));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_failure_msg));
        }
    }

    /**
     * Fills the form from the loaded action. The EXISTING_* tags keep the loaded values next to
     * the editable ones.
     */
    @Override
    public final void showActionDetails(Task2 action) {

        String text = "";
        titleInput.setTag(action.elapsedMillis);
        titleInput.setTag(R.id.EXISTING_ID, action.elapsedMillis);
        titleInput.setTag(R.id.EXISTING_DESCRIPTION, action.description);
        titleInput.setTag(R.id.TYPE, action.priority);
        titleInput.setText(AppUtils.highlightSpecialLabels(action.description));

        descriptionInput.setText(action.notes);
        descriptionInput.setTag(R.id.EXISTING_DESCRIPTION, action.notes);

        // typeId 1 strikes through the title. The same value later marks the action active and
        // sets the chip tag to 1L.
        if (action.typeId == 1) {
            SwipeActionCallback.strikeThrough(titleInput, getResources());
        } else {
            SwipeActionCallback.clearStrikeThrough(titleInput, getResources());
        }

        selectTaskType(action.name);
        actionTypeSpinner.setTag(R.id.EXISTING_DESCRIPTION, action.name);

        if (action.options.get("ROLE_GOAL") != null) {

            ScheduleParam param = action.options.get("ROLE_GOAL");
            roleGoalText.setTag(R.id.ID, param.value);
            roleGoalText.setTag(R.id.EXISTING_ID, param.value);
            roleGoalText.setTag(R.id.TYPE, param.type);
            roleGoalText.setText(HtmlCompat.fromHtml(param.text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            String[] temp;
            // The goal value may hold two ids joined by the separator: "12<sep>34" gives goalId 12
            // and pendingGoalId 34.
            if (param.value != null && param.value.contains("#@708090123")) {
                temp = param.value.split("#@708090123");
                goalId = temp.length > 0 ? Long.parseLong(temp[0]) : -1;
                pendingGoalId = temp.length > 0 ? Long.parseLong(temp[1]) : -1;
            }
            setScheduleEnabled(param.enabled);
        } else {
            roleGoalText.setText(HtmlCompat.fromHtml(getString(R.string.role_and_goal_label), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        ScheduleParam option, dayOption, timeOption;
        boolean hideSchedule = true;
        // Falls back to the repeat time block. This option's id drives the schedule icon tag and
        // decides whether a reminder counts as an interval reminder.
        option = action.options.get("SCHEDULE_DAY_TIME_BLOCK") != null ? action.options
                .get("SCHEDULE_DAY_TIME_BLOCK") : action.options.get("REPEAT_DAY_TIME_BLOCK");

        scheduleIcon.setTag(R.id.ID, option != null ? option.id : null);

        // One-off schedule. The id, type and text tags each join the day part and the time-block
        // part, and are set only when both parts are non-null.
        if (action.options.get("SCHEDULE_DAY") != null && action.options.get("SCHEDULE_DAY_TIME_BLOCK") != null) {
            dayOption = action.options.get("SCHEDULE_DAY");
            timeOption = action.options.get("SCHEDULE_DAY_TIME_BLOCK");
            if (timeOption != null && timeOption.value != null && dayOption.value != null) {
                text = dayOption.value.concat("#@708090123").concat(timeOption.value);
                scheduleText.setTag(R.id.ID, text);
                scheduleText.setTag(R.id.EXISTING_ID, text);

            }
            if (dayOption.type != null && timeOption.type != null) {
                text = dayOption.type.concat("#@708090123").concat(timeOption.type);
                scheduleText.setTag(R.id.TYPE, text);
            }

            if (dayOption.text != null && timeOption.text != null) {
                text = dayOption.text.concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(AppUtils.formatTimeBlockText(getActivity(), timeOption.text, timeOption.id, timeOption.minutes));
                scheduleText.setTag(R.id.EXISTING_DESCRIPTION, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                scheduleText.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                // A day text containing " - " turns sound off.
                if (dayOption.text.contains(" - ")) {
                    playSound = false;
                }
            }
            // Goal ids from the time block replace any parsed from the role goal above.
            goalId = timeOption.goalId;
            pendingGoalId = timeOption.pendingGoalId;
            scheduleText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
            scheduleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            scheduleLayout.requestLayout();
            hideSchedule = false;
        }

        // The repeat block runs after the one-off block and overwrites the same scheduleText tags.
        if (action.options.get("REPEAT_DAY") != null) {
            scheduleIcon.setTag(R.id.TYPE, "SHOW_REPEATS");
            repeatsIcon.setTag(action.quota);
            dayOption = action.options.get("REPEAT_DAY");
            ScheduleParam repeatUntil = action.options.get("REPEAT_UNTIL");
            ScheduleParam timeBlockOption = action.options.get("REPEAT_DAY_TIME_BLOCK");
            text = null;
            String value = null;
            String subValue = "";
            if (dayOption.text != null) {
                subValue = dayOption.text;
                if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(dayOption.value)) {
                    subValue = getString(R.string.REPEATS_TYPE_WEEKLY).concat(" ").concat(getString(R.string.repeats_on_text).concat(" ").concat(subValue));
                } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(dayOption.value)) {
                    subValue = getString(R.string.REPEATS_TYPE_MONTHLY).concat(" ").concat(getString(R.string.repeats_on_text).concat(" ").concat(subValue));
                }
                // Rewrites the option's own text in place, adding the weekly or monthly prefix.
                dayOption.text = subValue;
            }

            String subTitle = "";
            if (action.scheduledDate != null) {
                subTitle = new StringBuilder(" ").append(getString(R.string.repeat_start_date_separator)).append(" ").append(DateTimeUtils.formatDate(action.scheduledDate)).toString();
            }

            if (repeatUntil != null && timeBlockOption != null) {
                if (dayOption.value != null && repeatUntil.value != null && timeBlockOption.value != null) {
                    // Three parts are joined here: day, until and time block.
                    text = dayOption.value.concat("#@708090123").concat(repeatUntil.value).concat("#@708090123").concat(timeBlockOption.value);
                }

                if (dayOption.type != null && repeatUntil.type != null && timeBlockOption.type != null) {
                    value = dayOption.type.concat("#@708090123").concat(repeatUntil.type).concat("#@708090123").concat(timeBlockOption.type);

                }

                subValue = repeatUntil.text;
                if (subValue != null) {
                    if ("REPEATS_FOREVER".equalsIgnoreCase(repeatUntil.value)) {
                        subValue = getString(R.string.REPEATS_FOREVER);
                    } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatUntil.value)) {
                        subValue = getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(subValue).concat(" ").concat(getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX));
                    } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatUntil.value)) {
                        subValue = getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(subValue);
                    }
                }
                if (dayOption.text != null && subValue != null && timeBlockOption.text != null) {
                    subTitle = dayOption.text.concat(" ").concat(getString(R.string.REPEATS_UNTIL_SEPARATOR)).concat(" ").concat(subValue).concat(subTitle).concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(timeBlockOption.text);
                } else {
                    subTitle = "";
                }

            } else if (timeBlockOption != null) {
                if (dayOption.value != null && timeBlockOption.value != null) {
                    text = dayOption.value.concat("#@708090123").concat(timeBlockOption.value);
                }
                if (dayOption.type != null && timeBlockOption.type != null) {
                    value = dayOption.type.concat("#@708090123").concat(timeBlockOption.type);
                }
                if (dayOption.text != null && timeBlockOption.text != null) {
                    subTitle = dayOption.text.concat(subTitle).concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(AppUtils.formatTimeBlockText(getActivity(), timeBlockOption.text, timeBlockOption.id, timeBlockOption.minutes));
                } else {
                    subTitle = "";
                }
                // Goal ids are taken from the time block only when there is no repeat-until
                // option.
                goalId = timeBlockOption.goalId;
                pendingGoalId = timeBlockOption.pendingGoalId;
            } else {
                subTitle = "";
            }

            scheduleText.setTag(R.id.ID, text);
            scheduleText.setTag(R.id.EXISTING_ID, text);
            scheduleText.setTag(R.id.TYPE, value);
            scheduleText.setTag(R.id.EXISTING_DESCRIPTION, HtmlCompat.fromHtml(subTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
            scheduleText.setText(HtmlCompat.fromHtml(subTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

            scheduleText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
            scheduleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            scheduleLayout.requestLayout();
            playSound = false;

            hideSchedule = false;
        }

        if (hideSchedule) {
            // nothing scheduled: narrow the schedule section and show the repeats row
            ConstraintLayout.LayoutParams scheduleLayoutParams = (ConstraintLayout.LayoutParams) scheduleLayout.getLayoutParams();
            io.torlatia.effectiveone.R = (float) 0.45;
            repeatsRow.setVisibility(View.VISIBLE);
            scheduleLayout.requestLayout();
            // Clears the icon tags so no schedule id from an earlier load remains.
            scheduleIcon.setTag(R.id.ID, null);
            scheduleIcon.setTag(R.id.TYPE, null);

        } else {
            // hide repeat section, let the schedule section take the full width
            ConstraintLayout.LayoutParams scheduleLayoutParams = (ConstraintLayout.LayoutParams) scheduleLayout.getLayoutParams();
            io.torlatia.effectiveone.R = (float) 1.0;
            repeatsRow.setVisibility(View.GONE);
            scheduleLayout.requestLayout();
        }

        boolean timelessReminder = false;
        // A reminder needs both a day and a time option.
        if (action.options.get("REMINDER_DAY") != null && action.options.get("REMINDER_DAY_TIME") != null) {

            reminderIcon.setTag(action.quota);
            dayOption = action.options.get("REMINDER_DAY");
            timeOption = action.options.get("REMINDER_DAY_TIME");
            String value = null;
            String description = null;
            text = null;
            if (dayOption.value != null && timeOption.value != null) {
                value = dayOption.value.concat("#@708090123").concat(timeOption.value);
            }
            if (dayOption.type != null && timeOption.type != null) {
                text = dayOption.type.concat("#@708090123").concat(timeOption.type);
            }
            if (dayOption.text != null && timeOption.text != null) {
                description = dayOption.text.concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(timeOption.text);
            }

            // interval reminders are shown as an offset from the time block start
            if (option != null && option.id != null && !option.id.isEmpty() && "INTERVAL_REMINDER_TYPE".equals(dayOption.value)) {
                timelessReminder = true;
                Calendar today = DateTimeUtils.getEpoch();

                Calendar reminderTime = DateTimeUtils.getEpoch();

                description = "-";
                // timeOption.text must be an integer string, optionally signed. "+900000" is
                // parsed as 900000; any other text throws here.
                reminderTime.setTimeInMillis(Long.valueOf(timeOption.text.replace("+", "").replace("-", "")));


                PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
                builder.appendDays();
                builder.appendSuffix(" day", " days");
                builder.appendSeparator(" : ", " : ");
                builder.appendHours();
                builder.appendSuffix(" hour", " hours");
                builder.appendSeparator(" : ", " : ");
                builder.appendMinutes();
                builder.appendSuffix(" minute", " minutes");

                PeriodFormatter formatter = builder.toFormatter();
                // The span runs from DateTimeUtils.getEpoch() to a calendar set to that unsigned
                // number.
                Period span = new Period(today.getTimeInMillis(), reminderTime.getTimeInMillis(), org.joda.time.chrono.ISOChronology.getInstanceUTC());
                // "+" selects the "after" wording and "-" the "before" wording. With no sign, the
                // reminder is on the time block start.
                if (timeOption.text.contains("+")) {
                    String appendText = EffectiveOne.getInstance().getString(R.string.after_text);
                    // If the formatter returns nothing, the description stays "-".
                    if (formatter.print(span) != null && !formatter.print(span).isEmpty()) {
                        description = formatter.print(span).concat(" ").concat(appendText).concat(" ").concat(EffectiveOne.getInstance().getString(R.string.time_block_start_time_text));
                    }
                } else if (timeOption.text.contains("-")) {
                    String appendText = EffectiveOne.getInstance().getString(R.string.before_text);
                    if (formatter.print(span) != null && !formatter.print(span).isEmpty()) {
                        description = formatter.print(span).concat(" ").concat(appendText).concat(" ").concat(EffectiveOne.getInstance().getString(R.string.time_block_start_time_text));
                    }
                } else {
                    description = EffectiveOne.getInstance().getString(R.string.remind_on_timeblock_label).concat(" ").concat(EffectiveOne.getInstance().getString(R.string.time_block_start_time_text));
                }

            }

            reminderText.setTag(R.id.ID, value);
            reminderText.setTag(R.id.EXISTING_ID, value);
            // The raw signed offset text is kept only for interval reminders.
            reminderText.setTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL, timelessReminder ? timeOption.text : null);
            reminderText.setTag(R.id.TYPE, text);
            reminderText.setTag(R.id.EXISTING_DESCRIPTION, description != null ? HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY) : "");
            reminderText.setText(description != null ? HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY) : "");
            reminderText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            reminderIcon.setImageTintList(getResources().getColorStateList(R.color.selection_red));

            reminderLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            reminderLayout.requestLayout();

        }

        String creationDate = DateTimeUtils.formatDateTimeLong(action.startDate);
        String completionDate = DateTimeUtils.formatDateTimeLong(action.completedDate);

        creationDateText.setText(creationDate);
        durationText.setText(completionDate);

        if (action.typeId == 1) {
            setActionActive(true);
            actionChip.setTag(R.id.EXISTING_ID, 1L);
            overdueLayout.setVisibility(View.GONE);
        } else {
            setActionActive(false);
            actionChip.setTag(R.id.EXISTING_ID, 0L);
            // When the owner is empty, the overdue row keeps whatever visibility it already had.
            if (action.owner != null && !action.owner.isEmpty()) {
                headerText.setText(action.owner);
                overdueLayout.setVisibility(View.VISIBLE);
            }
        }

        // Shows the parent item's label and stores updatedAt in the tag. Both are cleared
        // otherwise so nothing carries over.
        if (action.subtitle != null && !action.subtitle.isEmpty()) {
            dateCard.setVisibility(View.VISIBLE);
            dateText.setText(AppUtils.highlightSpecialLabels(getString(R.string.sub_item_of_label).concat(" ").concat(action.subtitle)));
            dateText.setTag(action.updatedAt);
        } else {
            dateCard.setVisibility(View.GONE);
            dateText.setText("");
            dateText.setTag(null);
        }

    }

}
