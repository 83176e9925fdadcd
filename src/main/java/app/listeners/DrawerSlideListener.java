/*
 * Watches overscroll offsets on the dashboard; any positive horizontal move sets the role touch
 * helper's maxOffset to zero, while zero or negative moves leave it unchanged.
 */
package app.listeners;

import app.calendar.ui.OverscrollTouchListener;
import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DrawerSlideListener implements OverscrollTouchListener.OffsetListener {

    public final DashboardActivity activity;

    public DrawerSlideListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOffsetChanged(float moveX) {
        if (moveX > 0) {
            activity.roleTouchHelper.maxOffset = 0;
        }
    }
}
