/*
 * Keeps the day seek bar and the day chips in step. A preset chip sets the bar to its day count,
 * while clearing the selection sets it to 0; in both cases a trailing REMIND_CUSTOM_DAYS chip gets
 * its default label back.
 */
package app.listeners;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

import java.util.Objects;

public final class ReminderDayCheckListener implements ChipGroup.OnCheckedChangeListener {
    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ReminderDayCheckListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // Assumes the day group's last child is a Chip. Its ID tag decides whether it is the
        // custom chip whose text is reset.
        final Chip extraChip = (Chip) sheet.dayChipGroup.getChildAt(sheet.dayChipGroup.getChildCount() - 1);
        if (checkedId != ChipGroup.NO_ID) {
            Chip chip = group.findViewById(checkedId);
            String id = (String) chip.getTag(R.id.ID);
            // requireNonNull throws if the checked chip has no ID tag. Tags other than the two
            // presets skip the switch, leaving the bar and the custom label unchanged.
            switch (Objects.requireNonNull(id)) {
                case "REMIND_ONE_DAY":
                    sheet.daysSeekBar.setProgress(1);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_DAYS")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_DAYS));
                    }
                    break;
                case "REMIND_TWO_DAYS":
                    sheet.daysSeekBar.setProgress(2);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_DAYS")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_DAYS));
                    }
                    break;
            }
            // Any checked chip, preset or not, unchecks the default interval chip before the
            // sheet's onChipSelected runs.
            if (sheet.defaultTimeIntervalChip.isChecked())
                sheet.defaultTimeIntervalChip.setChecked(false);
            sheet.onChipSelected(group, checkedId);
        } else {
            sheet.daysSeekBar.setProgress(0);
            if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_DAYS")) {
                extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_DAYS));
            }
        }
    }
}
