/*
 * Schedules the open-app reminder when run, on whatever thread starts it.
 */
package io.torlatia.effectiveone.listeners;

import app.bootstrap.AppUtils;

public final class BootTimeTask implements Runnable {
    @Override
    public void run() {
        AppUtils.scheduleOpenAppReminder();
    }
}
