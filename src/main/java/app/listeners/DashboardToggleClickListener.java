/*
 * Click handler that asks the dashboard to show its day view through showDefaultDayView(false).
 * The flag is fixed, whichever view was clicked.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardToggleClickListener implements View.OnClickListener
{
    public final DashboardActivity activity;

    public DashboardToggleClickListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.showDefaultDayView(false);
    }
}
