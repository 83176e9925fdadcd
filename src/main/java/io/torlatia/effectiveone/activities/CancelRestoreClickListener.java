/*
 * Handles the cancel tap on the restore prompt by reaching that dialog through the button
 * handler's activity.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;

import app.bootstrap.AppUtils;

/**
 * Only closes the restore dialog. No sync is started here.
 */
public final class CancelRestoreClickListener implements View.OnClickListener {

    /**
     * The dialog is read from this handler at click time, so a dialog created after construction
     * is still the one dismissed.
     */
    private final AccountSyncActivity.ButtonHandler parent;

    public CancelRestoreClickListener(final AccountSyncActivity.ButtonHandler bh) {
        this.parent = bh;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.dismissDialogSafely(parent.activity.restoreDialog);
    }
}
