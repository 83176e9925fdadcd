/*
 * Handles a failed lock-file creation during a backup started through AccountSyncStartListener. It
 * records the exception in Crashlytics with a log message and the backup type as a custom key. For
 * any non-automatic backup, it also shows the retry alert and dismisses the activity's progress
 * dialog. The activity and backup type are both read through the start listener at failure time.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.net.UnknownHostException;

public final class LockFileFailureListener implements OnFailureListener {
    public final AccountSyncStartListener startListener;

    public LockFileFailureListener(AccountSyncStartListener accountSyncStartListener) {
        startListener = accountSyncStartListener;
    }

    @Override
    public final void onFailure(Exception exc) {
        // offline automatic backups fail silently
        if (!"AUTO_BACKUP".equals(startListener.backupType) || !(exc instanceof UnknownHostException)) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            FirebaseCrashlytics.getInstance().log("Creating lock file failed.");
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", startListener.backupType);
            // Automatic backups are reported but never shown to the user.
            if (!"AUTO_BACKUP".equals(startListener.backupType)) {
                AccountSyncActivity activity = startListener.activity;
                AppUtils.showAlertDialog(activity, activity.getString(R.string.back_up_btn_text), activity.getString(R.string.retry_backup_msg));
                AppUtils.dismissDialogSafely(activity.progressDialog);
            }
        }
    }
}
