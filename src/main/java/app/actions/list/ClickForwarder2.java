/*
 * Passes each click it receives straight to the onClick method of the goal view holder it was
 * built with.
 */
package app.actions.list;

import android.view.View;

public final class ClickForwarder2 implements View.OnClickListener {
    public final RoleGoalSearchAdapter.GoalViewHolder holder;

    public ClickForwarder2(RoleGoalSearchAdapter.GoalViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.onClick(v);
    }
}
