/*
 * Builds a bottom sheet where the user picks a reminder type and, optionally, a reminder time from
 * chips. Each pick is copied as a chip into a "selected" group at the top of the sheet.
 * onCreateView restores an existing reminder from the fragment arguments, starts an asynchronous
 * load of the REMINDER_TYPE and REMINDER_TIME config entries, and shows a shimmer until
 * showAppConfigServiceResults adds those entries as chips. Checking the on-date type chip or the
 * custom-time chip opens a calendar or time picker dialog instead, and the picker's result returns
 * through the two Handler fields. The load task is cancelled when the sheet is cancelled or
 * dismissed.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.DateTimeUtils;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.Calendar;
import java.util.List;

import androidx.core.text.HtmlCompat;
import org.joda.time.DateTime;

public class ReminderModelBottomSheet extends BaseModelBottomSheet implements TimeblockView {
    /**
     * Formatted time text. It is set from the current clock when the custom-time chip is checked,
     * then replaced by the time picker's "setTime" result.
     */
    public String selectedTime;
    /**
     * Weekday number parsed from the parentType of the on-date config entry and passed to the
     * calendar picker; it stays 0 until that entry arrives.
     */
    public int selectedDay;
    /**
     * True only when the custom-time config entry's parentType is "YES". It chooses 24-hour or
     * 12-hour formatting for the initial time and is passed on to the time picker.
     */
    public boolean is24Hours;
    /**
     * Kept so that onCancel and onDismiss can cancel the load if it is still running.
     */
    public AppConfigLoadTask configLoadTask;
    public MaterialTextView headerLabel;
    public MaterialTextView currentItemLabel;
    public View rootView2;
    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout contentLayout;
    public ChipGroup typeChipGroup;
    public ChipGroup timeChipGroup;
    /**
     * Group that holds the chips the user has chosen, shown at the top of the sheet.
     */
    public ChipGroup selectedChipGroup3;
    /**
     * Fallback hour and minute when the time picker's result bundle lacks them.
     */
    public static final int DEFAULT_INDEX = 0;


    /**
     * Runs on the main thread with the calendar picker's result; the "datesSelected" text becomes
     * the chip label.
     */
    public Handler calendarResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            String selectedStartDate = bundle.getString("selectedStartDate");
            String selectedEndDate = bundle.getString("selectedEndDate");
            String datesSelected = bundle.getString("datesSelected");

            // A non-empty date text becomes a REMINDER_TYPE chip with id REMINDER_TYPE_ON_DATE,
            // inserted at index 0 so the type stays ahead of any time chip.
            if (selectedChipGroup3 != null && datesSelected != null && !datesSelected.isEmpty()) {
                Chip chip = createChip(selectedChipGroup3, R.layout.choice_chip_cutshape, "REMINDER_TYPE_ON_DATE",
                        "REMINDER_TYPE", datesSelected, true, false,
                        false, null, false, -1, getLayoutInflater(), null, null);

                selectedChipGroup.addView(chip,0);

            }
            // Clearing the check means the on-date chip can be checked again and fire the
            // listener. The listener ignores the NO_ID event that clearCheck produces.
            typeChipGroup.clearCheck();
        }
    };

    /**
     * Runs on the main thread with the time picker's result; only the formatted "setTime" string
     * is used for the chip.
     */
    public Handler timeResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int currentHour = bundle.getInt("currentHour", DEFAULT_INDEX);
            int currentMinute = bundle.getInt("currentMinute", DEFAULT_INDEX);
            selectedTime = bundle.getString("setTime");;

            // The custom time chip is appended at the end, so it follows the type chip that is
            // kept at index 0.
            if (selectedChipGroup3 != null && selectedTime != null && !selectedTime.isEmpty()) {
                addChip(selectedChipGroup3, "REMINDER_TIME_CUSTOM", "REMINDER_TIME", selectedTime, true,
                        false, null, false, -1);


            }
            // Unchecks the custom-time chip so it can be picked again, for the same reason as in
            // the calendar handler.
            timeChipGroup.clearCheck();
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {

        // Cancelling with interrupt keeps a pending load from delivering config entries into a
        // sheet that is closing; onDismiss does the same.
        if (configLoadTask != null) {
            configLoadTask.cancel(true);
        }

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (configLoadTask != null) {
            configLoadTask.cancel(true);
        }

        super.onDismiss(dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the layout; every view below is looked up inside it.
        rootView2 = super.onCreateView(inflater, container, savedInstanceState);

        selectedChipGroup3 = rootView2.findViewById(R.id.bottomSheetSelectedItem);
        ConstraintLayout selectAllLayout = rootView2.findViewById(R.id.switch_layout);
        selectAllLayout.setVisibility(View.GONE);

        headerLabel = rootView2.findViewById(R.id.nestedScrollViewContentLabel);
        MaterialTextView innerContentLabel = rootView2.findViewById(R.id.nestedScrollViewInnerContentLabel);

        innerContentLabel.setText(getString(R.string.reminder_day_label_bs));

        shimmerLayout = rootView2.findViewById(R.id.modalBottomSheetShimmerLayout);
        contentLayout = rootView2.findViewById(R.id.modalBottomSheetLayout);
        currentItemLabel = rootView2.findViewById(R.id.bottomSheetCurrentItem);

        // A CURRENT_REMINDER_ID argument means an existing reminder is being edited, so its
        // choices are restored as selected chips.
        String bundleID = getArguments() != null ? getArguments().getString("CURRENT_REMINDER_ID") : null;

        String[] idArray = null;
        String[] selectedArray = null;
        String selectedTypeId = null;
        String selectedType = null;

        // This local holds the restored time label only; the selectedTime field is left unchanged.
        String selectedTime = null;
        String selectedTimeId = null;
        if (getArguments() != null && bundleID != null) {
            currentItemLabel.setTag(R.id.ID, bundleID);
            // The reminder text is HTML. It is shown through the hidden label, whose ID tag and
            // text are read again in handleChipChecked when the on-date chip is checked.
            String currentBundle = getArguments().getString("currentReminders");;
            currentItemLabel.setText(HtmlCompat.fromHtml(currentBundle, HtmlCompat.FROM_HTML_MODE_LEGACY));
            currentItemLabel.setVisibility(View.GONE);
            // The reminder id holds the type id, optionally followed by the time id
            idArray = bundleID.split("#@708090123");

            // The label is split on the separator resource with its font tags removed. This gives
            // the type label at index 0 and the time label at index 1, matching the order of the
            // ids.
            selectedArray = currentBundle.split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                    .replace("<font color=\"#918F87\">", "").replace("</font>", ""));

            // Two ids restore both a type and a time chip; a single id restores only the type.
            if (idArray.length > 1) {
                selectedTypeId = idArray[0];
                selectedTimeId = idArray[1];
                selectedType = selectedArray[0];
                selectedTime = selectedArray[1];

            } else {
                selectedTypeId = idArray[0];
                selectedType = selectedArray[0];
            }

            if (selectedTypeId != null && !selectedTypeId.isEmpty()) {
                Chip selectedChip = createChip(selectedChipGroup3, R.layout.choice_chip_cutshape, selectedTypeId,
                        "REMINDER_TYPE", selectedType, true, false, false,
                        null, false, -1, getLayoutInflater(), null, null);

                // The type chip goes to index 0 so it stays first.
                selectedChipGroup.addView(selectedChip, 0);
            }
            if (selectedTimeId != null && !selectedTimeId.isEmpty()) {
                Chip selectedChip = createChip(selectedChipGroup3, R.layout.choice_chip_cutshape, selectedTimeId,
                        "REMINDER_TIME", selectedTime, true, false, false,
                        null, false, -1, getLayoutInflater(), null, null);

                // The time chip is appended after the type chip.
                selectedChipGroup3.addView(selectedChip);

            }

        }

        typeChipGroup = rootView2.findViewById(R.id.chipGroup);
        timeChipGroup = rootView2.findViewById(R.id.chipGroupNestedScrollView);
        // Content stays hidden behind the shimmer until the first config entry arrives in
        // showAppConfigServiceResults.
        contentLayout.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();

        // Each SyncRecord asks for one config type by its resourceId. Matching entries come back
        // one at a time through showAppConfigServiceResults on this view.
        configLoadTask = new AppConfigLoadTask(getActivity(), false, this);
        SyncRecord syncReminderType = new SyncRecord();
        syncReminderType.resourceId = "REMINDER_TYPE";
        syncReminderType.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        SyncRecord syncReminderTime = new SyncRecord();
        syncReminderTime.resourceId = "REMINDER_TIME";
        syncReminderTime.accountName = "LOAD_APP_CONFIG_BY_TYPE";

        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        configLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new SyncRecord[]{syncReminderType, syncReminderTime});

        if (headerLabel != null && headerLabel.getVisibility() == View.GONE) {
            headerLabel.setVisibility(View.VISIBLE);
            headerLabel.setText(R.string.time_header);
        }

        // The custom-time chip is created here with a full-screen icon rather than from config.
        // The config's REMINDER_TIME_CUSTOM entry only sets is24Hours.
        addChip(timeChipGroup, "REMINDER_TIME_CUSTOM", "REMINDER_TIME",
                getString(R.string.REMINDER_TIME_CUSTOM), false, false, null,
                true, R.drawable.full_screen_icon_selector);


        // A NO_ID event arrives when the check is cleared, for example by clearCheck in the
        // handlers, and is skipped so only real selections are handled.
        typeChipGroup.setOnCheckedChangeListener((ChipGroup.OnCheckedChangeListener) (chipGroup, checkedId) -> {
            if (checkedId != View.NO_ID) {
                handleChipChecked(chipGroup, checkedId);
            }
        });

        timeChipGroup.setOnCheckedChangeListener((ChipGroup.OnCheckedChangeListener) (chipGroup, checkedId) -> {
            if (checkedId != View.NO_ID) {
                handleChipChecked(chipGroup, checkedId);
            }
        });

        MaterialTextView labelDisplay = rootView2.findViewById(R.id.bottomSheetSelectedItemLabel);
        labelDisplay.setText(getString(R.string.reminder_bottom_sheet_selected_item_label));

        NestedScrollView innerContent = rootView2.findViewById(R.id.nestedScrollViewInner);
        // The inner scroll view fills the width and wraps its content height.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerContent.setLayoutParams(params);

        return rootView2;
    }

    /**
     * Handles a checked chip in either group. Ordinary chips are copied into the selected group.
     * The on-date and custom-time chips instead open a picker, whose handler adds the chip once a
     * value is chosen.
     */
    public void handleChipChecked(final ChipGroup chipGroup, final int checkedId) {

        // A visible error from an earlier attempt is cleared as soon as the user makes a new
        // choice.
        MaterialTextView errorMessage = rootView2.findViewById(R.id.errorMessage);
        if (errorMessage != null && errorMessage.getVisibility() == View.VISIBLE) {
            errorMessage.setVisibility(View.GONE);
            errorMessage.setText("");
        }
        if (chipGroup != null &&  selectedChipGroup3 != null) {
            Chip chip = chipGroup.findViewById(checkedId);
            // In single-selection groups, a selected chip with the same TYPE tag is removed first,
            // so the new type or time replaces the old one.
            if (chipGroup.isSingleSelection()) {
                int chipSize = selectedChipGroup3.getChildCount();
                for (int ix = 0; ix < chipSize; ix++) {
                    View view = selectedChipGroup.getChildAt(ix);

                    if (view instanceof Chip) {
                        String currentTagName = view.getTag(R.id.TYPE).toString();
                        if(chip.getTag(R.id.TYPE).toString().equals(currentTagName)){
                            selectedChipGroup.removeView(view);
                        }
                    }
                }
            }
            String checkedItemId = "";
            if (chip.getTag(R.id.ID) != null) {
                checkedItemId = chip.getTag(R.id.ID).toString();
            }

            String checkedItemType = "";
            if (chip.getTag(R.id.TYPE) != null) {
                checkedItemType = chip.getTag(R.id.TYPE).toString();
            }

            // The copy carries the checked chip's ID tag, TYPE tag and text.
            Chip mChip = createChip(selectedChipGroup3, R.layout.choice_chip_cutshape, checkedItemId,
                    checkedItemType, chip.getText().toString(), true, false,
                    false, null, false, -1, getLayoutInflater(), null, null);

            // The two picker ids are not added here, because their chip text is only known after
            // the picker returns.
            if(!"REMINDER_TYPE_ON_DATE".equalsIgnoreCase(checkedItemId)
                    && !"REMINDER_TIME_CUSTOM".equalsIgnoreCase(checkedItemId)) {
                // Type chips go to index 0 and time chips are appended, which keeps the type
                // first.
                if("REMINDER_TYPE".equalsIgnoreCase(chip.getTag(R.id.TYPE).toString())) {
                    selectedChipGroup.addView(mChip,0);
                }else {
                    selectedChipGroup3.addView(mChip);
                }
            }

            // Computes the calendar picker's opening date and its min and max dates, which all
            // default to now.
            if ("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(checkedItemId)){
                DateTime current = new DateTime();
                DateTime min = new DateTime();
                DateTime max = new DateTime();

                String checkedMainType = "";
                if (currentItemLabel.getTag(R.id.ID) != null) {
                    // The first part of the stored reminder id is the type id of the reminder
                    // being edited.
                    checkedMainType = currentItemLabel.getTag(R.id.ID).toString().split("#@708090123")[0];
                }

                String dateSegments = "";
                if (currentItemLabel.getText() != null
                        && !currentItemLabel.getText().toString().isEmpty()) {
                    // The first text segment is the type label; for an on-date reminder this holds
                    // one date or a "from - to" range.
                    dateSegments = currentItemLabel.getText().toString()
                            .split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                                    .replace("<font color=\"#918F87\">", "")
                                    .replace("</font>", ""))[0].trim();
                }


                try {
                    if (currentItemLabel != null && checkedMainType != null && !checkedMainType.isEmpty()
                            && dateSegments != null && !dateSegments.isEmpty()) {
                        Calendar mCurrent;
                        // For an existing on-date reminder, "A - B" gives min A and max B and
                        // opens at A, while a single date A gives min, max and opening date A. Any
                        // other existing type takes its date from DateTimeUtils.getReminderDate.
                        if ("REMINDER_TYPE_ON_DATE".equals(checkedMainType)) {
                            String[] splitDateSegments = dateSegments.split(" - ");
                            if (splitDateSegments != null && splitDateSegments.length == 2) {
                                Calendar mFrom = DateTimeUtils.parseMediumDateLocal(splitDateSegments[0]);
                                Calendar mTo = DateTimeUtils.parseMediumDateLocal(splitDateSegments[1]);

                                min = new DateTime(mFrom.getTimeInMillis());
                                max = new DateTime(mTo.getTimeInMillis());

                                mCurrent = mFrom;

                            } else if (splitDateSegments != null && splitDateSegments.length == 1) {
                                mCurrent = DateTimeUtils.parseMediumDateLocal(splitDateSegments[0]);
                                min = new DateTime(mCurrent.getTimeInMillis());
                                max = min;
                            } else {
                                mCurrent = null;
                            }

                        } else {
                            mCurrent = DateTimeUtils.getReminderDate(checkedMainType);
                            min = new DateTime(mCurrent.getTimeInMillis());
                            max = min;

                        }

                        if (mCurrent != null) {
                            current = new DateTime(mCurrent.getTimeInMillis());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }

                // The chosen date comes back through calendarResultHandler.
                CalendarPickerDialogFragment datePickerFragment =
                        new CalendarPickerDialogFragment(calendarResultHandler, false, selectedDay, current, min, max);
                datePickerFragment.show(getActivity().getSupportFragmentManager(), "calendar_picker");

            }

            // Prepares the time picker with the current time as its starting value.
            if ("REMINDER_TIME_CUSTOM".equalsIgnoreCase(checkedItemId)){

                Calendar calendar = DateTimeUtils.getNow();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                // The minute is padded, for example 5 becomes "05"; Integer.valueOf turns it back
                // into 5 for the picker bundle.
                String currentMinute = DateTimeUtils.padTwoDigits(calendar.get(Calendar.MINUTE));
                String AmPmMarker = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

                if (is24Hours) {
                    selectedTime = currentHour + ":" + currentMinute;
                } else {
                    // The padded 12-hour value goes through Integer.valueOf, so any leading zero
                    // is dropped before the minutes and the AM or PM marker are added.
                    selectedTime = Integer.valueOf(DateTimeUtils.padHour12(currentHour)) + ":" + currentMinute + " " + AmPmMarker;
                }

                Fragment newFragment = null;
                Bundle extraData = new Bundle();
                extraData.putInt("currentHour", currentHour);
                extraData.putInt("currentMinute", Integer.valueOf(currentMinute));
                extraData.putBoolean("is24Hours", is24Hours);

                // The picker is added by a fragment transaction and returns its result through
                // timeResultHandler.
                newFragment = new TimepickerDialogFragment(this.timeResultHandler, false, false);
                newFragment.setArguments(extraData);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(newFragment, "time_picker");
                fragmentTransaction.commit();
            }

        }
    }
    /**
     * When a chip is unchecked, every selected chip with the same ID tag is removed. The loop runs
     * backwards so that removing a view does not shift children it has yet to visit.
     */
    @Override
    public void bindTopSection(final View view) {

        if (!(view instanceof Chip)) return;

        Chip chip = (Chip) view;

        if (!chip.isChecked()) {

            // Only remove the selected chip
            int chipSize = selectedChipGroup3.getChildCount();
            for (int ix = chipSize-1; ix >= 0; ix--) {
                View childView = selectedChipGroup3.getChildAt(ix);

                Object currentId = childView.getTag(R.id.ID);
                if (currentId.equals(view.getTag(R.id.ID))) {
                    selectedChipGroup3.removeView(childView);
                }
            }

        }

    }

    /**
     * Clears the checks in both option groups; the passed view is not consulted.
     */
    @Override
    public void bindBottomSection(final View view) {

        // Clear everything
        if(typeChipGroup != null) {
            typeChipGroup.clearCheck();
        }
        if(timeChipGroup != null) {
            timeChipGroup.clearCheck();
        }


    }
    /**
     * Called once per loaded config entry. daysOfTheWeekId names the config type and configId the
     * entry. parentType carries extra data: the weekday for the on-date type and "YES" for a
     * 24-hour clock on the custom-time entry. The location type adds no chip. Every call hides the
     * shimmer and shows the content, so the first entry to arrive reveals the sheet.
     */
    @Override
    public void showAppConfigServiceResults(String parentType, String configId, String value, String daysOfTheWeekId, int resultCode, boolean isFullScreen) {
        if("REMINDER_TYPE".equals(daysOfTheWeekId)){
            if("REMINDER_TYPE_ON_DATE".equals(configId)){
                selectedDay = DateTimeUtils.parseWeekdayNumber(parentType);
                addChip(typeChipGroup, configId, daysOfTheWeekId, value, false, false, null,
                        true, R.drawable.full_screen_icon_selector);
            }else if("REMINDER_TYPE_LOCATION".equals(configId)){
                // do nothing...
            }else {
                addChip(typeChipGroup, configId, daysOfTheWeekId, value, false, false, null,
                        false, -1);
            }
        }else if("REMINDER_TIME".equals(daysOfTheWeekId)){
            if("REMINDER_TIME_CUSTOM".equals(configId)){
                is24Hours = "YES".equals(parentType);
            }else {
                addChip(timeChipGroup, configId, daysOfTheWeekId, value, false, false, null,
                        false, -1);
            }
        }
        shimmerLayout.hideWithDelay();
        contentLayout.setVisibility(View.VISIBLE);
    }
    /**
     * This and the remaining TimeblockView callbacks have no work to do in this sheet.
     */
    @Override
    public void showDeleteTimeblockResults(String timeblockResponse, int resultCode) {

    }
    @Override
    public void showUpdateTimeblockResults(String timeblockResponse, int resultCode, long retVal) {

    }
    @Override
    public void showAddNewTimeblockResult(long retVal, String dayOfTheWeek, String startDate, String endDate, String startTime, String endTime, int sortOrder, boolean isAllDay, boolean isAlertSet, String timeblocksResult, String timeblocksFormat, int resultCode) {

    }
    @Override
    public void showTimeblockAppConfigServiceResults(String txtSyncResponse, String langISO1, String confTypeId, String langTypeId, String langId, int langVersion, boolean isCustomSelected, boolean isOnLine, boolean ignoreDataRecordVersion, boolean ignoreSkippedRecords, boolean ignoreFailedRecords, String dataValidationReason, int recordsSkipped, long totalRecordCount, String mAppVersion, String mDetectedBackupPath, String backupDetails, BackupArchive mDetectedBackup) {

    }
    @Override
    public void showAllTimeblocks(List<TimeblockItem> fullListWithMarkers) {

    }
    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblockHits) {

    }
    @Override
    public void showConfigAddUpdateDeleteStatus(long retVal, String transactionType, String parentType, String mOperationFailedMessage) {

    }
    @Override
    public void showRoomDataBaseDetails(String txtJSONBackup, String dataValidationReason) {

    }

    @Override
    public void applyNotificationSettings(final List<SyncRecord> settings) {

    }
    @Override
    public void mergeAndUploadDatabase(SyncPayload downloadedPayload, String colString) {

    }
}
