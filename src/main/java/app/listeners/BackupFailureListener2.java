/*
 * Failure callback for a backup run. Apart from the offline case below, it logs the exception and
 * the backup type to Crashlytics and deletes the folder the run was writing. For manual backups it
 * also closes the progress dialog and shows an alert with the failed status.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.net.UnknownHostException;

import app.bootstrap.AppUtils;

public final class BackupFailureListener2 implements OnFailureListener
{
    public final AccountSyncActivity activity;
    public final String backupType;
    public final String folderName;

    public BackupFailureListener2(final AccountSyncActivity activity, final String backupType, final String folderName) {
        this.activity = activity;
        this.backupType = backupType;
        this.folderName = folderName;
    }

    @Override
    public final void onFailure(final Exception ex) {
        // Automatic backups fail silently when the device is offline
        if ("AUTO_BACKUP".equals(this.backupType) && ex instanceof UnknownHostException) {
            return;
        }
        FirebaseCrashlytics.getInstance().recordException(ex);
        FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", this.backupType);
        // Every failure that gets past the offline check deletes this folder, for automatic and
        // manual runs alike.
        this.activity.driveClient.deleteFolder(this.folderName);
        // Only non-automatic types touch the UI, so failures of automatic backups produce no
        // dialog for the user.
        if (!"AUTO_BACKUP".equals(this.backupType)) {
            AppUtils.dismissDialogSafely(this.activity.progressDialog);
            final AccountSyncActivity activity = this.activity;
            AppUtils.showAlertDialog(activity, activity.getString(R.string.back_up_btn_text), "Google Drive - Folder recreate status : Failed . Please try again later.");
        }
    }
}
