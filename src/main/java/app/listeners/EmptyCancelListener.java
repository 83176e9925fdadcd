/*
 * Dialog button handler whose onClick is empty, so pressing the button runs no app code.
 */
package app.listeners;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
