package app.imagecache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BitmapUtil {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Shared by all callers and guarded by its own lock. It holds the hex of 32 bytes.
     */
    public static final char[] hexBuffer = new char[64];

    // Public API.

    public static String bytesToHex(byte[] bytes) {
        synchronized (hexBuffer) {
            // Each byte becomes two lowercase digits, so 0x3f gives "3f". Input longer than 32
            // bytes indexes past the buffer.
            for (int i = 0; i < bytes.length; i++) {
                int c = bytes[i] & 0xff;
                hexBuffer[i * 2] = HEX_DIGITS[c >>> 4];
                hexBuffer[i * 2 + 1] = HEX_DIGITS[c & 0x0f];
            }

            return new String(hexBuffer);
        }
    }

    public static int getBitmapByteSize(int width, int height, Bitmap.Config config) {
        // Get the number of bytes of a particular pixel config.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        final int bytesPerPixel;
        // Unlisted configs count 4 bytes per pixel. 100 × 50 in RGB_565 gives 10,000 bytes.
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case ARGB_8888:
            default:
                bytesPerPixel = 4;
                break;
        }

        // Get the total number of pixels for the imageSize and identify its size.
        int result = width * height * bytesPerPixel;
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapAllocationSize(Bitmap bitmap) {
        try {
            // On NullPointerException the size falls back to rows times row bytes, e.g. 50 rows of
            // 400 bytes gives 20,000.
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
            // Fall back to the row-based size below.
        }
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    public static <T> List<T> copyToList(Collection<T> collection) {
        List<T> result = new ArrayList<T>(collection.size());

        for (T t : collection) {
            result.add(t);
        }

        return result;
    }

    /** Integer.MIN_VALUE stands for the original size and counts as valid. */
    public static boolean areValidDimensions(int width, int height) {
        boolean result = true;
        // Zero and negative sizes other than Integer.MIN_VALUE are invalid.
        result = result && (width > 0 || width == Integer.MIN_VALUE);
        result = result && (height > 0 || height == Integer.MIN_VALUE);
        return result;
    }

    /**
     * Asserts that we are running on the main thread.
     *
     * @throws IllegalArgumentException if not on the main thread.
     */
    public static void checkMainThread() {
        if (!isOnMainThread()) {
            // Callers catching this must catch IllegalArgumentException.
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    public static boolean isNotOnMainThread() {
        return !isOnMainThread();
    }

    public static boolean isOnMainThread() {
        // A thread without a looper gets null and is never the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
