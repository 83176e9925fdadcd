package io.torlatia.effectiveone.activities.schedule;

import android.text.Editable;

import java.util.TimerTask;

/**
 * Fires on the Timer thread, so filtering is posted to the UI thread. text is the field's live
 * Editable.
 */
public final class SearchTimerTask extends TimerTask {

    public final SearchTextWatcher watcher;
    public final Editable text;



    @Override
    public final void run() {
        this.watcher.fragment.getActivity().runOnUiThread(new SearchRunnable(this));
    }

    public SearchTimerTask(SearchTextWatcher watcher, Editable text) {
        super();
        this.watcher = watcher;
        this.text = text;
    }
}
