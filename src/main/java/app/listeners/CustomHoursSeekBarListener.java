/*
 * Ties the custom-hours seek bar to the last chip in the sheet's hours chip group. Starting a drag
 * clears any checked hours chip and the default interval chip. Each user change relabels the last
 * chip with the value, and releasing the bar checks it. Relabeling only happens while that chip's
 * R.id.ID tag reads REMIND_CUSTOM_HOURS.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class CustomHoursSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ReminderTimeIntervalModelBottomSheet sheet;

    public CustomHoursSeekBarListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are skipped, so only user drags rename the chip.
        if (fromUser) {
            ViewGroup chipView = sheet.hoursChipGroup;
            Chip chip = (Chip) chipView.getChildAt(chipView.getChildCount() - 1);
            if (chip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_HOURS")) {
                // Example: progress 3 gives "3" followed by the REMIND_CUSTOM_HOURS text with
                // underscores replaced by spaces.
                chip.setText(String.valueOf(progress).concat(sheet.getString(R.string.REMIND_CUSTOM_HOURS).replace("_", " ")));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        //Uncheck the checked chip and the default time interval chip
        int checkedChipId = sheet.hoursChipGroup.getCheckedChipId();
        // With nothing checked, the group reports NO_ID and no chip is unchecked.
        if (checkedChipId != View.NO_ID) {
            Chip chip = sheet.hoursChipGroup.findViewById(checkedChipId);
            chip.setChecked(false);
        }

        // The default interval chip is handled apart from the hours group.
        if (sheet.defaultTimeIntervalChip.isChecked()) {
            sheet.defaultTimeIntervalChip.setChecked(false);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        //Check the custom chip view
        ViewGroup chipView = sheet.hoursChipGroup;
        // The last child is assumed to be the custom chip and is checked with no tag test.
        Chip chip = (Chip) chipView.getChildAt(chipView.getChildCount() - 1);
        chip.setChecked(true);
    }

}
