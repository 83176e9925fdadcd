/*
 * Handles a failed download of the main database file. An auto backup that failed with
 * UnknownHostException stops at once. Any other failure records the exception and backup type to
 * Crashlytics, then reports a merge result that carries the backup file name and the current local
 * schema version.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.net.UnknownHostException;

/**
 * Failure listener for the main db file download.
 * Records the failure and proceeds with the local db.
 */
public final class BackupFailureListener4 implements OnFailureListener {
    public final AccountSyncActivity activity;
    public final String backupType;
    public final String backupFileName;

    public BackupFailureListener4(AccountSyncActivity activity, String backupType, String backupFileName) {
        this.activity = activity;
        this.backupType = backupType;
        this.backupFileName = backupFileName;
    }

    @Override
    public final void onFailure(Exception exception) {
        //Auto backups without a network connection are skipped
        if ("AUTO_BACKUP".equals(backupType) && exception instanceof UnknownHostException) {
            return;
        } else {
            // The custom key is set before recordException, so it is attached to that report.
            FirebaseCrashlytics.getInstance().setCustomKey("Main db file not found in GDRIVE, proceed with full back up from local.", ".db");
        }
        FirebaseCrashlytics.getInstance().recordException(exception);

        FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);

        // The schema version is read from the opened writable local database.
        int version = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, activity)
                .getOpenHelper().getWritableDatabase().getVersion();
        // Reports no merge and no change log, with the following flag set to true and no file
        // list.
        AccountSyncActivity.handleMergeResult(activity, false, backupFileName, null, true, null, version, backupType);

    }
}
