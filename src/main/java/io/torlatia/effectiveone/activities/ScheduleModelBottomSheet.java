/*
 * A bottom sheet for picking a schedule type and time blocks. onCreateView seeds the selected-item
 * chip group from the arguments and starts two AsyncTasks. Their TimeblockView callbacks fill
 * chipGroup with schedule types and nestedChipGroup with time blocks. Checking a chip in either
 * group goes through handleChipChecked, which copies it into the selected group. The custom-day
 * chip instead opens a calendar picker, whose result comes back as a Message to
 * dateSelectionHandler and is added there. Cancelling or dismissing the sheet cancels both tasks.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import org.joda.time.DateTime;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;
import app.tasks.TimeBlockLoadTask;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Schedule Bottom Sheet.
 */
public class ScheduleModelBottomSheet extends BaseModelBottomSheet implements TimeblockView {

    public static final int ZERO_VALUE = 0;

    /**
     * Set in showAppConfigServiceResults by parsing the custom-day entry's textTag with
     * DateTimeUtils.parseWeekdayNumber, and passed to the calendar picker. It stays 0 until that
     * entry has arrived.
     */
    public int customDayValue;
    /**
     * The view returned by the base class's onCreateView. It is null until onCreateView runs, and
     * handleChipChecked looks views up through it.
     */
    public View rootView5;
    public ChipGroup chipGroup;
    public ChipGroup nestedChipGroup;
    public MaterialTextView contentLabel;
    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout modalLayout;
    public MaterialTextView currentItemText;
    /**
     * Holds the chips for the current selection. Chips are matched by their R.id.ID tag when
     * unchecked and by their R.id.TYPE tag when replaced.
     */
    public ChipGroup selectedItemGroup;
    /**
     * Both task references are kept so that onCancel and onDismiss can cancel work still running.
     */
    public AppConfigLoadTask configLoadTask;
    public TimeBlockLoadTask timeblockLoadTask;

    /**
     * Handler to handle Selected Date.
     */
    public Handler dateSelectionHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs this sheet, so
        // handleMessage runs on that thread.
        @Override
        public final void handleMessage(Message msg) {
            String dateDescription = null;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                bundle.getString("selectedStartDate");
                bundle.getString("selectedEndDate");
                // Only datesSelected is used, as the chip text. The start and end date strings are
                // read and not kept.
                final String datesSelected = bundle.getString("datesSelected");
                dateDescription = datesSelected;
            }
            //Near Chip Group
            if (selectedItemGroup != null) {
                // A missing or empty description adds no chip, but the check in chipGroup is still
                // cleared below.
                if (dateDescription != null && !dateDescription.isEmpty()) {
                    addChip(selectedItemGroup, "SCHEDULE_TYPE_CUSTOM_DAY", "SCHEDULE_TYPE", dateDescription,
                        true, false, null, false, -1);
                }
            }
            // Clearing the check lets the custom-day chip be checked again to reopen the picker.
            // The listeners return early on View.NO_ID, so this does not call handleChipChecked
            // again.
            chipGroup.clearCheck();
        }
    };

    /**
     * Runs when a chip changes. If it is a Chip that is now unchecked, every chip in
     * selectedItemGroup whose R.id.ID tag equals its tag is removed.
     */
    @Override
    public final void bindTopSection(View childAt) {
        if (childAt instanceof Chip && !((Chip) childAt).isChecked()) {
            int childCount = selectedItemGroup.getChildCount();
            // Just iterate from back or list size could change on multiple remove
            for (int i = childCount - 1; i >= 0; i--) {
                View childAt2 = selectedItemGroup.getChildAt(i);
                if (childAt2.getTag(R.id.ID).equals(childAt.getTag(R.id.ID))) {
                    selectedItemGroup.removeView(childAt2);
                }
            }
        }
    }

    /**
     * Both groups are null-checked because they are assigned only in onCreateView.
     */
    @Override
    public final void bindBottomSection(View childAt) {
        if (chipGroup != null) {
            chipGroup.clearCheck();
        }
        if (nestedChipGroup != null) {
            nestedChipGroup.clearCheck();
        }
    }

    /**
     * Reacts to a check in chipGroup or nestedChipGroup. It hides any error, replaces same-type
     * chips in the selection when the group is single-selection, and adds a copy of the checked
     * chip. For the custom-day chip it opens the calendar picker instead.
     */
    public final void handleChipChecked(ChipGroup group, int checkedId) {
        Chip chip = null;
        Chip newChip = null;

        // Any visible error message is hidden and emptied as soon as the user picks something new.
        final MaterialTextView errorText = (MaterialTextView) rootView5.findViewById(R.id.errorMessage);
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }

        if (group != null && selectedItemGroup != null) {
            chip = (Chip) group.findViewById(checkedId);
            //Check Single Selection i.e. SCHEDULE_TYPE
            if(group.isSingleSelection()) {
                //Remove Chip added in UI for the same type
                final int childCount = selectedItemGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View childAt = selectedChipGroup.getChildAt(i);
                    if (childAt instanceof Chip) {
                        final String typeSelected = chip.getTag(R.id.TYPE).toString();
                        if (typeSelected.equalsIgnoreCase(childAt.getTag(
                            R.id.TYPE).toString())) {
                            selectedChipGroup.removeView(childAt);
                        }
                    }
                }
            }
            // A missing ID or TYPE tag becomes an empty string, so the comparisons below simply do
            // not match.
            final String chipTag = chip.getTag(R.id.ID) != null ? chip.getTag(R.id.ID).toString() : "";
            final String typeTag = chip.getTag(R.id.TYPE) != null ? chip.getTag(R.id.TYPE).toString() : "";
            //Near Chip Group
            newChip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, chipTag,  typeTag, chip.getText().toString(), true, false, false, null,
                false, -1, this.getLayoutInflater(), null, null);
            // Custom-day and custom time block chips are not copied here. The custom-day chip is
            // added by dateSelectionHandler only after dates are picked.
            if (!"SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(chipTag) && !"TIME_BLOCK_CUSTOM".equalsIgnoreCase(chipTag)) {
                if ("SCHEDULE_TYPE".equalsIgnoreCase(chip.getTag(R.id.TYPE).toString())) {
                    // The schedule type is inserted at index 0 so it leads; other types are
                    // appended after it.
                    selectedChipGroup.addView(newChip, 0);// Schedule Type goes first.
                } else {
                    selectedItemGroup.addView(newChip);
                }
            }
            if ("SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(chipTag)) {
                // All three bounds default to now. They stay that way when there is no current
                // schedule, when its format is not recognised, or when parsing throws.
                DateTime displayedCalendarBounds = new DateTime();
                DateTime selectedStartCalendarBounds = new DateTime();
                DateTime selectedEndCalendarBounds = new DateTime();
                String currentScheduleId = "";
                if (currentItemText.getTag(R.id.ID) != null) {
                    // The ID tag may hold a schedule id and a time block id joined by this
                    // separator; only the part before it is the schedule id. A tag with no
                    // separator is used whole.
                    currentScheduleId = (currentItemText.getTag(R.id.ID) + "").split("#@708090123")[0];
                }
                String currentSchedule = "";
                if (currentItemText.getText() != null && !TextUtils.isEmpty(currentItemText.getText())) {
                    // The text was set through HtmlCompat.fromHtml, so it holds no markup. The
                    // separator resource therefore has its font tags stripped before splitting,
                    // and the first part, trimmed, is the schedule text.
                    currentSchedule = currentItemText.getText().toString().split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                        .replace("<font color=\"#918F87\">", "").replace("</font>", ""))[0].trim();
                }
                try {
                    if (currentScheduleId != null && !currentScheduleId.isEmpty()) {
                        if (currentSchedule != null && !currentSchedule.isEmpty()) {
                            if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(currentScheduleId)) {
                                // A range such as "start - end" gives two parts: the start and end
                                // bounds, with the calendar opened at the start. A single date
                                // gives equal start and end. Any other count keeps the defaults.
                                final String[] startEndArray = currentSchedule.split(" - ");
                                if (startEndArray != null && startEndArray.length == 2) {
                                    final Calendar selectedStartCalendar = DateTimeUtils.parseMediumDateLocal(startEndArray[0]);
                                    final Calendar selectedEndCalendar = DateTimeUtils.parseMediumDateLocal(startEndArray[1]);
                                    selectedStartCalendarBounds = new DateTime(selectedStartCalendar.getTimeInMillis());
                                    selectedEndCalendarBounds = new DateTime(selectedEndCalendar.getTimeInMillis());
                                    displayedCalendarBounds = new DateTime(selectedStartCalendar.getTimeInMillis());
                                } else if (startEndArray != null && startEndArray.length == 1) {
                                    final Calendar selectedDateCalendar = DateTimeUtils.parseMediumDateLocal(startEndArray[0]);
                                    selectedStartCalendarBounds = new DateTime(selectedDateCalendar.getTimeInMillis());
                                    selectedEndCalendarBounds = selectedStartCalendarBounds;
                                    displayedCalendarBounds = new DateTime(selectedDateCalendar.getTimeInMillis());
                                }
                            } else {
                                // A non-custom schedule id is turned into a single date by
                                // DateTimeUtils.getScheduleCalendar, used as both start and end.
                                final Calendar selectedDateCalendar = DateTimeUtils.getScheduleCalendar(currentScheduleId);
                                selectedStartCalendarBounds = new DateTime(selectedDateCalendar.getTimeInMillis());
                                selectedEndCalendarBounds = selectedStartCalendarBounds;
                                displayedCalendarBounds = new DateTime(selectedDateCalendar.getTimeInMillis());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is printed and reported to Crashlytics. The picker still
                    // opens, using whatever bounds were assigned before the exception.
                    e.printStackTrace();
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
                // The picker receives dateSelectionHandler, so the chosen dates come back as a
                // Message and are turned into a chip there. customDayValue is whatever
                // showAppConfigServiceResults last stored.
                final CalendarPickerDialogFragment calDialog = new CalendarPickerDialogFragment(this.dateSelectionHandler, true,
                    customDayValue, displayedCalendarBounds, selectedStartCalendarBounds, selectedEndCalendarBounds);

                // The sheet must still be attached to an activity here, since getActivity() is
                // used to reach its fragment manager.
                calDialog.show(this.getActivity().getSupportFragmentManager(), "calendar_picker");
            }
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the worker thread. Under AsyncTask rules, a cancelled task
        // calls onCancelled instead of onPostExecute.
        if (configLoadTask != null) {
            configLoadTask.cancel(true);
        }
        if (timeblockLoadTask != null) {
            timeblockLoadTask.cancel(true);
        }
        super.onCancel(dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView5 = super.onCreateView(inflater, container, savedInstanceState);

        selectedItemGroup = (ChipGroup) rootView5.findViewById(R.id.bottomSheetSelectedItem);

        ((MaterialTextView) rootView5.findViewById(R.id.bottomSheetSelectedItemLabel))
            .setText(getString(R.string.schedule_bottom_sheet_selected_item_label));
        ((MaterialTextView) rootView5.findViewById(R.id.bottomSheetCurrentItemLabel))
            .setText(getString(R.string.schedule_bottom_sheet_current_item_label));

        contentLabel = (MaterialTextView) rootView5.findViewById(R.id.nestedScrollViewContentLabel);
        MaterialTextView bottomSheetHeader = (MaterialTextView) rootView5.findViewById(R.id.nestedScrollViewInnerContentLabel);
        bottomSheetHeader.setText(getString(R.string.schedule_day_label));

        NestedScrollView nestedScrollView = (NestedScrollView) rootView5.findViewById(R.id.nestedScrollViewInner);
        // The scroll view is given new constraint layout params: full width, and height that wraps
        // its content.
        nestedScrollView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        shimmerLayout = (DelayedShimmerLayout) rootView5.findViewById(R.id.modalBottomSheetShimmerLayout);
        modalLayout = (ConstraintLayout) rootView5.findViewById(R.id.modalBottomSheetLayout);

        currentItemText = (MaterialTextView) rootView5.findViewById(R.id.bottomSheetCurrentItem);

        // CURRENT_SCHEDULE_ID and currentSchedule are read together. When the id is present,
        // currentSchedule must be present too, because it is parsed as HTML and split below.
        final String currentScheduleId = getArguments() != null ? getArguments().getString("CURRENT_SCHEDULE_ID") : null;
        if (getArguments() != null && currentScheduleId != null) {
            currentItemText.setTag(R.id.ID, currentScheduleId);
            final String currentSchedule = getArguments().getString("currentSchedule");
            // The text stays hidden, but handleChipChecked later reads it and its ID tag to seed
            // the calendar bounds.
            currentItemText.setText(HtmlCompat.fromHtml(currentSchedule, HtmlCompat.FROM_HTML_MODE_LEGACY));
            currentItemText.setVisibility(View.GONE);

            String id1 = null, id2 = null;
            String v1 = null, v2 = null;
            // Ids are split on the same separator handleChipChecked uses, and the displayed values
            // are split on the markup-free separator. When two ids are present, the text is
            // expected to have at least two parts.
            final String[] schedules = currentScheduleId.split("#@708090123");
            final String timeBlockSeparator = getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                .replace("<font color=\"#918F87\">", "").replace("</font>", "");
            final String[] values = currentSchedule.split(timeBlockSeparator);
            if (schedules.length > 1) {
                //Schedule and Time Block Id or Value
                id1 = schedules[0];
                id2 = schedules[1];
                v1 = values[0];
                v2 = values[1];
            } else {
                id1 = schedules[0];
                //id2 is timeblock id i.e. null
                v1 = values[0];
            }
            if (id1 != null && !id1.isEmpty()) {
                final Chip chip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, id1, "SCHEDULE_TYPE", v1, true, false, false,
                    null, false, -1, this.getLayoutInflater(), null, null);
                // The current schedule type chip is placed first, the same as a newly checked type
                // in handleChipChecked.
                selectedChipGroup.addView(chip, 0);// Schedule Type goes first.
            }
            if (id2 != null && !id2.isEmpty()) {
                final Chip timeBlockChip = createChip(selectedItemGroup, R.layout.choice_chip_cutshape, id2, "TIME_BLOCK", v2, true, false, false,
                    null, false, -1, this.getLayoutInflater(), null, null);
                selectedItemGroup.addView(timeBlockChip);
            }
        }

        chipGroup = (ChipGroup) rootView5.findViewById(R.id.chipGroup);
        nestedChipGroup = (ChipGroup) rootView5.findViewById(R.id.chipGroupNestedScrollView);

        // The content stays hidden behind the shimmer until showAppConfigServiceResults first
        // runs.
        modalLayout.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();
        // The request record has resourceId set to SCHEDULE_TYPE and accountName set to
        // LOAD_APP_CONFIG_BY_TYPE, and this sheet is passed as the callback view.
        configLoadTask = new AppConfigLoadTask(this.getActivity(), false, this);
        final SyncRecord item = new SyncRecord();
        item.resourceId = "SCHEDULE_TYPE";
        item.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        // THREAD_POOL_EXECUTOR lets the two tasks run in parallel instead of queueing on
        // AsyncTask's default serial executor.
        configLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);

        timeblockLoadTask = new TimeBlockLoadTask(this.getActivity(), false, this);
        final TimeblockItem timeblockItem = new TimeblockItem();
        // An empty TimeblockItem is passed as the request to the time block task.
        timeblockLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeblockItem);

        //Header
        if (contentLabel != null && contentLabel.getVisibility() == View.GONE) {
            contentLabel.setVisibility(View.VISIBLE);
            contentLabel.setText(R.string.timeblock_header);
        }

        // View.NO_ID arrives when a check is cleared, for example by clearCheck in
        // dateSelectionHandler or bindBottomSection. Such events are ignored so that only a real
        // check reaches handleChipChecked.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId == View.NO_ID) {
                    return;
                }
                handleChipChecked(group, checkedId);
            }
        });
        nestedChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId == View.NO_ID) {
                    return;
                }
                handleChipChecked(group, checkedId);
            }
        });
        return rootView5;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (configLoadTask != null) {
            configLoadTask.cancel(true);
        }
        if (timeblockLoadTask != null) {
            timeblockLoadTask.cancel(true);
        }
        super.onDismiss(dialog);
    }

    /**
     * Only SCHEDULE_TYPE entries become chips in chipGroup. The custom-day entry also gets the
     * full-screen icon, and its textTag sets customDayValue. Every call hides the shimmer and
     * shows the content, whatever the type.
     */
    @Override
    public final void showAppConfigServiceResults(String textTag, String textId, String chipText, String configTypeCode,
                                            int shortOrderInt, boolean flag) {
        if ("SCHEDULE_TYPE".equals(configTypeCode)) {
            if("SCHEDULE_TYPE_CUSTOM_DAY".equals(textId)) {
                customDayValue = DateTimeUtils.parseWeekdayNumber(textTag);
                addChip(chipGroup, textId, configTypeCode, chipText, false, false, null,
                    true, R.drawable.full_screen_icon_selector);
            } else {
                addChip(chipGroup, textId, configTypeCode, chipText, false, false, null,
                    false, -1);
            }
        }
        shimmerLayout.hideWithDelay();
        modalLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String textId, String startTime, String endTime,
                                                     String statement, String description, int howMuchMoney, boolean repeatM,
                                                     boolean repeatTu, boolean repeatW, boolean repeatTh, boolean repeatF,
                                                     String repeatUntil, int sortOrder, long id, String textTag, String chipText,
                                                     String timePickerTag, BackupArchive appConfigBackupArchive) {
        // The chip label is built by AppUtils.appendTimeBlock from the start time, end time and
        // statement. textId becomes the chip's ID, with type TIME_BLOCK.
        String value = AppUtils.appendTimeBlock(startTime, endTime, statement, true);
        addChip(nestedChipGroup, textId, "TIME_BLOCK", value, false, false, null,
            false, -1);
    }

    @Override
    public final void showAddNewTimeblockResult(long rowId, String message, String statement, String configTypeCode, String chipText,
                                          String offerMessage, int addedTimeBlockId, boolean canAddTimeBlock,
                                          boolean showSchedule, String searchQueryHint, String timeBlockTypeResourceId, int leadTime) {
        //Near Chip Group
        if (selectedItemGroup != null) {
                // The new time block goes straight into the selection with configTypeCode as its
                // ID. An unchecked chip with the same ID tag would later remove it in
                // bindTopSection.
                addChip(selectedItemGroup, configTypeCode, "TIME_BLOCK", chipText,
                    true, false, null, false, -1);
        }
    }


    /**
     * This and the remaining TimeblockView callbacks below are empty, so their results are ignored
     * by this sheet.
     */
    @Override
    public final void showUpdateTimeblockResults(String message, int updatedTimeId, long id) {
    }

    @Override
    public final void showDeleteTimeblockResults(String message, int deletedTimeId) {
    }


    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblockItemList) {
    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeblockItemList) {
    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload syncPayload, String latestBackupAuthToken) {
    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> syncRecord) {
    }

    @Override
    public final void showRoomDataBaseDetails(String tableName, String tableValue) {
    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long id, String message, String statement, String type) {
    }
}
