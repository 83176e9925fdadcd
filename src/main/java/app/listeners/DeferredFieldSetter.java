/*
 * When run, creates a ReadAloudInitializer with the application context and null, and stores the
 * held text in its pendingText field.
 */
package app.listeners;

import app.calendar.ReadAloudInitializer;

import io.torlatia.effectiveone.EffectiveOne;

public final class DeferredFieldSetter implements Runnable {
    public final String text;

    public DeferredFieldSetter(String str) {
        text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        new ReadAloudInitializer(EffectiveOne.getAppContext(), null).pendingText = text;
    }
}
