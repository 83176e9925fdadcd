package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.DashboardActivity;

/**
 * Click handler that shows the stored day view on the dashboard activity.
 */
public final class DashboardToggleListener implements View.OnClickListener {
   public final DashboardActivity activity;

   public DashboardToggleListener(DashboardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      activity.showDefaultDayView(false);
   }
}
