/*
 * Calls the sheet's setupCloseIcon for a chip whose first text line hides more than one character
 * and whose close icon is still hidden.
 */
package app.listeners;

import android.view.LayoutInflater;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.activities.BaseModelBottomSheet;

public final class ChipEllipsisRunnable implements Runnable {
    public final BaseModelBottomSheet sheet;
    public final Chip chip;
    public final LayoutInflater inflater;

    public ChipEllipsisRunnable(BaseModelBottomSheet sheet, Chip chip, LayoutInflater inflater) {
        this.sheet = sheet;
        this.chip = chip;
        this.inflater = inflater;
    }

    @Override
    public void run() {
        // getLayout is null until the chip has laid out its text, so a run before then does
        // nothing. An ellipsis count of exactly 1 is also skipped.
        if (chip.getLayout() != null && chip.getLayout().getEllipsisCount(0) > 1 && !chip.isCloseIconVisible()) {
            sheet.setupCloseIcon(inflater, chip);
        }
    }
}
