package io.torlatia.effectiveone.activities;

import android.text.Editable;

import java.util.TimerTask;

import io.torlatia.effectiveone.activities.QuickAddTaskActivity.SearchTextWatcher;

/**
 * Delayed task that filters the list with the typed text on the UI thread.
 */
public final class DebouncedSearchTask extends TimerTask {
	public final SearchTextWatcher watcher;
	public final Editable text;

	public DebouncedSearchTask(SearchTextWatcher watcher, Editable text) {
		this.watcher = watcher;
		this.text = text;
	}

	/**
	 * Timer tasks run on the Timer's own thread, so filtering is posted to the UI thread.
	 */
	@Override
	public final void run() {
		watcher.activity.runOnUiThread(new SearchTextUpdateRunnable(this));
	}
}
