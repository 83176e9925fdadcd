/*
 * A SwipeActionCallback for the given RecyclerView whose collectActions leaves the action list
 * unchanged for every row. Both boolean flags are passed to the base class as false.
 */
package app.listeners;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ItemActionCallbacks;
import app.bootstrap.SwipeActionCallback;

import java.util.List;

public final class SelectableRecyclerAdapter extends SwipeActionCallback {

    public SelectableRecyclerAdapter(Context context, RecyclerView recyclerView, ItemActionCallbacks itemActionCallbacks) {
        super(context, recyclerView, itemActionCallbacks, false, false);
    }

    @Override
    public final void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeActionCallback.SwipeAction> list) {
    }
}
