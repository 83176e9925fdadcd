/*
 * Posted with a 100 ms delay by ChecklistAdapter for a sub item row with an empty label; when run
 * it makes the title clickable, enabled and focusable, requests focus and raises the card to 5 dp.
 */
package app.actions.list;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.EffectiveOne;

public final class FocusRunnable implements Runnable {
   public final ChecklistAdapter.SubItemViewHolder holder;

   @Override
   public final void run() {
      this.holder.titleEdit.setClickable(true);
      this.holder.titleEdit.setEnabled(true);
      this.holder.titleEdit.setFocusable(true);
      this.holder.titleEdit.requestFocus();
      this.holder.cardView.setCardElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 5.0F));
   }

   public FocusRunnable(ChecklistAdapter.SubItemViewHolder holder) {
      this.holder = holder;
   }
}
