/*
 * Refilters the dashboard role list when the completed-roles switch changes. It shows the shimmer
 * placeholder if one exists, then runs a new RoleFilter whose keyword is picked by the checked
 * state.
 */
package app.listeners;

import android.widget.CompoundButton;

import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

public final class CompletedRolesFilterListener implements CompoundButton.OnCheckedChangeListener {

    public final DashboardActivity activity;

    public CompletedRolesFilterListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final DelayedShimmerLayout shimmerContainer = activity.shimmerLayout;
        // The shimmer layout may be null, and filtering still runs without it.
        if (shimmerContainer != null) {
            shimmerContainer.showWithDelay();
        }
        if (isChecked) {
            // A fresh RoleFilter inner instance is built on each change.
            activity.roleAdapter.new RoleFilter().filter("SHOW_COMPLETED_ROLES");
        } else {
            activity.roleAdapter.new RoleFilter().filter("SHOW_INCOMPLETED_ROLES");
        }
    }
}
