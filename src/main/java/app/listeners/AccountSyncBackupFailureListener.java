/*
 * Handles a failed backup task from the Google Play services Tasks API for the account sync
 * screen. Unless an automatic backup failed with UnknownHostException, the failure is sent to
 * Crashlytics with the backup type as a custom key and printed. Backups of any type other than
 * AUTO_BACKUP also show an OK dialog and close the activity's progress dialog.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import app.bootstrap.AppUtils;

import java.net.UnknownHostException;

public final class AccountSyncBackupFailureListener implements OnFailureListener {
   public final AccountSyncActivity activity;
   /**
    * The value AUTO_BACKUP hides the offline failure case and every dialog from the user.
    */
   public final String backupType;

   @Override
   public final void onFailure(Exception exception) {
      // Automatic backups stay silent when the device is offline
      if (!"AUTO_BACKUP".equals(backupType) || !(exception instanceof UnknownHostException)) {
         FirebaseCrashlytics.getInstance().recordException(exception);
         FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
         exception.printStackTrace();

         // An automatic backup that fails for another reason is still logged, but the user sees
         // nothing.
         if (!"AUTO_BACKUP".equals(backupType)) {
            AppUtils.showOkDialog(
                    activity,
                    activity.getString(R.string.back_up_btn_text),
                    activity.getString(R.string.back_up_failed_text));
            // The progress dialog is closed after the error dialog is shown, whichever button the
            // user later taps.
            AppUtils.dismissDialogSafely(activity.progressDialog);
         }
      }
   }

   public AccountSyncBackupFailureListener(AccountSyncActivity activity, String backupType) {
      this.activity = activity;
      this.backupType = backupType;
   }
}
