/*
 * Calls the onboarding activity's loadAppConfig on every click, ignoring which view was clicked
 * and holding no state beyond the activity.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.UserOnboardingActivity;

public final class OnboardingClickListener implements View.OnClickListener {
    public final UserOnboardingActivity activity;

    public OnboardingClickListener(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadAppConfig();
    }
}
