/*
 * Drives the day view of the dashboard: one day's timeblocks shown as expandable groups of actions
 * in a DashboardAdapter, plus an overdue-tasks card, a templates chip and a daily quote card.
 * onCreateView wires the views, sets year, month and day to today and calls loadActionsForDate,
 * which starts an ActionLoadTask and, only while adapter is null, builds the adapter, the overdue
 * card wrapper and the swipe and drag helpers. Results of background tasks come back through the
 * interface callbacks, such as updateActionRecylcerViewAdapter, showActionDone and
 * updateActionTimeblockViewModels, which patch adapter.groups in place and notify the adapter.
 * Results from screens this fragment launches arrive in onActivityResult, keyed by request code.
 * onPause writes the selected date to the dashboard preferences.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.actions.list.DashboardAdapter;
import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.ReorderCallback;
import app.bootstrap.ScheduleDragListener;
import app.bootstrap.SwipeActionCallback;
import app.bootstrap.SwipeActionCallback.SwipeAction;
import app.calendar.CalendarActions;
import app.calendar.EmptyStateObserver2;
import app.calendar.NotificationSettingsListener;
import app.calendar.SelectionCallbacks;
import app.model2.Tour;
import app.model2.TreeNode;
import helpers.ContextHelper;
import app.listeners.PostponedEnterTransitionScrollListener;
import app.listeners.SequenceListener;
import app.model.BackupArchive;
import app.model.ProgressStats;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.schedule.ActionCallbacks;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.DeleteActionTask;
import app.tasks.FetchQuoteTask;
import app.tasks.FetchQuoteTask.QuoteCallback;
import androidx.core.text.HtmlCompat;
import androidx.core.app.ActivityOptionsCompat;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTarget;
import app.calendar.ui.NotificationHelper;
import app.calendar.ui.OverdueTasksCard;
import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.schedule.ScheduleParam;
import app.actions.rows.SectionItem;

/**
 * Implements several callback interfaces at once; many of those callbacks have empty bodies here
 * and ignore their arguments, while the ones with bodies update the two lists from task results.
 */
public class DayViewFragment extends Fragment implements ActionCallbacks, CalendarActions,
        TimeblockView,
        NotificationSettingsListener,
        DelayedShimmerLayout.ShimmerListener,
        SelectionCallbacks, QuoteCallback, BottomMoreOptionsSheet.ItemSelectedListener {
    /**
     * Selected date used by every task and dialog started here; month follows Calendar.MONTH
     * numbering because onCreateView fills it from Calendar.MONTH.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Main list of timeblock groups; null until the first loadActionsForDate call, which is the
     * only place it is created. Most callbacks use it without a null check, so they require the
     * view to have been created first.
     */
    public DashboardAdapter adapter;
    /**
     * Registered on adapter in loadActionsForDate; updateActionRecylcerViewAdapter calls
     * updateEmptyState on it after each load.
     */
    public EmptyStateObserver2 adapterObserver;
    public View rootView;
    /**
     * Looked up in the host activity, not in this fragment's view, so it can be null; scaled in
     * onItemSelected2, scaled back for request code 10, and used as the snackbar parent in
     * validateActionCompletion.
     */
    public CoordinatorLayout mainLayout;
    public RecyclerView recyclerView;
    public DelayedShimmerLayout shimmerLayout;
    /**
     * Empty-state text given to the EmptyStateObserver2 together with recyclerView.
     */
    public MaterialTextView noTimeblocksView;
    /**
     * Found again on every loadActionsForDate call; onShown and onHidden toggle its visibility
     * with the list, so they require that method to have run.
     */
    public View overdueTasksCard;
    /**
     * Wraps the overdue card; its taskAdapter holds the overdue items. Stays null when the layout
     * has no overdue card view, so callers check it and its taskAdapter before use.
     */
    public OverdueTasksCard actionAdapter;
    /**
     * Set in onCreate and handed to DashboardAdapter and setTimeblocks.
     */
    public boolean isPlusSubscribed = false;
    public ConstraintLayout progressLayout;
    /**
     * ItemTouchHelper callback for the main list, created together with the adapter.
     */
    public ReorderCallback swipeCallback;
    public MaterialTextView viewForDayView;
    public MaterialButton todayViewButton;
    public Chip templatesChip;
    /**
     * Distinct, non-blank template names taken from the loaded timeblocks' archiveTitle; only ever
     * appended to while the fragment lives.
     */
    public ArrayList templateNames = new ArrayList();
    public AppCompatImageButton moreButton;
    public Guideline guideline;
    public MaterialCardView quoteCardView;
    public MaterialTextView quoteTextView;
    public AppCompatImageButton closeButton;

    /**
     * Builds an HTML list with one "- name" line per template, joined by <br/> with no break after
     * the last, and shows it in a popup anchored to v. Example: names A and B give "- A<br/>- B".
     */
    public static void showTemplateNames(final DayViewFragment dayFrag, final View v) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < dayFrag.templateNames.size(); i++) {
            stringBuilder.append("- " + dayFrag.templateNames.get(i));
            if (i != dayFrag.templateNames.size() - 1) {
                stringBuilder.append("<br/>");
            }
        }
        AppUtils.showChipDetailPopup(dayFrag.getLayoutInflater(), v, stringBuilder.toString());
    }

    /**
     * Decides whether a drag in the overdue card from position from to position to may proceed;
     * both positions index actionAdapter.taskAdapter. Negative positions or a missing adapter
     * allow it. When both ends are Tour items of the same region it walks to toward from one step
     * at a time, swapping the priority of each adjacent pair and saving each swap with an
     * UPDATE_DRAG_POSITIONS ActionSaveTask, then allows the move.
     */
    @Override
    public final boolean isSelectable(int from, int to) {
        if (from < 0 || to < 0 || actionAdapter == null || actionAdapter.taskAdapter == null) {
            return true;
        }
        Object listItemOne = actionAdapter.taskAdapter.getItem(to);
        Object listItemTwo = actionAdapter.taskAdapter.getItem(from);

        if (this.actionAdapter != null && actionAdapter.taskAdapter != null) {
            if (listItemOne instanceof Tour
                    && (listItemTwo instanceof Tour || listItemTwo instanceof ActionRow)) {
                if (listItemTwo instanceof Tour
                        && ((Tour) listItemOne).region.equalsIgnoreCase(((Tour) listItemTwo).region)) {
                    // swap the sort order of neighbouring actions while dragging inside one timeblock
                    this.actionAdapter.taskAdapter.findPositionById(((Tour) listItemOne).id);
                    Tour itemFrom;
                    Tour itemTo;
                    boolean isCompleted = false;
                    // Dragging up: to climbs toward from. Example: from 5 and to 3 pair positions
                    // 3 with 4, then 4 with 5; with priorities 30, 40, 50 at positions 3, 4, 5 the
                    // items end with 40, 50 and 30, so the dragged item takes the top value.
                    if (to < from) {
                        while (to < from) {
                            int index;
                            // A SectionItem or ActionRow at this position is stepped over by using
                            // the next position instead.
                            if (actionAdapter.taskAdapter.getItem(to) instanceof SectionItem
                                    || actionAdapter.taskAdapter.getItem(to) instanceof ActionRow) {
                                index = to + 1;
                            } else {
                                index = to;
                            }
                            to++;
                            int nextIndex;
                            if (actionAdapter.taskAdapter.getItem(to) instanceof SectionItem
                                    || actionAdapter.taskAdapter.getItem(to) instanceof ActionRow) {
                                nextIndex = to + 1;
                            } else {
                                nextIndex = to;
                            }
                            // Both positions must hold an item before they are swapped.
                            isCompleted = actionAdapter.taskAdapter.getItem(nextIndex) != null &&
                                    actionAdapter.taskAdapter.getItem(index) != null;
                            if (isCompleted) {
                                itemFrom = (Tour) actionAdapter.taskAdapter.getItem(index);
                                itemTo = (Tour) actionAdapter.taskAdapter.getItem(nextIndex);
                                // Equal priorities need neither a swap nor a save.
                                if (itemFrom.priority != itemTo.priority) {
                                    int requestPriority = itemFrom.priority;
                                    int incomingRequestPriority = itemTo.priority;
                                    itemFrom.priority = incomingRequestPriority;
                                    itemTo.priority = requestPriority;
                                    // Each swap is saved at once in its own task; the third
                                    // argument is null here, whereas toggleActionDone passes this
                                    // fragment.
                                    AsyncTask<Task2, String, Task2> appConfigSaveTask = new ActionSaveTask(getActivity(), false, null);
                                    Task2 taskService = new Task2();
                                    taskService.actionId = (itemFrom.id);
                                    taskService.targetActionId = (itemTo.id);
                                    taskService.requestType = "UPDATE_DRAG_POSITIONS";
                                    appConfigSaveTask.execute(taskService);
                                }
                            }
                        }
                    } else {
                        while (to > from) {
                            int index;
                            if (actionAdapter.taskAdapter.getItem(to) instanceof SectionItem
                                    || actionAdapter.taskAdapter.getItem(to) instanceof ActionRow) {
                                index = to + 1;
                            } else {
                                index = to;
                            }
                            to--;
                            int nextIndex;
                            if (actionAdapter.taskAdapter.getItem(to) instanceof SectionItem
                                    || actionAdapter.taskAdapter.getItem(to) instanceof ActionRow) {
                                nextIndex = to + 1;
                            } else {
                                nextIndex = to;
                            }
                            isCompleted = actionAdapter.taskAdapter.getItem(nextIndex) != null
                                    && actionAdapter.taskAdapter.getItem(index) != null && actionAdapter.taskAdapter.getItem(index) instanceof Tour && actionAdapter.taskAdapter.getItem(nextIndex) instanceof Tour;
                            if (isCompleted) {
                                itemFrom = (Tour) actionAdapter.taskAdapter.getItem(index);
                                itemTo = (Tour) actionAdapter.taskAdapter.getItem(nextIndex);
                                if (itemFrom.priority != itemTo.priority) {
                                    int requestPriority = itemFrom.priority;
                                    int incomingRequestPriority = itemTo.priority;
                                    itemFrom.priority = incomingRequestPriority;
                                    itemTo.priority = requestPriority;
                                    AsyncTask<Task2, String, Task2> appConfigSaveTask = new ActionSaveTask(getActivity(), false, null);
                                    Task2 taskService = new Task2();
                                    taskService.actionId = (itemFrom.id);
                                    taskService.targetActionId = (itemTo.id);
                                    taskService.requestType = "UPDATE_DRAG_POSITIONS";
                                    appConfigSaveTask.execute(taskService);
                                }
                            }
                        }
                    }
                    // A same-region Tour move is always allowed once the priorities have been
                    // swapped.
                    return true;
                }
                // Reached when the target is a Tour but the pair is not same-region Tours: a
                // SectionItem at from allows the move, anything else refuses it.
                if (listItemTwo instanceof SectionItem) {
                    return true;
                }
                return false;
            }
            if (listItemOne instanceof Tour && listItemTwo instanceof ActionRow && !(listItemTwo instanceof SectionItem)) {
                return false;
            }
        }
        // In every remaining case the move is refused only when the item at from is a Tour.
        return !(listItemTwo instanceof Tour);
    }

    /**
     * Strikes through the action name when the holder is an ActionViewHolder whose name view has
     * ACTION_ACTIVE tag 1; any other holder, including null, is left as it is.
     */
    public final void applyActionNameStyle(RecyclerView.ViewHolder holder) {
        if (holder instanceof ActionViewHolder) {
            MaterialTextView actionNameView = holder.itemView.findViewById(R.id.actionNameView);
            if (actionNameView != null && actionNameView.getTag(R.id.ACTION_ACTIVE) != null && Integer.valueOf(actionNameView.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.strikeThrough(actionNameView, getResources());
            }
        }
    }

    /**
     * True only for a main-list Tour of rank 1, the rank for which toggleActionDone sends
     * MARK_ACTION_UNDONE.
     */
    @Override
    public final boolean isExpanded(int position) {
        Object node = adapter.getItemAt(position);
        if (node instanceof Tour) {
            Tour action = (Tour) node;
            return action != null && action.rank == 1;
        }
        return false;
    }

    /**
     * Linear search of adapter.groups for the group whose title matches, ignoring case; returns -1
     * when none does, including for a null id. Every group is cast to TreeNode.
     */
    public final int findTimeblockIndex(String timeblockId) {
        for (int i = 0; i < adapter.groups.size(); i++) {
            TreeNode group = (TreeNode) adapter.groups.get(i);
            if (group.title.equalsIgnoreCase(timeblockId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens QuickAddTaskActivity for a timeblock row with request code 10. requestType packs up to
     * six fields joined by the delimiter: type, value, extra, goal id, role id and goal name.
     * Missing trailing fields leave value and extra unset, both ids 0 and the goal name as the
     * initial literal.
     */
    @Override
    public final void onItemSelected2(View itemView, String requestType) {
        if (mainLayout != null) {
            // Scales the host layout behind the new screen; fill-after keeps that state until
            // request code 10 returns and plays the scale-out.
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.background_activity_scale_in);
            slideUp.setFillAfter(true);
            mainLayout.startAnimation(slideUp);
        }
        Intent i = new Intent(getActivity(), QuickAddTaskActivity.class);
        // First extra fixes the schedule to the fragment's selected day as a formatted date.
        ScheduleParam scheduleDateTemp = new ScheduleParam();
        scheduleDateTemp.type = ("SCHEDULE_TYPE_CUSTOM_DAY");
        scheduleDateTemp.key = ("SCHEDULE_TYPE");
        scheduleDateTemp.value = (DateTimeUtils.formatDate(DateTimeUtils.createDate(year, month, day)));
        i.putExtra("SCHEDULE_DAY", scheduleDateTemp);
        ScheduleParam scheduleParam = new ScheduleParam();
        String[] requests = requestType.split("#@708090123");
        scheduleParam.type = requests[0];
        if (requests.length > 1) {
            scheduleParam.value = requests[1];
        }
        if (requests.length > 2) {
            scheduleParam.extra = requests[2];
        }
        long goalId = 0;
        if (requests.length > 3) {
            // A fourth field that is not a number makes Long.parseLong throw
            // NumberFormatException.
            goalId = Long.parseLong(requests[3]);
        }
        long roleId = 0;
        if (requests.length > 4) {
            roleId = Long.parseLong(requests[4]);
        }
        String goalName = "";
        if (requests.length > 5) {
            goalName = requests[5];
        }

        // The second extra always carries the TIME_BLOCK key, whatever type the request named.
        scheduleParam.key = ("TIME_BLOCK");
        i.putExtra("SCHEDULE_DAY_TIME_BLOCK", scheduleParam);
        i.putExtra("goalId", goalId);
        i.putExtra("roleId", roleId);
        i.putExtra("GOAL_NAME", goalName);
        // The scale-up starts at the tapped view's top-left corner with zero width and the view's
        // measured height.
        startActivityForResult(i, 10, ActivityOptionsCompat.makeScaleUpAnimation(itemView, 0, 0, 0, itemView.getMeasuredHeight()).toBundle());
    }

    /**
     * Flips a Tour's done state in the background: rank 0 sends MARK_ACTION_DONE, rank 1
     * MARK_ACTION_UNDONE, and other ranks or non-Tour items do nothing. resultPosition is -2 for
     * an overdue card item (isSwiped) and otherwise the item's timeblock index, or -1 when the
     * timeblock is not found; showActionDone and showActionUndone branch on these same values in
     * ignoreProp.
     */
    public final void toggleActionDone(Object listItem, boolean isSwiped) {
        if (listItem instanceof Tour) {
            Tour item = (Tour) listItem;

            if (item != null) {
                int requestResult = -1;
                if (isSwiped) {
                    requestResult = -2;
                } else {
                    int index = findTimeblockIndex(item.region);
                    if (index != -1) {
                        requestResult = index;
                    }
                }
                if (item != null && item.rank == 0) {
                    AsyncTask<Task2, String, Task2> appConfigSaveTask = new ActionSaveTask(getActivity(), false, this);
                    Task2 taskService = new Task2();
                    taskService.actionId = item.id;
                    taskService.requestType = "MARK_ACTION_DONE";
                    taskService.silent = false;
                    taskService.resultPosition = requestResult;
                    taskService.selectedDate = (DateTimeUtils.createDate(year, month, day));
                    // The thread pool executor lets this task run in parallel instead of queuing
                    // behind tasks started with plain execute.
                    appConfigSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskService);
                } else if (item != null && item.rank == 1) {
                    AsyncTask<Task2, String, Task2> appConfigSaveTask = new ActionSaveTask(getActivity(), false, this);
                    Task2 taskService = new Task2();
                    taskService.actionId = item.id;
                    taskService.requestType = "MARK_ACTION_UNDONE";
                    taskService.silent = false;
                    taskService.resultPosition = requestResult;
                    taskService.selectedDate = DateTimeUtils.createDate(year, month, day);
                    appConfigSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskService);
                }
            }
        }
    }

    /**
     * Hides the list, shows the shimmer placeholder and starts a LOAD_ACTIONS_BY_DATE load;
     * updateActionRecylcerViewAdapter later fills the adapters and hides the shimmer. The Task2
     * carries year, month and day in its progress, sortOrder and day fields. Later calls (undo,
     * reminders, refresh results) only reload data, because the list machinery below is built
     * once.
     */
    public final void loadActionsForDate(int selectedYear, int selectedMonth, int selectedDay) {
        overdueTasksCard = rootView.findViewById(R.id.overdue_tasks_cardview);
        recyclerView.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();
        AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
        Task2 taskService = new Task2();
        taskService.progress = selectedYear;
        taskService.sortOrder = selectedMonth;
        taskService.day = selectedDay;
        taskService.archived = true;
        taskService.selected = (true);
        taskService.key = "LOAD_ACTIONS_BY_DATE";
        actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskService);
        // Only the first call builds the adapters, so the overdue card wrapper keeps the card view
        // found on that call.
        if (adapter == null) {
            View progressLayout = rootView.findViewById(R.id.task_day_progress);
            View animationLayout = rootView.findViewById(R.id.all_done_animation_layout);
            if (overdueTasksCard != null) {
                this.actionAdapter = new OverdueTasksCard(overdueTasksCard, this, getActivity());
            }
            ScheduleDragListener scheduleDragListener = new ScheduleDragListener(getActivity(), null, null, true, this);
            // The TIME_BLOCK_ID argument, when present, goes to the adapter; onActivityResult also
            // uses it to choose how to find its scroll target.
            adapter = new DashboardAdapter(getActivity(), getActivity(), new ArrayList(), this, recyclerView, isPlusSubscribed, guideline, progressLayout, animationLayout, actionAdapter, scheduleDragListener, this.getArguments() != null ? this.getArguments().getString("TIME_BLOCK_ID") : null);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false /*reverseLayout*/);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
            // The same ScheduleDragListener is given to the adapter and to the RecyclerView's drag
            // events.
            recyclerView.setOnDragListener(scheduleDragListener);
            adapter.setSelectedDate(year, month, day);
            adapterObserver = new EmptyStateObserver2(recyclerView, noTimeblocksView);
            adapter.registerAdapterDataObserver(adapterObserver);
            EffectiveOne.getAppContext().getSharedPreferences("COMPLETED_SWITCH_PREF", Context.MODE_PRIVATE);
            // Swipe menu for the main list: adds a delete button and then an edit button,
            // identified by DELETE_ACTION_BUTTON_ID and EDIT_ACTION_BUTTON_ID, the ids
            // handleActionButtonClick matches.
            swipeCallback = new ReorderCallback(getActivity(), recyclerView, this) {

                @Override
                public final void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeAction> actions) {
                    final float timespan = 10.0F;
                    // Only holders that are DashboardAdapter.ActionViewHolder and not
                    // app.actions.holders.ActionViewHolder get buttons; any other row gets none.
                    if (!(viewHolder instanceof ActionViewHolder) && viewHolder instanceof DashboardAdapter.ActionViewHolder) {
                        DayViewFragment.this.getString(R.string.delete_underlying_button_text);
                        String deleteActionButtonId = "DELETE_ACTION_BUTTON_ID";
                        int deleteActionButtonIcon = R.drawable.ic_delete_white;
                        int deleteActionButtonColor = DayViewFragment.this.getResources().getColor(R.color.alert_red_light);
                        actions.add(new SwipeAction(deleteActionButtonId, deleteActionButtonIcon, deleteActionButtonColor, DayViewFragment.this, timespan, false));

                        DayViewFragment.this.getString(R.string.edit_underlying_button_text);
                        String editActionButtonId = "EDIT_ACTION_BUTTON_ID";
                        int editActionButtonIcon = R.drawable.ic_edit_white;
                        int editActionButtonColor = DayViewFragment.this.getResources().getColor(R.color.lightest_yellow);
                        actions.add(new SwipeAction(editActionButtonId, editActionButtonIcon, editActionButtonColor, DayViewFragment.this, timespan, false));
                    }
                }
            };

            // Attaching the helper is what turns on swipe and drag for the main list.
            ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Reloads just the given actions after an edit with a LOAD_ACTION_BY_TIME_BLOCK request tagged
     * ACTION_EDITED. A null list does nothing; an empty one is replaced by the single id 0 so the
     * request still runs. The ids are copied into a new list before sending.
     */
    public final void loadActionsByIds(List actionIdList) {
        if (actionIdList != null) {
            List actionIds = new ArrayList();
            if (actionIdList != null && actionIdList.size() > 0) {
                actionIds.addAll(actionIdList);
            } else {
                actionIds.add(0L);
            }
            AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
            Task2 taskService = new Task2();
            taskService.actionIds = actionIds;
            taskService.year = year;
            taskService.month = month;
            taskService.day = day;
            taskService.requestType = ("LOAD_ACTION_BY_TIME_BLOCK");
            taskService.requestContext = ("ACTION_EDITED");
            taskService.selected = (true);
            actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskService);
        }
    }

    /**
     * Takes one action out of the visible lists. For an overdue action it removes the row from the
     * overdue card, decrements the card count and passes the list back to the card. Otherwise it
     * finds the action's timeblock, looked up by action id when timeblockId is null, lowers one of
     * the group's counters, drops the action from group.children and notifies the adapter.
     */
    public final void removeActionFromList(long actionId, String timeblockId, int position, boolean isOverdue) {
        if (isOverdue) {
            if (actionAdapter != null && actionAdapter.taskAdapter != null) {
                int index = actionAdapter.taskAdapter.findPositionById(actionId);
                actionAdapter.taskAdapter.items.remove(index);
                actionAdapter.taskAdapter.notifyItemRemoved(index);
                actionAdapter.decrementCount();
                actionAdapter.updateTasks(actionAdapter.taskAdapter.items, false);
            }
        } else {
            if (timeblockId == null) {
                timeblockId = adapter.findTimeblockIdForAction(actionId);
            }
            int timeblockIndex = findTimeblockIndex(timeblockId);
            if (timeblockIndex != -1) {
                TreeNode group = (TreeNode) adapter.groups.get(timeblockIndex);
                // The child index is taken before the action is removed from group.children.
                // notifyChildRemoved below needs the position the item had beforehand.
                int actionIndex = AppUtils.findGoalTaskIndex(actionId, group.title, adapter.groups);
                //UPDATE COUNTERS
                int completedActions = group.count;
                int incompletedActions = group.index;
                Tour item = null;
                // Position -1 comes from onActivityResult, which has no row position; the item is
                // then found by scanning flatItems for the same id and region.
                if (position == -1) {
                    for (int i = 0; i < adapter.flatItems.size(); i++) {
                        if (adapter.flatItems.get(i) instanceof Tour && ((Tour) adapter.flatItems.get(i)).id == actionId && ((Tour) adapter.flatItems.get(i)).region.equals(timeblockId)) {
                            item = (Tour) adapter.flatItems.get(i);
                            break;
                        }
                    }
                } else {
                    item = (Tour) adapter.getItemAt(position);
                }
                if (item != null) {
                    // group.index tracks rank 1 actions and group.count the others, the same split
                    // that showActionDone and showActionUndone keep when they move one action
                    // between them.
                    if (item.rank == 1) {
                        incompletedActions--;
                    } else {
                        completedActions--;
                    }
                    group.count = completedActions;
                    group.index = incompletedActions;
                    // The loop iterates over a copy, so removing from group.children inside it does
                    // not throw ConcurrentModificationException.
                    ArrayList<ListItem> checklists2 = new ArrayList<>(group.children);
                    for (ListItem checkList2 : checklists2) {
                        if (((Tour) checkList2).id == item.id) {
                            group.children.remove(checkList2);
                        }
                    }
                }
                // Runs after the counters were changed above, so updateGroupProgress sees the new
                // values.
                adapter.notifyChildRemoved(timeblockIndex, actionIndex);
                adapter.updateGroupProgress(timeblockIndex);
            }
        }
    }

    /**
     * Handles swipe buttons from both lists. Edit opens AddActionFragment with the action's code,
     * id, the selected date and whether it came from the overdue card; a non-Tour item still opens
     * the dialog with empty arguments. Delete of a Tour removes nothing yet: it sends
     * VALIDATE_FOR_ACTION_COMPLETION with the row position, and validateActionCompletion compares
     * its overdueActions argument with the same OVERDUE_ACTIONS string.
     */
    public final void handleActionButtonClick(String itemId, Object listItem, int position, boolean isOverdue) {
        if (itemId != null && itemId.equals("EDIT_ACTION_BUTTON_ID")) {
            Bundle parameters = new Bundle();
            if (listItem instanceof Tour) {
                Tour item = (Tour) listItem;
                if (item != null) {
                    parameters.putString("actionTypeId", item.code);
                    parameters.putLong("actionId", item.id);
                    parameters.putString("OVERDUE_ACTIONS", isOverdue ? "YES" : "NO");
                    parameters.putSerializable("actionSelectedDate", DateTimeUtils.createDate(year, month, day));
                }
            }
            final AddActionFragment headerDialog = new AddActionFragment();
            headerDialog.setArguments(parameters);
            headerDialog.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
        } else if (itemId != null && itemId.equals("DELETE_ACTION_BUTTON_ID") && listItem instanceof Tour) {
            Tour item = (Tour) listItem;
            if (item != null) {
                AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
                Task2 taskService = new Task2();
                taskService.actionId = (item.id);
                taskService.resultPosition = position;
                taskService.requestContext = isOverdue ? "OVERDUE_ACTIONS" : null;
                taskService.requestType = "VALIDATE_FOR_ACTION_COMPLETION";
                actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskService);
            }
        }
    }

    /**
     * Hides the list, progress layout and overdue card while the placeholder is up; onHidden shows
     * all three again.
     */
    @Override
    public final void onShown() {
        recyclerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        overdueTasksCard.setVisibility(View.GONE);
    }

    /**
     * Deliberately empty; removal goes through removeActionFromList instead.
     */
    @Override
    public final void removeItem(int position) {

    }

    /**
     * Strikes through the row at position in the overdue card's own RecyclerView.
     */
    @Override
    public final void onItemDismissed(int position) {
        if (actionAdapter != null && actionAdapter.recyclerView != null) {
            applyActionNameStyle(this.actionAdapter.recyclerView.findViewHolderForAdapterPosition(position));
        }
    }

    /**
     * Removes the strike-through under the same ActionViewHolder and ACTION_ACTIVE tag 1 test that
     * applyActionNameStyle uses.
     */
    public final void clearActionNameStyle(RecyclerView.ViewHolder holder) {
        if (holder instanceof ActionViewHolder) {
            MaterialTextView actionNameView = holder.itemView.findViewById(R.id.actionNameView);
            if (actionNameView != null && actionNameView.getTag(R.id.ACTION_ACTIVE) != null && Integer.valueOf(actionNameView.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.clearStrikeThrough(actionNameView, getResources());
            }
        }
    }

    /**
     * True only for a rank 1 Tour in the overdue card list; false when that adapter is missing or
     * the item is another type.
     */
    @Override
    public final boolean isChecked(int position) {
        if (actionAdapter != null
                && actionAdapter.taskAdapter != null) {
            Object item = actionAdapter.taskAdapter.getItem(position);
            if (item instanceof Tour) {
                Tour action = (Tour) item;
                return action != null && action.rank == 1;
            }
        }
        return false;
    }

    /**
     * Handles the bottom sheet's fold entry. The IS_ACTIVE tag on recyclerView holds 1 while
     * groups are expanded and 0 while collapsed; onCreateView starts it at 1 and the more button
     * picks its icon and label from it. A missing tag or any other value leaves the list
     * unchanged.
     */
    @Override
    public final void onItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.dayview_bottom_options_menu_expad_timeblock) {
            if (recyclerView.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(recyclerView.getTag(R.id.IS_ACTIVE).toString()) == 0) {
                adapter.expandAll();
                adapter.notifyDataSetChanged();
                recyclerView.setTag(R.id.IS_ACTIVE, 1);
            } else if (recyclerView.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(recyclerView.getTag(R.id.IS_ACTIVE).toString()) == 1) {
                adapter.collapseAll();
                adapter.notifyDataSetChanged();
                recyclerView.setTag(R.id.IS_ACTIVE, 0);
            }
        }
    }

    /**
     * Swipe button on the main list: the item comes from the main adapter and is treated as not
     * overdue.
     */
    @Override
    public final void onTagClick(String id, int position) {
        handleActionButtonClick(id, adapter.getItemAt(position), position, false);
    }

    /**
     * Swipe button on the overdue card list, flagged as overdue; does nothing without that
     * adapter.
     */
    @Override
    public final void setTag(String id, int position) {
        if (actionAdapter != null && actionAdapter.taskAdapter != null)
            handleActionButtonClick(id, actionAdapter.taskAdapter.getItem(position), position, true);
    }

    @Override
    public final void onHidden() {
        recyclerView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        overdueTasksCard.setVisibility(View.VISIBLE);
    }

    /**
     * Swipe on a main-list row toggles done, reporting the row's timeblock index as
     * resultPosition.
     */
    @Override
    public final void onItemSwiped(int position) {
        toggleActionDone(adapter.getItemAt(position), false);
    }

    /**
     * Clears the strike-through on the main-list row at position.
     */
    @Override
    public final void onItemRemoved(int position) {
        clearActionNameStyle(recyclerView.findViewHolderForAdapterPosition(position));
    }

    /**
     * Applies the strike-through to the main-list row at position.
     */
    @Override
    public final void onPageChanged(int position) {
        applyActionNameStyle(recyclerView.findViewHolderForAdapterPosition(position));
    }

    /**
     * Moves an overdue card item when both ends are the same kind: two ActionRow items, or two
     * Tour items of the same region. Any other pair, such as an item at from that is neither type,
     * is also passed through. Returns taskAdapter.moveItem's result, or false when the kinds clash
     * or the adapter is missing.
     */
    @Override
    public final boolean isRangeSelected(int from, int to) {
        if (this.actionAdapter != null && actionAdapter.taskAdapter != null) {
            Object listItemOne = actionAdapter.taskAdapter.getItem(from);
            Object listItemTwo = actionAdapter.taskAdapter.getItem(to);

            boolean isValid = true;
            if ((listItemOne instanceof ActionRow && !(listItemTwo instanceof ActionRow)) || (listItemOne instanceof Tour && !(listItemTwo instanceof Tour))) {
                isValid = false;
            } else if (listItemOne instanceof Tour && listItemTwo instanceof Tour) {
                isValid = ((Tour) listItemOne).region.equals(((Tour) listItemTwo).region);
            }
            if (isValid) {
                return actionAdapter.taskAdapter.moveItem(from, to);
            }
        }
        return false;
    }

    @Override
    public final void onItemOpened(int position) {
        if (actionAdapter != null && actionAdapter.recyclerView != null) {
            clearActionNameStyle(this.actionAdapter.recyclerView.findViewHolderForAdapterPosition(position));
        }
    }

    /**
     * Dispatches on request code: 8 reloads saved actions or removes a deleted one, 90 may refresh
     * the day and scrolls to a returned timeblock, 10 and 7 reload saved actions, with 10 also
     * reversing the scale from onItemSelected2, and 1 applies a timeblock edit or removal. Every
     * code then reaches super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            // ACTION_SAVED_FLAG must be positive; the default 0 means nothing was saved.
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                List actionIdList = (List) data.getSerializableExtra("actionIdsList");
                loadActionsByIds(actionIdList);
            }
            // Checked independently of the saved case, so one result can both reload and remove.
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_REMOVED_FLAG", -1L) > 0L) {
                long actionId = data.getLongExtra("actionId", -1L);
                removeActionFromList(actionId, null, -1, "YES".equals(data.getStringExtra("OVERDUE_ACTIONS")));
            }
        } else if (requestCode == 90) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("refreshDashboard", false)) {
                loadActionsForDate(year, month, day);
            }
            // Holds the enter transition; a PostponedEnterTransitionScrollListener is attached at
            // the end of this branch.
            this.postponeEnterTransition();
            String timeblockId = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("timeblockId")) {
                timeblockId = data.getStringExtra("timeblockId");
            }

            String timeBlockName = null;
            if (timeblockId != null) {
                int index = AppUtils.findGroupIndex(timeblockId, adapter.groups);
                if (index != -1 && index >= 0 && index < adapter.groups.size()) {
                    if (adapter.groups.get(index) != null) {
                        // The group's imageUrl field is what is passed on as the timeblock name
                        // here; request code 1 writes newStartTime into this same field.
                        timeBlockName = ((TreeNode) adapter.groups.get(index)).imageUrl;
                    }
                }
            }
            // With a TIME_BLOCK_ID argument the group is found by id; otherwise
            // ContextHelper.findScrollPosition works from the name found above, which stays null
            // when no timeblockId was returned.
            int groupIndex = -1;
            if (this.getArguments() != null && this.getArguments().getString("TIME_BLOCK_ID") != null) {
                groupIndex = AppUtils.findGroupIndex(timeblockId, adapter.groups);
            } else {
                groupIndex = ContextHelper.findScrollPosition(adapter, timeBlockName, adapter.groups);
            }
            // Scrolls only when the selected date is today, posting ScrollToPositionRunnable 10 ms
            // later.
            if (groupIndex <= adapter.getItemCount() && DateTimeUtils.isSameDay(DateTimeUtils.createDate(year, month, day), DateTimeUtils.getCurrentCalendar())) {
                recyclerView.postDelayed(new ScrollToPositionRunnable(this, groupIndex), 10L);
            }
            recyclerView.addOnScrollListener(new PostponedEnterTransitionScrollListener(this));
        } else if (requestCode == 10 || requestCode == 7) {
            if (requestCode == 10 && mainLayout != null) {
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.background_activity_scale_out);
                slideUp.setFillAfter(true);
                mainLayout.startAnimation(slideUp);
            }
            // -1 is the value of Activity.RESULT_OK.
            if (resultCode == -1) {
                if (data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                    List actionIdList = (List) data.getSerializableExtra("actionIdsList");
                    loadActionsByIds(actionIdList);
                }
            }
        } else if (requestCode == 1) {
            // IS_SAVED copies the new name, image path, start time and end time into the group's
            // summary, mode, imageUrl and linkUrl fields, redraws that group and scrolls to it.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("IS_SAVED", false)) {
                String itemId = data.getStringExtra("timeblockId");
                String timeblockNewname = data.getStringExtra("newTimeblock");
                String backgroundImage = data.getStringExtra("newImagePath");
                String startTimeext = data.getStringExtra("newStartTime");
                String endTimeext = data.getStringExtra("newEndTime");

                int index = findTimeblockIndex(itemId);
                if (index != -1) {
                    ListItem listItem = adapter.groups.get(index);
                    if (listItem instanceof TreeNode) {
                        TreeNode timeblock = (TreeNode) listItem;
                        timeblock.summary = (timeblockNewname);
                        timeblock.mode = backgroundImage;
                        timeblock.imageUrl = (startTimeext);
                        timeblock.linkUrl = (endTimeext);
                        adapter.refreshItem(index);
                        recyclerView.smoothScrollToPosition(index);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("IS_DELETED", false)) {
                String itemId = data.getStringExtra("timeblockId");
                int index = findTimeblockIndex(itemId);
                if (index != -1) {
                    ListItem listItem = adapter.groups.get(index);
                    if (listItem instanceof TreeNode) {
                        // IS_DELETED drops the group and marks the groups from that index on as
                        // changed, since they shift down by one.
                        adapter.groups.remove(index);
                        adapter.notifyGroupRemoved(index);
                        adapter.notifyGroupRangeChanged(index, adapter.groups.size());
                        recyclerView.smoothScrollToPosition(index);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the theme mode before the fragment is created, then sets isPlusSubscribed. It
     * becomes true only when AppUtils.isInstalledForThreeWeeks() holds and PLUS_SUBSCRIBED is ILLA
     * or the default VALUE_ILLA returned when the key is absent; otherwise it stays false.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        if (!AppUtils.isInstalledForThreeWeeks()) {
            getActivity();
        } else {
            String purchaseFlag = appPreferences.getString("PLUS_SUBSCRIBED", "VALUE_ILLA");
            if (!"ILLA".equals(purchaseFlag) && !"VALUE_ILLA".equals(purchaseFlag)) {
                getActivity();
            } else {
                isPlusSubscribed = true;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, wires the chips, toggles, more-options button, drawer close button and
     * quote card, then starts the first load. The date read from the dashboard preferences is
     * overwritten by today's date further down, so the view always opens on today.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("dashboard", Context.MODE_PRIVATE);
        this.year = sharedPreferences.getInt("SELECTED_DATE_YEAR", 0);
        this.month = sharedPreferences.getInt("SELECTED_DATE_MONTH", 0);
        this.day = sharedPreferences.getInt("SELECTED_DATE_DAY", 0);
        rootView = inflater.inflate(R.layout.dayview_fragment, container, false);
        mainLayout = getActivity().findViewById(R.id.main_layout);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.bottom_app_bar_layout);
        templatesChip = rootView.findViewById(R.id.templates_count_chip);
        templatesChip.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                showTemplateNames(DayViewFragment.this, v);
            }
        });
        templatesChip.setOnCloseIconClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                showTemplateNames(DayViewFragment.this, v);
            }
        });
        // Quick-add notification uses id -31; when none with that id is active, the
        // ENABLE_QUICK_ADD config is loaded and showAppConfigServiceResults posts it for YES.
        // getActiveNotifications needs API 23, hence the version check.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean notificationExists = false;
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (int i = 0; i < notifications.length; i++) {
                if (notifications[i].getId() == -31) {
                    notificationExists = true;
                }
            }
            if (!notificationExists) {
                AsyncTask<SyncRecord, String, List<SyncRecord>> appConfigLoadTask = new AppConfigLoadTask(getActivity(), false, this);
                SyncRecord configService = new SyncRecord();
                configService.resourceId = ("ENABLE_QUICK_ADD");
                configService.accountName = ("LOAD_APP_CONFIG_BY_TYPE");
                appConfigLoadTask.execute(configService);
            }
        }
        recyclerView = rootView.findViewById(R.id.dashboard_recycler_view);
        shimmerLayout = rootView.findViewById(R.id.timeblock_dashboard_shimmer_layout);
        noTimeblocksView = rootView.findViewById(R.id.noTimeblocksView);
        progressLayout = rootView.findViewById(R.id.task_day_progress);
        guideline = rootView.findViewById(R.id.guideline);
        viewForDayView = rootView.findViewById(R.id.viewForDay);
        todayViewButton = rootView.findViewById(R.id.today_view_btn);
        moreButton = rootView.findViewById(R.id.more_btn);
        // Starts in the expanded state that onItemSelected and the more button read.
        recyclerView.setTag(R.id.IS_ACTIVE, 1);
        // Builds a one-entry options sheet offering the opposite of the current fold state.
        // ProgressStats is reused as a menu entry: completed holds the group id, total the item
        // id, rank the icon and label the text.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                List<ProgressStats> menuOptions = new ArrayList<ProgressStats>();
                ProgressStats menuItem = new ProgressStats();

                menuItem.completed = (R.id.dayview_bottom_options_menu_grp1);
                menuItem.overdue = (1);
                menuItem.total = (R.id.dayview_bottom_options_menu_expad_timeblock);
                menuItem.rank = recyclerView.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(recyclerView.getTag(R.id.IS_ACTIVE).toString()) == 0 ? R.drawable.ic_unfold : R.drawable.ic_fold;
                menuItem.label = recyclerView.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(recyclerView.getTag(R.id.IS_ACTIVE).toString()) == 0 ? getString(R.string.expand_timeblock_label) : getString(R.string.collapse_timeblock_label);
                menuItem.visible = (false);
                menuOptions.add(menuItem);

                BottomMoreOptionsSheet dialogFragment = new BottomMoreOptionsSheet(DayViewFragment.this, menuOptions);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Any earlier sheet with the same tag is removed first, so only one is shown.
                Fragment prev = fragmentManager.findFragmentByTag("dayview_bottom_menu");
                if (prev != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(prev);
                    transaction.commit();
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialogFragment, "dayview_bottom_menu");
                transaction.commit();
            }
        });

        // Resets the date to today, replacing the values read from preferences at the start of
        // this method.
        Calendar todayInstance = DateTimeUtils.getTodayCalendar();
        this.year = todayInstance.get(Calendar.YEAR);
        this.month = todayInstance.get(Calendar.MONTH);
        this.day = todayInstance.get(Calendar.DAY_OF_MONTH);
        Calendar currentCalendar = DateTimeUtils.getCurrentCalendar();
        Calendar selectedCalendar = DateTimeUtils.createDate(year, month, day);
        // The label says how far the selected day is from now; for a future day the after text is
        // used and minus signs are stripped from the difference.
        String timeStampDiff = AppUtils.formatTimeDifference(currentCalendar, selectedCalendar);
        if (timeStampDiff != null && !timeStampDiff.isEmpty()) {
            String afterDateOrText;
            if (currentCalendar.before(selectedCalendar)) {
                afterDateOrText = getString(R.string.after_text);
                timeStampDiff = timeStampDiff.replaceAll("-", "");
            } else {
                afterDateOrText = getString(R.string.before_text);
            }
            viewForDayView.setVisibility(View.VISIBLE);
            viewForDayView.setText(getString(R.string.viewing_for_day_text_label).concat(" ").concat(afterDateOrText).concat(" ").concat(timeStampDiff).concat(" ").concat(getString(R.string.tasks_view_title).toLowerCase()));
        } else {
            viewForDayView.setVisibility(View.GONE);
        }
        // getDayLabel returning SCHEDULE_TYPE_TODAY shows the localized today label; any other
        // label is shown as given. The ID tag keeps the formatted date.
        String now = DateTimeUtils.getDayLabel(DateTimeUtils.createDate(year, month, day));
        todayViewButton.setText("SCHEDULE_TYPE_TODAY".equals(now) ? getString(R.string.today_toggle_label) : now);
        todayViewButton.setTag(R.id.ID, DateTimeUtils.formatDate(DateTimeUtils.createDate(year, month, day)));
        loadActionsForDate(year, month, day);
        MaterialButton weeklyViewBtn = rootView.findViewById(R.id.weekly_timeline_btn);
        // Checking the weekly button checks for an app update and replaces the content frame with
        // ScheduleFragment; the commit is skipped once the activity is destroyed.
        weeklyViewBtn.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(MaterialButton button, boolean isChecked) {
                if (isChecked) {

                    AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getActivity());
                    AppUtils.checkForAppUpdate(getActivity(), appUpdateManager, getActivity());
                    ScheduleFragment nextFragment = new ScheduleFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, nextFragment, null);

                    if (!getActivity().isDestroyed())
                        transaction.commit();
                }
            }
        });
        MaterialButton roleGoalButton = rootView.findViewById(R.id.role_goal_btn);
        final MaterialButtonToggleGroup buttonGroup = rootView.findViewById(R.id.dayview_toggles);
        // Checking the role and goal button re-checks the today toggle at once and calls initViews
        // on DashboardActivity.
        roleGoalButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(MaterialButton button, boolean isChecked) {
                if (isChecked) {
                    buttonGroup.check(R.id.today_view_btn);
                    if (getActivity() != null && getActivity() instanceof DashboardActivity) {

                        DashboardActivity activity = ((DashboardActivity) getActivity());
                        activity.initViews();

                    }
                }

            }
        });
        // The today toggle is checked on start.
        buttonGroup.check(R.id.today_view_btn);
        FloatingActionButton drawerLayoutCloseFAB = getActivity().findViewById(R.id.drawer_layout_close_fab);
        drawerLayoutCloseFAB.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = ((DashboardActivity) getActivity());
                    activity.closeRoleDrawer(false, 0L);

                }
            }
        });
        quoteCardView = rootView.findViewById(R.id.quote_of_the_day_cardview);
        quoteTextView = rootView.findViewById(R.id.quote_text);
        closeButton = rootView.findViewById(R.id.closeBtn);
        MaterialTextView quoteMaterialTextView = rootView.findViewById(R.id.quote_text_provider);
        quoteMaterialTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppUtils.openZenQuotes(DayViewFragment.this.getActivity());
            }
        });
        // Hiding sets HIDE_QUOTES_FOR_DAY, which the visibility check below reads on the next view
        // creation.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                quoteCardView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit().putBoolean("HIDE_QUOTES_FOR_DAY", true).apply();
                AppUtils.showLongToast(DayViewFragment.this.getActivity(), getString(R.string.quotes_snoozed_msg));
            }
        });
        // HIDE_QUOTES is loaded from app config only while the preference is absent;
        // showAppConfigServiceResults then stores it.
        SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        boolean showQuotes = globalPreferences.getBoolean("HIDE_QUOTES", false);
        boolean showQuotesForToday = globalPreferences.getBoolean("HIDE_QUOTES_FOR_DAY", false);
        String todaysQuote = globalPreferences.getString("TODAYS_QUOTE", null);
        if (!globalPreferences.contains("HIDE_QUOTES")) {
            AsyncTask<SyncRecord, String, List<SyncRecord>> appConfigLoadTask = new AppConfigLoadTask(getActivity(), false, this);
            SyncRecord configService = new SyncRecord();
            configService.resourceId = "HIDE_QUOTES";
            configService.accountName = ("LOAD_APP_CONFIG_BY_TYPE");
            appConfigLoadTask.execute(configService);
        }
        // Despite the variable names, both values are hide flags: either one set hides the card.
        if (showQuotes || showQuotesForToday) {
            quoteCardView.setVisibility(View.GONE);
        } else {
            quoteCardView.setVisibility(View.VISIBLE);
        }
        if (quoteCardView.getVisibility() == View.VISIBLE) {
            // A cached quote is reused; otherwise FetchQuoteTask fetches one and onQuoteReceived
            // caches and shows it.
            if (todaysQuote != null) {
                // &mdash; is given a line break so the author appears on its own line. The footer
                // and blockquote tags are stripped before the HTML is rendered.
                String quote = todaysQuote.replace("&mdash;", "<br> &mdash;").replace("</footer>", "").replace("<footer>", "").replace("<blockquote>", "").replace("<blockquote>", "");
                quote = quote.replace("</blockquote>", "");
                quoteTextView.setText(HtmlCompat.fromHtml(quote, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                FetchQuoteTask fetchQuotesTask = new FetchQuoteTask(this.getActivity(), this);
                fetchQuotesTask.execute(new String[0]);
            }
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rewrites the dashboard preferences with the current date; clear() first removes every other
     * key in that file, and commit writes synchronously.
     */
    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences pref = getActivity().getSharedPreferences("dashboard", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.clear();
        ed.putInt("SELECTED_DATE_YEAR", this.year);
        ed.putInt("SELECTED_DATE_MONTH", this.month);
        ed.putInt("SELECTED_DATE_DAY", this.day);
        ed.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Toggles done for an overdue card item; isSwiped true makes resultPosition -2.
     */
    @Override
    public final void onItemPinned(int position) {
        if (actionAdapter != null && actionAdapter.taskAdapter != null) {
            toggleActionDone(actionAdapter.taskAdapter.getItem(position), true);
        }
    }

    @Override
    public final void onDayClicked(Calendar selectedDate) {

    }

    @Override
    public final void showAddNewTimeblockResult(long actionId, String actionName, String timestamp, String status, String errorMessage, String originalTimeblockName, int consumedDays, boolean isSubTimeblock, boolean isMyDay, String isPlannedForObjects, String uiStartTime, int dayDelta) {

    }

    /**
     * Opens AddActionFragment for an overdue action, passing the second argument as actionTypeId.
     */
    @Override
    public final void onTimestamp(long actionId, String timeblockDate) {
        Bundle parameters = new Bundle();
        parameters.putLong("actionId", actionId);
        parameters.putString("actionTypeId", timeblockDate);
        parameters.putSerializable("actionSelectedDate", DateTimeUtils.createDate(year, month, day));
        parameters.putString("OVERDUE_ACTIONS", "YES");
        AddActionFragment headerDialog = new AddActionFragment();
        headerDialog.setArguments(parameters);
        headerDialog.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> allTimeblocks) {
    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeblockDetails) {
    }

    @Override
    public final void showRoomDataBaseDetails(String timeblockCount, String actionCount) {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onContinue() {
    }

    /**
     * Receives the loaded day. The same list goes to the overdue card and to the main adapter, and
     * every item is cast to TreeNode to collect template names. Then the chip, the empty state and
     * the shimmer are updated, and on the first dashboard display a two-step tutorial is scheduled
     * for 600 ms later.
     */
    @Override
    public final void updateActionRecylcerViewAdapter(String timeblockId, String timeblockLabel, String timeblockName,
                                                List<ListItem> templates, String timeblockId2) {
        if (actionAdapter != null) {
            actionAdapter.setTasks(templates);
        }

        // The selected date is set before the groups are handed to the adapter.
        adapter.setSelectedDate(year, month, day);
        adapter.setTimeblocks(templates, isPlusSubscribed);
        for (ListItem listItem : templates) {
            TreeNode timeblock = (TreeNode) listItem;
            // Blank titles and names already collected are skipped, so each template is listed
            // once.
            if (timeblock.archiveTitle != null && !timeblock.archiveTitle.trim().isEmpty() && !templateNames.contains(timeblock.archiveTitle)) {
                templateNames.add(timeblock.archiveTitle);
            }
        }
        if (templateNames.size() > 0) {
            // The chip is clickable and shows its close icon only when there is at least one name
            // to show.
            templatesChip.setCloseIconVisible(true);
            templatesChip.setClickable(true);
        } else {
            templatesChip.setCloseIconVisible(false);
            templatesChip.setClickable(false);
        }
        Animation anim = AnimationUtils.loadAnimation(EffectiveOne.getAppContext(), R.anim.reveal_fade_in_bottom);
        templatesChip.startAnimation(anim);
        // "-" in the label is replaced by the count; the singular resource is used for 0 or 1, the
        // plural for 2 or more. Example: three names give the plural label with 3.
        if (templateNames.size() > 1) {
            templatesChip.setText(EffectiveOne.getAppContext().getString(R.string.templates_applied_for_this_day_label).replace("-", !templateNames.isEmpty() ? String.valueOf(templateNames.size()) : "0"));
        } else {
            templatesChip.setText(EffectiveOne.getAppContext().getString(R.string.template_applied_for_this_day_label).replace("-", !templateNames.isEmpty() ? String.valueOf(templateNames.size()) : "0"));
        }
        adapterObserver.updateEmptyState(0);
        shimmerLayout.hideWithDelay();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        boolean firstTimeDashboardDisplay = prefs.getBoolean("first_time_dashboard_fragment", true);
        // The flag is cleared right after scheduling, before the runnable runs, so a second load
        // does not schedule the tutorial again.
        if (firstTimeDashboardDisplay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The fragment may have lost its activity during the 600 ms delay.
                    if (getActivity() == null) {
                        return;
                    }
                    TapTargetSequence sequenceBuilder = new TapTargetSequence(getActivity());
                    TapTarget tutorialOne = TapTarget.forView(rootView.findViewById(R.id.dayview_toggles), getString(R.string.timeline_dashboard_title).toUpperCase(), getString(R.string.timeline_dashboard_desc));
                    tutorialOne.outerCircleColor(R.color.colorPrimaryDark);
                    tutorialOne.outerCircleAlpha(1.0F);
                    tutorialOne.targetCircleColor(R.color.viewBackground);
                    // Title and description text are 17 sp.
                    tutorialOne.titleTextSize(17);
                    tutorialOne.titleTextColor(R.color.selection_yellow_dark);
                    tutorialOne.descriptionTextSize(17);
                    tutorialOne.descriptionTextColor(R.color.colorWhite);
                    tutorialOne.textTypeface(Typeface.SANS_SERIF);
                    tutorialOne.dimColor(R.color.colorTrueBlack);
                    tutorialOne.drawShadow(true);
                    tutorialOne.cancelable(true);
                    tutorialOne.tintTarget(false);
                    tutorialOne.transparentTarget(true);
                    tutorialOne.targetRadius(30);

                    // The second target is the activity's fab, not a view inside this fragment.
                    TapTarget tutorialTwo = TapTarget.forView(getActivity().findViewById(R.id.fab), getString(R.string.add_new_fab_title).toUpperCase(), getString(R.string.add_new_fab_desc));
                    tutorialTwo.outerCircleColor(R.color.colorPrimaryDark);
                    tutorialTwo.outerCircleAlpha(1.0F);
                    tutorialTwo.targetCircleColor(R.color.viewBackground);
                    tutorialTwo.titleTextSize(17);
                    tutorialTwo.titleTextColor(R.color.selection_yellow_dark);
                    tutorialTwo.descriptionTextSize(17);
                    tutorialTwo.descriptionTextColor(R.color.colorWhite);
                    tutorialTwo.textTypeface(Typeface.SANS_SERIF);
                    tutorialTwo.dimColor(R.color.colorTrueBlack);
                    tutorialTwo.drawShadow(true);
                    tutorialTwo.cancelable(true);
                    tutorialTwo.tintTarget(false);
                    tutorialTwo.transparentTarget(true);
                    tutorialTwo.targetRadius(30);

                    sequenceBuilder.targets(new TapTarget[]{tutorialOne, tutorialTwo});
                    sequenceBuilder.listener(new SequenceListener());
                    sequenceBuilder.start();
                }
            }, 600);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("first_time_dashboard_fragment", false);
            prefsEditor.commit();
        }
    }

    /**
     * Replaces one action in group requestResult with the first returned item and refreshes that
     * child. Nothing happens for requestResult -1, an empty or null list, no adapter, or an action
     * not found in that group.
     */
    @Override
    public final void updateActionTimeblockViewModel(long actionId, String actionOperation, List<ListItem> requestExtras, int requestResult) {
        if (requestResult != -1 && requestExtras != null && requestExtras.size() > 0) {
            if (adapter == null) {
                return;
            }
            TreeNode parentNode = (TreeNode) adapter.groups.get(requestResult);
            int actionIndex = AppUtils.findGoalTaskIndex(actionId, parentNode.title, adapter.groups);
            if (actionIndex == -1) {
                return;
            }
            ((TreeNode) adapter.groups.get(requestResult)).children.set(actionIndex, requestExtras.get(0));
            adapter.notifyChildChanged(requestResult, actionIndex);
        }
    }

    @Override
    public final void showAddActionResults(String actionJson, long actionId, long viewModelId, String requestType, String timeblockDateInterval, boolean isShared, long manageObjectId, long manageSessionId, boolean isFullAction) {


    }

    @Override
    public final void showActionDetails(Task2 actionDetails) {

    }

    @Override
    public final void showCopyActionResults(String actionJson, long actionId, long requestResult, String timeblockDateInterval, String isPlannedForObjects, boolean isMyDay, long manageObjectId, long manageSessionId) {
    }

    /**
     * Second step of a delete started in handleActionButtonClick. When deletion is allowed, the
     * item is taken by position from the overdue card or the main list, and a negative score shows
     * a refusal dialog and stops. Otherwise the row leaves the view at once and a snackbar offers
     * undo; the DELETE_ACTION_BY_ID task starts only when the snackbar is dismissed by timeout, by
     * a newer snackbar or manually, so an undo tap or a swipe-away does not delete.
     */
    @Override
    public final void validateActionCompletion(int position, long actionId, boolean isComplete, String overdueActions) {
        if (isComplete) {
            Tour item = null;
            if ("OVERDUE_ACTIONS".equals(overdueActions)) {
                if (actionAdapter != null && actionAdapter.taskAdapter != null) {
                    item = (Tour) actionAdapter.taskAdapter.getItem(position);
                }
            } else {
                item = (Tour) adapter.getItemAt(position);
            }
            if (item != null && item.score < 0) {
                AppUtils.showOkDialog(getActivity(), getString(R.string.task_view_title), getString(R.string.goal_removal_failed_training_goal_text));
                return;
            }
            if (item != null) {
                removeActionFromList(item.id, item.region, position, "OVERDUE_ACTIONS".equals(overdueActions));
            }

            if (mainLayout != null) {
                final Tour finalItem = item;
                Snackbar.make(mainLayout, getString(R.string.task_delete_success_msg), Snackbar.LENGTH_LONG)
                        .setAction(R.string.snackbar_undo_text, new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Undo reloads the day; no delete task is started for an undo
                                // dismissal.
                                loadActionsForDate(year, month, day);
                            }
                        }).setActionTextColor(getResources().getColor(R.color.green)).addCallback(new Snackbar.Callback() {
                    @Override
                    public final void onDismissed(Snackbar transientBottomBar, int event) {
                        if (event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_CONSECUTIVE || event == DISMISS_EVENT_MANUAL) {
                            // Skipped when no item was found or the activity is gone.
                            if (finalItem != null && getActivity() != null && !getActivity().isDestroyed()) {
                                AsyncTask<Task2, String, Task2> deleteActionTask = new DeleteActionTask(getActivity(), null);
                                Task2 taskService = new Task2();
                                taskService.requestType = "DELETE_ACTION_BY_ID";
                                taskService.actionId = finalItem.id;
                                taskService.reference = finalItem.label;
                                deleteActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskService);
                            }
                        }
                        super.onDismissed(transientBottomBar, event);
                    }

                }).setAnchorView(R.id.fab).show();
            }
        } else {
            AppUtils.showOkDialog(getActivity(), getString(R.string.task_view_title), getString(R.string.task_delete_warning_msg));
        }
    }

    /**
     * Reports failures only: -2 and -1 each show a dialog, any other non-positive id shows a
     * toast, and positive ids do nothing.
     */
    @Override
    public final void showActionDeleted(long actionId, long ignoreProp) {
        if (actionId <= 0) {
            if (actionId == -2) {
                AppUtils.showOkDialog(getActivity(), getString(R.string.task_view_title), getString(R.string.goal_removal_failed_training_goal_text));
            } else if (actionId == -1) {
                AppUtils.showOkDialog(getActivity(), getString(R.string.task_view_title), getString(R.string.task_delete_warning_msg));
            } else {
                AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_failure_msg));
            }
        }
    }

    @Override
    public final void showDeleteTimeblockResults(String timeblockId, int successMessage) {
    }

    @Override
    public final void showUpdateTimeblockResults(String timeblockId, int errorMessage, long successMessage) {
    }

    /**
     * Applies a MARK_ACTION_DONE result. ignoreProp -2 marks the matching overdue item rank 1 and
     * published and lowers the card count; any other value except -1 is a group index whose child
     * is marked done while one action moves from count to index. Example: count 3 and index 1
     * become 2 and 2. A non-positive actionId shows a warning for -1 and an error toast otherwise.
     */
    @Override
    public final void showActionDone(long actionId, long timeblockId, int ignoreProp, String dateInterval) {
        if (actionId > 0) {
            if (ignoreProp == -2 && actionAdapter != null && actionAdapter.taskAdapter != null) {

                int actionIndex = actionAdapter.taskAdapter.findPositionById(timeblockId);
                if (actionIndex != -1) {
                    Tour task = (Tour) actionAdapter.taskAdapter.items.get(actionIndex);
                    task.rank = 1;
                    task.published = true;
                    actionAdapter.taskAdapter.items.set(actionIndex, task);
                    actionAdapter.taskAdapter.notifyItemChanged(actionIndex);
                    actionAdapter.decrementCount();
                }
            } else if (ignoreProp != -1) {
                TreeNode timeblockNode = (TreeNode) adapter.groups.get(ignoreProp);
                int actionIndex = AppUtils.findGoalTaskIndex(timeblockId, timeblockNode.title, adapter.groups);
                // The index is also checked against the expandable group's item count before
                // children.get is called.
                if (actionIndex != -1 && actionIndex < adapter.getExpandableGroup(timeblockNode).getItems().size()) {
                    Tour task = (Tour) timeblockNode.children.get(actionIndex);
                    task.rank = 1;
                    task.published = true;
                    task.note = "MARK_ACTION_DONE";
                    timeblockNode.children.set(actionIndex, task);
                    adapter.notifyChildChanged(ignoreProp, actionIndex);
                    timeblockNode.count = (Math.abs(timeblockNode.count) - 1);
                    timeblockNode.index = (timeblockNode.index + 1);
                    adapter.updateGroupProgress(ignoreProp);
                }
            }
            // The success toast is shown for every positive actionId, including ignoreProp -1.
            AppUtils.showShortToast(getActivity(), getString(R.string.task_done_success_msg));
        } else {
            if (actionId == -1) {
                AppUtils.showOkDialog(getActivity(), getString(R.string.task_view_title), getString(R.string.task_done_warning_msg));
            } else {
                AppUtils.showShortToast(getActivity(), getString(R.string.task_done_error));
            }
        }
    }

    /**
     * Reverse of showActionDone: sets rank 0 and raises the overdue count for -2, or for a group
     * index moves one action from index back to count, e.g. count 2 and index 2 become 3 and 1.
     * The success toast appears only on the group path.
     */
    @Override
    public final void showActionUndone(long actionId, long timeblockId, int ignoreProp, String dateInterval) {
        if (actionId > 0) {
            // Any value other than -2 is used directly as a group index.
            // The exception is -1, sent when the timeblock was not found, which changes nothing.
            if (ignoreProp == -2) {
                if (actionAdapter != null && actionAdapter.taskAdapter != null) {
                    int actionIndex = actionAdapter.taskAdapter.findPositionById(timeblockId);
                    if (actionIndex != -1) {
                        Tour task = (Tour) actionAdapter.taskAdapter.items.get(actionIndex);
                        task.rank = 0;
                        actionAdapter.taskAdapter.items.set(actionIndex, task);
                        actionAdapter.taskAdapter.notifyItemChanged(actionIndex);
                        actionAdapter.incrementCount();
                    }
                }
            } else if (ignoreProp != -1) {
                TreeNode timeblockNode = (TreeNode) adapter.groups.get(ignoreProp);
                int actionIndex = AppUtils.findGoalTaskIndex(timeblockId, timeblockNode.title, adapter.groups);
                if (actionIndex != -1 && actionIndex < adapter.getExpandableGroup(timeblockNode).getItems().size()) {
                    Tour task = (Tour) timeblockNode.children.get(actionIndex);
                    task.rank = 0;
                    timeblockNode.children.set(actionIndex, task);
                    adapter.notifyChildChanged(ignoreProp, actionIndex);
                    timeblockNode.count = (timeblockNode.count + 1);
                    timeblockNode.index = (Math.abs(timeblockNode.index) - 1);
                    adapter.updateGroupProgress(ignoreProp);
                }
                AppUtils.showShortToast(getActivity(), getString(R.string.task_undone_success_msg));
            }
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.task_undone_error));
        }
    }

    @Override
    public final void showActionDoneEvents(long actionId, String eventMetaData) {
    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long lastSyncTime, String syncRecordTimeType, String latestSyncStats, String backupDetails) {
    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> configs) {
    }

    /**
     * Handles the two config loads started in onCreateView. ENABLE_QUICK_ADD with YES posts the
     * quick-add notification under id -31, the id onCreateView looks for. HIDE_QUOTES stores
     * whether quotes are hidden and, for NO, shows the card with the cached or a freshly fetched
     * quote.
     */
    @Override
    public final void showAppConfigServiceResults(String selectedDate, String configType, String errorMessage, String serverError, int selectedTimeZoneOffset, boolean isFavoriteTimeblocksAccessible) {
        // Despite the parameter names, serverError carries the config type and errorMessage its
        // value.
        if (serverError != null && serverError.equals("ENABLE_QUICK_ADD") && "YES".equals(errorMessage)) {
            Notification notification = NotificationHelper.buildQuickAddNotification(EffectiveOne.getAppContext());
            NotificationHelper.safeNotify(EffectiveOne.getAppContext(), notification, -31);
        } else if (serverError != null && serverError.equals("HIDE_QUOTES")) {
            SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
            if ("NO".equals(errorMessage)) {
                quoteCardView.setVisibility(View.VISIBLE);
                String todaysQuote = globalPreferences.getString("TODAYS_QUOTE", null);
                if (todaysQuote != null) {
                    quoteTextView.setText(HtmlCompat.fromHtml(todaysQuote.replace("&mdash;", "<br> &mdash;").replace("</footer>", "").replace("<footer>", ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    FetchQuoteTask fetchQuotesTask = new FetchQuoteTask(this.getActivity(), this);
                    fetchQuotesTask.execute(new String[0]);
                }
            }
            // Stored for every HIDE_QUOTES result; any value other than YES stores false.
            globalPreferences.edit().putBoolean("HIDE_QUOTES", "YES".equals(errorMessage)).apply();
        }

    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload backupPayload, String databaseFileName) {
    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String selectedDate, String configType, String errorMessage, String serverError, String serverMessages, int selectedTimeZoneOffset, boolean isFavoriteTimeblocksAccessible, boolean prefetchTimeblocksEnabled, boolean isShifting, boolean enableRecentlyAdded, boolean sessionUpdated, String sessionName, int lastViewedIndex, long timeblockFST, String timeblocksJSONString, String actionsJSONString, String specialActionJSONString, BackupArchive backupDetails) {
    }

    @Override
    public final boolean onItemClick(RecyclerView parent, int childCount, int offset) {
        return false;
    }

    @Override
    public final boolean onItemLongClick(RecyclerView parent, int childCount, int offset) {
        return true;
    }

    @Override
    public final void onSelectionChanged(boolean isSelectionAvailable, int selectedItems) {
    }

    @Override
    public final void onEventCreated(long eventId, long createdDate, String eventType, boolean isSelected) {

    }

    /**
     * Opens AddActionFragment for the selected day with startDate as the action id and rrule as
     * the action type.
     */
    @Override
    public final void onEventClicked(View view, long startDate, String rrule, Calendar interval) {
        Bundle parameters = new Bundle();
        parameters.putLong("actionId", startDate);
        parameters.putString("actionTypeId", rrule);
        parameters.putSerializable("actionSelectedDate", DateTimeUtils.createDate(year, month, day));
        final AddActionFragment headerDialog = new AddActionFragment();
        headerDialog.setArguments(parameters);
        headerDialog.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
    }

    @Override
    public final void updateSubItemStatus(String tableName, long rowsImported, long rowsExported, String isMyDay, String syncType, boolean isDBCreated) {

    }

    /**
     * Merges background results for several actions into the timeblock groups. For each id,
     * extractTimeblocksForAction picks the returned timeblocks holding it and shares
     * appendTourItems, later handed to rescheduleTasks. In each matching group every returned
     * child is updated in place, removed when it is rank 1 and the group hides completed actions,
     * or appended when new; the adapter is then notified and progress redrawn. With no returned
     * data the action is deleted from the group findTimeblockIdForAction names.
     */
    @Override
    public final void updateActionTimeblockViewModels(List<Long> actionIdsList, String actionOperation, List<ListItem> requestExtras, int targetTimeblockIndex, int requestResult, int dirtyFlag) {
        ArrayList<Tour> appendTourItems = new ArrayList<>();
        for (Long actionId : actionIdsList) {
            int timeblockCount = adapter.groups.size();
            List<ListItem> dayViewModels = null;
            if (requestExtras != null && requestExtras.size() > 0) {
                dayViewModels = AppUtils.extractTimeblocksForAction(actionId, requestExtras, appendTourItems);
            }
            for (int i = 0; i < timeblockCount; i++) {
                if (adapter.groups.get(i) instanceof TreeNode) {
                    TreeNode parentNode = (TreeNode) adapter.groups.get(i);
                    if (dayViewModels != null && dayViewModels.size() > 0) {
                        for (int j = 0; j < dayViewModels.size(); j++) {
                            if (dayViewModels.get(j) != null && ((TreeNode) dayViewModels.get(j)).title.equalsIgnoreCase(parentNode.title)) {
                                int listSize = parentNode.children.size();
                                // The group is taken out here and put back at the same index i
                                // once its children have changed, before any notification.
                                adapter.groups.remove(parentNode);
                                int completedActions = parentNode.count;
                                int incompletedActions = parentNode.index;
                                int actionIndexTobeUpdated = -1;
                                boolean isDeleted = false;
                                int actionIndexTobeDeleted = -1;
                                for (ListItem updateItem : ((TreeNode) dayViewModels.get(j)).children) {
                                    ListIterator<ListItem> iterator = parentNode.children.listIterator();
                                    int iCounter = 0;
                                    int counter = 1;
                                    while (iterator.hasNext()) {
                                        Tour action = (Tour) iterator.next();
                                        Tour action2 = (Tour) updateItem;
                                        if (action2.id == action.id) {
                                            // A changed rank moves one action between the
                                            // counters: to rank 1 lowers count and raises index,
                                            // to rank 0 the reverse.
                                            if (action2.rank != action.rank) {
                                                if (action2.rank == 1) {
                                                    completedActions--;
                                                    incompletedActions++;
                                                } else {
                                                    completedActions++;
                                                    incompletedActions--;
                                                }
                                            }
                                        }
                                        // Depends only on the returned item and the group's
                                        // showCompleted flag, so it is the same on every pass of
                                        // this loop.
                                        isDeleted = action2.rank == 1 && !parentNode.content.showCompleted ? true : false;
                                        if (action2.id == action.id) {
                                            counter = 0;//action found
                                            parentNode.count = completedActions;
                                            parentNode.index = incompletedActions;
                                            if (!isDeleted) {

                                                iterator.set(updateItem);//update
                                                actionIndexTobeUpdated = iCounter;//update at idx
                                            } else {
                                                iterator.remove();
                                                actionIndexTobeDeleted = iCounter;
                                            }
                                        }
                                        iCounter++;
                                    }

                                    // A returned action not yet in the group is appended unless it
                                    // would be hidden; only count is raised for it, whatever its
                                    // rank, and -2 requests the sort and full refresh below.
                                    if (counter != 0) {//action not found
                                        if (!isDeleted) {
                                            parentNode.count++;
                                            parentNode.children.add(updateItem);
                                            actionIndexTobeUpdated = -2;//INSERT NEW ITEM AND SORT THE LIST
                                        }
                                    }
                                }
                                adapter.groups.add(i, parentNode);
                                if (actionIndexTobeUpdated != -1) {
                                    // For an insert the children are sorted by ascending priority
                                    // and the whole child range is reported removed, using
                                    // listSize from before the merge, then inserted with the new
                                    // size.
                                    if (actionIndexTobeUpdated == -2) {
                                        Collections.sort(parentNode.children, new TimeblockOrderComparator());
                                        adapter.notifyChildRangeRemoved(i, listSize);
                                        adapter.notifyChildRangeInserted(i, parentNode.children.size());
                                    } else {
                                        // Only the last index set across all returned children is
                                        // reported, and likewise for a removal below.
                                        adapter.notifyChildChanged(i, actionIndexTobeUpdated);
                                    }
                                }
                                if (actionIndexTobeDeleted != -1) {
                                    adapter.notifyChildRemoved(i, actionIndexTobeDeleted);
                                }
                                adapter.updateGroupProgress(i);
                                // record the ids of the updated actions for this timeblock
                                if (dayViewModels.get(j) != null) {
                                    List<Long> transitions = new ArrayList<>();
                                    for (Object listItem : dayViewModels.get(j).getChildren()) {
                                        if (listItem != null && listItem instanceof Tour) {
                                            transitions.add(((Tour) listItem).id);
                                        }
                                    }
                                    // childIdsByActionId must already hold a list for this title;
                                    // the ids of the returned children are appended to it.
                                    String parentName = ((TreeNode) dayViewModels.get(j)).title;
                                    ((List) adapter.childIdsByActionId.get(parentName)).addAll(transitions);
                                }
                            }
                        }
                    } else {
                        //DELETE
                        String objectId = adapter.findTimeblockIdForAction(actionId);
                        // The delete path visits every group but acts only on the one whose title
                        // equals the id findTimeblockIdForAction returned, lowering count for rank
                        // 0 and index otherwise.
                        TreeNode dayViewModel = (TreeNode) adapter.groups.get(i);
                        if (objectId != null && objectId.equals(dayViewModel.title)) {
                            int itemIndex = 0;
                            ListIterator<ListItem> iterator = dayViewModel.children.listIterator();
                            while (iterator.hasNext()) {
                                Object listItem = iterator.next();
                                if (listItem instanceof Tour) {
                                    Tour task = (Tour) listItem;
                                    if (task.id == actionId) {
                                        iterator.remove();
                                        if (task.rank == 0) {
                                            dayViewModel.count--;
                                        } else {
                                            dayViewModel.index--;
                                        }
                                        adapter.notifyChildRemoved(i, itemIndex);
                                        adapter.updateGroupProgress(i);
                                    }
                                }
                                // itemIndex counts every child passed, so the index notified for a
                                // removal is the child's position before it was removed.
                                itemIndex++;
                            }
                        }
                    }
                }
            }
        }
        // The overdue card receives the same ids and data after the groups are updated.
        if (actionAdapter != null && actionAdapter.taskAdapter != null) {
            actionAdapter.rescheduleTasks(actionIdsList, requestExtras, appendTourItems);
        }
    }

    /**
     * Reloads the day when any non-null reminder, compared by day after normalizing, falls on the
     * selected date; a null or empty list does nothing.
     */
    @Override
    public final void setReminders(List<Calendar> remindersList) {
        if (remindersList != null && remindersList.size() > 0) {
            boolean isRefreshable = false;
            for (Calendar reminder : remindersList) {
                if (reminder != null) {
                    Calendar reminderDate = DateTimeUtils.normalize(reminder);
                    Calendar selectedDate = DateTimeUtils.createDate(year, month, day);
                    if (DateTimeUtils.isSameDay(reminderDate, selectedDate)) {
                        isRefreshable = true;
                    }
                }
            }

            if (isRefreshable) {
                loadActionsForDate(year, month, day);
            }
        }
    }

    /**
     * Caches a non-null quote as TODAYS_QUOTE and shows it; a null quote shows the
     * information-not-available text and caches nothing. Returns early when the fragment has no
     * activity or it is destroyed. The mdash and footer rewriting matches onCreateView, but
     * blockquote tags are not removed here.
     */
    @Override
    public final void onQuoteReceived(String quoteRequested) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isDestroyed()) {
            return;
        }
        String newQuote = getString(R.string.information_not_available);
        String todaysQuote = quoteRequested;
        if (todaysQuote != null) {
            SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
            globalPreferences.edit().putString("TODAYS_QUOTE", todaysQuote).apply();
            newQuote = todaysQuote;
        }
        if (newQuote != null) {
            String quote = newQuote.replace("&mdash;", "<br> &mdash;").replace("</footer>", "").replace("<footer>", "");
            quoteTextView.setText(HtmlCompat.fromHtml(quote, HtmlCompat.FROM_HTML_MODE_LEGACY));

        }
    }

    /**
     * Toggles showing completed actions for one timeblock. The first delimiter-separated field of
     * status is the timeblock id; its group's showCompleted flag is set from selected when found,
     * and the adapter's filter then runs with the show-completed or show-incomplete key for that
     * timeblock either way.
     */
    @Override
    public final void onLabelChanged(String status, boolean selected) {
        if (status != null) {
            String[] statusParts = status.split("#@708090123");
            String timeblockId = statusParts[0];
            int groupIndex = AppUtils.findGroupIndex(timeblockId, adapter.groups);
            if (groupIndex != -1) {
                adapter.groups.get(groupIndex).getDetails().showCompleted = (selected);
            }
            adapter.setSelectedDate(year, month, day);
            adapter.selectedTimeblockId = (timeblockId);
            if (selected) {
                new DashboardAdapter.ActionFilter(adapter).filter("SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK");
            } else {
                new DashboardAdapter.ActionFilter(adapter).filter("SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK");
            }

        }

    }
}
