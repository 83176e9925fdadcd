/*
 * Drag-and-swipe callback for the template list that forwards to the given ItemActionCallbacks.
 */
package io.torlatia.effectiveone.activities;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.calendar.ItemActionCallbacks;

import app.bootstrap.SwipeActionCallback;

public class TouchCallbackAdapter extends SwipeActionCallback {

    public TouchCallbackAdapter(Context context, RecyclerView recyclerView, ItemActionCallbacks listener) {
        super(context, recyclerView, listener, false, false);
    }

    @Override
    public void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeAction> actions) {
    }
}
