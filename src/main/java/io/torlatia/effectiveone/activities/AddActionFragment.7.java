package io.torlatia.effectiveone.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import app.actions.list.ChecklistAdapter;
import app.actions.list.ListItem;
import app.actions.list.RoleGoalSearchAdapter;
import app.actions.list.TaskAdapter;
import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ActivityResultListener;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.model.GoalItem;
import app.model.Task2;
import app.model2.Tour;
import app.model2.Trip;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.tasks.ActionSaveTask;
import app.tasks.GoalSaveTask;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This bottom sheet edits one action and its sub-items or goals. It reports back through
 * resultListener.onActivityResult2 with code 8 or 7.
 */
public class AddActionFragment extends BottomSheetDialogFragment
        implements TimeblockView, ActionCallbacks, GoalView, CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks, BottomMoreOptionsSheet.BottomSheetListener, BaseModelBottomSheet.SheetResultListener {
    public static final int DEFAULT_VALUE;

    public androidx.appcompat.app.AlertDialog activityHost;

    public ActivityResultListener resultListener;

    public Calendar scheduleCardDay;

    public final ArrayList pendingItems = new ArrayList<>();

    public TaskAdapter projectAdapter;
    public ChecklistAdapter checklistAdapter;
    public RecyclerView recyclerView;
    public RoleGoalSearchAdapter goalAdapter;

    public transient ScheduleRepeatsModelBottomSheet repeatsSheet;
    public Calendar selectedDate;

    public long actionId;

    public String actionTypeId;

    /**
     * This collects every id saved or toggled while the sheet is open, duplicates included. It is
     * sent back as actionIdsList.
     */
    public final ArrayList<Long> actionIds = new ArrayList<>();
    public long actionSavedFlag;

    public boolean hasChanges = false;

    public boolean overdueActions = false;

    public long goalId2;

    public long selectedRoleId = -1L;
    public long selectedGoalId = -1L;

    public Chip actionCountChip, checklistCountText;
    public ChipGroup chipGroup;
    public AppCompatImageView reminderIcon;
    public AppCompatImageView checkIcon;
    public MaterialTextView reminderText;
    public MaterialTextView subtitleText;
    public TextInputEditText titleInput;
    public Chip actionChip;
    public View rootView;
    public Snackbar snackbar;

    @Override
    public final void showActionDone(long savedFlag, long actionId, int position, String actionTypeId2) {
        if (savedFlag > 0) {
            actionIds.add(actionId);

            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_done_success_msg));
            if (actionTypeId2 != null && "ACTION_CHECKBOX".equals(actionTypeId2)) {
                Intent intent2 = new Intent();
                intent2.putExtra("ACTION_SAVED_FLAG", savedFlag);
                intent2.putExtra("actionId", Long.valueOf(actionId));
                intent2.putExtra("goalId", Long.valueOf(goalId2));
                intent2.putExtra("actionIdsList", actionIds);
                // isCompleted is false whenever the chip has no ACTION_ACTIVE tag.
                intent2.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null && !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
                intent2.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
                // BULK_OPERATION is true once more than one save has been counted.
                intent2.putExtra("BULK_OPERATION", actionSavedFlag > 1);
                intent2.putExtra("scheduleCardDay", scheduleCardDay);

                // The result goes out 700 ms later on the main looper, after the success toast has
                // been shown. Inside run(), actionId is this method's parameter, not the field. A
                // positive id gives result code 8, otherwise 7.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onActivityResult2(actionId > 0 ? 8 : 7, intent2);
                        AddActionFragment.this.dismissAllowingStateLoss();
                    }
                }, 700);


            } else if ("TASK_TYPE_PROJECT".equals(actionTypeId2)) {
                // One is moved from the undone chip to the done chip, so 3 and 2 become 2 and 3.
                // This is skipped when either text is empty. The texts must be numeric, or
                // Integer.valueOf throws.
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) - 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) + 1));
                }
                // mark action as done on this project
                int position2 = projectAdapter.findPositionById(actionId);
                // The action must be in the list as a Tour, because position2 is used without a -1
                // check.
                Tour subItem = (Tour) projectAdapter.items.get(position2);
                // Rank 1 marks the item done, since the counting loop treats only rank 0 as
                // undone.
                subItem.rank = 1;
                // Removing and re-inserting at the same index makes the row rebind with a
                // remove/insert animation instead of a change.
                projectAdapter.items.remove(position2);
                projectAdapter.notifyItemRemoved(position2);
                projectAdapter.items.add(position2, subItem);
                projectAdapter.notifyItemInserted(position2);

                // set source and destination list
                projectAdapter.setAllItems(projectAdapter.items);

            } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId2)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) - 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) + 1));
                }
            }
        } else if (savedFlag == -1L) {

            // Both failure paths reselect the parent and switch the chip back to inactive. A flag
            // of -1 shows a dialog instead of a toast.
            selectParentByType(actionId, actionTypeId2);

            showAlertDialog(getString(R.string.task_view_title), getString(R.string.task_done_warning_msg));

            setActionActive(false);

        } else {

            selectParentByType(actionId, actionTypeId2);

            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_done_error));
            setActionActive(false);
        }
    }

    @Override
    public final void showActionUndone(long savedFlag, long actionId, int actionColor, String actionTypeId) {
        if (savedFlag > 0) {
            actionIds.add(actionId);

            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_undone_success_msg));
            if (actionTypeId != null && "ACTION_CHECKBOX".equals(actionTypeId)) {
                // An undone checkbox counts as a save, which feeds BULK_OPERATION on exit.
                actionSavedFlag++;
                if (titleInput != null)
                    SwipeActionCallback.clearStrikeThrough(titleInput, getResources());
            } else if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    // This is the reverse of the done path: 2 and 3 become 3 and 2.
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) - 1));
                }

                // mark action as undone on this project
                int indexAction = projectAdapter.findPositionById(actionId);
                Tour subItem = (Tour) projectAdapter.items.get(indexAction);
                subItem.rank = 0;
                projectAdapter.items.remove(indexAction);
                projectAdapter.notifyItemRemoved(indexAction);
                projectAdapter.items.add(indexAction, subItem);
                projectAdapter.notifyItemInserted(indexAction);

                // set source and destination list
                projectAdapter.setAllItems(projectAdapter.items);

            } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) - 1));
                }
            }
        } else {
            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_undone_error));
            // On failure the chip goes back to active.
            setActionActive(true);
        }
    }

    @Override
    public final void showAddActionResults(String operationType, long id, long newId, String actColor, String actDetail, boolean isStartTimeChanged, long startTime, long actionId2, boolean isRecurrenceSet) {

        if (id > 0) {
           // The counter rises on each successful save and falls on each failure below, so it
           // reflects the net count.
           actionSavedFlag++;
            this.actionId = newId;
            titleInput.setTag(newId);
            // The adapters get the new id only when the sheet stays open.
            if (!"SAVE_AND_EXIT".equals(operationType)) {
                if (projectAdapter != null) {
                    if ("TASK_TYPE_PROJECT".equals(actDetail)) {
                        projectAdapter.setSelectedId(newId);
                    }
                }

                if (checklistAdapter != null) {
                    if ("TASK_TYPE_CHECKLIST".equals(actDetail)) {
                        checklistAdapter.setTaskId(newId);
                    }
                }
            }

            actionIds.add(newId);

            if ("SAVE_AND_EXIT".equals(operationType)) {

                Intent intent = new Intent();
                intent.putExtra("ACTION_SAVED_FLAG", Long.valueOf(actionSavedFlag));
                intent.putExtra("actionId", Long.valueOf(newId));
                intent.putExtra("goalId", Long.valueOf(goalId2));
                intent.putExtra("actionIdsList", actionIds);
                intent.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null && !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
                intent.putExtra("BULK_OPERATION", actionSavedFlag > 1);
                intent.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
                intent.putExtra("scheduleCardDay", scheduleCardDay);

                resultListener.onActivityResult2(newId > 0 ? 8 : 7, intent);

                // Unlike the done path, this dismisses at once with no delay.
                dismissAllowingStateLoss();

            } else if ("SAVE_AND_ADD_NEW".equals(operationType)) {
                // Only SAVE_AND_ADD_NEW clears the form. Other non-exit operations keep the
                // entered values.
                resetForm();
            }
        } else {
            actionSavedFlag--;
            // getActivity() must be non-null here, since it is dereferenced directly.
            AppUtils.showShortToast(this.getActivity(), this.getActivity().getResources().getString(R.string.task_save_failed_error));
        }
    }


    @Override
    public final void showCopyActionResults(String operationType, long id, long newId, String actColor, String actDetail, boolean isStartTimeChanged, long startTime, long actionId2) {

        if (id > 0) {
            AppUtils.showShortToast(this.getActivity(), EffectiveOne.getInstance().getResources().getString(R.string.task_copy_success_msg));

            Bundle args = new Bundle();
            args.putLong("actionId", newId);
            args.putString("actionTypeId", actDetail);
            // Unlike onEventClicked, the copy carries the selected date and the isCopyAction flag.
            args.putSerializable("actionSelectedDate", selectedDate);
            args.putBoolean("isCopyAction", true);

            AddActionFragment fragment = new AddActionFragment();
            fragment.setArguments(args);

            FragmentManager supportFragmentManager = this.getActivity().getSupportFragmentManager();
            // Any fragment already under the shared tag goes through a transaction before the copy
            // is shown under that tag.
            Fragment previous = supportFragmentManager.findFragmentByTag("AddActionFragment");
            if (previous != null) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(previous);
                transaction.commit();
            }
            fragment.show(supportFragmentManager, "AddActionFragment");

        } else {
            AppUtils.showShortToast(this.getActivity(), EffectiveOne.getInstance().getResources().getString(R.string.task_copy_failure));
        }

        // SAVE_AND_EXIT dismisses this sheet whether the copy succeeded or not.
        if ("SAVE_AND_EXIT".equals(operationType)) {
            dismissAllowingStateLoss();
        }

    }


    @Override
    public final void onEventCreated(long id, long subItemId, String subItemText, boolean isActive) {

        // The save is skipped only when all three are unset: id -1, subItemId -1 and no text.
        if (id != -1 || subItemId != -1 || subItemText != null) {
            AsyncTask<Task2, String, Task2> subItemTask = new ActionSaveTask(this.getActivity(), false, this);
            Task2 subItem = new Task2();
            subItem.parentId = id;
            subItem.subItemId = subItemId;
            subItem.subItemText = subItemText;
            subItem.active = isActive;
            subItem.operation = "SAVE_SUB_ITEM";
            // A subItemId of zero or less marks a new sub-item. A positive one edits an existing
            // sub-item.
            if (subItemId <= 0)
                subItem.status = "ACTION_ADDED";
            else
                subItem.status = "ACTION_EDITED";
            // The thread-pool executor lets this save run in parallel instead of queuing behind
            // serial AsyncTasks.
            subItemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subItem);
        }
    }

    @Override
    public final void onEventClicked(View view, long id, String actionTypeId, Calendar selectedDate) {
        FragmentManager supportFragmentManager = this.getActivity().getSupportFragmentManager();
        Fragment previous = supportFragmentManager.findFragmentByTag("AddActionFragment");
        if (previous != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.remove(previous);
            transaction.commit();
        }

        Bundle args = new Bundle();
        args.putLong("actionId", id);
        args.putString("actionTypeId", actionTypeId);

        AddActionFragment fragment = new AddActionFragment();
        fragment.setArguments(args);
        fragment.show(getActivity().getSupportFragmentManager(), "AddActionFragment");

    }

    @Override
    public final void updateActionRecylcerViewAdapter(String operationType, String counts, String entityType, List<ListItem> subItems, String parentIdLabel) {
        // The operation names are compared ignoring case here, unlike the other callbacks.
        if ("LOAD_PROJECT_SUBITEMS".equalsIgnoreCase(operationType)) {
            projectAdapter.loadItems(subItems, false, 1, true);
            projectAdapter.setAllItems(subItems);
        } else if ("LOAD_CHECKLIST_SUBITEMS".equalsIgnoreCase(operationType)) {
            checklistAdapter.loadItems(subItems, false, 1, true);
            checklistAdapter.setItems(subItems);
        }
        if (subItems != null) {
            int undone = 0, done = 0;
            // Only Tour items are counted. Rank 0 counts as undone and any other rank as done, so
            // ranks 0, 1, 0 give 2 undone and 1 done.
            for (ListItem subItem : subItems) {
                if (subItem instanceof Tour) {
                    if (((Tour) subItem).rank == 0)
                        undone++;
                    else
                        done++;
                }
            }

            if (actionCountChip != null && checklistCountText != null) {
                actionCountChip.setText(String.valueOf(undone));
                checklistCountText.setText(String.valueOf(done));
            }
        }
    }

    @Override
    public final void updateActionTimeblockViewModel(long actionId, String operationType, List<ListItem> subItems, int position) {

        // Only the first element of subItems is used, and only when it is non-null.
        if (subItems != null && subItems.size() > 0 && subItems.get(0) != null) {
            if ("ACTION_ADDED".equals(operationType)) {
                if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
                    // Position 0 means append, so an item can never be inserted at the top this
                    // way. With 4 items, position 0 inserts at index 4.
                    if (position == 0) {
                        position = projectAdapter.items.size();
                    }
                    projectAdapter.items.add(position, subItems.get(0));
                    projectAdapter.setAllItems(projectAdapter.items);
                    projectAdapter.notifyItemInserted(position);
                }
            } else if ("ACTION_EDITED".equals(operationType)) {
                if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
                    int index = projectAdapter.findPositionById(actionId);
                    // An edit whose id is not in the list is ignored, and no scroll happens.
                    if (index != -1) {
                        projectAdapter.items.set(index, subItems.get(0));
                        projectAdapter.setAllItems(projectAdapter.items);
                        projectAdapter.notifyItemChanged(index);
                        recyclerView.smoothScrollToPosition(index);
                    }
                }
            }
        }
    }


    public List<ListItem> roleGoals = new ArrayList<>();

    @Override
    public final void updateRoleGoalRecyclerAdapter(List<ListItem> roles) {

        // This builds a synthetic favourites role with id -1 and puts it at index 0.
        // onProgressUpdate looks for it there.
        Trip<Trip.Segment> backlog = new Trip<>();
        backlog.id = -1;
        backlog.name = getString(R.string.favourite_goal_title);
        backlog.visible = true;
        backlog.content = null;
        backlog.segments = new ArrayList<>();

        for (ListItem role : roles) {
            if (role instanceof Trip) {
                ((Trip) role).visible = true;
                ((Trip) role).content = null;
                int oneTimeGoalsCount = role.getChildren().size();
                // collect the goals marked as favourite
                for (int i = 0; i < oneTimeGoalsCount; i++) {
                    // A goal counts as a favourite when its stops value is 1, the same value
                    // onProgressUpdate stores.
                    if (role.getChildren().get(i) instanceof Trip.Segment
                            && ((Trip.Segment) role.getChildren().get(i)).stops == 1) {
                        backlog.getSortedSegments().add(role.getChildren().get(i));
                    }
                }
            }
        }

        // This changes the caller's list, which then has one more element.
        roles.add(0, backlog);

        this.roleGoals = roles;
        if (goalAdapter != null)
            goalAdapter.replaceRoles(roles);
    }


    @Override
    public final void updateRoleGoalRecyclerAdapterForOperationType(long roleId, long goalId, String operationType, List<ListItem> subItems, Trip.Segment segment) {

        if (subItems != null && subItems.size() > 0 && operationType != null) {
            if ("GOAL_ADDED".equals(operationType) && subItems.get(0) != null) {
                int roleIndex = goalAdapter.findRoleIndex(roleId);
                if (roleIndex != -1) {
                    ListItem role = goalAdapter.roles.get(roleIndex);
                    // The old child count must be read before the role is replaced, because
                    // removeGoals needs it. For example, 3 old goals and 5 new ones remove 3 rows
                    // and then insert 5.
                    int prevSize = role.getChildren().size();

                    goalAdapter.roles.set(roleIndex, subItems.get(0));
                    goalAdapter.removeGoals(roleIndex, prevSize);
                    goalAdapter.insertGoals(roleIndex, goalAdapter.roles.get(roleIndex).getChildren().size());
                    goalAdapter.refreshRole(roleIndex);
                    goalAdapter.scrollToGoal(roleId, goalId);
                }

            } else if ("GOAL_EDITED".equals(operationType) && subItems.get(0) != null) {
                int roleIndex = goalAdapter.findRoleIndex(roleId);
                if (roleIndex != -1) {

                    if (goalId > 0) {
                        // remove child as it may move to new parent
                        List<ListItem> roles = goalAdapter.roles;
                        // remove as it may be added elsewhere
                        boolean removed = false;
                        for (int i = 0; i < roles.size() && !removed; i++) {
                            ListItem oldRole = roles.get(i);
                            Trip<Trip.Segment> oldTrip = (Trip<Trip.Segment>) oldRole;
                            for (int j = 0; j < oldTrip.getChildren().size(); j++) {
                                // A goal is matched on its segment's startMillis, not an id field.
                                // The target role is skipped, so only a copy under a different
                                // role is removed, and at most one: removed stops the outer loop.
                                if (i == roleIndex || goalId != ((Trip.Segment) oldTrip.getChildren().get(j)).startMillis) continue;

                                // remove it from previous parent
                                Trip.Segment removedSegment = (Trip.Segment) goalAdapter.findHeaderForRole(oldRole).getSortedSegments().remove(j);
                                goalAdapter.removeGoal(i, j);
                                // update the counts
                                if (removedSegment.duration == 0) {
                                    oldTrip.adults--;
                                } else
                                    oldTrip.adults = oldTrip.children - 1;

                                roles.set(i, oldTrip);
                                goalAdapter.refreshRole(i);
                                removed = true;
                                break;
                            }
                        }
                    }

                    ListItem role = goalAdapter.roles.get(roleIndex);
                    role.getDetails();
                    // Read before the set below for the same reason: the row removal needs the old
                    // child count.
                    int prevSize = role.getChildren().size();

                    goalAdapter.roles.set(roleIndex, subItems.get(0));
                    goalAdapter.removeGoals(roleIndex, prevSize);
                    goalAdapter.insertGoals(roleIndex, goalAdapter.roles.get(roleIndex).getChildren().size());
                    goalAdapter.refreshRole(roleIndex);
                    goalAdapter.scrollToGoal(roleId, goalId);
                }
            }
        }
    }

    @Override
    public final void updateSubItemStatus(String operationType, long id, long subItemId, String subItemName, String subItemRank, boolean saveAndAddNew) {
        if (id > 0) {
            if ("TASK_TYPE_PROJECT".equals(actionTypeId) && projectAdapter.items != null && projectAdapter.items.size() > 0) {
                // find current editable item and remove it
                int index = projectAdapter.findPositionById(subItemId);
                if (index != -1 && projectAdapter.items.get(index) instanceof Tour) {
                    if (((Tour) projectAdapter.items.get(index)).active) {
                        projectAdapter.items.remove(index);
                        projectAdapter.setAllItems(projectAdapter.items);
                        projectAdapter.notifyItemRemoved(index);
                    }
                }

                Tour child = new Tour();
                child.id = subItemId;
                child.label = subItemName;
                child.code = subItemRank;
                child.active = false;
                if ("ACTION_ADDED".equals(operationType)) {
                    // A new child gets the saved id, whereas an edited child keeps subItemId. For
                    // ACTION_ADDED, index must not be -1, or add() throws.
                    child.id = id;
                    projectAdapter.items.add(index, child);
                    projectAdapter.setAllItems(projectAdapter.items);
                    projectAdapter.notifyItemInserted(index);
                    if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                        // A new sub-item raises only the first chip's count, not the second one's.
                        actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                    }
                }
            } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId)) {

                if (checklistAdapter.items != null && checklistAdapter.items.size() > 0) {
                    int index = checklistAdapter.indexOfTask(subItemId);
                    if (index != -1 && checklistAdapter.items.get(index) instanceof Tour) {
                        if (((Tour) checklistAdapter.items.get(index)).active) {
                            checklistAdapter.items.remove(index);
                            checklistAdapter.setItems(checklistAdapter.items);
                            checklistAdapter.notifyItemRemoved(index);
                        }
                    }
                    // add new item
                    Tour child = new Tour();
                    child.id = subItemId;
                    child.label = subItemName;
                    child.code = subItemRank;
                    child.active = false;
                    if ("ACTION_ADDED".equals(operationType)) {
                        child.id = id;
                        checklistAdapter.items.add(index, child);
                        checklistAdapter.setItems(checklistAdapter.items);
                        checklistAdapter.notifyItemInserted(index);
                        if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                            actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                        }
                    } else if ("ACTION_EDITED".equals(operationType)) {
                        // For ACTION_EDITED, index must be a valid row, or set() throws.
                        checklistAdapter.items.set(index, child);
                        checklistAdapter.setItems(checklistAdapter.items);
                        checklistAdapter.notifyItemChanged(index);
                    }
                }
            }
        }

        // This runs even when id <= 0. After saving a new sub-item without saveAndAddNew, another
        // empty sub-item row is opened.
        if (subItemId <= 0 && !saveAndAddNew) {
            addNewSubItem();
        }
    }

    @Override
    public final void onProgressUpdate(long roleID, long goalId, int stops) {
        if (goalId > 0) {
            // Neither index is checked, so the role and the goal must already be in the adapter.
            int roleIndex = goalAdapter.findRoleIndex(roleID);
            int childIndex = goalAdapter.findGoalIndex(roleIndex, goalId);
            Trip.Segment segment = (Trip.Segment) goalAdapter.roles.get(roleIndex).getChildren().get(childIndex);
            if (segment != null) {
                // Index 0 is treated as the favourites header only when it is a Trip with id -1,
                // as built in updateRoleGoalRecyclerAdapter.
                ListItem header = goalAdapter.roles.get(0);
                segment.stops = stops;
                String code = segment.code;
                // Both label strings are stripped from the code before it is saved as the goal
                // title.
                segment.code = code.replace(getString(R.string.suggestion_text_label), "").replace(getString(R.string.training_text_label), "").trim();
                if (header instanceof Trip && ((Trip) header).id == -1) {
                    // Stops of 1 appends the goal to the end of the header, and 0 removes it. Any
                    // other value leaves the header unchanged but is still saved below.
                    if (stops == 1) {
                        int position = ((Trip) header).getSortedSegments().size();
                        ((Trip) header).getSortedSegments().add(position, segment);
                        goalAdapter.insertGoal(0, position);
                        goalAdapter.refreshRole(0);
                    } else if (stops == 0) {
                        int index = goalAdapter.findGoalIndex(0, goalId);
                        if (index != -1) {
                            ((Trip) header).getSortedSegments().remove(index);
                            goalAdapter.removeGoal(0, index);
                            goalAdapter.updateGoal(roleIndex, childIndex);
                            goalAdapter.refreshRole(0);
                        }
                    }
                }

                AsyncTask<GoalItem, String, GoalItem> saveTask = new GoalSaveTask(this.getActivity(), false, null);
                GoalItem goalItem = new GoalItem();
                goalItem.goalId = goalId;
                goalItem.title = segment.code;
                goalItem.favourite = stops;
                goalItem.operation = "MARK_FAVOURITE";
                // execute() runs on AsyncTask's serial executor, so this save waits behind any
                // other task started with execute(). The task is given no callback.
                saveTask.execute(goalItem);
            }
        }
    }


}
