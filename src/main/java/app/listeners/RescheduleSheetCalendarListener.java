/*
 * Rx consumer for the reschedule sheet. It rebinds the day view holder to the week range, then
 * copies the store's selected day onto the sheet as a Calendar.
 */
package app.listeners;

import io.torlatia.effectiveone.activities.RescheduleBottomSheet;

import java.util.Locale;

import io.reactivex.functions.Consumer;
import app.calendar.CalendarStore;
import app.calendar.DayViewHolder;
import app.model2.WeekRange;
import app.bootstrap.DateTimeUtils;
import org.joda.time.base.AbstractDateTime;

public final class RescheduleSheetCalendarListener implements Consumer
{
    public final RescheduleBottomSheet sheet;
    public final DayViewHolder helper;
    public final WeekRange model;
    public final CalendarStore repository;

    public RescheduleSheetCalendarListener(final RescheduleBottomSheet sheet, final DayViewHolder helper, final WeekRange model, final CalendarStore repository) {
        this.sheet = sheet;
        this.helper = helper;
        this.model = model;
        this.repository = repository;
    }

    @Override
    public final void accept(final Object o) {
        // The emitted value is ignored; only the captured sheet, helper, model and store are used.
        final RescheduleBottomSheet sheet = this.sheet;
        final DayViewHolder helper = this.helper;
        final WeekRange model = this.model;
        final CalendarStore repository = this.repository;
        final int defaultStyleFlags = RescheduleBottomSheet.DEFAULT_STYLE_FLAGS;
        helper.bind(model);
        final AbstractDateTime selectedDate = repository.state.selectedDay;
        // Joda's toCalendar builds the Calendar with the default locale. When the store has no
        // selected day, the sheet gets the start of today from DateTimeUtils instead.
        sheet.selectedDate = ((selectedDate != null) ? selectedDate.toCalendar(Locale.getDefault()) : DateTimeUtils.getStartOfToday());
    }
}
