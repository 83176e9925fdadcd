/*
 * Runnable that, when run, builds a ReadAloudInitializer from the application context and the
 * alarm receiver's Intent, then assigns it the event list given at construction.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;

import app.calendar.ui.NotificationHelper;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.listeners.ApplicationAlarmReceiver;

import java.util.List;

public final class ReceiverRunnable implements Runnable {

    public final ApplicationAlarmReceiver receiver;
    public final List events;

    @Override
    public final void run() {
        Context context = EffectiveOne.getAppContext();
        NotificationHelper notifier = this.receiver.notifier;
        Intent intent = this.receiver.intent;
        ReadAloudInitializer entry = new ReadAloudInitializer(context, intent);
        // The list is shared by reference, not copied.
        entry.items = events;
    }

    public ReceiverRunnable(ApplicationAlarmReceiver receiver, List events) {
        this.receiver = receiver;
        this.events = events;
    }
}
