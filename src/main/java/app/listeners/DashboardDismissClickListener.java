/*
 * Click handler that closes the account fragment and then hides the dashboard's transparent
 * overlay, if one is set. It uses dismissAllowingStateLoss, which does not throw when the activity
 * state has already been saved.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.AccountFragment;
import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardDismissClickListener implements View.OnClickListener
{
    public final DashboardActivity activity;
    public final AccountFragment fragment;

    public DashboardDismissClickListener(final DashboardActivity activity, final AccountFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        this.fragment.dismissAllowingStateLoss();
        final View transparentLayout = this.activity.transparentLayout;
        if (transparentLayout != null) {
            // The value 8 is View.GONE, so the overlay also stops taking up layout space.
            transparentLayout.setVisibility(8);
        }
    }
}
