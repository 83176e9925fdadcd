/*
 * Applies a choice picked from a radio-button dialog on the preference settings screen. The type
 * tag of the text view tells which setting is being edited: the start day of the week or the
 * week-planning notification day. For either one, updateConfig receives the setting's id and type
 * tags together with the chosen option's id tag and label. The dialog is dismissed in every case.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

public final class PreferenceSettingsTagAltClickListener implements View.OnClickListener {
    public final PreferenceSettingsActivity activity;

    public final MaterialTextView typeView;

    public final MaterialRadioButton option;

    public final AlertDialog dialog;

    public PreferenceSettingsTagAltClickListener(PreferenceSettingsActivity preferenceSettingsActivity, MaterialTextView materialTextView, MaterialRadioButton materialRadioButton, AlertDialog dialog) {
        activity = preferenceSettingsActivity;
        typeView = materialTextView;
        option = materialRadioButton;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if ("START_DAY_OF_WEEK".equals(typeView.getTag(R.id.TYPE).toString())) {
            // Only the start-day branch raises this flag on the activity, and it does so before
            // updateConfig runs.
            activity.startDayChanged = true;
            // The config row's id and type come from the start-day value view; the new value's id
            // and display text come from the chosen radio button; the last argument is null.
            activity.updateConfig(activity.startDayValue.getTag(R.id.ID).toString(), option.getTag(R.id.ID).toString(), option.getText().toString(),
                    activity.startDayValue.getTag(R.id.TYPE).toString(), null);
        } else if ("WEEKPLAN_NOTIFICATION_DAY".equals(typeView.getTag(R.id.TYPE).toString())) {
            // Same shape as the start-day update, but keyed by the week-planning day view and
            // without setting any flag.
            activity.updateConfig(activity.weekPlanningDayValue.getTag(R.id.ID).toString(), option.getTag(R.id.ID).toString(), option.getText().toString(),
                    activity.weekPlanningDayValue.getTag(R.id.TYPE).toString(), null);
        }
        // Runs whether or not the type matched, so an unrecognised type closes the dialog without
        // saving.
        AppUtils.dismissDialog(dialog);
    }
}
