package app.listeners;

import android.content.DialogInterface;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

/**
 * Drive holds partial data and the user declined to back up: the backup stops and no upload
 * starts afterwards.
 */
public final class ForceBackupCancelListener implements DialogInterface.OnClickListener {
    public final AccountSyncActivity activity;
    public final String backupType;

    public ForceBackupCancelListener(AccountSyncActivity activity, String backupType) {
        this.activity = activity;
        this.backupType = backupType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.backupInProgress.set(true);
        AppUtils.dismissDialogSafely(activity.progressDialog);
    }
}
