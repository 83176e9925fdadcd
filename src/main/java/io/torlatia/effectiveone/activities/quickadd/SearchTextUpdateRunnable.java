package io.torlatia.effectiveone.activities.quickadd;

import io.torlatia.effectiveone.activities.QuickAddTaskActivity;

/**
 * Runs the filter on the UI thread using the search text as it is at run time.
 */
public final class SearchTextUpdateRunnable implements Runnable {
	public final DebouncedSearchTask task;

	public SearchTextUpdateRunnable(DebouncedSearchTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		QuickAddTaskActivity.filterRoleGoals(task.watcher.activity, task.text.toString());
	}
}
