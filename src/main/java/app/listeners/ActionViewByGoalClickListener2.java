/*
 * Forwards each click to ActionViewByGoalFragment.showGoalDescriptionTooltip, passing the clicked
 * view along with the fragment and goal id fixed at construction.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

public final class ActionViewByGoalClickListener2 implements View.OnClickListener {

    public final ActionViewByGoalFragment fragment;
    /**
     * Kept as a String and passed on unchanged.
     */
    public final String goalId;

    public ActionViewByGoalClickListener2(ActionViewByGoalFragment fragment, String goalId) {
        this.fragment = fragment;
        this.goalId = goalId;
    }

    @Override
    public final void onClick(View v) {
        ActionViewByGoalFragment.showGoalDescriptionTooltip(fragment, v, goalId);
    }
}
