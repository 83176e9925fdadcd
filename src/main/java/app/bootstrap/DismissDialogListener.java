/*
 * Dialog click listener that dismisses the dialog, whichever button was pressed.
 */
package app.bootstrap;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(final DialogInterface dialogInterface, final int n) {
    dialogInterface.dismiss();
  }
}
