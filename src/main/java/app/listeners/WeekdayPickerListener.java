/*
 * Reacts to choosing a weekday in a settings dialog. START_DAY_OF_WEEK on the label's TYPE tag
 * sets startDayChanged and saves to the start-day view's config. WEEKPLAN_NOTIFICATION_DAY saves
 * to the week planning day view's config. The saved values are that view's ID and TYPE tags plus
 * the chosen button's ID tag and text, and the dialog is then dismissed.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

public final class WeekdayPickerListener implements View.OnClickListener {
  public final PreferenceSettingsActivity activity;
  public final MaterialTextView label;
  public final MaterialRadioButton radioButton;
  public final AlertDialog dialog;

  @Override
  public final void onClick(View view) {
    // The label's TYPE tag must exist, since toString on a null tag throws NullPointerException.
    if ("START_DAY_OF_WEEK".equals(label.getTag(R.id.TYPE).toString())) {
      // Only the start-day choice sets this, and the other branch leaves it untouched.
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
    // Reached after either branch and for unmatched types, so the dialog closes even when nothing
    // was saved.
    AppUtils.dismissDialogSafely(dialog);
  }

  public WeekdayPickerListener(PreferenceSettingsActivity activity, MaterialTextView view, MaterialRadioButton button, AlertDialog dialog) {
    this.activity = activity;
    this.label = view;
    this.radioButton = button;
    this.dialog = dialog;
  }
}
