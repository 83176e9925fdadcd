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
        // Fetches the remote -shm part (drive id under "-shm") into the cache. Success starts the
        // merge; failure merges with the parts already fetched, as a missing -wal does.
        File dbFile = new File(params.context.getCacheDir(), "EffectiveOne.db-shm_REMOTE");
        params.activity.driveClient.downloadFile(dbFile, (String) params.driveIds.get("-shm"))
                .addOnSuccessListener(new MergeDatabaseSuccessListener(this))
                .addOnFailureListener(new WalBackupFailureListener(params));
    }
}
