/*
 * Handles a failed backup task on behalf of an AccountSyncUploadSuccessListener and reads the
 * backup name and activity from it when the failure arrives. Failures go to Crashlytics with the
 * name as a custom key, except an automatic backup failing with UnknownHostException. Only backups
 * not named AUTO_BACKUP show an OK dialog and close the progress dialog.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.R;

import app.bootstrap.AppUtils;

import java.net.UnknownHostException;

public final class BackupFailureHandler implements OnFailureListener {
   public final AccountSyncUploadSuccessListener owner;

   @Override
   public final void onFailure(Exception exception) {
      // Automatic backups stay silent when the device is offline
      if (!"AUTO_BACKUP".equals(owner.backupName) || !(exception instanceof UnknownHostException)) {
         FirebaseCrashlytics.getInstance().recordException(exception);
         FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", owner.backupName);
         exception.printStackTrace();

         // The owner's backupName, read at failure time, decides whether the user is told.
         if (!"AUTO_BACKUP".equals(owner.backupName)) {
            AppUtils.showOkDialog(
                    owner.activity,
                    owner.activity.getString(R.string.back_up_btn_text),
                    owner.activity.getString(R.string.back_up_failed_text));
            AppUtils.dismissDialogSafely(owner.activity.progressDialog);
         }
      }
   }

   public BackupFailureHandler(AccountSyncUploadSuccessListener owner) {
      this.owner = owner;
   }
}
