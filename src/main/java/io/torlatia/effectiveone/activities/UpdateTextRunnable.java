/*
 * Runs on the UI thread and filters the fragment's time blocks with the task's Editable as it
 * reads at that moment, not when the timer was scheduled.
 */
package io.torlatia.effectiveone.activities;

public final class UpdateTextRunnable implements Runnable {
    public final DelayedTextTask task;

    public UpdateTextRunnable(final DelayedTextTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AddNewTimeblockSettingsFragment.filterTimeblocks(task.watcher.fragment, task.text.toString());
    }
}
