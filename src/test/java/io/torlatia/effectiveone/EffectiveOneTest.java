/*
 * Robolectric checks that the manifest's Application is the instance EffectiveOne hands out, and
 * that setAppTheme writes the chosen theme into the app's preferences, where ThemeSettings reads
 * it back as a mode name.
 */
package io.torlatia.effectiveone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.theme.ThemeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectiveOneTest {
    @Test
    public void applicationFromTheManifestServesTheAppContext() {
        assertSame(RuntimeEnvironment.getApplication(), EffectiveOne.getInstance());
        assertEquals("io.torlatia.effectiveone", EffectiveOne.getAppContext().getPackageName());
        assertEquals("EffectiveOne", EffectiveOne.getAppContext().getString(R.string.app_name));
    }

    /** Theme codes from onboarding and settings: 1 dark, 2 white, 3 system default, others white. */
    @Test
    public void chosenThemeIsStoredForTheScreens() {
        EffectiveOne app = EffectiveOne.getInstance();
        // Before any setAppTheme call the fresh preferences already read as LIGHT_MODE.
        assertEquals("LIGHT_MODE", ThemeSettings.getThemeMode(app.preferences));
        app.setAppTheme(1);
        assertEquals("NIGHT_MODE", ThemeSettings.getThemeMode(app.preferences));
        // Code 1 also writes the NIGHT_MODE boolean, not only the mode that ThemeSettings reports.
        assertTrue(app.preferences.getBoolean("NIGHT_MODE", false));
        app.setAppTheme(3);
        assertEquals("SYSTEM_DEFAULT", ThemeSettings.getThemeMode(app.preferences));
        // Code 3 is mirrored into the static ThemeSettings.mode field as well.
        assertEquals(3, ThemeSettings.mode);
        app.setAppTheme(0);
        assertEquals("LIGHT_MODE", ThemeSettings.getThemeMode(app.preferences));
        // The default is true, so this passes only if code 0 actually wrote false under
        // NIGHT_MODE.
        assertFalse(app.preferences.getBoolean("NIGHT_MODE", true));
    }
}
