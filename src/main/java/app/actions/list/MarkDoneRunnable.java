package app.actions.list;

import app.model2.Tour;

/**
 * Takes a task that was just marked done out of its list, unless it has left the list already.
 */
public final class MarkDoneRunnable implements Runnable {

    public final ActionAdapter adapter;
    public final Tour action;

    public MarkDoneRunnable(ActionAdapter adapter, Tour action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void run() {
        final int index = adapter.indexOfActionId(action.id);
        if (index != -1) {
            adapter.groups.remove(index);
            adapter.notifyItemDeleted(index);
        }
    }
}
