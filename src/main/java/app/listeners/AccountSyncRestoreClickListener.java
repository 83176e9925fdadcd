/*
 * Dialog button handler that defers a restore step. It keeps the activity, a local file, a mode
 * code and a path from construction, and passes all four unchanged to
 * AccountSyncActivity.fetchBackupFolder on click.
 */
package app.listeners;

import android.content.DialogInterface;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.io.File;

public final class AccountSyncRestoreClickListener implements DialogInterface.OnClickListener
{
    public final AccountSyncActivity activity;
    public final File file;
    /**
     * The mode is forwarded as is; fetchBackupFolder decides what each value means.
     */
    public final int mode;
    public final String path;

    public AccountSyncRestoreClickListener(final AccountSyncActivity activity, final File file, final int mode, final String path) {
        this.activity = activity;
        this.file = file;
        this.mode = mode;
        this.path = path;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AccountSyncActivity.fetchBackupFolder(this.activity, this.file, this.mode, this.path);
    }
}
