package app.imagecache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * After mark, reads are counted against the mark limit so the stream stops where reset could fail.
 * Integer.MIN_VALUE means no limit.
 */
public final class ReadLimitInputStream extends FilterInputStream {

    /* The amount of bytes we're allowed to read before marking the stream invalid */
    public int markLimit = Integer.MIN_VALUE;

    public ReadLimitInputStream(InputStream wrapped) {
        super(wrapped);
    }

    /**
     * Returns -1 once the limit is used up, otherwise numBytes capped at what is left. A limit of
     * 10 with a request of 4096 gives 10.
     */
    public final long clampToMarkLimit(long numBytes) {
        if (markLimit == 0) {
            return -1; // That's our end of stream
        }

        if (markLimit != Integer.MIN_VALUE && numBytes > markLimit) {
            return markLimit;
        }
        return numBytes;
    }

    public final void consumeMarkLimit(long length) {
        // End of stream (-1) is not subtracted from the remaining limit.
        if (markLimit == Integer.MIN_VALUE || length == -1) {
            return; // Reading an unlimited cache stream or an already invalidated stream
        }
        markLimit -= length;
    }

    @Override
    public final void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public final int read() throws IOException {
        if (clampToMarkLimit(1) == -1) {
            return -1;
        }
        final int result = super.read();
        consumeMarkLimit(1);
        return result;
    }

    @Override
    public final void reset() throws IOException {
        // After reset the limit is lifted until the next mark.
        super.reset();
        // If we hit this our assumption on the underlying stream class must have been wrong.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public final long skip(long n) throws IOException {
        n = clampToMarkLimit(n);
        if (n == -1) {
            return -1;
        }
        final long result = super.skip(n);
        consumeMarkLimit(result);
        return result;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        len = (int) clampToMarkLimit(len);
        if (len == -1) {
            return -1;
        }
        final int result = super.read(b, off, len);
        consumeMarkLimit(result);
        return result;
    }

    @Override
    public final int available() throws IOException {
        // available is capped by what the mark limit still allows.
        if (markLimit == Integer.MIN_VALUE) {
            return super.available();
        }
        return Math.min(markLimit, super.available());
    }
}
