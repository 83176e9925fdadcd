package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

public final class DownloadBackupListener implements OnSuccessListener<Void> {

    public DownloadBackupListener(BackupWalUploadListener backupWalUploadListener) {
        this.params = backupWalUploadListener;
    }

    public final BackupWalUploadListener params;

    @Override
    public final void onSuccess(Void aVoid) {
        // Sends the cached -shm copy to the drive id stored under "-shm". Success starts the
        // merge, and failure goes to BackupFailureListener.
        File dbFile = new File(params.context.getCacheDir(), "EffectiveOne.db-shm_REMOTE");
        params.activity.driveClient.uploadFile(dbFile, (String) params.driveIds.get("-shm"))
                .addOnSuccessListener(new MergeDatabaseSuccessListener(this))
                .addOnFailureListener(new BackupFailureListener(this));
    }
}
