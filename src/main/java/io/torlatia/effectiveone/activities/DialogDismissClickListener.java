/*
 * Click listener that closes the given dialog through AppUtils.dismissDialogSafely; the backup
 * interval picker uses it for its cancel button.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

/**
 * Listener to dismiss popup
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AppUtils.dismissDialogSafely(dialog);
    }
}
