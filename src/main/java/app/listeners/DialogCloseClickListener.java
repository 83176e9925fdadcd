/*
 * Click handler that closes the given AlertDialog through AppUtils.dismissDialogSafely instead of
 * calling dismiss directly.
 */
package app.listeners;

import android.view.View;

import app.bootstrap.AppUtils;

public final class DialogCloseClickListener implements View.OnClickListener
{
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogCloseClickListener(final androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        AppUtils.dismissDialogSafely(this.dialog);
    }
}
