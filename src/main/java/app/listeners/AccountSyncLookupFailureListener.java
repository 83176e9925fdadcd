/*
 * Handles a failed download of the backup version file by going on with the restore anyway,
 * passing version 0. It reaches the activity and backup type through the restore listener's chain
 * of listeners.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.util.Map;

public final class AccountSyncLookupFailureListener implements OnFailureListener {
    public final AccountSyncRestoreListener restoreListener;

    public final Map fileIds;

    public AccountSyncLookupFailureListener(AccountSyncRestoreListener accountSyncRestoreListener, Map map) {
        restoreListener = accountSyncRestoreListener;
        fileIds = map;
    }

    @Override
    public final void onFailure(Exception exc) {
        AccountSyncStartListener startListener = restoreListener.listListener.syncListener;
        // The collected file ids and backup id are passed through as they are; only the version
        // argument differs from the success path.
        AccountSyncActivity.restoreBackup(startListener.activity, fileIds, restoreListener.backupId, 0, startListener.backupType);
    }
}
