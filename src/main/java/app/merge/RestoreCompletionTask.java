/*
 * Runs after a data restore. It reschedules the daily reminder, then reports success: a short
 * toast on the onboarding screen, and DatabaseManager's success dialog in every other case.
 */
package app.merge;

import android.app.Activity;
import android.content.Context;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

public final class RestoreCompletionTask implements Runnable {
    public final Activity activity;
    public final Context context;

    public RestoreCompletionTask(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // Rescheduling uses the application context, so it does not depend on the activity passed
        // in.
        AppUtils.rescheduleDailyReminder(EffectiveOne.getAppContext());
        if (activity != null) {
            if (activity instanceof UserOnboardingActivity) {
                AppUtils.showShortToast(activity, context.getString(R.string.app_data_restore_success_msg));
            } else {
                DatabaseManager.showRestoreSuccessDialog(activity);
            }
        } else {
            DatabaseManager.showRestoreSuccessDialog(activity);
        }
    }
}
