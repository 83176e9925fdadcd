package io.torlatia.effectiveone.repository;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * The backup has no write-ahead log, or it could not be downloaded: the database copy alone is
 * merged.
 */
public final class WalCopyFailureListener implements OnFailureListener {
    public final RestoreDatabaseListener restore;

    public WalCopyFailureListener(RestoreDatabaseListener restore) {
        this.restore = restore;
    }

    @Override
    public void onFailure(Exception e) {
        DatabaseManager.handleUploadResult(restore.context, restore.file, restore.dialog, restore.activity,
                restore.version, restore.syncPayload);
    }
}
