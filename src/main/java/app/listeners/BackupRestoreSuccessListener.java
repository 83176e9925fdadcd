/*
 * Success callback for the new backup folder. For each non-null entry in the saved app data
 * listing, it queues a CopyFileTask on the drive client's executor. Each copy goes from the
 * entry's summary to the new folder's summary, with the app data name as the third argument.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import app.model.CalendarEvent;
import app.sync.CopyFileTask;
import app.sync.SyncPayload;

public final class BackupRestoreSuccessListener implements OnSuccessListener
{
    public final BackupListSuccessListener parent;

    public BackupRestoreSuccessListener(final BackupListSuccessListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess(final Object o) {
        // The result of createFolder; its summary is the copy target for every file.
        final CalendarEvent calendarEvent = (CalendarEvent)o;
        for (final CalendarEvent calendarEvent2 : (List<CalendarEvent>)this.parent.backups) {
            if (calendarEvent2 == null) {
                continue;
            }
            final BackupVersionSuccessListener parent = this.parent.parent.parent;
            final SyncPayload driveClient = parent.activity.driveClient;
            Tasks.call(driveClient.executor, new CopyFileTask(driveClient, calendarEvent2.summary, calendarEvent.summary, parent.appDataName));
        }
    }
}
