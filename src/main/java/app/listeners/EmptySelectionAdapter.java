/*
 * A SwipeActionCallback that contributes no swipe actions, passing false for both of the base
 * constructor's flags.
 */
package app.listeners;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ItemActionCallbacks;
import app.bootstrap.SwipeActionCallback;

import java.util.List;

public final class EmptySelectionAdapter extends SwipeActionCallback {

    public EmptySelectionAdapter(Context context, RecyclerView recyclerView,
                                 ItemActionCallbacks callbacks) {
        super(context, recyclerView, callbacks, false, false);
    }

    /**
     * Leaves buttons untouched, so no row gets any action from this callback.
     */
    @Override
    public void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeAction> buttons) {

    }
}
