package holders;

import app.actions.holders.TaskViewHolder;

/**
 * Plays the done animation of a task row once the row is laid out.
 */
public final class ShowTaskRunnable implements Runnable {

    public final TaskViewHolder holder;

    public ShowTaskRunnable(TaskViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.doneAnimation.playAnimation();
    }
}
