package app.tasks;

import static io.torlatia.effectiveone.repository.DatabaseMigrationTest.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.model.Task2;
import io.torlatia.effectiveone.repository.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 38: the every-7th-launch check adds the next step's training tasks unless training is disabled. */
@RunWith(RobolectricTestRunner.class)
public class TrainingReminderTaskTest {

    private static long checkThenCount(SupportSQLiteDatabase db) throws InterruptedException {
        Task2 request = new Task2();
        request.label = "CHECK_TRAINING_TASKS_STATUS";
        new TrainingReminderTask(RuntimeEnvironment.getApplication()).execute(request);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return count(db, "SELECT COUNT(*) FROM ACTIONS WHERE ACTION_PRIORITY = -2");
    }

    @Test
    public void doneStepAddsTheNextStepUnlessTrainingIsDisabled() throws InterruptedException {
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getWritableDatabase();
        // The first run adds step -1 (the purpose task); it is then marked done.
        for (int i = 0; i < 100 && count(db, "SELECT COUNT(*) FROM ACTIONS WHERE ACTION_PRIORITY = -1") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        db.execSQL("UPDATE ACTIONS SET IS_ACTIVE = 1 WHERE ACTION_PRIORITY = -1");

        db.execSQL("UPDATE APP_CONFIG_DATA SET CONFIG_VALUE='YES' WHERE CONFIG_NAME='DISABLE_USER_TRAINING'");
        assertEquals(0, checkThenCount(db));

        db.execSQL("UPDATE APP_CONFIG_DATA SET CONFIG_VALUE='NO' WHERE CONFIG_NAME='DISABLE_USER_TRAINING'");
        assertEquals(1, checkThenCount(db));
    }

    /** Lets the background runs finish, as the screens' main thread would. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void runWithoutAStepAddsThePurposeTaskWhenItIsMissing() throws InterruptedException {
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getWritableDatabase();
        // The seed adds the purpose task (step -1), then runs the task with no step, which finds it.
        for (int i = 0; i < 100 && count(db, "SELECT COUNT(*) FROM ACTIONS WHERE ACTION_PRIORITY = -1") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        settle();
        db.execSQL("DELETE FROM ACTIONS WHERE ACTION_PRIORITY = -1");

        // With the purpose task gone, the same request adds it again.
        new TrainingReminderTask(RuntimeEnvironment.getApplication()).execute(new Task2());
        settle();
        assertEquals(1, count(db, "SELECT COUNT(*) FROM ACTIONS WHERE ACTION_PRIORITY = -1"));
    }
}
