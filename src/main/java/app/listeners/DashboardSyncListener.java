/*
 * Click handler that opens the day theming fragment on its DashboardActivity. Which view was
 * clicked makes no difference.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardSyncListener implements View.OnClickListener {
   public final DashboardActivity activity;

   public DashboardSyncListener(DashboardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      activity.showDayThemingFragment();
   }
}
