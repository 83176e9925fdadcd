/*
 * Keeps a RecyclerView and its empty-state scroll view mutually exclusive by watching adapter
 * changes. After each insert, move or removal it checks the adapter's groups. A null or empty list
 * shows the empty view and hides the list with GONE; any group reverses this.
 */
package app.calendar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.BaseActionAdapter;

public final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    public NestedScrollView emptyView;
    public final RecyclerView recyclerView;
    public final BaseActionAdapter adapter;

    public EmptyStateObserver(RecyclerView recyclerView, NestedScrollView emptyView) {
        this.recyclerView = recyclerView;
        // The adapter is read once here, so it must be attached before this observer is built;
        // without one, updateEmptyState does nothing.
        adapter = (BaseActionAdapter) recyclerView.getAdapter();
        this.emptyView = emptyView;
    }

    public final void updateEmptyState(int i) {
        // 8 and 0 are View.GONE and View.VISIBLE.
        int visibility = 8;
        boolean isEmpty;
        if (emptyView != null && adapter != null) {
            if (adapter.groups != null) {
                isEmpty = adapter.groups.size() == 0;
            } else {
                isEmpty = true;
            }

            emptyView.setVisibility(isEmpty ? 0 : 8);
            RecyclerView recyclerView = this.recyclerView;
            if (!isEmpty) {
                visibility = 0;
            }
            recyclerView.setVisibility(visibility);
        }
    }

    @Override
    public void onItemRangeInserted(int index, int start) {
        super.onItemRangeInserted(index, start);
        updateEmptyState(index);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        updateEmptyState(fromPosition);
    }

    @Override
    public void onItemRangeRemoved(int start, int end) {
        super.onItemRangeRemoved(start, end);
        updateEmptyState(start);
    }

    @Override
    public void onItemRangeChanged(int index, int start) {
        // Range changes keep the item count, and visibility is not re-checked here.
        super.onItemRangeChanged(index, start);
    }
}
