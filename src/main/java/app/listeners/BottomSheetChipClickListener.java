/*
 * Forwards a click on any view to the bottom sheet's bindTopSection, passing the clicked view
 * itself.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.activities.BaseModelBottomSheet;

public final class BottomSheetChipClickListener implements View.OnClickListener {
    public final BaseModelBottomSheet sheet;

    public BottomSheetChipClickListener(BaseModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Chip) {
        }
        // Runs whether or not the clicked view is a Chip.
        sheet.bindTopSection(v);
    }
}
