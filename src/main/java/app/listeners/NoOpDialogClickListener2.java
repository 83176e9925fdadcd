/*
 * Ignores dialog button clicks; an AlertDialog button given it still closes the dialog by default.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
