/*
 * Dialog click listener with an empty body, so a click has no effect of its own.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CancelDialogClickListener
        implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //intentionally left blank
    }
}
