/*
 * Handles a tap on a weekday option in a preference dialog. The label's TYPE tag decides the
 * target: START_DAY_OF_WEEK marks startDayChanged and saves to the start-day entry, and
 * WEEKPLAN_NOTIFICATION_DAY saves to the week planning day entry. Each save sends the target's ID
 * and TYPE tags with the option's ID tag and text. The dialog then closes.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

public final class StartDayListener implements View.OnClickListener {
  public final PreferenceSettingsActivity activity;
  public final MaterialTextView label;
  public final MaterialRadioButton radioButton;
  public final AlertDialog dialog;

  @Override
  public final void onClick(View view) {
    // toString on a missing TYPE tag throws NullPointerException, so the label must be tagged
    // before use.
    if ("START_DAY_OF_WEEK".equals(label.getTag(R.id.TYPE).toString())) {
      // The week planning branch never touches this flag.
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
    // Runs after either branch, and for any unknown TYPE as well, which closes the dialog without
    // a save.
    AppUtils.dismissDialogSafely(dialog);
  }

  public StartDayListener(PreferenceSettingsActivity activity, MaterialTextView view, MaterialRadioButton button, AlertDialog dialog) {
    this.activity = activity;
    this.label = view;
    this.radioButton = button;
    this.dialog = dialog;
  }
}
