/*
 * Supplies the swipe buttons for rows of a timeblock list. Action rows get a red delete button and
 * a yellow edit button, both built with the same listener; header rows and any other holders get
 * no buttons. The owner adapter's activity supplies the resources for the button colors.
 */
package app.actions.list;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.holders.ActionViewHolder;
import app.actions.holders.HeaderHolder;
import app.calendar.ItemActionCallbacks;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.List;

public final class SwipeActionCallback extends app.bootstrap.SwipeActionCallback {
   public final TimeblockAdapter.ActionHolder listener;
   public final TimeblockAdapter owner;

   @Override
   public final void collectActions(RecyclerView.ViewHolder holder, List<SwipeAction> list) {
      if (holder instanceof ActionViewHolder) {
         EffectiveOne.getAppContext().getString(R.string.delete_underlying_button_text);
         int deleteColor = this.owner.activity.getResources().getColor(R.color.alert_red_light);
         // Delete goes into the list before edit; the two buttons differ only in id string, icon
         // and color, and share one listener and the same remaining arguments.
         SwipeAction deleteAction = new SwipeAction("DELETE_ACTION_BUTTON_ID", R.drawable.ic_delete_white,
                 deleteColor, this.listener, 10.0F, false);
         list.add(deleteAction);

         EffectiveOne.getAppContext().getString(R.string.edit_underlying_button_text);
         int editColor = this.owner.activity.getResources().getColor(R.color.lightest_yellow);
         SwipeAction editAction = new SwipeAction("EDIT_ACTION_BUTTON_ID", R.drawable.ic_edit_white,
                 editColor, this.listener, 10.0F, false);
         list.add(editAction);

      } else {
         boolean isHeader = holder instanceof HeaderHolder;
      }
   }

   /**
    * The owner is used for its activity's resources; the listener is handed to both swipe actions,
    * and the rest goes unchanged to the base class with two fixed flags.
    */
   public SwipeActionCallback(TimeblockAdapter owner, Context context, RecyclerView recyclerView, ItemActionCallbacks actionCallbacks, TimeblockAdapter.ActionHolder listener) {
      super(context, recyclerView, actionCallbacks, true, false);
      this.owner = owner;
      this.listener = listener;
   }
}
