/*
 * Holds the calendar's shared WeekRange state in one lazily created static instance and tells
 * subscribers which key changed. Callers mutate the state object directly and then call
 * notifyChanged with a key such as "currentMonth", "multipleSelection" or "lastSelectedDay".
 * notifyChanged wraps that key in a ChangeSet and calls each registered ChangeListener in
 * registration order on the calling thread. asObservable exposes the same notices as an Rx stream,
 * adding one listener per subscription and removing it on dispose.
 */
package app.calendar;

import app.model2.WeekRange;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles the main state of the calendar, notifying subscribers
 * when properties like the current month have been updated
 */
public final class CalendarStore {

    public static CalendarStore instance;

    public final ArrayList listeners = new ArrayList();

    public WeekRange state;

    public final class ChangeSet implements ChangeFilter {

        public ArrayList items = new ArrayList();

        /**
         * Prefixes every key with a space, so a set holding "currentMonth" prints " currentMonth".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            Iterator iterator = ((Iterable) this.items).iterator();
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                builder.append(" ");
                builder.append(item);
            }

            return builder.toString();
        }

        @Override
        public boolean matches(String givenString) {
            return items.contains(givenString);
        }
    }

    public interface ChangeListener {
        void onChanged(ChangeFilter changes);
    }

    public interface ChangeFilter {
        boolean matches(String key);
    }

    /**
     * Returns the live object, so changes made through it reach subscribers only after a
     * notifyChanged call.
     */
    public final WeekRange getState() {
        return state;
    }

    public final static CalendarStore getInstance() {
        boolean conditionCheck = instance == null;

        if (conditionCheck) {
            instance = new CalendarStore();
        }

        return instance;
    }

    /**
     * Replaces the state of the shared instance, creating the instance first if needed, without
     * notifying listeners.
     */
    public final static CalendarStore initWith(WeekRange dayRange) {
        getInstance();
        CalendarStore store = instance;
        store.state = dayRange;
        return store;
    }

    public final void notifyChanged(String changedKey) {
        ChangeSet set = new ChangeSet();
        set.items.add(changedKey);

        ArrayList arrayList = listeners;
        Iterator iterator = arrayList.iterator();

        while (iterator.hasNext()) {
            ChangeListener listener = (ChangeListener) iterator.next();
            listener.onChanged((ChangeFilter) set);
        }

    }

    public final io.reactivex.Observable<ChangeFilter> asObservable() {
        SubscriptionEmitter emitter = new SubscriptionEmitter(this);
        return io.reactivex.Observable.create(emitter);
    }

    public final void select(org.joda.time.DateTime monthStart) {
        // This is an identity check: passing the same DateTime object does nothing, while any
        // other object notifies "currentMonth".
        if (state.selectedDay != monthStart) {
            state.selectedDay = monthStart;
            notifyChanged("currentMonth");
        }

    }
}
