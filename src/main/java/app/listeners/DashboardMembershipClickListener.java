/*
 * Opens MembershipActivity from the dashboard for a result with request code 22. The scale-up
 * transition starts from a zero-size rectangle at the top-left corner of the root view.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.activities.MembershipActivity;

public final class DashboardMembershipClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardMembershipClickListener(DashboardActivity dashboardActivity) {
        activity = dashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, MembershipActivity.class), 22, ActivityOptionsCompat.makeScaleUpAnimation(activity.rootView, 0, 0, 0, 0).toBundle());
    }
}
