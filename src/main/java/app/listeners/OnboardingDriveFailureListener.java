package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import app.bootstrap.AppUtils;

/**
 * Failure listener for the find existing backup on google drive task.
 * Dismisses the dialog and continues as an offline user.
 */
public final class OnboardingDriveFailureListener implements OnFailureListener {
    public final UserOnboardingActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OnboardingDriveFailureListener(UserOnboardingActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onFailure(Exception e) {
        //Task failed to get the backup file from drive. Proceed to app offline.
        AppUtils.dismissDialogSafely(dialog);
        // Every failure, network errors included, resets the first-time state and continues
        // offline; the dialog is dismissed first so it does not outlive this step.
        AppUtils.resetAppFirstTime(activity);
    }
}
