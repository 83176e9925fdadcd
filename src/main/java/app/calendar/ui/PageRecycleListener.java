package app.calendar.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import disposables.DisposableHolder;
import disposables.Subscription;
import collections.DisposableList;
import app.actions.list.CalendarAdapter2;

/**
 * Ties a CalendarView page's adapter subscriptions to the page being attached to or detached from
 * the RecyclerView.
 */
public final class PageRecycleListener implements RecyclerView.OnChildAttachStateChangeListener {
    @Override
    public void b(View view) {
        CalendarView calendarView = (CalendarView) view;
        CalendarAdapter2 adapter = calendarView.adapter;
        if(adapter != null && adapter.subscribed) {
            DisposableHolder disposables = adapter.disposables;
            // drop and dispose the current subscriptions, keeping the holder usable
            clear: {
                if (!disposables.disposed) {
                    DisposableList<Subscription> resources;
                    // The list is detached under the holder's lock and disposed outside it, so
                    // each list is disposed once and the holder can take new subscriptions.
                    synchronized (disposables) {
                        if (disposables.disposed) {
                            break clear;
                        }
                        resources = disposables.resources;
                        disposables.resources = null;
                    }
                    disposables.disposeResources(resources);
                }
            }
            adapter.subscribed = false;
        }
    }

    @Override
    public void d(View view) {
        CalendarView calendarView = (CalendarView) view;
        CalendarAdapter2 adapter = calendarView.adapter;
        if(adapter != null) {
            adapter.onAttached();
        }
    }
}
