/*
 * Dialog click listener whose onClick ignores both the dialog and the button, so a click has no
 * effect beyond the dialog's own handling.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class EmptyDialogClickListener
    implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Does nothing.
  }
}
