/*
 * Callbacks for a selection range being shown or hidden, and reset.
 */
package app.calendar;

public interface SelectionListener {
    void onRangeChanged(boolean show, int start, int end);
    void onReset();
}
