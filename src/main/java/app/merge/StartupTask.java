/*
 * Startup work: posts the quick-add notification, schedules and then reschedules the daily
 * reminder, and finally wakes every thread waiting on DatabaseManager.lock.
 */
package app.merge;

import android.app.Notification;
import android.content.Context;

import app.bootstrap.AppUtils;
import app.calendar.ui.NotificationHelper;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

public final class StartupTask implements Runnable {
    @Override
    public void run() {
        Context context = EffectiveOne.getAppContext();
        Notification notification = NotificationHelper.buildQuickAddNotification(EffectiveOne.getAppContext());
        NotificationHelper.safeNotify(EffectiveOne.getAppContext(), notification, -31);
        AppUtils.scheduleDailyReminder(context);
        AppUtils.rescheduleDailyReminder(context);
        // notifyAll needs the monitor held, and it releases all waiters rather than just one.
        synchronized (DatabaseManager.lock) {
            DatabaseManager.lock.notifyAll();
        }
    }
}
