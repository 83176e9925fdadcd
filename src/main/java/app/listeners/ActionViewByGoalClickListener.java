/*
 * On every click, calls applyChipFilter on the goal fragment so the list is filtered again; the
 * view argument is ignored.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

public final class ActionViewByGoalClickListener implements View.OnClickListener {
    public final ActionViewByGoalFragment fragment;

    public ActionViewByGoalClickListener(ActionViewByGoalFragment actionViewByGoalFragment) {
        fragment = actionViewByGoalFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.applyChipFilter();
    }
}
