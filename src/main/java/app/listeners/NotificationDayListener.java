/*
 * Click handler for a weekday choice in a settings dialog. The label's TYPE tag picks which
 * setting changes: START_DAY_OF_WEEK sets startDayChanged and updates the start-day config, while
 * WEEKPLAN_NOTIFICATION_DAY updates the week planning day config. Both pass updateConfig the
 * target view's ID and TYPE tags and the radio button's ID tag and text. The dialog is dismissed
 * after either branch.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

public final class NotificationDayListener implements View.OnClickListener {
   public final PreferenceSettingsActivity activity;
   public final MaterialTextView label;
   public final MaterialRadioButton radioButton;
   public final AlertDialog dialog;

   @Override
   public final void onClick(View view) {
      // The label needs a TYPE tag. A missing tag throws NullPointerException from toString before
      // anything is saved.
      if ("START_DAY_OF_WEEK".equals(label.getTag(R.id.TYPE).toString())) {
         // Only this branch raises the flag, and the week planning branch leaves it as it was.
         activity.startDayChanged = true;
         activity.updateConfig(
                 activity.startDayValue.getTag(R.id.ID).toString(),
                 radioButton.getTag(R.id.ID).toString(),
                 radioButton.getText().toString(),
                 activity.startDayValue.getTag(R.id.TYPE).toString(),
                 null);
      } else if ("WEEKPLAN_NOTIFICATION_DAY".equals(label.getTag(R.id.TYPE).toString())) {
         activity.updateConfig(
                 activity.weekPlanningDayValue.getTag(R.id.ID).toString(),
                 radioButton.getTag(R.id.ID).toString(),
                 radioButton.getText().toString(),
                 activity.weekPlanningDayValue.getTag(R.id.TYPE).toString(),
                 null);
      }
      // Also reached for any other TYPE value, so an unknown type closes the dialog without
      // saving.
      AppUtils.dismissDialogSafely(dialog);
   }

   public NotificationDayListener(PreferenceSettingsActivity activity, MaterialTextView view, MaterialRadioButton button, AlertDialog dialog) {
      this.activity = activity;
      this.label = view;
      this.radioButton = button;
      this.dialog = dialog;
   }
}
