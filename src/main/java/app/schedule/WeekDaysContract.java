package app.schedule;

import app.view.WeekDaysContainer;

import java.util.List;

/**
 * The week-day header of the calendar: the presenter binds the header view and gives it the short
 * day names in display order.
 */
public interface WeekDaysContract {
    void attachView(WeekDaysContainer view);

    List<String> getShortWeekdayNames();
}
