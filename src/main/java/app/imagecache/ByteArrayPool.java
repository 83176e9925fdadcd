package app.imagecache;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * A pool of bytes arrays of fixed sizes.
 */
public final class ByteArrayPool {
    /** The size of array to return. */
    private static final int TEMP_BYTES_SIZE = 64 * 1024;

    /** Number of bytes arrays to keep in the pool. */
    private static final int POOL_SIZE = 32;

    /** The singleton instance of the pool. */
    public static final ByteArrayPool INSTANCE = new ByteArrayPool();

    /** The pool of the arrays. */
    public final ArrayDeque<byte[]> pool;

    /**
     * The deque starts empty and grows only through release, which caps it at POOL_SIZE arrays (32
     * × 64 KiB = 2 MiB).
     */
    public ByteArrayPool() {
        this.pool = new ArrayDeque<>(0);
    }

    // Public API.

    /**
     * Returns the next pooled array, or creates a new one if none are pooled. The returned array is
     * not zeroed.
     */
    public final byte[] acquire() {
        byte[] result;
        // Only the poll holds the lock. On a miss, the new array is allocated outside it.
        synchronized (pool) {
            result = pool.poll();
        }

        if (result == null) {
            result = new byte[TEMP_BYTES_SIZE];
            if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }
        return result;
    }

    /**
     * Releases the given array back to the pool, if the pool is not full.
     *
     * @param data The array.
     * @return {@code true} if the array was released to the pool successfully.
     */
    public final boolean release(byte[] data) {
        // Only arrays of exactly TEMP_BYTES_SIZE are pooled, so acquire never hands out another
        // length. data must not be null.
        if (data.length != TEMP_BYTES_SIZE) {
            return false;
        }

        boolean accepted = false;
        synchronized (pool) {
            // Check against the pool size.
            if (pool.size() < POOL_SIZE) {
                accepted = true;
                pool.offer(data);
            }
        }

        return accepted;
    }
}
