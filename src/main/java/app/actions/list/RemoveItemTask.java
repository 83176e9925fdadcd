package app.actions.list;

import app.model2.Tour;

public final class RemoveItemTask implements Runnable {
    public final ActionAdapter owner;
    public final Tour item;

    @Override
    public final void run() {
        // The index is read before removal. notifyItemDeleted is called only if the item was still
        // in the list.
        int index = owner.indexOfActionId(item.id);
        if (owner.groups.remove(item)) {
            owner.notifyItemDeleted(index);
        }
    }

    public RemoveItemTask(ActionAdapter owner, Tour item) {
        this.owner = owner;
        this.item = item;
    }
}
