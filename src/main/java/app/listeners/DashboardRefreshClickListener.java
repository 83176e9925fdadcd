/*
 * Click handler that reloads the dashboard by calling DashboardActivity.fetchDashboardData with
 * its activity. The clicked view is ignored.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardRefreshClickListener implements View.OnClickListener
{
    public final DashboardActivity activity;

    public DashboardRefreshClickListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        DashboardActivity.fetchDashboardData(this.activity);
    }
}
