package io.torlatia.effectiveone.activities;

import android.content.DialogInterface;

/**
 * Takes no action; the alert dialog closes itself when the button is pressed.
 */
public final class OkClickListener implements DialogInterface.OnClickListener {
   @Override
   public void onClick(DialogInterface dialog, int id) {}
}
