/*
 * Click handler that re-applies the chip filter on its ActionViewByGoalFragment. The clicked view
 * is not read, so every view wired to it acts the same.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

public final class ActionGoalViewListener implements View.OnClickListener {
   public final ActionViewByGoalFragment fragment;

   public ActionGoalViewListener(ActionViewByGoalFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      fragment.applyChipFilter();
   }
}
