/*
 * Click handler that passes the clicked view to the schedule fragment's showRoleGoalDialog.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ScheduleFragment;

public final class ScheduleClickListener implements View.OnClickListener
{
    public final ScheduleFragment fragment;

    public ScheduleClickListener(final ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        this.fragment.showRoleGoalDialog(view);
    }
}
