/*
 * Handles a failed folder-recreate task using the backup type and folder id passed in directly. It
 * records the error in Crashlytics and deletes that folder; unless the type is AUTO_BACKUP, it
 * also dismisses the progress dialog and shows a failure alert.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.net.UnknownHostException;

import app.bootstrap.AppUtils;

public final class FolderRecreateFailureListener implements OnFailureListener {
    public final AccountSyncActivity activity;
    public final String backupType;
    public final String folderId;

    public FolderRecreateFailureListener(AccountSyncActivity activity, String backupType, String folderId) {
        this.activity = activity;
        this.backupType = backupType;
        this.folderId = folderId;
    }

    /**
     * Example: an auto backup hitting UnknownHostException returns with no effect, while a manual
     * backup hitting the same error still records it, deletes the folder and shows the alert.
     */
    @Override
    public void onFailure(Exception e) {
        // Suppressing internet connectivity errors.
        if (!"AUTO_BACKUP".equals(backupType) || !(e instanceof UnknownHostException)) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
            activity.driveClient.deleteFolder(folderId);
            if (!"AUTO_BACKUP".equals(backupType)) {
                AppUtils.dismissDialogSafely(activity.progressDialog);
                AppUtils.showAlertDialog(activity, activity.getString(R.string.back_up_btn_text),
                        "Google Drive - Folder recreate status : Failed . Please try again later.");
            }
        }
    }
}
