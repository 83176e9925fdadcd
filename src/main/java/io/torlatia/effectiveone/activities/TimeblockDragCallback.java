/*
 * Callback paired with an ItemTouchHelper on the main time-block list. The constructor passes two
 * false flags to SwipeActionCallback, and collectActions leaves the action list it is given
 * unchanged.
 */
package io.torlatia.effectiveone.activities;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.bootstrap.SwipeActionCallback;
import app.calendar.ItemActionCallbacks;

public final class TimeblockDragCallback extends SwipeActionCallback {

    public TimeblockDragCallback(Context context, RecyclerView recyclerView, ItemActionCallbacks itemActionCallbacks) {
        super(context, recyclerView, itemActionCallbacks, false, false);
    }

    @Override
    public void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeActionCallback.SwipeAction> actions) {

    }
}
