/*
 * When a toggle button becomes checked, removes chips tagged INTERVAL_REMINDER_TYPE from the
 * sheet's selected items. An unchecking event changes nothing.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class IntervalChipUnselectListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final ReminderTimeIntervalModelBottomSheet sheet;

    public IntervalChipUnselectListener(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked) {
            int count = sheet.selectedItemGroup.getChildCount();
            // Walking from the highest index down means a removal never shifts the index of a
            // child not yet visited.
            for (int i = count - 1; i >= 0; i--) {
                View v = sheet.selectedChipGroup.getChildAt(i);
                // A child Chip without a TYPE tag makes toString throw NullPointerException.
                if (v instanceof Chip && v.getTag(R.id.TYPE).toString().equals("INTERVAL_REMINDER_TYPE"))
                    sheet.selectedItemGroup.removeView(v);
            }
        }
    }
}
