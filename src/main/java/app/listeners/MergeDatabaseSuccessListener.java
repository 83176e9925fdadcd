/*
 * Runs once the remote -shm part is downloaded: opens the local database, merges the fetched
 * remote copy into it through DatabaseMerger, and reports the result and merged version to
 * AccountSyncActivity. Any exception while opening, merging or reporting is logged to Crashlytics,
 * tagged with the account name, and the backup is finished instead of reported.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;
import app.merge.DatabaseMerger;

public final class MergeDatabaseSuccessListener implements OnSuccessListener<Void> {

    public final DownloadBackupListener parent;

    public MergeDatabaseSuccessListener(DownloadBackupListener downloadBackupListener) {
        this.parent = downloadBackupListener;
    }

    @Override
    public final void onSuccess(Void aVoid) {
        // Merge the downloaded remote database into the local one
        try {
            // Retry count, backup file and account name come through the chain parent.params, that
            // is, the BackupWalUploadListener held by DownloadBackupListener.
            DatabaseMerger databaseMerger = new DatabaseMerger(EffectiveOne.getContext(),
                    DatabaseManager.getDatabase(EffectiveOne.getContext(), false, null, null, parent.params.activity),
                    parent.params.retryCount,
                    parent.params.backupFile,
                    parent.params.accountName);
            String mergeResult = databaseMerger.performMerge(false);
            AccountSyncActivity.handleMergeResult(parent.params.activity,
                    true,
                    parent.params.folderName,
                    mergeResult, false,
                    null, databaseMerger.mergedVersion, parent.params.accountName);
        } catch (Exception e) {
            e.printStackTrace();
            // The account name is set as BACK_UP_TYPE before recordException, so the recorded
            // crash carries it.
            FirebaseCrashlytics.getInstance()
                    .log("Error occurred while merging database");
            FirebaseCrashlytics.getInstance()
                    .setCustomKey("BACK_UP_TYPE", parent.params.accountName);
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
            // On failure, finishBackup is the only follow-up; handleMergeResult is not called.
            AccountSyncActivity.finishBackup(parent.params.activity, parent.params.accountName);
        }
    }
}
