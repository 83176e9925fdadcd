/*
 * Receives the list of remote backup files and decides how to upload the local backup. When the
 * list is null or holds fewer than one or more than four entries, it uploads four files: the
 * database, its -wal and -shm companions, and a freshly written version file. Otherwise it deletes
 * each listed remote file by its summary. A BackupFileSuccessListener per file then uploads the
 * replacement, so each upload starts only after its delete succeeds.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import app.model.CalendarEvent;
import app.bootstrap.AppUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class BackupFileListSuccessListener implements OnSuccessListener {
   public final AccountSyncUploadSuccessListener owner;
   public final String backupType;

   @Override
   public final void onSuccess(Object result) {
      // Unchecked cast: a result that is not a List throws ClassCastException here.
      List fileList = (List) result;

      // Without one to four existing remote parts, upload every part fresh
      if (fileList == null || fileList.size() != 1 && fileList.size() != 2 && fileList.size() != 3 && fileList.size() != 4) {
         AccountSyncActivity.uploadBackupFile(
                 owner.activity,
                 backupType,
                 null,
                 owner.backupFile,
                 owner.backupName);
         AccountSyncActivity.uploadBackupFile(
                 owner.activity,
                 backupType,
                 null,
                 new File(owner.backupFile.getPath() + "-wal"),
                 owner.backupName);
         AccountSyncActivity.uploadBackupFile(
                 owner.activity,
                 backupType,
                 null,
                 new File(owner.backupFile.getPath() + "-shm"),
                 owner.backupName);
         // The version file is written into the backup's parent directory before its upload call
         // starts.
         AccountSyncActivity.uploadBackupFile(
                 owner.activity,
                 backupType,
                 null,
                 AppUtils.writeBackupVersionFile(owner.backupFile.getParent(), owner.backupVersion),
                 owner.backupName);
      } else {
         Iterator iterator = fileList.iterator();

         while (iterator.hasNext()) {
            CalendarEvent file = (CalendarEvent) iterator.next();

            // Entries that are null or have no summary are skipped, so they are neither deleted
            // nor uploaded again.
            if (file != null && file.summary != null) {
               owner.activity.driveClient
                       .deleteFile(file.summary)
                       .addOnSuccessListener(new BackupFileSuccessListener(this, file));
            }
         }
      }
   }

   public BackupFileListSuccessListener(AccountSyncUploadSuccessListener owner, String backupType) {
      this.owner = owner;
      this.backupType = backupType;
   }
}
