/*
 * Dialog button handler with an empty body; a press triggers no extra action.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpCancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //Do nothing
    }

}
