/*
 * Does nothing on a dialog button press, so the press only closes the dialog.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
