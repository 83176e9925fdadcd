/*
 * An Rx consumer that reacts to any received value by binding the held week range to the sheet's
 * calendar controller, then updating the sheet's selected dates from the calendar store.
 */
package app.listeners;

import io.reactivex.functions.Consumer;
import app.calendar.CalendarStore;
import app.model2.WeekRange;

import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class ReminderIntervalResultListener implements Consumer {

    public final ReminderTimeIntervalModelBottomSheet sheet;
    public final WeekRange weekRange;
    public final boolean isInitial;
    public final CalendarStore calendarStore;

    public ReminderIntervalResultListener(ReminderTimeIntervalModelBottomSheet reminderTimeIntervalModelBottomSheet, WeekRange weekRange, CalendarStore calendarStore) {
        sheet = reminderTimeIntervalModelBottomSheet;
        this.weekRange = weekRange;
        // The constructor only ever assigns false, so every accept call passes false as the
        // initial flag.
        isInitial = false;
        this.calendarStore = calendarStore;
    }

    @Override
    public final void accept(Object obj) {
        // The week range is bound first, so updateSelectedDates runs with it already bound.
        sheet.calendarController.bind(weekRange);
        sheet.updateSelectedDates(isInitial, calendarStore);
    }
}
