package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

/**
 * Click handler that opens the search on the dashboard activity.
 */
public final class DashboardRefreshListener implements View.OnClickListener {
   public final DashboardActivity activity;

   public DashboardRefreshListener(DashboardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      activity.showSearchFragment(true);
   }
}
