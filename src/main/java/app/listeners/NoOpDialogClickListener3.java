/*
 * Dialog button handler that ignores the press and leaves the dialog's own behavior unchanged.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpDialogClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //Do nothing
    }

}
