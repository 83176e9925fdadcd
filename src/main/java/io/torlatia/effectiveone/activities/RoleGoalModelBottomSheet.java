/*
 * Lets the user pick a role and, unless the SHOW_ONLY_ROLE argument is set, one of that role's
 * goals, using chip groups in a modal bottom sheet. onCreateView starts two loads: roles arrive
 * one at a time through showRoleDetails as chips, and goals through populateActiveGoalsMap into
 * activeGoalsByRole, keyed by role id. Checking a role copies it into selectedChipGroup4 and fills
 * the goal group from that map. Unchecking a chip removes its copy, and unchecking a role also
 * removes the goal chips. Cancel and dismiss stop the loads and null the map.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.List;

import app.actions.list.ListItem;

import app.model.GoalItem;

import app.tasks.GoalLoadTask;
import app.tasks.RoleLoadTask;

import androidx.core.text.HtmlCompat;

import app.model2.Trip;

import app.bootstrap.AppUtils;

import app.schedule.GoalView;
import app.schedule.RoleView;

public class RoleGoalModelBottomSheet extends BaseModelBottomSheet implements RoleView, GoalView {

    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout contentLayout;
    public ChipGroup roleChipGroup;
    public ChipGroup selectedChipGroup4;
    public ChipGroup goalChipGroup;
    public RoleLoadTask roleLoadTask;
    public MaterialTextView goalsHeaderLabel;
    public MaterialTextView innerContentLabel;
    public GoalLoadTask goalLoadTask;
    public NestedScrollView nestedScrollViewInner;
    /**
     * Keyed by roleId and filled one goal at a time by populateActiveGoalsMap. It is set to null
     * on cancel and on dismiss.
     * Each view creation starts a new one, and a goal arriving while it is null is dropped.
     */
    public LongSparseArray<List<GoalItem>> activeGoalsByRole = new LongSparseArray<>();
    /**
     * Read from the SHOW_ONLY_ROLE argument in onCreateView; when true, no goals are loaded or
     * listed, the unset button is hidden and the labels use their role-only strings.
     */
    public boolean showOnlyRole = false;

    public RoleGoalModelBottomSheet() {
    }

    /**
     * Keeps anchorView1 in the inherited anchorView field.
     */
    public RoleGoalModelBottomSheet(View anchorView1) {
        anchorView = anchorView1;
    }

    @Override
    public final void bindTopSection(View selectedView) {
        // Acts only on an unchecked chip and removes every copy in the selection group whose ID
        // and TYPE tags both match. The loop runs backwards so that removing a child does not
        // shift the children still to be visited.
        if (selectedView instanceof Chip && !((Chip) selectedView).isChecked()) {
            for (int i = selectedChipGroup4.getChildCount() - 1; i >= 0; i--) {
                View selectedFromChild = selectedChipGroup4.getChildAt(i);
                // Each child of the selection group must carry ID and TYPE tags, since equals is
                // called on the child's tags.
                if (selectedFromChild.getTag(R.id.ID).equals(selectedView.getTag(R.id.ID)) && selectedFromChild.getTag(R.id.TYPE).equals((selectedView.getTag(R.id.TYPE)))) {
                    selectedChipGroup4.removeView(selectedFromChild);
                }
            }

            // Unchecking a role clears the goal chips that were listed for it.
            if ("ROLE".equals(selectedView.getTag(R.id.TYPE))) {
                goalChipGroup.removeAllViews();
            }
        }
    }

    @Override
    public final void bindBottomSection(View selectedView) {
        // Resets the picker: no role is checked, the goal header is hidden and the goal chips are
        // removed, while the selection group is left as it is.
        if (roleChipGroup != null) {
            roleChipGroup.clearCheck();
        }

        if (goalChipGroup != null) {
            if (goalsHeaderLabel != null && goalsHeaderLabel.getVisibility() == View.VISIBLE) {
                goalsHeaderLabel.setVisibility(View.GONE);
            }
            goalChipGroup.removeAllViews();
        }
    }

    /**
     * Copies the newly checked chip into selectedChipGroup4 and, for a role chip outside role-only
     * mode, refills goalChipGroup with that role's goals from activeGoalsByRole. isGoal tells
     * which group the chip came from.
     */
    public final void onChipChecked(ChipGroup chipGroup, int checkedId, boolean isGoal) {
        if (chipGroup != null && selectedChipGroup4 != null) {
            Chip selectedChip = chipGroup.findViewById(checkedId);

            if (chipGroup.isSingleSelection()) { // Remove previously selected chips of the same type
                int countViews = selectedChipGroup4.getChildCount();
                for (int i = 0; i < countViews; i++) {
                    View view = selectedChipGroup.getChildAt(i);
                    if (view instanceof Chip) {
                        if (view.getTag(R.id.TYPE).equals(selectedChip.getTag(R.id.TYPE))) {
                            selectedChipGroup.removeView(view);
                        }

                        // When the checked chip is a role and the selection group holds any chip,
                        // the whole selection is cleared, so a goal chosen under an earlier role
                        // does not remain.
                        if ("ROLE".equalsIgnoreCase(selectedChip.getTag(R.id.TYPE).toString())) {
                            selectedChipGroup4.removeAllViews();
                        }
                    }
                }
            }

            // Missing tags become empty strings, so the copied chip always gets non-null ID and
            // TYPE values.
            String chipId = selectedChip.getTag(R.id.ID) != null ? selectedChip.getTag(R.id.ID).toString() : "";
            String type = selectedChip.getTag(R.id.TYPE) != null ? selectedChip.getTag(R.id.TYPE).toString() : "";

            // The copy is built from the choice_chip_cutshape layout with the same tags, which
            // bindTopSection later uses to find and remove it.
            selectedChipGroup4.addView(createChip(selectedChipGroup4, R.layout.choice_chip_cutshape, chipId, type, selectedChip.getText().toString(),
                    true, false, false, null, false, -1, getLayoutInflater(), null, null));

            // An empty or non-numeric id leaves longId at 0 and reports the exception to
            // Crashlytics, so the goal lookup uses key 0. A tag of "42" looks up the goals of role
            // 42.
            long longId = 0;
            if (chipId != null && !chipId.isEmpty()) {
                try {
                    longId = Long.parseLong(chipId);
                } catch (Exception e) {
                    e.printStackTrace();
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            if (!isGoal && !showOnlyRole) { // Populate the associated goal list if not goal
                goalChipGroup.removeAllViews();

                // The goals are read as they stand when the role is checked; goals that arrive
                // later are not listed until the role is checked again.
                List<GoalItem> goalItems = activeGoalsByRole.get(longId, null);
                if (goalItems != null && goalItems.size() > 0) {
                    // The header is set only while it is hidden, and bindBottomSection hides it
                    // again.
                    if (goalsHeaderLabel != null && goalsHeaderLabel.getVisibility() == View.GONE) {
                        goalsHeaderLabel.setVisibility(View.VISIBLE);
                        goalsHeaderLabel.setText(EffectiveOne.getAppContext().getString(R.string.goals_header));
                    }

                    // Each goal becomes a chip tagged GOAL with its id, and checking it comes back
                    // here through the goal group's listener with isGoal true.
                    for (GoalItem goalItem : goalItems) {
                        addChip(goalChipGroup, String.valueOf(goalItem.id), "GOAL",
                                goalItem.goal, false, true, null, false, -1);
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the shared layout; the rest of this method adapts it for roles
        // and goals.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        selectedChipGroup4 = view.findViewById(R.id.bottomSheetSelectedItem);
        // Arguments are optional: without them the current-item text stays hidden and showOnlyRole
        // keeps its false default.
        if (getArguments() != null) {
            MaterialTextView bottomSheetCurrentItem = view.findViewById(R.id.bottomSheetCurrentItem);
            bottomSheetCurrentItem.setVisibility(View.VISIBLE);
            if (getArguments().getString("currentRoleGoal") != null) {
                bottomSheetCurrentItem.setText(HtmlCompat.fromHtml(getArguments().getString("currentRoleGoal"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            showOnlyRole = getArguments().getBoolean("SHOW_ONLY_ROLE", false);
        }

        MaterialTextView bottomSheetCurrentItemLabel = view.findViewById(R.id.bottomSheetCurrentItemLabel);
        bottomSheetCurrentItemLabel.setVisibility(View.VISIBLE);
        if (showOnlyRole) {
            bottomSheetCurrentItemLabel.setText(EffectiveOne.getAppContext().getString(R.string.role_bottom_sheet_current_item_label));
        } else {
            bottomSheetCurrentItemLabel.setText(EffectiveOne.getAppContext().getString(R.string.role_goal_bottom_sheet_current_item_label));
        }

        ConstraintLayout switchLayout = view.findViewById(R.id.switch_layout);
        switchLayout.setVisibility(View.GONE);
        goalsHeaderLabel = view.findViewById(R.id.nestedScrollViewContentLabel);
        innerContentLabel = view.findViewById(R.id.nestedScrollViewInnerContentLabel);
        View divider = view.findViewById(R.id.line2);
        nestedScrollViewInner = view.findViewById(R.id.nestedScrollViewInner);
        if (showOnlyRole) {
            // In role-only mode the inner scroll view wraps its content, and the divider is made
            // INVISIBLE, so it still takes up its space.
            ConstraintLayout.LayoutParams nestedScrollViewLayoutParams = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            nestedScrollViewInner.setLayoutParams(nestedScrollViewLayoutParams);
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        innerContentLabel.setText(EffectiveOne.getAppContext().getString(R.string.role_label));

        shimmerLayout = view.findViewById(R.id.modalBottomSheetShimmerLayout);
        contentLayout = view.findViewById(R.id.modalBottomSheetLayout);
        roleChipGroup = view.findViewById(R.id.chipGroup);
        goalChipGroup = view.findViewById(R.id.chipGroupNestedScrollView);

        if (showOnlyRole) {
            MaterialButton unsetBtn = view.findViewById(R.id.unsetBottomSheetButton);
            if (unsetBtn != null) {
                unsetBtn.setVisibility(View.GONE);
            }
        }

        // Content stays hidden behind the shimmer until the first role or goal result arrives;
        // both callbacks reveal it.
        contentLayout.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();

        roleLoadTask = new RoleLoadTask(getActivity(), false, this);
        app.model.ListItem roleListItem = new app.model.ListItem();
        roleListItem.action = "LOAD_ALL_ACTIVE_ROLES";
        // Both loads use the thread pool executor, so the role and goal tasks can run at the same
        // time instead of one after the other on AsyncTask's default serial executor.
        roleLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roleListItem);

        // Reset before the goal task starts, so goals from this load go into a new map.
        activeGoalsByRole = new LongSparseArray<>();
        if (!showOnlyRole) {
            goalLoadTask = new GoalLoadTask(getActivity(), false, this);
            GoalItem goalItem = new GoalItem();
            goalItem.action = "POPULATE_ALL_ACTIVE_GOALS";
            goalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goalItem);
        }

        // NO_ID means no chip is checked, and only an actual check is copied into the selection.
        roleChipGroup.setOnCheckedChangeListener((chipGroup, checkedId) -> {
            if (checkedId != View.NO_ID) {
                onChipChecked(chipGroup, checkedId, false);
            }
        });

        goalChipGroup.setOnCheckedChangeListener((chipGroup, checkedId) -> {
            if (checkedId != View.NO_ID) {
                onChipChecked(chipGroup, checkedId, true);
            }
        });

        TextView bottomSheetSelectedItemLabel = (view.findViewById(R.id.bottomSheetSelectedItemLabel));
        if (showOnlyRole) {
            bottomSheetSelectedItemLabel.setText(EffectiveOne.getAppContext().getString(R.string.role_bottom_sheet_selected_item_label));
        } else {
            bottomSheetSelectedItemLabel.setText(EffectiveOne.getAppContext().getString(R.string.role_goal_bottom_sheet_selected_item_label));
        }
        return view;
    }

    @Override
    public final void populateActiveGoalsMap(GoalItem activeGoal) {
        // Returns before touching the shimmer or content, so a goal arriving after the sheet has
        // closed changes no view.
        if (activeGoalsByRole == null) {
            return;
        }
        // Goals are grouped per role in arrival order: for two goals with roleId 7, the first
        // creates the list and the second is appended to it.
        if (activeGoalsByRole.containsKey(activeGoal.roleId)) {
            activeGoalsByRole.get(activeGoal.roleId, null).add(activeGoal);
        } else {
            List<GoalItem> activeGoalList = new ArrayList<GoalItem>();
            activeGoalList.add(activeGoal);
            activeGoalsByRole.put(activeGoal.roleId, activeGoalList);
        }

        // Every goal repeats this reveal, so the content can show before any role chip has
        // arrived.
        shimmerLayout.hideWithDelay();
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showRoleDetails(long roleId, String roleName, String roleShortName, String color, int archived) {
        // The color string picks the icon: "DEFAULT" gets the supervisor icon, any other value
        // uses the resolved drawable, and the default image is used when that drawable is null.
        Drawable defaultRoleDrawable = AppUtils.resolveIconDrawable(color, AppUtils.parseColorOrDefault(getContext(), null));
        if ("DEFAULT".equalsIgnoreCase(color)) {
            defaultRoleDrawable = getContext().getResources().getDrawable(R.drawable.ic_supervisor_account);
        } else {
            if (defaultRoleDrawable == null) {
                defaultRoleDrawable = getContext().getResources().getDrawable(R.drawable.ic_default_image);
            }
        }

        // One chip is added per role callback, tagged ROLE with the role id that onChipChecked
        // later parses as the key into the goal map.
        addChip(roleChipGroup, String.valueOf(roleId), "ROLE",
                roleName, false, true, defaultRoleDrawable, true, -1);

        shimmerLayout.hideWithDelay();
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void updateRoleGoalRecyclerAdapter(List<ListItem> list) {

    }

    @Override
    public final void updateRoleGoalRecyclerAdapterForOperationType(long roleId, long goalId, String opType, List<ListItem> list, Trip.Segment segment) {

    }

    @Override
    public final void showGoalDetails(long goalId, String goalName, String goalShortName, String createdUtc, String completedUtc, String archived, String priority, String level, long roleId, String roleName, String roleShortName, int color, int icon) {

    }

    @Override
    public final void showRoleCompleted(long roleId, long goalId) {

    }

    @Override
    public final void showRoleIncomplete(long roleId, long goalId) {

    }

    @Override
    public final void showRoleDeleted(long roleId, long goalId) {

    }

    @Override
    public final void showAddPRolesResults(String message, long rank, long roleId) {

    }

    @Override
    public final void showGoalAccomplished(long roleId, long goalId, long rank) {

    }

    @Override
    public final void showGoalUnAccomplished(long roleId, long goalId, long rank) {

    }

    @Override
    public final void showGoalDeleted(long roleId, long goalId, long rank) {

    }

    @Override
    public final void showAddGoalsResults(String message, long roleId, long rank) {

    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only the role task is stopped here; a cancelled dialog is also dismissed, and onDismiss
        // stops the goal task as well.
        if (roleLoadTask != null) {
            roleLoadTask.cancel(true);
        }
        // Nulling the map here drops any goal that arrives between cancel and dismiss.
        activeGoalsByRole = null;
        super.onCancel(dialog);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // cancel(true) may interrupt the running tasks; together with the null map, no further
        // goals are stored.
        if (goalLoadTask != null) {
            goalLoadTask.cancel(true);
        }
        if (roleLoadTask != null) {
            roleLoadTask.cancel(true);
        }
        activeGoalsByRole = null;
        super.onDismiss(dialogInterface);
    }
}
