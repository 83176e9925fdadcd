/*
 * Continues a backup once a task succeeds. The result, read as a CalendarEvent, supplies its
 * summary to uploadBackupFile, which is called for the database file named by the source
 * listener's secondaryName and for three sibling files in the same directory.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import app.model.CalendarEvent;
import app.bootstrap.AppUtils;

import java.io.File;

public final class BackupFolderSuccessListener implements OnSuccessListener {
    public final AccountSyncSuccessListener source;

    public BackupFolderSuccessListener(AccountSyncSuccessListener source) {
        this.source = source;
    }

    @Override
    public void onSuccess(Object result) {
        // Throws ClassCastException if the task yields anything but a CalendarEvent. A null result
        // or a null summary makes the method do nothing: no toast and no upload.
        CalendarEvent event = (CalendarEvent) result;
        if (event != null && event.summary != null) {
            if (!"AUTO_BACKUP".equals(source.primaryName))
                AppUtils.showShortToast(source.activity, "Google Drive - Folder creation status : Success");
            // The main file's parent directory is used to find the -wal, -shm and backup_version
            // files, so all four uploads read from one directory.
            File db = new File(source.secondaryName);
            File dbWal = new File(db.getParent(), "EffectiveOne.db-wal");
            File dbShm = new File(db.getParent(), "EffectiveOne.db-shm");
            File backupVersionFile = new File(db.getParent(), "backup_version");
            AccountSyncActivity.uploadBackupFile(source.activity, event.summary, source.tertiaryName, db, source.primaryName);
            AccountSyncActivity.uploadBackupFile(source.activity, event.summary, source.tertiaryName, dbWal, source.primaryName);
            AccountSyncActivity.uploadBackupFile(source.activity, event.summary, source.tertiaryName, dbShm, source.primaryName);
            AccountSyncActivity.uploadBackupFile(source.activity, event.summary, source.tertiaryName, backupVersionFile, source.primaryName);
        }
    }
}
