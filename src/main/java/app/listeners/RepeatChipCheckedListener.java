/*
 * Chip group listener that forwards the id of a newly checked chip to the bottom sheet's
 * onChipGroupChecked.
 */
package app.listeners;

import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class RepeatChipCheckedListener implements ChipGroup.OnCheckedChangeListener
{
    public final ScheduleRepeatsModelBottomSheet sheet;

    public RepeatChipCheckedListener(final ScheduleRepeatsModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(final ChipGroup chipGroup, final int n) {
        // An id of -1 means no chip is checked, so clearing the selection is not forwarded.
        if (n != -1) {
            this.sheet.onChipGroupChecked(chipGroup, n);
        }
    }
}
