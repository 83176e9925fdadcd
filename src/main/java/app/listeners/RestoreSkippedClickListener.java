/*
 * Click handler that shows the onboarding dialog explaining that restore was skipped, using the
 * restore_skipped_text title and restore_skipped_msg message from the activity's resources.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import app.bootstrap.AppUtils;

public final class RestoreSkippedClickListener implements View.OnClickListener {
    public final UserOnboardingActivity activity;

    public RestoreSkippedClickListener(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String dialogMessage = activity.getString(R.string.restore_skipped_msg);
        String dialogTitle = activity.getString(R.string.restore_skipped_text);
        AppUtils.showOnboardingDialog(activity, dialogTitle, dialogMessage);
    }
}
