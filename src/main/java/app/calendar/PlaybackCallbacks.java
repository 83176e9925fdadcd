/*
 * Reports a playback range, progress as time, duration and percentage, and status.
 */
package app.calendar;

public interface PlaybackCallbacks {

	void onRange(long from, long span);

	void onProgressUpdate(long time, long duration, int precentage);

	void onStatus(long state, String message);

}
