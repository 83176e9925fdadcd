/*
 * Handles a failed folder-creation task: records the error in Crashlytics and deletes the folder
 * named by the source listener's tertiaryName. For a non-auto backup, it also closes the progress
 * dialog and shows a failure alert.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;

import java.net.UnknownHostException;

import app.bootstrap.AppUtils;

public final class FolderCreateFailureListener implements OnFailureListener {
    public final AccountSyncSuccessListener source;

    public FolderCreateFailureListener(AccountSyncSuccessListener source) {
        this.source = source;
    }

    /**
     * An AUTO_BACKUP failure caused by UnknownHostException is dropped. Any other AUTO_BACKUP
     * failure is recorded and cleaned up but shows the user no dialog.
     */
    @Override
    public void onFailure(Exception e) {
        // Suppressing internet connectivity errors.
        if (!"AUTO_BACKUP".equals(source.primaryName) || !(e instanceof UnknownHostException)) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", source.primaryName);
            source.activity.driveClient.deleteFolder(source.tertiaryName);
            if (!"AUTO_BACKUP".equals(source.primaryName)) {
                AppUtils.dismissDialogSafely(source.activity.progressDialog);
                AppUtils.showAlertDialog(source.activity, source.activity.getString(R.string.back_up_btn_text),
                        "Google Drive - Folder creation status : Failed . Please try again later.");
            }
        }
    }
}
