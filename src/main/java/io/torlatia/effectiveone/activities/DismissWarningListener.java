/*
 * Empty click handler for a warning button; pressing it just lets the dialog close.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class DismissWarningListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
