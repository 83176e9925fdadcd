/*
 * Lets the user pick a goal type from a chip list inside a modal bottom sheet. onCreateView fills
 * in the labels, adds an unset chip, shows a shimmer and starts an AppConfigLoadTask for the
 * GOAL_TYPE config, passing this sheet as the task's view. showAppConfigServiceResults then adds
 * one chip per call and reveals the content. Checking a chip in goalTypeChipGroup copies it into
 * selectedChipGroup2 at the top, bindTopSection drops copies of an unchecked chip, and
 * bindBottomSection clears the goal type check; the load task is cancelled on both cancel and
 * dismiss.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.AppUtils;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AppConfigLoadTask;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.List;

public class GoalTypeModelBottomSheet extends BaseModelBottomSheet implements TimeblockView {
    public AppConfigLoadTask appConfigTask;
    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout contentLayout;
    public ChipGroup goalTypeChipGroup;
    /**
     * Holds the copy of the checked chip shown under the selected-item label; its children are
     * matched to list chips through the R.id.ID tag.
     */
    public ChipGroup selectedChipGroup2;
    public NestedScrollView innerScrollView;

    public GoalTypeModelBottomSheet() {
    }

    /**
     * When the given view is a Chip that is now unchecked, this removes each child of
     * selectedChipGroup2 whose ID tag equals the chip's; a checked chip or a non-Chip view changes
     * nothing. The loop walks from the last child down, so a removal never shifts a child that has
     * not yet been visited.
     */
    @Override
    public void bindTopSection(View chip2) {

        if (chip2 instanceof Chip) {
            if (!((Chip) chip2).isChecked()) {
                //Remove from selected items chip group
                for (int i = selectedChipGroup2.getChildCount() - 1; i >= 0; i--) {
                    final View child = selectedChipGroup2.getChildAt(i);
                    if (child.getTag(R.id.ID).equals(chip2.getTag(R.id.ID))) {
                        selectedChipGroup2.removeView(child);
                    }
                }
            }
        }
    }

    /**
     * Clears the check in goalTypeChipGroup when the given view's TYPE tag reads GOAL_TYPE in any
     * letter case; any other type, or a missing tag that leaves the empty string, changes nothing.
     */
    @Override
    public void bindBottomSection(View chip4) {
        String agendaItemCategory;
        agendaItemCategory = "";

        if (chip4.getTag(R.id.TYPE) != null) {
            agendaItemCategory = chip4.getTag(R.id.TYPE).toString(); //get item type
        }

        //Clear the goal type selection in the bottom chip group
        if (goalTypeChipGroup != null) {
            if ("GOAL_TYPE".equalsIgnoreCase(agendaItemCategory)) {
                goalTypeChipGroup.clearCheck();
            }
        }
    }

    /**
     * Handles what to do on dialog cancel event
     *
     * @param dialog The dialog handle
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        // cancel(true) may interrupt the loader's background thread, and a cancelled AsyncTask
        // runs onCancelled instead of onPostExecute.
        if (appConfigTask != null) {
            appConfigTask.cancel(true);
        }
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        selectedChipGroup2 = v.findViewById(R.id.bottomSheetSelectedItem);

        MaterialTextView currentGoalTypeLabel =  v.findViewById(R.id.bottomSheetCurrentItemLabel);
        currentGoalTypeLabel.setText(getString(R.string.current_goal_type_bs_label));

        MaterialTextView goalTypeTitle = v.findViewById(R.id.nestedScrollViewInnerContentLabel);
        goalTypeTitle.setText(getString(R.string.goal_type_title_bs));

        innerScrollView = v.findViewById(R.id.nestedScrollViewInner);
        shimmerLayout = v.findViewById(R.id.modalBottomSheetShimmerLayout);
        contentLayout = v.findViewById(R.id.modalBottomSheetLayout);

        ConstraintLayout switchLayout = v.findViewById(R.id.switch_layout);
        switchLayout.setVisibility(View.GONE);

        // This height does not last: the same nestedScrollViewInner view gets fresh WRAP_CONTENT
        // layout params near the end of this method.
        if (innerScrollView != null) {
            innerScrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // With no arguments the current goal type text stays as inflated; if the currentGoalType
        // key is absent, getString yields null.
        Bundle bundle = getArguments();
        if (bundle != null) {

            MaterialTextView currentGoalType = v.findViewById(R.id.bottomSheetCurrentItem);
            currentGoalType.setText(bundle.getString("currentGoalType"));
        }

        goalTypeChipGroup = v.findViewById(R.id.chipGroup);
        // The unset chip is added before the load starts, so it sits ahead of every chip added
        // later by showAppConfigServiceResults.
        addChip(goalTypeChipGroup, "-1","GOAL_TYPE", getString(R.string.unset), false ,true, null, false, -1);
        contentLayout.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();
        appConfigTask = new AppConfigLoadTask(getActivity(), false, this);
        // The SyncRecord carries the request: resourceId holds the config type GOAL_TYPE and
        // accountName holds the LOAD_APP_CONFIG_BY_TYPE operation string.
        SyncRecord syncRecord = new SyncRecord();
        syncRecord.resourceId = "GOAL_TYPE";
        syncRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        appConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, syncRecord);

        goalTypeChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId != -1) {

                    if (group != null && selectedChipGroup2 != null) {
                        // In single selection the mirror is emptied first so it shows only the new
                        // pick; otherwise each newly checked chip is appended after earlier ones.
                        if (group.isSingleSelection()) {
                            selectedChipGroup2.removeAllViews();
                        }

                        Chip chip= ((Chip)group.findViewById(checkedId));

                        String agendaItemCategory;
                        String agendaItemId;
                        agendaItemCategory = ""; // Then add the selected item to the main layout at the top
                        agendaItemId = "";

                        if (chip.getTag(R.id.ID) != null) {
                            agendaItemId = chip.getTag(R.id.ID).toString(); //get item id
                        }

                        if (chip.getTag(R.id.TYPE) != null) {
                            agendaItemCategory = chip.getTag(R.id.TYPE).toString(); //get item type
                        }

                        // The copy gets the same id and type strings as the list chip, which is
                        // what bindTopSection compares once the list chip is unchecked.
                        selectedChipGroup2.addView(createChip(selectedChipGroup2, R.layout.choice_chip_cutshape, agendaItemId, agendaItemCategory,
                                chip.getText().toString(), true, false, false, null, false, -1, getLayoutInflater(), null, null));
                    }
                }
            }
        });

        View line2 = v.findViewById(R.id.line2);
        NestedScrollView bottomSheetMainLayout = v.findViewById(R.id.nestedScrollViewInner);
        // These params make the inner scroll view wrap its content, replacing the MATCH_PARENT
        // height set earlier.
        bottomSheetMainLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line2.setVisibility(View.INVISIBLE);

        MaterialTextView selectedGoalTypeLabel =  v.findViewById(R.id.bottomSheetSelectedItemLabel);
        selectedGoalTypeLabel.setText(getString(R.string.selected_goal_type_bs_label));

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (appConfigTask != null) {
            appConfigTask.cancel(true);
        }
        super.onDismiss(dialog);
    }

    /**
     * Besides setting the cancelable flag, this makes the sheet fit its contents and peek 200 dp,
     * converted to pixels and animated. getDialog() must already exist, so the call works only
     * after the dialog has been created.
     */
    @Override
    public void setCancelable(boolean isCancelable) {
        super.setCancelable(isCancelable);

        View bottomSheet = getDialog().getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setFitToContents(true);
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(AppUtils.dpToPx(getContext(), 200f), true);
    }

    /**
     * Each call adds one chip built from resourceName, resourceType and resourceValue, then hides
     * the shimmer and shows the content.
     */
    @Override
    public void showAppConfigServiceResults(String resourceId, String resourceName, String resourceValue, String resourceType,
                                            int status, boolean goalAchieved) {

        addChip(goalTypeChipGroup, resourceName, resourceType, resourceValue, false, true, null, false, -1);
        shimmerLayout.hideWithDelay();
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This callback and every one below have empty bodies; the sheet acts only on config results
     * and the two bind methods.
     */
    @Override
    public void mergeAndUploadDatabase(SyncPayload syncPayload, String downloadURL) {
        // Not Applicable
    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long id, String resourceId, String configName, String configValue) {
        // Not Applicable
    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> syncPayloadAccountsList) {
        // Not Applicable
    }

    @Override
    public void	showRoomDataBaseDetails(String AGE, String Gender) {
        // Not Applicable
    }

    @Override
    public void showTimeblockAppConfigServiceResults(String tag, String identifier, String value, String position, String type, int enabledId, boolean checked,
                                                     boolean active, boolean confirmed, boolean volumeOn, boolean selectConfig, String customDate, int notificationId,
                                                     long duration, String isFullDay, String schedule, String interval, BackupArchive backupArchive) {
        // Not Applicable
    }

    @Override
    public void showAddNewTimeblockResult(long status, String newTimeblockId, String status2, String category, String name,
                                          String desc, int clickCount, boolean state, boolean yes, String ruleId,
                                          String definition, int localExecutableExpiryDate) {
        // Not Applicable
    }

    @Override
    public void	showDeleteTimeblockResults(String identifier, int status) {
        // Not Applicable
    }

    @Override
    public void	showUpdateTimeblockResults(String identifier, int status, long rowsAffected) {
        // Not Applicable
    }

    @Override
    public void	showAllTimeblocks(List<TimeblockItem> timeblocks) {
        // Not Applicable
    }

    @Override
    public void	showHitTimeblockDetails(List<TimeblockItem> timeblocks) {
        // Not Applicable
    }
}
