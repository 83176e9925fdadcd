/*
 * Handles taps on a role header's add-goal button. It keeps the role id and name captured at bind
 * time and passes them to the adapter listener's onStatus.
 */
package app.actions.list;

import android.view.View;

public final class RoleClickListener implements View.OnClickListener {

    public final RoleGoalSearchAdapter.RoleHeaderViewHolder holder;
    public final long roleId;
    public final String roleName;

    public RoleClickListener(RoleGoalSearchAdapter.RoleHeaderViewHolder holder, long roleId, String roleName) {
        this.holder = holder;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    @Override
    public void onClick(View v) {
        holder.owner.listener.onStatus(roleId, roleName);
    }
}
