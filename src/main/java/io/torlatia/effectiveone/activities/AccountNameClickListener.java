/*
 * Signs the account out and back in through AccountSyncActivity, then closes the activity's
 * restore dialog.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;

import app.bootstrap.AppUtils;

public final class AccountNameClickListener implements View.OnClickListener {
    /**
     * Gives access to the activity that owns the restore dialog closed on click.
     */
    private final AccountSyncActivity.ButtonHandler parent;

    public AccountNameClickListener(final AccountSyncActivity.ButtonHandler bh) {
        this.parent = bh;
    }

    @Override
    public final void onClick(View view) {
        AccountSyncActivity.signOutAndSignIn(parent.activity, 12);
        AppUtils.dismissDialogSafely(parent.activity.restoreDialog);
    }
}
