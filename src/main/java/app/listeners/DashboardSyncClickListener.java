/*
 * Click handler that makes the same fetchDashboardData call as the refresh handler, so a sync
 * click reloads the dashboard data for the stored activity.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardSyncClickListener implements View.OnClickListener
{
    public final DashboardActivity activity;

    public DashboardSyncClickListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        DashboardActivity.fetchDashboardData(this.activity);
    }
}
