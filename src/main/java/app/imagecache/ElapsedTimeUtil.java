package app.imagecache;

import android.os.SystemClock;

public final class ElapsedTimeUtil {
    /** The zero value nanos time value. */
    public static final int ZERO = 0;

    /** Multiplicative inverse of one million. */
    public static final double NANOS_TO_MILLIS = 1 / Math.pow(10, 6);

    // Public API.

    /**
     * Returns the number of milliseconds which have elapsed since
     * the supplied nanoseconds timestamp representing an elapsed
     * real time.
     *
     * @param startNanos Some moment in time represent by elapsed
     *                   real time nanoseconds.
     * @return Milliseconds which have elapsed since the start nanos
     * time stamp.
     */
    public static double getElapsedMillis(long startNanos) {
        // startNanos must come from SystemClock.elapsedRealtimeNanos, which keeps counting through
        // deep sleep.
        long diffNanos = SystemClock.elapsedRealtimeNanos() - startNanos;
        // For example, 2,500,000 ns gives 2.5 ms.
        return diffNanos * NANOS_TO_MILLIS;
    }
}
