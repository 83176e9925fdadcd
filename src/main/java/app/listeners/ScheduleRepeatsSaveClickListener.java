/*
 * On click, opens the repeats sheet's reminder sheet, the same call the remind-me toggle makes
 * when switched on.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

public final class ScheduleRepeatsSaveClickListener implements View.OnClickListener {
    public final ScheduleRepeatsModelBottomSheet sheet;

    public ScheduleRepeatsSaveClickListener(ScheduleRepeatsModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        sheet.openReminderSheet();
    }
}
