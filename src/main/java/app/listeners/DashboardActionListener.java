/*
 * Click handler that calls DashboardActivity.fetchDashboardData for its activity. The clicked view
 * is not used, so every view wired to it starts the same fetch.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardActionListener implements View.OnClickListener {
   public final DashboardActivity activity;

   public DashboardActionListener(DashboardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      DashboardActivity.fetchDashboardData(activity);
   }
}
