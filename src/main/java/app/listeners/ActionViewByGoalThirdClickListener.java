package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

/**
 * Any click closes the fragment through handleClose, whichever view was clicked.
 */
public final class ActionViewByGoalThirdClickListener implements View.OnClickListener {
    public final ActionViewByGoalFragment fragment;

    public ActionViewByGoalThirdClickListener(ActionViewByGoalFragment actionViewByGoalFragment) {
        fragment = actionViewByGoalFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.handleClose();
    }
}
