package app.listeners;

import android.content.DialogInterface;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

/**
 * Runs when the dialog is cancelled rather than confirmed, and passes -3 for both values to
 * onRange.
 */
public final class TimeblockCancelListener implements DialogInterface.OnCancelListener {
   public final AddNewTimeblockSettingsFragment fragment;

   public TimeblockCancelListener(AddNewTimeblockSettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      fragment.onRange(-3L, -3L);
   }
}
