/*
 * Screen that backs up the local database to Google Drive, restores it from Drive, and exports or
 * imports spreadsheets through a feature module installed on demand. onCreate wires the views and
 * starts config loads whose result callbacks fill the status labels. A manual backup starts in
 * backupToDrive and moves on through Drive tasks and listeners. The static helpers, such as
 * handleMergeResult, syncDatabaseFile, uploadBackupFile, onBackupSuccess and finishBackup, take
 * the activity and run type and pass both to the next task's listeners. They share driveClient,
 * progressDialog, backupInProgress and pendingFileName with the instance code, so driveClient must
 * be set before any of them runs.
 */
package io.torlatia.effectiveone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.api.client.util.DateTime;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.SelectionListener;
import androidx.core.text.HtmlCompat;
import app.listeners.AccountSyncFailureListener;
import app.listeners.AccountSyncRetryListener;
import app.listeners.AccountSyncSuccessListener;
import app.listeners.AccountSyncUploadSuccessListener;
import app.listeners.AccountSyncStartListener;
import app.listeners.BackupFailureListener;
import app.listeners.BackupFailureListener2;
import app.listeners.BackupVersionSuccessListener;
import app.listeners.DatabasePathSuccessListener;
import app.listeners.FolderRecreateFailureListener;
import app.listeners.ForceBackupCancelListener;
import app.listeners.AccountSyncRestoreClickListener;
import app.listeners.IgnoreDialogClickListener;
import app.listeners.InAppUpdateDialogListener;
import app.listeners.NoOpDialogClickListener;
import app.listeners.BackupFailureListener4;
import app.listeners.BackupWalUploadListener;
import app.listeners.SplitInstallStateListener;
import app.merge.DatabaseMerger;
import app.model.BackupArchive;
import app.model.CalendarEvent;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.calendar.ui.NotificationHelper;
import app.schedule.TimeblockView;
import app.sync.FindFileTask;
import app.sync.FindFolderTask;
import app.sync.ListLockFilesTask;
import app.sync.RenameFolderTask;
import app.sync.SyncPayload;
import app.sync.TrashAppDataTask;
import app.sync.UploadFileTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.ConfigUpdateTask;
import app.tasks.RecreateAlarmsTask;
import app.tasks.ReminderScheduleTask;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DissmissableFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountSyncActivity extends AppCompatActivity implements TimeblockView, SelectionListener, DissmissableFrameLayout.DismissListener {
    public static final int DEFAULT_CODE;

    /**
     * Run type for backups started without the user. Every check of it in this class keeps dialogs
     * closed for such runs, leaving failures to Crashlytics logs or, for an upgrade block, a
     * notification.
     */
    private static final String AUTO_BACKUP = "AUTO_BACKUP";

    /**
     * Request codes checked in onActivityResult; each must stay distinct from the others and from
     * 6, which is ignored there. Permission codes 1 and 2 arrive in onRequestPermissionsResult
     * instead, so sharing the value 1 with this code does not clash.
     */
    private static final int RC_OPEN_IMPORT_DIR_NATIVE = 1;
    private static final int RC_GOOGLE_SIGN_IN_OTHER = 10;
    /**
     * Passed to GoogleSignIn.requestPermissions in onStart; onActivityResult has no branch of its
     * own for it, so its result reaches the final branch, which acts only on the import code.
     */
    private static final int RC_OPEN_URL_AUTHORIZE_DRIVE = 11;
    /**
     * A sign-in started with this code resumes restoreFromDrive on success instead of just
     * updating the account label.
     */
    private static final int RC_GOOGLE_SIGN_IN_OTHER_RESTORE = 12;
    /**
     * Result code for the export location the user picks; onActivityResult forwards the chosen Uri
     * to excelTask.
     */
    private static final int RC_OPEN_EXPORT_DIR_NATIVE = 20;
    /**
     * For this code, the in-app update failure result is the only one that shows a toast in
     * onActivityResult.
     */
    private static final int IN_APP_UPDATE_CODE = 17326;

    static {
        DEFAULT_CODE = 0;
    }

    public RelativeLayout backupFrequencyLayout;
    public MaterialTextView backupFrequencyValue;
    public RelativeLayout googleAccountLayout;
    public MaterialTextView googleAccountValue;
    public MaterialButton downloadExcelBtn, uploadExcelBtn;
    /**
     * Progress bar, percentage text and cancel link for the feature module download;
     * installExportImportModule shows them, and showDownloadOrPicker or a successful cancel hides
     * them again.
     */
    public ContentLoadingProgressBar moduleProgressBar;
    public MaterialTextView moduleStatusText;
    public MaterialTextView cancelDownloadText;

    public AppCompatImageButton closeBtn;
    /**
     * Created in onCreate with an email-only request; signOutAndSignIn uses it both to sign out
     * and to build the chooser intent.
     */
    public GoogleSignInClient signInClient;
    /**
     * Cached account, refreshed in onStart and on sign-in results and cleared by signOutAndSignIn.
     * A null value or a null email counts as signed out, which the backup, restore and frequency
     * buttons check before any Drive work.
     */
    public GoogleSignInAccount signedInAccount;
    /**
     * Backup-found dialog built by restoreFromDrive; the lookup failure path dismisses it along
     * with the connecting dialog.
     */
    public Dialog restoreDialog;
    /**
     * Progress dialog shared by the backup chain and onReset. Each run replaces it, and later
     * steps dismiss whatever this field holds at that moment.
     */
    public AlertDialog progressDialog;

    /**
     * Drive wrapper used by every Drive step. backupToDrive and restoreFromDrive rebuild it,
     * onStart builds it once the scopes are granted, and mergeAndUploadDatabase overwrites it with
     * the client it is given; the static helpers read it through the activity.
     */
    public SyncPayload driveClient;

    /**
     * Set to true by finishBackup to stop a run: uploadBackupFile does nothing while it is true.
     * The backup button sets it back to false before each manual run.
     */
    public final AtomicBoolean backupInProgress = new AtomicBoolean(false);

    /**
     * Labels whose "-" placeholder is swapped for a backup time, a restore time, a yes or no
     * answer, or the local database size when config results arrive.
     */
    public MaterialTextView backedUpTimeText, restoredTimeText, driveNewDataText, localDatabaseSizeText;

    /**
     * isChildScrollable reads its scroll offset for the dismissable layout.
     */
    public NestedScrollView subscriptionScrollView;

    public MaterialButton restoreBtn;
    public MaterialButton backupBtn;

    /**
     * Export task built by reflection in showAllTimeblocks and kept so the export location result
     * can call its streamDataToFile method. It is typed Object because its class is only found by
     * name at run time; the upload path uses a separate local and never sets it.
     */
    public Object excelTask = null;

    /**
     * Name of a Drive file that finishBackup and onBackupSuccess delete at the end of a run when
     * it is neither null nor empty.
     */
    public String pendingFileName = null;

    /**
     * Built in onCreate for the update check; onDestroy unregisters from it only when this
     * activity is itself an InstallStateUpdatedListener.
     */
    public AppUpdateManager appUpdateManager;

    public SplitInstallManager splitInstallManager;
    /**
     * Install state listener; installExportImportModule unregisters the previous one before
     * registering a new one, and a successful cancel unregisters it too.
     */
    public SplitInstallStateListener splitInstallListener;
    /**
     * Session id from the last successful startInstall, used by the cancel link. It stays 0 until
     * startInstall succeeds, so a cancel tapped before that passes 0.
     */
    public Integer installSessionId = 0;

    // Removes lock files older than 15 minutes and retries shortly when the lookup fails.
    public final Runnable staleLockCleanup = new Runnable() {
        @Override
        public final void run() {
            // Account and Drive client come from the application context, so this runnable does
            // not depend on the activity's views; the age rule itself lives in StaleLockListener.
            GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(EffectiveOne.getAppContext());
            SyncPayload syncPayload = AppUtils.buildDriveService(EffectiveOne.getAppContext(), lastSignedInAccount.getAccount());
            // The listing runs on the Drive executor. A failed listing posts this same runnable
            // again 100 ms later on the main thread, so each failure schedules one more full
            // attempt.
            Tasks.call(syncPayload.executor, new ListLockFilesTask(syncPayload))
                    .addOnSuccessListener(new StaleLockListener(syncPayload))
                    .addOnFailureListener(e -> new Handler(Looper.getMainLooper()).postDelayed(AccountSyncActivity.this.staleLockCleanup, 100L));
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so any theme mode it applies is in place
        // before the layout is inflated.
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accounts_sync_layout);

        downloadExcelBtn = findViewById(R.id.downloadExcelBtn);
        uploadExcelBtn = findViewById(R.id.uploadExcelBtn);

        closeBtn = findViewById(R.id.closebtn);

        backedUpTimeText = findViewById(R.id.backedup_time);
        restoredTimeText = findViewById(R.id.restored_time);
        driveNewDataText = findViewById(R.id.google_drive_has_new_data);
        localDatabaseSizeText = findViewById(R.id.localDatabaseSize);
        restoreBtn = findViewById(R.id.restoreBtn);
        backupBtn = findViewById(R.id.backupBtn);

        backupFrequencyLayout = findViewById(R.id.backup_frequency_layout);
        MaterialTextView backupFrequencyText = findViewById(R.id.backup_frequency);
        backupFrequencyValue = findViewById(R.id.backup_frequency_value);

        googleAccountLayout = findViewById(R.id.google_account_layout);
        MaterialTextView googleAccountText = findViewById(R.id.google_account);
        googleAccountValue = findViewById(R.id.google_account_value);

        MaterialTextView uploadDownloadText = findViewById(R.id.uploadDownloadText);
        // FROM_HTML_MODE_LEGACY renders the markup held in the string resource.
        uploadDownloadText.setText(HtmlCompat.fromHtml(getString(R.string.upload_download_text), HtmlCompat.FROM_HTML_MODE_LEGACY));

        moduleProgressBar = findViewById(R.id.progressBar);
        moduleStatusText = findViewById(R.id.download_percent);
        cancelDownloadText = findViewById((R.id.cancel_download));
        cancelDownloadText.setText(getString(R.string.cancel));

        // Signs out and opens the account chooser; the result arrives under
        // RC_GOOGLE_SIGN_IN_OTHER and only updates the account label.
        googleAccountLayout.setOnClickListener(v -> signOutAndSignIn(AccountSyncActivity.this, RC_GOOGLE_SIGN_IN_OTHER));

        // Export needs write access and import needs read access; each request method goes on to
        // installExportImportModule once its permission check passes, and the permission result
        // re-enters the same method.
        downloadExcelBtn.setOnClickListener(v -> {
            AppUtils.zoomOutText(downloadExcelBtn);
            requestWriteStoragePermission();
        });

        uploadExcelBtn.setOnClickListener(v -> {
            AppUtils.zoomOutText(uploadExcelBtn);
            requestReadStoragePermission();
        });
        closeBtn.setOnClickListener(v -> onBackPressed());

        appUpdateManager = AppUpdateManagerFactory.create(this);
        AppUtils.checkForAppUpdate(this, appUpdateManager, this);
        // SyncRecord fields act as the request: accountName names the operation and resourceId the
        // config type, here the backup interval. This activity is passed as the receiver of the
        // result.
        SyncRecord intervalRecord = new SyncRecord();
        intervalRecord.resourceId = "BACK_UP_INTERVAL";
        intervalRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        new AppConfigLoadTask(this, true, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intervalRecord);
        // A second load with no resourceId, asking for the local database details.
        SyncRecord databaseRecord = new SyncRecord();
        databaseRecord.accountName = "ROOM_DATABASE_DETAILS";
        new AppConfigLoadTask(this, false, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, databaseRecord);

        // Only the email is requested at sign-in; the Drive file scope is asked for separately in
        // onStart.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        restoreBtn.setOnClickListener(v -> {
            AppUtils.zoomOutText(restoreBtn);
            // An account without an email is treated the same as no account.
            if(signedInAccount == null || signedInAccount.getEmail() == null ) {
                AppUtils.logAnalyticsEvent(FirebaseAnalytics.Event.SCREEN_VIEW, "DRIVE_RESTORE_CLICKED", "Not Added account");
                showSignInRequiredDialog(AccountSyncActivity.this);
                return;
            }
            AppUtils.logAnalyticsEvent(FirebaseAnalytics.Event.SCREEN_VIEW, "DRIVE_RESTORE_CLICKED", "Added account");
            restoreFromDrive();
        });

        backupBtn.setOnClickListener(v -> {
            AppUtils.zoomOutText(backupBtn);
            // Clears the stop flag before the sign-in check, so a run stopped earlier by
            // finishBackup does not block the next manual upload.
            backupInProgress.set(false);
            if(signedInAccount == null || signedInAccount.getEmail() == null ) {
                showSignInRequiredDialog(AccountSyncActivity.this);
                AppUtils.logAnalyticsEvent(FirebaseAnalytics.Event.SCREEN_VIEW, "DRIVE_BACKUP_CLICKED", "Not Added account. Sign in alert");
                return;
            }

            backupToDrive();
            AppUtils.logAnalyticsEvent(FirebaseAnalytics.Event.SCREEN_VIEW, "DRIVE_BACKUP_CLICKED", "Added account");
        });

        backupFrequencyLayout.setOnClickListener(v -> {
            if(signedInAccount == null || signedInAccount.getEmail() == null ) {
                showSignInRequiredDialog(AccountSyncActivity.this);
                return;
            }
            // A new billing client is built for each tap; BackupFrequencyBillingListener receives
            // it and takes over once the connection attempt completes.
            BillingClient billingClient = BillingClient.newBuilder(AccountSyncActivity.this).enablePendingPurchases().setListener(new EmptyPurchasesUpdatedListener()).build();
            billingClient.startConnection(new BackupFrequencyBillingListener(AccountSyncActivity.this, billingClient));
        });

        // GDRIVE is the config type that the result callbacks turn into the last backup time, last
        // restore time and the Drive new-data answer.
        SyncRecord driveRecord = new SyncRecord();
        driveRecord.resourceId = "GDRIVE";
        driveRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        new AppConfigLoadTask(this, false, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, driveRecord);
        DissmissableFrameLayout childLayout = findViewById(R.id.dissmiss_framelayout);
        // The frame reports drags and dismissals to this activity; onDismissed closes the screen
        // and isChildScrollable tells it whether the content is scrolled.
        childLayout.setListener(this);
        subscriptionScrollView = findViewById(R.id.subscriptionNestedScrollview);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Reread on every start. With both the Drive file and email scopes granted, driveClient is
        // built; otherwise the scopes are requested under RC_OPEN_URL_AUTHORIZE_DRIVE and
        // driveClient keeps its earlier value.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if(signedInAccount != null) {
            googleAccountValue.setText(signedInAccount.getEmail());
            Scope driveFileScope = new Scope("https://www.googleapis.com/auth/drive.file");
            Scope emailScope = new Scope(Scopes.EMAIL);
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), driveFileScope, emailScope)) {
                GoogleSignIn.requestPermissions(this, RC_OPEN_URL_AUTHORIZE_DRIVE, GoogleSignIn.getLastSignedInAccount(this), driveFileScope, emailScope);
            } else  {
                driveClient = AppUtils.buildDriveService(this, signedInAccount.getAccount());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this instanceof InstallStateUpdatedListener) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener((InstallStateUpdatedListener) this);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both sign-in codes parse the same result intent; the plain code only refreshes the
        // label, while the restore code goes straight back into restoreFromDrive.
        if (requestCode == RC_GOOGLE_SIGN_IN_OTHER || requestCode == RC_GOOGLE_SIGN_IN_OTHER_RESTORE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when the user cancels or sign-in fails; the label
                // then falls back to the default text and the error goes to Crashlytics.
                signedInAccount = task.getResult(ApiException.class);
                if(signedInAccount != null) {
                    switch (requestCode) {
                        case RC_GOOGLE_SIGN_IN_OTHER:
                            googleAccountValue.setText((signedInAccount.getEmail()));
                            break;
                        case RC_GOOGLE_SIGN_IN_OTHER_RESTORE:
                            restoreFromDrive();
                            break;
                    }
                }
            } catch (ApiException e) {
                AppUtils.showShortToast(AccountSyncActivity.this, "Failed to Sign in to Google Account due to User cancellation or technical error. Please Retry...");
                googleAccountValue.setText(getString(R.string.default_google_account_label));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == IN_APP_UPDATE_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    if (Activity.RESULT_OK != resultCode) {
                        AppUtils.showShortToast(AccountSyncActivity.this, "RESULT_OK" + resultCode);
                    }
                    break;
                case RESULT_CANCELED:
                    if (Activity.RESULT_CANCELED != resultCode) {
                        AppUtils.showShortToast(AccountSyncActivity.this, "RESULT_CANCELED" + resultCode);
                    }
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    AppUtils.showShortToast(AccountSyncActivity.this, "RESULT_IN_APP_UPDATE_FAILED" + resultCode);
                    break;
            }

        } else if (requestCode == RC_OPEN_EXPORT_DIR_NATIVE) {
            // Acts only when an export task exists, is an AsyncTask, and the user picked a
            // location. The Uri goes to streamDataToFile as name, null, null, uri, so the task
            // class must keep that exact four-parameter signature or the call falls into the error
            // dialog.
            if (excelTask != null && resultCode == Activity.RESULT_OK && intent != null && excelTask instanceof AsyncTask) {
                // Initially intent is null, but if a valid selection has been made by the user it
                // will come through with resultCode RESULT_OK
                try {
                    String fileName = getFileName(intent.getData());
                    Method method = excelTask.getClass().getMethod("streamDataToFile", String.class, File.class, FileOutputStream.class, Uri.class);
                    method.invoke(excelTask, fileName, null, null, intent.getData());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().log("Error occurred while writting file to download location.");
                    AppUtils.showOnboardingDialog(this, getString(R.string.title_exportimport), getString(R.string.export_import_module_call_failed_msg));
                }
            }
        } else if(requestCode == 6) {
            // Nothing to handle for this request.
        } else {
            // Every remaining code needs a result Uri; a cancelled picker or a scope request
            // without data returns here.
            if (intent == null || intent.getData() == null) {
                return;
            }
            if (RC_OPEN_IMPORT_DIR_NATIVE == requestCode) {
                InputStream inputStream = null;

                // getFileName gives the display name for content Uris, the last path segment for
                // file Uris, and null for any other scheme.
                String filename = getFileName(intent.getData());
                try {
                    // If the stream cannot be opened the error dialog appears and inputStream
                    // stays null, which stops the import below.
                    inputStream = getContentResolver().openInputStream(intent.getData());
                } catch (FileNotFoundException e) {
                    showExcelErrorDialog();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (resultCode == Activity.RESULT_OK && inputStream != null) {
                    // Only .xlsx and .xls names go on. The extension comes from the suffix, so
                    // report.xlsx gives xlsx and report.xls gives xls; any other name gets the
                    // error dialog.
                    if (filename.endsWith(".xlsx")  || filename.endsWith(".xls")) {
                        try {
                            String extension = "";
                            if (filename.endsWith(".xlsx")) {
                                extension = "xlsx";
                            } else if (filename.endsWith(".xls")) {
                                extension = "xls";
                            }
                            // The upload task is found by name in the export/import module; its
                            // constructor must take exactly Context, Boolean, Activity,
                            // InputStream, String and SelectionListener, or the call falls into
                            // the catch and the module error dialog shows.
                            Class excelUploaderAsyncTaskClass = Class.forName("io.torlatia.effectiveone.exportimport.asyntasks.ExcelUploaderAsyncTask");
                            Constructor<?> excelTaskConstructor = excelUploaderAsyncTaskClass.getConstructor(Context.class, Boolean.class, Activity.class, InputStream.class, String.class, SelectionListener.class);
                            // This local shadows the excelTask field, so the field keeps pointing
                            // at the last export task.
                            Object excelTask = excelTaskConstructor.newInstance(this, Boolean.TRUE, this, inputStream, extension, this);
                            if (excelTask instanceof AsyncTask) {
                                ((AsyncTask) excelTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            }
                        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            FirebaseCrashlytics.getInstance().log("Error occured while calling upload asyn task after file browsed.");
                            AppUtils.showOnboardingDialog(this, getString(R.string.title_exportimport), getString(R.string.export_import_module_call_failed_msg));
                        }
                    } else {
                        showExcelErrorDialog();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Modal error dialog for a picked file that cannot be opened or is not a spreadsheet; it
     * closes only through its OK button, whose listener does nothing more.
     */
    public final void showExcelErrorDialog() {
        new MaterialAlertDialogBuilder(AccountSyncActivity.this)
                .setTitle(getString(R.string.error_text))
                .setMessage(getString(R.string.error_desc))
                .setPositiveButton(getString(R.string.ok_label), new DismissDialogListener())
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        super.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);
        if (requestCode == 1) {
            requestWriteStoragePermission();
        } else if (requestCode == 2) {
            requestReadStoragePermission();
        }
    }

    @SuppressLint("Range")
    // Use content resolver to figure out the filename
    public final String getFileName(Uri uri) {
        // Returns null when the scheme is neither content nor file, or when the provider returns
        // no row.
        String result = null;
        Uri mUri = uri;
        File tempFile = new File(mUri.toString());
        tempFile.getAbsolutePath();
        // Content Uris are resolved through the provider's DISPLAY_NAME column; the finally block
        // closes the cursor even if reading it throws.
        if (mUri.toString().startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(mUri,null,null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (mUri.toString().startsWith("file://")) {
            // For file Uris the name is the last segment of the Uri string, taken from the File
            // built above.
            result = tempFile.getName();
        }
        return result;
    }

    @Override
    public final void onRangeChanged(boolean success, int progress, int total) {
        if (success && progress >= total) {
            AppUtils.dismissDialogSafely(progressDialog);
        } else if (!success) {
            AppUtils.dismissDialogSafely(progressDialog);
            String title = getString(R.string.optmizing_app_failed);
            String message = getString(R.string.optmizing_app_failed_msg);
            if (message == null) {
                message = getString(R.string.error_desc);
            }
            if (title == null) {
                title = getString(R.string.error_text);
            }
            // The failure dialog is skipped once the activity is destroyed.
            if (!isDestroyed()) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok_label), new NoOpDialogClickListener())
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show();
            }
        } else {
            ContentLoadingProgressBar mainProgressBar = progressDialog.findViewById(R.id.horizontalprogressBar);
            // The percentage is progress * 100 / total in integer math, so 3 of 12 gives 25 and 1
            // of 3 gives 33. Animated setProgress needs API 24, so older devices get an
            // indeterminate bar instead.
            if (Build.VERSION.SDK_INT >= 24) {
                mainProgressBar.setProgress(progress * 100 / total, true);
            } else {
                mainProgressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Rebuilds alarms in batches and the daily reminder notification, then shows a progress dialog
     * that onRangeChanged updates and closes.
     */
    @Override
    public final void onReset() {
        AsyncTask alarmsTask = new RecreateAlarmsTask(this);
        ArrayList<Task2> alarmActions = new ArrayList<>();
        Task2 alarmAction = new Task2();
        // A single starred action whose key selects batch recreation of alarms; the list is passed
        // as the one element of the varargs array.
        alarmAction.key = "GET_ACTIONS_COUNT_RECREATE_ALARMS_IN_BATCHES";
        alarmAction.starred = true;
        alarmActions.add(alarmAction);
        alarmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{alarmActions});
        AsyncTask reminderTask = new ReminderScheduleTask();
        ArrayList<TimeblockItem> reminderItems = new ArrayList<>();
        TimeblockItem reminderItem = new TimeblockItem();
        // The reminder load is keyed to the current time.
        reminderItem.date = DateTimeUtils.getNow();
        reminderItem.actionType = "LOAD_DAILY_TIMEBLOCK_REMINDER_NOTIFICATION";
        reminderItems.add(reminderItem);
        reminderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{reminderItems});

        // Created after both tasks start; onRangeChanged later moves its bar and closes it.
        progressDialog = AppUtils.createProgressDialog(this, R.layout.horizontal_progress_bar_layout, false, true);
        if (!isDestroyed()) {
            progressDialog.show();
        }
        MaterialTextView progressDialogText = progressDialog.findViewById(R.id.progressDialogText);
        if(progressDialogText != null) {
            progressDialogText.setText(getString(R.string.optimizing_text));
        }
    }

    @Override
    public final void mergeAndUploadDatabase(final SyncPayload backupTaskDrive, String type) {
        // Kept on the activity so the static helpers later in the run use this same client.
        this.driveClient = backupTaskDrive;
        // Looks for a lock file left by another backup before creating the app data folder.
        // Both lock lookups are heard on the Drive thread, so their waits do not hold the screen.
        backupTaskDrive.findFile(null, ".effectiveone_lock").addOnSuccessListener(backupTaskDrive.executor, new BackupHandler(backupTaskDrive, type) {
            @Override
            public final void onSuccess(CalendarEvent lockEvent) {
                // A lock entry with a non-null summary means another backup holds the lock.
                if (lockEvent != null &&  lockEvent.summary != null) {
                    try {
                        // Waits 1000 * 4 + 500 = 4500 ms on the Drive executor before looking
                        // again.
                        Thread.sleep(1000 * 4 + 500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().log("Waiting for lock interupted or timed out.");
                        FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", type);
                        if (!AUTO_BACKUP.equals(type)) {
                            // On interruption a manual run shows the retry alert and closes
                            // progress, but the code after the catch still runs the cleanup and
                            // the recheck.
                            runOnUiThread(() -> {
                                AppUtils.showAlertDialog(AccountSyncActivity.this, getString(R.string.back_up_btn_text), getString(R.string.retry_backup_msg));
                                AppUtils.dismissDialogSafely(progressDialog);
                            });
                        }
                    }
                    // Stale locks are cleaned on the main thread while the lock is looked up
                    // again; the recheck listeners receive this handler, which carries backupTask
                    // and backupType for the rest of the run.
                    new Handler(Looper.getMainLooper()).post(staleLockCleanup);
                    backupTaskDrive.findFile(null, ".effectiveone_lock")
                            .addOnSuccessListener(backupTaskDrive.executor, new LockRecheckSuccessListener(this))
                            .addOnFailureListener(new LockRecheckFailureListener(this));
                } else {
                    // No lock: the run moves on to finding the app data folder.
                    createAppDataFolder(AccountSyncActivity.this, backupTaskDrive, type);
                }
            }
        }).addOnFailureListener(e -> {
            // No executor is given for this failure listener, so it runs on the main thread and
            // can show dialogs directly. UnknownHostException means no network, and auto backups
            // end quietly then; every other failure is recorded and, for manual runs, shown as a
            // retry alert.
            if (AUTO_BACKUP.equals(type) && e instanceof UnknownHostException) {
                // Auto backups stay silent when there is no connection.
            } else {
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().log("Checking for lock failed.");
                FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", type);
                if (!AUTO_BACKUP.equals(type)) {
                    AppUtils.showAlertDialog(AccountSyncActivity.this, getString(R.string.back_up_btn_text), getString(R.string.retry_backup_msg));
                    AppUtils.dismissDialogSafely(progressDialog);
                }
            }
        });
    }

    // Called from the backup button.
    private void backupToDrive() {
        // Replaces progressDialog for this run, so the later steps close this dialog.
        progressDialog = AppUtils.createProgressDialog(AccountSyncActivity.this, R.layout.horizontal_progress_bar_layout, true, true);
        if (!isDestroyed()) {
            progressDialog.show();
        }
        ContentLoadingProgressBar mainProgressBar = progressDialog.findViewById(R.id.horizontalprogressBar);
        mainProgressBar.setIndeterminate(true);

        MaterialTextView progressDialogText = progressDialog.findViewById(R.id.progressDialogText);
        if(progressDialogText != null) {
            progressDialogText.setText(getString(R.string.back_up_data_text));
        }

        // Falls back to the last signed-in account when the field is empty.
        if(signedInAccount == null) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(AccountSyncActivity.this);
        }
        // A fresh client is built per run and stored, so the steps after the flush use it.
        driveClient = AppUtils.buildDriveService(AccountSyncActivity.this, signedInAccount.getAccount());

        // Starts the run by flushing the database; the client rides along in the record, and
        // nothing else happens here until that task calls back.
        SyncRecord flushRecord = new SyncRecord();
        flushRecord.client = driveClient;
        flushRecord.accountName = "FLUSH_DB";
        new AppConfigLoadTask(this, false, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flushRecord);
    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long rowId, String action, String type, String resourceId) {
        if (rowId > 0) {
            String buttonText = resourceId;
            if ("BACK_UP_INTERVAL".equals(type)) {
                backupFrequencyValue.setTag(R.id.TYPE, type);
                backupFrequencyValue.setText(buttonText);
                backupFrequencyValue.setTag(R.id.ACTION_NAME, action);
            } else if ("GDRIVE".equals(type)) {
                String resourceIdTime = buttonText;
                // Empty, null and "-" values are shown as they are; anything else is parsed as UTC
                // and reformatted.
                if (resourceIdTime != null && !resourceIdTime.isEmpty() && !"-".equals(resourceIdTime)) {
                    resourceIdTime = DateTimeUtils.formatDateTimeLong(DateTimeUtils.parseUtcCalendar(resourceIdTime, null));
                }
                if ("LAST_BACKED_UP_TIME".equals(action)) {
                    // replaceAll treats "-" as a regex and swaps every hyphen in the template for
                    // the formatted time.
                    backedUpTimeText.setText(getString(R.string.backedup_time_text).replaceAll("-", resourceIdTime));
                } else if ("LAST_RESTORED_TIME".equals(action)) {
                    restoredTimeText.setText(getString(R.string.restored_time_text).replaceAll("-", resourceIdTime));
                } else if ("GDRIVE_LAST_MODIFIED_TIME".equals(action)) {
                    // Builds a client only when an account is known; without one no Drive lookup
                    // happens and the new-data label keeps its text.
                    if(driveClient == null) {
                        if(signedInAccount != null) {
                            driveClient = AppUtils.buildDriveService(this, signedInAccount.getAccount());
                        }
                    }
                    if(driveClient != null) {
                        // Looks up EffectiveOne.db in the app data folder and compares its Drive
                        // time with the stored backup time.
                        driveClient.findFile(getString(R.string.app_name) + "_APP_DATA", "EffectiveOne.db")
                                .addOnSuccessListener(driveUpdatedFileGoogle -> {
                                    if (driveUpdatedFileGoogle != null && driveUpdatedFileGoogle.start != null && buttonText != null && !buttonText.isEmpty() && !"-".equals(buttonText)) {
                                        driveNewDataText.setTag(R.id.DATETIME, driveUpdatedFileGoogle.start);

                                        Calendar configCalendar = DateTimeUtils.parseUtcCalendar(buttonText, null);
                                        java.util.Calendar databaseCalendar = DateTimeUtils.getNow();
                                        databaseCalendar.setTimeInMillis(driveUpdatedFileGoogle.start.getValue());
                                        // Match milliseconds to 0 to avoid time precision issue.
                                        databaseCalendar.set(java.util.Calendar.MILLISECOND, 0);
                                        // Stored 10:00:00 against Drive 10:00:00.400, cut to
                                        // 10:00:00, compares equal and shows no; Drive 10:00:01 is
                                        // later and shows yes.
                                        if (configCalendar.compareTo(databaseCalendar) < 0) {
                                            driveNewDataText.setText(getString(R.string.google_drive_has_new_data_text).replaceAll("-", getString(R.string.yes)));
                                        } else {
                                            driveNewDataText.setText(getString(R.string.google_drive_has_new_data_text).replaceAll("-", getString(R.string.no)));
                                        }
                                    }
                                });
                    }
                }
            }
        } else if (rowId == -100) {
            new MaterialAlertDialogBuilder(AccountSyncActivity.this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.system_config_update_warning))
                    .setPositiveButton(android.R.string.ok, new DismissWarningListener())
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else {
            String message = getString(R.string.config_update_error_msg);
            AppUtils.showShortToast(AccountSyncActivity.this, message);
        }
    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblockItems){
        try {
            Class excelDownloaderAsyncTaskClass = Class.forName("io.torlatia.effectiveone.exportimport.asyntasks.ExcelDownloaderAsyncTask");
            Constructor<?> excelTaskConstructor = excelDownloaderAsyncTaskClass.getConstructor(Context.class, Boolean.class, Activity.class, List.class);
            excelTask = excelTaskConstructor.newInstance(this, Boolean.TRUE, this, timeblockItems);
            if (excelTask instanceof AsyncTask) {
                ((AsyncTask) excelTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppUtils.showOnboardingDialog(this, getString(R.string.title_exportimport), getString(R.string.export_import_module_call_failed_msg));
        }
    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> notificationSettings) {

    }

    /**
     * Points Apache POI's StAX factory lookups at the Aalto implementations. These are JVM-wide
     * system properties, set again before each request.
     */
    public final void requestWriteStoragePermission() {
        // Needed for features like Export/Import
        System.setProperty(
                "org.apache.poi.javax.xml.stream.XMLInputFactory",
                "com.fasterxml.aalto.stax.InputFactoryImpl"
        );
        System.setProperty(
                "org.apache.poi.javax.xml.stream.XMLOutputFactory",
                "com.fasterxml.aalto.stax.OutputFactoryImpl"
        );
        System.setProperty(
                "org.apache.poi.javax.xml.stream.XMLEventFactory",
                "com.fasterxml.aalto.stax.EventFactoryImpl"
        );
        // Code 1 routes the permission result back here; once permitted, the module install
        // continues as a download.
        if (AppUtils.requestPermissionWithRationale(AccountSyncActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.write_storage_permission_title), getString(R.string.write_storage_excel_permission_desc), 1)) {
            installExportImportModule(true);
        }
    }

    public final void requestReadStoragePermission() {
        // Needed for features like Export/Import
        System.setProperty(
                "org.apache.poi.javax.xml.stream.XMLInputFactory",
                "com.fasterxml.aalto.stax.InputFactoryImpl"
        );
        System.setProperty(
                "org.apache.poi.javax.xml.stream.XMLOutputFactory",
                "com.fasterxml.aalto.stax.OutputFactoryImpl"
        );
        System.setProperty(
                "org.apache.poi.javax.xml.stream.XMLEventFactory",
                "com.fasterxml.aalto.stax.EventFactoryImpl"
        );
        // Code 2 routes the permission result back here; once permitted, the module install
        // continues as an upload.
        if (AppUtils.requestPermissionWithRationale(AccountSyncActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage_permission_title), getString(R.string.read_storage_excel_permission_desc), 2)) {
            installExportImportModule(false);
        }
    }

    // Installs the export/import feature module on demand, then continues with the download or upload.
    public final void installExportImportModule(boolean isDownload) {
        SplitInstallManager manager = SplitInstallManagerFactory.create(this);
        splitInstallManager = manager;
        if (manager != null) {
            // When the module is already installed the next step runs at once; otherwise the
            // download views appear and a SplitInstallStateListener, given isDownload, is
            // registered for this install's state updates.
            if (!manager.getInstalledModules().contains(getString(R.string.module_exportimport))) {
                SplitInstallRequest request = SplitInstallRequest.newBuilder()
                        .addModule(getString(R.string.module_exportimport)).build();
                moduleProgressBar.setVisibility(View.VISIBLE);
                moduleStatusText.setVisibility(View.VISIBLE);
                // The "{0}" placeholder starts at 0 percent.
                moduleStatusText.setText(getString(R.string.downloading_feature_text).replace("{0}", "0"));
                moduleProgressBar.setProgress(0);
                cancelDownloadText.setVisibility(View.VISIBLE);
                // Drops any listener left from an earlier attempt, so only the one for this
                // request stays registered.
                if (splitInstallListener != null) {
                    splitInstallManager.unregisterListener(splitInstallListener);
                }
                splitInstallListener = new SplitInstallStateListener(this, isDownload);
                cancelDownloadText.setOnClickListener(v -> {
                    cancelDownloadText.setText(getString(R.string.cancelling_text));
                    // Cancels by installSessionId; only a successful cancel unregisters the
                    // listener and hides the download views.
                    splitInstallManager.cancelInstall(installSessionId).addOnSuccessListener(result -> {
                        splitInstallManager.unregisterListener(splitInstallListener);
                        moduleProgressBar.setVisibility(View.GONE);
                        moduleStatusText.setVisibility(View.GONE);
                        cancelDownloadText.setVisibility(View.GONE);
                        cancelDownloadText.setOnClickListener(null);
                        AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_cancelled));
                    });
                });
                splitInstallManager.registerListener(splitInstallListener);
                // Storing the session id is what lets the cancel link target this install.
                splitInstallManager.startInstall(request)
                        .addOnSuccessListener(sessionId -> installSessionId = sessionId)
                        .addOnFailureListener(e -> {
                            // Each known error code picks a toast, with -4 and -2 sharing one
                            // message; other codes show nothing. The cast expects every failure
                            // here to be a SplitInstallException.
                            switch (((SplitInstallException) e).getErrorCode()) {
                                case -6:
                                    AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_network_error));
                                    break;
                                case -5:
                                    AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_play_core_not_found));
                                    break;
                                case -4:
                                    AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_unavailable));
                                    break;
                                case -3:
                                    AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_invalid_request));
                                    break;
                                case -2:
                                    AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_unavailable));
                                    break;
                                case -1:
                                    AppUtils.showShortToast(AccountSyncActivity.this, getString(R.string.module_exportimport_limit_exceeded));
                                    break;
                                default:
                                    break;
                            }
                        });
            } else {
                showDownloadOrPicker(isDownload);
            }
        }
    }

    public final void showDownloadOrPicker(boolean isDownload) {
        // Resets the download views whether or not a download happened.
        moduleProgressBar.setVisibility(View.GONE);
        moduleStatusText.setVisibility(View.GONE);
        moduleStatusText.setText(getString(R.string.downloading_feature_text).replace("{0}", "0"));
        moduleProgressBar.setProgress(0);
        cancelDownloadText.setVisibility(View.GONE);
        cancelDownloadText.setOnClickListener(null);

        if (isDownload) {
            // A one-element array gives this method and ExportBillingListener the same mutable
            // flag.
            final boolean[] isAlreadyPurchased = {false};
            BillingClient billingClient = BillingClient.newBuilder(AccountSyncActivity.this).enablePendingPurchases().setListener(new EmptyPurchasesUpdatedListener()).build();
            billingClient.startConnection(new ExportBillingListener(this, billingClient, isAlreadyPurchased));
        } else {
            new MaterialAlertDialogBuilder(AccountSyncActivity.this)
                    .setTitle(getString(R.string.upload_excel_btn_text))
                    .setMessage(HtmlCompat.fromHtml(getString(R.string.upload_excel_info_text1) + " " + "EffectiveOne_data.xlsx" + " " + getString(R.string.upload_excel_info_text2), HtmlCompat.FROM_HTML_MODE_LEGACY))
                    .setPositiveButton(getString(R.string.ok_label), (dialog, which) -> {
                        // ACTION_GET_CONTENT is seeded with Downloads/EffectiveOne_data.xlsx and
                        // the xlsx MIME type; the user's choice returns under
                        // RC_OPEN_IMPORT_DIR_NATIVE.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                        String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                        File file = new File(downloadDir, "EffectiveOne_data.xlsx");
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
                        // From API 24 a file Uri cannot be handed to another app, so a
                        // FileProvider Uri is used; its authority, the package name plus
                        // .provider, must match the provider the app declares.
                        Uri outputUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file) : Uri.fromFile(file);
                        intent.setDataAndType(outputUri, mimeType);

                        try {
                            startActivityForResult(intent, RC_OPEN_IMPORT_DIR_NATIVE);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            AppUtils.showShortToast(AccountSyncActivity.this, "There are no excel client installed on your device. Please install and try again.");
                        }
                    })
                    .setIcon(R.drawable.ic_file_upload_appbar_24dp)
                    .setCancelable(false)
                    .show();
        }
    }

    public final void restoreFromDrive() {
        // Uses a local dialog rather than progressDialog, so a backup's dialog is not replaced.
        AlertDialog dialog = AppUtils.createProgressDialog(AccountSyncActivity.this, R.layout.horizontal_progress_bar_layout, true, true);
        if (!isDestroyed()) {
            dialog.show();
        }
        ContentLoadingProgressBar mainProgressBar = dialog.findViewById(R.id.horizontalprogressBar);
        mainProgressBar.setIndeterminate(true);

        MaterialTextView progressDialogText = dialog.findViewById(R.id.progressDialogText);
        if(progressDialogText != null) {
            progressDialogText.setText(getString(R.string.restore_data_connecting_text));
        }

        if(signedInAccount == null) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(AccountSyncActivity.this);
        }

        // Rebuilds driveClient from the account, then lists the files in the app data folder.
        driveClient = AppUtils.buildDriveService(this, signedInAccount.getAccount());
        driveClient.queryFiles(null, getString(R.string.app_name) + "_APP_DATA")
                .addOnSuccessListener(new ButtonHandler() {
                    @Override
                    public final void onSuccess(List<CalendarEvent> dataFolders) {
                        // An empty or null listing ends with the restore-failed dialog.
                        if (dataFolders != null && dataFolders.size() > 0) {
                            AppUtils.dismissDialogSafely(dialog);
                            restoreDialog = AppUtils.createProgressDialog(AccountSyncActivity.this,  R.layout.gdrive_restore_back_up_found_pop_up_layout, false, true);
                            if (!isDestroyed()) {
                                restoreDialog.show();
                            }
                            MaterialTextView accountNameText = restoreDialog.findViewById(R.id.account_name);
                            MaterialTextView databaseTimeText = restoreDialog.findViewById(R.id.driveDatabaseTime);
                            MaterialTextView databaseSizeText = restoreDialog.findViewById(R.id.drive_database_size);
                            MaterialButton restoreBackupBtn = restoreDialog.findViewById(R.id.restore_backup_pop_up_btn);
                            MaterialButton cancelRestoreBtn = restoreDialog.findViewById(R.id.cancel_restore_btn);

                            accountNameText.setText(signedInAccount.getEmail());

                            DateTime newerUtcDateFromDrive = null;
                            long databaseSize = 0;
                            Map<String, String> idMapper = new HashMap<>();
                            // Maps each suffix (-wal, -shm, .db, backup_version) to the file's
                            // summary; restoreBackup later passes the .db entry to downloadFile. A
                            // later file with the same suffix overwrites an earlier one, and the
                            // last .db with a start time sets the shown time and size.
                            for(CalendarEvent file : dataFolders) {
                                if (file != null && file.summary != null && file.description != null) {
                                    if(file.description.endsWith("-wal")) {
                                        idMapper.put("-wal",file.summary);
                                    } else if(file.description.endsWith("-shm")) {
                                        idMapper.put("-shm",file.summary);
                                    } else if(file.description.endsWith(".db")) {
                                        idMapper.put(".db",file.summary);
                                        if (file.start != null) {
                                            newerUtcDateFromDrive = file.start;
                                            // updatedMillis is what feeds the size label below.
                                            databaseSize = file.updatedMillis;
                                        }
                                    } else if(file.description.equalsIgnoreCase("backup_version")){
                                        idMapper.put("backup_version",file.summary);
                                    }
                                } else {
                                    // Any entry missing summary or description closes the restore
                                    // dialog and shows the not-found message, but the loop keeps
                                    // going over the rest.
                                    AppUtils.dismissDialogSafely(restoreDialog);
                                    String title = AccountSyncActivity.this.getString(R.string.back_up_btn_text);
                                    String message = "Backup not found in Google Drive for the account : " + ((signedInAccount != null) ? AccountSyncActivity.this.signedInAccount.getEmail() : "");
                                    AppUtils.showOkDialog(AccountSyncActivity.this, title, message);
                                }
                            }
                            // The map and the Drive time ride on the time label's tags, where
                            // RestoreBackupClickListener, given this view, can read them.
                            databaseTimeText.setTag(R.id.ID, idMapper);
                            if(newerUtcDateFromDrive != null) {
                                databaseTimeText.setText(databaseTimeText.getText().toString().replace("-", DateTimeUtils.formatDateTime(newerUtcDateFromDrive.getValue())));
                                databaseTimeText.setTag(R.id.DATETIME, newerUtcDateFromDrive);
                            }
                            // A size of 0 leaves the size placeholder in place.
                            if (databaseSize != 0) {
                                databaseSizeText.setText(databaseSizeText.getText().toString().replaceAll("-", Formatter.formatShortFileSize(AccountSyncActivity.this, databaseSize)));
                            }
                            // Each dialog listener receives this ButtonHandler and reaches the
                            // screen through its activity field.
                            restoreBackupBtn.setOnClickListener(new RestoreBackupClickListener(this, databaseTimeText));
                            accountNameText.setOnClickListener(new AccountNameClickListener(this));
                            cancelRestoreBtn.setOnClickListener(new CancelRestoreClickListener(this));
                        } else {
                            AppUtils.dismissDialogSafely(dialog);
                            String title = AccountSyncActivity.this.getString(R.string.restore_btn_text);
                            String message = "Restore failed. Either app backup data not found or connectivity is lost. Please check your internet connection and retry later";
                            AppUtils.showOkDialog(AccountSyncActivity.this, title, message);
                        }
                    }
                }).addOnFailureListener(e -> {
            // Closes both the connecting dialog and any restore dialog before the toast.
            AppUtils.dismissDialogSafely(dialog);
            AppUtils.dismissDialogSafely(restoreDialog);
            AppUtils.showShortToast(AccountSyncActivity.this, "Searching for backup in Google Drive failed due to technical error. Please check your internet connection and retry later");
        });
    }

    @Override
    public final void showAddNewTimeblockResult(long rowId, String type, String action,
                                          String actionName, String resourceId, String resourceFileName, int order, boolean isGoogleTime, boolean active, String formUrl, String lastExecutionTime, int priority) {

    }

    @Override
    public final void showUpdateTimeblockResults(String rowId, int row, long resultId) {

    }

    @Override
    public final void showDeleteTimeblockResults(String id, int resultId) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String id, String accountName, String action, String actionName, String resourceId, int resourceDataType, boolean active, boolean starred, boolean globalConfig, boolean isGoogleTime, boolean isSyncedToCalendar, String formUrl, int order, long dueTime, String lastExecutionTime, String notes, String calendarEventId, BackupArchive calendarEventItem) {

    }

    @Override
    public final void showAppConfigServiceResults(String resourceId, String action, String value, String resourceIdType, int resourceDataType, boolean active) {
        // Config read results: BACK_UP_INTERVAL fills the frequency label and keeps id, type and
        // action as tags for later updates; GDRIVE fills the time labels.
        if ("BACK_UP_INTERVAL".equals(resourceIdType)) {
            backupFrequencyValue.setTag(R.id.ID, resourceId);
            backupFrequencyValue.setTag(R.id.TYPE, resourceIdType);
            backupFrequencyValue.setText(value);
            backupFrequencyValue.setTag(R.id.ACTION_NAME, action);
        } else if ("GDRIVE".equals(resourceIdType)) {
            String formattedValue;
            // Null, empty and "-" values pass through unchanged; other values are UTC times
            // reformatted for display.
            if (value != null && !value.isEmpty() && !"-".equals(value)) {
                formattedValue = DateTimeUtils.formatDateTimeLong(DateTimeUtils.parseUtcCalendar(value, null));
            } else {
                formattedValue = value;
            }
            if ("LAST_BACKED_UP_TIME".equals(action)) {
                backedUpTimeText.setText(getString(R.string.backedup_time_text).replaceAll("-", formattedValue));
            } else if ("LAST_RESTORED_TIME".equals(action)) {
                restoredTimeText.setText(getString(R.string.restored_time_text).replaceAll("-", formattedValue));
            } else if ("GDRIVE_LAST_MODIFIED_TIME".equals(action)) {
                if(driveClient == null) {
                    if(signedInAccount != null) {
                        driveClient = AppUtils.buildDriveService(this, signedInAccount.getAccount());
                    }
                }
                // The new-data label changes only when the Drive file has a time and the stored
                // value is a real time; Drive 09:59:59.800, cut to 09:59:59, against stored
                // 10:00:00 leaves stored not earlier, so it shows no.
                if(driveClient != null) {
                    driveClient.findFile(getString(R.string.app_name) + "_APP_DATA", "EffectiveOne.db")
                            .addOnSuccessListener(driveUpdatedFileGoogle -> {
                                if (driveUpdatedFileGoogle != null && driveUpdatedFileGoogle.start != null && value != null && !value.isEmpty() && !"-".equals(value)) {
                                    driveNewDataText.setTag(R.id.DATETIME, driveUpdatedFileGoogle.start);

                                    Calendar configCalendar = DateTimeUtils.parseUtcCalendar(value, null);
                                    java.util.Calendar databaseCalendar = DateTimeUtils.getNow();
                                    databaseCalendar.setTimeInMillis(driveUpdatedFileGoogle.start.getValue());
                                    // Match milliseconds to 0 to avoid time precision issue.
                                    databaseCalendar.set(java.util.Calendar.MILLISECOND, 0);
                                    if (configCalendar.compareTo(databaseCalendar) < 0) {
                                        driveNewDataText.setText(getString(R.string.google_drive_has_new_data_text).replaceAll("-", getString(R.string.yes)));
                                    } else {
                                        driveNewDataText.setText(getString(R.string.google_drive_has_new_data_text).replaceAll("-", getString(R.string.no)));
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public final void showRoomDataBaseDetails(String databaseSize, String id) {
        // String.replace swaps every literal "-" in the current text, so once a size is filled in,
        // later calls find no placeholder left unless the size text itself holds a hyphen.
        localDatabaseSizeText.setText(localDatabaseSizeText.getText().toString().replace("-", databaseSize));
    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeblockItems) {

    }

    @Override
    public final void onDismissed() {
        onBackPressed();
    }

    @Override
    public final void onDragStarted() {
        // Makes the status bar transparent while the layout is dragged.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorTransparent));
    }

    @Override
    public final boolean isChildScrollable() {
        return subscriptionScrollView.getScrollY() != 0;
    }

    /**
     * Maps the arguments onto SyncRecord fields, value to token, type to cursor, name to etag and
     * update type to resourceId, under the UPDATE_CONFIG_BY_ID operation; onBackupSuccess fills
     * the same fields by hand.
     */
    public static void updateConfigById(AccountSyncActivity activity, String configValue, String configType, String configName, String updateType) {
        AsyncTask<SyncRecord, String, SyncRecord> task = new ConfigUpdateTask(activity, true, activity);
        SyncRecord syncRecord = new SyncRecord();
        syncRecord.token = configValue;
        syncRecord.cursor = configType;
        syncRecord.etag = configName;
        syncRecord.resourceId = updateType;
        syncRecord.accountName = "UPDATE_CONFIG_BY_ID";

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, syncRecord);
    }

    // Looks up the app data folder and continues with the backup through the folder listener.
    public static void createAppDataFolder(AccountSyncActivity activity, SyncPayload driveClient, String type) {
        String folderId = EffectiveOne.getAppContext().getString(R.string.app_name) + "_APP_DATA";
        // The folder search runs on the Drive executor; the start listener gets the activity,
        // client and run type to go on, and failures go to AccountSyncFailureListener.
        Tasks.call(driveClient.executor, new FindFolderTask(driveClient, folderId))
                .addOnSuccessListener(new AccountSyncStartListener(activity, driveClient, type))
                .addOnFailureListener(new AccountSyncFailureListener(activity, type));
    }

    public static void signOutAndSignIn(AccountSyncActivity activity, int requestCode){
        // Sign out and sign in again
        activity.signInClient.signOut();
        activity.signedInAccount = null;
        // The chooser opens without waiting for the sign-out task; the request code decides
        // whether restoreFromDrive resumes afterwards.
        activity.startActivityForResult(activity.signInClient.getSignInIntent(), requestCode);
    }

    /**
     * Decides the next step from the app data backup entry on Drive. Found and not cancelled:
     * fetch the backup folder and upload. Cancelled with a summary: rename it back, clear the
     * local merge files and restart the lock check. Neither: a manual run asks the user, an auto
     * run is only logged. A failed search ends the run through finishBackup.
     */
    public final void syncDatabaseFile(File databasePath, int requestCode, String type) {
        SyncPayload syncPayload = driveClient;
        // Search the backup folder left by an earlier run
        String databaseFileName = EffectiveOne.getAppContext().getString(R.string.app_name) + "_APP_DATA-backup";
        Tasks.call(syncPayload.executor, new FindFileTask(syncPayload, null, databaseFileName))
                .addOnSuccessListener(remoteLockFile -> {
                    if (remoteLockFile != null && !remoteLockFile.cancelled) {
                        fetchBackupFolder(AccountSyncActivity.this, databasePath, requestCode, type);
                    } else if (remoteLockFile != null && remoteLockFile.summary != null) {
                        // allDay picks renaming by the summary; otherwise a RenameFolderTask uses
                        // the description and the plain app data folder name.
                        if (remoteLockFile.allDay) {
                            driveClient.renameFolderById(remoteLockFile.summary);
                        } else {
                            SyncPayload renamePayload = driveClient;
                            // The rename task is started without waiting for it, so
                            // mergeAndUploadDatabase may begin before the rename completes.
                            Tasks.call(renamePayload.executor, new RenameFolderTask(renamePayload, remoteLockFile.description, EffectiveOne.getAppContext().getString(R.string.app_name) + "_APP_DATA"));
                        }
                        DatabaseMerger.deleteRemoteFiles(EffectiveOne.getAppContext());
                        DatabaseMerger.clearCacheFiles(EffectiveOne.getAppContext());
                        mergeAndUploadDatabase(driveClient, type);
                    } else {
                        if (!AUTO_BACKUP.equals(type)) {
                            showAccountSyncDialog(AccountSyncActivity.this, databasePath, requestCode, type);
                        } else {
                            FirebaseCrashlytics.getInstance().log("Auto back up, Can't merge drive data with local data. Partial data found.");
                        }
                    }
                }).addOnFailureListener(e -> {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("Partial data, searching back up folder failed duw to connectivity issue. ");
            finishBackup(AccountSyncActivity.this, type);
        });
    }

    // Drive holds partial data; asks whether to back up anyway.
    private static void showAccountSyncDialog(AccountSyncActivity activity, File databasePath, int requestCode, String type) {
        // Skipped once the activity is destroyed; OK goes on with the same path, code and type,
        // and Cancel goes to ForceBackupCancelListener.
        if (!activity.isDestroyed()) {
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.getString(R.string.drive_data_currupted_title))
                    .setMessage(activity.getString(R.string.drive_data_currupted_desc))
                    .setPositiveButton(activity.getString(R.string.ok_label), new AccountSyncRestoreClickListener(activity, databasePath, requestCode, type))
                    .setNegativeButton(activity.getString(R.string.cancel), new ForceBackupCancelListener(activity, type))
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }
    }

    public static void fetchBackupFolder(AccountSyncActivity activity, File databasePath, int requestCode, String type) {
        String folderId = EffectiveOne.getAppContext().getString(R.string.app_name) + "_APP_DATA";
        // Uses activity.driveClient, which must already be set; success hands the database path
        // and request code to the upload listener.
        activity.driveClient.fetchFolder(folderId)
                .addOnSuccessListener(new AccountSyncUploadSuccessListener(activity, databasePath, requestCode, type))
                .addOnFailureListener(new AccountSyncFailureListener(activity, type));
    }

    public static void uploadBackupFile(AccountSyncActivity activity, String folderId, String fileDuration, File databasePath, String type) {
        // Does nothing once finishBackup has set backupInProgress.
        if(!activity.backupInProgress.get()) {
            SyncPayload driveClient = activity.driveClient;
            // Uploads on the Drive executor; success goes on to the backup version step, and
            // failure gets the folder id and duration for its cleanup.
            Tasks.call(driveClient.executor, new UploadFileTask(driveClient, folderId, databasePath))
                    .addOnSuccessListener(new BackupVersionSuccessListener(activity, databasePath, folderId, fileDuration, type))
                    .addOnFailureListener(new BackupFailureListener(activity, type, folderId, fileDuration));
        }
    }

    // Called when a backup cannot go on: asks for a retry and cleans up.
    public static void finishBackup(AccountSyncActivity activity, String type) {
        // Set first, so any upload requested afterwards is skipped.
        activity.backupInProgress.set(true);
        if (!AUTO_BACKUP.equals(type)) {
            AppUtils.dismissDialogSafely(activity.progressDialog);
            AppUtils.showAlertDialog(activity, activity.getString(R.string.back_up_btn_text), activity.getString(R.string.retry_backup_msg));
        }
        // A named pending Drive file is deleted before the local merge and cache files are
        // cleared.
        if(activity.pendingFileName != null && !activity.pendingFileName.isEmpty()) {
            activity.driveClient.deleteFile(activity.pendingFileName);
        }
        DatabaseMerger.deleteRemoteFiles(EffectiveOne.getAppContext());
        DatabaseMerger.clearCacheFiles(EffectiveOne.getAppContext());
    }

    /**
     * Asks the user to sign in to a Google account before Drive backup or restore.
     */
    public static void showSignInRequiredDialog(final AccountSyncActivity activity) {
        // Nothing is shown once the activity is destroyed; the positive button hands the activity
        // to AccountSyncRetryListener.
        if (activity.isDestroyed()) {
            return;
        }
        final String default_account_title = activity.getString(R.string.not_signed_in_to_google_account);
        final String default_account_description = activity.getString(R.string.not_signed_in_to_google_account_desc);
        new MaterialAlertDialogBuilder(activity)
                .setTitle(default_account_title)
                .setMessage(default_account_description)
                .setPositiveButton(activity.getString(R.string.default_google_account_label), new AccountSyncRetryListener(activity))
                .setNegativeButton(activity.getString(R.string.cancel), new IgnoreDialogClickListener())
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    // Continues the backup after merging the local database with the Drive copy.
    public static void handleMergeResult(AccountSyncActivity activity, boolean isMemerageSuccessfull, String previousRemoteFileName, String newRemoteFileName, boolean syncLocal, List<?> remoteFiles, int requestCode, String type) {
        // A null newRemoteFileName after a successful merge ends the backup with an error and
        // cleanup. A non-null name trashes the previous remote copy and hands off to
        // AccountSyncSuccessListener.
        // The APP_UPGRADE_REQUIRED marker ends the backup as null does, with the update prompt.
        if (isMemerageSuccessfull) {
            if (newRemoteFileName == null || "APP_UPGRADE_REQUIRED".equals(newRemoteFileName)) {
                if (!AUTO_BACKUP.equals(type)) {
                    String message;
                    if ("APP_UPGRADE_REQUIRED".equals(newRemoteFileName)) {
                        message = activity.getString(R.string.back_up_error_app_update_required_text);
                        AppUtils.dismissDialogSafely(activity.progressDialog);
                        new MaterialAlertDialogBuilder(activity)
                                .setTitle(activity.getString(R.string.back_up_btn_text))
                                .setMessage(message)
                                .setPositiveButton(activity.getString(R.string.ok_label), new InAppUpdateDialogListener(activity))
                                .setNegativeButton(activity.getString(R.string.later), new NoOpDialogClickListener())
                                .setIcon(R.drawable.ic_system_update)
                                .setCancelable(false)
                                .show();
                    } else {
                        message = "Google Drive - Backup failed. Could not merge local database. Please contact support.";
                        AppUtils.dismissDialogSafely(activity.progressDialog);
                        AppUtils.showOkDialog(activity, activity.getString(R.string.back_up_btn_text), message);
                    }
                } else {
                    // Auto runs show nothing for a null name and post notification -20 only for
                    // the upgrade marker.
                    String message = "";
                    if ("APP_UPGRADE_REQUIRED".equals(newRemoteFileName)) {
                        String title = activity.getString(R.string.back_up_interrupted_notification_title);
                        message = activity.getString(R.string.back_up_interrupted_notification_message_upgrade);
                        Notification notification = NotificationHelper.buildAppNotification(EffectiveOne.getAppContext(), title, message);
                        NotificationHelper.safeNotify(EffectiveOne.getAppContext(), notification, -20);
                    }
                }
                // Both the manual and auto endings clear the local merge and cache files.
                DatabaseMerger.deleteRemoteFiles(EffectiveOne.getAppContext());
                DatabaseMerger.clearCacheFiles(EffectiveOne.getAppContext());
            } else {
                SyncPayload driveClient = activity.driveClient;
                // Trashes the previous remote copy on the Drive executor before the success
                // listener finishes with the new name.
                Tasks.call(driveClient.executor, new TrashAppDataTask(driveClient, previousRemoteFileName))
                        .addOnSuccessListener(new AccountSyncSuccessListener(activity, type, newRemoteFileName, previousRemoteFileName))
                        .addOnFailureListener(new FolderRecreateFailureListener(activity, type, previousRemoteFileName));
            }
        } else {
            // Merge failed. When an older remote copy or remote files exist and syncLocal is set,
            // the previous copy is trashed before the database path step, and
            // previousRemoteFileName may be null here if only remoteFiles is set. Otherwise the
            // local EffectiveOne.db goes straight to syncDatabaseFile.
            if ((previousRemoteFileName != null || remoteFiles != null)  && syncLocal) {
                SyncPayload driveClient = activity.driveClient;
                Tasks.call(driveClient.executor, new TrashAppDataTask(driveClient, previousRemoteFileName))
                        .addOnSuccessListener(new DatabasePathSuccessListener(activity, requestCode, type))
                        .addOnFailureListener(new BackupFailureListener2(activity, type, previousRemoteFileName));
            } else {
                File databasePath = EffectiveOne.getAppContext().getDatabasePath("EffectiveOne.db");
                activity.syncDatabaseFile(databasePath, requestCode, type);
            }
        }
    }

    /**
     * Shows the result, records the backup time, removes the pending file and clears cache files.
     */
    public static void onBackupSuccess(AccountSyncActivity activity, String type) {
        if(!AUTO_BACKUP.equals(type)) {
            AppUtils.dismissDialogSafely(activity.progressDialog);
            String title = activity.getString(R.string.back_up_btn_text);
            String message = activity.getString(R.string.gd_backup_successful);
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new OkClickListener())
                    .setIcon(R.drawable.ic_done_icon)
                    .setCancelable(false)
                    .show();
        }

        if(activity.pendingFileName != null && !activity.pendingFileName.isEmpty()) {
            activity.driveClient.deleteFile(activity.pendingFileName);
        }

        // Auto runs pass null as the result receiver, manual runs this activity.
        AsyncTask task = AUTO_BACKUP.equals(type)
                ? new ConfigUpdateTask(activity, false, null)
                : new ConfigUpdateTask(activity, false, activity);
        SyncRecord syncRecord = new SyncRecord();
        syncRecord.token = "LAST_BACKED_UP_TIME";
        syncRecord.cursor = "LAST_BACKED_UP_TIME";
        // Stores the current time as a UTC string; this is the value the GDRIVE result branches
        // later parse with parseUtcCalendar.
        syncRecord.etag = DateTimeUtils.formatUtcDateTime(DateTimeUtils.getNow());
        syncRecord.resourceId = "GDRIVE";
        syncRecord.accountName = "UPDATE_CONFIG_BY_ID";
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SyncRecord[]{syncRecord});
        DatabaseMerger.deleteRemoteFiles(EffectiveOne.getAppContext());
        DatabaseMerger.clearCacheFiles(EffectiveOne.getAppContext());
    }

    // Downloads the Drive database into the cache before it is merged into the local one.
    public static void restoreBackup(AccountSyncActivity activity, Map<String, String> appdataFiles, String remoteFileName, int requestCode, String type) {
        Context context = EffectiveOne.getAppContext();
        // Fixed cache name, so each restore overwrites the previous download.
        File cacheRemoteDbFile = new File(context.getCacheDir(), "EffectiveOne.db_REMOTE");
        // The .db entry is null when the listing had no .db file; success passes the whole map on
        // so the other files can follow.
        activity.driveClient.downloadFile(cacheRemoteDbFile, appdataFiles.get(".db"))
                .addOnSuccessListener(new BackupWalUploadListener(activity, context, appdataFiles, requestCode, cacheRemoteDbFile, type, remoteFileName))
                .addOnFailureListener(new BackupFailureListener4(activity, type, remoteFileName));
    }

    /** The lock lookup of one backup run; the lock recheck listeners continue that run. */
    public abstract class BackupHandler implements OnSuccessListener<CalendarEvent> {
        /**
         * Captures the outer activity so listeners holding only the handler can reach it.
         */
        public final AccountSyncActivity activity = AccountSyncActivity.this;
        public final SyncPayload backupTask;
        public final String backupType;

        BackupHandler(SyncPayload backupTask, String backupType) {
            this.backupTask = backupTask;
            this.backupType = backupType;
        }
    }

    /** The restore lookup; the buttons of the restore dialog reach the activity through it. */
    public abstract class ButtonHandler implements OnSuccessListener<List<CalendarEvent>> {
        /**
         * The same outer activity, exposed to the restore dialog listeners that hold this handler.
         */
        public final AccountSyncActivity activity = AccountSyncActivity.this;
    }
}
