package app.imagecache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Expects to get {@code expectedLength} bytes from the
 * stream and throws an exception if it doesn't.
 */
public final class ExpectedLengthInputStream extends FilterInputStream {

    /** Number of bytes to read. */
    public final long expectedLength;

    /** Number of bytes read so far. */
    public int bytesRead;

    /**
     * A short stream is detected only when the wrapped stream reports end of stream. Reading past
     * expectedLength never throws.
     */
    public ExpectedLengthInputStream(InputStream inputStream, long expectedLength) {
        super(inputStream);
        this.expectedLength = expectedLength;
    }

    /**
     * Does validations based on read bytes.
     *
     * @param bytesRead Bytes read from the stream.
     * @return Bytes read.
     * @throws IOException if the stream ended before the expected length was read.
     */
    public final int onBytesRead(int bytesRead) throws IOException {
        // Counts are summed, and -1 throws only while bytes are still missing. Expecting 100,
        // reading 60 then -1 throws, while reading 100 then -1 returns -1.
        if (bytesRead >= 0) {
            this.bytesRead += bytesRead;
        } else if (expectedLength - this.bytesRead > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + this.bytesRead);
        }
        return bytesRead;
    }

    @Override
    public final synchronized int read() throws IOException {
        int read = super.read();
        onBytesRead(read);
        return read;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read = super.read(buffer, byteOffset, byteCount);
        onBytesRead(read);
        return read;
    }

    @Override
    public final synchronized int available() throws IOException {
        // With 100 expected, 40 read and the wrapped stream reporting 10, this gives 60.
        return (int)Math.max(expectedLength - bytesRead, in.available());
    }
}
