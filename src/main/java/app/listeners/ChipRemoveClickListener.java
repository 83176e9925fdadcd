/*
 * When clicked, removes its chip from the group, then calls the sheet's bindBottomSection with the
 * clicked view rather than the removed chip.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.BaseModelBottomSheet;

public final class ChipRemoveClickListener implements View.OnClickListener {
    public final BaseModelBottomSheet sheet;
    public final ChipGroup group;
    public final Chip chip;

    public ChipRemoveClickListener(BaseModelBottomSheet sheet, ChipGroup group, Chip chip) {
        this.sheet = sheet;
        this.group = group;
        this.chip = chip;
    }

    @Override
    public void onClick(View view) {
        // Removal comes first, so the group no longer holds the chip by the time bindBottomSection
        // runs.
        group.removeView(chip);
        sheet.bindBottomSection(view);
    }
}
