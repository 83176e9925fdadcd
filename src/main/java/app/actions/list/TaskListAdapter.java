/*
 * Shows a list of Tour objects, each bound into a DashboardAdapter.ActionViewHolder that receives
 * listener when it is created. items and listener are public fields set from outside. getItemCount
 * treats a null items as empty, while getItem, findPositionById and moveItem read it directly.
 * moveItem reorders items in place for drags, and getFilter returns a filter whose results never
 * change the list.
 */
package app.actions.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.SelectionCallbacks;
import app.model2.Tour;

import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The RecyclerView adapter for the task list.
 * The adapter support filtering.
 */
public final class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
    public ArrayList items;
    public Context context;
    public SelectionCallbacks listener;

    public TaskListAdapter(Context c) {
        context = c;
    }

    /**
     * Returns the first index whose Tour id matches, or -1; each element must be a Tour, or the
     * cast throws.
     */
    public int findPositionById(long id) {
        for (int i = 0; i < items.size(); i++) {
            Tour item = (Tour) items.get(i);

            if (item.id == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Every valid position uses the single view type 1; an out-of-range position gets null from
     * getItem, and this throws.
     */
    public @Override int getItemViewType(int position) {
        Object item = getItem(position);

        if (item == null) {
            throw new IllegalStateException("Null object added");
        } else {
            return 1;
        }

    }

    /**
     * Gets the object at the specified position.
     * @param position The position of the object.
     * @return The object or null is position is not in the proper range.
     */
    public Object getItem(int position) {
        if (position >=0 && position  < items.size()) {
            return items.get(position);
        }else {
            return null;
        }
    }

    /**
     * Moves one item by adjacent swaps so the items between shift by one. Example: from 1 to 3
     * swaps (1,2) then (2,3), so the item lands at 3 and the old items at 2 and 3 move to 1 and 2.
     * A negative to returns false and changes nothing.
     */
    public boolean moveItem(int from, int to) {
        if (to >= 0) {
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }

            // A single move notice covers the whole shift, since only one item changed its place
            // relative to the others.
            notifyItemMoved(from, to);
            return true;
        }

        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only DashboardAdapter.ActionViewHolder rows are bound, and a position outside items
        // binds nothing.
        if (holder instanceof DashboardAdapter.ActionViewHolder) {
            DashboardAdapter.ActionViewHolder actionViewHolder = (DashboardAdapter.ActionViewHolder) holder;

            if (items != null && items.size() > position && position >= 0) {
                Tour item = (Tour) items.get(position);
                actionViewHolder.bind(
                        item.id, item.label, item.code,
                        item.title, item.priority, item.address,
                        item.kind, item.score, item.tag,
                        item.rank, item.enabled, true,
                        item.email, false, item, true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tasks_recycle_view_items, parent, false);
        // Each holder gets listener as it stands at creation, plus its own new empty list;
        // viewType is ignored.
        return new DashboardAdapter.ActionViewHolder(listener, view, true, new ArrayList<>());
    }

    public @Override Filter getFilter() {
        return new EmptyFilter();
    }

    /**
     * performFiltering returns empty results and publishResults does nothing, so no filter run
     * changes items.
     */
    public static final class EmptyFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            return new FilterResults();
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults results) {
            // no-op
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
