/*
 * Applies a delayed search on the UI thread by filtering the fragment's sub-items with the text
 * captured in the timer task.
 */
package io.torlatia.effectiveone.activities;

public final class SearchResultRunnable implements Runnable {

  public final SearchTimerTask task;

  public SearchResultRunnable(SearchTimerTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    AddActionFragment.filterSubItems(task.watcher.outer,
        task.text.toString());
  }
}
