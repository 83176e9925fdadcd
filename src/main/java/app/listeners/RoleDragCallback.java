package app.listeners;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ItemActionCallbacks;

/**
 * Drag and swipe callback of the role drawer: rows are dragged to reorder roles and goals, and a
 * swiped role row is handed to onItemSwiped, which completes or reactivates the role. Role rows
 * get no swipe buttons.
 */
public final class RoleDragCallback extends SwipeActionCallback {

    public RoleDragCallback(Context context, RecyclerView recyclerView, ItemActionCallbacks roleCallbacks) {
        super(context, recyclerView, roleCallbacks, true, true);
    }

    @Override
    public void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeAction> actions) {
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        actionHandler.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
