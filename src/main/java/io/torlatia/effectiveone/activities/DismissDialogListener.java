/*
 * Dialog button listener that does nothing, so pressing the button only closes the dialog.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
