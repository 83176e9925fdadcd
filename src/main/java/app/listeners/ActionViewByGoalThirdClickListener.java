/*
 * Another click entry point that simply reapplies the goal fragment's chip filter, ignoring which
 * view was tapped.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

public final class ActionViewByGoalThirdClickListener implements View.OnClickListener {
    public final ActionViewByGoalFragment fragment;

    public ActionViewByGoalThirdClickListener(ActionViewByGoalFragment actionViewByGoalFragment) {
        fragment = actionViewByGoalFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.applyChipFilter();
    }
}
