/*
 * Rx consumer that refreshes the calendar picker after a change. It rebinds the day view holder to
 * the week range, then stores the range's start and end days as text on the dialog.
 */
package app.listeners;

import io.torlatia.effectiveone.activities.CalendarPickerDialogFragment;

import java.text.DateFormat;

import io.reactivex.functions.Consumer;
import app.calendar.DayViewHolder;
import app.model2.WeekRange;

public final class CalendarDateFormatListener implements Consumer
{
    public final CalendarPickerDialogFragment calendarDialog;
    public final DayViewHolder helper;
    public final WeekRange model;

    public CalendarDateFormatListener(final CalendarPickerDialogFragment calendarDialog, final DayViewHolder helper, final WeekRange model) {
        this.calendarDialog = calendarDialog;
        this.helper = helper;
        this.model = model;
    }

    @Override
    public final void accept(final Object o) {
        final CalendarPickerDialogFragment calendarDialog = this.calendarDialog;
        final DayViewHolder helper = this.helper;
        final WeekRange model = this.model;
        final int defaultStyle = CalendarPickerDialogFragment.defaultStyle;
        // The view is bound to the model first, and only then does the dialog text change.
        helper.bind(model);
        // DateFormat style 2 is MEDIUM in the default locale, for example an abbreviated month,
        // the day and the year. A null start or end day stores an empty string instead.
        calendarDialog.startDate = ((model.startDay != null) ? DateFormat.getDateInstance(2).format(model.startDay.toDate()) : "");
        calendarDialog.endDate = ((model.endDay != null) ? DateFormat.getDateInstance(2).format(model.endDay.toDate()) : "");
    }
}
