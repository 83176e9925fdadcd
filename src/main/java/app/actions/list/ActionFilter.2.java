/*
 * Replaces the children of the adapter's selected timeblock with either its completed or its
 * incomplete actions, chosen by one of two command strings passed as the filter constraint.
 * performFiltering runs on Filter's worker thread: it loads the block's items by id for the
 * adapter's filter date and keeps those matching the command. publishResults runs on the UI
 * thread: it swaps those items into the matching entry of parentItems and notifies the adapter of
 * the removed and inserted child ranges and of the changed parent. Set the adapter's
 * selectedTimeblockId and filter date before filtering starts.
 */
package app.actions.list;

import android.widget.Filter;

import app.bootstrap.AppUtils;

import java.util.Collection;
import java.util.List;

public final class ActionFilter extends Filter {
    public final DashboardAdapter adapter;

    public ActionFilter(final DashboardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        final FilterResults results = new FilterResults();
        // A null constraint becomes a null query, which matches neither command, so the returned
        // results keep a null values field.
        final String query = constraint != null ? constraint.toString() : null;

        if ("SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query)) {
            // Filter runs this method off the main thread, so the switch update is posted to the
            // activity's UI thread. The runnable flags the row after the selected block as
            // filtering, and publishResults clears that flag again.
            adapter.activityRef.get().runOnUiThread(new ShowIncompleteRunnable(this));
            if (adapter.selectedTimeblockId != null) {
                final List actionIds = (List) adapter.childIdsByActionId.get(adapter.selectedTimeblockId);
                // The ids are keyed by block title in childIdsByActionId, and getItemsForDate
                // loads those items for the date held in filterYear, filterMonth and filterDay.
                final List actionItems = adapter.scheduleBuilder.getItemsForDate(actionIds, true, adapter.filterYear, adapter.filterMonth, adapter.filterDay, false);
                // false goes with the incomplete command here; the completed branch below passes
                // true.
                final List filteredItems = AppUtils.filterTasksByCompletion(actionItems, false, adapter.selectedTimeblockId);
                results.values = filteredItems;
            }
        } else if ("SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query)) {
            adapter.activityRef.get().runOnUiThread(new ShowCompletedRunnable(this));

            if (adapter.selectedTimeblockId != null) {
                final List taskIds = (List) adapter.childIdsByActionId.get(adapter.selectedTimeblockId);
                final List adapterTasks = adapter.scheduleBuilder.getItemsForDate(taskIds, true, adapter.filterYear, adapter.filterMonth, adapter.filterDay, false);
                final List filteredItems = AppUtils.filterTasksByCompletion(adapterTasks, true, adapter.selectedTimeblockId);

                results.values = filteredItems;
            }
        }
        return results;
    }

    // 用过滤结果替换所选时间块的子项
    @Override
    protected void publishResults(final CharSequence query, final FilterResults results) {
        DashboardAdapter.updateCompletedSwitch(adapter, false);

        if (results != null && ("SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query) || "SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query)
        )) {
            // The selected block is looked up by name in parentItems, and the bounds test skips
            // the whole swap when the index falls outside the list.
            final int position = AppUtils.indexOfItemByName(adapter.selectedTimeblockId, adapter.parentItems);
            if (position >= 0 && position < adapter.parentItems.size()) {
                // The size is read before clear so notifyChildRangeRemoved covers the rows that
                // were there. It is read again after addAll for the insertion notice.
                int actionsCount = adapter.parentItems.get(position).getChildren().size();
                adapter.parentItems.get(position).getChildren().clear();
                adapter.notifyChildRangeRemoved(position, actionsCount);
                final List children = adapter.parentItems.get(position).getChildren();
                final Object values = results.values;
                if (values != null) {
                    children.addAll((Collection) values);
                }
                // extractTasks receives the whole parent list after the new children are in place.
                if (adapter.adapterCallback != null) {
                    adapter.adapterCallback.extractTasks(adapter.parentItems, null);
                }
                actionsCount = adapter.parentItems.get(position).getChildren().size();
                adapter.notifyChildRangeInserted(position, actionsCount);
                adapter.notifyParentChanged(position);
            }
        }
    }
}
