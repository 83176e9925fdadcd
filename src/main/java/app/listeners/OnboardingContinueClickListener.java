/*
 * Starts the onboarding activity's Google sign-in flow on each click, always passing true to
 * startGoogleSignIn.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.UserOnboardingActivity;

public final class OnboardingContinueClickListener implements View.OnClickListener {

    public final UserOnboardingActivity activity;

    public OnboardingContinueClickListener(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startGoogleSignIn(true);
    }
}
