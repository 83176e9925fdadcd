/*
 * Click handler that opens the reminder sheet of its ScheduleRepeatsModelBottomSheet on every
 * click, with no tag check and no reset path.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class RepeatsShowListener implements View.OnClickListener {
   public final ScheduleRepeatsModelBottomSheet sheet;

   public RepeatsShowListener(ScheduleRepeatsModelBottomSheet sheet) {
      this.sheet = sheet;
   }

   @Override
   public final void onClick(View view) {
      sheet.openReminderSheet();
   }
}
