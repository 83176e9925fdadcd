/*
 * On click, asks the dashboard to show its default day view, passing false as the only argument;
 * the clicked view is not used.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardRefreshClickListener2 implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardRefreshClickListener2(DashboardActivity dashboardActivity) {
        activity = dashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showDefaultDayView(false);
    }
}
