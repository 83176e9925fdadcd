/*
 * Keeps the hour seek bar and the hour chips in step. The 1, 2, 3 and 12 hour presets set the bar
 * to that many hours, and clearing the selection sets it to 0. In each of these cases, a trailing
 * REMIND_CUSTOM_HOURS chip gets its default label back.
 */
package app.listeners;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

import java.util.Objects;

public final class ReminderHourCheckListener implements ChipGroup.OnCheckedChangeListener {
    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ReminderHourCheckListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // Assumes the hour group's last child is a Chip. Its ID tag decides whether it is the
        // custom chip whose text is reset.
        final Chip extraChip = (Chip) sheet.hoursChipGroup.getChildAt(sheet.hoursChipGroup.getChildCount() - 1);
        if (checkedId != ChipGroup.NO_ID) {
            Chip chip = group.findViewById(checkedId);
            String id = (String) chip.getTag(R.id.ID);
            // requireNonNull throws if the checked chip has no ID tag. Any tag other than the four
            // presets skips the switch, leaving the bar and the custom label unchanged.
            switch (Objects.requireNonNull(id)) {
                case "REMIND_ONE_HOUR":
                    sheet.hoursSeekBar.setProgress(1);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_HOURS")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_HOURS));
                    }
                    break;
                case "REMIND_12_HOURS":
                    sheet.hoursSeekBar.setProgress(12);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_HOURS")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_HOURS));
                    }
                    break;
                case "REMIND_THREE_HOURS":
                    sheet.hoursSeekBar.setProgress(3);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_HOURS")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_HOURS));
                    }
                    break;
                case "REMIND_TWO_HOURS":
                    sheet.hoursSeekBar.setProgress(2);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_HOURS")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_HOURS));
                    }
                    break;
            }
            // Any checked chip, preset or not, unchecks the default interval chip before the
            // sheet's onChipSelected runs.
            if (sheet.defaultTimeIntervalChip.isChecked())
                sheet.defaultTimeIntervalChip.setChecked(false);
            sheet.onChipSelected(group, checkedId);
        } else {
            // NO_ID means the single-choice group now has nothing checked, and onChipSelected is
            // not called on this path.
            sheet.hoursSeekBar.setProgress(0);
            if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_HOURS")) {
                extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_HOURS));
            }
        }
    }
}
