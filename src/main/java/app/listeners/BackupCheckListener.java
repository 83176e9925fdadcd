/*
 * Success callback that inspects the listing of the app data folder and then prunes or rotates
 * backups. With fewer than four entries, it deletes the app data item; if a backup folder name is
 * set, it also looks up the backup folder for BackupFolderCheckListener. With exactly four
 * entries, it finds the backup folder and passes the current list to BackupListSuccessListener. In
 * every case it then reports success to the activity with the backup suffix.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.util.List;

import app.model.CalendarEvent;
import app.sync.FindFolderTask;
import app.sync.SyncPayload;

public final class BackupCheckListener implements OnSuccessListener
{
    public final CalendarEvent backupInfo;
    public final BackupVersionSuccessListener parent;

    public BackupCheckListener(final BackupVersionSuccessListener parent, final CalendarEvent backupInfo) {
        this.parent = parent;
        this.backupInfo = backupInfo;
    }

    @Override
    public final void onSuccess(final Object o) {
        final List list = (List)o;
        // A null list, or one with more than four entries, skips both branches but still reaches
        // the success report below.
        if (list != null && list.size() < 4) {
            final BackupVersionSuccessListener parent = this.parent;
            parent.activity.driveClient.deleteFile(parent.appDataName);
            if (this.parent.backupName != null) {
                this.parent.activity.driveClient.queryFiles(null, EffectiveOne.getInstance().getString(R.string.app_name) + "_APP_DATA-backup").addOnSuccessListener(new BackupFolderCheckListener(this)).addOnFailureListener(new RemoteDeleteFailureListener(this));
            }
        }
        else if (list != null && list.size() == 4) {
            final SyncPayload driveClient = this.parent.activity.driveClient;
            final String backupFolderName = EffectiveOne.getInstance().getString(R.string.app_name) + "_APP_DATA-backup";
            Tasks.call(driveClient.executor, new FindFolderTask(driveClient, backupFolderName)).addOnSuccessListener(new BackupListSuccessListener(this, list));
        }
        // The Drive calls above return tasks, so this report runs as soon as they are started, not
        // after they finish.
        final BackupVersionSuccessListener parent3 = this.parent;
        AccountSyncActivity.onBackupSuccess((AccountSyncActivity)parent3.activity, parent3.backupSuffix);
    }
}
