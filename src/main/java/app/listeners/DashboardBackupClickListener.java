/*
 * On click, hands the held dashboard activity to DashboardActivity.startBackup; the view argument
 * plays no part.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardBackupClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardBackupClickListener(DashboardActivity dashboardActivity) {
        activity = dashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivity.startBackup(activity);
    }
}
