/*
 * Passes each check-state change of a chip to the sheet's updateCloseIcon, together with the new
 * checked value.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.activities.BaseModelBottomSheet;

public final class ChipCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BaseModelBottomSheet sheet;

    public ChipCheckChangeListener(BaseModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The cast fails if this listener is attached to a button that is not a Chip.
        sheet.updateCloseIcon((Chip) compoundButton, b);
    }
}
