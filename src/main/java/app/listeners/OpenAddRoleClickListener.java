/*
 * Opens a new AddRoleFragment dialog on each click, shown through the activity's support fragment
 * manager under the tag AddRoleFragment.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import io.torlatia.effectiveone.activities.AddRoleFragment;
import io.torlatia.effectiveone.activities.DashboardActivity;

public final class OpenAddRoleClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public OpenAddRoleClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        // SaveRoleDialogListener skips its task when roleId is 0, so a fragment opened here has no
        // stored role to act on.
        bundle.putLong("roleId", 0L);
        AddRoleFragment addRole = new AddRoleFragment();
        addRole.setArguments(bundle);
        addRole.show(activity.getSupportFragmentManager(), "AddRoleFragment");
    }
}
