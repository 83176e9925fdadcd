/*
 * Receives the list of stored backup entries and starts a restore from them. Each entry's
 * description is matched to a key for the database, its -wal and -shm companions, or a
 * backup_version marker, and the entry's summary is kept as that key's file id. If a marker
 * exists, it is downloaded to the cache first, and the restore continues in
 * AccountSyncRestoreSuccessListener, or with version 0 in AccountSyncLookupFailureListener if the
 * download fails. Without a marker, the restore starts at once with version 0. An empty or null
 * result instead goes to handleMergeResult with the local database's current version.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import app.model.CalendarEvent;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class AccountSyncRestoreListener implements OnSuccessListener {
    public final AccountListSuccessListener listListener;

    public final String backupId;

    public AccountSyncRestoreListener(AccountListSuccessListener accountListSuccessListener, String backupId) {
        listListener = accountListSuccessListener;
        this.backupId = backupId;
    }

    @Override
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        if (list != null && list.size() != 0) {
            // collect the ids of the stored database files by their suffix
            HashMap<String, String> fileIds = new HashMap<>();
            // Later entries with the same suffix overwrite earlier ones, so two entries ending in
            // .db leave only the last one's summary.
            for (CalendarEvent event : (List<CalendarEvent>) list) {
                if (event != null && event.summary != null) {
                    if (event.description.endsWith("-wal")) {
                        fileIds.put("-wal", event.summary);
                    } else if (event.description.endsWith("-shm")) {
                        fileIds.put("-shm", event.summary);
                    } else if (event.description.endsWith(".db")) {
                        fileIds.put(".db", event.summary);
                    } else if (event.description.equalsIgnoreCase("backup_version")) {
                        fileIds.put("backup_version", event.summary);
                    }
                }
            }
            if (fileIds.containsKey("backup_version") && fileIds.get("backup_version") != null) {
                // The marker goes to a fixed file in the app cache directory, and the success
                // listener reads the version from that same File object.
                File file = new File(EffectiveOne.getAppContext().getCacheDir(), "backup_version");
                listListener.syncListener.backupTask.downloadFile(file, fileIds.get("backup_version"))
                        .addOnSuccessListener(new AccountSyncRestoreSuccessListener(this, fileIds, file))
                        .addOnFailureListener(new AccountSyncLookupFailureListener(this, fileIds));
            } else {
                AccountSyncStartListener startListener = listListener.syncListener;
                // With no marker, restoreBackup is told the backup version is 0.
                AccountSyncActivity.restoreBackup(startListener.activity, fileIds, backupId, 0, startListener.backupType);
            }
        } else {
            // With nothing to restore, the local database is opened writable just to read its
            // schema version for handleMergeResult.
            int version = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, listListener.syncListener.activity)
                    .getOpenHelper().getWritableDatabase().getVersion();
            AccountSyncStartListener startListener = listListener.syncListener;
            AccountSyncActivity.handleMergeResult(startListener.activity, false, backupId, null, true, null, version, startListener.backupType);
        }
    }
}
