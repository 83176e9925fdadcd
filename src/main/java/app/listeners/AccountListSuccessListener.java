/*
 * Handles the lock-file step's result. It stores the returned name on the sync activity, then
 * picks one of three paths from the account list captured at construction. A single entry with a
 * summary is fetched from the backup store and handed to AccountSyncRestoreListener. Several
 * entries keep the first, delete the later ones not flagged allDay, and report a merge result.
 * Anything else reports a merge result with no folder.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import app.model.CalendarEvent;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Success listener for the lock file task.
 * Restores from the listed backup files when present, otherwise continues without them.
 */
public final class AccountListSuccessListener implements OnSuccessListener {

    /**
     * Parent listener whose activity, backupTask and backupType fields are read by the branches
     * below.
     */
    public final AccountSyncStartListener syncListener;
    /**
     * Raw list whose elements are cast to CalendarEvent, with index 0 taken as the folder to
     * restore or keep; a null list falls through to the last branch.
     */
    public final List accounts;

    public AccountListSuccessListener(AccountSyncStartListener syncListener, List accounts) {
        this.syncListener = syncListener;
        this.accounts = accounts;
    }

    @Override
    public final void onSuccess(Object val) {
        // The lock task's result is cast to String, so a result of any other type throws
        // ClassCastException here.
        final String dbVendorName = (String) val;
        // Set before branching, so the activity holds the name whichever path follows.
        syncListener.activity.pendingFileName = dbVendorName;

        //A single backup file in the drive: download it before restoring
        if (accounts != null && accounts.size() == 1 && ((CalendarEvent) accounts.get(0)).summary != null) {
            final String folderName = ((CalendarEvent) accounts.get(0)).summary;
            // The restore continues only on success, since no failure listener is attached to this
            // fetch.
            syncListener.backupTask.fetchFile(folderName, null)
                    .addOnSuccessListener(new AccountSyncRestoreListener(this, folderName));
        } else if (accounts != null && accounts.size() > 1) {
            final String folderName = ((CalendarEvent) accounts.get(0)).summary;
            List<String> backUpFileNames = new ArrayList<>();
            //Start from index 1 so that the first file is not included
            for (int i = 1; i < accounts.size(); i++) {
                //Only files whose flag is null or false
                if (((CalendarEvent)accounts.get(i)).allDay == null || !((CalendarEvent)accounts.get(i)).allDay) {
                    // Example: for entries [A, B with allDay true, C with allDay null], only C's
                    // summary is deleted, while A and B stay.
                    syncListener.backupTask.deleteFile(((CalendarEvent) accounts.get(i)).summary);
                }
            }
            CalendarEvent event = (CalendarEvent) accounts.get(0);
            if (accounts.get(0) != null && event.summary != null) {
                // The version comes from the writable local database and is passed along with the
                // first entry's folder name.
                int version = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, syncListener.activity)
                        .getOpenHelper().getWritableDatabase().getVersion();
                AccountSyncActivity.handleMergeResult(syncListener.activity, false, folderName, null, true, backUpFileNames, version, syncListener.backupType);
            }
        } else {
            // Reached when accounts is null or empty, or holds one entry with a null summary.
            int version = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, syncListener.activity)
                    .getOpenHelper().getWritableDatabase().getVersion();
            AccountSyncActivity.handleMergeResult(syncListener.activity, false, null, null, false, null, version, syncListener.backupType);
        }
    }

}
