/*
 * Passes each clicked view, chip or not, to the repeats sheet's bindTopSection, which receives the
 * view itself rather than an id.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class ScheduleRepeatsChipClickListener implements View.OnClickListener {
    public final ScheduleRepeatsModelBottomSheet sheet;

    public ScheduleRepeatsChipClickListener(ScheduleRepeatsModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        boolean isChip = view instanceof Chip;
        sheet.bindTopSection(view);
    }
}
