/*
 * On a failed backup step, deletes the file and, if one is set, the folder held by the source
 * listener, then calls finishBackup. Unlike BackupFailureListener, it records nothing and filters
 * no exception type.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

public final class BackupStepFailureListener implements OnFailureListener {
    public final BackupVersionSuccessListener source;

    public BackupStepFailureListener(BackupVersionSuccessListener source) {
        this.source = source;
    }

    @Override
    public void onFailure(Exception e) {
        source.activity.driveClient.deleteFile(source.appDataName);
        if (source.backupName != null)
            source.activity.driveClient.deleteFolder(source.backupName);
        AccountSyncActivity.finishBackup(source.activity, source.backupSuffix);
    }
}
