/*
 * Runs the adapter's filtering: performFiltering works on Filter's worker thread and
 * publishResults on the UI thread. With goalId 0 only the two timeblock constraints produce
 * results. With a goal, an empty constraint loads all of its tasks and counts them, and a
 * non-empty one merges an overdue pass with a search pass and takes its counts from the goal's
 * stats. publishResults then replaces adapter.groups and, for goal lists, passes the four counters
 * to the fragment arguments and the main fragment.
 */
package app.actions.list;

import android.view.animation.AnimationUtils;
import android.widget.Filter;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import app.model.Task2;
import app.model2.DetailedJourney;
import app.model2.Tour;
import app.schedule.ScheduleBuilder;
import app.schedule.TimeblockPresenter;
import app.bootstrap.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Filters the adapter's actions by goal, search terms or timeblock completion.
 */
public final class ActionFilter extends Filter {
    private final ActionAdapter adapter;

    public ActionFilter(ActionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(final CharSequence constraint) {
        final ScheduleBuilder scheduleBuilder = new ScheduleBuilder();
        DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleDao();
        DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
        final TimeblockPresenter clockTime = new TimeblockPresenter();
        final ScheduleBuilder scheduleBuilderForTimeBlocks = new ScheduleBuilder();
        DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
        DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();

        // Create a FilterResults object
        final FilterResults results = new FilterResults();
        // A null constraint becomes null, and the goal branch treats null and empty alike as "show
        // all tasks".
        final String selectedFilter = constraint != null ? constraint.toString() : null;

        // Any other constraint, or a null timeblockId, leaves results.values null, so
        // publishResults keeps the current list.
        if (adapter.goalId == 0) {
            // "Show incomplete" list for the current timeblock
            if ("SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(selectedFilter) && adapter.timeblockId != null) {
                // The ids come from adapter.items and the day from the selected year, month and
                // day; Boolean.FALSE asks for the actions in this timeblock that are not done.
                final List<Long> actionIds = ActionAdapter.collectActionIds(adapter, adapter.items);
                List<ListItem> data = scheduleBuilder.getItemsForDate(actionIds, true, adapter.selectedYear, adapter.selectedMonth, adapter.selectedDay, false);
                results.values = AppUtils.filterTasksByCompletion(data, Boolean.FALSE, adapter.timeblockId);
                // "Show completed" list for the current timeblock
            } else if ("SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(selectedFilter) && adapter.timeblockId != null) {
                final List<Long> actionIds = ActionAdapter.collectActionIds(adapter, adapter.items);
                List<ListItem> data = scheduleBuilder.getItemsForDate(actionIds, true, adapter.selectedYear, adapter.selectedMonth, adapter.selectedDay, false);
                results.values = AppUtils.filterTasksByCompletion(data, Boolean.TRUE, adapter.timeblockId);
            }
        } else {
            if (selectedFilter == null || selectedFilter.isEmpty()) {
                final List<ListItem> data = scheduleBuilder.getTasksInRange(adapter.goalId, false, null, null);
                results.values = data;
                // Counters are reset and recounted under the adapter lock, so publishResults never
                // reads a half-updated set. Total includes null and non-Tour entries; rank 1
                // counts as completed. A task that is not enabled and lacks a start date or region
                // counts as unscheduled, and everything else counts as scheduled. Example: five
                // Tours, two done, one disabled with no start date and two others give 5, 2, 1 and
                // 2.
                synchronized (adapter) {
                    adapter.totalActions = data.size();
                    adapter.completedActions = 0;
                    adapter.unscheduledActions = 0;
                    adapter.scheduledActions = 0;

                    for (ListItem entry : data) {
                        if (entry != null) {
                            if (entry instanceof Tour) {
                                final Tour tour = (Tour) entry;
                                if (tour.rank == 1) {
                                    adapter.completedActions++;
                                    continue;
                                }
                                if ((tour.startDate == null || tour.region == null || tour.region.isEmpty())
                                        && !tour.enabled) {
                                    adapter.unscheduledActions++;
                                } else {
                                    adapter.scheduledActions++;
                                }
                            }
                        }
                    }
                }
            } else {
                // Search filters
                final String[] filters = selectedFilter.split("#@708090123");
                // A set merges the two passes so an item found by both appears once, as decided by
                // ListItem equality; the original order is not kept.
                final Set<ListItem> itemsList = new HashSet<>();

                // 1. Add overdue items selection, if filter selected:
                if (filters != null && filters.length > 0 && Arrays.asList(filters).contains("OVERDUE_ACTIONS")) {
                    List<DetailedJourney> itemsToShow = scheduleBuilder.filterVisibleTasks(scheduleBuilder.taskDao.getTasksForGoal(adapter.goalId, null), false);
                    // keep only items with a zero count and a time description
                    final ListIterator<DetailedJourney> iterator = itemsToShow.listIterator();
                    while (iterator.hasNext()) {
                        final DetailedJourney jItem = iterator.next();
                        if (!(jItem.count == 0 && scheduleBuilder.getTimeDescription(jItem.id, jItem.arrivalDate, jItem.modifiedDate, jItem.actionRepeats, null) != "")) {
                            // Removal goes through the ListIterator, so the list can shrink during
                            // the loop without a ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                    if (!itemsToShow.isEmpty()) {
                        final List<ListItem> expiredTasks = scheduleBuilder.buildItems(itemsToShow, null, false, null, null, false);
                        itemsList.addAll(expiredTasks);
                    }
                }

                // 2. Add other items, which match some of the filters
                // if there are filter values and if only one of them is overdue tasks - skip
                if (filters == null || filters.length != 1 || !"OVERDUE_ACTIONS".equalsIgnoreCase(filters[0])) {
                    final List<DetailedJourney> tasks = scheduleBuilder.filterVisibleTasks(scheduleBuilder.taskDao.getTasksForGoal(adapter.goalId, filters), false);
                    final List<ListItem> filteredTasks = scheduleBuilder.buildItems(tasks, null, false, null, null, false);
                    itemsList.addAll(filteredTasks);
                }
                results.values = new ArrayList<>(itemsList);

                // Completed/scheduled counts for the goal
                Task2 progressStats = scheduleBuilder.getTaskStats(adapter.goalId);
                synchronized (adapter) {
                    adapter.totalActions = progressStats.attempts;
                    adapter.completedActions = progressStats.skipCount;
                    adapter.scheduledActions = progressStats.retries;
                    adapter.unscheduledActions = progressStats.errorCount;
                }
            }
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        // Hide shimmer placeholder
        if (adapter.shimmerLayout != null) {
            // The shimmer is hidden even when no values were produced.
            adapter.shimmerLayout.hideWithDelay();
        }

        if (results.values != null) {
            // The old size is taken before clearing, because afterwards only the new size is
            // known; the removal is signalled with the old count and the insertion with the new
            // one. results.values must be an ArrayList or the cast throws.
            final int lastItemIndex = adapter.groups.size();
            adapter.groups.clear();
            adapter.groups.addAll((ArrayList) results.values);
            AnimationUtils.loadLayoutAnimation(
                    adapter.recyclerView.getContext(),
                    R.anim.layout_animation_slide_from_bottom
            );
            adapter.notifyRangeRemoved(lastItemIndex);
            adapter.notifyRangeInserted(adapter.groups.size());

            if (adapter.activityRef != null && adapter.activityRef.get() != null &&
                    adapter.mainFragment != null && adapter.goalId != 0 && adapter.groups != null) {
                // The counters are read under the lock that performFiltering writes them under.
                synchronized (adapter) {
                    // The counters are written into the fragment's arguments under four keys, then
                    // sent to the main fragment with the goal id as a string.
                    if (adapter.fragmentRef != null && adapter.fragmentRef.get() != null) {
                        adapter.fragmentRef.get().getArguments().putInt("TOTAL_ACTIONS", adapter.totalActions);
                        adapter.fragmentRef.get().getArguments().putInt("COMPLETED_ACTIONS", adapter.completedActions);
                        adapter.fragmentRef.get().getArguments().putInt("SCHEDULED_ACTIONS", adapter.scheduledActions);
                        adapter.fragmentRef.get().getArguments().putInt("UNSCHEDULED_ACTIONS", adapter.unscheduledActions);
                    }
                    adapter.mainFragment.updateGoalProgress(
                            String.valueOf(adapter.goalId),
                            adapter.totalActions,
                            adapter.completedActions,
                            adapter.scheduledActions,
                            adapter.unscheduledActions
                    );
                }
            }
        }
    }
}
