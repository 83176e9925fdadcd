/*
 * Rx consumer for the repeats bottom sheet. On each emission it rebinds the sheet's day view
 * holder to the week range. It then sends the selected dates from the calendar store through
 * sendDatesMessage.
 */
package app.listeners;

import io.torlatia.effectiveone.activities.ScheduleRepeatsModelBottomSheet;

import io.reactivex.functions.Consumer;
import app.calendar.CalendarStore;
import app.model2.WeekRange;

/**
 * checked is fixed to true in the constructor, so sendDatesMessage always receives true from this
 * observer.
 */
public final class RepeatsSheetCallback implements Consumer
{
    public final boolean checked;
    public final WeekRange model;
    /**
     * The source is not read here; it is passed straight through to sendDatesMessage.
     */
    public final CalendarStore source;
    public final ScheduleRepeatsModelBottomSheet sheet;

    public RepeatsSheetCallback(final ScheduleRepeatsModelBottomSheet sheet, final WeekRange model, final CalendarStore source) {
        this.sheet = sheet;
        this.model = model;
        this.checked = true;
        this.source = source;
    }

    @Override
    public final void accept(final Object o) {
        final ScheduleRepeatsModelBottomSheet sheet = this.sheet;
        final WeekRange model = this.model;
        final boolean checked = this.checked;
        final CalendarStore source = this.source;
        // Binding first means the view is updated before the dates message goes out.
        sheet.mCalendarDaysViewHolder.bind(model);
        sheet.sendDatesMessage(checked, source);
    }
}
