/*
 * Empty marker interface: it declares no methods or constants.
 */
package app.calendar;

public interface CalendarConfig {
}
