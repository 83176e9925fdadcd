package io.torlatia.effectiveone.repository;

import static io.torlatia.effectiveone.repository.DatabaseMigrationTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.schedule.TimeblockPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSeedTest {

    /**
     * The app's first open of its database creates schema 6 and the open callback seeds it on its
     * own thread: settings, the default role, the time blocks and the default template. The first
     * open comes, as on the app's start, from the config load of the day-view layout setting, which
     * adds that setting when missing but must not race the seeding of the same row.
     */
    @Test
    public void freshDatabaseOpensAtSixWithSeededRows() throws InterruptedException {
        Thread configLoad = new Thread(() -> new TimeblockPresenter().getCachedListForKey("TIMEBLOCK_HORIZONTAL_VIEW"));
        configLoad.start();
        configLoad.join();
        DatabaseManager database = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null);
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        assertEquals(6, db.getVersion());
        for (int i = 0; i < 100 && count(db, "SELECT COUNT(*) FROM TEMPLATES") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(count(db, "SELECT COUNT(*) FROM APP_CONFIG_DATA WHERE CONFIG_NAME='DISABLE_USER_TRAINING'") == 1);
        assertEquals(1, count(db, "SELECT COUNT(*) FROM APP_CONFIG_DATA WHERE CONFIG_ID='TIMEBLOCK_HORIZONTAL_VIEW'"));
        assertTrue(count(db, "SELECT COUNT(*) FROM ROLES WHERE ROLE_IMAGE_PATH='DEFAULT'") >= 1);
        assertTrue(count(db, "SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA") >= 5);
        assertEquals(0, count(db, "SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID = 0"));
    }
}
