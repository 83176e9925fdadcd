/*
 * Links each CalendarView page's subscriptions to its window attachment. On detach, the page
 * adapter's disposables are cleared and it is marked unsubscribed; on attach, onAttached is
 * called. Every child must be a CalendarView.
 */
package app.calendar.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import app.actions.list.CalendarAdapter2;

public final class PageRecycleListener implements RecyclerView.OnChildAttachStateChangeListener {
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        CalendarView calendarView = (CalendarView) view;
        CalendarAdapter2 adapter = calendarView.adapter;
        // Only a subscribed adapter is cleared, so detaching twice does nothing the second time.
        if(adapter != null && adapter.subscribed) {
            CompositeDisposable disposables = adapter.disposables;
            // drop and dispose the current subscriptions, keeping the holder usable
            disposables.clear();
            adapter.subscribed = false;
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        CalendarView calendarView = (CalendarView) view;
        CalendarAdapter2 adapter = calendarView.adapter;
        if(adapter != null) {
            // Called on every attach, whatever the subscribed flag holds.
            adapter.onAttached();
        }
    }
}
