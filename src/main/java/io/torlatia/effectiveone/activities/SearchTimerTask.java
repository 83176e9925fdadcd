/*
 * Fires on the Timer's background thread and only moves the work to the UI thread, where
 * SearchResultRunnable does the filtering.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;

import java.util.TimerTask;

public final class SearchTimerTask extends TimerTask {

  public final SearchTextWatcher watcher;
  public final Editable text;

  public SearchTimerTask(SearchTextWatcher watcher, Editable text) {
    this.watcher = watcher;
    this.text = text;
  }

  @Override
  public void run() {
    watcher.outer.getActivity()
        .runOnUiThread(new SearchResultRunnable(this));
  }
}
