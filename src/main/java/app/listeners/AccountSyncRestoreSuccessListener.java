/*
 * Continues a restore once the backup version marker has downloaded. It reads an integer from the
 * cached marker file and passes it, with the collected file ids, backup id and backup type, to
 * AccountSyncActivity.restoreBackup. It is the success branch paired with
 * AccountSyncLookupFailureListener.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.io.File;
import java.util.Map;

public final class AccountSyncRestoreSuccessListener implements OnSuccessListener {
    public final AccountSyncRestoreListener restoreListener;

    public final Map fileIds;

    public final File versionFile;

    public AccountSyncRestoreSuccessListener(AccountSyncRestoreListener accountSyncRestoreListener, Map map, File file) {
        restoreListener = accountSyncRestoreListener;
        fileIds = map;
        versionFile = file;
    }

    @Override
    public final void onSuccess(Object obj) {
        AccountSyncActivity.restoreBackup(restoreListener.listListener.syncListener.activity, fileIds, restoreListener.backupId,
                AppUtils.readIntFromFile(versionFile), restoreListener.listListener.syncListener.backupType);
    }
}
