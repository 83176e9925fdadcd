/*
 * Dialog click listener with an empty body; no button triggers any action here.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissDialogClickListener
        implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
