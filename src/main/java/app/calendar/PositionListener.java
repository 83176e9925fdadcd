/*
 * Single callback that reports a position, passed as from.
 */
package app.calendar;

public interface PositionListener {

	void onPosition(int from);

}
