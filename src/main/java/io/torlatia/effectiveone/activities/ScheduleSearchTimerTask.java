/*
 * Runs on the Timer's background thread after the debounce delay and hands filtering to the UI
 * thread through SearchRunnable, keeping the watcher and typed Editable.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;

import java.util.TimerTask;

public final class ScheduleSearchTimerTask extends TimerTask {

    public final ScheduleSearchTextWatcher watcher;
    public final Editable text;



    @Override
    public final void run() {
        this.watcher.fragment.getActivity().runOnUiThread(new SearchRunnable(this));
    }

    public ScheduleSearchTimerTask(ScheduleSearchTextWatcher watcher, Editable text) {
        super();
        this.watcher = watcher;
        this.text = text;
    }
}
