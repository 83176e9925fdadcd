package app.theme;

import android.content.SharedPreferences;

/**
 * The app theme: mode holds the theme code of EffectiveOne.setAppTheme (1 dark, 2 white, 3 system
 * default; -1 while none is chosen), also kept in the preferences under THEME_MODE.
 */
public final class ThemeSettings {
    public static final String THEME_MODE = "THEME_MODE";

    public static int mode = -1;

    /**
     * The night-mode name of the stored theme: NIGHT_MODE, SYSTEM_DEFAULT or LIGHT_MODE.
     */
    public static String getThemeMode(SharedPreferences preferences) {
        int theme = preferences != null ? preferences.getInt(THEME_MODE, mode) : mode;
        if (theme == 1) {
            return "NIGHT_MODE";
        } else if (theme == 3) {
            return "SYSTEM_DEFAULT";
        }
        return "LIGHT_MODE";
    }
}
