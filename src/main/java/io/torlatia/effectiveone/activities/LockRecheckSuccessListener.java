package io.torlatia.effectiveone.activities;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;

import app.bootstrap.AppUtils;
import app.model.CalendarEvent;

/**
 * Continues a backup when no lock is found on Drive, and abandons it when one is.
 * It is heard on the Drive thread, so its wait does not hold the screen; its alerts go to the
 * main thread.
 */
public final class LockRecheckSuccessListener implements OnSuccessListener {

    private final AccountSyncActivity.BackupHandler parent;

    public LockRecheckSuccessListener(final AccountSyncActivity.BackupHandler bh) {
        this.parent = bh;
    }

    @Override
    public final void onSuccess(Object result) {
        CalendarEvent googleDriveEvent = (CalendarEvent) result;
        // A null event or one without a summary means there is no lock, so the backup proceeds by
        // creating the app data folder.
        if (googleDriveEvent == null || googleDriveEvent.summary == null) {
            AccountSyncActivity.createAppDataFolder(parent.activity, parent.backupTask, parent.backupType);
        } else {
            // A lock is present: wait, then report that the backup is locked
            try {
                // This blocks the calling thread for 4.5 seconds. The lock is not checked again
                // afterwards.
                Thread.sleep(4500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().log("Waiting for lock interupted or timed out.");
                FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", parent.backupType);
                // On interruption, manual backups get this retry alert and then the locked alert
                // below.
                if (!"AUTO_BACKUP".equals(parent.backupType)) {
                    parent.activity.runOnUiThread(() -> {
                        AppUtils.showAlertDialog(parent.activity, parent.activity.getString(R.string.back_up_btn_text), parent.activity.getString(R.string.retry_backup_msg));
                        AppUtils.dismissDialogSafely(parent.activity.progressDialog);
                    });
                }
            }
            FirebaseCrashlytics.getInstance().log("Lock not released after 2 retry, existing back up.");
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", parent.backupType);
            // Reached whenever a lock was found, so the backup always ends here. The {0}
            // placeholder in the message is filled with 15.
            if (!"AUTO_BACKUP".equals(parent.backupType)) {
                parent.activity.runOnUiThread(() -> {
                    AppUtils.dismissDialogSafely(parent.activity.progressDialog);
                    AppUtils.showAlertDialog(parent.activity, parent.activity.getString(R.string.back_up_btn_text), parent.activity.getString(R.string.retry_backup_locked_msg).replace("{0}", String.valueOf(15)));
                });
            }
        }
    }
}
