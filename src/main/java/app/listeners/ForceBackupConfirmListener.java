package app.listeners;

import android.content.DialogInterface;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.io.File;

/**
 * Drive holds partial data and the user chose to back up anyway: the backup goes on with the app
 * data folder and the local database.
 */
public final class ForceBackupConfirmListener implements DialogInterface.OnClickListener {
    public final AccountSyncActivity activity;
    public final File databasePath;
    public final int requestCode;
    public final String backupType;

    public ForceBackupConfirmListener(AccountSyncActivity activity, File databasePath, int requestCode, String backupType) {
        this.activity = activity;
        this.databasePath = databasePath;
        this.requestCode = requestCode;
        this.backupType = backupType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AccountSyncActivity.fetchBackupFolder(activity, databasePath, requestCode, backupType);
    }
}
