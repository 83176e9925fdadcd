/*
 * Success callback that clears the previous backup folder's contents and then recreates the
 * folder. Each entry in the received list is deleted by its summary field; a null or empty list
 * deletes nothing. The backup folder is then created, and BackupRestoreSuccessListener copies the
 * saved files into it.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.Iterator;
import java.util.List;

import app.model.CalendarEvent;

public final class BackupListSuccessListener implements OnSuccessListener
{
    /**
     * The app data listing captured by BackupCheckListener, kept for the later copy step.
     */
    public final List backups;
    public final BackupCheckListener parent;

    public BackupListSuccessListener(final BackupCheckListener parent, final List backups) {
        this.parent = parent;
        this.backups = backups;
    }

    @Override
    public final void onSuccess(final Object o) {
        final List list = (List)o;
        if (list != null && list.size() > 0) {
            final Iterator<Object> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.parent.parent.activity.driveClient.deleteFile(((CalendarEvent)iterator.next()).summary);
            }
        }
        this.parent.parent.activity.driveClient.createFolder(EffectiveOne.getInstance().getString(R.string.app_name) + "_APP_DATA-backup").addOnSuccessListener(new BackupRestoreSuccessListener(this));
    }
}
