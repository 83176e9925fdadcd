/*
 * Runs after a backup upload succeeds. It takes the uploaded file's id from the result and fetches
 * that file through the activity's drive client. A successful fetch goes to
 * BackupFileListSuccessListener, along with this listener and the id. A failure goes to
 * AccountSyncFailureListener with the same backup type.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import app.model.CalendarEvent;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.io.File;

public final class AccountSyncUploadSuccessListener implements OnSuccessListener {
    public final AccountSyncActivity activity;

    public final File databaseFile;

    public final int version;

    public final String backupType;

    // The names the upload listeners of the backup parts read the same values under.
    public final File backupFile;

    public final int backupVersion;

    public final String backupName;

    public AccountSyncUploadSuccessListener(AccountSyncActivity accountSyncActivity, File databaseFile, int version, String backupType) {
        activity = accountSyncActivity;
        this.databaseFile = databaseFile;
        this.version = version;
        this.backupType = backupType;
        backupFile = databaseFile;
        backupVersion = version;
        backupName = backupType;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The task result must be a CalendarEvent, or the cast throws; its summary is used as the
        // uploaded file's id.
        String fileId = ((CalendarEvent) obj).summary;
        activity.driveClient.fetchFile(fileId, null)
                .addOnSuccessListener(new BackupFileListSuccessListener(this, fileId))
                .addOnFailureListener(new AccountSyncFailureListener(activity, backupType));
    }
}
