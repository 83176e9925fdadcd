/*
 * Routes checked-chip changes in the repeats sheet's chip group to the sheet.
 */
package app.listeners;

import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class ScheduleRepeatsChipGroupListener implements ChipGroup.OnCheckedChangeListener {
    public final ScheduleRepeatsModelBottomSheet sheet;

    public ScheduleRepeatsChipGroupListener(ScheduleRepeatsModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(ChipGroup chipGroup, int i) {
        // A real chip id goes to onChipGroupChecked unless the group is tagged "ignorecheck". An
        // id of -1 means no chip is checked, and it always refreshes the chips as
        // SCHEDULE_TYPE_CUSTOM_DAY, even when tagged.
        if (i != -1 && !"ignorecheck".equals(sheet.mChipGroup.getTag())) {
            sheet.onChipGroupChecked(chipGroup, i);
        } else if (i == -1) {
            sheet.refreshChips(null, "SCHEDULE_TYPE_CUSTOM_DAY", null, true);
        }
    }
}
