/*
 * Success callback that starts the backup check chain only after the backup_version file is
 * written. It stops if the result or its summary is null, or if the local file has any name other
 * than backup_version (case ignored). Otherwise it lists the app data folder and passes the
 * listing to BackupCheckListener, with BackupStepFailureListener attached for failures.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.io.File;

import app.model.CalendarEvent;

public final class BackupVersionSuccessListener implements OnSuccessListener
{
    /**
     * The activity and these names are read later by the chained listeners through their parent
     * fields.
     */
    public final String appDataName;
    public final AccountSyncActivity activity;
    public final String backupName;
    public final String backupSuffix;
    public final File file;

    public BackupVersionSuccessListener(final AccountSyncActivity activity, final File file, final String appDataName, final String backupName, final String backupSuffix) {
        this.activity = activity;
        this.file = file;
        this.appDataName = appDataName;
        this.backupName = backupName;
        this.backupSuffix = backupSuffix;
    }

    @Override
    public final void onSuccess(final Object o) {
        final CalendarEvent calendarEvent = (CalendarEvent)o;
        if (calendarEvent == null || calendarEvent.summary == null || !this.file.getName().equalsIgnoreCase("backup_version")) {
            return;
        }
        this.activity.driveClient.queryFiles(this.appDataName, EffectiveOne.getInstance().getString(R.string.app_name) + "_APP_DATA").addOnSuccessListener(new BackupCheckListener(this, calendarEvent)).addOnFailureListener(new BackupStepFailureListener(this));
    }
}
