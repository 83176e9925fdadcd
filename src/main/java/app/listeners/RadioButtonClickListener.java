/*
 * Click handler for one option in the week planning day picker. It saves the chosen option and
 * then closes the picker dialog.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.radiobutton.MaterialRadioButton;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.PreferenceSettingsActivity;

import app.bootstrap.AppUtils;

public final class RadioButtonClickListener implements View.OnClickListener
{
    public final PreferenceSettingsActivity activity;
    public final MaterialRadioButton button;
    public final androidx.appcompat.app.AlertDialog dialog;

    public RadioButtonClickListener(final PreferenceSettingsActivity activity, final MaterialRadioButton button, final androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        final PreferenceSettingsActivity activity = this.activity;
        // The setting's id and type come from tags on the activity's weekPlanningDayValue view.
        // The chosen value's id comes from a tag on the clicked radio button, and its label from
        // the button's text. The last argument is passed as null.
        activity.updateConfig(activity.weekPlanningDayValue.getTag(R.id.ID).toString(), this.button.getTag(R.id.ID).toString(), this.button.getText().toString(), this.activity.weekPlanningDayValue.getTag(R.id.TYPE).toString(), null);
        // The dialog closes only after updateConfig returns.
        AppUtils.dismissDialogSafely(this.dialog);
    }
}
