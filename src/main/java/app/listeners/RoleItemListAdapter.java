/*
 * Swipe callback for the role list. It passes both boolean options to SwipeActionCallback as false
 * and adds no swipe actions, so the list it receives stays unchanged.
 */
package app.listeners;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ItemActionCallbacks;
import app.bootstrap.SwipeActionCallback;
import app.bootstrap.SwipeActionCallback;

import java.util.List;

public final class RoleItemListAdapter extends SwipeActionCallback {

    public RoleItemListAdapter(Context context, RecyclerView recyclerView, ItemActionCallbacks adapterCallback) {
        super(context, recyclerView, adapterCallback, false, false);
    }

    @Override
    public final void collectActions(RecyclerView.ViewHolder holder, List<SwipeActionCallback.SwipeAction> swipeActions) {
        //Do nothing
    }

}
