/*
 * Snackbar undo action that shows the given earlier task list on the owning card again, replacing
 * what it shows now.
 */
package app.calendar.ui;

import android.view.View;

import java.util.List;

public final class UndoClickListener implements View.OnClickListener {
    public final List tasks;
    public final OverdueTasksCard owner;

    public UndoClickListener(OverdueTasksCard owner, List tasks) {
        this.owner = owner;
        this.tasks = tasks;
    }

    public final void onClick(View view) {
        owner.showTasks(tasks);
    }
}
