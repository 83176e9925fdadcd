/*
 * Success callback that ignores the task result. It resolves the local EffectiveOne.db database
 * file through the application instance and hands it, with the stored mode and path, to the
 * activity's syncDatabaseFile.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

public final class DatabasePathSuccessListener implements OnSuccessListener
{
    public final AccountSyncActivity activity;
    public final int mode;
    public final String path;

    public DatabasePathSuccessListener(final AccountSyncActivity activity, final int mode, final String path) {
        this.activity = activity;
        this.mode = mode;
        this.path = path;
    }

    @Override
    public final void onSuccess(final Object o) {
        // getDatabasePath only builds the path; the file does not need to exist for this call.
        this.activity.syncDatabaseFile(EffectiveOne.getInstance().getDatabasePath("EffectiveOne.db"), this.mode, this.path);
    }
}
