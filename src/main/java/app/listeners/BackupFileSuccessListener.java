/*
 * Runs after one remote backup file has been deleted and uploads the matching local file in its
 * place. The remote file's description picks the local file by suffix. The path, version, activity
 * and name come from the AccountSyncUploadSuccessListener, reached through the owning list
 * listener.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import app.model.CalendarEvent;
import app.bootstrap.AppUtils;

import java.io.File;

public final class BackupFileSuccessListener implements OnSuccessListener {
   public final BackupFileListSuccessListener owner;
   public final CalendarEvent file;

   @Override
   public final void onSuccess(Object result) {
      File fileToUpload = null;

      // Pick the local file that matches the remote backup part
      if (file.description != null && file.description.endsWith("-wal")) {
         fileToUpload = new File(owner.owner.backupFile.getPath() + "-wal");
      } else if (file.description != null && file.description.endsWith("-shm")) {
         fileToUpload = new File(owner.owner.backupFile.getPath() + "-shm");
      } else if (file.description != null && file.description.endsWith(".db")) {
         fileToUpload = owner.owner.backupFile;
      } else if (file.description != null && file.description.equalsIgnoreCase("backup_version")) {
         fileToUpload = AppUtils.writeBackupVersionFile(owner.owner.backupFile.getParent(), owner.owner.backupVersion);
      }

      // A null description, or one matching no case, leaves fileToUpload null, and null is passed
      // on here.
      AccountSyncActivity.uploadBackupFile(
              owner.owner.activity,
              owner.backupType,
              null,
              fileToUpload,
              owner.owner.backupName);
   }

   public BackupFileSuccessListener(BackupFileListSuccessListener owner, CalendarEvent file) {
      this.owner = owner;
      this.file = file;
   }
}
