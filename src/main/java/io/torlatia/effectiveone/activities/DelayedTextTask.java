/*
 * Runs on the Timer's background thread when the typing delay expires, and hands the filter step
 * to the UI thread through UpdateTextRunnable.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;

import java.util.TimerTask;

public final class DelayedTextTask extends TimerTask {
    public final TimerTextWatcher watcher;
    /**
     * The live Editable, whose content is read only when the runnable runs.
     */
    public final Editable text;

    public DelayedTextTask(final TimerTextWatcher watcher, Editable text) {
        super();
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public void run() {
        watcher.fragment.getActivity().runOnUiThread(new UpdateTextRunnable(this));
    }
}
