/*
 * Click handler on a radio option inside a weekday dialog. The TYPE tag on the label selects the
 * setting: START_DAY_OF_WEEK raises startDayChanged and writes the start-day config, and
 * WEEKPLAN_NOTIFICATION_DAY writes the week planning day config. updateConfig receives the setting
 * view's ID and TYPE tags along with the button's ID tag and text. Afterwards the dialog is
 * dismissed.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

public final class WeekdayOptionListener implements View.OnClickListener {
   public final PreferenceSettingsActivity activity;
   public final MaterialTextView label;
   public final MaterialRadioButton radioButton;
   public final AlertDialog dialog;

   @Override
   public final void onClick(View view) {
      // If the label has no TYPE tag, toString throws NullPointerException and nothing is saved or
      // dismissed.
      if ("START_DAY_OF_WEEK".equals(label.getTag(R.id.TYPE).toString())) {
         // Raised only here. Choosing a week planning day leaves its previous value in place.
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
      // Unconditional: a TYPE matching neither branch still closes the dialog, with no config
      // written.
      AppUtils.dismissDialogSafely(dialog);
   }

   public WeekdayOptionListener(PreferenceSettingsActivity activity, MaterialTextView view, MaterialRadioButton button, AlertDialog dialog) {
      this.activity = activity;
      this.label = view;
      this.radioButton = button;
      this.dialog = dialog;
   }
}
