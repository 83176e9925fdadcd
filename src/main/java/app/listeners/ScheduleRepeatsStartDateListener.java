/*
 * Opens a calendar picker for the repeat start date. The sheet's start-date text is stripped of
 * its selected-date label and parsed. The parsed date becomes the picker's selected, start and
 * minimum date; otherwise all three stay at the current time. The picker reports to the sheet's
 * start-date handler and also receives the repeat-until date.
 */
package app.listeners;

import android.view.View;

import app.bootstrap.DateTimeUtils;
import org.joda.time.DateTime;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.CalendarPickerDialogFragment;
import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

import java.util.Calendar;

public final class ScheduleRepeatsStartDateListener implements View.OnClickListener {
    public final ScheduleRepeatsModelBottomSheet sheet;

    public ScheduleRepeatsStartDateListener(ScheduleRepeatsModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        // The current time is the default for all three dates, used when the text holds no
        // parseable date.
        DateTime selectedDate = new DateTime();
        DateTime startDate = new DateTime();
        DateTime minDate = new DateTime();
        CharSequence text = sheet.startDateText.getText();
        String dateText = "";
        if (text != null && !sheet.startDateText.getText().toString().isEmpty()) {
            // Removing the selected-date label leaves just the date, so a label followed by a date
            // becomes that date string alone, trimmed.
            dateText = sheet.startDateText.getText().toString().replace(sheet.getString(R.string.repeat_start_date_text_selected), "").trim();
        }
        // The unselected placeholder text is not parsed, so it leaves the current-time defaults.
        if (dateText != null && !dateText.isEmpty() && !dateText.equals(sheet.getString(R.string.repeat_start_date_text))) {
            try {
                Calendar calendar = DateTimeUtils.parseDisplayDate(dateText);
                startDate = new DateTime(calendar.getTimeInMillis());
                minDate = startDate;
                selectedDate = new DateTime(calendar.getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        new CalendarPickerDialogFragment(sheet.startDateHandler, false, sheet.repeatsUntilDate, selectedDate, startDate, minDate)
                .show(sheet.getActivity().getSupportFragmentManager(), "calendar_picker_repeats_start_date");
    }
}
