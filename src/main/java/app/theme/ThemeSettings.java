package app.theme;

import android.content.SharedPreferences;

/**
 * The app theme chosen in onboarding or settings, kept in the default preferences. Theme codes:
 * 1 dark, 2 white, 3 system default; mode is -1 until a code has been read or set.
 */
public final class ThemeSettings {
    public static final String THEME_CODE_KEY = "THEME_CODE";
    public static final String NIGHT_MODE_KEY = "NIGHT_MODE";
    public static int mode = -1;

    /**
     * Reads the stored theme code into mode and names it: "NIGHT_MODE", "SYSTEM_DEFAULT" or
     * "LIGHT_MODE" (also for no stored code).
     */
    public static String getThemeMode(SharedPreferences preferences) {
        mode = preferences.getInt(THEME_CODE_KEY, 2);
        if (mode == 1) {
            return "NIGHT_MODE";
        } else if (mode == 3) {
            return "SYSTEM_DEFAULT";
        }
        return "LIGHT_MODE";
    }
}
