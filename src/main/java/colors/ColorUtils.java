package colors;

/**
 * Colour helpers for choosing readable text on a coloured background.
 */
public final class ColorUtils {
    /**
     * A colour counts as dark when its relative luminance is below one half, so white text reads
     * better on it than black.
     */
    public static boolean isDarkColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }
}
