/*
 * Opens an AddGoalFragment dialog when a goal card in GoalsAdapter is tapped. It passes the goal's
 * id and the holder's current adapter position as the "goalId" and "position" arguments. The
 * adapter's listener must be an ActionViewByGoalMainFragment.GoalsCallback, and the activity of
 * its host fragment supplies the fragment manager.
 */
package app.actions.list;

import android.os.Bundle;
import android.view.View;

import io.torlatia.effectiveone.activities.ActionViewByGoalMainFragment;
import io.torlatia.effectiveone.activities.AddGoalFragment;

import app.model2.Booking;

import java.util.Objects;

public final class GoalCardClickListener implements View.OnClickListener {
    public final GoalsAdapter owner;
    public final Booking goal;
    public final GoalsAdapter.GoalViewHolder holder;

    public GoalCardClickListener(GoalsAdapter owner, Booking goal, GoalsAdapter.GoalViewHolder holder) {
        this.owner = owner;
        this.goal = goal;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        GoalsAdapter.GoalsListener goalsListener = this.owner.goalListener;
        long goalId = this.goal.id;
        // This is read at click time, so it reflects moves made since binding; an unbound holder
        // gives -1, which is passed on unchanged.
        int position = this.holder.getAdapterPosition();

        // Casting null succeeds, so the next line is what stops a missing listener; a listener of
        // another type throws ClassCastException here.
        ActionViewByGoalMainFragment.GoalsCallback alfrag = (ActionViewByGoalMainFragment.GoalsCallback)goalsListener;
        Objects.requireNonNull(alfrag);
        Bundle args = new Bundle();
                args.putLong("goalId", goalId);
                args.putInt("position", position);

        AddGoalFragment addGoalFragment = new AddGoalFragment();
                addGoalFragment.setArguments(args);
                addGoalFragment.show(alfrag.host.getActivity().getSupportFragmentManager(), "AddGoalFragment");

    }
}
