/*
 * Handles a failed check for a backup lock by printing the error and reporting it to Crashlytics
 * with a log line and the backup type. For any backup type other than AUTO_BACKUP, it also shows a
 * retry alert and closes the progress dialog.
 */
package io.torlatia.effectiveone.activities;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;

import app.bootstrap.AppUtils;

public final class LockRecheckFailureListener implements OnFailureListener {

    private final AccountSyncActivity.BackupHandler parent;

    public LockRecheckFailureListener(final AccountSyncActivity.BackupHandler bh) {
        this.parent = bh;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
        FirebaseCrashlytics.getInstance().log("Checking for lock failed.");
        // The type is set as a custom key so it travels with this and later Crashlytics reports.
        FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", parent.backupType);

        // An automatic backup gets only the report; every other type shows the alert, then closes
        // the progress dialog.
        if (!"AUTO_BACKUP".equals(parent.backupType)) {
            AppUtils.showAlertDialog(parent.activity, parent.activity.getString(R.string.back_up_btn_text), parent.activity.getString(R.string.retry_backup_msg));
            AppUtils.dismissDialogSafely(parent.activity.progressDialog);
        }
    }
}
