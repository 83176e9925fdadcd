/*
 * Forwards each click to the activity's refreshIntervalChipIfUnchecked with the clicked view,
 * holding no state beyond the activity reference.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.NotificationActionsActivity;

public final class NotificationActionClickListener implements View.OnClickListener {
    public final NotificationActionsActivity activity;

    public NotificationActionClickListener(NotificationActionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.refreshIntervalChipIfUnchecked(view);
    }

}
