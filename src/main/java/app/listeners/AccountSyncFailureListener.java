/*
 * Handles a failed backup step on the account sync screen. It reports the exception to
 * Crashlytics, tagged with the backup type. For any type other than automatic, it also shows a
 * retry alert and closes the activity's progress dialog. AccountSyncUploadSuccessListener attaches
 * it to the file fetch that follows an upload.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.net.UnknownHostException;

public final class AccountSyncFailureListener implements OnFailureListener {
    public final AccountSyncActivity activity;

    public final String backupType;

    public AccountSyncFailureListener(AccountSyncActivity accountSyncActivity, String backupType) {
        activity = accountSyncActivity;
        this.backupType = backupType;
    }

    @Override
    public final void onFailure(Exception exc) {
        // offline automatic backups fail silently
        if (!"AUTO_BACKUP".equals(backupType) || !(exc instanceof UnknownHostException)) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
            // Automatic backups are recorded to Crashlytics but never show a dialog.
            if (!"AUTO_BACKUP".equals(backupType)) {
                AppUtils.showAlertDialog(activity, activity.getString(R.string.back_up_btn_text), activity.getString(R.string.retry_backup_msg));
                AppUtils.dismissDialogSafely(activity.progressDialog);
            }
        }
    }
}
