package app.listeners;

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
}
