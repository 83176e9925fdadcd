/*
 * Removes one child object from a group in DashboardAdapter's groups list and then updates the
 * adapter. The child's index is looked up from the tour's id and region before the removal. The
 * removal is then reported to the adapter. When that index was the first or last in the group, the
 * group's flat row is pointed at the current group and, if expanded, the flat rows of its
 * remaining children are rewritten and reported changed.
 */
package app.actions.list;

import app.actions.rows.ActionRow;
import app.bootstrap.AppUtils;
import app.model2.Tour;

public final class ItemRemovalTask implements Runnable {

    public final DashboardAdapter adapter;
    public final Tour item;
    public final int position;
    public final Object finalStateObject;

    public ItemRemovalTask(DashboardAdapter adapter,
                           Tour item,
                           int position,
                           Object finalStateObject) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.finalStateObject = finalStateObject;
    }

    @Override
    public void run() {
        // Looked up while the child is still in the group, before the removal below.
        final int childPosition = AppUtils.findGoalTaskIndex(
                this.item.id,
                this.item.region,
                adapter.groups
        );

        // Size before removal. In a group of 5 children, index 4 is the last one, so 4 == 5 - 1
        // triggers the refresh below.
        final int originalPlayloadSize = adapter.groups.get(this.position).getChildren()
                .size();

        final ListItem group =
                this.adapter.groups.get(this.position);

        // Removes by equality with finalStateObject, not by index. If nothing matches, no
        // notification is sent at all.
        final boolean removed = group.getChildren()
                .remove(this.finalStateObject);

        if (removed) {
            adapter.notifyChildRemoved(position, childPosition);

            if (childPosition == 0 || childPosition == originalPlayloadSize - 1) {
                // The first or last child changed: refresh the group row and its visible children.
                final int childCount = adapter.groups.get(position).getChildren().size();
                if (position >= 0 && position < adapter.groups.size()) {
                    final ListItem currentGroup = adapter.groups.get(position);
                    final int groupRow = adapter.getGroupFlatPosition(position);
                    if (groupRow >= 0 && groupRow < adapter.flatItems.size()) {
                        final ActionRow row = (ActionRow) adapter.flatItems.get(groupRow);
                        row.item = currentGroup;
                        if (row.expanded) {
                            int firstChildRow = groupRow + 1;
                            // An extra row directly after the group row shifts its children down
                            // by one.
                            if (adapter.hasExtraRowAfter(groupRow)) {
                                firstChildRow++;
                            }
                            // childCount is the size after removal, so only the rows of the
                            // remaining children are overwritten, in order.
                            for (int i = 0; i < childCount; i++) {
                                Object child = row.getChildren().get(i);
                                adapter.flatItems.set(firstChildRow + i, child);
                            }
                            adapter.notifyItemRangeChanged(firstChildRow, childCount);
                        }
                    }
                }
            }
        }
    }
}
