/*
 * Starts a backup from the dashboard by calling DashboardActivity.startBackup with the held
 * activity; the clicked view is ignored.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardBackupAltClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardBackupAltClickListener(DashboardActivity dashboardActivity) {
        activity = dashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivity.startBackup(activity);
    }
}
