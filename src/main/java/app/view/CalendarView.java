package app.view;

/**
 * The month pages of the calendar widget, as the week-days presenter holds them.
 */
public interface CalendarView {
}
