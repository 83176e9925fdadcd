/*
 * Shows one goal's detail screen in one of three panes, chosen by the SELECTED_TAB argument. The
 * panes are the goal's actions with filter chips, a sort sheet and swipe buttons; its time-block
 * labels in a two-column grid; or its five SMART description cards. Background tasks are started
 * with this fragment as their callback, and their results come back through the show and validate
 * methods, which patch the adapters in place. Per-goal counts of total, completed, scheduled and
 * unscheduled actions are kept as mutable entries in the arguments bundle, and each change to them
 * is passed to mainFragment when one is attached. Filter state travels as chip tag tokens joined
 * by one fixed separator string, and sort state lives in view tags on the action list.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import app.actions.list.ActionAdapter;
import app.actions.list.ListItem;
import app.actions.list.TimeblockAdapter2;
import app.calendar.CalendarActions;
import app.calendar.EmptyStateObserver;
import app.calendar.ItemActionCallbacks;
import app.calendar.PositionListener;
import app.model2.Tour;
import app.model2.TreeNode;
import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.ads.AdItem;
import app.actions.holders.HeaderHolder;
import app.schedule.ScheduleParam;
import app.actions.rows.SectionItem;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.listeners.ActionGoalViewListener;
import app.listeners.ActionViewByGoalAltClickListener;
import app.listeners.ActionViewByGoalClickListener;
import app.listeners.ActionViewByGoalClickListener2;
import app.listeners.ActionViewByGoalSlideListener;
import app.listeners.ActionViewByGoalThirdClickListener;
import app.listeners.DataSetChangeObserver;
import app.listeners.SequenceListener;
import app.listeners.GoalViewClickListener;
import app.listeners.HideKeyboardDismissListener;
import app.listeners.SaveSmartGoalClickListener;
import app.listeners.SelectableRecyclerAdapter;
import app.model.BackupArchive;
import app.model.ProgressStats;
import entities.MenuOption;
import app.model.ReportOptions;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import androidx.core.widget.PopupWindowCompat;
import app.sync.SyncPayload;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.tasks.AddPurposeStatementTask;
import app.tasks.DeleteActionTask;
import app.tasks.PurposeStatementLoadTask;
import app.tasks.TimeBlockLoadTask;
import app.tasks.TimeblockSaveTask;
import androidx.core.app.ActivityOptionsCompat;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTarget;
import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.schedule.ActionCallbacks;
import app.schedule.PurposeView;
import app.schedule.TimeblockView;
import app.calendar.ui.BottomSpacingDecoration;
import app.calendar.ui.OverscrollTouchListener;

/**
 * Implements many callback interfaces, and several of their methods have empty bodies here. Only
 * the methods with code below react to task results, sheet choices or list gestures.
 */
public class ActionViewByGoalFragment extends Fragment
        implements ActionCallbacks, CalendarActions, DelayedShimmerLayout.ShimmerListener, ItemActionCallbacks, PurposeView, PositionListener, BottomMoreOptionsSheet.ItemSelectedListener, TimeblockView {
    /**
     * Action list. Its view tag R.id.DATA holds the chosen sort option's item id. Its tag
     * R.id.TYPE holds the text DESCENDING followed by that id while the option is sorted
     * descending.
     */
    public RecyclerView actionRecyclerView;
    /**
     * Holds the overscroll handler of the last list set up in onCreateView. The action list's
     * offset lambda reads this field at the moment it fires.
     */
    public OverscrollTouchListener scrollSwipeHandler;
    public Chip scheduledChip;
    public AppCompatImageButton addActionButton;
    public NestedScrollView noActionsView;
    public ChipGroup filterChipGroup;
    /**
     * Read from the roleId argument and joined with goalId into the ids sent to
     * QuickAddTaskActivity.
     */
    public long roleId;
    public AppCompatImageButton filterButton;
    public Chip unscheduledChip;
    public Chip completedChip;
    public Chip repeatingChip;
    public Chip overdueChip;

    public DelayedShimmerLayout actionListShimmer;
    public DelayedShimmerLayout timeblockShimmer;
    /**
     * True only when the fragment is built through the constructor that takes the main fragment.
     * Its value is copied into the done field of the mark-done and mark-undone requests.
     */
    public boolean embedded;
    /**
     * Chip tag tokens joined by the separator string, read from the filter argument.
     * checkFilterChips turns it back into checked chips.
     */
    public String filter = "";
    public RecyclerView timeblockRecyclerView;
    /**
     * Label rows for the grid. After a load, the last entry is the ADD_NEW_CONFIG placeholder when
     * the goal is not completed.
     */
    public ArrayList<ListItem> timeblockItems;
    public ArrayList actionItems;
    /**
     * Read from IS_COMPLETED. Only the value 0 wires the card and edit-button click handlers,
     * shows the add button and appends the add-label placeholder.
     */
    public int isCompleted;
    public String roleName;
    public String goalName;
    public ActionAdapter actionAdapter;
    /**
     * Static, so one value is shared by all instances of this fragment. The code here parses it as
     * a long and passes it as text to updateGoalProgress.
     */
    public static String goalId;
    /**
     * Null when the fragment is built with the no-argument constructor, in which case every count
     * update to it is skipped.
     */
    public ActionViewByGoalMainFragment mainFragment;
    public TimeblockAdapter2 timeblockAdapter;
    public HorizontalScrollView filterScrollView;
    /**
     * Set in onCreate before the view is built and passed to the ActionAdapter constructor in
     * onCreateView.
     */
    public boolean isPlusSubscribed = false;
    public MaterialTextView specificGoalText;
    public MaterialTextView measurableGoalText;
    public MaterialTextView attainableGoalText;
    public AppCompatImageView specificInfoButton;
    public AppCompatImageView measurableInfoButton;
    public AppCompatImageView attainableInfoButton;

    public AppCompatImageView specificEditButton;
    public AppCompatImageView measurableEditButton;
    public AppCompatImageView attainableEditButton;
    public AppCompatImageView timeboundEditButton;
    public AppCompatImageView relevantEditButton;

    public AppCompatImageView purposeStatementButton;
    public ConstraintLayout timeblockLabelsLayout;
    public ConstraintLayout smartGoalDescView;
    public MaterialTextView relevantGoalText;
    public MaterialTextView timeboundGoalText;

    public AppCompatImageView relevantInfoButton;
    public AppCompatImageView timeboundInfoButton;
    public MaterialTextView timeblockCountText;
    public LinearLayout taskLayout2;

    /**
     * Needed by the framework to recreate the fragment. It leaves embedded false and mainFragment
     * null.
     */
    public ActionViewByGoalFragment() {}

    public ActionViewByGoalFragment(ActionViewByGoalMainFragment mainFragment) {
        embedded = true;
        this.mainFragment = mainFragment;
    }

    /**
     * Maps a SMART label to its description string and shows it in a popup below the tapped view.
     * The TIMEBOUND_GOAL case reads the timeout_goal_desc resource.
     */
    public static void showGoalDescriptionTooltip(ActionViewByGoalFragment fragment, View view, String goalLabel) {
        String desc;

        switch (goalLabel) {
            case "ACHIEVABLE_GOAL":
                desc = fragment.getString(R.string.achievable_goal_desc);
                break;
            case "SPECIFIC_GOAL":
                desc = fragment.getString(R.string.specific_goal_desc);
                break;
            case "MEASURABLE_GOAL":
                desc = fragment.getString(R.string.measurable_goal_desc);
                break;
            case "TIMEBOUND_GOAL":
                desc = fragment.getString(R.string.timeout_goal_desc);
                break;
            case "RELEVANT_GOAL":
                desc = fragment.getString(R.string.relevant_goal_desc);
                break;
            default:
                desc = "";
                break;
        }

        // The popup is anchored below the view and shifted 100 pixels up. A label not listed in
        // the switch shows the popup with empty text.
        PopupWindowCompat.showAsDropDown(AppUtils.createChipDetailPopup(fragment.getLayoutInflater(), desc), view, 0, -100, Gravity.BOTTOM);
    }

    /**
     * Opens an input dialog pre-filled with the goal text view's current text, and forces the
     * keyboard open. The save listener receives the field, the edit button, the target text view,
     * the input manager and the dialog.
     */
    public static void showGoalEditDialog(ActionViewByGoalFragment fragment, String title, String goalLabel, MaterialTextView goalTextView, AppCompatImageView editButton) {
        Dialog dialog = AppUtils.createProgressDialog(fragment.getActivity(), R.layout.popup_edit_text_layout, false, true);

        // The dialog is shown only while the activity is alive, but the setup below runs on it
        // either way.
        if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
            dialog.show();
        }

        TextInputEditText goalDescText = (TextInputEditText) dialog.findViewById(R.id.goal_desc_edit_text_input);

        goalDescText.requestFocus();

        goalDescText.setFocusable(true);
        goalDescText.setCursorVisible(true);
        goalDescText.setText(goalTextView.getText());

        final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED opens the keyboard at once, without waiting for the user to tap the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        Toolbar toolbar = (MaterialToolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new HideKeyboardDismissListener(imm, goalDescText, dialog));
        // The info button inside the dialog gets the same goal label as the card that opened it.
        dialog.findViewById(R.id.info_btn).setOnClickListener(new ActionViewByGoalClickListener2(fragment, goalLabel));
        dialog.findViewById(R.id.saveBtn).setOnClickListener(new SaveSmartGoalClickListener(fragment, goalDescText, editButton, goalTextView, imm, dialog));
    }

    /**
     * A row counts as expanded only when it is an ActionRow whose Tour has rank 1, which is the
     * value showActionDone writes on completion. Headers, other rows and a null Tour all give
     * false.
     */
    @Override
    public boolean isExpanded(int position) {
        boolean expanded = false;
        Object dataItem = actionAdapter.getItemAt(position);

        if (dataItem instanceof ActionRow) {
            Tour tour = (Tour) ((ActionRow) dataItem).item;

            if (tour != null && tour.rank == 1) {
                expanded = true;
            }
        }

        return expanded;
    }

    /**
     * Builds the adapter filter text from the tags of the checked chips, in child order, and
     * regroups the chips so the checked ones sit first with a close icon. Example: with Scheduled
     * and Overdue checked, the adapter receives SCHEDULED_ACTIONS, the separator, then
     * OVERDUE_ACTIONS. With no chip checked it receives the empty string.
     */
    public void applyChipFilter() {
        String status = "";

        int chipPosition = 0;

        // A checked chip is reinserted at chipPosition, which never exceeds i. The chips after i
        // therefore keep their places, and the loop still visits each child exactly once.
        for (int i = 0; i < filterChipGroup.getChildCount(); i++) {
            // Checked chips move to the front of the group
            if (filterChipGroup.getChildAt(i) instanceof Chip && ((Chip) filterChipGroup.getChildAt(i)).isChecked()) {
                Chip x = (Chip) filterChipGroup.getChildAt(i);
                // Each token is followed by the separator; the trailing separator is trimmed after
                // the loop.
                status = status.concat((String) x.getTag(R.id.ID)).concat("#@708090123");
                // Scrolls the chip row back to its start, where the moved chips now sit.
                filterScrollView.smoothScrollTo(0, 0);
                filterChipGroup.removeView(x);
                filterChipGroup.addView(x, chipPosition);
                AppUtils.zoomOutText(x);
                chipPosition++;
                // Only checked chips carry the close icon; the branch below removes it from
                // unchecked ones.
                x.setCloseIconResource(R.drawable.ic_clear_30dp);
                x.setCloseIconTint(getResources().getColorStateList(R.color.icon_color));
                x.setCloseIconVisible(true);
            } else if (filterChipGroup.getChildAt(i) instanceof Chip && !((Chip) filterChipGroup.getChildAt(i)).isChecked()) {
                // Unchecked chips keep their position and lose the close icon.
                Chip x = (Chip) filterChipGroup.getChildAt(i);
                x.setCloseIcon(null);
                x.setCloseIconVisible(false);
            }
        }

        // Drops the separator left after the last token.
        if (!status.isEmpty() && status.length() > 0 && status.endsWith("#@708090123")) {
            status = status.substring(0, status.lastIndexOf("#@708090123"));
        }

        if ((status.isEmpty() && status.length() == 0) || (!status.isEmpty() && status.length() > 0)) {
            // Showing the shimmer triggers onShown, which hides the list, the chips and the empty
            // view while the filter runs.
            if (actionListShimmer != null) {
                actionListShimmer.showWithDelay();
            }

            // Android's Filter does its work on a worker thread and publishes on the main thread,
            // so the list changes after this method returns.
            actionAdapter.getFilter().filter(status);
        }
    }

    /**
     * Non-cancelable alert with one OK button. That button's listener does nothing, so pressing it
     * only closes the dialog.
     */
    public void showErrorDialog(String title, String message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new NoOpDialogClickListener())
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    /**
     * Asks TimeBlockLoadTask for every label of this goal, with -1 in the unused template and role
     * ids. showAllTimeblocks is the method that hides this shimmer again.
     */
    public void loadAllTimeblocks() {
        timeblockShimmer.showWithDelay();
        AsyncTask<TimeblockItem, String, List<TimeblockItem>> task = new TimeBlockLoadTask(getActivity(), true, this);
        TimeblockItem item = new TimeblockItem();
        item.filterId = -1L;
        // Needs the static goalId to hold a numeric string; otherwise Long.parseLong throws
        // NumberFormatException.
        item.goalId = Long.parseLong(goalId);
        item.roleId = -1L;
        item.action = "LOAD_ALL_TIME_BLOCKS";
        // Uses the thread-pool executor, so this load can overlap with other tasks started the
        // same way.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
    }

    /**
     * Removes the action's row from the adapter without touching storage. When the action belongs
     * to the shown goal, it also lowers the counts kept in the arguments. Example: with total 5
     * and scheduled 3, removing an action that has a start date leaves total 4 and scheduled 2.
     * Negative ids and ids not found in the list change nothing.
     */
    public void removeActionLocally(long actionId, long goalId) {
        if (actionId >= 0L) {
            int position = actionAdapter.indexOfActionId(actionId);
            if (position != -1) {
                // Removed from dataList directly, and the adapter is notified for that one
                // position.
                Tour deletedTour = (Tour) actionAdapter.dataList.remove(position);
                actionAdapter.notifyItemDeleted(position);

                // The row is removed either way; the counts change only when the given goal
                // matches the static goalId.
                if (Long.valueOf(ActionViewByGoalFragment.goalId).longValue() == goalId) {
                    // A start date marks the action as scheduled; without one it counts as
                    // unscheduled.
                    boolean scheduledAction = deletedTour.startDate != null;
                    if (scheduledAction) {
                        getArguments().putInt("SCHEDULED_ACTIONS", getArguments().
                                getInt("SCHEDULED_ACTIONS", 0) - 1);
                    } else {
                        getArguments().putInt("UNSCHEDULED_ACTIONS", getArguments().
                                getInt("UNSCHEDULED_ACTIONS", 0) - 1);
                    }

                    // TOTAL_ACTIONS drops by one whichever branch ran.
                    getArguments().putInt("TOTAL_ACTIONS", getArguments().getInt("TOTAL_ACTIONS", 0) - 1);
                }

                // Passes the four counts from the arguments to the main fragment's
                // updateGoalProgress.
                if (mainFragment != null) {
                    mainFragment.updateGoalProgress(ActionViewByGoalFragment.goalId, getArguments().getInt("TOTAL_ACTIONS", 0),
                            getArguments().getInt("COMPLETED_ACTIONS", 0),
                            getArguments().getInt("SCHEDULED_ACTIONS", 0),
                            getArguments().getInt("UNSCHEDULED_ACTIONS", 0));
                }
            }
        }
    }

    /**
     * Re-binds the action's row so it shows its stored state again. The failure branches of
     * showActionDone and showActionUndone call this.
     */
    public void refreshActionItem(long actionId) {
        int position = actionAdapter.indexOfActionId(actionId);
        actionAdapter.notifyItemUpdated(position);
    }

    /**
     * Checks each chip whose tag appears among the separator-joined tokens, then reapplies the
     * filter from the chips. It never unchecks a chip, and tokens that match no chip are ignored.
     * A null filter checks nothing but still runs applyChipFilter. Example: SCHEDULED_ACTIONS,
     * separator, COMPLETED_ACTIONS checks exactly those two chips.
     */
    public void checkFilterChips(String filter) {
        if (filter != null) {
            // split drops the separator; a filter without one becomes a single token.
            String[] filterTokens = filter.contains("#@708090123") ? filter.split("#@708090123") : new String[]{filter};

            for (String token : filterTokens) {
                if ("SCHEDULED_ACTIONS".equals(token) && scheduledChip != null) {
                    if (!scheduledChip.isChecked()) {
                        scheduledChip.setChecked(true);
                    }
                }

                if ("UNSCHEDULED_ACTIONS".equals(token) && unscheduledChip != null) {
                    if (!unscheduledChip.isChecked()) {
                        unscheduledChip.setChecked(true);
                    }
                }

                if ("COMPLETED_ACTIONS".equals(token) && completedChip != null) {
                    if (!completedChip.isChecked()) {
                        completedChip.setChecked(true);
                    }
                }

                if ("REPEATING_ACTIONS".equals(token) && repeatingChip != null) {
                    if (!repeatingChip.isChecked()) {
                        repeatingChip.setChecked(true);
                    }
                }

                if ("OVERDUE_ACTIONS".equals(token) && overdueChip != null) {
                    if (!overdueChip.isChecked()) {
                        overdueChip.setChecked(true);
                    }
                }
            }
        }

        applyChipFilter();
    }

    /**
     * Shimmer listener callback, also registered by the label shimmer. While either shimmer plays,
     * the action list, its empty view and the chips are hidden.
     */
    @Override
    public void onShown() {
        if (actionRecyclerView != null) {
            actionRecyclerView.setVisibility(View.GONE);
        }

        if (noActionsView != null) {
            noActionsView.setVisibility(View.GONE);
        }

        if (filterChipGroup != null) {
            filterChipGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the list and the chips. The empty view comes back only when the adapter holds no
     * items.
     */
    @Override
    public void onHidden() {
        if (actionRecyclerView != null) {
            actionRecyclerView.setVisibility(View.VISIBLE);
        }

        if (noActionsView != null && actionAdapter.getItemCount() == 0) {
            noActionsView.setVisibility(View.VISIBLE);
        }

        if (filterChipGroup != null) {
            filterChipGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the subscription state before super.onCreate. isPlusSubscribed becomes true only when
     * subscriptions are supported and PLUS_SUBSCRIBED holds one of the two values compared below.
     * A missing key reads as the second of those values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.refreshAppState();

        if (!AppUtils.isSubscriptionSupported()) {
            getContext();
        } else {
            String subscription = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext())
                    .getString("PLUS_SUBSCRIBED", "VALUE_ILLA");

            if (!"ILLA".equals(subscription) && !"VALUE_ILLA".equals(subscription)) {
                getContext();
            } else {
                isPlusSubscribed = true;
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the returned view to the
        // container.
        final View view = inflater.inflate(R.layout.goal_details_layout, container, false);

        filterChipGroup = view.findViewById(R.id.actionFilterChipGroup);

        // Each chip's R.id.ID tag is the token that applyChipFilter sends to the adapter and that
        // checkFilterChips matches against the filter text.
        scheduledChip = view.findViewById(R.id.scheduledActionsFilterChip);
        scheduledChip.setTag(R.id.ID, "SCHEDULED_ACTIONS");

        unscheduledChip = view.findViewById(R.id.unscheduledActionsFilterChip);
        unscheduledChip.setTag(R.id.ID, "UNSCHEDULED_ACTIONS");

        completedChip = view.findViewById(R.id.completedActionsFilterChip);
        completedChip.setTag(R.id.ID, "COMPLETED_ACTIONS");

        repeatingChip = view.findViewById(R.id.repeatingActionsFilterChip);
        repeatingChip.setTag(R.id.ID, "REPEATING_ACTIONS");

        overdueChip = view.findViewById(R.id.overdueActionsFilterChip);
        overdueChip.setTag(R.id.ID, "OVERDUE_ACTIONS");

        RelativeLayout translucentLayout = view.findViewById(R.id.transulantLayout);

        actionListShimmer = view.findViewById(R.id.actionListViewShimmerLayout);
        actionListShimmer.setListener(this);

        filterScrollView = view.findViewById(R.id.actionFilterChipGroupScrollView);

        long goalIdArgument;

        // Without arguments only goalIdArgument is set. Filter, role and goal fields keep their
        // defaults, and isCompleted stays 0.
        if (getArguments() != null) {
            goalIdArgument = getArguments().getLong("goalId");
            // May be null when the argument is absent; checkFilterChips accepts null.
            filter = getArguments().getString("filter");
            roleId = getArguments().getLong("roleId");
            roleName = getArguments().getString("ROLE_NAME");
            goalName = getArguments().getString("GOAL_NAME");
            isCompleted = getArguments().getInt("IS_COMPLETED");
        } else {
            goalIdArgument = 0L;
        }

        actionRecyclerView = view.findViewById(R.id.actionRecyclerView);
        noActionsView = view.findViewById(R.id.noActionsView);

        // Starts before the adapter exists. The adapter is given this same shimmer in its
        // constructor below.
        actionListShimmer.showWithDelay();
        smartGoalDescView = view.findViewById(R.id.smartGoalDescView);

        specificGoalText = view.findViewById(R.id.specificGoalDescLabel);
        measurableGoalText = view.findViewById(R.id.measurableGoalDescLabel);
        relevantGoalText = view.findViewById(R.id.relevantGoalDescLabel);
        attainableGoalText = view.findViewById(R.id.attainableGoalDescLabel);
        timeboundGoalText = view.findViewById(R.id.timeboundDescLabel);
        specificInfoButton = view.findViewById(R.id.specificGoal_info_btn);
        measurableInfoButton = view.findViewById(R.id.measurableGoal_info_btn);
        attainableInfoButton = view.findViewById(R.id.attainableGoal_info_btn);
        relevantInfoButton = view.findViewById(R.id.relevantGoal_info_btn);
        timeboundInfoButton = view.findViewById(R.id.timeboundGoal_info_btn);

        // Card taps open the edit dialog only for goals that are not completed. The lambda reads
        // specificEditButton when tapped, after the field is assigned further down, so its null
        // value at this point does not reach the dialog.
        MaterialCardView mc = view.findViewById(R.id.specificGoalCard);

        if (isCompleted == 0) {
            mc.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.SPECIFIC_GOAL), "SPECIFIC_GOAL", specificGoalText,
                    specificEditButton));
        }

        // Info buttons get their listener whatever isCompleted is.
        specificInfoButton.setOnClickListener(v -> showGoalDescriptionTooltip(ActionViewByGoalFragment.this, v, "SPECIFIC_GOAL"));


        MaterialCardView mc2 = view.findViewById(R.id.measurableGoalCard);

        if (isCompleted == 0) {
            mc2.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.MEASURABLE_GOAL), "MEASURABLE_GOAL", measurableGoalText, measurableEditButton));
        }

        measurableInfoButton.setOnClickListener(v -> showGoalDescriptionTooltip(ActionViewByGoalFragment.this, v, "MEASURABLE_GOAL"));

        MaterialCardView mc3 = view.findViewById(R.id.relevantGoalCard);

        if (isCompleted == 0) {
            mc3.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.RELEVANT_GOAL), "RELEVANT_GOAL", relevantGoalText, relevantEditButton));
        }

        relevantInfoButton.setOnClickListener(v -> showGoalDescriptionTooltip(ActionViewByGoalFragment.this, v, "RELEVANT_GOAL"));


        MaterialCardView mc4 = view.findViewById(R.id.attainableGoalCard);

        if (isCompleted == 0) {
            mc4.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.ACHIEVABLE_GOAL), "ACHIEVABLE_GOAL", attainableGoalText,
                    attainableEditButton));
        }

        attainableInfoButton.setOnClickListener(v -> showGoalDescriptionTooltip(ActionViewByGoalFragment.this, v, "ACHIEVABLE_GOAL"));


        MaterialCardView mc5 = view.findViewById(R.id.timeboundGoalCard);

        if (isCompleted == 0) {
            mc5.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.TIMEBOUND_GOAL), "TIMEBOUND_GOAL", timeboundGoalText, timeboundEditButton));
        }

        timeboundInfoButton.setOnClickListener(v -> showGoalDescriptionTooltip(ActionViewByGoalFragment.this, v, "TIMEBOUND_GOAL"));

        // trigger_edit_dialog_specific
        specificEditButton = view.findViewById(R.id.open_popup_edit_text_specific);

        if (isCompleted == 0) {
            specificEditButton.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.SPECIFIC_GOAL), "SPECIFIC_GOAL", specificGoalText, specificEditButton));
        }

        // trigger_edit_dialog_measurable
        measurableEditButton = view.findViewById(R.id.open_popup_edit_text_measurable);

        if (isCompleted == 0) {
            measurableEditButton.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.MEASURABLE_GOAL), "MEASURABLE_GOAL", measurableGoalText,
                    measurableEditButton));
        }

        // trigger_edit_dialog_relevant
        relevantEditButton = view.findViewById(R.id.open_popup_edit_text_relevant);

        if (isCompleted == 0) {
            relevantEditButton.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this, getString(R.string.RELEVANT_GOAL),
                    "RELEVANT_GOAL", relevantGoalText, relevantEditButton));
        }

        // trigger_edit_dialog_attainable
        attainableEditButton = view.findViewById(R.id.open_popup_edit_text_attainable);

        if (isCompleted == 0) {
            attainableEditButton.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.ACHIEVABLE_GOAL), "ACHIEVABLE_GOAL", attainableGoalText, attainableEditButton));
        }

        // trigger_edit_dialog_timebound
        timeboundEditButton = view.findViewById(R.id.open_popup_edit_text_timebound);

        if (isCompleted == 0) {
            timeboundEditButton.setOnClickListener(v -> showGoalEditDialog(ActionViewByGoalFragment.this,
                    getString(R.string.TIMEBOUND_GOAL), "TIMEBOUND_GOAL", timeboundGoalText, timeboundEditButton));
        }

        purposeStatementButton = view.findViewById(R.id.my_purpose_statement);
        timeblockCountText = view.findViewById(R.id.tb_label_count);

        taskLayout2 = view.findViewById(R.id.task_layout);

        // The load task gets this fragment as its PurposeView. showPurposeStatement is the method
        // here that builds the edit dialog from a record status and a text.
        purposeStatementButton.setOnClickListener(vs -> {
            new PurposeStatementLoadTask(getActivity(), true, ActionViewByGoalFragment.this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        });

        timeblockLabelsLayout = view.findViewById(R.id.tb_labels_recyclerview_layout);
        timeblockShimmer = view.findViewById(R.id.timeblock_recyclerview_shimmer_layout);
        timeblockShimmer.setListener(this);

        timeblockRecyclerView = view.findViewById(R.id.timeblock_recyclerview);

        // The adapter starts from the completion-filtered view of an empty list. It is also handed
        // the argument goal id, the shimmer, the list, the subscription flag and mainFragment.
        actionItems = new ArrayList<>();
        actionAdapter = new ActionAdapter(getActivity(), this, AppUtils.filterTasksByCompletion(
                actionItems, Boolean.TRUE, null), this, goalIdArgument, actionListShimmer, actionRecyclerView, false, isPlusSubscribed, false, null, true, mainFragment);
        actionRecyclerView.setAdapter(actionAdapter);

        // set the empty view
        EmptyStateObserver emptyObserver = new EmptyStateObserver(actionRecyclerView, noActionsView);
        actionAdapter.registerAdapterDataObserver(emptyObserver);
        // Group expand and collapse events from the adapter are ignored.
        actionAdapter.adapterListener = new NoOpAdapterCallback();

        actionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // When the reported offset is positive, sets maxOffset to 0 on whichever handler
        // scrollSwipeHandler holds at that moment.
        OverscrollTouchListener.OffsetListener listener1 = offset -> {
            if (offset > 0.0F) {
                scrollSwipeHandler.maxOffset = 0;
            }
        };
        scrollSwipeHandler = new OverscrollTouchListener(actionRecyclerView, listener1);
        // Pulling down at the top is turned off for the action list.
        scrollSwipeHandler.allowTopPull = false;
        actionRecyclerView.setOnTouchListener(scrollSwipeHandler);
        // Action rows get two swipe buttons, delete then edit. Their id strings are the ones
        // onTagClick compares. Header rows get none.
        SwipeActionCallback callback = new SwipeActionCallback(getActivity(), actionRecyclerView, this, true, false) {
            @Override
            public void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeActionCallback.SwipeAction> actions) {
                if (viewHolder instanceof ActionViewHolder) {
                    getString(R.string.delete_underlying_button_text);
                    actions.add(new SwipeActionCallback.SwipeAction("DELETE_ACTION_BUTTON_ID", R.drawable.ic_delete_white, getResources().getColor(R.color.alert_red_light), ActionViewByGoalFragment.this, 10.0f, false));
                    getString(R.string.edit_underlying_button_text);
                    actions.add(new SwipeActionCallback.SwipeAction("EDIT_ACTION_BUTTON_ID", R.drawable.ic_edit_white, getResources().getColor(R.color.lightest_yellow), ActionViewByGoalFragment.this, 10.0f, false));
                } else if (viewHolder instanceof HeaderHolder) {
                    // Headers get no swipe buttons
                }
            }
        };
        // The helper drives swipes on the action list through this callback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(actionRecyclerView);

        addActionButton = view.findViewById(R.id.addActionButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout for completed goals.
        addActionButton.setVisibility(isCompleted == 0 ? View.VISIBLE : View.INVISIBLE);
        addActionButton.setOnClickListener(vs -> {
            Intent taskPopUpIntent = new Intent(getActivity(), QuickAddTaskActivity.class);
            ScheduleParam param = new ScheduleParam();
            // ids and types are parallel lists joined by the separator: goal id then role id, and
            // GOAL then ROLE. Example: goal 12 and role 4 give 12, separator, 4.
            param.ids = String.valueOf(goalId).concat("#@708090123").concat(String.valueOf(roleId));
            param.types = "GOAL".concat("#@708090123").concat("ROLE");
            // Title is goal name, the separator string resource, then role name; goalName must be
            // non-null for concat.
            param.title = goalName.concat(" ").concat(getString(R.string.ROLE_GOAL_SEPARATOR)).concat(" ").concat(roleName);
            taskPopUpIntent.putExtra("ROLE_GOAL", param);
            // Request code 10 lands in the shared 7 and 10 branch of onActivityResult, which
            // reapplies the filter after a save.
            startActivityForResult(taskPopUpIntent, 10, ActivityOptionsCompat.makeScaleUpAnimation(vs, 0, 0, 0, vs.getMeasuredHeight()).toBundle());
        });

        filterButton = view.findViewById(R.id.filterBtn);
        filterButton.setVisibility(View.VISIBLE);

        // Builds the four sort options. The option stored in R.id.DATA is marked checked, and on
        // the first press that is the default option. An option shows a downward icon only when
        // R.id.TYPE holds DESCENDING plus its own item id.
        filterButton.setOnClickListener(vs -> {
            if (actionRecyclerView.getTag(R.id.DATA) == null) {
                actionRecyclerView.setTag(R.id.DATA, R.id.task_sort_by_bottom_options_menu_default);
            }

            // The tag holds an Integer; toString and Integer.valueOf turn it back into a menu item
            // id.
            int selectedMenu = Integer.valueOf(actionRecyclerView.getTag(R.id.DATA).toString());

            ArrayList<MenuOption> menus = new ArrayList<>();
            MenuOption deadline = new MenuOption();
            MenuOption deadline1 = new MenuOption();
            MenuOption deadline2 = new MenuOption();
            MenuOption deadline3 = new MenuOption();

            // All four options share one group and are ordered 1 to 4: default, creation date,
            // schedule date and time-block label.
            deadline.groupId = R.id.task_sort_by_bottom_options_menu_grp1;
            deadline.order = 1;
            deadline.itemId = R.id.task_sort_by_bottom_options_menu_default;

            // The same DESCENDING-plus-id test repeats for each option, so at most one of them
            // shows the downward icon.
            if (actionRecyclerView.getTag(R.id.TYPE) != null
                    && new StringBuilder().append("DESCENDING").append(deadline.itemId).toString().
                    equals(actionRecyclerView.getTag(R.id.TYPE).toString())) {
                deadline.iconRes = R.drawable.ic_downward;
            } else {
                deadline.iconRes = R.drawable.ic_upward;
            }

            deadline.title = getString(R.string.default_sort_drag_pos);
            deadline.checkable = false;
            deadline.checked = selectedMenu == deadline.itemId;

            menus.add(deadline);

            deadline1.groupId = R.id.task_sort_by_bottom_options_menu_grp1;
            deadline1.order = 2;
            deadline1.itemId = R.id.task_sort_by_bottom_options_menu_creation_date;

            if (actionRecyclerView.getTag(R.id.TYPE) != null
                    && new StringBuilder().append("DESCENDING").append(deadline1.itemId).toString().
                    equals(actionRecyclerView.getTag(R.id.TYPE).toString())) {
                deadline1.iconRes = R.drawable.ic_downward;
            } else {
                deadline1.iconRes = R.drawable.ic_upward;
            }

            deadline1.title = getString(R.string.sort_by_creation_date);
            deadline1.checkable = false;
            deadline1.checked = selectedMenu == deadline1.itemId;

            menus.add(deadline1);

            deadline2.groupId = R.id.task_sort_by_bottom_options_menu_grp1;
            deadline2.order = 3;
            deadline2.itemId = R.id.task_sort_by_bottom_options_menu_schedule_date;

            if (actionRecyclerView.getTag(R.id.TYPE) != null
                    && new StringBuilder().append("DESCENDING").append(deadline2.itemId).toString().
                    equals(actionRecyclerView.getTag(R.id.TYPE).toString())) {
                deadline2.iconRes = R.drawable.ic_downward;
            } else {
                deadline2.iconRes = R.drawable.ic_upward;
            }

            deadline2.title = getString(R.string.sort_by_schedule_date_title);
            deadline2.checkable = false;
            deadline2.checked = selectedMenu == deadline2.itemId;

            menus.add(deadline2);

            deadline3.groupId = R.id.task_sort_by_bottom_options_menu_grp1;
            deadline3.order = 4;
            deadline3.itemId = R.id.task_sort_by_bottom_options_menu_tb_label;

            if (actionRecyclerView.getTag(R.id.TYPE) != null
                    && new StringBuilder().append("DESCENDING").append(deadline3.itemId).toString().
                    equals(actionRecyclerView.getTag(R.id.TYPE).toString())) {
                deadline3.iconRes = R.drawable.ic_downward;
            } else {
                deadline3.iconRes = R.drawable.ic_upward;
            }

            deadline3.title = getString(R.string.sort_by_time_block_title);
            deadline3.checkable = false;
            deadline3.checked = selectedMenu == deadline3.itemId;

            menus.add(deadline3);

            // This fragment is the sheet's listener, and the chosen item arrives in
            // onItemSelected.
            BottomMoreOptionsSheet fragment = new BottomMoreOptionsSheet(ActionViewByGoalFragment.this, menus);
            FragmentManager fm = getActivity().getSupportFragmentManager();

            // Any sheet already registered under this tag is removed in an earlier transaction, so
            // the new one replaces it.
            Fragment prev = fm.findFragmentByTag("task_by_goal_bottom_menu");

            if (prev != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(prev);
                ft.commit();
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "task_by_goal_bottom_menu");
            ft.commit();
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        // Count example: reads of 0, 1 and 2 are each raised by one. A read of 3 schedules the
        // walkthrough and stores 4. Reads of 4 or more write nothing.
        int openCount = prefs.getInt("goal_details_open_count", 0);

        // The SMART goal walkthrough is shown once, on the fourth opening
        if (openCount == 3) {
            // The walkthrough is posted on the current thread's looper to run 600 ms later.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (view != null) {
                    // getActivity is read when the delayed task runs. The sequence has a single
                    // target, the Specific card.
                    TapTargetSequence sequence = new TapTargetSequence(getActivity());
                    TapTarget[] targets = new TapTarget[1];

                    View firstTarget = view.findViewById(R.id.specificGoalCard);
                    TapTarget firstTooltip = TapTarget.forView(firstTarget, getString(R.string.smart_goal_description_label).toUpperCase(), getString(R.string.smart_goal_description_desc));

                    firstTooltip.outerCircleColor(R.color.colorPrimaryDark);
                    firstTooltip.outerCircleAlpha(1.0F);
                    firstTooltip.targetCircleColor(R.color.viewBackground);
                    firstTooltip.titleTextSize(17);
                    firstTooltip.titleTextColor(R.color.selection_yellow_dark);
                    firstTooltip.descriptionTextSize(17);
                    firstTooltip.descriptionTextColor(R.color.colorWhite);
                    firstTooltip.textTypeface(Typeface.SANS_SERIF);
                    firstTooltip.dimColor(R.color.colorTrueBlack);
                    firstTooltip.drawShadow(true);
                    firstTooltip.cancelable(true);
                    firstTooltip.tintTarget(false);
                    firstTooltip.transparentTarget(true);
                    firstTooltip.targetRadius(120);
                    targets[0] = firstTooltip;

                    sequence.targets(targets);
                    sequence.listener(new SequenceListener());
                    sequence.start();
                }
            }, 600L);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("goal_details_open_count", openCount + 1);
            // commit writes synchronously, so the new count is stored before the view is returned.
            editor.commit();
        } else if (openCount < 3) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("goal_details_open_count", openCount + 1);
            editor.commit();
        }

        // Picks which of the three panes is visible. A null value shows the SMART pane without
        // filling its cards.
        String selectedTab = getArguments().getString("SELECTED_TAB");

        if (selectedTab != null) {
            // The fall-down animation plays on whichever pane becomes visible.
            Animation fallDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.item_animation_fall_down);

            switch (selectedTab) {
                case "TIMEBLOCK_TAB":
                    taskLayout2.setVisibility(View.GONE);
                    smartGoalDescView.setVisibility(View.GONE);
                    timeblockLabelsLayout.setVisibility(View.VISIBLE);
                    timeblockLabelsLayout.startAnimation(fallDownAnimation);

                    // The grid is set up once per fragment. When an adapter already exists, its
                    // current items are reused and no new load starts.
                    if (timeblockAdapter == null) {
                        timeblockItems = new ArrayList<>();

                        // Until the load returns, the grid holds only the ADD_NEW_CONFIG
                        // placeholder, and holds nothing for completed goals. onPosition maps that
                        // placeholder to timeblock id 0.
                        if (isCompleted == 0) {
                            TreeNode node = new TreeNode();
                            node.title = "ADD_NEW_CONFIG";
                            timeblockItems.add(node);
                        }

                        timeblockAdapter = new TimeblockAdapter2(getActivity(), getActivity(), timeblockItems, false);

                        // Two columns, vertical scrolling, and a 100 dp spacing decoration at the
                        // bottom.
                        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        timeblockRecyclerView.setLayoutManager(gridLayoutManager);
                        timeblockRecyclerView.setAdapter(timeblockAdapter);
                        timeblockRecyclerView.setHasFixedSize(false);
                        timeblockRecyclerView.addItemDecoration(new BottomSpacingDecoration(AppUtils.dpToPx(getActivity(),
                                100.0F)));
                        // Tap events from the grid's adapter are sent to this fragment.
                        timeblockAdapter.itemClickListener = ActionViewByGoalFragment.this;
                        // This fragment is also the grid's drag callback target. onItemLongClick
                        // and onItemClick branch on the adapter type of the RecyclerView they
                        // receive.
                        SelectableRecyclerAdapter timeblockCallback = new SelectableRecyclerAdapter(getActivity(), timeblockRecyclerView, this);
                        new ItemTouchHelper(timeblockCallback).attachToRecyclerView(timeblockRecyclerView);
                        OverscrollTouchListener.OffsetListener listener2 = new ActionViewByGoalSlideListener(ActionViewByGoalFragment.this);
                        // scrollSwipeHandler is replaced here, so from now on it refers to the
                        // grid's handler rather than the action list's.
                        scrollSwipeHandler = new OverscrollTouchListener(timeblockRecyclerView, listener2);
                        timeblockRecyclerView.setOnTouchListener(scrollSwipeHandler);
                        timeblockAdapter.registerAdapterDataObserver(new DataSetChangeObserver());
                        loadAllTimeblocks();
                    } else {
                        // setItems receives the list field as it is now, so labels already loaded
                        // are shown again without a new task.
                        timeblockAdapter.setItems(timeblockItems);
                    }
                    break;
                case "TASK_TAB":
                    taskLayout2.setVisibility(View.VISIBLE);
                    taskLayout2.startAnimation(fallDownAnimation);
                    smartGoalDescView.setVisibility(View.GONE);
                    timeblockLabelsLayout.setVisibility(View.GONE);
                    // Each chip gets its own listener object built with this fragment.
                    // checkFilterChips then checks the chips named in the filter argument and
                    // applies the filter.
                    scheduledChip.setOnClickListener(new GoalViewClickListener(this));
                    unscheduledChip.setOnClickListener(new ActionGoalViewListener(this));
                    completedChip.setOnClickListener(new ActionViewByGoalClickListener(this));
                    repeatingChip.setOnClickListener(new ActionViewByGoalAltClickListener(this));
                    overdueChip.setOnClickListener(new ActionViewByGoalThirdClickListener(this));
                    checkFilterChips(filter);
                    break;
                case "SMART_GOAL_TAB":
                    taskLayout2.setVisibility(View.GONE);
                    smartGoalDescView.setVisibility(View.VISIBLE);
                    smartGoalDescView.startAnimation(fallDownAnimation);
                    timeblockLabelsLayout.setVisibility(View.GONE);

                    // Each of the five SMART parts shows its text when the argument is non-blank.
                    // Otherwise it hides and clears the text and shows the edit button. Example: a
                    // SPECIFIC_GOAL of three spaces trims to empty and counts as blank.
                    if (getArguments() != null) {
                        String specificDesc = getArguments().getString("SPECIFIC_GOAL");

                        if (specificDesc == null || specificDesc.trim().isEmpty()) {
                            specificEditButton.setVisibility(View.VISIBLE);
                            specificGoalText.setVisibility(View.GONE);
                            specificGoalText.setText("");
                        } else {
                            specificEditButton.setVisibility(View.GONE);
                            specificGoalText.setVisibility(View.VISIBLE);
                            specificGoalText.setText(specificDesc);
                        }

                        String measurableDesc = getArguments().getString("MEASURABLE_GOAL");

                        if (measurableDesc == null || measurableDesc.trim().isEmpty()) {
                            measurableEditButton.setVisibility(View.VISIBLE);
                            measurableGoalText.setVisibility(View.GONE);
                            measurableGoalText.setText("");
                        } else {
                            measurableEditButton.setVisibility(View.GONE);
                            measurableGoalText.setVisibility(View.VISIBLE);
                            measurableGoalText.setText(measurableDesc);
                        }

                        String achievableDesc = getArguments().getString("ACHIEVABLE_GOAL");

                        if (achievableDesc == null || achievableDesc.trim().isEmpty()) {
                            attainableEditButton.setVisibility(View.VISIBLE);
                            attainableGoalText.setVisibility(View.GONE);
                            attainableGoalText.setText("");
                        } else {
                            attainableEditButton.setVisibility(View.GONE);
                            attainableGoalText.setVisibility(View.VISIBLE);
                            attainableGoalText.setText(achievableDesc);
                        }

                        String relevantDesc = getArguments().getString("RELEVANT_GOAL");

                        if (relevantDesc == null || relevantDesc.trim().isEmpty()) {
                            relevantEditButton.setVisibility(View.VISIBLE);
                            relevantGoalText.setVisibility(View.GONE);
                            relevantGoalText.setText("");
                        } else {
                            relevantEditButton.setVisibility(View.GONE);
                            relevantGoalText.setVisibility(View.VISIBLE);
                            relevantGoalText.setText(relevantDesc);
                        }

                        String timeboundDesc = getArguments().getString("TIMEBOUND_GOAL");

                        if (timeboundDesc == null || timeboundDesc.trim().isEmpty()) {
                            timeboundEditButton.setVisibility(View.VISIBLE);
                            timeboundGoalText.setVisibility(View.GONE);
                            timeboundGoalText.setText("");
                        } else {
                            timeboundEditButton.setVisibility(View.GONE);
                            timeboundGoalText.setVisibility(View.VISIBLE);
                            timeboundGoalText.setText(timeboundDesc);
                        }
                    }
                    break;
            }
        } else {
            taskLayout2.setVisibility(View.GONE);
            smartGoalDescView.setVisibility(View.VISIBLE);
            timeblockLabelsLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Clearing the arguments drops the counts, filter and goal data kept there, so later getInt
     * calls fall back to 0.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getArguments().clear();
    }

    /**
     * Dispatches on request code: 8 for a saved or removed action, 7 and 10 for a saved action, 14
     * and 17 for changed labels. A result other than RESULT_OK, or one with no data, changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8:
                // A positive ACTION_SAVED_FLAG marks a save. BULK_OPERATION means several actions
                // changed, so the adapter is asked to reload and the filter text is reapplied to
                // the chips.
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                    if (data.getBooleanExtra("BULK_OPERATION", false)) {
                        actionAdapter.reloadRequested = true;
                        checkFilterChips(filter);
                    } else {
                        long savedActionId = data.getLongExtra("actionId", -1L);
                        data.getLongExtra("goalId", -1L);

                        // For a single save, the unchanged counts are pushed, the filter is rerun,
                        // and the list scrolls to the saved action if the adapter has it. The
                        // position lookup runs right after the filter request.
                        if (savedActionId > 0L) {

                            if (mainFragment != null) {
                                mainFragment.updateGoalProgress(ActionViewByGoalFragment.goalId, getArguments().getInt("TOTAL_ACTIONS", 0),
                                        getArguments().getInt("COMPLETED_ACTIONS", 0),
                                        getArguments().getInt("SCHEDULED_ACTIONS", 0),
                                        getArguments().getInt("UNSCHEDULED_ACTIONS", 0));
                            }

                            applyChipFilter();

                            int actionsPos = actionAdapter.indexOfActionId(savedActionId);

                            if (actionsPos != -1) {
                                actionRecyclerView.smoothScrollToPosition(actionsPos);
                            }
                        }
                    }
                }

                // Checked separately from the save flag, so one result can trigger both. Removal
                // updates only the list and the counts.
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_REMOVED_FLAG", -1L) > 0L) {
                    long deletedActionId = data.getLongExtra("actionId", -1L);
                    long goalId = data.getLongExtra("goalId", -1L);
                    removeActionLocally(deletedActionId, goalId);
                }
                break;

            case 7:
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                    if (data.getBooleanExtra("BULK_OPERATION", false)) {
                        actionAdapter.reloadRequested = true;
                        checkFilterChips(filter);
                    } else {
                        data.getLongExtra("actionId", -1L);
                        data.getLongExtra("goalId", -1L);
                        data.getLongExtra("ACTION_SAVED_FLAG", 0L);
                        data.getBooleanExtra("BULK_OPERATION", false);
                        applyChipFilter();
                    }
                }
                break;
            // Each of the saved, deleted and moved flags reloads all labels. When several flags
            // are set, the load runs once per flag.
            case 14:
            case 17:
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("IS_SAVED", false)) {
                    loadAllTimeblocks();
                }

                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("IS_DELETED", false)) {
                    loadAllTimeblocks();
                }

                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("IS_MOVED", false)) {
                    loadAllTimeblocks();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the sort chosen in the sheet to the adapter's list. Example, with default current
     * and TYPE empty: picking default sets TYPE to DESCENDING plus its id and sorts descending.
     * Picking it again clears TYPE and sorts ascending.
     */
    @Override
    public void onItemSelected(MenuItem item) {
        // Stays false when a different option is chosen, so switching options always starts
        // ascending.
        boolean sortByDescending = false;

        // Selecting the active sort option again toggles its direction
        if (actionRecyclerView.getTag(R.id.DATA) != null
                && Integer.valueOf(actionRecyclerView.getTag(R.id.DATA).toString()) == item.getItemId()) {
            if (actionRecyclerView.getTag(R.id.TYPE) == null
                    || !new StringBuilder().append("DESCENDING").
                    append(item.getItemId()).toString().equals(actionRecyclerView.getTag(R.id.TYPE).toString())) {
                actionRecyclerView.setTag(R.id.TYPE, new StringBuilder().append("DESCENDING").
                        append(item.getItemId()).toString());
                sortByDescending = true;
            } else {
                // A cleared TYPE tag means ascending for every option.
                actionRecyclerView.setTag(R.id.TYPE, null);
                sortByDescending = false;
            }
        }

        // Stored only after the comparison above, which needs the previous option.
        actionRecyclerView.setTag(R.id.DATA, item.getItemId());

        switch (item.getItemId()) {
            // Sorts the backing list in place. The creation-date option uses Tour's End
            // comparators and the label option its Name comparators. Collections.sort is stable,
            // so equal items keep their relative order.
            case R.id.task_sort_by_bottom_options_menu_creation_date:
                if (sortByDescending) {
                    Collections.sort(actionAdapter.dataList, new Tour.EndDescComparator());
                } else {
                    Collections.sort(actionAdapter.dataList, new Tour.EndAscComparator());
                }
                // Every row is redrawn, because any of them may have moved.
                actionAdapter.notifyRangeUpdated(0, actionAdapter.dataList.size());
                break;
            case R.id.task_sort_by_bottom_options_menu_default:
                if (sortByDescending) {
                    Collections.sort(actionAdapter.dataList, new Tour.PriorityDescComparator());
                } else {
                    Collections.sort(actionAdapter.dataList, new Tour.PriorityAscComparator());
                }
                actionAdapter.notifyRangeUpdated(0, actionAdapter.dataList.size());
                break;
            case R.id.task_sort_by_bottom_options_menu_schedule_date:
                if (sortByDescending) {
                    Collections.sort(actionAdapter.dataList, new Tour.StartDescComparator());
                } else {
                    Collections.sort(actionAdapter.dataList, new Tour.StartAscComparator());
                }
                actionAdapter.notifyRangeUpdated(0, actionAdapter.dataList.size());
                break;
            case R.id.task_sort_by_bottom_options_menu_tb_label:
                if (sortByDescending) {
                    Collections.sort(actionAdapter.dataList, new Tour.NameDescComparator());
                } else {
                    Collections.sort(actionAdapter.dataList, new Tour.NameAscComparator());
                }
                actionAdapter.notifyRangeUpdated(0, actionAdapter.dataList.size());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected2(View view, String data) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDayClicked(Calendar date) {
    }

    /**
     * Opens AddActionFragment as a dialog for the given action id and type id.
     */
    @Override
    public void onEventClicked(View view, long actionId, String actionTypeId, Calendar date) {
        Bundle bundle = new Bundle();
        bundle.putLong("actionId", actionId);
        bundle.putString("actionTypeId", actionTypeId);
        AddActionFragment addActionFragment = new AddActionFragment();
        addActionFragment.setArguments(bundle);
        addActionFragment.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
    }

    /**
     * Handles the swipe buttons by their id strings. Edit opens AddActionFragment with the row's
     * Tour id and code; on a row that is not an action, the bundle stays empty. Delete removes
     * nothing yet: it starts a validation task with the Tour id in elapsedMillis and the adapter
     * position in version.
     */
    @Override
    public void onTagClick(String data, int position) {
        if (data != null && data.equals("EDIT_ACTION_BUTTON_ID")) {
            Bundle bundle = new Bundle();
            Object dataItem = actionAdapter.getItemAt(position);

            if (dataItem instanceof ActionRow) {
                Tour tour = (Tour) ((ActionRow) dataItem).item;

                if (tour != null) {
                    bundle.putLong("actionId", tour.id);
                    bundle.putString("actionTypeId", tour.code);
                }
            }

            AddActionFragment addActionFragment = new AddActionFragment();
            addActionFragment.setArguments(bundle);
            addActionFragment.show(getActivity().getSupportFragmentManager(), "AddActionFragment");

        } else if (data != null && data.equals("DELETE_ACTION_BUTTON_ID")) {
            Object dataItem = actionAdapter.getItemAt(position);

            if (dataItem instanceof ActionRow) {
                Tour tour = (Tour) ((ActionRow) dataItem).item;

                if (tour != null) {
                    AsyncTask<Task2, String, List<Task2>> task = new ActionLoadTask(getActivity(), false, this);
                    Task2 action = new Task2();
                    action.elapsedMillis = tour.id;
                    action.version = position;
                    action.key = "VALIDATE_FOR_ACTION_COMPLETION";
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
                }
            }
        }
    }

    @Override
    public void onEventCreated(long schedule, long actionId, String name, boolean create) {
    }

    /**
     * Decides whether a move between two positions is allowed and, if it is, performs it through
     * the adapter's moveItem. Negative positions, or an adapter of another type, give true without
     * moving anything.
     */
    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int from, int to) {
        if (from >= 0 && to >= 0) {
            if (recyclerView.getAdapter() instanceof TimeblockAdapter2) {
                Object sourceItem = timeblockAdapter.getItem(from);
                Object targetItem = timeblockAdapter.getItem(to);

                // In the grid a label may not land on a non-label. Any other pairing is passed to
                // moveItem.
                if (sourceItem instanceof TreeNode && !(targetItem instanceof TreeNode)) {
                    return false;
                }

                return timeblockAdapter.moveItem(from, to);
            }

            if (recyclerView.getAdapter() instanceof ActionAdapter) {
                Object sourceItem = actionAdapter.getItemAt(from);
                Object targetItem = actionAdapter.getItemAt(to);

                if (sourceItem instanceof ActionRow) {
                    if (!(targetItem instanceof ActionRow) && !(targetItem instanceof SectionItem)) {
                        return false;
                    }
                } else if (sourceItem instanceof SectionItem) {
                    return false;
                }

                return actionAdapter.moveItem(from, to);
            }
        }

        return true;
    }

    /**
     * After a drop, swaps the stored order values of each neighbouring pair between the two
     * positions and saves each swap. It returns whether the drop is accepted. Labels use
     * TreeNode.level and actions use Tour.priority. Example: a drop from 5 to 2 walks the pairs
     * (2,3), (3,4) and (4,5). A section header at a pair index shifts that index one step in the
     * walk's direction.
     */
    @Override
    public boolean onItemClick(RecyclerView recyclerView, int from, int to) {
        boolean isDraggable = true;

        if (recyclerView.getAdapter() instanceof TimeblockAdapter2) {
            if (from >= 0 && to >= 0) {
                Object targetItem = timeblockAdapter.getItem(to);
                Object sourceItem = timeblockAdapter.getItem(from);

                if (targetItem instanceof TreeNode) {
                    if (sourceItem instanceof TreeNode) {
                        // to serves as the loop counter and changes, while from stays fixed.
                        boolean isDescending = to < from;

                        // Swap the stored positions of each neighbouring pair, skipping section headers
                        if (isDescending) {
                            while (to < from) {
                                int xFrom = timeblockAdapter.getItem(to) instanceof SectionItem ? to + 1 : to;

                                to++;

                                int xTo = timeblockAdapter.getItem(to) instanceof SectionItem ? to + 1 : to;

                                // A null item at either index skips only that pair, and the walk
                                // continues.
                                if (timeblockAdapter.getItem(xTo) != null && timeblockAdapter.getItem(xFrom) != null) {
                                    TreeNode targetLabel = (TreeNode) timeblockAdapter.getItem(xFrom);
                                    TreeNode sourceLabel = (TreeNode) timeblockAdapter.getItem(xTo);
                                    int recordIndexX = targetLabel.level;
                                    int recordIndexY = sourceLabel.level;

                                    // Equal values need no swap, so no save task is started for
                                    // that pair.
                                    if (recordIndexX != recordIndexY) {
                                        targetLabel.level = recordIndexY;
                                        sourceLabel.level = recordIndexX;
                                        // Each swap is saved by its own task through
                                        // AsyncTask.execute, which uses the serial executor, so
                                        // the saves run in the order they were queued. The two
                                        // labels are identified by title.
                                        AsyncTask<TimeblockItem, String, List<TimeblockItem>> updateTask = new TimeblockSaveTask(getActivity(), false, null);
                                        TimeblockItem updatedItem = new TimeblockItem();
                                        updatedItem.title = targetLabel.title;
                                        updatedItem.swapTitle = sourceLabel.title;
                                        updatedItem.operation = "UPDATE_DRAG_POSITIONS";
                                        updateTask.execute(updatedItem);
                                    }
                                }
                            }
                        } else {
                            while (to > from) {
                                int xFrom = timeblockAdapter.getItem(to) instanceof SectionItem ? to - 1 : to;

                                to--;

                                int xTo = timeblockAdapter.getItem(to) instanceof SectionItem ? to - 1 : to;

                                if (timeblockAdapter.getItem(xTo) != null && timeblockAdapter.getItem(xFrom) != null) {
                                    TreeNode targetLabel = (TreeNode) timeblockAdapter.getItem(xFrom);
                                    TreeNode sourceLabel = (TreeNode) timeblockAdapter.getItem(xTo);
                                    int recordIndexX = targetLabel.level;
                                    int recordIndexY = sourceLabel.level;

                                    if (recordIndexX != recordIndexY) {
                                        targetLabel.level = recordIndexY;
                                        sourceLabel.level = recordIndexX;
                                        AsyncTask<TimeblockItem, String, List<TimeblockItem>> updateTask = new TimeblockSaveTask(getActivity(), false, null);
                                        TimeblockItem updatedItem = new TimeblockItem();
                                        updatedItem.title = targetLabel.title;
                                        updatedItem.swapTitle = sourceLabel.title;
                                        updatedItem.operation = "UPDATE_DRAG_POSITIONS";
                                        updateTask.execute(updatedItem);
                                    }
                                }
                            }
                        }
                    } else if (!(sourceItem instanceof SectionItem)) {
                        // A label dropped on a non-label target is refused unless the source was a
                        // section header; header and ad targets are refused too.
                        isDraggable = false;
                    }
                } else if (targetItem instanceof SectionItem || targetItem instanceof AdItem) {
                    isDraggable = false;
                }
            }
        } else if (recyclerView.getAdapter() instanceof ActionAdapter) {
            if (from >= 0 && to >= 0) {
                Object targetActionData = actionAdapter.getItemAt(to);
                Object sourceActionData = actionAdapter.getItemAt(from);

                // A target that is not an action refuses the drop only when it is a section
                // header. An action target refuses a source that is neither an action nor a
                // header.
                if (!(targetActionData instanceof ActionRow)) {
                    isDraggable = !(targetActionData instanceof SectionItem);
                } else if (sourceActionData instanceof ActionRow) {
                    boolean isDescending = to < from;

                    if (isDescending) {
                        while (to < from) {
                            int xFrom = actionAdapter.getItemAt(to) instanceof SectionItem ? to + 1 : to;

                            to++;

                            int xTo = actionAdapter.getItemAt(to) instanceof SectionItem ? to + 1 : to;

                            if (actionAdapter.getItemAt(xTo) != null && actionAdapter.getItemAt(xFrom) != null) {
                                Tour targetAction = (Tour) ((ActionRow) actionAdapter.getItemAt(xFrom)).item;
                                Tour sourceAction = (Tour) ((ActionRow) actionAdapter.getItemAt(xTo)).item;
                                int recordIndexX = targetAction.priority;
                                int recordIndexY = sourceAction.priority;

                                if (recordIndexX != recordIndexY) {
                                    targetAction.priority = recordIndexY;
                                    sourceAction.priority = recordIndexX;
                                    AsyncTask<Task2, String, Task2> updateTask = new ActionSaveTask(getActivity(), false, null);
                                    Task2 updatedItem = new Task2();
                                    updatedItem.elapsedMillis = targetAction.id;
                                    // The two action ids travel in elapsedMillis and timestamp
                                    // under the UPDATE_DRAG_POSITIONS key.
                                    updatedItem.timestamp = sourceAction.id;
                                    updatedItem.key = "UPDATE_DRAG_POSITIONS";
                                    updateTask.execute(updatedItem);
                                }
                            }
                        }
                    } else {
                        while (to > from) {
                            int xFrom = actionAdapter.getItemAt(to) instanceof SectionItem ? to - 1 : to;

                            to--;

                            int xTo = actionAdapter.getItemAt(to) instanceof SectionItem ? to - 1 : to;

                            if (actionAdapter.getItemAt(xTo) != null && actionAdapter.getItemAt(xFrom) != null) {
                                Tour targetAction = (Tour) ((ActionRow) actionAdapter.getItemAt(xFrom)).item;
                                Tour sourceAction = (Tour) ((ActionRow) actionAdapter.getItemAt(xTo)).item;
                                int recordIndexX = targetAction.priority;
                                int recordIndexY = sourceAction.priority;

                                if (recordIndexX != recordIndexY) {
                                    targetAction.priority = recordIndexY;
                                    sourceAction.priority = recordIndexX;
                                    AsyncTask<Task2, String, Task2> updateTask = new ActionSaveTask(getActivity(), false, null);
                                    Task2 updatedItem = new Task2();
                                    updatedItem.elapsedMillis = targetAction.id;
                                    updatedItem.timestamp = sourceAction.id;
                                    updatedItem.key = "UPDATE_DRAG_POSITIONS";
                                    updateTask.execute(updatedItem);
                                }
                            }
                        }
                    }
                } else if (!(sourceActionData instanceof SectionItem)) {
                    isDraggable = false;
                }
            }
        }

        return isDraggable;
    }

    /**
     * Removes the strike-through from the action name at this position when its ACTION_ACTIVE tag
     * is 1. Rows without a bound holder are skipped. onItemRemoved applies the opposite.
     */
    @Override
    public void onPageChanged(int position) {
        RecyclerView.ViewHolder baseHolder = actionRecyclerView.findViewHolderForAdapterPosition(position);

        if (baseHolder instanceof ActionViewHolder) {
            MaterialTextView parkedText = (MaterialTextView) baseHolder.itemView.findViewById(R.id.actionNameView);

            if (parkedText != null && parkedText.getTag(R.id.ACTION_ACTIVE) != null
                    && Integer.valueOf(parkedText.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.clearStrikeThrough(parkedText, getResources());
            }
        }
    }

    /**
     * Opens the label settings sheet for a grid tap. The placeholder maps to timeblock id 0, and
     * any other label passes its title, which showAllTimeblocks took from the item id. Positions
     * out of range are ignored.
     */
    @Override
    public void onPosition(int position) {
        if (position >= 0 && position < timeblockAdapter.items.size()) {
            TreeNode item = (TreeNode) timeblockAdapter.getItem(position);

            if (item != null) {
                // Needs goalId to be numeric, as in loadAllTimeblocks.
                long pos = Long.parseLong(ActionViewByGoalFragment.goalId);
                Bundle addNewTimeblockSettingsFragmentBundle = new Bundle();
                addNewTimeblockSettingsFragmentBundle.putString("timeblockId", "ADD_NEW_CONFIG".equals(item.title) ? "0" : item.title);
                addNewTimeblockSettingsFragmentBundle.putLong("goalId", pos);
                addNewTimeblockSettingsFragmentBundle.putString("goalName", goalName);
                AddNewTimeblockSettingsFragment addNewTimeblockSettingsFragment = new AddNewTimeblockSettingsFragment();
                addNewTimeblockSettingsFragment.setArguments(addNewTimeblockSettingsFragmentBundle);
                addNewTimeblockSettingsFragment.show(getActivity().getSupportFragmentManager(), "addNewTimeblockSettingsFragment");
            }
        }
    }

    @Override
    public void updateActionRecylcerViewAdapter(String timeblockId, String timeblockText, String goldSummary, List<ListItem> items, String code) {
    }

    @Override
    public void onSelectionChanged(boolean enabled, int selectedPosition) {
    }

    /**
     * A swipe toggles completion. Rank 0 sends MARK_ACTION_DONE and rank 1 sends
     * MARK_ACTION_UNDONE, with the action id in elapsedMillis, the position in version and done
     * set from embedded. Other ranks and non-action rows send nothing, and the list itself is not
     * changed here.
     */
    @Override
    public void onItemSwiped(int position) {
        Object ob = actionAdapter.getItemAt(position);

        if (ob instanceof ActionRow) {
            Tour tour = (Tour) ((ActionRow) ob).item;

            if (tour != null && tour.rank == 0) {
                AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), false, this);
                Task2 action = new Task2();
                action.elapsedMillis = tour.id;
                action.key = "MARK_ACTION_DONE";
                action.version = position;
                action.done = embedded;
                action.dueDate = null;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
            } else if (tour != null && tour.rank == 1) {
                AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), false, this);
                Task2 action = new Task2();
                action.elapsedMillis = tour.id;
                action.key = "MARK_ACTION_UNDONE";
                action.version = position;
                action.done = embedded;
                action.dueDate = null;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
            }
        }
    }

    /**
     * Strikes through the action name at this position when its ACTION_ACTIVE tag is 1. Only rows
     * with a bound holder are affected.
     */
    @Override
    public void onItemRemoved(int position) {
        RecyclerView.ViewHolder baseHolder = actionRecyclerView.findViewHolderForAdapterPosition(position);

        if (baseHolder instanceof ActionViewHolder) {
            MaterialTextView tv = (MaterialTextView) baseHolder.itemView.findViewById(R.id.actionNameView);

            if (tv != null && tv.getTag(R.id.ACTION_ACTIVE) != null
                    && Integer.valueOf(tv.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.strikeThrough(tv, getResources());
            }
        }
    }

    @Override
    public void updateActionTimeblockViewModels(List<Long> actionIdsToUpdate, String timeblockCode, List<ListItem> timeblocks, int countAssigned, int countCreated, int countDeleted) {
    }

    @Override
    public void updateActionTimeblockViewModel(long actionId, String timeblockId, List<ListItem> items, int countAssigned) {
    }

    @Override
    public void updateSubItemStatus(String itemId, long actionId, long goalId, String goalSummary, String goalLabel, boolean expand) {
    }

    /**
     * A positive status removes the row and lowers the counts. -2 and -1 show two different error
     * dialogs. Zero or anything below -2 shows a failure toast.
     */
    @Override
    public void showActionDeleted(long status, long actionId) {
        if (status > 0) {
            removeActionLocally(actionId, Long.valueOf(goalId));
        } else if (status == -2) {
            showErrorDialog(getString(R.string.task_view_title), getString(R.string.goal_removal_failed_training_goal_text));
        } else if (status == -1) {
            showErrorDialog(getString(R.string.task_view_title), getString(R.string.task_delete_warning_msg));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_failure_msg));
        }
    }

    @Override
    public void showActionDetails(Task2 action) {
    }

    /**
     * When confirm is true, the row is removed at once and a snackbar offers to stop the deletion.
     * The stored action is deleted only when the snackbar times out, is replaced by another, or is
     * dismissed in code. An action with a negative score is refused with an error dialog and kept.
     * When confirm is false, nothing is removed and a warning is shown.
     */
    @Override
    public void validateActionCompletion(int position, long actionId, boolean confirm, String msg) {
        if (confirm) {
            int actionPosition = actionAdapter.indexOfActionId(actionId);

            // The position is looked up again by id rather than taken from the position argument.
            Tour tour1 = (Tour) actionAdapter.dataList.get(actionPosition);

            // A negative score blocks the deletion before anything is removed.
            if (tour1 != null && tour1.score < 0) {
                showErrorDialog(getString(R.string.task_view_title), getString(R.string.goal_removal_failed_training_goal_text));
                return;
            }

            // The static goalId is passed as the goal, so removeActionLocally always lowers the
            // counts here, and the undo below raises them by the same amounts.
            removeActionLocally(actionId, Long.valueOf(goalId));
            final int index = actionPosition;
            final Tour tour = tour1;

            // The snackbar is attached to the activity's actionListViewLayout view.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.actionListViewLayout), getString(R.string.task_deleting_msg), Snackbar.LENGTH_LONG)
                    .setAction(R.string.snackbar_stop_text, v -> {
                        // Undo puts the same Tour back at its old index and reverses the count
                        // changes. Example: total 4 and unscheduled 0, after removing an
                        // unscheduled action, return to 5 and 1.
                        actionAdapter.dataList.add(index, tour);
                        actionAdapter.notifyItemAdded(index);
                        actionRecyclerView.scrollToPosition(index);
                        boolean scheduledAction = tour.startDate != null;
                        if (scheduledAction) {
                            getArguments().putInt("SCHEDULED_ACTIONS", getArguments().getInt("SCHEDULED_ACTIONS", 0) + 1);
                        } else {
                            getArguments().putInt("UNSCHEDULED_ACTIONS", getArguments().getInt("UNSCHEDULED_ACTIONS", 0) + 1);
                        }
                        getArguments().putInt("TOTAL_ACTIONS", getArguments().getInt("TOTAL_ACTIONS", 0) + 1);

                        if (mainFragment != null) {
                            mainFragment.updateGoalProgress(ActionViewByGoalFragment.goalId, getArguments().getInt("TOTAL_ACTIONS", 0),
                                    getArguments().getInt("COMPLETED_ACTIONS", 0),
                                    getArguments().getInt("SCHEDULED_ACTIONS", 0),
                                    getArguments().getInt("UNSCHEDULED_ACTIONS", 0));
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.green))
                    .addCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // Dismissal by swipe or by the undo action is not listed, so in those
                            // cases the stored action stays.
                            switch (event) {
                                case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                                case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                                case Snackbar.Callback.DISMISS_EVENT_MANUAL:
                                    // Checked at dismissal, because by then the activity may have
                                    // been destroyed.
                                    if (tour != null && getActivity() != null && !getActivity().isDestroyed()) {
                                        AsyncTask<Task2, String, Task2> task = new DeleteActionTask(getActivity(), null);
                                        Task2 action = new Task2();
                                        action.key = "DELETE_ACTION_BY_ID";
                                        action.elapsedMillis = tour.id;
                                        action.description = tour.label;
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
                                    }
                                    break;
                            }

                            // super runs for every event, including those that skip the deletion.
                            super.onDismissed(snackbar, event);
                        }
                    });

            // A spinner is inserted before the message text inside the snackbar's content layout.
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            View textView = snackbarLayout.findViewById(R.id.snackbar_text);
            ViewGroup parent = (ViewGroup) textView.getParent();

            ProgressBar progressBar = new ProgressBar(EffectiveOne.getAppContext());
            // View.setForegroundGravity exists only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                progressBar.setForegroundGravity(Gravity.CENTER_VERTICAL);
            }
            parent.addView(progressBar, 0);
            snackbar.show();

        } else {
            showErrorDialog(getString(R.string.task_view_title), getString(R.string.task_delete_warning_msg));
        }
    }

    /**
     * On success, the completed count rises by one and the scheduled or unscheduled count falls by
     * one, chosen by the start date. The Tour is then marked rank 1 and published. Example: total
     * 5, completed 1 and scheduled 3, completing a scheduled action, give completed 2 and
     * scheduled 2, with total still 5.
     */
    @Override
    public void showActionDone(long status, long actionId, int position, String msg) {
        if (status > 0L) {
            int actionPosition = actionAdapter.indexOfActionId(actionId);

            Tour tour = (Tour) actionAdapter.dataList.get(actionPosition);

            boolean unscheduledAction = tour.startDate == null;

            int completedActions = getArguments().getInt("COMPLETED_ACTIONS", 0);
            getArguments().putInt("COMPLETED_ACTIONS", completedActions + 1);

            if (unscheduledAction) {
                getArguments().putInt("UNSCHEDULED_ACTIONS", getArguments().getInt("UNSCHEDULED_ACTIONS", 0) - 1);
            } else {
                getArguments().putInt("SCHEDULED_ACTIONS", getArguments().getInt("SCHEDULED_ACTIONS", 0) - 1);
            }

            if (mainFragment != null) {
                mainFragment.updateGoalProgress(ActionViewByGoalFragment.goalId, getArguments().getInt("TOTAL_ACTIONS", 0),
                        getArguments().getInt("COMPLETED_ACTIONS", 0),
                        getArguments().getInt("SCHEDULED_ACTIONS", 0),
                        getArguments().getInt("UNSCHEDULED_ACTIONS", 0));
            }

            AppUtils.showShortToast(getActivity(), getString(R.string.task_done_success_msg));
            // Rank 1 is what isExpanded treats as expanded and what makes the next swipe send
            // MARK_ACTION_UNDONE.
            tour.rank = 1;
            tour.published = true;

            // The row is removed only when the four chips other than completed are all checked and
            // completed is not; otherwise it is redrawn in place.
            if (scheduledChip.isChecked() && unscheduledChip.isChecked() && repeatingChip.isChecked()
                    && overdueChip.isChecked() && !completedChip.isChecked()) {
                actionAdapter.dataList.remove(actionPosition);
                actionAdapter.notifyItemDeleted(actionPosition);
            } else {
                actionAdapter.dataList.set(actionPosition, tour);
                actionAdapter.notifyItemUpdated(actionPosition);
            }
        } else if (status == -1) {
            // Status -1 shows a warning dialog and other failures show a toast; both re-bind the
            // row first.
            refreshActionItem(actionId);
            showErrorDialog(getString(R.string.task_view_title), getString(R.string.task_done_warning_msg));
        } else {
            refreshActionItem(actionId);
            AppUtils.showShortToast(getActivity(), getString(R.string.task_done_error));
        }
    }

    /**
     * Mirror of showActionDone: completed falls by one, the scheduled or unscheduled count rises,
     * and rank returns to 0. published is left as it was.
     */
    @Override
    public void showActionUndone(long status, long actionId, int position, String msg) {
        if (status > 0) {
            int actionPosition = actionAdapter.indexOfActionId(actionId);

            Tour tour = (Tour) actionAdapter.dataList.get(actionPosition);

            boolean unscheduledAction = tour.startDate == null;

            int completedActions = getArguments().getInt("COMPLETED_ACTIONS", 0);
            getArguments().putInt("COMPLETED_ACTIONS", completedActions - 1);

            if (unscheduledAction) {
                getArguments().putInt("UNSCHEDULED_ACTIONS", getArguments().getInt("UNSCHEDULED_ACTIONS", 0) + 1);
            } else {
                getArguments().putInt("SCHEDULED_ACTIONS", getArguments().getInt("SCHEDULED_ACTIONS", 0) + 1);
            }

            if (mainFragment != null) {
                mainFragment.updateGoalProgress(ActionViewByGoalFragment.goalId, getArguments().getInt("TOTAL_ACTIONS", 0),
                        getArguments().getInt("COMPLETED_ACTIONS", 0),
                        getArguments().getInt("SCHEDULED_ACTIONS", 0),
                        getArguments().getInt("UNSCHEDULED_ACTIONS", 0));
            }

            AppUtils.showShortToast(getActivity(), getString(R.string.task_undone_success_msg));
            // Rank 0 makes the next swipe send MARK_ACTION_DONE again.
            tour.rank = 0;

            // The row is removed only when the completed chip alone is checked.
            if (!scheduledChip.isChecked() && !unscheduledChip.isChecked() && !repeatingChip.isChecked()
                    && !overdueChip.isChecked() && completedChip.isChecked()) {
                actionAdapter.dataList.remove(actionPosition);
                actionAdapter.notifyItemDeleted(actionPosition);
            } else {
                actionAdapter.dataList.set(actionPosition, tour);
                actionAdapter.notifyItemUpdated(actionPosition);
            }
        } else {
            refreshActionItem(actionId);
            AppUtils.showShortToast(getActivity(), getString(R.string.task_undone_error));
        }
    }

    @Override
    public void showCopyActionResults(String label, long actionId, long startDate, String status, String type, boolean inactivate, long endDate, long lastUpdatedDate) {

    }

    @Override
    public void showActionDoneEvents(long actionId, String goalId) {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> items) {
    }

    @Override
    public void showDeleteTimeblockResults(String status, int position) {
    }

    @Override
    public void showUpdateTimeblockResults(String status, int position, long targetId) {
    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long status, String title, String type, String owner) {
    }

    @Override
    public void showAddPurposeStatementResults(long status) {
        if (status > 0) {
            AppUtils.showShortToast(getActivity(), getString(R.string.purpose_saved_text));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.purpose_save_failure_text));
        }
    }

    @Override
    public void showAddActionResults(String key, long actionId, long startDate, String code, String title, boolean reminder, long endDate, long lastUpdated, boolean archived) {

    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> items) {
    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload syncDate, String owner) {
    }

    @Override
    public void showAppConfigServiceResults(String goalLabel, String goalId, String goalSummary, String goalIcon, int index, boolean swiped) {
    }

    @Override
    public void showRoomDataBaseDetails(String appConfig, String sync) {
    }

    /**
     * Opens the purpose dialog with the loaded text and the cursor at its end. The record status
     * is stored as the field's tag and sent back as the mode of the save request. Blank text
     * closes the dialog without saving.
     */
    @Override
    public void showPurposeStatement(final int recordStatus, final String purposeStatement) {
        Dialog descriptionDetailsDialogBox = AppUtils.createProgressDialog(getActivity(), R.layout.purpose_activity, false, true);

        if (getActivity() != null && !getActivity().isDestroyed()) {
            descriptionDetailsDialogBox.show();
        }

        EditText noteBody = descriptionDetailsDialogBox.findViewById(R.id.purposeBody);
        noteBody.setTag(recordStatus);
        noteBody.setText(purposeStatement);

        // A null text gives length 0, which puts the cursor at the start.
        int length = noteBody.getText() != null ? noteBody.getText().length() : 0;

        noteBody.setSelection(length);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final FloatingActionButton saveAndCloseBtn = descriptionDetailsDialogBox.findViewById(R.id.saveAndCloseBtn);
        saveAndCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteBody != null && noteBody.getText() != null
                        && !noteBody.getText().toString().trim().isEmpty()) {
                    // A missing or non-Integer tag falls back to mode 0.
                    int parentType = noteBody.getTag() != null && noteBody.getTag() instanceof Integer ? (int) noteBody.getTag() : 0;

                    AsyncTask<ReportOptions, String, ReportOptions> task = new AddPurposeStatementTask(getActivity(), true, ActionViewByGoalFragment.this);
                    ReportOptions note = new ReportOptions();
                    note.mode = parentType;
                    note.label = noteBody.getText().toString();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, note);
                }

                // The keyboard is hidden and the dialog closed whether or not a save was started.
                imm.hideSoftInputFromWindow(noteBody.getWindowToken(), 0);
                AppUtils.dismissDialogSafely(descriptionDetailsDialogBox);
            }
        });
    }

    @Override
    public void showAddNewTimeblockResult(long status, String timeblockId, String goalId, String userId, String id, String summary, int code, boolean promote, boolean selected, String linkUrl,
                                          String imageUrl, int index) {
    }

    @Override
    public void removeItem(int id) {
    }

    @Override
    public void showTimeblockAppConfigServiceResults(String permissionId, String startDate, String title, String linkUrl, String icon, int index, boolean selected, boolean persisted, boolean append, boolean prepend,
                                                     boolean overlap, String imageUrl, int shuffle, long createdDate, String userId, String id, String summary, BackupArchive data) {
    }

    /**
     * Rebuilds the label list, dropping items with flag EMPTY_FRWD or type ROLE_DEFAULT_LABEL,
     * both compared case-insensitively. Null items give an empty list.
     */
    @Override
    public void showAllTimeblocks(List<TimeblockItem> items) {
        // A fresh list replaces timeblockItems, so the earlier placeholder is not carried over.
        ArrayList<ListItem> tempList = new ArrayList<>();

        if (items != null) {
            for (TimeblockItem tb : items) {
                if (!"EMPTY_FRWD".equalsIgnoreCase(tb.flag)
                        && !"ROLE_DEFAULT_LABEL".equalsIgnoreCase(tb.type)) {
                    TreeNode node = new TreeNode();
                    // The item id becomes the node title, which onPosition passes on as the
                    // timeblock id. sortOrder becomes level, the value that onItemClick swaps when
                    // labels are dragged.
                    node.title = tb.id;
                    node.summary = tb.code;
                    node.mode = tb.mode;
                    node.imageUrl = tb.startTime;
                    node.linkUrl = tb.endTime;
                    node.expanded = tb.expanded;
                    node.level = tb.sortOrder;
                    // A node is selected when the item has any non-null selection.
                    node.selected = tb.selection != null;
                    tempList.add(node);
                }
            }
        }

        timeblockItems = tempList;
        // The count is taken before the placeholder is added. Example: three labels show 3 while
        // the grid of an open goal holds 4 tiles.
        timeblockCountText.setText(new StringBuilder().append("").append(timeblockItems.size()).toString());

        // The placeholder goes last and only for goals not completed, matching the grid built in
        // onCreateView.
        if (isCompleted == 0) {
            TreeNode node = new TreeNode();
            node.title = "ADD_NEW_CONFIG";
            timeblockItems.add(node);
        }

        timeblockAdapter.setItems(timeblockItems);
        timeblockShimmer.hideWithDelay();
    }

    @Override
    public void onLabelChanged(String movedTimeblockLabel, boolean multiselectEnabled) {
    }
}
