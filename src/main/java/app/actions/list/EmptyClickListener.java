/*
 * Dialog button listener whose click handler does nothing at all.
 */
package app.actions.list;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
