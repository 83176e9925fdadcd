/*
 * Dialog button handler with an empty body; a click runs no code, so the dialog only does what it
 * does on its own.
 */
package app.listeners;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
