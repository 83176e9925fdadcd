/*
 * Handles a failed download of the wal log backup. An auto backup that failed with
 * UnknownHostException stops at once. Any other failure is logged to Crashlytics, then merged
 * through a DatabaseMerger built from the local database and the upload listener's retry count,
 * backup file and account name. The change log and merged version are then reported.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;
import app.merge.DatabaseMerger;

import java.net.UnknownHostException;

/**
 * Failure listener for the get wal log backup task.
 * Completes the merge using the available files.
 */
public final class WalBackupFailureListener implements OnFailureListener {

    public final BackupWalUploadListener backupParams;

    public WalBackupFailureListener(BackupWalUploadListener backupParams) {
        this.backupParams = backupParams;
    }

    @Override
    public final void onFailure(Exception exception) {
        //Auto backups without a network connection are skipped
        if ("AUTO_BACKUP".equals(backupParams.accountName) && exception instanceof UnknownHostException) {
            return;
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("File not found in GDRIVE, proceed with available files.", "-wal");
        }
        FirebaseCrashlytics.getInstance().recordException(exception);

        FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupParams.accountName);

        DatabaseMerger merger = new DatabaseMerger(EffectiveOne.getAppContext(),
                DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, backupParams.activity),
                backupParams.retryCount, backupParams.backupFile, backupParams.accountName);
        //Merge with the available files
        String changeLog = merger.performMerge(false);
        // Reports merged as true with the folder name and change log, whereas
        // BackupFailureListener4 reports false with the local version.
        AccountSyncActivity.handleMergeResult(backupParams.activity, true, backupParams.folderName, changeLog, false, null, merger.mergedVersion, backupParams.accountName);

    }
}
