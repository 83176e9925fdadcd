package app.calendar;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscriptionEmitter {
    public final CalendarStore store;

    /**
     * Registers a store listener forwarding changes to the emitter and
     * removes it again once the emitter is disposed.
     */
    public final void subscribe(z5.b_2 observer) {
        final CalendarStore store = this.store;
        final CalendarStore.ChangeListener listener = changes -> observer.a(changes);
        store.listeners.add(listener);
        SubscriptionCanceller subscription = new SubscriptionCanceller(store, listener);
        e6.a_2.a_3 emitter = (e6.a_2.a_3) observer;
        c6.a_2 disposable = new c6.a_2(subscription);
        AtomicReference ref = emitter.d;
        a6.b_2 current;
        // Installs the disposable unless the emitter is already disposed. compareAndSet retries if
        // the reference changed after it was read.
        do {
            current = (a6.b_2) ref.get();
            if (current == c6.b_2.DISPOSED) {
                // Already disposed: the new disposable is disposed at once and is never installed.
                disposable.dispose();
                return;
            }
        } while (!ref.compareAndSet(current, disposable));

        // The disposable that was replaced is disposed.
        if (current != null) {
            current.dispose();
        }
    }

    public SubscriptionEmitter(CalendarStore store) {
        this.store = store;
    }
}
