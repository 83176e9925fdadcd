package io.torlatia.effectiveone.repository;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

/**
 * The backup's write-ahead log is downloaded next to the database copy: the restore goes on to
 * the merge.
 */
public final class WalCopyListener implements OnSuccessListener {
    public final RestoreDatabaseListener restore;
    public final File walFile;

    public WalCopyListener(RestoreDatabaseListener restore, File walFile) {
        this.restore = restore;
        this.walFile = walFile;
    }

    @Override
    public void onSuccess(Object result) {
        DatabaseManager.handleUploadResult(restore.context, restore.file, restore.dialog, restore.activity,
                restore.version, restore.syncPayload);
    }
}
