/*
 * Ties the custom-days seek bar to the last chip in the sheet's day chip group. Starting a drag
 * clears any checked chip and the default interval chip. Each user change rewrites the last chip's
 * label with the current value, and releasing the bar checks that chip. The label is only
 * rewritten while that chip's R.id.ID tag reads REMIND_CUSTOM_DAYS.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class CustomDaysSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ReminderTimeIntervalModelBottomSheet sheet;

    public CustomDaysSeekBarListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is ignored, so only a user drag renames the chip.
        if (fromUser) {
            ViewGroup chipView = sheet.dayChipGroup;
            Chip chip = (Chip) chipView.getChildAt(chipView.getChildCount() - 1);
            if (chip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_DAYS")) {
                // Label is the number followed by the resource text with underscores turned into
                // spaces; progress 5 gives "5" followed by that text.
                chip.setText(String.valueOf(progress).concat(sheet.getString(R.string.REMIND_CUSTOM_DAYS).replace("_", " ")));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        //Uncheck the checked chip and the default time interval chip
        int checkedChipId = sheet.dayChipGroup.getCheckedChipId();
        // NO_ID means nothing is checked, so no lookup is done.
        if (checkedChipId != View.NO_ID) {
            Chip chip = sheet.dayChipGroup.findViewById(checkedChipId);
            chip.setChecked(false);
        }

        // The default chip is outside the group, so it is cleared separately.
        if (sheet.defaultTimeIntervalChip.isChecked()) {
            sheet.defaultTimeIntervalChip.setChecked(false);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        //Check the custom chip view
        ViewGroup chipView = sheet.dayChipGroup;
        // The last chip is checked without the tag test used while dragging.
        Chip chip = (Chip) chipView.getChildAt(chipView.getChildCount() - 1);
        chip.setChecked(true);
    }

}
