package io.torlatia.effectiveone.activities;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.bootstrap.SwipeActionCallback;
import app.bootstrap.SwipeActionCallback.SwipeAction;
import app.calendar.ItemActionCallbacks;

/**
 * Drag and drop callback for the goal list; it adds no swipe actions.
 */
public final class GoalDragCallback extends SwipeActionCallback {
    /**
     * Callback initialization for the goal list drag and drop.
     *
     * @param context to get the context for the activity.
     * @param recycler the goal RecyclerView.
     * @param goalAdapter the receiver of the item actions
     */

    public GoalDragCallback(final Context context, final RecyclerView recycler, final ItemActionCallbacks goalAdapter) {

        // Item events are reported to the given callbacks. The goal screen passes its own
        // fragment.
        super(context, recycler, goalAdapter, true, false);
    }

    /**
     * The list is left empty, so goal rows get no swipe actions.
     */
    @Override
    public void collectActions(final RecyclerView.ViewHolder holder, final List<SwipeAction> actions) {

    }
}
