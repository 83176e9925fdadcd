package io.torlatia.effectiveone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
}
