/*
 * Dialog click listener with an empty body; pressing the button only closes the dialog.
 */
package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
