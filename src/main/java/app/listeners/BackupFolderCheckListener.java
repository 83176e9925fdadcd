/*
 * Success callback for the lookup of the backup folder. With exactly four results, it queues a
 * RenameFolderTask on the drive client's executor, passing null as the first name and the app data
 * folder name as the second. With any other count, or a null list, it deletes the folder named
 * backupName.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.List;

import app.sync.RenameFolderTask;
import app.sync.SyncPayload;

public final class BackupFolderCheckListener implements OnSuccessListener
{
    public final BackupCheckListener parent;

    public BackupFolderCheckListener(final BackupCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess(final Object o) {
        final BackupCheckListener parent = this.parent;
        final List list = (List)o;
        // Four is the same count BackupCheckListener uses to choose its branch.
        if (list != null && list.size() == 4) {
            final SyncPayload driveClient = parent.parent.activity.driveClient;
            final String folderName = EffectiveOne.getInstance().getString(R.string.app_name) + "_APP_DATA";
            Tasks.call(driveClient.executor, new RenameFolderTask(driveClient, null, folderName));
        }
        else {
            final BackupVersionSuccessListener parent2 = parent.parent;
            parent2.activity.driveClient.deleteFolder(parent2.backupName);
        }
    }
}
