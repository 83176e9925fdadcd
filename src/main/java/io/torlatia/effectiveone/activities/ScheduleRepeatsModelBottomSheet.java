/*
 * Drives a bottom sheet for choosing either a one-time schedule or a repeat rule, an optional
 * timeblock, and reminders for an item. Two toggle buttons rebuild the same views for each mode.
 * Choices in the list chip group and the timeblock chip group are mirrored as chips in a selected
 * row, while the date pickers, the repeats-until picker and the inline calendar report back
 * through Handlers that add selected chips, rewrite list chip labels or set the start date text.
 * Config entries and timeblocks load on background tasks and arrive through the TimeblockView
 * callbacks, which add chips and fill caches that later mode switches rebuild from. Reminder
 * choices come back through shouldApplyRepeats and are kept in the fragment arguments under
 * currentReminders, and much of the chip logic keys off the ID and TYPE view tags and a separator
 * string that joins parts of IDs, types and labels.
 */
package io.torlatia.effectiveone.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.CustomizableCalendar;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.calendar.CalendarStore;
import app.calendar.DayViewHolder;
import app.model2.WeekRange;
import org.joda.time.DateTime;
import io.reactivex.disposables.CompositeDisposable;
import androidx.core.text.HtmlCompat;
import app.listeners.RepeatsSheetCallback;
import app.listeners.ChipEllipsisRunnable;
import app.listeners.RepeatChipChangeListener;
import app.listeners.RepeatChipCheckedListener;
import app.listeners.RepeatTypeChipListener;
import app.listeners.RepeatsCheckListener;
import app.listeners.RepeatsShowListener;
import app.listeners.ScheduleRepeatsChipClickListener;
import app.listeners.ScheduleRepeatsChipGroupListener;
import app.listeners.ScheduleRepeatsCheckedListener;
import app.listeners.ScheduleRepeatsSaveClickListener;
import app.listeners.ScheduleRepeatsStartDateListener;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.schedule.ScheduleParam;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;
import app.tasks.TimeBlockLoadTask;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.schedule.TimeblockView;

/**
 * State lives in public fields, and several listener classes are constructed with a reference to
 * this sheet. Most view fields (selectedItemChipGroup, mChipGroup, mToggleRemindMe and the like)
 * stay null until onCreateView checks one of the two mode buttons, because the button listeners
 * are what look them up.
 */
public class ScheduleRepeatsModelBottomSheet extends BaseModelBottomSheet implements TimeblockView, BaseModelBottomSheet.RepeatsCallback {

    public static final int DEFAULT_FLAG = 0;
    public ConstraintLayout mModalBottomSheetLayout;
    public DelayedShimmerLayout mDelayedShimmerLayout;
    public View rootView;
    public CustomizableCalendar mAppMonthView;
    public DayViewHolder mCalendarDaysViewHolder;
    public TimeBlockLoadTask mTimeBlockLoadTask;
    /**
     * Caches of config records received in showAppConfigServiceResults, one list per config type:
     * SCHEDULE_TYPE, REPEAT_TYPE and REPEAT_UNTIL. A non-empty list makes a later mode switch
     * rebuild chips from the cache instead of starting a new load task. The REPEAT_UNTIL list is
     * handed to the repeats-until picker.
     */
    public final ArrayList<SyncRecord> mScheduleItems = new ArrayList<>();
    public final ArrayList<SyncRecord> mRepeatItems = new ArrayList<>();
    public final ArrayList<SyncRecord> mRepeatUntilItems = new ArrayList<>();
    /**
     * Timeblocks keyed by numeric ID and filled by showTimeblockAppConfigServiceResults for every
     * result, including ones that fail the owner filter. refreshChips finds an item by parsing a
     * chip's ID tag as a long, so timeblock chip IDs have to be numeric strings.
     */
    public final HashMap<Long, TimeblockItem> mTimeBlockItems = new HashMap<>();
    public ChipGroup selectedItemChipGroup;
    /**
     * mChipGroup lists schedule or repeat types and mTimeblockChipGroup lists timeblocks. Both are
     * emptied and refilled each time a mode button is checked.
     */
    public ChipGroup mChipGroup;
    public ChipGroup mTimeblockChipGroup;
    /**
     * Hidden view holding the item's current schedule or repeat. Its ID tag carries the
     * separator-joined IDs and its text carries the rendered label. showCalendarSelection and the
     * REPEATS_ON_DATE branch of onChipGroupChecked read both back to preselect dates.
     */
    public MaterialTextView mCurrentItem;
    /**
     * -1 means no filter. Otherwise a timeblock gets a chip only when its ownerId matches: roleId
     * for ROLE_DEFAULT_LABEL items and goalId for all others.
     */
    public long roleId = -1, goalId = -1;
    public RelativeLayout mStand;
    public MaterialTextView mSelectedReminderText;
    public SwitchMaterial mToggleRemindMe;
    /**
     * Both start true, but onCreateView sets them from HIDE_REMINDERS and HIDE_TIMEBLOCKS, and
     * sets both to false when there are no arguments. Hiding timeblocks swaps the timeblock list
     * for the inline month calendar.
     */
    public boolean showReminders = true;
    public boolean showTimeblocks = true;
    public MaterialTextView startDateText;
    public AppConfigLoadTask mScheduleConfigLoadTask;
    public AppConfigLoadTask mRepeatConfigLoadTask;
    public AppConfigLoadTask mRepeatUntilConfigLoadTask;
    public MaterialButton oneTimeBtn;
    public MaterialButton repeatBtn;
    /**
     * Number parsed from the token of the SCHEDULE_TYPE_CUSTOM_DAY or REPEATS_ON_DATE config
     * record. It is passed to both pickers and used as the calendar's firstDayOfWeek, and it stays
     * 0 until such a record arrives.
     */
    public int repeatsUntilDate;
    public MaterialTextView mContentLabel;
    /**
     * Holds the subscription to the inline calendar's store. Each showCalendarSelection call
     * replaces it, and shouldApplyRepeats disposes it.
     */
    public CompositeDisposable datesDisposable;
    /**
     * Original labels of list chips, saved just before a picker result overwrites them, one per
     * kind: custom day, on-date and repeats-until. bindTopSection writes them back when that chip
     * is unchecked.
     */
    public String selectedScheduleText;
    public String selectedRepeatText;
    public String selectedRepeatUntilText;

    /**
     * Clears and hides the reminder text and its container, and empties the stored reminder
     * selection. When no selection map exists yet, it creates an empty one and a fresh
     * ReminderTimeIntervalModelBottomSheet as parentSheet, so both are non-null afterwards.
     * mSelectedReminderText and mStand must already be bound.
     */
    public static void resetState(ScheduleRepeatsModelBottomSheet sheet) {
        sheet.mSelectedReminderText.setText("");
        sheet.mSelectedReminderText.setVisibility(View.GONE);
        sheet.mStand.setVisibility(View.GONE);
        Map<String, List<ScheduleParam>> items = sheet.selectedItems;
        if (items != null) {
            items.clear();
        } else {
            sheet.selectedItems = new HashMap<>();
            sheet.parentSheet = new ReminderTimeIntervalModelBottomSheet();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Reacts to a list chip being unchecked. Only a Chip whose isChecked() is false gets past the
     * first test; any other view is ignored.
     */
    @Override
    public final void bindTopSection(View view) {
        if (view instanceof Chip && !((Chip) view).isChecked()) {
            // Removes each selected-row chip whose ID tag equals the unchecked chip's. The loop
            // runs backwards so a removal does not shift children still to be visited, and every
            // child must carry an ID tag. Equality means a selected chip with a separator-joined
            // ID does not match a plain list ID.
            for (int i = selectedItemChipGroup.getChildCount() - 1; i >= 0; i--) {
                View v = selectedItemChipGroup.getChildAt(i);
                if (v.getTag(R.id.ID).equals(view.getTag(R.id.ID))) {
                    selectedItemChipGroup.removeView(v);
                }
            }
            // A missing ID tag becomes an empty string, which matches none of the cases below.
            // Each picker-driven choice gets its saved original label back. The saved text stays
            // in its field, so unchecking again restores the same label.
            String id = view.getTag(R.id.ID) != null ? view.getTag(R.id.ID).toString() : "";
            if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(id)) {
                if (selectedScheduleText != null) {
                    ((Chip) view).setText(HtmlCompat.fromHtml(selectedScheduleText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                // The month calendar is shown again only when timeblocks are hidden, the same rule
                // onCreateView applies.
                if (showTimeblocks) {
                    mAppMonthView.setVisibility(View.GONE);
                } else {
                    mAppMonthView.setVisibility(View.VISIBLE);
                }
            } else if ("REPEATS_ON_DATE".equals(id)) {
                if (selectedRepeatText != null) {
                    ((Chip) view).setText(HtmlCompat.fromHtml(selectedRepeatText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                if (showTimeblocks) {
                    mAppMonthView.setVisibility(View.GONE);
                } else {
                    mAppMonthView.setVisibility(View.VISIBLE);
                }
            } else if ("REPEATS_EVERY_DAY_UNTIL".equals(id) || "REPEATS_TYPE_WEEKLY".equals(id)
                    || "REPEATS_TYPE_MONTHLY".equals(id) || "REPEATS_TYPE_YEARLY".equals(id)) {
                if (selectedRepeatUntilText != null) {
                    ((Chip) view).setText(HtmlCompat.fromHtml(selectedRepeatUntilText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            }
            mToggleRemindMe.setChecked(false);
        }
    }

    /**
     * Handles a chip's close icon. Removing a schedule, repeat or timeblock choice clears the
     * check in its list. Removing a pinned copy also removes the matching entry from the selected
     * row: the first entry for a schedule and the entry with the same ID for a timeblock.
     */
    @Override
    public final void bindBottomSection(View view) {
        // A missing TYPE tag becomes an empty string, which none of the checks below match.
        String type = view.getTag(R.id.TYPE) != null ? view.getTag(R.id.TYPE).toString() : "";
        // Closing a schedule or repeat chip clears the check of the whole single-choice list.
        if (mChipGroup != null && ("SCHEDULE_TYPE".equalsIgnoreCase(type) || "REPEAT_TYPE".equalsIgnoreCase(type))) {
            mChipGroup.clearCheck();
        }
        // contains("TIME_BLOCK") also matches the pinned SELECTED_TIME_BLOCK copy and the
        // separator-joined timeblock types that end with a start time.
        if (mTimeblockChipGroup != null && type.contains("TIME_BLOCK")) {
            mTimeblockChipGroup.clearCheck();
        }
        // The pinned copy lives in mChipGroup. Its partner in the selected row is taken to be at
        // index 0, where onCreateView and onChipGroupChecked insert SCHEDULE_TYPE chips.
        if ("SELECTED_SCHEDULE_TYPE".equalsIgnoreCase(type)) {
            mChipGroup.removeView(view);
            if (selectedItemChipGroup.getChildCount() > 0) {
                selectedItemChipGroup.removeViewAt(0);
            }
        }
        // Timeblock partners are matched by ID instead of by position, because timeblock chips are
        // appended to the end of the selected row.
        if ("SELECTED_TIME_BLOCK".equalsIgnoreCase(type)) {
            mTimeblockChipGroup.removeView(view);
            for (int i = selectedItemChipGroup.getChildCount() - 1; i >= 0; i--) {
                View v = selectedItemChipGroup.getChildAt(i);
                if (v.getTag(R.id.ID) != null && v.getTag(R.id.ID).equals(view.getTag(R.id.ID))) {
                    selectedItemChipGroup.removeViewAt(i);
                }
            }
        }
        mToggleRemindMe.setChecked(false);
    }

    /**
     * Builds a ReminderTimeIntervalModelBottomSheet on this sheet's arguments and hands it to
     * sheetCallback.onSheetApply; nothing happens when no callback is set. The chosen timeblock's
     * start time, if there is one, is passed under TIMEBLOCK_REMINDERS_START_TIME. Otherwise
     * SHOW_REGULAR_REMINDERS is set to true.
     */
    public final void openReminderSheet() {
        String timeblockStartTime = null;
        boolean showRegularReminders = false;

        if (selectedItemChipGroup != null && selectedItemChipGroup.getChildCount() > 0) {
            // Scans the selected row for a timeblock chip. When more than one matches, the last
            // one's start time wins.
            for (int i = 0; i < selectedItemChipGroup.getChildCount(); i++) {
                View view = selectedChipGroup.getChildAt(i);
                if (view instanceof Chip && view.getTag(R.id.TYPE).toString().contains("TIME_BLOCK")) {
                    // Timeblock TYPE tags are TIME_BLOCK, the separator and a start time, so a
                    // two-part split yields the time at index 1. A type split into any other
                    // number of parts is skipped.
                    String[] typeInfo = view.getTag(R.id.TYPE).toString().split("#@708090123");
                    if (typeInfo.length == 2) {
                        //index 1 is the start time
                        timeblockStartTime = typeInfo[1];
                    }
                }
            }
        }

        // The literal "null" is rejected because onCreateView builds the TYPE by concatenating
        // CURRENT_SELECTED_TIMEBLOCK_START_TIME, and a missing argument concatenates as the text
        // "null".
        if (timeblockStartTime != null && !"null".equals(timeblockStartTime) && !timeblockStartTime.isEmpty()) {
            getArguments().putString("TIMEBLOCK_REMINDERS_START_TIME", timeblockStartTime);
        } else {
            showRegularReminders = true;
        }
        // These flags are written into this sheet's own argument Bundle, which is then given to
        // the reminder sheet through setArguments.
        getArguments().putBoolean("SHOW_REGULAR_REMINDERS", showRegularReminders);
        getArguments().putBoolean("FROM_SCHEDULE_BS", true);
        ReminderTimeIntervalModelBottomSheet sheet = new ReminderTimeIntervalModelBottomSheet();
        sheet.setArguments(getArguments());
        getArguments().getBoolean("IS_FROM_QUICK_ADD");
        // Routes the reminder sheet's results back to this class's RepeatsCallback methods,
        // shouldApplyRepeats and onRepeatsCleared.
        sheet.repeatsCallback = this;
        BaseModelBottomSheet.SheetCallback sc = sheetCallback;
        if (sc != null) {
            sc.onSheetApply(sheet);
        }
    }

    /**
     * Handles a result from one of the two reminder sheets, or a request from this sheet itself.
     * Returning false after showErrorMessage rejects the result, and true accepts it. For
     * reminders it builds the label shown under the toggle, keeps the raw map in selectedItems,
     * dismisses the reminder sheet and saves the label.
     */
    @Override
    public final boolean shouldApplyRepeats(BaseModelBottomSheet sheet, Map items) {
        if (sheet instanceof ReminderModelBottomSheet || sheet instanceof ReminderTimeIntervalModelBottomSheet) {
            List<ScheduleParam> selectedData = null;
            // Map keys used: REMINDER_TYPE, REMINDER_TIME and INTERVAL_REMINDER_TYPE, each cast to
            // a list of ScheduleParam.
            HashMap map = (HashMap) items;

            //get default reminder from above sheet, make it the selected reminder type
            if (map.get("REMINDER_TYPE") != null) {
                // Copied into a fresh list, so appending the times below does not change the list
                // stored in the map.
                selectedData = new ArrayList<>();
                selectedData.addAll((List<ScheduleParam>) map.get("REMINDER_TYPE"));
            }

            // A reminder time without a reminder type is rejected with reminder_day_not_set.
            if (selectedData == null && map.get("REMINDER_TIME") != null) {
                sheet.showErrorMessage(getString(R.string.reminder_day_not_set));
                return false;
            }
            // A non-empty reminder type without a time is rejected as well.
            if (selectedData != null && selectedData.size() > 0 && map.get("REMINDER_TIME") == null) {
                //if reminder day is selected but time is not, warn the user
                sheet.showErrorMessage(EffectiveOne.getAppContext().getString(R.string.reminder_time_not_selected));
                return false;
            }
            //append the reminder time to the reminder type
            if (selectedData != null && selectedData.size() > 0) {
                selectedData.addAll((Collection<ScheduleParam>) map.get("REMINDER_TIME"));
            }

            // When type and time gave no entries, the interval reminder list is used instead. It
            // may be null, which leaves the label empty.
            if (selectedData == null || selectedData.size() == 0) {
                selectedData = (List<ScheduleParam>) map.get("INTERVAL_REMINDER_TYPE");
            }

            String labelStr = "";

            // The first usable entry starts the label. Later usable entries are appended after
            // SCHEDULE_TIMEBLOCK_SEPARATOR only for the interval sheet and are dropped for the
            // other sheet. An entry with an empty label or the ID "-1" wipes what was built, and
            // entries after it start over; entries with a null label are skipped. Example with
            // labels A then B: the interval sheet gives "A <sep> B", ReminderModelBottomSheet
            // gives "A". A, then an entry with ID -1, then C gives "C".
            if (selectedData != null && !selectedData.isEmpty()) {
                for (int i = 0; i < selectedData.size(); i++) {

                    if (selectedData.get(i).label != null) {
                        if (!selectedData.get(i).label.isEmpty() && !"-1".equals(selectedData.get(i).id)) {
                            if (labelStr.isEmpty()) {
                                labelStr = labelStr.concat(selectedData.get(i).label);
                            } else {
                                if (sheet instanceof ReminderTimeIntervalModelBottomSheet) {
                                    labelStr = labelStr.concat(" ").concat(EffectiveOne.getAppContext().getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(selectedData.get(i).label);
                                }
                            }
                        } else {
                            labelStr = "";
                        }
                    }
                }
            }
            // An empty label hides the reminder row and unchecks the toggle. A non-empty label
            // shows it and checks the toggle with the ignorecheck tag set around setChecked, reset
            // to an empty string right after.
            if (labelStr.isEmpty()) {
                mSelectedReminderText.setText("");
                mSelectedReminderText.setVisibility(View.GONE);
                mStand.setVisibility(View.GONE);
                mToggleRemindMe.setChecked(false);
            } else {
                mSelectedReminderText.setText(HtmlCompat.fromHtml(labelStr, HtmlCompat.FROM_HTML_MODE_LEGACY));
                mSelectedReminderText.setVisibility(View.VISIBLE);
                mStand.setVisibility(View.VISIBLE);
                mToggleRemindMe.setTag("ignorecheck");
                mToggleRemindMe.setChecked(true);
                mToggleRemindMe.setTag("");
            }


            // The raw selection map and the sheet that produced it are kept. The sheet is
            // dismissed only if it is still visible.
            selectedItems = items;
            parentSheet = sheet;

            if (parentSheet != null && parentSheet.isVisible()) {
                parentSheet.dismiss();
            }
            saveReminderState();

        } else if (sheet instanceof ScheduleRepeatsModelBottomSheet) {
            if (dismissCallback != null) {
                dismissCallback.onDismissRequest();
            }
            if (datesDisposable != null) {
                datesDisposable.dispose();
            }

        }
        return true;
    }

    /**
     * Stores the visible reminder label as text under currentReminders in the arguments, the key
     * both mode listeners in onCreateView read to restore the reminder row, then calls
     * sheetCallback.onSheetCancel(). toString() drops the styling that fromHtml applied, so only
     * the plain text is kept.
     */
    public final void saveReminderState() {
        if (mSelectedReminderText.getText() != null) {
            getArguments().putString("currentReminders", mSelectedReminderText.getText().toString());
        }
        BaseModelBottomSheet.SheetCallback callback = sheetCallback;
        if (callback != null) {
            boolean isChecked = mToggleRemindMe.isChecked();
            String currentReminders = mSelectedReminderText.getText().toString();
            callback.onSheetCancel();
        }
    }

    /**
     * Formats the calendar store's start and end days with the default medium date format and
     * passes the result to inlineDatesHandler. handleMessage is called directly, so the handler
     * runs at once on the calling thread rather than through the main looper's queue.
     */
    public final void sendDatesMessage(boolean isRange, CalendarStore store) {

        Message msg = new Message();
        Bundle b = new Bundle();

        String selectedStartDateStr = "";
        String selectedEndDateStr = "";
        String datesSelectedInline = null; //single day selection or range

        // A null day leaves its string empty, and the checks below test for emptiness.
        if (store.state.startDay != null) {
            selectedStartDateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(store.state.startDay.toDate());
        }

        if (store.state.endDay != null) {
            selectedEndDateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(store.state.endDay.toDate());
        }

        // In range mode, an end without a start shows the start_date_missing error (only if the
        // error view is hidden) and sends nothing. A start alone gives that date. Both give "S -
        // E", or just S when the two format to the same text. The " - " joiner is the one
        // showCalendarSelection splits on when reading a range back.
        if (isRange) {
            if ((selectedEndDateStr != null && !selectedEndDateStr.isEmpty()) && (selectedStartDateStr == null || selectedStartDateStr.isEmpty())) {
                //error
                final MaterialTextView errorMessage = rootView.findViewById(R.id.errorMessageDateSelection);
                if (errorMessage != null && errorMessage.getVisibility() == View.GONE) {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.start_date_missing));
                }
                return;
            } else if (selectedStartDateStr != null && !selectedStartDateStr.isEmpty() && (selectedEndDateStr == null || selectedEndDateStr.isEmpty())) {
                datesSelectedInline = selectedStartDateStr;
            } else if (selectedStartDateStr != null && !selectedStartDateStr.isEmpty() && (selectedEndDateStr != null && !selectedEndDateStr.isEmpty())) {
                if (!selectedStartDateStr.equalsIgnoreCase(selectedEndDateStr)) {
                    datesSelectedInline = selectedStartDateStr.concat(" - ").concat(selectedEndDateStr);
                } else {
                    datesSelectedInline = selectedStartDateStr;
                }
            }
        } else {
            // Outside range mode only the start date is used. With no start date the inline text
            // is empty, and the handler ignores it.
            datesSelectedInline = selectedStartDateStr;
        }

        // All three values travel in the message Bundle; inlineDatesHandler reads only
        // datesSelectedInline.
        b.putString("selectedStartDate", selectedStartDateStr);
        b.putString("selectedEndDate", selectedEndDateStr);
        b.putString("datesSelectedInline", datesSelectedInline);

        msg.setData(b);
        inlineDatesHandler.handleMessage(msg);
    }
    /**
     * Receives the repeats-until picker's choice on the main looper as repeatsUntilSelectedId,
     * repeatsUntilSelectedType and repeatsUntilSelectedText. All three must be present and the
     * text non-empty, otherwise the message is ignored.
     */
    public Handler repeatsUntilHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bd = msg.getData();
            String selectedRepeat = bd.getString("repeatsUntilSelectedId");
            String selectedRepeatLabel = bd.getString("repeatsUntilSelectedType");
            String selectedRepeatUntilLabel = bd.getString("repeatsUntilSelectedText");

            if (selectedItemChipGroup != null && selectedRepeat != null && selectedRepeatLabel != null && selectedRepeatUntilLabel != null && !selectedRepeatUntilLabel.isEmpty()) {
                // The new chip goes to the front of the selected row with the picker's ID, type
                // and text.
                Chip repeatsChip = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedRepeat, selectedRepeatLabel, selectedRepeatUntilLabel, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                selectedChipGroup.addView(repeatsChip, 0);
                if(mChipGroup != null) {
                    int count = mChipGroup.getChildCount();
                    for(int i = 0; i < count; i++) {
                        View v = mChipGroup.getChildAt(i);
                        // The match uses contains, so a list chip still matches when the picker's
                        // ID joins that chip's ID with further parts. Every list chip needs an ID
                        // tag for toString().
                        if(repeatsChip.getTag(R.id.ID).toString().contains(v.getTag(R.id.ID).toString())) {
                            TextView currentRepeat = (Chip) v;
                            // The original label is kept so bindTopSection can put it back when
                            // this choice is unchecked.
                            selectedRepeatUntilText = currentRepeat.getText().toString();
                            currentRepeat.setText(HtmlCompat.fromHtml(repeatsChip.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                    }
                }

                // Timeblocks are re-filtered against the new repeat choice. onChipGroupChecked
                // skips its own refresh for these picker types and leaves it to this call.
                refreshChips(selectedRepeat, selectedRepeatLabel, selectedRepeatUntilLabel, false);

            }
        }
    };
    /**
     * Receives the on-date picker's result under datesSelected, either a single date or a range.
     * It adds a REPEATS_ON_DATE chip of type REPEAT_TYPE to the selected row through addChip.
     */
    public Handler scheduleDateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            String selectedDaysRangeOrOne = bd.getString("datesSelected"); //repeats on date
            if(selectedItemChipGroup != null && selectedDaysRangeOrOne != null && !selectedDaysRangeOrOne.isEmpty()) {
                addChip(selectedItemChipGroup, "REPEATS_ON_DATE", "REPEAT_TYPE", selectedDaysRangeOrOne, true, false, null, false, -1);
                if(mChipGroup != null) {
                    int count = mChipGroup.getChildCount();
                    for(int i = 0; i < count; i++) {
                        View v = mChipGroup.getChildAt(i);
                        // Only the list chip with exactly this ID is relabelled, after its
                        // original text is saved in selectedRepeatText for bindTopSection. No
                        // refreshChips call follows here; onChipGroupChecked already ran one when
                        // REPEATS_ON_DATE was checked.
                        if (v.getTag(R.id.ID).toString().equals("REPEATS_ON_DATE")) {
                            TextView repeatChip = (Chip) v;
                            selectedRepeatText = repeatChip.getText().toString();
                            repeatChip.setText(HtmlCompat.fromHtml(selectedDaysRangeOrOne, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                    }
                }
            }
        }
    };
    /**
     * Sets the start date label to the selected-prefix string, a space and the chosen date.
     * refreshChips recovers the date by removing that prefix and trimming, so the two formats have
     * to stay in step. A missing or empty date leaves the label unchanged.
     */
    public Handler startDateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String datesSelected = msg.getData().getString("datesSelected");
            if (datesSelected != null && !datesSelected.isEmpty()) {
                startDateText.setText(getString(R.string.repeat_start_date_text_selected) + " " + datesSelected);
            }
        }
    };
    /**
     * Turns the inline calendar's dates into a selected chip. It acts only while the fragment is
     * added and the text is non-empty.
     */
    public Handler inlineDatesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();

            String datesSelectedInline = bd.getString("datesSelectedInline");
            if (selectedItemChipGroup != null && datesSelectedInline != null && !datesSelectedInline.isEmpty() && isAdded()) {
                // The one-time button decides the chip's ID and type: SCHEDULE_TYPE_CUSTOM_DAY
                // with SCHEDULE_TYPE in one-time mode, REPEATS_ON_DATE with REPEAT_TYPE otherwise.
                Chip repeatsChip = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape,
                        oneTimeBtn.isChecked() ? "SCHEDULE_TYPE_CUSTOM_DAY" : "REPEATS_ON_DATE",
                        oneTimeBtn.isChecked() ? "SCHEDULE_TYPE" : "REPEAT_TYPE",
                        datesSelectedInline, true, false, false, null, false, -1, getLayoutInflater(), null,null);
                //remove existing schedule type chip
                int count = selectedItemChipGroup.getChildCount();
                // A selected chip with the same TYPE is removed, so the earlier choice of that
                // kind is replaced by the new chip inserted at index 0.
                for (int i = 0; i < count; i++) {
                    View v = selectedChipGroup.getChildAt(i);
                    if (v instanceof Chip && repeatsChip.getTag(R.id.TYPE).toString().equals(v.getTag(R.id.TYPE).toString())) {
                        selectedChipGroup.removeView(v);
                    }
                }
                selectedChipGroup.addView(repeatsChip, 0);

                if (mChipGroup != null) {
                    int chipCount = mChipGroup.getChildCount();
                    for (int i = 0; i < chipCount; i++) {
                        View v = mChipGroup.getChildAt(i);
                        if (repeatsChip.getTag(R.id.ID).toString().equals(v.getTag(R.id.ID).toString())) {
                            if (oneTimeBtn.isChecked()) {
                                // The list chip's text is saved per mode before it is replaced, so
                                // bindTopSection restores the right original label.
                                selectedScheduleText = ((Chip) v).getText().toString();
                            } else {
                                selectedRepeatText = ((Chip) v).getText().toString();
                            }
                            // The list chip is checked with mChipGroup's tag set to ignorecheck
                            // only for the duration of check(), then reset to an empty string.
                            mChipGroup.setTag("ignorecheck");
                            mChipGroup.check(((Chip) v).getId());
                            mChipGroup.setTag("");
                            ((Chip) v).setText(HtmlCompat.fromHtml(repeatsChip.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                            // The refresh passes SCHEDULE_TYPE_CUSTOM_DAY as key and label in both
                            // modes. The new date text is the value handed to
                            // AppUtils.isTimeblockApplicable.
                            refreshChips("SCHEDULE_TYPE_CUSTOM_DAY", "SCHEDULE_TYPE_CUSTOM_DAY", repeatsChip.getText().toString(), false);
                        }
                    }
                }
            }
        }
    };


    /**
     * Called when the reminder choice is cleared. A null or whitespace-only label hides the
     * reminder row and unchecks the toggle, while a non-blank label is kept. The state is saved
     * either way.
     */
    @Override
    public final void onRepeatsCleared() {
        if (mSelectedReminderText.getText() == null || mSelectedReminderText.getText().toString().trim().isEmpty()) {
            mSelectedReminderText.setText("");
            mSelectedReminderText.setVisibility(View.GONE);
            mStand.setVisibility(View.GONE);
            mToggleRemindMe.setChecked(false);
        }
        saveReminderState();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Pending load tasks are cancelled before the base class handles the cancel; onDismiss
        // below does the same. cancelAsyncTasks skips tasks that were never created.
        cancelAsyncTasks();
        super.onCancel(dialog);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        cancelAsyncTasks();
        super.onDismiss(dialog);
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance, clearing the dialog's dismiss message before the base class
        // tears down the view means no dismiss message is sent from that dialog while the view is
        // destroyed.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Click handler given to timeblock chips that do not apply to the current choice: it shakes
     * the chip and shows the timeblock_not_applicable toast. refreshChips replaces it with
     * ScheduleRepeatsChipClickListener once the chip applies again.
     */
    private class RefreshChipListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Animation animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_shake);
            if (v instanceof Chip) {
                v.startAnimation(animShake);
            }
            AppUtils.showShortToast(getActivity(), getResources().getString(R.string.timeblock_not_applicable));

        }
    }
    /**
     * Re-evaluates each timeblock chip that has an ID tag against a schedule or repeat choice.
     * Applicable chips get the active colours, close icon and click listener, and the rest are
     * greyed out and moved to the end by addTimeblockChip. requestKey and requestValue go to
     * AppUtils.isTimeblockApplicable together with the start date, and deselected true treats
     * every chip as not applicable. Example: chips A, B, C where only B does not apply end up in
     * the order A, C, B.
     */
    public final void refreshChips(String requestKey, String requestLabel, String requestValue, boolean deselected) {

        // A timeblock choice does not re-filter the timeblock list, so the method returns before
        // touching it.
        if (requestLabel.contains("TIME_BLOCK")) {
            return;
        }

        MaterialTextView startDatev = (MaterialTextView) rootView.findViewById(R.id.repeatsStartDate);
        Calendar startDateSelected = null;

        String startDateSelectedAsStr = "";

        // The start date is read back from the label that startDateHandler writes: the selected
        // prefix is removed and the rest trimmed. If what remains is empty or equals the
        // unselected placeholder text, no start date is used and null is passed on.
        if (startDatev.getText() != null && !startDatev.getText().toString().isEmpty()) {
            startDateSelectedAsStr = startDatev.getText().toString().replace(getString(R.string.repeat_start_date_text_selected), "").trim();
        }

        if (startDateSelectedAsStr != null && !startDateSelectedAsStr.isEmpty() && !startDateSelectedAsStr.equals(getString(R.string.repeat_start_date_text))) {
            startDateSelected = DateTimeUtils.parseDisplayDate(startDateSelectedAsStr.trim()); //parses formatted schedule start date string to calendar date
        }

        //remove the selected timeblock copy at the top of the list
        int count = mTimeblockChipGroup.getChildCount();
        if (count > 0) {
            View view = mTimeblockChipGroup.getChildAt(0);
            String type = view != null && view.getTag(R.id.TYPE) != null ? mTimeblockChipGroup.getChildAt(0).getTag(R.id.TYPE).toString() : "";
            // Only index 0 is checked, the slot where onCreateView inserts the pinned
            // SELECTED_TIME_BLOCK copy.
            if ("SELECTED_TIME_BLOCK".equalsIgnoreCase(type)) {
                mTimeblockChipGroup.removeViewAt(0);
            }
        }

        //chips that cannot be applied are collected first, removing from the chip group while looping is not advisable
        List<Chip> disabledChips = new LinkedList<>();

        for (int i = 0; i < mTimeblockChipGroup.getChildCount(); i++) {

            View v = mTimeblockChipGroup.getChildAt(i);

            if (v.getTag(R.id.ID) != null) {
                // Long.parseLong throws on a non-numeric ID tag. An ID missing from the cache
                // gives a null item, which is passed to isTimeblockApplicable as is.
                long timeBlockId = Long.parseLong(v.getTag(R.id.ID).toString());
                TimeblockItem timeblockItem = mTimeBlockItems.get(timeBlockId);
                if (!deselected && AppUtils.isTimeblockApplicable(requestKey, requestValue, timeblockItem, null, startDateSelected)) {
                    //can apply
                    Chip timeblockChip = (Chip) v;
                    // Chips whose ACTION_TYPE tag is TOP_TEXT keep their current look and listener
                    // even when they apply.
                    if (timeblockChip.getTag(R.id.ACTION_TYPE) == null || !timeblockChip.getTag(R.id.ACTION_TYPE).toString().equals("TOP_TEXT")) {
                        long timeblockId = Long.parseLong(timeblockChip.getTag(R.id.ID).toString());
                        TimeblockItem actualTimeblockItem = mTimeBlockItems.get(timeblockId);
                        timeblockChip.setChipBackgroundColor(getResources().getColorStateList(R.color.chip_selector_bg_color));
                        timeblockChip.setChipStrokeColor(getResources().getColorStateList(R.color.chip_stroke_selector));
                        timeblockChip.setTextColor(getResources().getColorStateList(R.color.chip_selector_text_color));
                        // The icon takes the label colour of the timeblock's labelType. A chip
                        // with no cached item falls back to the default icon colour.
                        if (actualTimeblockItem != null) {
                            timeblockChip.setChipIconTint(ColorStateList.valueOf(AppUtils.getLabelColor(EffectiveOne.getAppContext(), actualTimeblockItem.labelType)));
                        } else {
                            timeblockChip.setChipIconTint(getResources().getColorStateList(R.color.icon_color));
                        }
                        timeblockChip.setCloseIconTint(getResources().getColorStateList(R.color.icon_color));
                        timeblockChip.setCloseIconVisible(true);
                        updateCloseIcon(timeblockChip, false);
                        timeblockChip.setOnClickListener(new ScheduleRepeatsChipClickListener(this));
                        LayoutInflater inflater = getLayoutInflater();
                        // The ellipsis runnable is posted to the chip's queue, so it runs after
                        // the current main-thread work, with the styling above already applied.
                        timeblockChip.post(new ChipEllipsisRunnable(this, timeblockChip, inflater));
                    }
                } else {
                    //cannot be applied
                    Chip timeblockChip = (Chip) v;
                    disabledChips.add(timeblockChip);
                }
            }
        }
        //remove disabled and add at the bottom
        for (int i = 0; i < disabledChips.size(); i++) {
            // Each addTimeblockChip call moves the chip to the end of the group in grey and also
            // deletes any selected-row chip with the same ID, so a timeblock that no longer
            // applies does not stay chosen.
            addTimeblockChip(disabledChips.get(i));
        }

        disabledChips.clear();

    }

    /**
     * Central handler for a check in either list, called with the group and the checked chip's
     * view ID. It drops the pinned copy of the current item, clears the error text and replaces
     * the matching selected-row chip with a copy of the checked one. Then it runs the side effect
     * for that choice: the inline calendar, one of the pickers, the reminder sheet or a timeblock
     * refresh.
     */
    public final void onChipGroupChecked(ChipGroup chipGroup, int i) {
        if (chipGroup.getChildCount() > 0) {
            // A pinned SELECTED_SCHEDULE_TYPE or SELECTED_TIME_BLOCK copy at index 0 is dropped as
            // soon as any chip in that group is checked.
            String selected_id = chipGroup.getChildAt(0).getTag(R.id.TYPE) != null ? chipGroup.getChildAt(0).getTag(R.id.TYPE).toString() : "";
            if ("SELECTED_SCHEDULE_TYPE".equalsIgnoreCase(selected_id)) {
                chipGroup.removeViewAt(0);
            }
            if ("SELECTED_TIME_BLOCK".equalsIgnoreCase(selected_id)) {
                chipGroup.removeViewAt(0);
            }
        }

        final MaterialTextView errorMessage = rootView.findViewById(R.id.errorMessage);
        if (errorMessage != null && errorMessage.getVisibility() == View.VISIBLE) {
            errorMessage.setVisibility(View.GONE);
            errorMessage.setText("");
        }

        if (selectedItemChipGroup != null) {
            Chip selectedChip = chipGroup.findViewById(i);
            if (selectedChip != null) {
                // Only single-selection groups update the selected row. For a multi-selection
                // group nothing further happens.
                if (chipGroup.isSingleSelection()) {
                    // A chip whose ID tag is the string "-1" clears the whole selected row.
                    if ("-1".equals(selectedChip.getTag(R.id.ID))) {
                        selectedChipGroup.removeAllViews();
                    } else {
                        // A selected chip is removed when its TYPE equals the checked chip's TYPE,
                        // when both share the part before the separator, or when its TYPE contains
                        // the checked chip's TYPE. Example: checking a REPEAT_TYPE chip removes a
                        // selected chip typed REPEAT_TYPE, separator, REPEAT_UNTIL. Checking a
                        // timeblock typed TIME_BLOCK plus one start time removes one typed with
                        // another start time.
                        int countItem = selectedItemChipGroup.getChildCount();
                        for (int p = 0; p < countItem; p++) {
                            View v = selectedChipGroup.getChildAt(p);
                            if (v instanceof Chip) {
                                if (selectedChip.getTag(R.id.TYPE).toString().equals(v.getTag(R.id.TYPE).toString())) {
                                    selectedChipGroup.removeView(v);
                                }
                                if (v.getTag(R.id.TYPE).toString().contains("#@708090123")
                                        && v.getTag(R.id.TYPE).toString().split("#@708090123")[0]
                                        .equals(selectedChip.getTag(R.id.TYPE).toString().split("#@708090123")[0])) {
                                    selectedChipGroup.removeView(v);
                                }
                                if (v.getTag(R.id.TYPE).toString().contains(selectedChip.getTag(R.id.TYPE).toString())) {
                                    selectedChipGroup.removeView(v);
                                }
                            }
                        }
                    }

                    String id = selectedChip.getTag(R.id.ID) != null ? selectedChip.getTag(R.id.ID).toString() : "";
                    String type = selectedChip.getTag(R.id.TYPE) != null ? selectedChip.getTag(R.id.TYPE).toString() : "";
                    // The copy carries the same ID, TYPE and text as the checked chip.
                    Chip selectedChipCopy = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, id, type, selectedChip.getText().toString(), true,false,false,null,false, -1, getLayoutInflater(), null,null);

                    // SCHEDULE_TYPE and plain REPEAT_TYPE copies go to the front of the selected
                    // row, and any other type, such as a timeblock, goes to the end. Custom-day,
                    // on-date and repeats-until choices get no copy here; their Handlers add a
                    // chip once dates are picked. TIME_BLOCK_CUSTOM gets none.
                    if (!"SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(id) && !"TIME_BLOCK_CUSTOM".equalsIgnoreCase(id)) {
                        if ("SCHEDULE_TYPE".equalsIgnoreCase(selectedChip.getTag(R.id.TYPE).toString())) {
                            selectedChipGroup.addView(selectedChipCopy, 0);
                        } else {
                            if (!"REPEATS_ON_DATE".equalsIgnoreCase(id) && !"REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(id) && !"REPEATS_TYPE_WEEKLY".equalsIgnoreCase(id)
                                    && !"REPEATS_TYPE_MONTHLY".equalsIgnoreCase(id) && !"REPEATS_TYPE_YEARLY".equalsIgnoreCase(id) && !"TIME_BLOCK_CUSTOM".equalsIgnoreCase(id)) {
                                if ("REPEAT_TYPE".equalsIgnoreCase(selectedChip.getTag(R.id.TYPE).toString())) {
                                    selectedChipGroup.addView(selectedChipCopy, 0);
                                } else {
                                    selectedItemChipGroup.addView(selectedChipCopy);
                                }
                            }
                        }
                    }

                    // Picker choices set this to false, because repeatsUntilHandler runs
                    // refreshChips once the user has chosen. Every other choice refreshes right
                    // away.
                    boolean refreshChips = true;

                    // Custom day shows the inline month calendar, which reports through
                    // sendDatesMessage and inlineDatesHandler.
                    if ("SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(id)) {
                        showCalendarSelection();
                    }
                    // The three repeats-until pickers differ only in which of three flags is true:
                    // every-day-until sets the first, weekly the second and monthly the third.
                    // Each gets repeatsUntilHandler, the REPEAT_UNTIL records, repeatsUntilDate,
                    // this sheet, the group and the checked view ID.
                    if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(id)) {
                        refreshChips = false;
                        RepeatsUntilPickerDialogFragment datePicker = new RepeatsUntilPickerDialogFragment(repeatsUntilHandler, mRepeatUntilItems, false, true, false, repeatsUntilDate, this, chipGroup, i);
                        datePicker.show(getActivity().getSupportFragmentManager(), "repeats_until_picker");
                    }
                    if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(id)) {
                        refreshChips = false;
                        RepeatsUntilPickerDialogFragment datePicker = new RepeatsUntilPickerDialogFragment(repeatsUntilHandler, mRepeatUntilItems, false, false, true, repeatsUntilDate, this, chipGroup, i);
                        datePicker.show(getActivity().getSupportFragmentManager(), "repeats_until_picker");
                    }
                    if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(id)) {
                        refreshChips = false;
                        RepeatsUntilPickerDialogFragment datePicker = new RepeatsUntilPickerDialogFragment(repeatsUntilHandler, mRepeatUntilItems, true, false, false, repeatsUntilDate, this, chipGroup, i);
                        datePicker.show(getActivity().getSupportFragmentManager(), "repeats_until_picker");
                    }

                    // On-date opens the calendar picker. It preselects the current item's date
                    // when that item is a single REPEATS_ON_DATE date; otherwise all three days
                    // default to now.
                    if ("REPEATS_ON_DATE".equalsIgnoreCase(id)) {
                        DateTime selectedDay = new DateTime();
                        DateTime startDay = new DateTime();
                        DateTime endDay = new DateTime();

                        //preselect the date of the current repeat
                        String selectedRepeatTypeId = mCurrentItem.getTag(R.id.ID) != null ? mCurrentItem.getTag(R.id.ID).toString().split("#@708090123")[0] : "";
                        // The current item's text is cut at the timeblock separator, which has its
                        // font markup removed so it matches the plain rendered text, leaving the
                        // schedule part.
                        String selectedSchedule = mCurrentItem.getText() != null && !mCurrentItem.getText().toString().isEmpty() ? mCurrentItem.getText().toString().split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", ""))[0].trim() : "";

                        if (mCurrentItem != null && selectedRepeatTypeId != null && !selectedRepeatTypeId.isEmpty() && selectedSchedule != null && !selectedSchedule.isEmpty()) {
                            try {
                                Calendar firstDate = null;
                                if ("REPEATS_ON_DATE".equals(selectedRepeatTypeId)) {
                                    String[] dateRange = selectedSchedule.split(" - ");
                                    // Only a single date is preselected. A range, which gives two
                                    // parts around " - ", keeps the defaults.
                                    if (dateRange != null && dateRange.length == 1) {
                                        firstDate = DateTimeUtils.parseDisplayDate(dateRange[0]);
                                        Calendar secondDate = firstDate;
                                        startDay = new DateTime(firstDate.getTimeInMillis());
                                        selectedDay = new DateTime(secondDate.getTimeInMillis());
                                        endDay = startDay;
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure is printed and reported to Crashlytics, and the
                                // picker opens with the default days.
                                e.printStackTrace();
                                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        CalendarPickerDialogFragment datePicker = new CalendarPickerDialogFragment(scheduleDateHandler, false , repeatsUntilDate, selectedDay, startDay, endDay);
                        datePicker.show(getActivity().getSupportFragmentManager(), "calendar_picker_repeats");
                    }

                    // Choosing a timeblock while the visible reminder toggle is on reopens the
                    // reminder sheet, which then gets this timeblock's start time from
                    // openReminderSheet.
                    if (type.contains("TIME_BLOCK") && mToggleRemindMe.getVisibility() == View.VISIBLE && mToggleRemindMe.isChecked()) {
                        openReminderSheet();
                    }

                    if (refreshChips) {
                        refreshChips(id, type, selectedChip.getText().toString(), false);
                    }

                }

            }

        }

    }

    /**
     * Builds on the base sheet's view, reads the goal and role filters and the hide flags, and
     * registers one checked-change listener per mode button before checking one of them at the
     * end. Checking a button runs its listener, which looks up the views, clears and refills both
     * chip groups, restores the current choice and reminders, and starts or reuses the loads.
     * Repeat mode is chosen when SHOW_REPEATS is true, and one-time mode otherwise.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        //if launched from a goal or role, keep its id
        if(getArguments() != null && getArguments().getLong("goalId", -1) != -1) {
            goalId = getArguments().getLong("goalId", -1);
        }
        if (getArguments() != null && getArguments().getLong("roleId", -1) != -1) {
            roleId = getArguments().getLong("roleId", -1);
        }
        oneTimeBtn = rootView.findViewById(R.id.one_time_btn);
        repeatBtn = rootView.findViewById(R.id.repeat_btn);
        ConstraintLayout switchLayout = rootView.findViewById(R.id.switch_layout);
        switchLayout.setVisibility(View.VISIBLE);
        // Without arguments both flags become false, hiding reminders and timeblocks.
        showReminders = getArguments() != null && !getArguments().getBoolean("HIDE_REMINDERS", false);
        showTimeblocks = getArguments() != null && !getArguments().getBoolean("HIDE_TIMEBLOCKS", false);
        mAppMonthView = rootView.findViewById(R.id.view_month);
        // The inline month calendar and the timeblock list take turns: the calendar is visible
        // only when timeblocks are hidden.
        if (showTimeblocks) {
            mAppMonthView.setVisibility(View.GONE);
        } else {
            mAppMonthView.setVisibility(View.VISIBLE);
        }

        // The base layout's cancel and confirm buttons are hidden in this sheet.
        MaterialTextView cancelBtn = rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.GONE);
        MaterialTextView confirmBtn = rootView.findViewById(R.id.confirmBtn);
        confirmBtn.setVisibility(View.GONE);

        oneTimeBtn.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                // Ignores unchecks and any check made while the button's tag is ignorecheck. It
                // looks up every view it uses again, so each switch rebuilds the sheet's content.
                if (isChecked && !"ignorecheck".equals(oneTimeBtn.getTag())) {
                    ScheduleRepeatsModelBottomSheet.this.selectedItemChipGroup = rootView.findViewById(R.id.bottomSheetSelectedItem);
                    ScheduleRepeatsModelBottomSheet.this.mToggleRemindMe = rootView.findViewById(R.id.remind_me_toggle);
                    ScheduleRepeatsModelBottomSheet.this.mSelectedReminderText = rootView.findViewById(R.id.selected_reminder_text);
                    ScheduleRepeatsModelBottomSheet.this.mStand = rootView.findViewById(R.id.stand);
                    mToggleRemindMe.setVisibility(showReminders ? View.VISIBLE : View.GONE);
                    // One-time mode wires the reminder toggle and text to
                    // ScheduleRepeatsCheckedListener and ScheduleRepeatsSaveClickListener. The
                    // repeat branch uses RepeatsCheckListener and RepeatsShowListener.
                    mToggleRemindMe.setOnCheckedChangeListener(new ScheduleRepeatsCheckedListener(ScheduleRepeatsModelBottomSheet.this));
                    mSelectedReminderText.setVisibility(View.VISIBLE);
                    mStand.setVisibility(View.VISIBLE);
                    mSelectedReminderText.setOnClickListener(new ScheduleRepeatsSaveClickListener(ScheduleRepeatsModelBottomSheet.this));
                    mContentLabel = rootView.findViewById(R.id.nestedScrollViewContentLabel);
                    MaterialTextView innerContentLabel = rootView.findViewById(R.id.nestedScrollViewInnerContentLabel);
                    innerContentLabel.setText(getString(R.string.schedule_day_label));
                    mDelayedShimmerLayout = rootView.findViewById(R.id.modalBottomSheetShimmerLayout);
                    ScheduleRepeatsModelBottomSheet.this.mModalBottomSheetLayout = rootView.findViewById(R.id.modalBottomSheetLayout);
                    mCurrentItem = rootView.findViewById(R.id.bottomSheetCurrentItem);

                    String currentScheduleId = getArguments().getString("CURRENT_SCHEDULE_ID");
                    mCurrentItem.setTag(R.id.ID,null);
                    mCurrentItem.setText("");
                    // Both rows and both lists are emptied before the current choice is re-added,
                    // so a switch discards what was picked in the other mode.
                    selectedChipGroup.removeAllViews();

                    mChipGroup = rootView.findViewById(R.id.chipGroup);
                    mChipGroup.removeAllViews();
                    mTimeblockChipGroup = rootView.findViewById(R.id.chipGroupNestedScrollView);
                    mTimeblockChipGroup.removeAllViews();

                    if (getArguments() != null && currentScheduleId != null) {
                        mCurrentItem.setTag(R.id.ID,currentScheduleId);
                        String currentSchedule = getArguments().getString("currentSchedule");
                        mCurrentItem.setText(HtmlCompat.fromHtml(currentSchedule, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        mCurrentItem.setVisibility(View.GONE);

                        // The ID holds the schedule type ID and, when a timeblock is set, its ID
                        // after the separator. The text holds the schedule label and the timeblock
                        // title around SCHEDULE_TIMEBLOCK_SEPARATOR, with the font markup stripped
                        // so it matches the plain text. Example: ID "S<sep>7" gives schedule type
                        // S and timeblock 7.
                        String currentScheduleIds[] = currentScheduleId.split("#@708090123");
                        String currentScheduleTexts[] = currentSchedule.split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", ""));
                        String scheduleTypeId = null;
                        String currentTimeblockId = null;
                        String currentScheduleText = null;
                        String currentTimeblockText = null;
                        // With two ID parts, the text must also split into at least two parts,
                        // because index 1 is read without a length check.
                        if (currentScheduleIds.length > 1) {
                            scheduleTypeId = currentScheduleIds[0];
                            currentTimeblockId = currentScheduleIds[1];
                            // schedule date
                            currentScheduleText = currentScheduleTexts[0];
                            // timeblock title
                            currentTimeblockText = currentScheduleTexts[1];
                        } else {
                            scheduleTypeId = currentScheduleIds[0];
                            // schedule date
                            currentScheduleText = currentScheduleTexts[0];
                        }


                        if (scheduleTypeId != null && !scheduleTypeId.isEmpty()) {
                            // The current schedule appears twice: as a SCHEDULE_TYPE chip at the
                            // front of the selected row, and as a pinned SELECTED_SCHEDULE_TYPE
                            // copy at the top of the list. onChipGroupChecked drops the copy when
                            // another choice is made, and bindBottomSection removes it together
                            // with the selected chip.
                            Chip currentScheduleType = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, scheduleTypeId,"SCHEDULE_TYPE", currentScheduleText, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                            selectedChipGroup.addView(currentScheduleType,0);
                            Chip currentScheduleTypeCopy = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, scheduleTypeId,"SELECTED_SCHEDULE_TYPE", currentScheduleText, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                            mChipGroup.addView(currentScheduleTypeCopy,0);
                        }

                        if (currentTimeblockId != null && !currentTimeblockId.isEmpty()) {
                            // The timeblock TYPE ends with CURRENT_SELECTED_TIMEBLOCK_START_TIME.
                            // When that argument is absent the concatenation yields "null", which
                            // openReminderSheet rejects. The list copy is typed
                            // SELECTED_TIME_BLOCK, so refreshChips and onChipGroupChecked find and
                            // drop it at index 0.
                            Chip currentTimeblockType = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, currentTimeblockId, "TIME_BLOCK#@708090123" + getArguments().getString("CURRENT_SELECTED_TIMEBLOCK_START_TIME"), currentTimeblockText, true,true,false,null,false, -1, getLayoutInflater(), null,null);
                            styleTimeblockChip(currentTimeblockType);
                            selectedItemChipGroup.addView(currentTimeblockType);

                            Chip currentTimeblockTypeCopy = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, currentTimeblockId, "SELECTED_TIME_BLOCK", currentTimeblockText, true,false,true,null,false, -1, getLayoutInflater(), null,null);
                            styleTimeblockChip(currentTimeblockTypeCopy);
                            mTimeblockChipGroup.addView(currentTimeblockTypeCopy,0);


                        }
                    }

                    // Restores the reminder row from the text saveReminderState stored. The toggle
                    // is checked with the ignorecheck tag set around setChecked and reset right
                    // after.
                    if (getArguments().getString("currentReminders") != null && !getArguments().getString("currentReminders").isEmpty()) {
                        mSelectedReminderText.setVisibility(View.VISIBLE);
                        mStand.setVisibility(View.VISIBLE);
                        mToggleRemindMe.setTag("ignorecheck");
                        mToggleRemindMe.setChecked(true);
                        mToggleRemindMe.setTag("");
                        String currentReminderText = getArguments().getString("currentReminders");
                        mSelectedReminderText.setText(HtmlCompat.fromHtml(currentReminderText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    } else {
                        mSelectedReminderText.setVisibility(View.GONE);
                        mStand.setVisibility(View.GONE);
                        mToggleRemindMe.setChecked(false);
                        mSelectedReminderText.setText("");
                    }

                    // Schedule types load once. The results fill mScheduleItems through
                    // showAppConfigServiceResults, and later switches back to one-time mode
                    // rebuild the chips from that cache. Rebuilt chips take their text from the
                    // record's etag, while the first load labels them with
                    // AppUtils.getConfigLabel.
                    if (mScheduleItems.isEmpty()) {
                        //load schedule types
                        mScheduleConfigLoadTask = new AppConfigLoadTask(getActivity(), false, ScheduleRepeatsModelBottomSheet.this);
                        SyncRecord config = new SyncRecord();
                        config.resourceId = "SCHEDULE_TYPE";
                        config.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                        mScheduleConfigLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
                    } else {
                        for (SyncRecord item : mScheduleItems) {
                            // The custom-day record also supplies repeatsUntilDate from its token
                            // and gets the full-screen icon.
                            if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(item.cursor)) {
                                repeatsUntilDate = DateTimeUtils.parseNumber(item.token);
                                addChip(mChipGroup, item.cursor, item.resourceId, item.etag, false, false, null, true, R.drawable.full_screen_icon_selector);
                            } else {
                                addChip(mChipGroup, item.cursor, item.resourceId, item.etag, false, false, null, false, -1);
                            }
                        }
                    }
                    // With timeblocks shown, cached items are rebuilt into chips through the same
                    // owner filter used for load results; with no cache, a TimeBlockLoadTask
                    // starts with the goal and role filter. Every chip goes through
                    // addTimeblockChip, so it starts greyed out until refreshChips runs for a
                    // choice.
                    if (showTimeblocks) {
                        if (!mTimeBlockItems.isEmpty()) {
                            mTimeblockChipGroup.removeAllViews();
                            for (TimeblockItem item : mTimeBlockItems.values()) {
                                if ("ROLE_DEFAULT_LABEL".equals(item.labelType)) {
                                    if (roleId == -1 || item.ownerId == roleId) {
                                        addTimeblockChip(createChip(mTimeblockChipGroup, R.layout.choice_chip_cutshape, item.id, "TIME_BLOCK#@708090123" + item.startTime, AppUtils.formatTimeblockLabel(item.title, item.startTime, item.endTime, true), false, false, false, AppUtils.getIconName(EffectiveOne.getAppContext(), item.iconName, item.labelType), true, -1, getLayoutInflater(), null,null));
                                    }
                                } else {
                                    if (goalId == -1 || item.ownerId == goalId) {
                                        addTimeblockChip(createChip(mTimeblockChipGroup, R.layout.choice_chip_cutshape, item.id, "TIME_BLOCK#@708090123" + item.startTime, AppUtils.formatTimeblockLabel(item.title, item.startTime, item.endTime, true), false, false, false, AppUtils.getIconName(EffectiveOne.getAppContext(), item.iconName, item.labelType), true, -1, getLayoutInflater(), null,null));
                                    }
                                }
                            }
                        } else {
                            //fetch timeblocks
                            mTimeBlockLoadTask = new TimeBlockLoadTask(getActivity(), false, ScheduleRepeatsModelBottomSheet.this);
                            TimeblockItem timeBlock = new TimeblockItem();
                            timeBlock.goalId = goalId;
                            timeBlock.roleId = roleId;
                            timeBlock.filterId = -1;
                            mTimeBlockLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeBlock);
                        }
                    } else {
                        // Hiding timeblocks also empties the cache, so showing them again later
                        // starts a new load.
                        mTimeblockChipGroup.setVisibility(View.GONE);
                        mTimeblockChipGroup.removeAllViews();
                        mTimeBlockItems.clear();
                        mContentLabel.setVisibility(View.GONE);
                    }

                    // The content label gets the timeblock header only when it is currently
                    // hidden.
                    if (showTimeblocks && (mContentLabel != null && mContentLabel.getVisibility() == View.GONE)) {
                        mContentLabel.setVisibility(View.VISIBLE);
                        mContentLabel.setText(R.string.timeblock_header);
                    }
                    mChipGroup.setOnCheckedChangeListener(new ScheduleRepeatsChipGroupListener(ScheduleRepeatsModelBottomSheet.this));

                    mTimeblockChipGroup.setOnCheckedChangeListener(new RepeatChipCheckedListener(ScheduleRepeatsModelBottomSheet.this));

                    MaterialTextView currentRemindersText = rootView.findViewById(R.id.bottomSheetSelectedItemLabel);
                    currentRemindersText.setText(getString(R.string.schedule_bottom_sheet_selected_item_label));
                    startDateText = rootView.findViewById(R.id.repeatsStartDate);
                    // One-time mode hides the start date row but resets its text to the bare
                    // selected prefix, which refreshChips reads back as no start date.
                    startDateText.setVisibility(View.GONE);
                    startDateText.setText(getString(R.string.repeat_start_date_text_selected));
                    AppCompatImageView startDateTextBtn = rootView.findViewById(R.id.repeatsStartDateBtn);
                    startDateTextBtn.setVisibility(View.GONE);
                    NestedScrollView nestedScrollViewInner = rootView.findViewById(R.id.nestedScrollViewInner);
                    // MATCH_PARENT width and WRAP_CONTENT height for the inner scroll view.
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
                    nestedScrollViewInner.setLayoutParams(params);
                    if (showTimeblocks) {
                        mAppMonthView.setVisibility(View.GONE);
                    } else {
                        mAppMonthView.setVisibility(View.VISIBLE);
                        // With the calendar shown, showCalendarSelection preselects the current
                        // dates and sends them straight to the selected row.
                        showCalendarSelection();
                    }
                }
            }
        });

        repeatBtn.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                // Same rebuild as the one-time branch, but for repeats: it reads
                // CURRENT_REPEATS_ID and currentRepeats, loads the REPEAT_TYPE and REPEAT_UNTIL
                // configs, and shows the start date row.
                if (isChecked && !"ignorecheck".equals(repeatBtn.getTag())) {
                    ScheduleRepeatsModelBottomSheet.this.selectedItemChipGroup = rootView.findViewById(R.id.bottomSheetSelectedItem);
                    ScheduleRepeatsModelBottomSheet.this.mSelectedReminderText = rootView.findViewById(R.id.selected_reminder_text);
                    ScheduleRepeatsModelBottomSheet.this.mStand = rootView.findViewById(R.id.stand);
                    ScheduleRepeatsModelBottomSheet.this.mToggleRemindMe = rootView.findViewById(R.id.remind_me_toggle);
                    mToggleRemindMe.setVisibility(showReminders ? View.VISIBLE : View.GONE);
                    mToggleRemindMe.setOnCheckedChangeListener(new RepeatsCheckListener(ScheduleRepeatsModelBottomSheet.this));
                    mSelectedReminderText.setVisibility(View.VISIBLE);
                    mStand.setVisibility(View.VISIBLE);
                    mSelectedReminderText.setOnClickListener(new RepeatsShowListener(ScheduleRepeatsModelBottomSheet.this));
                    MaterialTextView scheduleLabel = rootView.findViewById(R.id.bottomSheetCurrentItemLabel);
                    mContentLabel = rootView.findViewById(R.id.nestedScrollViewContentLabel);
                    MaterialTextView innerContentLabel = rootView.findViewById(R.id.nestedScrollViewInnerContentLabel);
                    innerContentLabel.setText(getString(R.string.repeats_label_bs));
                    scheduleLabel.setText(getString(R.string.repeats_bottom_sheet_current_item_label));
                    mDelayedShimmerLayout = rootView.findViewById(R.id.modalBottomSheetShimmerLayout);
                    ScheduleRepeatsModelBottomSheet.this.mModalBottomSheetLayout = rootView.findViewById(R.id.modalBottomSheetLayout);
                    mCurrentItem = rootView.findViewById(R.id.bottomSheetCurrentItem);

                    String currentRepeatsId = getArguments().getString("CURRENT_REPEATS_ID");
                    mCurrentItem.setTag(R.id.ID,null);
                    mCurrentItem.setText("");
                    selectedChipGroup.removeAllViews();

                    mChipGroup = rootView.findViewById(R.id.chipGroup);
                    mChipGroup.removeAllViews();
                    mTimeblockChipGroup = rootView.findViewById(R.id.chipGroupNestedScrollView);
                    mTimeblockChipGroup.removeAllViews();

                    String selectedRepeatTypeId = null;
                    String selectedRepeatUntilId = null;
                    String selectedTimeblockId = null;
                    String selectedSchedule = null;
                    String selectedTimeblock = null;
                    String selectedStartDateLabel = null;

                    if (getArguments() != null && currentRepeatsId != null) {
                        mCurrentItem.setTag(R.id.ID, currentRepeatsId);
                        String currentRepeats = getArguments().getString("currentRepeats");
                        mCurrentItem.setText(HtmlCompat.fromHtml(currentRepeats, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        mCurrentItem.setVisibility(View.GONE);

                        // The ID has up to three separator-joined parts. Three parts are repeat
                        // type, repeats-until and timeblock. Two parts are type and repeats-until
                        // when timeblocks are hidden, otherwise type and timeblock. One part is
                        // the type alone. Example: "W<sep>U" with timeblocks shown is read as type
                        // W and timeblock U.
                        String currentRepeatsIds[] = currentRepeatsId.split("#@708090123");
                        String timeblockSeparator = getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", "");
                        getString(R.string.REPEATS_UNTIL_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", "");
                        String currentRepeatsTexts[] = currentRepeats.split(timeblockSeparator);
                        // When the schedule part contains the repeat_start_date_separator text,
                        // the part before it is the schedule label. The part after it, with the
                        // font opener removed and trimmed, is the start date label.
                        String selectedStartDateText = getString(R.string.repeat_start_date_separator);

                        if (currentRepeatsIds.length == 3) {
                            //repeat type, repeat until and timeblock included
                            selectedRepeatTypeId = currentRepeatsIds[0];
                            selectedRepeatUntilId = currentRepeatsIds[1];
                            selectedTimeblockId = currentRepeatsIds[2];

                            //schedule has start date(optional)
                            if (currentRepeatsTexts[0].contains(selectedStartDateText)) {
                                selectedSchedule = currentRepeatsTexts[0].split(selectedStartDateText)[0];
                                selectedStartDateLabel = currentRepeatsTexts[0].split(selectedStartDateText)[1].replace("<font color=\"#918F87\">", "").trim();
                            } else {
                                selectedSchedule = currentRepeatsTexts[0];
                            }
                            //element - timeblock title
                            selectedTimeblock = currentRepeatsTexts[1];
                        } else if (!showTimeblocks && currentRepeatsIds.length == 2) {
                            selectedRepeatTypeId = currentRepeatsIds[0];
                            selectedRepeatUntilId = currentRepeatsIds[1];
                            //schedule has start date(optional)
                            if (currentRepeatsTexts[0].contains(selectedStartDateText)) {
                                selectedSchedule = currentRepeatsTexts[0].split(selectedStartDateText)[0];
                                selectedStartDateLabel = currentRepeatsTexts[0].split(selectedStartDateText)[1].replace("<font color=\"#918F87\">", "").trim();
                            } else {
                                selectedSchedule = currentRepeatsTexts[0];
                            }
                        } else if (currentRepeatsIds.length > 1) {
                            selectedRepeatTypeId = currentRepeatsIds[0];
                            selectedTimeblockId = currentRepeatsIds[1];

                            //schedule has start date(optional)
                            if (currentRepeatsTexts[0].contains(selectedStartDateText)) {
                                selectedSchedule = currentRepeatsTexts[0].split(selectedStartDateText)[0];
                                selectedStartDateLabel = currentRepeatsTexts[0].split(selectedStartDateText)[1].replace("<font color=\"#918F87\">", "").trim();
                            } else {
                                selectedSchedule = currentRepeatsTexts[0];
                            }
                            selectedTimeblock = currentRepeatsTexts[1];
                        } else {
                            selectedRepeatTypeId = currentRepeatsIds[0];

                            //schedule has start date(optional)
                            if (currentRepeatsTexts[0].contains(selectedStartDateText)) {
                                selectedSchedule = currentRepeatsTexts[0].split(selectedStartDateText)[0];
                                selectedStartDateLabel = currentRepeatsTexts[0].split(selectedStartDateText)[1].replace("<font color=\"#918F87\">", "").trim();
                            } else {
                                selectedSchedule = currentRepeatsTexts[0];
                            }

                        }

                        if (selectedRepeatTypeId != null && !selectedRepeatTypeId.isEmpty()) {
                            if (selectedRepeatUntilId != null && !selectedRepeatUntilId.isEmpty()) {
                                // A repeat with a repeats-until part gets a combined ID and the
                                // TYPE REPEAT_TYPE, separator, REPEAT_UNTIL. The list copy carries
                                // the same ID and TYPE rather than a SELECTED_ type, so the
                                // index-0 removals in onChipGroupChecked leave it in place.
                                Chip currentRepeatType = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedRepeatTypeId + "#@708090123" + selectedRepeatUntilId,"REPEAT_TYPE#@708090123REPEAT_UNTIL", selectedSchedule, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                                selectedChipGroup.addView(currentRepeatType,0);
                                Chip currentRepeatTypeCopy = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedRepeatTypeId + "#@708090123" + selectedRepeatUntilId,"REPEAT_TYPE#@708090123REPEAT_UNTIL", selectedSchedule, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                                mChipGroup.addView(currentRepeatTypeCopy,0);
                            } else {
                                Chip currentRepeatType = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedRepeatTypeId,"REPEAT_TYPE", selectedSchedule, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                                selectedChipGroup.addView(currentRepeatType,0);
                                Chip currentRepeatTypeCopy = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedRepeatTypeId,"REPEAT_TYPE", selectedSchedule, true,false,false,null,false, -1, getLayoutInflater(), null,null);
                                mChipGroup.addView(currentRepeatTypeCopy,0);
                            }
                        }

                        if (selectedTimeblockId != null && !selectedTimeblockId.isEmpty()) {
                            // Timeblock chips are made as in one-time mode, but the list copy
                            // keeps a TIME_BLOCK type. refreshChips therefore treats it like any
                            // other timeblock chip instead of dropping it at index 0.
                            Chip currentTimeblockType = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedTimeblockId, "TIME_BLOCK#@708090123" + getArguments().getString("CURRENT_SELECTED_TIMEBLOCK_START_TIME"), selectedTimeblock, true,true,false,null,false, -1, getLayoutInflater(), null,null);
                            styleTimeblockChip(currentTimeblockType);
                            selectedItemChipGroup.addView(currentTimeblockType);

                            Chip currentTimeblockTypeCopy = createChip(selectedItemChipGroup, R.layout.choice_chip_cutshape, selectedTimeblockId, "TIME_BLOCK#@708090123" + getArguments().getString("CURRENT_SELECTED_TIMEBLOCK_START_TIME"), selectedTimeblock, true,true,false,null,false, -1, getLayoutInflater(), null,null);
                            styleTimeblockChip(currentTimeblockTypeCopy);
                            mTimeblockChipGroup.addView(currentTimeblockTypeCopy,0);
                        }
                    }

                    // Reminder restore, done the same way as in the one-time branch.
                    if (getArguments().getString("currentReminders") != null && !getArguments().getString("currentReminders").isEmpty()) {
                        mSelectedReminderText.setVisibility(View.VISIBLE);
                        mStand.setVisibility(View.VISIBLE);
                        mToggleRemindMe.setTag("ignorecheck");
                        mToggleRemindMe.setChecked(true);
                        mToggleRemindMe.setTag("");
                        String currentReminderText = getArguments().getString("currentReminders");
                        mSelectedReminderText.setText(HtmlCompat.fromHtml(currentReminderText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    } else {
                        mSelectedReminderText.setVisibility(View.GONE);
                        mStand.setVisibility(View.GONE);
                        mToggleRemindMe.setChecked(false);
                        mSelectedReminderText.setText("");
                    }

                    // YEARLY is left out of the repeat types. REPEATS_ON_DATE sets
                    // repeatsUntilDate from its token, and the four picker-driven types get the
                    // full-screen icon.
                    if (mRepeatItems.isEmpty()) {
                        //load repeat types
                        mRepeatConfigLoadTask = new AppConfigLoadTask(getActivity(), false, ScheduleRepeatsModelBottomSheet.this);
                        SyncRecord config = new SyncRecord();
                        config.resourceId = "REPEAT_TYPE";
                        config.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                        mRepeatConfigLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
                    } else {
                        for (SyncRecord item : mRepeatItems) {
                            if (!"REPEATS_TYPE_YEARLY".equalsIgnoreCase(item.cursor)) {
                                if ("REPEATS_ON_DATE".equals(item.cursor)) {
                                    repeatsUntilDate = DateTimeUtils.parseNumber(item.token);
                                }
                                if (!"REPEATS_ON_DATE".equals(item.cursor) && !"REPEATS_EVERY_DAY_UNTIL".equals(item.cursor)
                                        && !"REPEATS_TYPE_WEEKLY".equals(item.cursor) && !"REPEATS_TYPE_MONTHLY".equals(item.cursor)) {
                                    addChip(mChipGroup, item.cursor, item.resourceId, item.etag, false, false, null, false, -1);
                                }
                                else {
                                    addChip(mChipGroup, item.cursor, item.resourceId, item.etag, false, false, null, true, R.drawable.full_screen_icon_selector);
                                }
                            }
                        }
                    }

                    // REPEAT_UNTIL records make no chips; they are only cached in
                    // mRepeatUntilItems for the repeats-until picker.
                    if (mRepeatUntilItems.isEmpty()) {
                        //load repeats until types
                        mRepeatUntilConfigLoadTask = new AppConfigLoadTask(getActivity(), false, ScheduleRepeatsModelBottomSheet.this);
                        SyncRecord config = new SyncRecord();
                        config.resourceId = "REPEAT_UNTIL";
                        config.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                        mRepeatUntilConfigLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
                    }

                    if (showTimeblocks) {
                        if (!mTimeBlockItems.isEmpty()) {
                            mTimeblockChipGroup.removeAllViews();
                            for (TimeblockItem item : mTimeBlockItems.values()) {
                                if ("ROLE_DEFAULT_LABEL".equals(item.labelType)) {
                                    if (roleId == -1 || item.ownerId == roleId) {
                                        addTimeblockChip(createChip(mTimeblockChipGroup, R.layout.choice_chip_cutshape, item.id, "TIME_BLOCK#@708090123" + item.startTime, AppUtils.formatTimeblockLabel(item.title, item.startTime, item.endTime, true), false, false, false, AppUtils.getIconName(EffectiveOne.getAppContext(), item.iconName, item.labelType), true, -1, getLayoutInflater(), null,null));
                                    }
                                } else {
                                    if (goalId == -1 || item.ownerId == goalId) {
                                        addTimeblockChip(createChip(mTimeblockChipGroup, R.layout.choice_chip_cutshape, item.id, "TIME_BLOCK#@708090123" + item.startTime, AppUtils.formatTimeblockLabel(item.title, item.startTime, item.endTime, true), false, false, false, AppUtils.getIconName(EffectiveOne.getAppContext(), item.iconName, item.labelType), true, -1, getLayoutInflater(), null,null));
                                    }
                                }
                            }
                        } else {
                            //fetch timeblocks
                            mTimeBlockLoadTask = new TimeBlockLoadTask(getActivity(), false, ScheduleRepeatsModelBottomSheet.this);
                            TimeblockItem timeBlock = new TimeblockItem();
                            timeBlock.goalId = goalId;
                            timeBlock.roleId = roleId;
                            timeBlock.filterId = -1;
                            mTimeBlockLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeBlock);
                        }
                    } else {
                        mTimeblockChipGroup.setVisibility(View.GONE);
                        mTimeblockChipGroup.removeAllViews();
                        mTimeBlockItems.clear();
                        mContentLabel.setVisibility(View.GONE);
                    }
                    if (showTimeblocks && (mContentLabel != null && mContentLabel.getVisibility() == View.GONE)) {
                        mContentLabel.setVisibility(View.VISIBLE);
                        mContentLabel.setText(R.string.timeblock_header);
                    }
                    mChipGroup.setOnCheckedChangeListener(new RepeatTypeChipListener(ScheduleRepeatsModelBottomSheet.this));

                    mTimeblockChipGroup.setOnCheckedChangeListener(new RepeatChipChangeListener(ScheduleRepeatsModelBottomSheet.this));

                    MaterialTextView currentRemindersText = rootView.findViewById(R.id.bottomSheetSelectedItemLabel);
                    currentRemindersText.setText(getString(R.string.repeats_bottom_sheet_selected_item_label));
                    NestedScrollView nestedScrollViewInner = rootView.findViewById(R.id.nestedScrollViewInner);
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
                    nestedScrollViewInner.setLayoutParams(params);
                    startDateText = rootView.findViewById(R.id.repeatsStartDate);
                    startDateText.setVisibility(View.VISIBLE);
                    AppCompatImageView startDateTextBtn = rootView.findViewById(R.id.repeatsStartDateBtn);
                    startDateTextBtn.setVisibility(View.VISIBLE);
                    // Clicks on the start date go to ScheduleRepeatsStartDateListener. A stored
                    // start date label is shown after the selected prefix, in the same form
                    // startDateHandler writes.
                    startDateText.setOnClickListener(new ScheduleRepeatsStartDateListener(ScheduleRepeatsModelBottomSheet.this));
                    if (selectedStartDateLabel != null) {
                        startDateText.setText(getString(R.string.repeat_start_date_text_selected) + " " + selectedStartDateLabel);
                    }

                    // The month calendar stays hidden in repeat mode, whatever showTimeblocks is.
                    mAppMonthView.setVisibility(View.GONE);
                }
            }
        });

        // Checking a button fires its listener, which builds the content. Setting the other button
        // to false does nothing, because both listeners act only on a check.
        if (getArguments() != null && getArguments().getBoolean("SHOW_REPEATS")) {
            oneTimeBtn.setChecked(false);
            repeatBtn.setChecked(true);
        } else {
            oneTimeBtn.setChecked(true);
            repeatBtn.setChecked(false);
        }

        View labelInfo = rootView.findViewById(R.id.nestedScrollViewInnerContentWarning);
        // The content warning shows only when the sheet is filtered to a goal or a role.
        if (goalId != -1 || roleId != -1) {
            labelInfo.setVisibility(View.VISIBLE);
        } else {
            labelInfo.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Greys out a timeblock chip, swaps its click handler for RefreshChipListener, drops any
     * selected-row chip with the same ID and puts the chip at or near the end of the timeblock
     * group.
     */
    public final void addTimeblockChip(Chip timeblockChip) {
        timeblockChip.setChipBackgroundColor(getResources().getColorStateList(R.color.item_separator_light));
        timeblockChip.setChipStrokeColor(getResources().getColorStateList(R.color.item_separator_light));
        timeblockChip.setTextColor(getResources().getColorStateList(R.color.item_separator_dark));
        timeblockChip.setChipIconTint(getResources().getColorStateList(R.color.item_separator_light));
        timeblockChip.setCloseIconTint(getResources().getColorStateList(R.color.item_separator_light));
        timeblockChip.setCloseIconVisible(false);
        timeblockChip.setOnClickListener(new RefreshChipListener());
        // Every selected-row child needs an ID tag here. Equal ID tags tie a greyed chip to its
        // selected copy, which is removed.
        for (int i = selectedItemChipGroup.getChildCount() - 1; i >= 0; i--) {
            View v = selectedItemChipGroup.getChildAt(i);
            if (v.getTag(R.id.ID).equals(timeblockChip.getTag(R.id.ID))) {
                selectedItemChipGroup.removeView(v);
            }
        }
        // total is read before removeView. A chip already among N children is therefore re-added
        // at index N-1, the last slot. An empty group gives index -1, which addView treats as
        // append. If the single child is the pinned SELECTED_TIME_BLOCK copy and the chip is not
        // in the group, the chip goes to index 1, after the copy.
        int total = mTimeblockChipGroup.getChildCount();
        mTimeblockChipGroup.removeView(timeblockChip);
        styleTimeblockChip(timeblockChip);
        int index = 0;
        if (total == 1) {
            View firstview = mTimeblockChipGroup.getChildAt(0);
            String type = firstview != null && firstview.getTag(R.id.TYPE) != null ? mTimeblockChipGroup.getChildAt(0).getTag(R.id.TYPE).toString() : "";
            if ("SELECTED_TIME_BLOCK".equals(type)) {
                index = total + 1;
            } else {
                index = total;
            }
        } else {
            index = total;
        }
        mTimeblockChipGroup.addView(timeblockChip, index - 1);
    }
    /**
     * Turns "first<sep>second" text into "second~first" and gives the chip full width, a 50 dp
     * height and 14 sp text, autosized between 10 and 14 sp on API 26 and up. Example: A<sep>B
     * becomes B~A. Text without the separator is only re-parsed as HTML, so styling a chip twice
     * does not swap the parts again.
     */
    public final void styleTimeblockChip(Chip timeblockChip) {
        String label = timeblockChip.getText().toString();
        String longLabel = "";

        if (timeblockChip.getText().toString().contains("#@708090123")) {
            String labels[] = timeblockChip.getText().toString().split("#@708090123");
            if (labels.length > 0) {
                label = labels[0];
            }
            if (labels.length > 1) {
                longLabel = labels[1];
            }
        }

        if (!longLabel.isEmpty()) {
            label = longLabel + "~" + label;
        }

        timeblockChip.setText(HtmlCompat.fromHtml(label, HtmlCompat.FROM_HTML_MODE_LEGACY));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, AppUtils.dpToPx(getContext(), 50.0F));
        timeblockChip.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            timeblockChip.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            timeblockChip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Cancels each load task that was created, interrupting its thread if it is running. Tasks
     * never started are null and skipped.
     */
    public final void cancelAsyncTasks() {
        if (mScheduleConfigLoadTask != null) {
            mScheduleConfigLoadTask.cancel(true);
        }
        if (mRepeatConfigLoadTask != null) {
            mRepeatConfigLoadTask.cancel(true);
        }
        if (mRepeatUntilConfigLoadTask != null) {
            mRepeatUntilConfigLoadTask.cancel(true);
        }
        if (mTimeBlockLoadTask != null) {
            mTimeBlockLoadTask.cancel(true);
        }
    }

    /**
     * Shows the inline month calendar with the current schedule's dates preselected and binds it
     * to a new CalendarStore. The initial dates are pushed into the selected row at once through
     * sendDatesMessage, and later changes arrive through a RepeatsSheetCallback subscribed to the
     * store.
     */
    public final void showCalendarSelection() {
        DateTime selectedDay = new DateTime();
        DateTime startDay = new DateTime();
        DateTime endDay = new DateTime();

        //preselect the dates of the current schedule
        String selectedRepeatTypeId = mCurrentItem.getTag(R.id.ID) != null ? mCurrentItem.getTag(R.id.ID).toString().split("#@708090123")[0] : "";
        String selectedSchedule = mCurrentItem.getText() != null && !mCurrentItem.getText().toString().isEmpty() ? mCurrentItem.getText().toString().split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", ""))[0].trim() : "";

        if (mCurrentItem != null && selectedRepeatTypeId != null && !selectedRepeatTypeId.isEmpty() && selectedSchedule != null && !selectedSchedule.isEmpty()) {
            try {
                String[] dateRange = null;
                Calendar firstDate = null;
                Calendar secondDate = null;
                if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(selectedRepeatTypeId)) {
                    dateRange = selectedSchedule.split(" - ");
                    if (dateRange != null && dateRange.length == 2) {
                        firstDate = DateTimeUtils.parseDisplayDate(dateRange[0]);
                        secondDate = DateTimeUtils.parseDisplayDate(dateRange[1]);
                        startDay = new DateTime(firstDate.getTimeInMillis());
                        endDay = new DateTime(secondDate.getTimeInMillis());
                        selectedDay = new DateTime(firstDate.getTimeInMillis());
                    } else if (dateRange != null && dateRange.length == 1) {
                        firstDate = DateTimeUtils.parseDisplayDate(dateRange[0]);
                        secondDate = firstDate;
                        startDay = new DateTime(firstDate.getTimeInMillis());
                        selectedDay = new DateTime(secondDate.getTimeInMillis());
                        endDay = startDay;
                    }
                } else {
                    firstDate = DateTimeUtils.getScheduleCalendarUtc(selectedRepeatTypeId);
                    secondDate = firstDate;
                    startDay = new DateTime(firstDate.getTimeInMillis());
                    selectedDay = new DateTime(secondDate.getTimeInMillis());
                    endDay = startDay;
                }
            } catch (Exception e) {
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        CustomizableCalendar appMonthView = mAppMonthView != null ? mAppMonthView : (CustomizableCalendar) rootView.findViewById(R.id.view_month);
        appMonthView.setVisibility(View.VISIBLE);
        final MaterialTextView errorMessage = rootView.findViewById(R.id.info_text);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(HtmlCompat.fromHtml(getString(R.string.activate_multidate_selection_info_text), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The day view holder is created once and reused by later calls.
        if (mCalendarDaysViewHolder == null) {
            mCalendarDaysViewHolder = new DayViewHolder(getActivity());
        }
        // Each call installs a new disposable container for the store subscription, and
        // shouldApplyRepeats disposes whichever one is current.
        datesDisposable = new CompositeDisposable();

        // Selectable days run from the start of today to the start of the day 700 days ahead.
        DateTime actualStartDate = new DateTime().withTimeAtStartOfDay();
        DateTime actualEndDate = new DateTime().plusDays(700).withTimeAtStartOfDay();
        WeekRange calendarData = new WeekRange(actualStartDate, actualEndDate);
        calendarData.startDay = startDay;
        calendarData.endDay = endDay;
        calendarData.weekendsOnly = false;
        calendarData.showToday = true;
        // repeatsUntilDate, parsed from a config token, becomes the calendar's firstDayOfWeek.
        calendarData.firstDayOfWeek = repeatsUntilDate;
        calendarData.selectedDay = selectedDay;

        CalendarStore calendarStore = CalendarStore.initWith(calendarData);
        mCalendarDaysViewHolder.bind(calendarData);
        // The preselected dates reach the selected row before the subscription is added, so they
        // show as soon as the calendar opens.
        sendDatesMessage(true, calendarStore);
        datesDisposable.add(calendarStore.asObservable().subscribe(new RepeatsSheetCallback(this, calendarData, calendarStore)));
        // bindModel runs once per calendar view, guarded by its viewInteractorInjected flag.
        if (!appMonthView.viewInteractorInjected) {
            appMonthView.bindModel(mCalendarDaysViewHolder);
        }

    }

    /**
     * Receives one config record per call from an AppConfigLoadTask. It adds a list chip where one
     * applies, caches the record in the list for its resourceId, then stops the shimmer and
     * reveals the content. cursor becomes the chip ID, token carries the number parsed into
     * repeatsUntilDate, and etag is kept in the cache.
     */
    @Override
    public final void showAppConfigServiceResults(String token, String cursor, String etag, String resourceId, int syncState, boolean dirty) {

        //wait until the sheet is attached
        while (isAdded() != true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                //ignore exception
            }
        }

        if ("SCHEDULE_TYPE".equals(resourceId)) {
            if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(cursor)) {
                repeatsUntilDate = DateTimeUtils.parseNumber(token);
                String label = AppUtils.getConfigLabel(cursor, null);
                addChip(mChipGroup, cursor, resourceId, label, false, false, null, true, R.drawable.full_screen_icon_selector);
            } else {
                String label = AppUtils.getConfigLabel(cursor, null);
                addChip(mChipGroup, cursor, resourceId, label, false, false, null, false, -1);
            }
            SyncRecord items = new SyncRecord();
            items.token = token;
            items.cursor = cursor;
            items.resourceId = resourceId;
            items.etag = etag;
            items.syncState = syncState;
            items.dirty = dirty;
            mScheduleItems.add(items);
        } else if ("REPEAT_TYPE".equals(resourceId)) {
            boolean showAny = false;

            // EVERY_DAY_UNTIL_DONE is dropped when timeblocks are hidden, and YEARLY is dropped in
            // every case. Dropped records are not cached either.
            if (!showTimeblocks && "REPEATS_EVERY_DAY_UNTIL_DONE".equals(cursor)) {
                showAny = true;
            }
            if (!showAny && !"REPEATS_TYPE_YEARLY".equalsIgnoreCase(cursor)) {
                if ("REPEATS_ON_DATE".equals(cursor)) {
                    repeatsUntilDate = DateTimeUtils.parseNumber(token);
                }
                if (!"REPEATS_ON_DATE".equals(cursor) && !"REPEATS_EVERY_DAY_UNTIL".equals(cursor)
                        && !"REPEATS_TYPE_WEEKLY".equals(cursor) && !"REPEATS_TYPE_MONTHLY".equals(cursor)) {
                    String label = AppUtils.getConfigLabel(cursor, null);
                    addChip(mChipGroup, cursor, resourceId, label, false, false, null, false, -1);
                }
                else {
                    String label = AppUtils.getConfigLabel(cursor, null);
                    addChip(mChipGroup, cursor, resourceId, label, false, false, null, true, R.drawable.full_screen_icon_selector);
                }
                SyncRecord items = new SyncRecord();
                items.token = token;
                items.cursor = cursor;
                items.resourceId = resourceId;
                items.etag = etag;
                items.syncState = syncState;
                items.dirty = dirty;
                mRepeatItems.add(items);
            }
        } else if ("REPEAT_UNTIL".equals(resourceId)) {
            // REPEAT_UNTIL records make no chip and are only cached.
            SyncRecord items = new SyncRecord();
            items.token = token;
            items.cursor = cursor;
            items.resourceId = resourceId;
            items.etag = etag;
            items.syncState = syncState;
            items.dirty = dirty;
            mRepeatUntilItems.add(items);
        }

        // Each result, of any type, stops the shimmer and reveals the content, so the sheet
        // appears with the first record.
        mDelayedShimmerLayout.stopShimmer();
        mModalBottomSheetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showAddNewTimeblockResult(long taskId, String completeText, String startTime, String startDate, String taskLabel, String taskNote, int taskPriority, boolean taskRemindMe, boolean taskCompleted, String assignedGoal, String assignedRole, int bumpPosition) {
        // startDate becomes the chip ID. taskLabel serves as the text and, after TIME_BLOCK and
        // the separator, as the TYPE suffix that openReminderSheet reads as a start time.
        if (selectedItemChipGroup != null) {
            addChip(selectedItemChipGroup, startDate, "TIME_BLOCK#@708090123" + taskLabel, taskLabel, true, false, null, false, -1);
        }
    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String taskId, String completeText, String startTime, String startDate, String taskLabel, int taskPriority, boolean taskRemindMe, boolean taskFavorite, boolean taskCompleted, boolean taskHasBlob, boolean taskHasGoal, String taskNote, int taskVersion, long assignedGoal, String assignedGoalName, String taskPreview, String taskSummary, BackupArchive itemArchive) {
        // Receives one timeblock per call from TimeBlockLoadTask and adds a chip only when the
        // owner filter passes. The chip text joins completeText and the formatted time with the
        // separator, which styleTimeblockChip turns into "time~title".
        if ("ROLE_DEFAULT_LABEL".equals(taskLabel)) {
            if (roleId == -1 || assignedGoal == roleId) {
                Chip timeblockChip = createChip(mTimeblockChipGroup, R.layout.choice_chip_cutshape, taskId, "TIME_BLOCK#@708090123" + startTime, completeText + "#@708090123" + AppUtils.formatTimeBlock(getContext(), startTime, startDate, false), false, false, false, AppUtils.getIconName(EffectiveOne.getAppContext(), assignedGoalName, taskLabel), true, -1, getLayoutInflater(), null,null);
                addTimeblockChip(timeblockChip);
            }
        } else {
            if (goalId == -1 || assignedGoal == goalId) {
                Chip timeblockChip = createChip(mTimeblockChipGroup, R.layout.choice_chip_cutshape, taskId, "TIME_BLOCK#@708090123" + startTime, completeText + "#@708090123" + AppUtils.formatTimeBlock(getContext(), startTime, startDate, false), false, false, false, AppUtils.getIconName(EffectiveOne.getAppContext(), assignedGoalName, taskLabel), true, -1, getLayoutInflater(), null,null);
                addTimeblockChip(timeblockChip);
            }
        }
        //save timeblock items
        TimeblockItem item = new TimeblockItem();
        // The item is cached whether or not the filter passed. startDate fills endTime,
        // assignedGoal fills ownerId and assignedGoalName fills iconName, the fields onCreateView
        // reads when it rebuilds chips from the cache.
        item.id = taskId;
        item.title = completeText;
        item.startTime = startTime;
        item.endTime = startDate;
        item.labelType = taskLabel;
        item.priority = taskPriority;
        item.favorite = taskFavorite;
        item.completed = taskCompleted;
        item.remindMe = taskRemindMe;
        item.hasBlob = taskHasBlob;
        item.ownerId = assignedGoal;
        item.iconName = assignedGoalName;
        item.archive = itemArchive;

        // Long.valueOf throws NumberFormatException for a non-numeric taskId.
        mTimeBlockItems.put(Long.valueOf(taskId), item);

    }

    /**
     * The remaining TimeblockView callbacks have empty bodies. This sheet reacts only to config
     * and timeblock load results and to new timeblocks.
     */
    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeblocks) {

    }

    @Override
    public final void showUpdateTimeblockResults(String taskId, int resultCode, long timeStamp) {

    }

    @Override
    public final void showDeleteTimeblockResults(String taskId, int resultCode) {

    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblocks) {

    }

    /**
     * The database, sync and notification callbacks below likewise do nothing in this sheet.
     */
    @Override
    public final void showRoomDataBaseDetails(String dbName, String dbVersion) {

    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long modifiedTime, String id, String errorMessage, String status) {

    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload systemState, String fileName) {

    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> items) {

    }
}
