/*
 * Dialog click listener with an empty body; clicking any button does nothing here.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpDialogClickListener
        implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
