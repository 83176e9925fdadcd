package app.calendar;

public final class CalendarConfig {
}
