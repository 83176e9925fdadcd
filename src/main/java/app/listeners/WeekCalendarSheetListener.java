/*
 * Rx consumer for the week calendar sheet. It rebinds the day view holder to the week range, then
 * sets the sheet's calendar from the store's selected date, or from the start of today when none
 * is set. Finally it applies the sheet's own first day of week.
 */
package app.listeners;

import io.torlatia.effectiveone.activities.WeekCalendarBottomSheet;

import java.util.Calendar;
import java.util.Locale;

import io.reactivex.functions.Consumer;
import app.calendar.CalendarStore;
import app.calendar.DayViewHolder;
import app.model2.WeekRange;
import app.bootstrap.DateTimeUtils;
import org.joda.time.base.AbstractDateTime;

public final class WeekCalendarSheetListener implements Consumer
{
    public final WeekCalendarBottomSheet sheet;
    public final DayViewHolder helper;
    public final WeekRange model;
    public final CalendarStore repository;

    public WeekCalendarSheetListener(final WeekCalendarBottomSheet sheet, final DayViewHolder helper, final WeekRange model, final CalendarStore repository) {
        this.sheet = sheet;
        this.helper = helper;
        this.model = model;
        this.repository = repository;
    }

    @Override
    public final void accept(final Object o) {
        final WeekCalendarBottomSheet sheet = this.sheet;
        final DayViewHolder helper = this.helper;
        final WeekRange model = this.model;
        final CalendarStore repository = this.repository;
        final int defaultValue = WeekCalendarBottomSheet.DEFAULT_VALUE;
        helper.bind(model);
        final AbstractDateTime selectedDate = repository.state.selectedDate;
        Calendar calendar;
        if (selectedDate != null) {
            // toCalendar uses the default locale, which also gives the calendar that locale's
            // first day of week.
            calendar = selectedDate.toCalendar(Locale.getDefault());
        }
        else {
            calendar = DateTimeUtils.getStartOfToday();
        }
        sheet.calendar = calendar;
        // This overrides the locale's first day of week, so week fields on the calendar follow the
        // sheet's setting. For example, weeks can start on Monday even in a locale whose weeks
        // start on Sunday.
        sheet.calendar.setFirstDayOfWeek(sheet.firstDayOfWeek);
    }
}
