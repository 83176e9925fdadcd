package app.listeners;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import io.torlatia.effectiveone.activities.DashboardActivity;

/**
 * Holds the dashboard activity for the toolbar interface it implements.
 */
public final class DashboardToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    public final DashboardActivity activity;

    public DashboardToolbarMenuListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * The roles toolbar inflates no menu (its overflow icon is removed), so no item reaches here
     * and none is handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
