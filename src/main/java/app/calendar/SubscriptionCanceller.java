/*
 * Rx Cancellable that detaches one ChangeListener from a CalendarStore on dispose; removing a
 * listener that is already gone changes nothing.
 */
package app.calendar;

public final class SubscriptionCanceller implements io.reactivex.functions.Cancellable {
    public final CalendarStore store;

    public final CalendarStore.ChangeListener listener;

    @Override
    public final void cancel() {
        store.listeners.remove(listener);
    }

    public SubscriptionCanceller(CalendarStore store, CalendarStore.ChangeListener listener) {
        this.store = store;
        this.listener = listener;
    }
}
