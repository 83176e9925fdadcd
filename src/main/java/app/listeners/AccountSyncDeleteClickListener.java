/*
 * Dialog button handler that passes its stored activity and folder name to
 * AccountSyncActivity.finishBackup when pressed. The button index is ignored, so any button wired
 * to this handler makes the same call.
 */
package app.listeners;

import android.content.DialogInterface;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

public final class AccountSyncDeleteClickListener implements DialogInterface.OnClickListener
{
    public final AccountSyncActivity activity;
    public final String folderName;

    public AccountSyncDeleteClickListener(final AccountSyncActivity activity, final String folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AccountSyncActivity.finishBackup(this.activity, this.folderName);
    }
}
