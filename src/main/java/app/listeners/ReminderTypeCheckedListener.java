/*
 * When the reminder-type toggle is checked, clears the before/after, day, hour and minute
 * selections, removes time-interval chips from the selected group and adds one chip for the time
 * block start. When unchecked, it checks the before option again and rebinds the sheet's top
 * section from the toggled button.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class ReminderTypeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ReminderTypeCheckedListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Clear the other selections and replace any time-interval chip with the time block start chip
            sheet.beforeAfterToggle.clearChecked();
            int checkedChipId = sheet.dayChipGroup.getCheckedChipId();
            if (checkedChipId != View.NO_ID) {
                // Unchecking fires the group's own checked-change callback with NO_ID, which a
                // ReminderChipCheckedListener on that group ignores.
                Chip selectedDay = sheet.dayChipGroup.findViewById(checkedChipId);
                selectedDay.setChecked(false);
            }

            int checkedHour = sheet.hoursChipGroup.getCheckedChipId();
            if (checkedHour != View.NO_ID) {
                Chip selectedHour = sheet.hoursChipGroup.findViewById(checkedHour);
                selectedHour.setChecked(false);
            }

            int checkedMin = sheet.minsChipGroup.getCheckedChipId();
            if (checkedMin != View.NO_ID) {
                Chip selectedMin = sheet.minsChipGroup.findViewById(checkedMin);
                selectedMin.setChecked(false);
            }

            int childCount = sheet.selectedItemGroup.getChildCount();
            // Walking from the last index down lets removeView drop a child without shifting the
            // indexes still to visit.
            for (int i = childCount - 1; i >= 0; i--) {
                View child = sheet.selectedChipGroup.getChildAt(i);
                // Non-chip children are skipped, so only chips need a TYPE tag for the comparison
                // below.
                if (!(child instanceof Chip)) {
                    continue;
                }
                Object tag = child.getTag(R.id.TYPE);
                // A chip counts as a time-interval type when its TYPE tag string equals that of
                // defaultTimeIntervalChip; tags are compared through toString.
                boolean isTimeIntervalType =
                        sheet.defaultTimeIntervalChip.getTag(R.id.TYPE).toString().equals(tag.toString());
                if (isTimeIntervalType) {
                    sheet.selectedChipGroup.removeView(child);
                }
            }
            // The new chip copies the default chip's ID and TYPE tags, and its label joins the two
            // string resources with a space; the remaining flags and values pass straight through
            // to createChip.
            Chip chip = sheet.createChip
                    (sheet.selectedItemGroup,
                            R.layout.choice_chip_cutshape,
                            sheet.defaultTimeIntervalChip.getTag(R.id.ID).toString(),
                            sheet.defaultTimeIntervalChip.getTag(R.id.TYPE).toString(),
                            sheet.getString(R.string.remind_on_timeblock_label) + " " +
                                    sheet.getString(R.string.time_block_start_time_text),
                            true, false, false,
                            null, false, -1,
                            sheet.getLayoutInflater(), null, null);
            sheet.selectedItemGroup.addView(chip);
        } else {
            // Unchecking resets the toggle to before and rebuilds the top section from the toggled
            // button.
            sheet.beforeAfterToggle.check(R.id.before);
            sheet.bindTopSection(buttonView);
        }
    }

}
