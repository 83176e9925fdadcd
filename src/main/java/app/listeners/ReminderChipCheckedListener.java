/*
 * Forwards a chip selection in a ChipGroup to the bottom sheet's onChipSelected.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class ReminderChipCheckedListener implements ChipGroup.OnCheckedChangeListener {
    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ReminderChipCheckedListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, int checkedId) {
        // NO_ID is reported when the group ends up with no checked chip, so deselection is ignored
        // rather than forwarded.
        if (checkedId == View.NO_ID) {
            return;
        }
        sheet.onChipSelected(group, checkedId);
    }
}
