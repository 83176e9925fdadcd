/*
 * Success callback for an earlier Drive task that starts the next backup step. It asks the
 * activity's drive client to create a folder named from the app name resource plus the _APP_DATA
 * suffix. A successful result goes to BackupFolderSuccessListener and a failure goes to
 * FolderCreateFailureListener. Both receive this listener so they can read its activity and names.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

public final class AccountSyncSuccessListener implements OnSuccessListener
{
    public final AccountSyncActivity activity;
    /**
     * These three name fields are not read here; they are kept for the chained listeners that
     * receive this instance.
     */
    public final String primaryName;
    public final String secondaryName;
    public final String tertiaryName;

    public AccountSyncSuccessListener(final AccountSyncActivity activity, final String primaryName, final String secondaryName, final String tertiaryName) {
        this.activity = activity;
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
        this.tertiaryName = tertiaryName;
    }

    @Override
    public final void onSuccess(final Object o) {
        this.activity.driveClient.createFolder(EffectiveOne.getInstance().getString(R.string.app_name) + "_APP_DATA").addOnSuccessListener(new BackupFolderSuccessListener(this)).addOnFailureListener(new FolderCreateFailureListener(this));
    }
}
