/*
 * Chip group listener for repeat type chips. A cleared selection (-1) refreshes the chips for
 * REPEAT_TYPE. A real selection is forwarded to onChipGroupChecked unless the sheet's chip group
 * is tagged ignorecheck.
 */
package app.listeners;

import com.google.android.material.chip.ChipGroup;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class RepeatTypeChipListener implements ChipGroup.OnCheckedChangeListener {
   public final ScheduleRepeatsModelBottomSheet sheet;

   @Override
   public final void onCheckedChanged(ChipGroup group, int checkedId) {
      // With the ignorecheck tag set, a real selection is dropped, but a cleared selection still
      // triggers the refresh.
      if (checkedId == -1 || "ignorecheck".equals(sheet.mChipGroup.getTag())) {
         if (checkedId == -1) {
            sheet.refreshChips(null, "REPEAT_TYPE", null, true);
         }
      } else {
         this.sheet.onChipGroupChecked(group, checkedId);
      }
   }

   public RepeatTypeChipListener(ScheduleRepeatsModelBottomSheet sheet) {
      this.sheet = sheet;
   }
}
