/*
 * Keeps a dashboard list's empty message in sync with its DashboardAdapter and recomputes the
 * expanded flag of matching groups after each data change. Every adapter notification passes the
 * affected position to updateEmptyState. That method first shows either the empty text or the
 * list, depending on whether the adapter's groups are missing or empty. It then scans the groups
 * for TreeNodes whose title matches the row at that position, updates their details' expanded
 * flag, and refreshes any group row whose flag changed.
 */
package app.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import app.actions.list.DashboardAdapter;
import app.actions.list.ListItem;
import app.actions.rows.ActionRow;
import app.ads.AdItem;
import app.bootstrap.AppUtils;
import app.model2.Tour;
import app.model2.TreeNode;

public final class EmptyStateObserver2 extends RecyclerView.AdapterDataObserver {

    public final RecyclerView recyclerView;
    public final MaterialTextView emptyView;
    public final DashboardAdapter adapter;

    public EmptyStateObserver2(RecyclerView recyclerView, MaterialTextView emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // The adapter is read only once, here, so it must already be attached to the RecyclerView;
        // if it is null, updateEmptyState does nothing.
        this.adapter = (DashboardAdapter) (recyclerView.getAdapter());
    }

    public void updateEmptyState(int position) {
        if (emptyView != null && adapter != null) {
            boolean emptyViewVisible = adapter.groups == null || adapter.groups.size() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
        // The group scan needs a non-null groups list; the visibility toggle above has already run
        // if an emptyView was supplied.
        if (adapter == null || adapter.groups == null) {
            return;
        }
        for (ListItem item : adapter.groups) {
            // A group matches when the row at position is an ActionRow whose item, read as a
            // TreeNode, has the group's title, or a Tour whose region equals that title; && binds
            // tighter than ||, so these are the two alternatives.
            if (item instanceof TreeNode && (
                adapter.getItemAt(position) instanceof ActionRow &&
                ((TreeNode) item).title.equals(((TreeNode) ((ActionRow) adapter.getItemAt(position)).item).title) ||
                adapter.getItemAt(position) instanceof Tour &&
                ((TreeNode) item).title.equals(((Tour) adapter.getItemAt(position)).region)
            )) {
                AdItem details = item.getDetails();
                if (details != null) {
                    boolean oldValue = details.expanded;
                    // With showAll off, only Tour children whose rank is not 1 count; with it on,
                    // any Tour child counts. For example, showAll off with Tour ranks 1 and 1
                    // gives expanded true, ranks 1 and 3 give false, and null children always give
                    // true.
                    TreeNode node = (TreeNode) item;
                    // stays expanded only while no child matches the current filter
                    details.expanded = node.children == null ||
                        !node.children.stream().anyMatch(child -> (
                            !details.showAll && child instanceof Tour && ((Tour) child).rank != 1
                        ) || (
                            details.showAll && child instanceof Tour
                    ));
                    // The group row is looked up by title and refreshed only when it is found and
                    // its flag actually flipped, so unchanged groups are not rebound.
                    int index = AppUtils.indexOfItemByName(node.title, adapter.groups);
                    if (index != -1 && oldValue != details.expanded) {
                        adapter.refreshItem(index);
                    }
                }
            }
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        // Only the first position of the range is examined; later rows in a multi-item change are
        // not rechecked.
        updateEmptyState(positionStart);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        updateEmptyState(positionStart);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        // Both ends of the move are checked, so groups matching the row at either position are
        // recomputed.
        updateEmptyState(fromPosition);
        updateEmptyState(toPosition);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        updateEmptyState(positionStart);
    }

}
