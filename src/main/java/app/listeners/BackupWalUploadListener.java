/*
 * After a task succeeds, downloads the remote file stored under the "-wal" key of driveIds into
 * the cache directory. The outcome goes to DownloadBackupListener or WalBackupFailureListener,
 * each built from this instance.
 */
package app.listeners;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.io.File;
import java.util.Map;

public final class BackupWalUploadListener implements OnSuccessListener {
    public final AccountSyncActivity activity;
    public final Context context;
    /**
     * Raw map of keys to remote ids. Only the "-wal" entry is read here, and its value must be a
     * String or the cast fails.
     */
    public final Map driveIds;
    /**
     * Not read in this class. It is public, as are backupFile, accountName and folderName, so the
     * listeners given this instance can reach them.
     */
    public final int retryCount;
    public final File backupFile;
    public final String accountName;
    public final String folderName;

    public BackupWalUploadListener(AccountSyncActivity activity, Context context, Map driveIds, int retryCount,
                                    File backupFile, String accountName, String folderName) {
        this.activity = activity;
        this.context = context;
        this.driveIds = driveIds;
        this.retryCount = retryCount;
        this.backupFile = backupFile;
        this.accountName = accountName;
        this.folderName = folderName;
    }

    @Override
    public void onSuccess(Object o) {
        File walBackupFile = new File(context.getCacheDir(), "EffectiveOne.db-wal_REMOTE");
        activity.driveClient.downloadFile(walBackupFile, (String) driveIds.get("-wal"))
                .addOnSuccessListener(new DownloadBackupListener(this))
                .addOnFailureListener(new WalBackupFailureListener(this));
    }
}
