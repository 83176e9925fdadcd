/*
 * Click handler that calls applyChipFilter on its ActionViewByGoalFragment and does not read the
 * clicked view.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

public final class GoalViewClickListener implements View.OnClickListener {
   public final ActionViewByGoalFragment fragment;

   public GoalViewClickListener(ActionViewByGoalFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      fragment.applyChipFilter();
   }
}
