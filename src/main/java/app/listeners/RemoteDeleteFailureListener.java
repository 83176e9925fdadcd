/*
 * On failure, deletes the folder named by the parent listener's backupName through the driveClient
 * of source.parent.activity. The exception itself is not recorded.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class RemoteDeleteFailureListener implements OnFailureListener {
    public final BackupCheckListener source;

    public RemoteDeleteFailureListener(BackupCheckListener source) {
        this.source = source;
    }

    @Override
    public void onFailure(Exception e) {
        source.parent.activity.driveClient.deleteFolder(source.parent.backupName);
    }
}
