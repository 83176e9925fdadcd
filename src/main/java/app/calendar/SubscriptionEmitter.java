package app.calendar;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SubscriptionEmitter implements ObservableOnSubscribe<CalendarStore.ChangeFilter> {
    public final CalendarStore store;

    /**
     * Registers a store listener forwarding changes to the emitter and
     * removes it again once the emitter is disposed.
     */
    @Override
    public final void subscribe(ObservableEmitter<CalendarStore.ChangeFilter> observer) {
        final CalendarStore store = this.store;
        final CalendarStore.ChangeListener listener = changes -> observer.onNext(changes);
        store.listeners.add(listener);
        SubscriptionCanceller subscription = new SubscriptionCanceller(store, listener);
        // Once the emitter is disposed, the listener is removed again.
        observer.setCancellable(subscription);
    }

    public SubscriptionEmitter(CalendarStore store) {
        this.store = store;
    }
}
