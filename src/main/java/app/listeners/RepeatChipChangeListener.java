/*
 * Chip group listener that forwards a newly checked chip to the sheet's onChipGroupChecked.
 */
package app.listeners;

import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class RepeatChipChangeListener implements ChipGroup.OnCheckedChangeListener {
   public final ScheduleRepeatsModelBottomSheet sheet;

   public RepeatChipChangeListener(ScheduleRepeatsModelBottomSheet sheet) {
      this.sheet = sheet;
   }

   @Override
   public final void onCheckedChanged(ChipGroup group, int checkedId) {
      // A checkedId of -1 means the selection was cleared, and this listener ignores that case.
      if (checkedId != -1) {
         sheet.onChipGroupChecked(group, checkedId);
      }
   }
}
