/*
 * Forwards chip selection to the sheet's onChipSelected, skipping events where nothing is checked
 * or the reminder type group is tagged ignorecheck.
 */
package app.listeners;

import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class ReminderChipCheckListener implements ChipGroup.OnCheckedChangeListener  {

    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ReminderChipCheckListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, int checkedId) {
        // While reminderTypeGroup carries the ignorecheck tag, checks in any group using this
        // listener are not forwarded.
        if (ChipGroup.NO_ID != checkedId && !"ignorecheck".equals(sheet.reminderTypeGroup.getTag())) {
            sheet.onChipSelected(group, checkedId);
        }
    }
}
