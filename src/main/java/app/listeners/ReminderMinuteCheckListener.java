/*
 * Keeps the minute seek bar and the minute chips in step. The 5, 15 and 30 minute presets set the
 * bar to that many minutes, and clearing the selection sets it to 0. In each of these cases, a
 * trailing REMIND_CUSTOM_MIN chip gets its default label back.
 */
package app.listeners;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

import java.util.Objects;

public final class ReminderMinuteCheckListener implements ChipGroup.OnCheckedChangeListener {
    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ReminderMinuteCheckListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // Assumes the minute group's last child is a Chip. Its ID tag decides whether it is the
        // custom chip whose text is reset.
        final Chip extraChip = (Chip) sheet.minsChipGroup.getChildAt(sheet.minsChipGroup.getChildCount() - 1);
        if (checkedId != ChipGroup.NO_ID) {
            Chip chip = group.findViewById(checkedId);
            String id = (String) chip.getTag(R.id.ID);
            // requireNonNull throws if the checked chip has no ID tag. Any tag other than the
            // three presets skips the switch, leaving the bar and the custom label unchanged.
            switch (Objects.requireNonNull(id)) {
                case "REMIND_15_MIN":
                    sheet.minsSeekBar.setProgress(15);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_MIN")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_MIN));
                    }
                    break;
                case "REMIND_30_MIN":
                    sheet.minsSeekBar.setProgress(30);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_MIN")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_MIN));
                    }
                    break;
                case "REMIND_5_MIN":
                    sheet.minsSeekBar.setProgress(5);
                    if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_MIN")) {
                        extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_MIN));
                    }
                    break;
            }
            // Any checked chip, preset or not, unchecks the default interval chip before the
            // sheet's onChipSelected runs.
            if (sheet.defaultTimeIntervalChip.isChecked())
                sheet.defaultTimeIntervalChip.setChecked(false);
            sheet.onChipSelected(group, checkedId);
        } else {
            sheet.minsSeekBar.setProgress(0);
            if (extraChip.getTag(R.id.ID).toString().equals("REMIND_CUSTOM_MIN")) {
                extraChip.setText(sheet.getString(R.string.REMIND_CUSTOM_MIN));
            }
        }
    }
}
