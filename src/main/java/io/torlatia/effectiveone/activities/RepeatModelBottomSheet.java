/*
 * Bottom sheet where the user picks a repeat rule and a time block for an item. onCreateView fills
 * the selected-items row from the fragment arguments. It then starts three parallel loads whose
 * results come back through the TimeblockView callbacks: repeat types become chips in
 * repeatTypeGroup, repeat-until options collect in repeatsUntilList, and time blocks become chips
 * in timeBlockGroup. Checking a chip runs onChipSelected, which swaps out same-type chips in the
 * selected row and, for some repeat types, opens a picker whose result returns through
 * repeatsUntilHandler or calendarHandler. Cancelling or dismissing the sheet cancels all three
 * loads.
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

import androidx.annotation.IdRes;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A modal repeat bottom sheet dialog fragment.
 */
public class RepeatModelBottomSheet extends BaseModelBottomSheet implements TimeblockView {

    public static final int NO_VALUE = 0;
    public View rootView;
    public MaterialTextView currentItemView;
    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout modalBottomSheetLayout;
    public MaterialTextView contentLabel;
    public ChipGroup selectedItemsGroup;
    /**
     * Loads the REPEAT_TYPE configs; its rows arrive in showAppConfigServiceResults and become
     * chips in repeatTypeGroup.
     */
    public AppConfigLoadTask configLoadTask;
    /**
     * Loads the REPEAT_UNTIL configs into repeatsUntilList; it is kept in a field so onCancel and
     * onDismiss can cancel it.
     */
    private AppConfigLoadTask untilLoadTask;
    /**
     * Loads the time blocks that showTimeblockAppConfigServiceResults turns into timeBlockGroup
     * chips.
     */
    public TimeBlockLoadTask settingsLoadTask;
    public ChipGroup repeatTypeGroup;
    public ChipGroup timeBlockGroup;
    /**
     * Filled one SyncRecord per REPEAT_UNTIL row by showAppConfigServiceResults, then passed by
     * reference to every RepeatsUntilPickerDialogFragment. A picker opened before that load
     * finishes gets only the rows received so far.
     */
    public final ArrayList<SyncRecord> repeatsUntilList = new ArrayList<>();
    /**
     * Set from the identity of the REPEATS_ON_DATE config row and passed to both pickers; it stays
     * 0 until that row arrives.
     */
    public int weekStart;

    /**
     * A handler to communicate with repeat until dialog fragment.
     */
    public Handler repeatsUntilHandler = new Handler() {
        @SuppressWarnings("UnnecessaryThis")
        @Override
        public final void handleMessage(Message msg) {
            // The chip is built only if the ID, the type and a non-empty text are all present;
            // otherwise nothing is added. The repeat-type selection is cleared in both cases.
            Bundle bundle = msg.getData();
            String repeatsUntilSelectedId =
                    bundle.getString("repeatsUntilSelectedId"); // Tag Id
            String repeatsUntilSelectedType =
                    bundle.getString(
                            "repeatsUntilSelectedType"); // Repeat until type
            String createSubTitleTag =
                    bundle.getString(
                            "repeatsUntilSelectedText"); // Repeat until type text

            if (selectedItemsGroup != null
                    && repeatsUntilSelectedId != null
                    && repeatsUntilSelectedType != null
                    && createSubTitleTag != null
                    && !createSubTitleTag.isEmpty()) {
                Chip repeatUntil =
                        createChip(
                                selectedItemsGroup,
                                R.layout.choice_chip_cutshape,
                                repeatsUntilSelectedId,
                                repeatsUntilSelectedType,
                                createSubTitleTag,
                                true,
                                false,
                                false,
                                null,
                                false,
                                -1,
                                getLayoutInflater(),
                                null,
                                null);
                // Inserting at index 0 keeps the repeat chip ahead of any time-block chip.
                // Clearing the check afterwards lets the same type chip fire a new change, and so
                // reopen its picker, on the next tap.
                selectedChipGroup.addView(repeatUntil, 0);
            }

            // Clear selection.
            repeatTypeGroup.clearCheck();
        }
    };

    /**
     * A handler to communicate with calendar repeat until dialog fragment.
     */
    public Handler calendarHandler = new Handler() {
        @SuppressWarnings("UnnecessaryThis")
        @Override
        public final void handleMessage(Message msg) {
            // Only the datesSelected text is used further down; the start and end values read here
            // are not kept.
            Bundle bundle = msg.getData();
            bundle.getString("selectedStartDate"); // Start date
            bundle.getString("selectedEndDate"); // End date

            String createSubTitleTag =
                    bundle.getString("datesSelected"); // Selected dates text
            if (selectedItemsGroup != null
                    && createSubTitleTag != null
                    && !createSubTitleTag.isEmpty()) {
                // The chip always gets the fixed ID REPEATS_ON_DATE and type REPEAT_TYPE, whatever
                // dates were picked. As in the other handler, the type selection is then cleared
                // so the chip can be tapped again.
                addChip(
                        selectedItemsGroup,
                        "REPEATS_ON_DATE",
                        "REPEAT_TYPE",
                        createSubTitleTag,
                        true,
                        false,
                        null,
                        false,
                        -1);
            }
            // Clear selection.
            repeatTypeGroup.clearCheck();
        }
    };

    /**
     * Bind upper section.
     *
     * @param view the view
     */
    @Override
    public final void bindTopSection(View view) {
        // Runs for a chip in the selected row. Once it is unchecked, every chip in
        // selectedItemsGroup whose R.id.ID tag equals its ID is removed, so duplicates go too.
        if (view instanceof Chip) {
            Chip chip = (Chip) view;
            if (!chip.isChecked()) {
                // Removes chips.
                int removeChildCount = selectedItemsGroup.getChildCount();
                // Walks from the last index down so a removal never shifts a child that has not
                // been visited yet. Example: with 3 children, removing index 2 leaves indexes 0
                // and 1 in place.
                for (int i = (removeChildCount - 1); i >= 0; i--) {
                    View rChip = selectedItemsGroup.getChildAt(i);
                    if (rChip.getTag(R.id.ID).equals(chip.getTag(R.id.ID))) {
                        selectedItemsGroup.removeView(rChip);
                    }
                }
            }
        }
    }

    /**
     * Bind bottom section.
     *
     * @param view the view
     */
    @Override
    public final void bindBottomSection(View view) {
        // A missing TYPE tag becomes an empty string, which matches neither case, so no group is
        // cleared. A REPEAT_TYPE tag clears repeatTypeGroup and a TIME_BLOCK tag clears
        // timeBlockGroup; both matches ignore case.
        String bottomSheetTag =
                view.getTag(R.id.TYPE) != null ? view.getTag(R.id.TYPE).toString() : "";
        if (repeatTypeGroup != null
                && "REPEAT_TYPE".equalsIgnoreCase(bottomSheetTag)) {
            // Clear selection.
            repeatTypeGroup.clearCheck();
        }
        if (timeBlockGroup != null
                && "TIME_BLOCK".equalsIgnoreCase(bottomSheetTag)) {
            // Clear selection.
            timeBlockGroup.clearCheck();
        }
    }

    /**
     * Add or removes chips based on selection.
     *
     * @param lGroup the LGroup
     * @param checkedId the CheckedId
     */
    public final void onChipSelected(ChipGroup lGroup, int checkedId) {
        // Clear error message.
        MaterialTextView errorMessage = rootView.findViewById(R.id.errorMessage);
        // Any new selection hides a shown error and empties its text.
        if (errorMessage != null) {
            if (errorMessage.getVisibility() == View.VISIBLE) {
                errorMessage.setVisibility(View.GONE);
                errorMessage.setText("");
            }
        }
        // Call bottom bar.
        if (lGroup != null && selectedItemsGroup != null) {
            // lChip is the chip just checked in the source group; the loaded chips carry their
            // config type as ID and their config code as TYPE.
            Chip lChip = lGroup.findViewById(checkedId);
            // Remove bottom sheet chips.
            if (lGroup.isSingleSelection()) {
                int removeChildCount = selectedItemsGroup.getChildCount();
                for (int i = (removeChildCount - 1); i >= 0; i--) {
                    View child = selectedChipGroup.getChildAt(i);
                    if (child instanceof Chip) {
                        if (lChip.getTag(R.id.TYPE).toString().equals(child.getTag(R.id.TYPE).toString())) {
                            selectedChipGroup.removeView(child);
                        }
                        if (child.getTag(R.id.TYPE).toString().contains(lChip.getTag(R.id.TYPE).toString())) {
                            selectedChipGroup.removeView(child);
                        }
                    }
                }
            }
            // A missing tag falls back to an empty string, which matches none of the IDs tested
            // below.
            String chipTag =
                    lChip.getTag(R.id.ID) != null ? lChip.getTag(R.id.ID).toString() : "";
            String chipTypeTag =
                    lChip.getTag(R.id.TYPE) != null ? lChip.getTag(R.id.TYPE).toString() : "";
            // Create new chip.
            Chip chip = createChip(
                    selectedItemsGroup,
                    R.layout.choice_chip_cutshape,
                    chipTag,
                    chipTypeTag,
                    lChip.getText().toString(),
                    true,
                    false,
                    false,
                    null,
                    false,
                    -1,
                    getLayoutInflater(),
                    null,
                    null);
            // Chips with these six IDs are not added directly. For four of them a picker opened
            // below returns the chip through a handler, with text built from the user's choice.
            if (!"REPEATS_ON_DATE".equalsIgnoreCase(chipTag)
                    && !"REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(chipTag)
                    && !"REPEATS_TYPE_WEEKLY".equalsIgnoreCase(chipTag)
                    && !"REPEATS_TYPE_MONTHLY".equalsIgnoreCase(chipTag)
                    && !"REPEATS_TYPE_YEARLY".equalsIgnoreCase(chipTag)
                    && !"TIME_BLOCK_CUSTOM".equalsIgnoreCase(chipTag)) {
                // A repeat-type chip goes first in the row and any other chip is appended, so the
                // repeat rule stays ahead of the time block.
                if ("REPEAT_TYPE".equalsIgnoreCase(lChip.getTag(R.id.TYPE).toString())) {
                    selectedChipGroup.addView(chip, 0);
                } else {
                    selectedItemsGroup.addView(chip);
                }
            }

            // The weekly, monthly and every-day-until branches build the same picker and differ
            // only in which of the three leading flags is true: the second for weekly, the third
            // for monthly, the first for every day. The list, weekStart, this sheet and the source
            // group with its checked ID are passed through.
            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(chipTag)) {
                // Show repeat until dialog.
                RepeatsUntilPickerDialogFragment dialog =
                        new RepeatsUntilPickerDialogFragment(
                                repeatsUntilHandler,
                                repeatsUntilList,
                                false,
                                true,
                                false,
                                weekStart,
                                this,
                                lGroup,
                                checkedId);
                dialog.show(getActivity().getSupportFragmentManager(), "repeats_until_picker");
            }

            if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(chipTag)) {
                // Show repeat until dialog.
                RepeatsUntilPickerDialogFragment dialog =
                        new RepeatsUntilPickerDialogFragment(
                                repeatsUntilHandler,
                                repeatsUntilList,
                                false,
                                false,
                                true,
                                weekStart,
                                this,
                                lGroup,
                                checkedId);
                dialog.show(getActivity().getSupportFragmentManager(), "repeats_until_picker");
            }

            if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(chipTag)) {
                // Show repeat until dialog.
                RepeatsUntilPickerDialogFragment dialog =
                        new RepeatsUntilPickerDialogFragment(
                                repeatsUntilHandler,
                                repeatsUntilList,
                                true,
                                false,
                                false,
                                weekStart,
                                this,
                                lGroup,
                                checkedId);
                dialog.show(getActivity().getSupportFragmentManager(), "repeats_until_picker");
            }

            // All three dates default to now. They are seeded from the current item only when its
            // ID part before the separator is REPEATS_ON_DATE and its text part before the
            // time-block separator holds a single date. Example: a text with no " - " splits into
            // one element and is parsed; a range such as "A - B" splits into two, and the defaults
            // are kept.
            if ("REPEATS_ON_DATE".equalsIgnoreCase(chipTag)) {
                // Set start & end dates.
                DateTime dateRanges = new DateTime();
                DateTime repeatsStart = new DateTime();
                DateTime repeatsEnd = new DateTime();
                String chipCalArrayTag = "";
                if (currentItemView.getTag(R.id.ID)
                        != null) {
                    // The stored ID joins the repeat-type ID and the time-block ID with a
                    // separator; index 0 is the repeat-type part.
                    chipCalArrayTag = currentItemView.getTag(R.id.ID).toString().split("#@708090123")[0];
                }
                String dateRange = "";
                if (currentItemView.getText() != null) {
                    if (!currentItemView.getText().toString().isEmpty()) {
                        // The separator resource is stripped of its font tags so it matches the
                        // plain text that HtmlCompat left in the view.
                        String[] tDateRange =
                                currentItemView
                                        .getText()
                                        .toString()
                                        .split(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                                                .replace("<font color=\"#918F87\">", "")
                                                .replace("</font>", ""));
                        dateRange = tDateRange[0].trim();
                    }
                }

                if (currentItemView != null
                        && chipCalArrayTag != null
                        && !chipCalArrayTag.isEmpty()
                        && dateRange != null
                        && !dateRange.isEmpty()) {
                    // A date that fails to parse is printed and reported to Crashlytics, and the
                    // picker still opens with the default dates.
                    try {
                        if ("REPEATS_ON_DATE".equals(chipCalArrayTag)) {
                            String[] dates = dateRange.split(" - ");
                            if (dates != null) {
                                if (dates.length == 1) {
                                    Calendar dateStart =
                                            DateTimeUtils.parseMediumDateLocal(dates[0]); // Start date.
                                    long dateStartInMs = dateStart.getTimeInMillis();
                                    repeatsStart = new DateTime(dateStartInMs);
                                    // A single date starts and ends on the same day.
                                    repeatsEnd = repeatsStart;
                                    dateRanges = new DateTime(dateStartInMs);
                                }
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exp);
                    }
                }

                // The calendar picker opens whether or not seeding worked; its result comes back
                // through calendarHandler.
                CalendarPickerDialogFragment dialog =
                        new CalendarPickerDialogFragment(
                                calendarHandler,
                                false,
                                weekStart,
                                dateRanges,
                                repeatsStart,
                                repeatsEnd);
                dialog.show(getActivity().getSupportFragmentManager(), "calendar_picker");
            }
        }
    }

    /**
     * Cancels the running load tasks.
     *
     * @param dialog the dialog
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Each task is null-checked because the tasks are created only in onCreateView.
        // cancel(true) may interrupt a running background step, and calling it again after
        // onDismiss has no further effect.
        if (configLoadTask != null) {
            configLoadTask.cancel(true);
        }
        if (settingsLoadTask != null) {
            settingsLoadTask.cancel(true);
        }
        if (untilLoadTask != null) {
            untilLoadTask.cancel(true);
        }
        super.onCancel(dialog);
    }

    /**
     * Cancels the running load tasks.
     *
     * @param dialog the dialog
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Same cancellation as onCancel, so the loads stop on any way the sheet closes and no late
        // result touches its views.
        if (configLoadTask != null) {
            configLoadTask.cancel(true);
        }
        if (settingsLoadTask != null) {
            settingsLoadTask.cancel(true);
        }
        if (untilLoadTask != null) {
            untilLoadTask.cancel(true);
        }
        super.onDismiss(dialog);
    }

    /**
     * Inflate the layout for this fragment.
     *
     * @param inflater the Inflater
     * @param container the Container
     * @param savedInstanceState Save Instance State
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the shared layout; this method then adjusts it for repeats.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        selectedItemsGroup = rootView.findViewById(R.id.bottomSheetSelectedItem);
        ConstraintLayout switchLayout = rootView.findViewById(R.id.switch_layout);
        // The switch row from the shared layout is not used by this sheet.
        switchLayout.setVisibility(View.GONE);
        contentLabel = rootView.findViewById(R.id.nestedScrollViewContentLabel); // Get label.
        MaterialTextView innerLabel = rootView.findViewById(R.id.nestedScrollViewInnerContentLabel);
        innerLabel.setText(getString(R.string.repeats_label_bs));
        shimmerLayout = rootView.findViewById(R.id.modalBottomSheetShimmerLayout);
        modalBottomSheetLayout = rootView.findViewById(R.id.modalBottomSheetLayout);
        //// Selected Item.
        currentItemView = rootView.findViewById(R.id.bottomSheetCurrentItem);
        // CURRENT_REPEATS_ID holds the combined ID and currentRepeats the HTML display text; the
        // current item is seeded only when the ID is present.
        String currentRepeatsId =
                getArguments() != null ? getArguments().getString("CURRENT_REPEATS_ID") : null;
        if (getArguments() != null && currentRepeatsId != null) {
            currentItemView.setTag(R.id.ID, currentRepeatsId);
            String currentRepeats = getArguments().getString("currentRepeats");
            // The view stays hidden but keeps its ID tag and text, which the REPEATS_ON_DATE
            // branch of onChipSelected reads later.
            currentItemView.setText(HtmlCompat.fromHtml(currentRepeats, HtmlCompat.FROM_HTML_MODE_LEGACY));
            currentItemView.setVisibility(View.GONE);

            String repeatTypeId = null;
            String repeatText = null;
            String timeBlockTypeId = null;
            String timeBlock = null;

            // The IDs and texts split the same way. Example: ID "X<sep>Y" gives repeat type X and
            // time block Y, and the text's part 1 becomes the time-block label. With no separator,
            // only the repeat type is set. The two-part branch expects the text to have a second
            // part as well.
            String[] currentRepeatsIds = currentRepeatsId.split("#@708090123");
            String[] currentRepeatsTexts =
                    currentRepeats.split(
                            getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                                    .replace("<font color=\"#918F87\">", "")
                                    .replace("</font>", ""));
            if (currentRepeatsIds.length > 1) {
                repeatTypeId = currentRepeatsIds[0]; // Repeat Type ID.
                timeBlockTypeId = currentRepeatsIds[1]; // Repeat Time Block ID.

                repeatText = currentRepeatsTexts[0]; // Repeat Type Text.
                timeBlock = currentRepeatsTexts[1]; // Repeat Time Block Text.
            } else {
                repeatTypeId = currentRepeatsIds[0]; // Repeat Type ID.
                repeatText = currentRepeatsTexts[0]; // Repeat Type Text.
            }

            // The seeded repeat chip uses type REPEAT_TYPE, so a later repeat pick replaces it in
            // onChipSelected.
            if (repeatTypeId != null && !repeatTypeId.isEmpty()) { // Repeat type.
                Chip repeatChip =
                        createChip(
                                selectedItemsGroup,
                                R.layout.choice_chip_cutshape,
                                repeatTypeId,
                                "REPEAT_TYPE",
                                repeatText,
                                true,
                                false,
                                false,
                                null,
                                false,
                                -1,
                                getLayoutInflater(),
                                null,
                                null);
                selectedChipGroup.addView(repeatChip, 0);
            }

            // The time-block chip is seeded with type TIME_BLOCK and appended after the repeat
            // chip.
            if (timeBlockTypeId != null && !timeBlockTypeId.isEmpty()) { // Time block.
                Chip timeBlockChip =
                        createChip(
                                selectedItemsGroup,
                                R.layout.choice_chip_cutshape,
                                timeBlockTypeId,
                                "TIME_BLOCK",
                                timeBlock,
                                true,
                                false,
                                false,
                                null,
                                false,
                                -1,
                                getLayoutInflater(),
                                null,
                                null);
                selectedItemsGroup.addView(timeBlockChip);
            }
        }
        //// Chip group.
        repeatTypeGroup = rootView.findViewById(R.id.chipGroup);
        timeBlockGroup = rootView.findViewById(R.id.chipGroupNestedScrollView);
        // The content stays hidden behind the shimmer until showAppConfigServiceResults receives
        // its first row.
        modalBottomSheetLayout.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();
        // Load repeat type choice chip array.
        configLoadTask = new AppConfigLoadTask(getActivity(), false, this);
        SyncRecord repeatRecord = new SyncRecord();
        // resourceId picks which config type is loaded, and accountName carries the load mode.
        repeatRecord.resourceId = "REPEAT_TYPE";
        repeatRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        configLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, repeatRecord);
        // Restore or Load repeat until choices.
        AppConfigLoadTask untilLoadTask = new AppConfigLoadTask(getActivity(), false, this);
        this.untilLoadTask = untilLoadTask;
        SyncRecord untilRecord = new SyncRecord();
        untilRecord.resourceId = "REPEAT_UNTIL";
        untilRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        untilLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, untilRecord);
        // Load time block.
        settingsLoadTask = new TimeBlockLoadTask(getActivity(), false, this);
        TimeblockItem timeblockItem = new TimeblockItem();
        settingsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeblockItem);
        // Set label.
        if (contentLabel != null && contentLabel.getVisibility() == View.GONE) {
            contentLabel.setVisibility(View.VISIBLE);
            contentLabel.setText(R.string.timeblock_header);
        }
        //// Listeners.
        // Chip listeners.
        repeatTypeGroup.setOnCheckedChangeListener(
                new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(ChipGroup lChipGroup, @IdRes int checkedId) {
                        // clearCheck reports View.NO_ID; skipping it keeps the handlers' clearing
                        // from re-entering onChipSelected.
                        if (checkedId != View.NO_ID) {
                            onChipSelected(lChipGroup, checkedId);
                        }
                    }
                });
        timeBlockGroup.setOnCheckedChangeListener(
                new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(ChipGroup lChipGroup, @IdRes int checkedId) {
                        // The time-block group uses the same guard, so clearing it from
                        // bindBottomSection triggers nothing.
                        if (checkedId != View.NO_ID) {
                            onChipSelected(lChipGroup, checkedId);
                        }
                    }
                });
        MaterialTextView selectedItemLabel = rootView.findViewById(R.id.bottomSheetSelectedItemLabel);
        selectedItemLabel.setText(getString(R.string.repeats_bottom_sheet_selected_item_label));
        NestedScrollView nestedScrollViewInner = rootView.findViewById(R.id.nestedScrollViewInner);
        // The inner scroll view gets full width and content height in place of its layout params.
        ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nestedScrollViewInner.setLayoutParams(p);
        return rootView;
    }

    /**
     * Left empty: this sheet shows no time-block list.
     */
    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblocks) {
    }

    /**
     * Left empty: this sheet does not upload data.
     */
    @Override
    public final void mergeAndUploadDatabase(SyncPayload payload, String subject) {
    }

    /** Adds a loaded repeat type as a choice chip or stores a loaded repeat until option. */
    @Override
    public final void showAppConfigServiceResults(
            String configIdentity,
            String configType,
            String configDescription,
            String configCode,
            int sortOrder,
            boolean status) {
        // Both config loads report here and are told apart by configCode. Yearly rows are skipped,
        // so no yearly chip is offered. Each chip takes the config type as ID and the code as
        // TYPE, which is why onChipSelected reads its ID tag to pick a branch.
        if ("REPEAT_TYPE".equals(configCode)) {
            if (!"REPEATS_TYPE_YEARLY".equalsIgnoreCase(configType)) {
                if ("REPEATS_ON_DATE".equals(configType)) {
                    // The REPEATS_ON_DATE row's identity is parsed into the week start passed to
                    // both pickers.
                    weekStart = DateTimeUtils.parseWeekdayNumber(configIdentity);
                }
                if ("REPEATS_ON_DATE".equals(configType)
                        || "REPEATS_EVERY_DAY_UNTIL".equals(configType)
                        || "REPEATS_TYPE_WEEKLY".equals(configType)
                        || "REPEATS_TYPE_MONTHLY".equals(configType)) {
                    // The four types that open a picker get the icon-drawable chip variant; other
                    // types fall to the plain chip below.
                    addChip(
                            repeatTypeGroup,
                            configType,
                            configCode,
                            configDescription,
                            false,
                            false,
                            null,
                            true,
                            R.drawable.full_screen_icon_selector);
                } else {
                    addChip(
                            repeatTypeGroup,
                            configType,
                            configCode,
                            configDescription,
                            false,
                            false,
                            null,
                            false,
                            -1);
                }
            }
        } else if ("REPEAT_UNTIL".equals(configCode)) {
            // The config fields are kept in SyncRecord fields: identity in token, type in cursor,
            // code in resourceId, description in etag and status in dirty.
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.token = configIdentity;
            syncRecord.cursor = configType;
            syncRecord.resourceId = configCode;
            syncRecord.etag = configDescription;
            syncRecord.dirty = status;
            repeatsUntilList.add(syncRecord);
        }
        // Every row, of either config type, hides the shimmer and shows the content, so the first
        // row to arrive reveals the sheet.
        shimmerLayout.hideWithDelay();
        modalBottomSheetLayout.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Left empty: this sheet deletes no time blocks.
     */
    @Override
    public final void showDeleteTimeblockResults(String parentDeleteMessage, int status) {
    }

    @Override
    public final void showTimeblockAppConfigServiceResults(
            String configCode,
            String configIdentity,
            String configType,
            String configDescription,
            String configLongDescription,
            int sortOrder,
            boolean status,
            boolean isStartTimeSet,
            boolean isAmStartTimeSet,
            boolean isPmStartTimeSet,
            boolean state,
            String extraLabel,
            int extraCount,
            long dateCreated,
            String descriptionArg,
            String extraNote,
            String extraDetail,
            BackupArchive app) {
        // Each loaded time block becomes a chip whose ID is the config code, whose type is
        // TIME_BLOCK, and whose label AppUtils.appendTimeBlock builds from the identity, type and
        // description.
        addChip(
                timeBlockGroup,
                configCode,
                "TIME_BLOCK",
                AppUtils.appendTimeBlock(
                        configIdentity, configType, configDescription, true),
                false,
                false,
                null,
                false,
                -1);
    }

    /**
     * Left empty: this sheet updates no time blocks.
     */
    @Override
    public final void showUpdateTimeblockResults(
            String parentUpdateMessage, int statusCode, long identity) {
    }

    /**
     * Left empty: config add, update and delete status is not shown here.
     */
    @Override
    public final void showConfigAddUpdateDeleteStatus(
            long categoryId,
            String categoryName,
            String configAddUpdateDeleteMessage,
            String categoryDescription) {
    }

    @Override
    public final void showAddNewTimeblockResult(
            long id,
            String type,
            String subcat,
            String start_date,
            String end_date,
            String startTime,
            int repeat_sun,
            boolean repeat_heb,
            boolean reminder,
            String repeatId,
            String subject,
            int totalTimeblocksPerWeek) {
        // A new time block goes straight into the selected row, with startTime as its ID and
        // end_date as its label, provided the row has been created.
        if (selectedItemsGroup != null) {
            addChip(
                    selectedItemsGroup,
                    startTime,
                    "TIME_BLOCK",
                    end_date,
                    true,
                    false,
                    null,
                    false,
                    -1);
        }
    }

    /**
     * Left empty: this sheet applies no notification settings.
     */
    @Override
    public final void applyNotificationSettings(List<SyncRecord> categories) {
    }

    /**
     * Left empty: this sheet shows no database details.
     */
    @Override
    public final void showRoomDataBaseDetails(String backUpFile, String message) {
    }

    /**
     * Left empty: this sheet shows no hit time blocks.
     */
    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> hitTimeblockList) {
    }
}
