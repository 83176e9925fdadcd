/*
 * Dialog button handler whose onClick does nothing, so a press has no effect beyond what the
 * dialog itself does.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // no need to do anything
    }
}
