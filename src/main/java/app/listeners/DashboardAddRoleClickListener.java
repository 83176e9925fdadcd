/*
 * Opens the add-role dialog from the dashboard. It first starts a zoom-out animation on the held
 * button, then shows an AddRoleFragment with a roleId argument of 0 through the activity's support
 * fragment manager.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageButton;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AddRoleFragment;
import io.torlatia.effectiveone.activities.DashboardActivity;

public final class DashboardAddRoleClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public final AppCompatImageButton button;

    public DashboardAddRoleClickListener(DashboardActivity dashboardActivity, AppCompatImageButton appCompatImageButton) {
        activity = dashboardActivity;
        button = appCompatImageButton;
    }

    @Override
    public final void onClick(View view) {
        // The animation plays on the button given at construction, which need not be the clicked
        // view; it is loaded with the application context.
        button.startAnimation(AnimationUtils.loadAnimation(EffectiveOne.getAppContext(), R.anim.onclick_zoomout));
        Bundle bundle = new Bundle();
        // This listener always passes roleId 0, whatever was clicked.
        bundle.putLong("roleId", 0L);
        AddRoleFragment fragment = new AddRoleFragment();
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "AddRoleFragment");
    }
}
