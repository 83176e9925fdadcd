/*
 * Reacts to the remind-me toggle on the repeats sheet: turning it on opens the reminder sheet, and
 * turning it off resets the sheet's state.
 */
package app.listeners;

import android.widget.CompoundButton;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class ScheduleRepeatsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ScheduleRepeatsModelBottomSheet sheet;

    public ScheduleRepeatsCheckedListener(ScheduleRepeatsModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // An "ignorecheck" tag on the toggle suppresses both actions, so the checked state can be
        // changed in code without opening or resetting anything.
        if (!"ignorecheck".equals(sheet.mToggleRemindMe.getTag())) {
            if (isChecked) {
                sheet.openReminderSheet();
            } else {
                ScheduleRepeatsModelBottomSheet.resetState(sheet);
            }
        }
    }
}
