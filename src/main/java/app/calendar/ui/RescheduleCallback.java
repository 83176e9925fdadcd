/*
 * Persists a rescheduling from the overdue card once its snackbar goes away. The ids and dates
 * collected by the card are packed into a Task2 with the UPDATE_ACTION_SCHEDULE_BY_ID key and
 * saved by an ActionSaveTask on the shared thread pool.
 */
package app.calendar.ui;

import android.os.AsyncTask;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.model.Task2;
import app.tasks.ActionSaveTask;

public final class RescheduleCallback extends Snackbar.Callback {
    public final List tasks;
    public final List dates;
    public final OverdueTasksCard owner;

    public final void onDismissed(Snackbar snackbar, int i) {
        // Persist the reschedule on timeout, manual or consecutive dismissal; not on swipe or undo
        if (2 == i || 4 == i || 3 == i) {
            ActionSaveTask saveTask = new ActionSaveTask(owner.activity.get(), true, owner.callbacks);
            Task2 task = new Task2();
            task.ids = tasks;
            task.dates = dates;
            task.key = "UPDATE_ACTION_SCHEDULE_BY_ID";
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
        }

        super.onDismissed(snackbar, i);
    }

    public RescheduleCallback(OverdueTasksCard owner, List tasks, List dates) {
        this.owner = owner;
        this.tasks = tasks;
        this.dates = dates;
    }
}
