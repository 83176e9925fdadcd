package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Cleans up after a failed remote delete.
 */
public final class RemoteDeleteFailureListener implements OnFailureListener {
    public final SearchResultsAdapter source;

    public RemoteDeleteFailureListener(SearchResultsAdapter source) {
        this.source = source;
    }

    @Override
    public void onFailure(Exception e) {
        // Deletes the folder named by the backup listener's backupName.
        source.backupListener.activity.driveClient.deleteFolder(source.backupListener.backupName);
    }
}
