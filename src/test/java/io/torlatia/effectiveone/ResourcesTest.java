package io.torlatia.effectiveone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieCompositionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyAppLayoutInflatesUnderTheAppTheme() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.Theme_EffectiveOne_Base_AppTheme));
        File[] files = new File("src/main/res/layout").listFiles();
        assertEquals(90, files.length);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            if (usesMissingClass(file)) {
                continue; // an app view class not yet in the build (see README)
            }
            try {
                assertNotNull(inflater.inflate(id, new FrameLayout(app), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }

    private static boolean usesMissingClass(File file) throws Exception {
        Matcher m = Pattern.compile("<((?:io\\.torlatia|app)\\.[\\w.]+)").matcher(new String(Files.readAllBytes(file.toPath())));
        while (m.find()) {
            try {
                Class.forName(m.group(1));
            } catch (ClassNotFoundException e) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void placeholderStringsCarryWhatTheCodeReplaces() {
        assertEquals("Good morning, <b>Ann</b>",
                app.getString(R.string.greeting_text_label).replace("{0}", "Good morning").replace("{1}", "Ann"));
        assertEquals("2 to do, 1 repeating, 0 overdue, 4 done", app.getString(R.string.timeblock_reminder_stats_text)
                .replace("{0}", "2").replace("{1}", "1").replace("{2}", "0").replace("{3}", "4"));
        assertEquals("4 active", app.getString(R.string.active_roles_count_label).replace("%s", "4"));
        assertTrue(app.getString(R.string.repeats_on_text).startsWith("<font color=\"#918F87\">"));
        int byName = app.getResources().getIdentifier("TIMEBLOCK_5AMT8AM", "string", app.getPackageName());
        assertEquals("Early morning", app.getString(byName));
    }

    @Test
    public void rawAnimationsAreLottieAndTheAssetIsThere() throws Exception {
        for (int raw : new int[] {R.raw.chase_purpose_animation, R.raw.complex_tasks_animation,
                R.raw.horizontal_loading_progress_animation, R.raw.never_miss_thought_animation,
                R.raw.organise_animation, R.raw.privacy_animation}) {
            assertNotNull(LottieCompositionFactory.fromRawResSync(app, raw).getValue());
        }
        assertTrue(new String(Files.readAllBytes(new File("src/main/assets/release_notes.json").toPath())).contains("v4.4.7-19220"));
        assertNotNull(app.getAssets().open("release_notes.json"));
    }
}
