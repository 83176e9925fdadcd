/*
 * Delegates every stream call to the wrapped stream. The three read overloads and skip catch
 * IOException, store it in exception and return -1 or 0, so callers check that field after reading
 * instead of catching. release clears both fields and offers the instance to the shared static
 * POOL under its lock. wrapped must be assigned again before the next use, because every method
 * dereferences it.
 */
package app.imagecache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Wraps an {@link InputStream}, storing any {@link IOException} from reads and skips instead of
 * throwing it, and can be released to a pool for reuse.
 */
public final class ReusableInputStream extends InputStream {
    public InputStream wrapped;
    public IOException exception;

    /**
     * Shared by all instances; release synchronizes on this deque while offering, and it starts
     * with no pooled streams.
     */
    public static final ArrayDeque<ReusableInputStream> POOL = new ArrayDeque<>(0);

    @Override
    public final void close() throws IOException {
        wrapped.close();
    }

    @Override
    public final void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public final synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public final int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public final long skip(long byteCount) {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            // A later successful call does not clear the stored exception; only release resets it.
            exception = e;
            return 0;
        }
    }

    @Override
    public final int read(byte[] buffer) {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
            // Returning -1 looks like end of stream, so a normal read loop stops at the first
            // failure.
            return -1;
        }
    }

    @Override
    public final int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public final int read() {
        try {
            return wrapped.read();
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    /** Release the object to the pool. */
    public final void release() {
        // Both fields are cleared before the instance becomes visible in the pool, so a reused
        // stream starts with no stale exception or stream.
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }
}
