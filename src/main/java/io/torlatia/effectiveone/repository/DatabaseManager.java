/*
 * Provides the app's single Room database and the flow that restores its contents from a remote
 * backup. getDatabase either lazily builds the shared instance, whose onCreate callback seeds
 * settings, time blocks, roles, search indexes and startup work on a background thread, or, in
 * restore mode, shows a progress dialog, starts a chain of downloads and returns the current
 * instance. The chain goes from getDatabase to restoreDatabase, which fetches the database file,
 * and on to RestoreDatabaseListener, which fetches its write-ahead log. handleUploadResult runs a
 * DatabaseMerger in RESTORE mode over the live database and reports the outcome to the calling
 * activity. The state they share is the volatile instance field.
 */
package io.torlatia.effectiveone.repository;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.action.ActionDao;
import app.action.ActionReminderDao;
import app.action.ActionRepeatDao;
import app.action.ActivityLogDao;
import app.action.AppConfigDao;
import app.action.EntityWriter;
import app.action.TemplateDao;
import app.action.ItemDao;
import app.action.PurposeDao;
import app.action.GoalDao;
import app.action.TimeBlockDao;
import app.action.RoleDao;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

import app.merge.DatabaseCallback;
import app.merge.DatabaseMerger;
import app.merge.NegativeClickListener;
import app.merge.OnDialogOkListener;
import app.merge.RestoreCompletionTask;
import app.merge.StartupTask;
import app.merge.SyncSuccessListener;
import app.merge.UpdateDialogClickListener;

import app.model.SyncRecord;
import app.model.Task2;

import app.model2.Plan;
import app.model2.Query;
import app.model2.Summary;

import app.sync.SyncPayload;

import app.tasks.AppConfigLoadTask;
import app.tasks.ConfigUpdateTask;
import app.tasks.TrainingReminderTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;



import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Database manager class using the Singleton pattern
 */
public abstract class DatabaseManager extends RoomDatabase {

    /**
     * Create and pre-populate the database.
     *
     * @param context      The context.
     * @param isForRestore A boolean flag for is to get a database instance for restoring
     *                     i.e. for merging appData on another app data.
     * @return A database abstract instance.
     */
    public static DatabaseManager getDatabase(final Context context, boolean isForRestore,
                                              GoogleSignInAccount lastSignedInAccount,
                                              Map<String, String> selectedFileToRestore,
                                              final Activity invokedActivity) {
        // Restore mode never builds or replaces the shared instance itself. It only starts the
        // download chain and then falls through to the ordinary lookup at the end of this branch.
        // The downloads report back through task listeners that fire once each download completes,
        // so the caller gets the existing instance while the restore is still running. A caller
        // must not assume the data has changed when this method returns with isForRestore set to
        // true.
        if (isForRestore) {
            // Both the account and the file map are required to start a restore. If either is
            // null, no dialog is shown, nothing is downloaded, and the call behaves exactly like a
            // plain lookup. The account argument is only tested here. The account that actually
            // authorizes the downloads is read again from GoogleSignIn a few lines below, and that
            // is the one passed to the file service.
            if (lastSignedInAccount != null &&
                    selectedFileToRestore != null) {

                // The dialog is created and shown before any download starts, and it is handed
                // down the chain as the same object. restoreDatabase closes it when the database
                // download fails, and handleUploadResult closes it on each of its outcomes. A
                // dialog can only be shown from the UI thread, so restore mode has to be called on
                // that thread. The two true flags are passed to AppUtils.createProgressDialog as
                // given, together with the horizontal progress layout.
                final AlertDialog progressDialog =
                        AppUtils.createProgressDialog(
                                context,
                                R.layout.horizontal_progress_bar_layout,
                                true, true);
                progressDialog.show();

                // The text view is looked up after show() because an AlertDialog installs its
                // content view only when it is shown. Before show(), findViewById on the dialog
                // would not find the view from the custom layout.
                MaterialTextView progressDialogText =
                        progressDialog.findViewById(R.id.progressDialogText);

                // If the layout has no view with this id, the dialog keeps the layout's own text
                // and the restore goes ahead unchanged. The label is the only thing that depends
                // on this lookup.
                if (progressDialogText != null) {
                    progressDialogText.setText(context.getString(R.string.restore_data_text));
                }

                GoogleSignInAccount googleSignInAccount =
                        GoogleSignIn.getLastSignedInAccount(context);

                // The file service is built from the Account of the freshly read sign-in. One
                // instance is shared by every download in the chain: the version file here, the
                // database file in restoreDatabase and the write-ahead log in
                // RestoreDatabaseListener. All three files are therefore fetched through the same
                // service with the same account. The same instance is also what handleUploadResult
                // receives as driveService when the chain reaches it.
                final SyncPayload syncPayload =
                        AppUtils.buildDriveService(
                                context,
                                googleSignInAccount.getAccount());

                // This one string serves twice: as the key under which selectedFileToRestore names
                // the remote version file, and as the local file name in the cache directory. The
                // same map is read again further down the chain. restoreDatabase takes the
                // database file's name from its ".db" entry, and RestoreDatabaseListener takes the
                // log file's name from its "-wal" entry.
                String fileNameKey = "backup_version";

                // Both checks are needed because a map can hold the key with a null value. A
                // missing key and a null name both skip the version download and restore with
                // version 0. That is the same value used when the version download fails. For
                // example, a map holding only ".db" and "-wal" entries takes the else branch below
                // and starts the database download immediately.
                if (selectedFileToRestore.containsKey(fileNameKey) &&
                        selectedFileToRestore.get(fileNameKey) != null) {

                    // The version file goes into the application's cache directory, reached
                    // through EffectiveOne.getAppContext() rather than the context parameter.
                    // Every restore uses the same fixed name backup_version in that directory, so
                    // only one version file is kept there at a time.
                    File backupVersionFile =
                            new File(
                                    EffectiveOne.getAppContext().getCacheDir(),
                                    fileNameKey);

                    String backupVersionFileName =
                            selectedFileToRestore.get(fileNameKey);

                    // The version has to be known before the database file is fetched, so on this
                    // path restoreDatabase is called only from inside the success or failure
                    // listener. The version download and the database download therefore run one
                    // after the other and never overlap. The listeners carry the context, map,
                    // service, dialog and activity captured from this call, which is why those
                    // locals are effectively final.
                    syncPayload.downloadFile(backupVersionFile, backupVersionFileName)

                            .addOnSuccessListener(result -> {

                                // AppUtils.readIntFromFile parses the downloaded file as a single
                                // integer. For example, a file holding 3 sends 3 on as
                                // fromBackupVersion. restoreDatabase passes it unchanged to
                                // RestoreDatabaseListener, which keeps it in its version field.
                                int fromBackupVersion =
                                        AppUtils.readIntFromFile(backupVersionFile);

                                DatabaseManager.restoreDatabase(
                                        context,
                                        selectedFileToRestore,
                                        fromBackupVersion,
                                        syncPayload,
                                        progressDialog,
                                        invokedActivity);

                            })

                            .addOnFailureListener(exception -> {

                                // A failed version download does not stop the restore. The
                                // database is still fetched, with 0 passed as the backup version,
                                // exactly as when the map names no version file. The exception
                                // itself is not logged or shown here, so the user sees no message
                                // for this step, only for a failure of the database download.
                                int fromBackupVersion = 0;

                                DatabaseManager.restoreDatabase(
                                        context,
                                        selectedFileToRestore,
                                        fromBackupVersion,
                                        syncPayload,
                                        progressDialog,
                                        invokedActivity);

                            });


                } else {
                    // Without a named version file, the database download starts at once, still
                    // inside this call, with version 0. Nothing has been downloaded yet, so the
                    // dialog shown above stays open until restoreDatabase's listeners run.
                    int fromBackupVersion = 0;
                    restoreDatabase(
                            context,
                            selectedFileToRestore,
                            fromBackupVersion,
                            syncPayload,
                            progressDialog,
                            invokedActivity);
                }
            }

            // After starting the restore, the method calls itself once with isForRestore false and
            // every other argument null. That call takes the lookup path below and returns the
            // current instance, building it first if this is the first access in the process. The
            // lookup path reads none of the null arguments, so passing them is harmless.
            return getDatabase(context, false, null, null, null);
        }

        // Double-checked locking. The unsynchronized test avoids taking the class lock on every
        // call once the instance exists. The second test inside the block stops two threads that
        // both saw null from building two Room databases over the same file. The pattern relies on
        // instance being volatile, so a thread that sees a non-null reference also sees the fully
        // built object.
        if (instance == null) {

            synchronized (DatabaseManager.class) {
                // Check again if an existing instance is not created.
                if (instance == null) {

                    // The builder gets the application context instead of the caller's, so the
                    // long-lived instance keeps no reference to a short-lived activity. Room
                    // generates the concrete subclass of this abstract class, including the DAO
                    // accessors declared below. The file name EffectiveOne.db is the same one
                    // restoreDatabase uses for its cache copy and handleUploadResult passes to
                    // getDatabasePath. build() does not open the file; Room opens it on first use,
                    // after instance has been assigned.
                    instance =
                            (DatabaseManager) Room.databaseBuilder(
                                            context.getApplicationContext(),
                                            DatabaseManager.class,
                                            "EffectiveOne.db")
                                    .addCallback(
                                            new RoomDatabase.Callback() {

                                                // Room calls onCreate only when the database file is
                                                // created for the first time, after its tables
                                                // exist. Opening an existing file does not run it,
                                                // and neither does upgrading a file through the
                                                // migrations listed below. Seeding therefore happens
                                                // once per new database file, such as on a fresh
                                                // install or after the file has been deleted.
                                                @Override
                                                public void onCreate(
                                                        SupportSQLiteDatabase db) {

                                                    // All of the seeding goes through DAOs of this same
                                                    // database, and each DAO call needs the database to
                                                    // be open. Making those calls here, while Room is
                                                    // still inside the open that triggered onCreate,
                                                    // would re-enter that open. So the work moves to a
                                                    // new thread, which blocks until the open has
                                                    // finished. onCreate returns at once, so for a short
                                                    // time other callers can see the tables before the
                                                    // seed rows arrive.
                                                    new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            // Each getDatabase call on this thread returns the
                                                            // existing instance, because instance was assigned
                                                            // before Room opened the file and fired onCreate.
                                                            // The config table is emptied first, by deleting
                                                            // every row that getAllLogs returns. The settings
                                                            // inserted below then make up the table's whole
                                                            // content, whatever rows were there before.
                                                            DatabaseManager.getDatabase(
                                                                            context,
                                                                            false,
                                                                            null,
                                                                            null, null)
                                                                    .getConfigDao()
                                                                    .delete(
                                                                            DatabaseManager.getDatabase(
                                                                                            context,
                                                                                            false,
                                                                                            null,
                                                                                            null, null)
                                                                                    .getConfigDao()
                                                                                    .getAllLogs());

                                                            // getConfigDao returns an AppConfigDao, which is
                                                            // held here through its EntityWriter type. Only
                                                            // insertAndReturnIds is called on it, once, after
                                                            // the whole settings list has been built.
                                                            EntityWriter entityWriter =
                                                                    DatabaseManager.getDatabase(context, false, null, null, null)
                                                                            .getConfigDao();

                                                            ArrayList<String> settingKeysList =
                                                                    AppDataSeeder.settingKeys;
                                                            // Every hand-built setting below, and the ones
                                                            // supplied by AppDataSeeder, go into this one list.
                                                            // They are written together in a single call at the
                                                            // end of the settings block instead of one insert
                                                            // per row.
                                                            ArrayList<Query> settingsList = new ArrayList<>();

                                                            // Each setting is a Query filled in field by field.
                                                            // Every hand-built entry has its own origin code,
                                                            // and category holds a code shared by the entries of
                                                            // one group. destination is either a value code or,
                                                            // for many single-entry settings further down, a
                                                            // copy of origin. keyword holds the stored text.
                                                            // fromDate and toDate come from separate getUtcNow
                                                            // calls, so they can differ by the few moments
                                                            // between the two calls.
                                                            Query purpose_title =
                                                                    new Query();
                                                            purpose_title.origin = "PURPOSE_TITLE_1";
                                                            purpose_title.destination = "PURPOSE_TITLE";
                                                            // The purpose title's keyword is a fixed English
                                                            // literal. The goal, schedule, repeat and reminder
                                                            // entries that follow instead take theirs from
                                                            // string resources.
                                                            purpose_title.keyword = "Purpose Statement";
                                                            purpose_title.includeExpired = false;
                                                            purpose_title.category = "PURPOSE_TITLE";
                                                            purpose_title.maxStops = 1;
                                                            purpose_title.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            purpose_title.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            // All hand-built settings set directOnly to true.
                                                            // Through the REMINDER_TYPE group they also set
                                                            // includeExpired to false; from REMINDER_TIME onward
                                                            // includeExpired is true.
                                                            purpose_title.directOnly = true;
                                                            settingsList.add(purpose_title);

                                                            // From here on, keyword is looked up by resource
                                                            // name through AppDataSeeder.getStringByName with
                                                            // the application context. The stored text is
                                                            // therefore in whatever language the device uses
                                                            // when the database is created. In each goal,
                                                            // schedule, repeat and reminder entry the resource
                                                            // name is the same string as destination. For
                                                            // example, SPECIFIC_GOAL is both the name looked up
                                                            // and the destination stored beside it.
                                                            Query smart_goal_desc =
                                                                    new Query();
                                                            smart_goal_desc.origin = "SMART_GOAL_1";
                                                            smart_goal_desc.destination = "SPECIFIC_GOAL";
                                                            smart_goal_desc.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SPECIFIC_GOAL");
                                                            smart_goal_desc.includeExpired = false;
                                                            smart_goal_desc.category = "SMART_GOAL_DESC";
                                                            smart_goal_desc.maxStops = 1;
                                                            smart_goal_desc.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.directOnly = true;
                                                            settingsList.add(smart_goal_desc);

                                                            // The variable is pointed at a new Query before each
                                                            // entry instead of reusing the old object, because
                                                            // the list stores references. Setting fields on one
                                                            // shared object would leave five list slots pointing
                                                            // at a single object holding the last values
                                                            // written, and five identical rows would be
                                                            // inserted. Every group below repeats this pattern.
                                                            smart_goal_desc = new Query();
                                                            smart_goal_desc.origin = "SMART_GOAL_2";
                                                            smart_goal_desc.destination = "MEASURABLE_GOAL";
                                                            smart_goal_desc.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "MEASURABLE_GOAL");
                                                            smart_goal_desc.includeExpired = false;
                                                            smart_goal_desc.category = "SMART_GOAL_DESC";
                                                            // Within a category, the maxStops values are all
                                                            // different. The SMART_GOAL_DESC entries take 1 to
                                                            // 5, in the same order as their origins SMART_GOAL_1
                                                            // to SMART_GOAL_5. The seeding code gives these
                                                            // numbers no meaning of its own. To keep them
                                                            // distinct, a new entry in a group needs a value
                                                            // that group does not use yet.
                                                            smart_goal_desc.maxStops = 2;
                                                            smart_goal_desc.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.directOnly = true;
                                                            settingsList.add(smart_goal_desc);

                                                            smart_goal_desc = new Query();
                                                            smart_goal_desc.origin = "SMART_GOAL_3";
                                                            smart_goal_desc.destination = "ACHIEVABLE_GOAL";
                                                            smart_goal_desc.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "ACHIEVABLE_GOAL");
                                                            smart_goal_desc.includeExpired = false;
                                                            smart_goal_desc.category = "SMART_GOAL_DESC";
                                                            smart_goal_desc.maxStops = 3;
                                                            smart_goal_desc.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.directOnly = true;
                                                            settingsList.add(smart_goal_desc);

                                                            smart_goal_desc = new Query();
                                                            smart_goal_desc.origin = "SMART_GOAL_4";
                                                            smart_goal_desc.destination = "RELEVANT_GOAL";
                                                            smart_goal_desc.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "RELEVANT_GOAL");
                                                            smart_goal_desc.includeExpired = false;
                                                            smart_goal_desc.category = "SMART_GOAL_DESC";
                                                            smart_goal_desc.maxStops = 4;
                                                            smart_goal_desc.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.directOnly = true;
                                                            settingsList.add(smart_goal_desc);

                                                            smart_goal_desc = new Query();
                                                            smart_goal_desc.origin = "SMART_GOAL_5";
                                                            smart_goal_desc.destination = "TIMEBOUND_GOAL";
                                                            smart_goal_desc.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "TIMEBOUND_GOAL");
                                                            smart_goal_desc.includeExpired = false;
                                                            smart_goal_desc.category = "SMART_GOAL_DESC";
                                                            smart_goal_desc.maxStops = 5;
                                                            smart_goal_desc.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            smart_goal_desc.directOnly = true;
                                                            settingsList.add(smart_goal_desc);

                                                            // GOAL_TYPE group: three entries with maxStops 1 to
                                                            // 3. As in the SMART_GOAL_DESC group, each resource
                                                            // name equals its destination.
                                                            Query goal_type =
                                                                    new Query();
                                                            goal_type.origin = "GOAL_TYPE_1";
                                                            goal_type.destination = "SHORT_TERM_GOAL";
                                                            goal_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SHORT_TERM_GOAL");
                                                            goal_type.includeExpired = false;
                                                            goal_type.category = "GOAL_TYPE";
                                                            goal_type.maxStops = 1;
                                                            goal_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            goal_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            goal_type.directOnly = true;
                                                            settingsList.add(goal_type);

                                                            goal_type = new Query();
                                                            goal_type.origin = "GOAL_TYPE_2";
                                                            goal_type.destination = "MEDIUM_TERM_GOAL";
                                                            goal_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "MEDIUM_TERM_GOAL");
                                                            goal_type.includeExpired = false;
                                                            goal_type.category = "GOAL_TYPE";
                                                            goal_type.maxStops = 2;
                                                            goal_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            goal_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            goal_type.directOnly = true;
                                                            settingsList.add(goal_type);

                                                            goal_type = new Query();
                                                            goal_type.origin = "GOAL_TYPE_3";
                                                            goal_type.destination = "LONG_TERM_GOAL";
                                                            goal_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "LONG_TERM_GOAL");
                                                            goal_type.includeExpired = false;
                                                            goal_type.category = "GOAL_TYPE";
                                                            goal_type.maxStops = 3;
                                                            goal_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            goal_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            goal_type.directOnly = true;
                                                            settingsList.add(goal_type);

                                                            // SCHEDULE_TYPE group: five entries with origins
                                                            // SCHEDULE_TYPE_1 to SCHEDULE_TYPE_5 and maxStops 1
                                                            // to 5. Each keyword comes from the resource named
                                                            // the same as its destination.
                                                            Query schedule_type =
                                                                    new Query();
                                                            schedule_type.origin = "SCHEDULE_TYPE_1";
                                                            schedule_type.destination = "SCHEDULE_TYPE_TODAY";
                                                            schedule_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SCHEDULE_TYPE_TODAY");
                                                            schedule_type.includeExpired = false;
                                                            schedule_type.category = "SCHEDULE_TYPE";
                                                            schedule_type.maxStops = 1;
                                                            schedule_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.directOnly = true;
                                                            settingsList.add(schedule_type);

                                                            schedule_type = new Query();
                                                            schedule_type.origin = "SCHEDULE_TYPE_2";
                                                            schedule_type.destination = "SCHEDULE_TYPE_TOMORROW";
                                                            schedule_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SCHEDULE_TYPE_TOMORROW");
                                                            schedule_type.includeExpired = false;
                                                            schedule_type.category = "SCHEDULE_TYPE";
                                                            schedule_type.maxStops = 2;
                                                            schedule_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.directOnly = true;
                                                            settingsList.add(schedule_type);

                                                            schedule_type = new Query();
                                                            schedule_type.origin = "SCHEDULE_TYPE_3";
                                                            schedule_type.destination = "SCHEDULE_TYPE_COMING_SAT";
                                                            schedule_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SCHEDULE_TYPE_COMING_SAT");
                                                            schedule_type.includeExpired = false;
                                                            schedule_type.category = "SCHEDULE_TYPE";
                                                            schedule_type.maxStops = 3;
                                                            schedule_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.directOnly = true;
                                                            settingsList.add(schedule_type);

                                                            schedule_type = new Query();
                                                            schedule_type.origin = "SCHEDULE_TYPE_4";
                                                            schedule_type.destination = "SCHEDULE_TYPE_COMING_SUN";
                                                            schedule_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SCHEDULE_TYPE_COMING_SUN");
                                                            schedule_type.includeExpired = false;
                                                            schedule_type.category = "SCHEDULE_TYPE";
                                                            schedule_type.maxStops = 4;
                                                            schedule_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.directOnly = true;
                                                            settingsList.add(schedule_type);

                                                            schedule_type = new Query();
                                                            schedule_type.origin = "SCHEDULE_TYPE_5";
                                                            schedule_type.destination = "SCHEDULE_TYPE_CUSTOM_DAY";
                                                            schedule_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "SCHEDULE_TYPE_CUSTOM_DAY");
                                                            schedule_type.includeExpired = false;
                                                            schedule_type.category = "SCHEDULE_TYPE";
                                                            schedule_type.maxStops = 5;
                                                            schedule_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            schedule_type.directOnly = true;
                                                            settingsList.add(schedule_type);

                                                            // REPEAT_TYPE group: nine entries in all. Their
                                                            // origins run REPEAT_TYPE_1 to REPEAT_TYPE_5, then
                                                            // REPEAT_TYPE_7, then REPEAT_TYPE_CUSTOM_1 to
                                                            // REPEAT_TYPE_CUSTOM_3. In list order their maxStops
                                                            // are 1, 2, 3, 4, 5, 10, 6, 7, 8, so sorting these
                                                            // rows by maxStops does not give the order in which
                                                            // they were added.
                                                            Query repeat_type =
                                                                    new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_1";
                                                            repeat_type.destination = "REPEATS_EVERYDAY";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_EVERYDAY");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 1;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_2";
                                                            repeat_type.destination = "REPEATS_EVERY_DAY_UNTIL";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_EVERY_DAY_UNTIL");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 2;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_3";
                                                            repeat_type.destination = "REPEATS_EVERY_DAY_UNTIL_DONE";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_EVERY_DAY_UNTIL_DONE");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 3;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_4";
                                                            repeat_type.destination = "REPEATS_EVERY_WEEK_END";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_EVERY_WEEK_END");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 4;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_5";
                                                            repeat_type.destination = "REPEATS_EVERY_WEEK_DAY";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_EVERY_WEEK_DAY");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 5;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            // This entry is added sixth but has maxStops 10, the
                                                            // largest in its group. Ordered by maxStops, it
                                                            // comes after the three custom entries, whose values
                                                            // are 6, 7 and 8.
                                                            repeat_type.origin = "REPEAT_TYPE_7";
                                                            repeat_type.destination = "REPEATS_ON_DATE";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_ON_DATE");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 10;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            // The three custom repeat entries map to weekly,
                                                            // monthly and yearly destinations and take maxStops
                                                            // 6, 7 and 8.
                                                            repeat_type.origin = "REPEAT_TYPE_CUSTOM_1";
                                                            repeat_type.destination = "REPEATS_TYPE_WEEKLY";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_TYPE_WEEKLY");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 6;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_CUSTOM_2";
                                                            repeat_type.destination = "REPEATS_TYPE_MONTHLY";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_TYPE_MONTHLY");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 7;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            repeat_type = new Query();
                                                            repeat_type.origin = "REPEAT_TYPE_CUSTOM_3";
                                                            repeat_type.destination = "REPEATS_TYPE_YEARLY";
                                                            repeat_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_TYPE_YEARLY");
                                                            repeat_type.includeExpired = false;
                                                            repeat_type.category = "REPEAT_TYPE";
                                                            repeat_type.maxStops = 8;
                                                            repeat_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_type.directOnly = true;
                                                            settingsList.add(repeat_type);

                                                            // REPEAT_UNTIL group: three entries with maxStops 1
                                                            // to 3. Like every group above, they set
                                                            // includeExpired to false.
                                                            Query repeat_until =
                                                                    new Query();
                                                            repeat_until.origin = "REPEAT_UNTIL_1";
                                                            repeat_until.destination = "REPEATS_FOREVER";
                                                            repeat_until.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_FOREVER");
                                                            repeat_until.includeExpired = false;
                                                            repeat_until.category = "REPEAT_UNTIL";
                                                            repeat_until.maxStops = 1;
                                                            repeat_until.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_until.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_until.directOnly = true;
                                                            settingsList.add(repeat_until);

                                                            repeat_until = new Query();
                                                            repeat_until.origin = "REPEAT_UNTIL_2";
                                                            repeat_until.destination = "REPEATS_UNTIL_EVENT";
                                                            repeat_until.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_UNTIL_EVENT");
                                                            repeat_until.includeExpired = false;
                                                            repeat_until.category = "REPEAT_UNTIL";
                                                            repeat_until.maxStops = 2;
                                                            repeat_until.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_until.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_until.directOnly = true;
                                                            settingsList.add(repeat_until);

                                                            repeat_until = new Query();
                                                            repeat_until.origin = "REPEAT_UNTIL_3";
                                                            repeat_until.destination = "REPEATS_UNTIL_DATE";
                                                            repeat_until.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REPEATS_UNTIL_DATE");
                                                            repeat_until.includeExpired = false;
                                                            repeat_until.category = "REPEAT_UNTIL";
                                                            repeat_until.maxStops = 3;
                                                            repeat_until.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_until.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            repeat_until.directOnly = true;
                                                            settingsList.add(repeat_until);

                                                            // REMINDER_TYPE group: eight entries. Their origins
                                                            // are REMINDER_TYPE_1 and then REMINDER_TYPE_4 to
                                                            // REMINDER_TYPE_10, and each maxStops equals the
                                                            // number in its origin. The values 2 and 3 are not
                                                            // used in this group, so the group's maxStops are
                                                            // distinct but not consecutive.
                                                            Query reminder_type =
                                                                    new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_1";
                                                            reminder_type.destination = "REMINDER_TYPE_ON_SCHEDULED_DATE";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_ON_SCHEDULED_DATE");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 1;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_4";
                                                            reminder_type.destination = "REMINDER_TYPE_TODAY";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_TODAY");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 4;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_5";
                                                            reminder_type.destination = "REMINDER_TYPE_TOMORROW";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_TOMORROW");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 5;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_6";
                                                            reminder_type.destination = "REMINDER_TYPE_COMING_SAT";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_COMING_SAT");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 6;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_7";
                                                            reminder_type.destination = "REMINDER_TYPE_COMING_SUN";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_COMING_SUN");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 7;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_8";
                                                            reminder_type.destination = "REMINDER_TYPE_COMING_MON";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_COMING_MON");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 8;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_9";
                                                            reminder_type.destination = "REMINDER_TYPE_ON_DATE";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_ON_DATE");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 9;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TYPE_10";
                                                            reminder_type.destination = "REMINDER_TYPE_LOCATION";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TYPE_LOCATION");
                                                            reminder_type.includeExpired = false;
                                                            reminder_type.category = "REMINDER_TYPE";
                                                            reminder_type.maxStops = 10;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            // The REMINDER_TIME entries reuse the reminder_type
                                                            // variable but form a category of their own, with
                                                            // maxStops 1 to 5. They are the first entries to set
                                                            // includeExpired to true, and every hand-built
                                                            // setting after them does the same.
                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TIME_1";
                                                            reminder_type.destination = "REMINDER_TIME_MORNING";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TIME_MORNING");
                                                            reminder_type.includeExpired = true;
                                                            reminder_type.category = "REMINDER_TIME";
                                                            reminder_type.maxStops = 1;
                                                            // Here directOnly is assigned before the dates
                                                            // instead of after them. The order makes no
                                                            // difference, because the object is read only after
                                                            // all its fields are set and it has been added to
                                                            // the list.
                                                            reminder_type.directOnly = true;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TIME_2";
                                                            reminder_type.destination = "REMINDER_TIME_AFTERNOON";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TIME_AFTERNOON");
                                                            reminder_type.includeExpired = true;
                                                            reminder_type.category = "REMINDER_TIME";
                                                            reminder_type.maxStops = 2;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TIME_3";
                                                            reminder_type.destination = "REMINDER_TIME_EVENING";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TIME_EVENING");
                                                            reminder_type.includeExpired = true;
                                                            reminder_type.category = "REMINDER_TIME";
                                                            reminder_type.maxStops = 3;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.directOnly = true;
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TIME_4";
                                                            reminder_type.destination = "REMINDER_TIME_NIGHT";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TIME_NIGHT");
                                                            reminder_type.includeExpired = true;
                                                            reminder_type.category = "REMINDER_TIME";
                                                            reminder_type.maxStops = 4;
                                                            reminder_type.directOnly = true;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(reminder_type);

                                                            reminder_type = new Query();
                                                            reminder_type.origin = "REMINDER_TIME_5";
                                                            reminder_type.destination = "REMINDER_TIME_CUSTOM";
                                                            reminder_type.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "REMINDER_TIME_CUSTOM");
                                                            reminder_type.includeExpired = true;
                                                            reminder_type.category = "REMINDER_TIME";
                                                            reminder_type.maxStops = 5;
                                                            reminder_type.directOnly = true;
                                                            reminder_type.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            reminder_type.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(reminder_type);

                                                            // The six NOTIFICATION_SETTINGS entries store a
                                                            // plain value code in keyword, one of YES, NO or
                                                            // DEFAULT, instead of resource text. They also copy
                                                            // origin into destination, so for these rows the two
                                                            // fields are always equal. Their maxStops run from 1
                                                            // to 6.
                                                            Query notification_settings =
                                                                    new Query();
                                                            notification_settings.origin =
                                                                    "NOTIFICATION_BLINK_LED";
                                                            // destination reads origin after origin has been set
                                                            // on the line above. If these two assignments were
                                                            // swapped, destination would get whatever origin
                                                            // held on a new Query instead of the code.
                                                            notification_settings.destination =
                                                                    notification_settings.origin;
                                                            notification_settings.keyword = "YES";
                                                            notification_settings.includeExpired = true;
                                                            notification_settings.category = "NOTIFICATION_SETTINGS";
                                                            notification_settings.maxStops = 1;
                                                            notification_settings.directOnly = true;
                                                            notification_settings.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            notification_settings.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(notification_settings);

                                                            notification_settings =
                                                                    new Query();
                                                            notification_settings.origin =
                                                                    "NOTIFICATION_VIBRATE";
                                                            notification_settings.destination =
                                                                    notification_settings.origin;
                                                            notification_settings.keyword = "YES";
                                                            notification_settings.includeExpired = true;
                                                            notification_settings.category = "NOTIFICATION_SETTINGS";
                                                            notification_settings.maxStops = 2;
                                                            notification_settings.directOnly = true;
                                                            notification_settings.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            notification_settings.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(notification_settings);

                                                            notification_settings =
                                                                    new Query();
                                                            notification_settings.origin =
                                                                    "NOTIFICATION_VIBRATE_PATTERN";
                                                            notification_settings.destination =
                                                                    notification_settings.origin;
                                                            // Starting values: vibration pattern and ringtone
                                                            // begin at DEFAULT, read aloud and heads-up at NO,
                                                            // and LED blink and vibrate at YES.
                                                            notification_settings.keyword = "DEFAULT";
                                                            notification_settings.includeExpired = true;
                                                            notification_settings.category = "NOTIFICATION_SETTINGS";
                                                            notification_settings.maxStops = 3;
                                                            notification_settings.directOnly = true;
                                                            notification_settings.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            notification_settings.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(notification_settings);

                                                            notification_settings =
                                                                    new Query();
                                                            notification_settings.origin =
                                                                    "NOTIFICATION_RINGTONE";
                                                            notification_settings.destination =
                                                                    notification_settings.origin;
                                                            notification_settings.keyword = "DEFAULT";
                                                            notification_settings.includeExpired = true;
                                                            notification_settings.category = "NOTIFICATION_SETTINGS";
                                                            notification_settings.maxStops = 4;
                                                            notification_settings.directOnly = true;
                                                            notification_settings.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            notification_settings.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(notification_settings);

                                                            notification_settings =
                                                                    new Query();
                                                            notification_settings.origin =
                                                                    "NOTIFICATION_READ_ALOUD";
                                                            notification_settings.destination =
                                                                    notification_settings.origin;
                                                            notification_settings.keyword = "NO";
                                                            notification_settings.includeExpired = true;
                                                            notification_settings.category = "NOTIFICATION_SETTINGS";
                                                            notification_settings.maxStops = 5;
                                                            notification_settings.directOnly = true;
                                                            notification_settings.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            notification_settings.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(notification_settings);

                                                            notification_settings =
                                                                    new Query();
                                                            notification_settings.origin =
                                                                    "NOTIFICATION_HEADS_UP";
                                                            notification_settings.destination =
                                                                    notification_settings.origin;
                                                            notification_settings.keyword = "NO";
                                                            notification_settings.includeExpired = true;
                                                            notification_settings.category = "NOTIFICATION_SETTINGS";
                                                            notification_settings.maxStops = 6;
                                                            notification_settings.directOnly = true;
                                                            notification_settings.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            notification_settings.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(notification_settings);

                                                            // Settings defined in AppDataSeeder are added after
                                                            // the hand-built ones and go into the same list and
                                                            // the same insert. Three getters supply lists
                                                            // through addAll, and three supply single settings
                                                            // through add. If a list getter returned null,
                                                            // addAll would throw, and the rest of the seeding on
                                                            // this thread would not run.
                                                            settingsList.addAll(AppDataSeeder.getBackupSettings());
                                                            settingsList.addAll(AppDataSeeder.getUserTrainingSetting());
                                                            settingsList.add(AppDataSeeder.getTimeblockViewSetting());
                                                            settingsList.add(AppDataSeeder.getLanguageSetting());
                                                            settingsList.add(AppDataSeeder.getHideQuotesSetting());
                                                            settingsList.addAll(AppDataSeeder.getWeekplanSettings());

                                                            // START_DAY_OF_WEEK stores the English literal
                                                            // Monday as destination and the localized full day
                                                            // name as keyword. The destination stays fixed
                                                            // whatever the device language, while the keyword
                                                            // follows that language.
                                                            Query start_day_config =
                                                                    new Query();
                                                            start_day_config.origin =
                                                                    "START_DAY_OF_WEEK";
                                                            start_day_config.destination =
                                                                    "Monday";
                                                            start_day_config.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "monday_fullname");
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "START_DAY_OF_WEEK";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            // The start_day_config variable is reused for the
                                                            // remaining general settings, each in a category of
                                                            // its own with maxStops 1. They cover the 24-hour
                                                            // time format, default morning, afternoon, evening
                                                            // and night values, theme, quick add and overdue
                                                            // tasks.
                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "TIME_FORMAT_24_HOURS";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword = "NO";
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "TIME_FORMAT_24_HOURS";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            start_day_config = new Query();
                                                            // The four default time-of-day values take keyword
                                                            // from string resources whose names end in _label.
                                                            // For each of them, origin, destination and category
                                                            // all hold the same code.
                                                            start_day_config.origin =
                                                                    "MORNING_DEFAULT_VALUE";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "morning_default_value_label");
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "MORNING_DEFAULT_VALUE";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "AFTERNOON_DEFAULT_VALUE";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "afternoon_default_value_label");
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "AFTERNOON_DEFAULT_VALUE";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "EVENING_DEFAULT_VALUE";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "evening_default_value_label");
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "EVENING_DEFAULT_VALUE";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "NIGHT_DEFAULT_VALUE";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne.instance.getApplicationContext(),
                                                                            "night_default_value_label");
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "NIGHT_DEFAULT_VALUE";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            // Among the single-entry settings after
                                                            // START_DAY_OF_WEEK, only the theme has a
                                                            // destination, THEME, that differs from its origin,
                                                            // THEME_SELECTED. Its starting value, THEME_WHITE,
                                                            // is held in keyword.
                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "THEME_SELECTED";
                                                            start_day_config.destination = "THEME";
                                                            start_day_config.keyword = "THEME_WHITE";
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category = "THEME";
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            // For quick add and overdue tasks, category is
                                                            // copied from origin, so origin, destination and
                                                            // category all hold one code. Both settings start at
                                                            // YES.
                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "ENABLE_QUICK_ADD";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword = "YES";
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category =
                                                                    start_day_config.origin;
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);

                                                            start_day_config = new Query();
                                                            start_day_config.origin =
                                                                    "SHOW_OVERDUE_TASKS";
                                                            start_day_config.destination =
                                                                    start_day_config.origin;
                                                            start_day_config.keyword = "YES";
                                                            start_day_config.includeExpired = true;
                                                            start_day_config.category =
                                                                    start_day_config.origin;
                                                            start_day_config.maxStops = 1;
                                                            start_day_config.directOnly = true;
                                                            start_day_config.fromDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            start_day_config.toDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            settingsList.add(start_day_config);


                                                            // All settings are written in one call. The returned
                                                            // ids are discarded, and nothing later on this
                                                            // thread looks settings up by id.
                                                            entityWriter.insertAndReturnIds(settingsList);


                                                            // The time block table is emptied the same way as
                                                            // the config table, by deleting every row getAll
                                                            // returns. The blocks inserted next then make up the
                                                            // table's whole content.
                                                            DatabaseManager.getDatabase(context, false, null, null, null)
                                                                    .getTimeBlockDao().delete(DatabaseManager.getDatabase(context, false, null,
                                                                    null, null).getTimeBlockDao().getAll());
                                                            // The TimeBlockDao is again held as an EntityWriter
                                                            // and used only for the single bulk insert after the
                                                            // list is complete.
                                                            EntityWriter timeblockDao =
                                                                    DatabaseManager.getDatabase(context, false, null, null,
                                                                            null).getTimeBlockDao();

                                                            ArrayList<Plan> allTimeBlocks =
                                                                    new ArrayList<Plan>();

                                                            // The first block covers the whole day. Its code is
                                                            // localized text, while name and region both hold
                                                            // the key TIME_BLOCK_ALL_DAY and type is
                                                            // ALL_DAY_DEFAULT. Unlike the four blocks after it,
                                                            // it has archived set to false. Its count of 10000
                                                            // is set far above the values 2 to 5 used by the
                                                            // other four.
                                                            Plan planner = new Plan();

                                                            planner.code =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "TIME_BLOCK_ALL_DAY");
                                                            planner.name = "TIME_BLOCK_ALL_DAY";
                                                            planner.region = "TIME_BLOCK_ALL_DAY";
                                                            planner.type = "ALL_DAY_DEFAULT";
                                                            planner.archived = false;
                                                            planner.count = 10000;
                                                            planner.startDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.endDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.active = true;
                                                            planner.locked = false;

                                                            allTimeBlocks.add(planner);

                                                            // The four day blocks store time text in 12-hour
                                                            // form, the earlier time in name and the later one
                                                            // in region: 08:00 AM to 11:00 AM, 11:00 AM to 03:00
                                                            // PM, 03:00 PM to 07:00 PM and 07:00 PM to 11:00 PM.
                                                            // Each block ends where the next one begins, so
                                                            // together they run from 08:00 AM to 11:00 PM
                                                            // without gaps. Their code text comes from resources
                                                            // named after the span.
                                                            planner = new Plan();
                                                            planner.code =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "TIMEBLOCK_8AMT11AM"
                                                                    );
                                                            planner.name = "08:00 AM";
                                                            planner.region = "11:00 AM";
                                                            planner.type = "MORNING_DEFAULT";
                                                            // Each of the four day blocks is seeded with
                                                            // archived true, active true and locked false. Their
                                                            // count runs 2, 3, 4, 5 from morning to night.
                                                            planner.archived = true;
                                                            planner.count = 2;
                                                            planner.startDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.endDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.active = true;
                                                            planner.locked = false;

                                                            allTimeBlocks.add(planner);

                                                            planner = new Plan();
                                                            planner.code =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "TIMEBLOCK_11AMT3PM"
                                                                    );
                                                            planner.name = "11:00 AM";
                                                            planner.region = "03:00 PM";
                                                            planner.type = "AFTERNOON_DEFAULT";
                                                            planner.archived = true;
                                                            planner.count = 3;
                                                            planner.startDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.endDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.active = true;
                                                            planner.locked = false;

                                                            allTimeBlocks.add(planner);

                                                            planner = new Plan();
                                                            planner.code =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "TIMEBLOCK_3PMTO7PM"
                                                                    );
                                                            planner.name = "03:00 PM";
                                                            planner.region = "07:00 PM";
                                                            planner.type = "EVENING_DEFAULT";
                                                            planner.archived = true;
                                                            planner.count = 4;
                                                            planner.startDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.endDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.active = true;
                                                            planner.locked = false;

                                                            allTimeBlocks.add(planner);

                                                            planner = new Plan();

                                                            planner.code =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "TIMEBLOCK_7PMT11PM"
                                                                    );
                                                            planner.name = "07:00 PM";
                                                            planner.region = "11:00 PM";
                                                            planner.type = "NIGHT_DEFAULT";
                                                            planner.archived = true;
                                                            planner.count = 5;
                                                            planner.startDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.endDate =
                                                                    DateTimeUtils.getUtcNow();
                                                            planner.active = true;
                                                            planner.locked = false;

                                                            allTimeBlocks.add(planner);

                                                            // Blocks from AppDataSeeder.getDefaultTimeblocks are
                                                            // added after the five built here. They go into the
                                                            // database in the same insert.
                                                            allTimeBlocks.addAll(AppDataSeeder.getDefaultTimeblocks());

                                                            // A single insert writes all the blocks, and the
                                                            // returned ids are discarded.
                                                            timeblockDao.insertAndReturnIds(allTimeBlocks);


                                                            // Pre-populate with the default role


                                                            DatabaseManager.getDatabase(
                                                                            context,
                                                                            false,
                                                                            null,
                                                                            null, null)
                                                                    .getRoleAssignmentDao()
                                                                    .delete(
                                                                            DatabaseManager.getDatabase(
                                                                                            context,
                                                                                            false,
                                                                                            null,
                                                                                            null, null)
                                                                                    .getRoleAssignmentDao()
                                                                                    .getAllKeys());


                                                            // The role assignment table has just been emptied by
                                                            // deleting every row getAllKeys returns. Its DAO,
                                                            // typed RoleDao, is held here as an EntityWriter to
                                                            // insert the default role.
                                                            EntityWriter entityWriter2 =
                                                                    DatabaseManager.getDatabase(context, false, null, null, null)
                                                                            .getRoleAssignmentDao();
                                                            final ArrayList<Summary> allTags =
                                                                    new ArrayList<>();

                                                            // The default role is a Summary whose name and code
                                                            // are localized text from default_role_name and
                                                            // default_role_desc, with region set to DEFAULT. Its
                                                            // start and end both come from
                                                            // DateTimeUtils.getDistantPast, unlike the current
                                                            // time used for the settings and time blocks above.
                                                            Summary tag = new Summary();
                                                            tag.name =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "default_role_name"
                                                                    );
                                                            tag.code =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "default_role_desc"
                                                                    );
                                                            tag.region = "DEFAULT";
                                                            tag.start =
                                                                    DateTimeUtils.getDistantPast();
                                                            tag.end =
                                                                    DateTimeUtils.getDistantPast();
                                                            allTags.add(tag);
                                                            // The default role is inserted on its own, before
                                                            // the predefined roles. Those roles are added later
                                                            // through createTagIfMissing on the same table, so
                                                            // the default role is already in place when they are
                                                            // checked.
                                                            entityWriter2.insertAndReturnIds(allTags);

                                                            // The table behind getRoleDao, whose return type is
                                                            // GoalDao, is emptied next by deleting every row
                                                            // getAllNamed returns. This happens before
                                                            // AppDataSeeder.createTrainingGoal runs, so that
                                                            // table is empty when the call starts.
                                                            DatabaseManager.getDatabase(
                                                                            context,
                                                                            false,
                                                                            null,
                                                                            null, null)
                                                                    .getRoleDao()
                                                                    .delete(
                                                                            DatabaseManager.getDatabase(
                                                                                            context,
                                                                                            false,
                                                                                            null,
                                                                                            null, null)
                                                                                    .getRoleDao()
                                                                                    .getAllNamed());


                                                            // createTrainingGoal takes no arguments and runs
                                                            // here on the seeding thread. It comes after the
                                                            // default role insert and before the predefined
                                                            // roles are created.
                                                            AppDataSeeder.createTrainingGoal();


                                                            // This DAO is fetched with
                                                            // EffectiveOne.getAppContext() instead of the
                                                            // callback's context. Both lead to the same
                                                            // instance, since instance is already set. It is
                                                            // typed RoleDao here because update is needed, which
                                                            // the EntityWriter views above never call.
                                                            RoleDao roleAssignmentDao =
                                                                    DatabaseManager.getDatabase(
                                                                                    EffectiveOne.getAppContext(),
                                                                                    false,
                                                                                    null,
                                                                                    null, null)
                                                                            .getRoleAssignmentDao();

                                                            // Six predefined roles follow the same three steps.
                                                            // First the localized name is read from its
                                                            // predefined_role_ resource. Then createTagIfMissing
                                                            // returns a Summary for that name. Finally region is
                                                            // set to a code such as ic_healthy and the row is
                                                            // saved with update. Setting region is a separate
                                                            // step after creation, so a returned tag ends with
                                                            // this code whatever region createTagIfMissing gave
                                                            // it.
                                                            String tagName =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "predefined_role_healthy"
                                                                    );
                                                            // When createTagIfMissing returns null, the region
                                                            // assignment and the update are skipped for this
                                                            // role, and seeding moves on to the next one.
                                                            tag = AppDataSeeder.createTagIfMissing(
                                                                    roleAssignmentDao,
                                                                    tagName
                                                            );
                                                            if (tag != null) {
                                                                tag.region = "ic_healthy";
                                                                roleAssignmentDao.update(tag);
                                                            }

                                                            // Same steps for the family role, with region
                                                            // ic_family.
                                                            tagName =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "predefined_role_family"
                                                                    );
                                                            tag = AppDataSeeder.createTagIfMissing(
                                                                    roleAssignmentDao,
                                                                    tagName
                                                            );
                                                            if (tag != null) {
                                                                tag.region = "ic_family";
                                                                roleAssignmentDao.update(tag);
                                                            }

                                                            // Same steps for the investor role, with region
                                                            // ic_investor.
                                                            tagName =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "predefined_role_investor"
                                                                    );
                                                            tag = AppDataSeeder.createTagIfMissing(
                                                                    roleAssignmentDao,
                                                                    tagName
                                                            );
                                                            if (tag != null) {
                                                                tag.region = "ic_investor";
                                                                roleAssignmentDao.update(tag);
                                                            }

                                                            // Same steps for the student role, with region
                                                            // ic_student.
                                                            tagName =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "predefined_role_student"
                                                                    );
                                                            tag = AppDataSeeder.createTagIfMissing(
                                                                    roleAssignmentDao,
                                                                    tagName
                                                            );
                                                            if (tag != null) {
                                                                tag.region = "ic_student";
                                                                roleAssignmentDao.update(tag);
                                                            }

                                                            // Same steps for the career role, with region
                                                            // ic_career.
                                                            tagName =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "predefined_role_career"
                                                                    );
                                                            tag = AppDataSeeder.createTagIfMissing(
                                                                    roleAssignmentDao,
                                                                    tagName
                                                            );
                                                            if (tag != null) {
                                                                tag.region = "ic_career";
                                                                roleAssignmentDao.update(tag);
                                                            }

                                                            // Same steps for the volunteer role, with region
                                                            // ic_volunteer. This is the last role created before
                                                            // the reminder task and the search tables.
                                                            tagName =
                                                                    AppDataSeeder.getStringByName(
                                                                            EffectiveOne
                                                                                    .instance
                                                                                    .getApplicationContext(),
                                                                            "predefined_role_volunteer"
                                                                    );
                                                            tag = AppDataSeeder.createTagIfMissing(
                                                                    roleAssignmentDao,
                                                                    tagName
                                                            );
                                                            if (tag != null) {
                                                                tag.region = "ic_volunteer";
                                                                roleAssignmentDao.update(tag);
                                                            }


                                                            // The training reminder runs with a new Task2 whose
                                                            // only assigned field is id, set to -2 below. The
                                                            // task runs on AsyncTask's shared pool instead of
                                                            // this seeding thread. Seeding therefore goes
                                                            // straight on to the search tables without waiting
                                                            // for it.
                                                            AsyncTask<Task2, Void, Task2> trainingReminderTask =
                                                                    new TrainingReminderTask(EffectiveOne.getAppContext());
                                                            Task2 trainingTask = new Task2();
                                                            trainingTask.id = -2;
                                                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets
                                                            // the task run alongside other AsyncTasks instead of
                                                            // queuing behind them on the default serial
                                                            // executor.
                                                            trainingReminderTask.executeOnExecutor(
                                                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                                                    trainingTask);


                                                            // Create and rebuild FTS tables

                                                            db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ROLE_FTS` USING FTS4 (`ROLE_NAME`, `ROLE_DESCRIPTION`, content=`ROLES`)");
                                                            // The search tables are FTS4 external-content tables
                                                            // over ROLES, GOALS and ACTIONS, so they keep no
                                                            // copy of the text themselves. Because of IF NOT
                                                            // EXISTS, running the statement again does nothing.
                                                            // The rebuild command fills the index from the rows
                                                            // already in the content table. Without it, rows
                                                            // present before the virtual table was created would
                                                            // not appear in search results.
                                                            db.execSQL("INSERT INTO ROLE_FTS(ROLE_FTS) VALUES ('rebuild')");

                                                            db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `GOAL_FTS` USING FTS4 (`GOAL_NAME`, `SPECIFIC_GOAL_DESC`,`MEASURABLE_GOAL_DESC`,`ATTAINABLE_GOAL_DESC`,`RELEVANT_GOAL_DESC`,`TIMEBOUND_GOAL_DESC`, content=`GOALS`)");
                                                            // GOAL_FTS indexes the goal name and the five goal
                                                            // description columns of GOALS, and it is rebuilt
                                                            // the same way right after it is created.
                                                            db.execSQL("INSERT INTO GOAL_FTS(GOAL_FTS) VALUES ('rebuild')");

                                                            db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `ACTION_FTS` USING FTS4 (`ACTION_NAME`,`ACTION_NOTES`, content=`ACTIONS`)");
                                                            // ACTION_FTS indexes action name and notes from
                                                            // ACTIONS. All six statements run directly on db,
                                                            // the SupportSQLiteDatabase handed to onCreate,
                                                            // instead of going through a DAO.
                                                            db.execSQL("INSERT INTO ACTION_FTS(ACTION_FTS) VALUES ('rebuild')");


                                                            // StartupTask is posted to the main looper from this
                                                            // background thread, so it runs on the UI thread. It
                                                            // is queued after the settings, time block and role
                                                            // inserts have finished. It can still run before the
                                                            // two AppDataSeeder calls below complete, because
                                                            // those go on running on this thread.
                                                            Handler handler =
                                                                    new Handler(Looper.getMainLooper());
                                                            // The 10 ms delay counts from the moment of posting
                                                            // and does not wait for any of the seeding steps.
                                                            handler.postDelayed(
                                                                    new StartupTask(), 10L);

                                                            // The two final steps also receive db from onCreate
                                                            // instead of a DAO. They run after the search tables
                                                            // exist and before the thread ends.
                                                            AppDataSeeder.offsetActionDragPositions(
                                                                    db);

                                                            // seedTimeblockConfig is the last seeding step, and
                                                            // nothing on this thread follows it.
                                                            AppDataSeeder.seedTimeblockConfig(
                                                                    db);

                                                        }
                                                    }).start();
                                                }

                                            }
                                    )
                                    .addMigrations(DatabaseCallback.MIGRATION_1)
                                    .addMigrations(DatabaseCallback.MIGRATION_2)
                                    .addMigrations(DatabaseCallback.MIGRATION_3)
                                    .addMigrations(DatabaseCallback.MIGRATION_5)
                                    .addMigrations(DatabaseCallback.MIGRATION_4)
                                    .build();
                }
            }

        }

        // On the lookup path this is the shared instance. It is never null here, because build()
        // either returns a database or throws.
        return instance;
    }

    /**
     * Downloads the backed-up database file named by the map's ".db" entry into the cache
     * directory. On success, all restore state passes to RestoreDatabaseListener, which goes on to
     * fetch the write-ahead log. The live database is not touched in this step. The context, map,
     * service, dialog, activity and fromBackupVersion reach the listener unchanged.
     */
    public static void restoreDatabase(final Context context,
                                       final Map<String, String> selectedFileToRestore,
                                       final int fromBackupVersion,
                                       final SyncPayload syncPayload,
                                       final AlertDialog progressDialog,
                                       final Activity invokedActivity) {

        // The download target is EffectiveOne.db in the cache directory of the given context, not
        // in the app's database directory. The live file that the shared instance reads is
        // therefore not overwritten here.
        File root = new File(context.getCacheDir(), "EffectiveOne.db");

        // The map's ".db" entry names the remote file. The success and failure listeners are
        // attached to the same download, and at most one of them runs. The success listener
        // receives the same root file object that was used as the download target.
        syncPayload.downloadFile(root, selectedFileToRestore.get(".db"))
                .addOnSuccessListener(new RestoreDatabaseListener(context, syncPayload, selectedFileToRestore, root, progressDialog, invokedActivity, fromBackupVersion))
                .addOnFailureListener(new OnFailureListener() {

                    // A failed database download ends the restore. The exception is printed and
                    // logged to Crashlytics, a short toast tells the user, and the progress dialog
                    // opened in getDatabase is closed. No retry is made, and the live database is
                    // left as it was.
                    @Override
                    public void onFailure(Exception e) {
                        // Handle failures
                        e.printStackTrace();

                        // The fixed log message is recorded before the exception, and
                        // recordException then files the exception as a non-fatal event.
                        FirebaseCrashlytics.getInstance().log("Restore Failed.");
                        FirebaseCrashlytics.getInstance().recordException(e);

                        // Show reason to user
                        AppUtils.showShortToast(invokedActivity, context.getString(R.string.restore_failed_text));
                        AppUtils.dismissDialogSafely(progressDialog);
                    }

                });
    }

    /**
     * Abstract accessors implemented by the concrete database class. The seeding code stores the
     * results of getConfigDao, getTimeBlockDao and getRoleAssignmentDao as EntityWriter, and
     * getRoleAssignmentDao also as RoleDao, so those return types must stay assignable to them.
     */
    public abstract TimeBlockDao getTimeBlockDao();

    /**
     * getRoleDao returns a GoalDao. The seeding calls getAllNamed and delete on it to empty its
     * table before createTrainingGoal runs.
     */
    public abstract GoalDao getRoleDao();

    public abstract ItemDao getReminderDao();

    /**
     * getRoleAssignmentDao returns a RoleDao. The seeding empties its table via getAllKeys,
     * inserts the default role, and passes it to AppDataSeeder.createTagIfMissing and update for
     * the predefined roles.
     */
    public abstract RoleDao getRoleAssignmentDao();

    public abstract ActionDao getGoalDao();

    public abstract ActionReminderDao getActionDao();

    public abstract PurposeDao getPlannerDao();

    public abstract ActionRepeatDao getNoteDao();

    public abstract ActivityLogDao getAttachmentDao();

    public abstract TemplateDao getThemeDao();

    /**
     * getConfigDao returns an AppConfigDao. Its table holds the settings rows that onCreate seeds,
     * after first deleting everything getAllLogs returns.
     */
    public abstract AppConfigDao getConfigDao();

    /**
     * Finishes a restore by building a DatabaseMerger in RESTORE mode over the live instance. The
     * status string that performMerge returns picks the outcome. APP_UPGRADE_REQUIRED shows a
     * blocking update dialog. null posts ActionAdapter. Any other value posts
     * RestoreCompletionTask, records the restore time and looks up the remote database file. After
     * either of the last two outcomes, deleteRemoteFiles and clearCacheFiles run and the dialog
     * closes. Every outcome sets RESULT_OK, so invokedActivity must be non-null.
     */
    public static void handleUploadResult(final Context context, File backupVersionFile,
                                          final AlertDialog progressDialog, final Activity invokedActivity,
                                          int fromBackupVersion, SyncPayload driveService) {
        String selectedLocalBackupFilePath =
                EffectiveOne.getAppContext().getDatabasePath(
                        "EffectiveOne.db").getPath();

        // The merger gets the application context, the instance from the lookup path, the backup
        // version and the version file. The activity passed to getDatabase has no effect there,
        // because isForRestore is false. The mode string RESTORE and the flag given to
        // performMerge are used inside DatabaseMerger.
        DatabaseMerger databaseMerger =
                new DatabaseMerger(
                        EffectiveOne.getAppContext(),
                        DatabaseManager.getDatabase(EffectiveOne.getAppContext(),
                                false,
                                null,
                                null,
                                invokedActivity),
                        fromBackupVersion,
                        backupVersionFile,
                        "RESTORE");

        // performMerge returns its status directly. That String is the only thing the branches
        // below look at.
        final String mergeStatus =
                databaseMerger.performMerge(true);

        final String AppUpgradeRequired = "APP_UPGRADE_REQUIRED";

        // equals is called on the constant, so a null status cannot throw here. It falls into the
        // else branch, where null has a case of its own.
        if (AppUpgradeRequired.equals(mergeStatus)) {

            // On this path the progress dialog is closed first, before the update dialog appears,
            // so the two never show at the same time.
            AppUtils.dismissDialogSafely(progressDialog);

            // setCancelable(false) stops back and outside taps from closing the dialog, so the
            // user has to press OK or Later. UpdateDialogClickListener receives the activity, and
            // NegativeClickListener handles Later. The reference returned by show() is not used
            // again. This path skips the file cleanup below but still sets RESULT_OK at the end of
            // the method.
            AlertDialog dialog =
                    new MaterialAlertDialogBuilder(context)
                            .setTitle(context.getString(R.string.back_up_btn_text))
                            .setMessage(context.getString(R.string.back_up_error_app_update_required_text))
                            .setPositiveButton(context.getString(R.string.ok_label),
                                    new UpdateDialogClickListener(invokedActivity))
                            .setNegativeButton(context.getString(R.string.later),
                                    new NegativeClickListener())
                            .setIcon(R.drawable.ic_system_update)
                            .setCancelable(false).show();

        } else {

            // A null status takes the short path. Only ActionAdapter is posted, with no restore
            // time recorded and no remote lookup. Cleanup, closing the dialog and the onboarding
            // config load below still run for this case.
            if (mergeStatus == null) {

                Handler handler =
                        new Handler(Looper.getMainLooper());
                // Posting to a main-looper Handler means ActionAdapter, built with the activity,
                // runs on the UI thread, whatever thread this method is called on.
                handler.post(new ActionAdapter(invokedActivity));

            } else {

                Handler handler =
                        new Handler(Looper.getMainLooper());
                // RestoreCompletionTask also runs on the UI thread and receives both the activity
                // and the context. It is posted before the config update starts, but the two then
                // run on their own.
                handler.post(new RestoreCompletionTask(invokedActivity, context));

                // The config task is first created without an activity. It is replaced by one that
                // receives the activity when the caller is an AccountSyncActivity. Either way,
                // exactly one task is executed.
                AsyncTask<SyncRecord, String, SyncRecord> asyncTask =
                        new ConfigUpdateTask(context, false, null);

                if (invokedActivity instanceof AccountSyncActivity) {
                    asyncTask =
                            new ConfigUpdateTask(context, false, ((AccountSyncActivity) invokedActivity));
                }

                // The SyncRecord carries the update. token and cursor both hold
                // LAST_RESTORED_TIME, etag holds the current time formatted by DateTimeUtils,
                // resourceId holds GDRIVE and accountName holds UPDATE_CONFIG_BY_ID.
                // ConfigUpdateTask reads these values. The field names do not describe what they
                // hold here.
                SyncRecord updateRecord = new SyncRecord();
                updateRecord.token = "LAST_RESTORED_TIME";
                updateRecord.cursor = "LAST_RESTORED_TIME";
                // The value comes from getNow passed through formatUtcDateTime, unlike the seeding
                // above, which stores getUtcNow values directly.
                updateRecord.etag =
                        DateTimeUtils.formatUtcDateTime(DateTimeUtils.getNow());
                updateRecord.resourceId = "GDRIVE";
                updateRecord.accountName = "UPDATE_CONFIG_BY_ID";

                // Running on the thread pool means the task does not wait behind tasks on the
                // serial executor, and this method goes on immediately.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateRecord);

                // Only after a merge with a non-null status does the method call findFile, with
                // the app_name string plus _APP_DATA and the file name EffectiveOne.db. Only a
                // success listener is attached, so a failed lookup has no effect visible here.
                // SyncSuccessListener receives the activity and the context.
                driveService.findFile(
                                context.getString(R.string.app_name) + "_APP_DATA",
                                "EffectiveOne.db")

                        .addOnSuccessListener(new SyncSuccessListener(invokedActivity, context));

            }

            // Runs for both non-upgrade outcomes, after their UI work has been posted, so the
            // posted tasks may run after these cleanup calls. Both cleanup calls use the
            // application context instead of the context parameter.
            DatabaseMerger.deleteRemoteFiles(EffectiveOne.getAppContext());

            DatabaseMerger.clearCacheFiles(EffectiveOne.getAppContext());

            // Together with the call in the upgrade branch, this closes the progress dialog on
            // every outcome of this method.
            AppUtils.dismissDialogSafely(progressDialog);

            // Only a UserOnboardingActivity caller reloads configuration. AppConfigLoadTask
            // receives the activity twice: once as its context and once cast to
            // UserOnboardingActivity.
            if (invokedActivity != null &&
                    invokedActivity instanceof UserOnboardingActivity) {
                AsyncTask<SyncRecord, String, List<SyncRecord>> loadAppConfigTask = new
                        AppConfigLoadTask(invokedActivity, false,
                        ((UserOnboardingActivity) invokedActivity));

                // resourceId THEME and accountName LOAD_APP_CONFIG_BY_TYPE are read by
                // AppConfigLoadTask, so only the theme configuration is requested.
                SyncRecord config = new SyncRecord();
                config.resourceId = "THEME";
                config.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                // execute uses AsyncTask's default serial executor, unlike the thread-pool tasks
                // elsewhere in this class.
                loadAppConfigTask.execute(config);
            }

        }

        // The result is set after every branch, including the upgrade-required one, always with
        // IS_UPLOAD_SUCCESS true. The activity that started invokedActivity receives it when
        // invokedActivity finishes.
        Intent data = new Intent();
        data.putExtra("IS_UPLOAD_SUCCESS", true);
        // setResult is called on invokedActivity without a null check, so a null activity makes
        // this line throw after all the work above has run.
        invokedActivity.setResult(Activity.RESULT_OK, data);

    }

    /**
     * Shows a one-button success dialog on the given activity, with OK handled by
     * OnDialogOkListener. Unlike the update dialog in handleUploadResult, it keeps the builder's
     * default cancelable behaviour.
     */
    public static void showRestoreSuccessDialog(Activity invokedActivity) {

        // A destroyed activity can no longer attach a window, so showing a dialog on it would
        // fail. In that case nothing is shown and the method returns quietly.
        if (!invokedActivity.isDestroyed()) {

            new MaterialAlertDialogBuilder(invokedActivity)
                    .setTitle(invokedActivity.getString(R.string.restore_btn_text))
                    .setMessage(invokedActivity.getString(R.string.app_data_restore_success_msg))
                    .setPositiveButton(invokedActivity.getString(R.string.ok_label),
                            new OnDialogOkListener())
                    .setIcon(R.drawable.ic_done_icon).show();

        }

    }

    public static final Object lock = new Object();

    /**
     * Holds the one database built by getDatabase. volatile makes the assignment inside the
     * synchronized block visible to threads that run the unsynchronized check, and they never see
     * the reference before the object is fully built. The field is public and non-final, so it can
     * be read or assigned directly without going through getDatabase.
     */
    public static volatile DatabaseManager instance;

}
