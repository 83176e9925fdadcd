/*
 * Swipe handler for the action list that decides which buttons appear under a swiped row. Rows
 * held by an ActionViewHolder get a delete button and then an edit button. Each button has its own
 * id, a white icon, a background colour, and the fragment as its click target. Any other holder,
 * headers included, gets no buttons.
 */
package app.listeners;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AddActionFragment;

import java.util.List;

import app.calendar.ItemActionCallbacks;
import app.bootstrap.SwipeActionCallback;
import app.actions.holders.ActionViewHolder;
import app.actions.holders.HeaderHolder;

public final class ActionSwipeCallback extends SwipeActionCallback
{
    public final AddActionFragment fragment;

    public ActionSwipeCallback(final AddActionFragment fragment, final Context context, final RecyclerView recyclerView, final ItemActionCallbacks itemActionCallbacks) {
        // The two booleans are passed to SwipeActionCallback unchanged; that class defines what
        // they mean.
        super(context, recyclerView, itemActionCallbacks, true, false);
        this.fragment = fragment;
    }

    @Override
    public final void collectActions(final RecyclerView.ViewHolder base, final List<SwipeAction> list) {
        if (base instanceof ActionViewHolder) {
            this.fragment.getString(R.string.delete_underlying_button_text);
            // Delete is added before edit, and the base class receives the buttons in list order.
            list.add(new SwipeAction("DELETE_ACTION_BUTTON_ID", R.drawable.ic_delete_white, this.fragment.getResources().getColor(R.color.alert_red_light), this.fragment, 0.0F, false));
            this.fragment.getString(R.string.edit_underlying_button_text);
            list.add(new SwipeAction("EDIT_ACTION_BUTTON_ID", R.drawable.ic_edit_white, this.fragment.getResources().getColor(R.color.lightest_yellow), this.fragment, 0.0F, false));
        }
        else {
            final boolean isHeader = base instanceof HeaderHolder;
        }
    }
}
