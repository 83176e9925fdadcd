package app.actions.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.actions.rows.ActionRow;
import app.actions.rows.SectionItem;
import app.ads.AdItem;
import app.calendar.ItemActionCallbacks;
import app.recycler.ExpandableViewHolder;
import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter over groups: each list item is one row (an ActionRow), and the children of an
 * expanded item follow it as rows of their own; expandable items start expanded. SectionItem and
 * AdItem entries of the list are rows of their own too, and a list that shows ads (the callers pass
 * their unpaid-for-three-weeks state) gets an ad slot (a SectionItem row) after every adInterval items. Positions passed to the
 * group methods index groups; all other positions are adapter positions.
 *
 * @param <A> holder of SectionItem rows
 * @param <H> holder of child rows
 * @param <I> holder of item rows
 */
public abstract class BaseActionAdapter<A extends RecyclerView.ViewHolder, H extends RecyclerView.ViewHolder,
        I extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_CHILD = 2;
    public static final int TYPE_SECTION = 3;
    public static final int TYPE_CUSTOM = 4;
    public static final int TYPE_ITEM = 5;

    /**
     * Told when groups are expanded or collapsed.
     */
    public interface AdapterListener {
        void onGroupExpanded();

        void onGroupCollapsed();
    }

    /**
     * The list shown, as handed in; callers change it in place and then call a notify method.
     */
    public List<ListItem> groups;
    /**
     * The rows shown: an ActionRow per item, its children while it is expanded, and the section
     * and ad entries.
     */
    public final List<Object> flatItems = new ArrayList<>();
    public final ItemActionCallbacks actionCallbacks;
    public AdapterListener adapterListener;
    public boolean showAds;
    public int adInterval;
    /** The callers' last flag; the list itself does not read it. */
    public boolean listFlag;

    public BaseActionAdapter(List items, ItemActionCallbacks actionCallbacks, boolean showAds, int adInterval, boolean listFlag) {
        this.actionCallbacks = actionCallbacks;
        loadItems(items, showAds, adInterval, listFlag);
    }

    public abstract A onCreateAdsViewHolder(ViewGroup parent);

    public abstract H onCreateActionViewHolder(ViewGroup parent, ItemActionCallbacks listener);

    public abstract I onCreateTimeblockViewHolder(ViewGroup parent, ItemActionCallbacks listener);

    public abstract void bindAdsViewHolder(A holder, int position, Object item);

    public abstract void bindActionViewHolder(H holder, int position, Object item);

    public abstract void bindTimeblockViewHolder(I holder, int position, ListItem item);

    public abstract void onBindCustomViewHolder(RecyclerView.ViewHolder holder, AdItem item);

    /**
     * Called before a new list is loaded.
     */
    public void onItemsReset() {
    }

    /**
     * Shows a new list, with an ad slot after every adInterval items when it shows ads.
     */
    public void loadItems(List items, boolean showAds, int adInterval, boolean listFlag) {
        onItemsReset();
        this.groups = items != null ? items : new ArrayList();
        this.showAds = showAds;
        this.adInterval = adInterval;
        this.listFlag = listFlag;
        flatItems.clear();
        flatItems.addAll(buildRows(new IdentityHashMap<>()));
        notifyDataSetChanged();
    }

    /**
     * The rows for groups; an item keeps the expanded state of its row in previous.
     */
    public final List<Object> buildRows(Map<Object, ActionRow> previous) {
        final List<Object> rows = new ArrayList<>();
        final boolean withAds = showAds && adInterval > 0;
        int itemCount = 0;
        for (Object entry : groups) {
            if (entry instanceof ListItem) {
                final ListItem item = (ListItem) entry;
                ActionRow row = previous.get(item);
                if (row == null) {
                    row = new ActionRow(item, item.isExpandable());
                }
                rows.add(row);
                if (row.expanded && item.getChildren() != null) {
                    rows.addAll(item.getChildren());
                }
                if (withAds && ++itemCount % adInterval == 0) {
                    rows.add(new SectionItem());
                }
            } else {
                rows.add(entry);
            }
        }
        return rows;
    }

    /**
     * Rows for a list shown without an adapter of this kind: an ActionRow per item, followed, when
     * expanded, by its children down to depth levels. A row starts expanded when its item says so
     * (isExpandable, as in buildRows); expanded opens every row.
     */
    public static ArrayList<Object> flatten(List items, int depth, boolean expanded) {
        final ArrayList<Object> rows = new ArrayList<>();
        for (Object entry : items) {
            if (entry instanceof ListItem) {
                final ListItem item = (ListItem) entry;
                final ActionRow row = new ActionRow(item, expanded || item.isExpandable());
                rows.add(row);
                if (row.expanded && depth > 0 && item.getChildren() != null) {
                    rows.addAll(depth > 1 ? flatten(item.getChildren(), depth - 1, true) : item.getChildren());
                }
            } else {
                rows.add(entry);
            }
        }
        return rows;
    }

    /**
     * Rebuilds the rows from groups, keeping each item's expanded state.
     */
    public final void rebuildRows() {
        final Map<Object, ActionRow> previous = new IdentityHashMap<>();
        for (Object row : flatItems) {
            if (row instanceof ActionRow) {
                previous.put(((ActionRow) row).item, (ActionRow) row);
            }
        }
        final List<Object> rows = buildRows(previous);
        flatItems.clear();
        flatItems.addAll(rows);
    }

    public Object getItemAt(int position) {
        return position >= 0 && position < flatItems.size() ? flatItems.get(position) : null;
    }

    /** The row at position, as the swipe callbacks ask for it; see getItemAt. */
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        final Object row = flatItems.get(position);
        if (row instanceof ActionRow) {
            return TYPE_ITEM;
        } else if (row instanceof SectionItem) {
            return TYPE_SECTION;
        } else if (row instanceof AdItem) {
            return TYPE_CUSTOM;
        }
        return TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SECTION:
                return onCreateAdsViewHolder(parent);
            case TYPE_CUSTOM:
                return new AdContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_items, parent, false));
            case TYPE_CHILD:
                return onCreateActionViewHolder(parent, actionCallbacks);
            default:
                return onCreateTimeblockViewHolder(parent, actionCallbacks);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object row = flatItems.get(position);
        if (row instanceof ActionRow) {
            final ActionRow actionRow = (ActionRow) row;
            if (holder instanceof ActionViewHolder) {
                ((ActionViewHolder) holder).setExpanded(actionRow.expanded);
            } else if (holder instanceof ExpandableViewHolder) {
                ((ExpandableViewHolder) holder).setExpanded(actionRow.expanded);
            }
            bindTimeblockViewHolder((I) holder, position, actionRow.item);
        } else if (row instanceof SectionItem) {
            bindAdsViewHolder((A) holder, position, row);
        } else if (row instanceof AdItem) {
            onBindCustomViewHolder(holder, (AdItem) row);
        } else {
            bindActionViewHolder((H) holder, position, row);
        }
    }

    /**
     * Adapter position of the row of groups entry groupIndex, or -1.
     */
    public final int getGroupFlatPosition(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= groups.size()) {
            return -1;
        }
        final Object entry = ((List) groups).get(groupIndex);
        for (int i = 0; i < flatItems.size(); i++) {
            final Object row = flatItems.get(i);
            if (row == entry || row instanceof ActionRow && ((ActionRow) row).item == entry) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the rows and returns the first position where they differ from the rows before.
     */
    private int rebuildFromFirstChange() {
        final List<Object> before = new ArrayList<>(flatItems);
        rebuildRows();
        int position = 0;
        while (position < before.size() && position < flatItems.size() && (before.get(position) == flatItems.get(position)
                || before.get(position) instanceof SectionItem && flatItems.get(position) instanceof SectionItem)) {
            position++;
        }
        return position;
    }

    /**
     * True when the row after position is a section or ad row rather than a child.
     */
    public final boolean hasExtraRowAfter(int position) {
        return position + 1 < flatItems.size()
                && (flatItems.get(position + 1) instanceof SectionItem || flatItems.get(position + 1) instanceof AdItem);
    }

    /**
     * The row showing item, or null when the item is not shown.
     */
    public final ActionRow getExpandableGroup(ListItem item) {
        for (Object row : flatItems) {
            if (row instanceof ActionRow && ((ActionRow) row).item == item) {
                return (ActionRow) row;
            }
        }
        return null;
    }

    /**
     * Adapter position of child childIndex of group groupIndex, or -1 while the group is
     * collapsed.
     */
    public final int getChildFlatPosition(int groupIndex, int childIndex) {
        final int groupRow = getGroupFlatPosition(groupIndex);
        if (groupRow == -1 || !((ActionRow) flatItems.get(groupRow)).expanded) {
            return -1;
        }
        return groupRow + 1 + childIndex;
    }

    public final void expandAll() {
        setAllExpanded(true);
        if (adapterListener != null) {
            adapterListener.onGroupExpanded();
        }
    }

    public final void collapseAll() {
        setAllExpanded(false);
        if (adapterListener != null) {
            adapterListener.onGroupCollapsed();
        }
    }

    private void setAllExpanded(boolean expand) {
        for (Object row : flatItems) {
            if (row instanceof ActionRow && ((ActionRow) row).item.isExpandable()) {
                ((ActionRow) row).expanded = expand;
            }
        }
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Group groupIndex changed (it may also have been replaced in groups).
     */
    public final void refreshItem(int groupIndex) {
        final int groupRow = getGroupFlatPosition(groupIndex);
        if (groupRow != -1 && groupIndex < groups.size() && groups.get(groupIndex) instanceof ListItem) {
            ((ActionRow) flatItems.get(groupRow)).item = (ListItem) groups.get(groupIndex);
            notifyItemChanged(groupRow);
        }
    }

    /**
     * Entry index was inserted into groups.
     */
    public final void notifyItemAdded(int index) {
        final int oldSize = flatItems.size();
        final int position = rebuildFromFirstChange();
        notifyItemRangeInserted(position, flatItems.size() - oldSize);
        // An ad slot follows every adInterval items, so the rows after the change shift against them.
        if (showAds && adInterval > 0) {
            notifyItemRangeChanged(position + flatItems.size() - oldSize, oldSize - position);
        }
    }

    /**
     * Entry index was removed from groups.
     */
    public final void notifyItemDeleted(int index) {
        final int oldSize = flatItems.size();
        final int position = rebuildFromFirstChange();
        notifyItemRangeRemoved(position, oldSize - flatItems.size());
        // An ad slot follows every adInterval items, so the rows after the change shift against them.
        if (showAds && adInterval > 0) {
            notifyItemRangeChanged(position, flatItems.size() - position);
        }
    }

    /**
     * count groups from start changed (reordered or replaced).
     */
    public final void notifyRangeUpdated(int start, int count) {
        rebuildRows();
        final int first = getGroupFlatPosition(start);
        final int end = start + count < groups.size() ? getGroupFlatPosition(start + count) : flatItems.size();
        if (first != -1) {
            notifyItemRangeChanged(first, end - first);
        }
    }

    public final void notifyGroupRangeChanged(int start, int count) {
        notifyRangeUpdated(start, count);
    }

    public final void notifyGroupRemoved(int index) {
        notifyItemDeleted(index);
    }

    /**
     * The previous list is gone (groups was cleared or is about to be refilled); count is how
     * many groups it had.
     */
    public final void notifyRangeRemoved(int count) {
        final int size = flatItems.size();
        flatItems.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * groups was filled with count groups after notifyRangeRemoved.
     */
    public final void notifyRangeInserted(int count) {
        rebuildRows();
        notifyItemRangeInserted(0, flatItems.size());
    }

    /**
     * Moves the row at from to to, in groups and in the list shown. Only item rows move.
     */
    public boolean moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= flatItems.size() || to >= flatItems.size()
                || !(flatItems.get(from) instanceof ActionRow) || !(flatItems.get(to) instanceof ActionRow)) {
            return false;
        }
        final Object moved = ((ActionRow) flatItems.get(from)).item;
        final int toGroup = groups.indexOf(((ActionRow) flatItems.get(to)).item);
        groups.remove(moved);
        groups.add(toGroup, (ListItem) moved);
        rebuildRows();
        final int row = getGroupFlatPosition(toGroup);
        notifyItemMoved(from, row);
        notifyItemRangeChanged(0, row);
        notifyItemRangeChanged(row + 1, flatItems.size() - row - 1);
        return true;
    }

    public final void notifyChildChanged(int groupIndex, int childIndex) {
        final int position = getChildFlatPosition(groupIndex, childIndex);
        final List children = ((ListItem) groups.get(groupIndex)).getChildren();
        if (position != -1 && children != null && childIndex < children.size()) {
            flatItems.set(position, children.get(childIndex));
            notifyItemChanged(position);
        }
    }

    /**
     * Child childIndex was removed from the children of group groupIndex.
     */
    public final void notifyChildRemoved(int groupIndex, int childIndex) {
        final int position = getChildFlatPosition(groupIndex, childIndex);
        if (position != -1 && position < flatItems.size()) {
            flatItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Child childIndex was inserted into the children of group groupIndex.
     */
    public final void addChild(int groupIndex, int childIndex) {
        final int position = getChildFlatPosition(groupIndex, childIndex);
        if (position != -1) {
            flatItems.add(position, ((ListItem) groups.get(groupIndex)).getChildren().get(childIndex));
            notifyItemInserted(position);
        }
    }

    /**
     * The count children group groupIndex had were removed.
     */
    public final void notifyChildRangeRemoved(int groupIndex, int count) {
        final int position = getChildFlatPosition(groupIndex, 0);
        if (position != -1 && count > 0) {
            flatItems.subList(position, Math.min(position + count, flatItems.size())).clear();
            notifyItemRangeRemoved(position, count);
        }
    }

    /**
     * count children were added to the empty group groupIndex.
     */
    public final void notifyChildRangeInserted(int groupIndex, int count) {
        final int position = getChildFlatPosition(groupIndex, 0);
        if (position != -1 && count > 0) {
            flatItems.addAll(position, ((ListItem) groups.get(groupIndex)).getChildren().subList(0, count));
            notifyItemRangeInserted(position, count);
        }
    }

    /**
     * Shows the children of group groupIndex below its row, if they were hidden.
     */
    public final void expandGroup(int groupIndex) {
        final int groupRow = getGroupFlatPosition(groupIndex);
        if (groupRow == -1 || !(flatItems.get(groupRow) instanceof ActionRow) || ((ActionRow) flatItems.get(groupRow)).expanded) {
            return;
        }
        ((ActionRow) flatItems.get(groupRow)).expanded = true;
        final List children = ((ListItem) groups.get(groupIndex)).getChildren();
        if (children != null && !children.isEmpty()) {
            flatItems.addAll(groupRow + 1, children);
            notifyItemRangeInserted(groupRow + 1, children.size());
        }
    }

    // The names the schedule screen and its drag listener call these by.
    public final void updateItems(List items, boolean showAds, int adInterval, boolean listFlag) {
        loadItems(items, showAds, adInterval, listFlag);
    }

    public final void notifyItemUpdated(int groupIndex) {
        refreshItem(groupIndex);
    }

    public final void refreshItemAt(int groupIndex) {
        refreshItem(groupIndex);
    }

    public final void updateChildAt(int groupIndex, int childIndex) {
        notifyChildChanged(groupIndex, childIndex);
    }

    public final void removeChild(int groupIndex, int childIndex) {
        notifyChildRemoved(groupIndex, childIndex);
    }

    public final void removeChildAt(int groupIndex, int childIndex) {
        notifyChildRemoved(groupIndex, childIndex);
    }

    public final void notifyChildrenRemoved(int groupIndex, int count) {
        notifyChildRangeRemoved(groupIndex, count);
    }

    public final void notifyChildrenInserted(int groupIndex, int count) {
        notifyChildRangeInserted(groupIndex, count);
    }

    /**
     * Drops the rows' selection; lists without selection have nothing to drop.
     */
    public void clearSelection() {
    }
}
