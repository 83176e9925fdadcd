package app.view;

/**
 * The row of week-day names of the calendar widget, as the week-days presenter holds it.
 */
public interface WeekDaysContainer {
}
