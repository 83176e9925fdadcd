/*
 * Handles a failed backup task by recording the exception in Crashlytics, deleting the uploaded
 * Drive file and, when a folder id was given, that folder, then calling finishBackup with the
 * backup type.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.net.UnknownHostException;

public final class BackupFailureListener implements OnFailureListener {
    public final AccountSyncActivity activity;
    public final String backupType;
    public final String fileId;
    public final String folderId;

    public BackupFailureListener(AccountSyncActivity activity, String backupType, String fileId, String folderId) {
        this.activity = activity;
        this.backupType = backupType;
        this.fileId = fileId;
        this.folderId = folderId;
    }

    /**
     * Every step is skipped only when the type is AUTO_BACKUP and the error is an
     * UnknownHostException. A manual backup failing on an unknown host, or an auto backup failing
     * any other way, still goes through every step.
     */
    @Override
    public void onFailure(Exception e) {
        // Suppressing internet connectivity errors.
        if (!"AUTO_BACKUP".equals(backupType) || !(e instanceof UnknownHostException)) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
            activity.driveClient.deleteFile(fileId);
            if (folderId != null)
                activity.driveClient.deleteFolder(folderId);
            AccountSyncActivity.finishBackup(activity, backupType);
        }
    }
}
