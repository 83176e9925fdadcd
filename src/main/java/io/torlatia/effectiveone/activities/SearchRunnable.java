/*
 * Runs on the UI thread and filters the dialog's role/goal list with the Editable's text as it
 * reads at run time.
 */
package io.torlatia.effectiveone.activities;

public final class SearchRunnable implements Runnable {
    public final ScheduleSearchTimerTask timerTask;

    @Override
    public final void run() {

        ScheduleFragment.filterRoleGoalList(timerTask.watcher.fragment, this.timerTask.text.toString());

    }

    public SearchRunnable(ScheduleSearchTimerTask timerTask) {
       this.timerTask = timerTask;
    }
}
