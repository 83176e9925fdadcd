/*
 * Swipe and drag callback for the nested timeblock list of the current-day card, the one that also
 * shows activity logs; ScheduleAdapter builds one on every bind of that card but attaches only the
 * first through an ItemTouchHelper.
 */
package app.actions.list;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.holders.ActionViewHolder;
import app.actions.holders.HeaderHolder;
import app.calendar.CalendarActions;
import app.bootstrap.ReorderCallback;
import app.bootstrap.SwipeActionCallback;

import java.util.List;

public final class LogsDragCallback extends ReorderCallback {

    /**
     * Context, list and listener go to ReorderCallback unchanged, and ScheduleAdapter passes
     * itself as the listener.
     */
    public LogsDragCallback(Context context, RecyclerView rv, final CalendarActions listener) {
        super(context, rv, listener);

    }

    @Override
    public final void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeActionCallback.SwipeAction> actions) {
        if (viewHolder instanceof ActionViewHolder) {
            ActionViewHolder holder = (ActionViewHolder) viewHolder;

        } else if (viewHolder instanceof HeaderHolder) {
            HeaderHolder holder = (HeaderHolder) viewHolder;

        }
    }
}
