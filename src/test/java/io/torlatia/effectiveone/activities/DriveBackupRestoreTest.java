/*
 * Robolectric tests that run the backup screen and the onboarding screen against a local Drive
 * server. They check that a backup uploads the database files and that a restore, or a merge with
 * local edits, brings the rows back. startDrive gives each test a new temporary drive folder and
 * an account property, and stopDrive clears the purchases, the server and that property. The
 * helpers share the app database through DatabaseManager.instance: db() opens it, value() reads
 * one cell, and freshDatabase() drops it. Background results are awaited by polling while the main
 * looper is idled, so callbacks posted there get delivered.
 */
package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.nio.file.Files;

import localhost.drive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26 and 27 (backup to / restore from the drive) through AccountSyncActivity, against the local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupRestoreTest {

    /**
     * Gets the app database through DatabaseManager, passing false and three nulls, and returns
     * its writable handle. freshDatabase clears DatabaseManager.instance, so a call after it works
     * on the newly built file.
     */
    static SupportSQLiteDatabase db() {
        return DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null)
                .getOpenHelper().getWritableDatabase();
    }

    /**
     * Returns the first column of the first row as text, or null when no row comes back, so a
     * COUNT(*) query yields "0" or "1" as a string. That is why the tests compare against strings.
     * The cursor is closed by try-with-resources.
     */
    static String value(String sql) {
        try (Cursor c = db().query(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with 50 ms sleeps, about 15 s plus idle time, and returns
        // quietly on timeout. Callers check the outcome themselves afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Idling runs the callbacks that background work posted to the main looper; without it
            // the screen's views would not change between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The app's database closed and deleted: the next getDatabase builds a fresh one. */
    static void freshDatabase() {
        // The database is closed before the file is deleted so it is not held open. The name must
        // match the file the backup check expects on the drive.
        DatabaseManager.instance.close();
        DatabaseManager.instance = null;
        RuntimeEnvironment.getApplication().deleteDatabase("EffectiveOne.db");
    }

    @Before
    public void startDrive() throws Exception {
        // Each test has its own app folder: a database left open by an earlier test is not this one's.
        if (DatabaseManager.instance != null) {
            freshDatabase();
        }
        // Stops any server still running from an earlier test. The folder property is set before
        // start so the new server uses the new folder.
        LocalDriveServer.stop();
        System.setProperty(LocalDriveServer.DIR_PROPERTY, Files.createTempDirectory("drive").toString());
        LocalDriveServer.start();
        // signedIn later checks that this account is the one shown on the screen.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, "planner@example.com");
    }

    @After
    public void stopDrive() {
        // Clears test purchases so a paid tier set by one test does not reach the next.
        BillingClient.setTestPurchases(null);
        LocalDriveServer.stop();
        System.clearProperty(GoogleSignIn.ACCOUNT_PROPERTY);
    }

    /** Opens the backup screen and signs in from its account row. */
    static AccountSyncActivity signedIn() {
        // Clicking the account row starts sign-in for a result, and the test answers it by hand
        // with RESULT_OK and an empty intent.
        AccountSyncActivity activity = Robolectric.buildActivity(AccountSyncActivity.class).setup().get();
        activity.findViewById(R.id.google_account_layout).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("planner@example.com", activity.googleAccountValue.getText().toString());
        return activity;
    }

    /** Signs in from the account row and taps back up; returns once the drive holds the backup. */
    static AccountSyncActivity backUpFromAccountScreen() throws InterruptedException {
        AccountSyncActivity activity = signedIn();
        activity.backupBtn.performClick();
        // Done when the screen shows the time of this backup.
        await(() -> !activity.backedUpTimeText.getText().toString().endsWith("-"));
        // The file list goes into the failure message. A backup must leave the database, its WAL
        // file and backup_version on the drive.
        assertTrue(LocalDriveServer.fileNames().toString(), LocalDriveServer.fileNames().containsAll(
                java.util.Arrays.asList("EffectiveOne.db", "EffectiveOne.db-wal", "backup_version")));
        return activity;
    }

    @Test
    public void backupThenRestoreIntoAFreshDatabase() throws Exception {
        // Seeds one role before backing up, so its count can show where the restored row came
        // from.
        db().execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Backed up role', 1, 0, '2026-01-01 10:00:00', '2026-01-01 10:00:00')");
        backUpFromAccountScreen();

        // With the local file deleted the count reads 0, so the 1 seen later can only come from
        // the drive.
        freshDatabase();
        assertEquals("0", value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Backed up role'"));
        AccountSyncActivity activity = Robolectric.buildActivity(AccountSyncActivity.class).setup().get();
        activity.restoreBtn.performClick();
        await(() -> activity.restoreDialog != null && activity.restoreDialog.isShowing());
        // Confirming in the restore dialog starts the download. The count is then polled until the
        // row appears.
        activity.restoreDialog.findViewById(R.id.restore_backup_pop_up_btn).performClick();
        await(() -> "1".equals(value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Backed up role'")));
        assertEquals("1", value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Backed up role'"));
    }

    @Test
    public void onboardingFindsTheBackupAndRestoresIt() throws Exception {
        db().execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Role from the old phone', 1, 0, '2026-01-01 10:00:00', '2026-01-01 10:00:00')");
        // Signs out after the backup so that onboarding has to sign in on its own.
        backUpFromAccountScreen().signInClient.signOut();
        freshDatabase();

        // GET_ACCOUNTS is granted before onboarding is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        UserOnboardingActivity first = Robolectric.buildActivity(UserOnboardingActivity.class).setup().get();
        first.findViewById(R.id.restore_backup_btn).performClick();
        Intent signIn = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // Onboarding finishes itself once sign-in succeeds and starts the next screen, whose
        // intent must carry the drive folder extra.
        await(() -> first.isFinishing());
        Intent backupFound = shadowOf(first).getNextStartedActivity();
        assertTrue(backupFound.hasExtra("GOOGLE_DRIVE_FILE_FOLDER"));

        // A second onboarding screen is built from that intent, as the app would open it.
        UserOnboardingActivity second = Robolectric.buildActivity(UserOnboardingActivity.class, backupFound).setup().get();
        // The time view's tag becomes a Map once the backup's details have loaded from the drive;
        // the restore button is pressed only after that.
        await(() -> second.driveDatabaseTimeText.getTag(R.id.ID) instanceof java.util.Map);
        second.driveRestoreBackupButton.performClick();
        await(() -> "1".equals(value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Role from the old phone'")));
        assertEquals("1", value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Role from the old phone'"));
    }

    @Test
    public void backupAsksForSignInAndTheIntervalIsAPaidFeature() throws Exception {
        AccountSyncActivity activity = Robolectric.buildActivity(AccountSyncActivity.class).setup().get();
        // While signed out, back up only shows a sign-in dialog and opens no progress dialog.
        activity.backupBtn.performClick();
        android.app.Dialog signInRequired = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(signInRequired.isShowing());
        assertEquals(null, activity.progressDialog);

        activity.findViewById(R.id.google_account_layout).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Signed in but with no purchase, the frequency row must bring up the paid-tier popup and
        // not the interval picker.
        activity.backupFrequencyLayout.performClick();
        await(() -> paidTierPopupShown(activity));
        assertTrue(paidTierPopupShown(activity));
    }

    @Test
    public void aPaidIntervalArmsTheBackupAlarmWhichUploads() throws Exception {
        // Waits for the app's seed data before touching the database.
        TaskEditorTest.awaitSeed();
        // One active yearly purchase (purchaseState 0) marks the user as paid, which unlocks the
        // interval picker.
        BillingClient.setTestPurchases(java.util.Collections.singletonList(new Purchase(
                "{\"productId\":\"plus_yearly\",\"purchaseState\":0,\"autoRenewing\":true,\"purchaseToken\":\"t\"}", "s")));
        AccountSyncActivity activity = signedIn();
        activity.backupFrequencyLayout.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.backupInterval6Hours) != null);
        // Picks the six-hour interval from the picker dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.backupInterval6Hours).performClick();
        String sixHours = activity.getString(R.string.SIX_HOURS);
        await(() -> sixHours.contentEquals(activity.backupFrequencyValue.getText()));
        assertEquals(sixHours, activity.backupFrequencyValue.getText().toString());
        // The choice is stored in APP_CONFIG_DATA under BACK_UP_INTERVAL as SIX_HOURS.
        assertEquals("SIX_HOURS", value("SELECT CONFIG_NAME FROM APP_CONFIG_DATA WHERE CONFIG_ID='BACK_UP_INTERVAL'"));

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm backup = null;
        // Picks the alarm whose PendingIntent carries the PERFORM_DATA_BACKUP action; if several
        // match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && "PERFORM_DATA_BACKUP".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                backup = alarm;
            }
        }
        // The alarm must repeat every 6 × 3,600,000 = 21,600,000 ms.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, backup.getIntervalMs());
        // The drive is empty before the alarm fires, so the file seen afterwards was uploaded
        // because of it.
        assertTrue(LocalDriveServer.fileNames().isEmpty());
        alarms.fireAlarm(backup);
        await(() -> LocalDriveServer.fileNames().contains("EffectiveOne.db"));
        assertTrue(LocalDriveServer.fileNames().toString(), LocalDriveServer.fileNames().contains("EffectiveOne.db"));
    }

    @Test
    public void restoreMergesTheBackupWithLocalChanges() throws Exception {
        TaskEditorTest.awaitSeed();
        // Two roles go into the backup: one to be deleted later and one to be edited later.
        db().execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DESCRIPTION, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Backed up role', 'old', 1, 0, '2026-01-01 10:00:00', '2026-01-01 10:00:00')");
        db().execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DESCRIPTION, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Edited role', 'old', 2, 0, '2026-01-01 10:00:00', '2026-01-01 10:00:00')");
        AccountSyncActivity activity = backUpFromAccountScreen();
        // After the backup: one role gone (not through the app), one edited later, one added.
        db().execSQL("DELETE FROM ROLES WHERE ROLE_NAME='Backed up role'");
        // The later UPDATE_TIME_UTC makes this local edit newer than the backed-up copy.
        db().execSQL("UPDATE ROLES SET ROLE_DESCRIPTION='new', UPDATE_TIME_UTC='2026-02-01 10:00:00' WHERE ROLE_NAME='Edited role'");
        db().execSQL("INSERT INTO ROLES (ROLE_NAME, ROLE_DRAG_POSITION, ROLE_COMPLETED, CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES ('Local role', 3, 0, '2026-02-01 10:00:00', '2026-02-01 10:00:00')");

        activity.restoreBtn.performClick();
        await(() -> activity.restoreDialog != null && activity.restoreDialog.isShowing());
        activity.restoreDialog.findViewById(R.id.restore_backup_pop_up_btn).performClick();
        // Done when the screen shows the time of this restore.
        await(() -> activity.restoredTimeText.getText().toString().matches(".*\\d.*"));
        assertTrue(activity.restoredTimeText.getText().toString().matches(".*\\d.*"));
        // After the merge the deleted row is back from the backup, the local-only row is kept, and
        // the newer local description wins over the backup's 'old'.
        assertEquals("1", value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Backed up role'"));
        assertEquals("1", value("SELECT COUNT(*) FROM ROLES WHERE ROLE_NAME='Local role'"));
        assertEquals("new", value("SELECT ROLE_DESCRIPTION FROM ROLES WHERE ROLE_NAME='Edited role'"));
    }

    @Test
    public void aLockHeldElsewhereEndsTheBackupWithoutHoldingTheScreen() throws Exception {
        AccountSyncActivity activity = signedIn();
        // Another phone's backup is under way: its lock is on the drive.
        app.sync.SyncPayload otherPhone = app.bootstrap.AppUtils.buildDriveService(activity,
                GoogleSignIn.getLastSignedInAccount(activity).getAccount());
        // Puts a lock file on the drive through a second service for the same account, before this
        // screen's backup starts.
        new app.sync.CreateLockFileTask(otherPhone).call();
        activity.backupBtn.performClick();
        // The expected alert is the string resource with {0} replaced by 15.
        String locked = activity.getString(R.string.retry_backup_locked_msg).replace("{0}", "15");
        long longest = 0;
        // Up to 400 rounds, each idling the main looper once; longest records the slowest idle.
        for (int i = 0; i < 400 && !alertShown(locked); i++) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(50);
        }
        assertTrue(alertShown(locked));
        // Each main-thread turn was short: the two waits for the lock ran on the Drive thread.
        assertTrue("the main thread was held " + longest + " ms", longest < 4000);
        // While the lock is held, no database may be uploaded.
        assertTrue(!LocalDriveServer.fileNames().contains("EffectiveOne.db"));
    }

    @Test
    public void aBackupFromANewerAppVersionAsksForTheUpdate() throws Exception {
        // Backs up first so that a backup_version file exists on the drive.
        AccountSyncActivity activity = backUpFromAccountScreen();
        // The drive's backup now comes from a newer app: its schema version is above this one's 6.
        java.io.File drive = LocalDriveServer.folder();
        // Reads the server's index.json, finds the entry named backup_version, and overwrites the
        // file stored under its id with "7".
        for (com.google.gson.JsonElement file : com.google.gson.JsonParser.parseString(new String(Files.readAllBytes(
                new java.io.File(drive, "index.json").toPath()))).getAsJsonObject().getAsJsonArray("files")) {
            if ("backup_version".equals(file.getAsJsonObject().get("name").getAsString())) {
                Files.write(new java.io.File(drive, file.getAsJsonObject().get("id").getAsString()).toPath(), "7".getBytes());
            }
        }
        // A second backup must now read the higher version and stop with the update alert.
        activity.backupBtn.performClick();
        String updateRequired = activity.getString(R.string.back_up_error_app_update_required_text);
        await(() -> alertShown(updateRequired));
        assertTrue(alertShown(updateRequired));
    }

    /**
     * Searches every dialog Robolectric recorded as shown and matches the android.R.id.message
     * text exactly; a dialog that has since been dismissed does not count.
     */
    private static boolean alertShown(String message) {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            android.widget.TextView text = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The paid-tier popup titled with the feature is up, and no interval picker is. */
    private static boolean paidTierPopupShown(Activity activity) {
        // The result is ORed over all shown dialogs. The assertion in the loop fails at once if
        // any showing dialog holds the three-hour option, meaning an interval picker opened.
        boolean popup = false;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView title = shown.findViewById(R.id.title);
            popup |= shown.isShowing() && title != null
                    && activity.getString(R.string.backup_frequency_label).contentEquals(title.getText());
            assertTrue(!shown.isShowing() || shown.findViewById(R.id.backupInterval3Hours) == null);
        }
        return popup;
    }
}
