/*
 * Handles taps on the unset button of the special role header with id -1 by calling the adapter
 * listener's onRange with -1 for both ids.
 */
package app.actions.list;

import android.view.View;

public final class AddGoalClickListener implements View.OnClickListener {

    public final RoleGoalSearchAdapter.RoleHeaderViewHolder holder;

    public AddGoalClickListener(RoleGoalSearchAdapter.RoleHeaderViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.owner.listener.onRange(-1, -1);
    }
}
