/*
 * Switch listener on the repeat sheet. Checking opens the reminder sheet and unchecking resets the
 * sheet's state through resetState.
 */
package app.listeners;

import android.widget.CompoundButton;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class RepeatsCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final ScheduleRepeatsModelBottomSheet sheet;

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // While the toggle carries the ignorecheck tag, a check change neither opens the reminder
      // sheet nor resets anything.
      if (!"ignorecheck".equals(sheet.mToggleRemindMe.getTag())) {
         if (isChecked) {
            sheet.openReminderSheet();
         } else {
            ScheduleRepeatsModelBottomSheet.resetState(sheet);
         }
      }
   }

   public RepeatsCheckListener(ScheduleRepeatsModelBottomSheet sheet) {
      this.sheet = sheet;
   }
}
