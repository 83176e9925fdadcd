/*
 * Click handler for one radio option in a day-picker dialog. The label's TYPE tag routes the
 * choice: START_DAY_OF_WEEK flags startDayChanged and updates the start-day setting, and
 * WEEKPLAN_NOTIFICATION_DAY updates the week planning day setting. updateConfig gets the setting
 * view's ID and TYPE tags and the option's ID tag and label text. The dialog is closed at the end.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

public final class WeekplanDayListener implements View.OnClickListener {
   public final PreferenceSettingsActivity activity;
   public final MaterialTextView label;
   public final MaterialRadioButton radioButton;
   public final AlertDialog dialog;

   @Override
   public final void onClick(View view) {
      // A label without a TYPE tag makes toString throw NullPointerException before any update.
      if ("START_DAY_OF_WEEK".equals(label.getTag(R.id.TYPE).toString())) {
         // This flag is raised only for the start day, and a week planning choice does not clear
         // or set it.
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
      // Always reached after the branches, so an unrecognised TYPE closes the dialog with nothing
      // saved.
      AppUtils.dismissDialogSafely(dialog);
   }

   public WeekplanDayListener(PreferenceSettingsActivity activity, MaterialTextView view, MaterialRadioButton button, AlertDialog dialog) {
      this.activity = activity;
      this.label = view;
      this.radioButton = button;
      this.dialog = dialog;
   }
}
