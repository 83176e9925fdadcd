/*
 * Runs the first-launch flow in one of two screens, chosen by the START_UP_NAVIGATION_TYPE
 * preference: a carousel of five guide cards, or a screen offering to restore a Google Drive
 * backup. startGoogleSignIn opens the Google account chooser. onActivityResult then looks for the
 * database file in the app's Drive folder and passes a progress dialog to the result listeners.
 * onPause copies the account email and Drive labels into default shared preferences, and onResume
 * writes them back. loadAppConfig shows a loading card and starts AppConfigLoadTask with this
 * activity as its TimeblockView, whose only non-empty callback sets the theme.
 */
package io.torlatia.effectiveone.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.model2.Attachment;

import app.sync.SyncPayload;

import app.listeners.RestoreSkippedClickListener;
import app.listeners.BackupFileListLoadedListener;
import app.listeners.OnboardingClickListener;
import app.listeners.CenterScrollRunnable;
import app.listeners.OnboardingAutoScrollTask;
import app.listeners.TimerCancelTouchListener;
import app.listeners.NoOpScrollListener;
import app.listeners.OnboardingDriveFailureListener;
import app.listeners.GoogleDriveBackupFoundListener;
import app.listeners.OnboardingContinueClickListener;
import app.listeners.RestoreClickListener;

import app.actions.list.SubscriptionDetailsAdapter;

import app.bootstrap.AppUtils;

import app.calendar.ui.LineIndicatorDecoration;

import app.model.SyncRecord;
import app.model.CalendarEvent;
import app.model.BackupArchive;
import app.model.TimeblockItem;

import app.schedule.TimeblockView;

import app.tasks.AppConfigLoadTask;

public class UserOnboardingActivity extends AppCompatActivity implements TimeblockView {
    public RecyclerView guideRecyclerView;
    public MaterialButton guideEndButton;
    public MaterialButton onboardingRestoreBackupButton;
    public MaterialTextView accountNameText;
    public MaterialTextView driveDatabaseTimeText;
    public MaterialTextView driveDatabaseSizeText;
    public MaterialButton driveRestoreBackupButton;
    public MaterialButton laterBackupButton;
    public SubscriptionDetailsAdapter adapter;
    public int retryCount = 0;
    /**
     * This is the Drive folder handed in through saved state or intent extras under
     * GOOGLE_DRIVE_FILE_FOLDER. onCreate lists the backup files only when it is set.
     */
    public CalendarEvent driveFileFolder;
    public GoogleSignInClient signInClient;
    /**
     * Set from saved state or extras, or else from the last signed-in account. startGoogleSignIn
     * clears it when forcing an account choice, and onActivityResult replaces it with the newly
     * signed-in account.
     */
    public GoogleSignInAccount signedInAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = null;
        AppUtils.applyThemeMode();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        // Defaults to the onboarding carousel. A value matching neither case inflates no layout
        // and leaves every view field null.
        String startUpNavigation = prefs.getString("START_UP_NAVIGATION_TYPE", "USER_ONBOARDING");
        switch (startUpNavigation) {
            case "GDRIVE_BACKUP_FOUND":
                rootView = View.inflate(this, R.layout.gdrive_backup_layout, null);
                setContentView(rootView);
                // On a fresh start the launching intent's extras stand in for saved state, so both
                // paths read the same two keys that onSaveInstanceState writes.
                if (savedInstanceState == null) {
                    Intent callingIntent = getIntent();
                    savedInstanceState = callingIntent.getExtras();
                }
                if (savedInstanceState != null) {
                    // Only a CalendarEvent is accepted; any other stored type leaves
                    // driveFileFolder null.
                    Object backupFolderFile = savedInstanceState.getSerializable("GOOGLE_DRIVE_FILE_FOLDER");
                    if (backupFolderFile instanceof CalendarEvent) {
                        driveFileFolder = (CalendarEvent) backupFolderFile;
                    }
                    // Read with get and instanceof because the account is stored as a Parcelable
                    // and may have been saved as null.
                    Object accountObj = savedInstanceState.get("GOOGLE_ACCOUNT_OBJ");
                    if (accountObj instanceof GoogleSignInAccount) {
                        signedInAccount = (GoogleSignInAccount) accountObj;
                    }
                }
                if (signedInAccount == null ) {
                    // Falls back to the account Google Sign-In last cached on the device, which
                    // may still be null.
                    GoogleSignInAccount isSignedIn = GoogleSignIn.getLastSignedInAccount(this);
                    signedInAccount = isSignedIn;
                }
                accountNameText = (MaterialTextView) rootView.findViewById(R.id.account_name);
                driveDatabaseTimeText = (MaterialTextView) rootView.findViewById(R.id.driveDatabaseTime);
                driveDatabaseSizeText = (MaterialTextView) rootView.findViewById(R.id.drive_database_size);
                driveRestoreBackupButton = (MaterialButton) rootView.findViewById(R.id.restore_backup_btn);
                laterBackupButton = (MaterialButton) rootView.findViewById(R.id.later_backup_btn);
                // The email label is filled only when both an account and its email exist;
                // otherwise onResume may still fill it from preferences.
                if (signedInAccount != null && signedInAccount.getEmail() != null) {
                    accountNameText.setText(signedInAccount.getEmail());
                }
                accountNameText.setOnClickListener(new OnboardingContinueClickListener(this));
                driveRestoreBackupButton.setOnClickListener(new RestoreClickListener(this));
                laterBackupButton.setOnClickListener(new RestoreSkippedClickListener(this));
                // This branch needs signedInAccount to be non-null, since its account is passed to
                // buildDriveService. The query searches the app name plus _APP_DATA folder, the
                // same folder findFile uses after sign-in.
                if (driveFileFolder != null) {
                    AppUtils.buildDriveService(this, signedInAccount.getAccount())
                            .queryFiles(null, getString(R.string.app_name) + "_APP_DATA")
                            .addOnSuccessListener(new BackupFileListLoadedListener(this));
                }
                break;
            case "USER_ONBOARDING":
                rootView = View.inflate(this, R.layout.user_onborading_layout, null);
                setContentView(rootView);
                guideEndButton = (MaterialButton) rootView.findViewById(R.id.guideEndBtn);
                onboardingRestoreBackupButton = (MaterialButton) rootView.findViewById(R.id.restore_backup_btn);
                ConstraintLayout guideStartLayout = (ConstraintLayout) rootView.findViewById(R.id.guideLayout);
                guideRecyclerView = (RecyclerView) rootView.findViewById(R.id.guideContentHorizontalRecyclerView);
                guideEndButton.setOnClickListener(new OnboardingClickListener(this));
                onboardingRestoreBackupButton.setOnClickListener(new OnboardingSignInClickListener(this));
                if (guideRecyclerView != null) {
                    // Builds the five guide cards in display order. Each gets a raw animation
                    // resource through setRows, a title and text, and the value GUIDE. Three of
                    // them also get a colour through setCols.
                    List<Attachment> guideList = new ArrayList<>();
                    Attachment chasingPurpose = new Attachment();
                    chasingPurpose.setRows(R.raw.chase_purpose_animation);
                    chasingPurpose.setName(getResources().getString(R.string.role_goal_identifier_title));
                    chasingPurpose.setLabel(getResources().getString(R.string.role_goal_identifier_text));
                    chasingPurpose.setValue("GUIDE");
                    guideList.add(chasingPurpose);
                    Attachment offLoadThoughts = new Attachment();
                    offLoadThoughts.setRows(R.raw.never_miss_thought_animation);
                    offLoadThoughts.setCols(getResources().getColor(R.color.app_icons_color));
                    offLoadThoughts.setName(getResources().getString(R.string.off_load_thoughts_title));
                    offLoadThoughts.setLabel(getResources().getString(R.string.off_load_thoughts_text));
                    offLoadThoughts.setValue("GUIDE");
                    guideList.add(offLoadThoughts);
                    Attachment complexTasks = new Attachment();
                    complexTasks.setRows(R.raw.complex_tasks_animation);
                    complexTasks.setCols(getResources().getColor(R.color.selection_red_dark));
                    complexTasks.setName(getResources().getString(R.string.create_project_checklist_title));
                    complexTasks.setLabel(getResources().getString(R.string.create_project_checklist_text));
                    complexTasks.setValue("GUIDE");
                    guideList.add(complexTasks);
                    Attachment organise = new Attachment();
                    organise.setRows(R.raw.organise_animation);
                    organise.setName(getResources().getString(R.string.plan_and_organise_title));
                    organise.setLabel(getResources().getString(R.string.plan_and_organise_text));
                    organise.setValue("GUIDE");
                    guideList.add(organise);
                    Attachment privacySecurity = new Attachment();
                    privacySecurity.setRows(R.raw.privacy_animation);
                    privacySecurity.setCols(getResources().getColor(R.color.selection_green_dark));
                    privacySecurity.setName(getResources().getString(R.string.privacy_title));
                    privacySecurity.setLabel(getResources().getString(R.string.privacy_text));
                    privacySecurity.setValue("GUIDE");
                    guideList.add(privacySecurity);

                    adapter = new SubscriptionDetailsAdapter(this, this, guideList, true);
                    // A horizontal LinearLayoutManager lays the cards side by side, and
                    // setHasFixedSize lets item changes skip a full remeasure of the RecyclerView.
                    LinearLayoutManager layoutMgr = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    guideRecyclerView.setLayoutManager(layoutMgr);
                    guideRecyclerView.setAdapter(adapter);
                    guideRecyclerView.setHasFixedSize(true);
                    // CENTRALISE LIST IN SCREEN
                    if (!guideList.isEmpty()) {
                        // Posting defers the centring until after the first layout pass, when the
                        // list's children have been measured.
                        guideRecyclerView.post(new CenterScrollRunnable(this));
                    }
                    // ENABLE SNAP LISTENER SO ITEM IS CENTERED ON MANUAL SCROLL
                    LinearSnapHelper snapHelper = new LinearSnapHelper();
                    // Snapping only affects manual flings; the timed scrolling comes from the task
                    // below.
                    snapHelper.attachToRecyclerView(guideRecyclerView);
                    // The auto-scroll task runs on the Timer's own thread, first at once and then
                    // every 4000 ms. The touch listener gets the same Timer so that a user touch
                    // can stop it.
                    Timer t = new Timer();
                    t.scheduleAtFixedRate(new OnboardingAutoScrollTask(this), 0, 4000);
                    guideRecyclerView.addOnItemTouchListener(new TimerCancelTouchListener(t));
                    guideRecyclerView.addItemDecoration(new LineIndicatorDecoration());
                    guideRecyclerView.addOnScrollListener(new NoOpScrollListener());
                }
                break;
        }

    }

    // Signs out first when the user has to pick an account again
    public void startGoogleSignIn(boolean forceChooseAccount) {

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(this, gso );
        // Signing out clears the cached account so the chooser offers every account again. Nulling
        // the field stops onPause from saving the old email and onSaveInstanceState from saving
        // the old account.
        if (forceChooseAccount) {
            signInClient.signOut();
            signedInAccount = null;
        }
        Intent chooseAccountIntent = signInClient.getSignInIntent();
        // Request code 16 is the one onActivityResult checks for this sign-in result.
        startActivityForResult(chooseAccountIntent, 16);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AlertDialog dialog = null;
        // Results with any other request code go straight to the superclass.
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // The progress dialog is shown before the account result is read. It is
                    // dismissed in the catch block on failure and is handed to both Drive
                    // listeners on success.
                    dialog = AppUtils.createProgressDialog(this, R.layout.horizontal_progress_bar_layout, true, true);
                    // The isDestroyed check avoids showing a window on an activity that has
                    // already been destroyed.
                    if (!isDestroyed()) {
                        dialog.show();
                    }
                    MaterialTextView messageText = dialog.findViewById(R.id.progressDialogText);
                    if (messageText != null) {
                        messageText.setText(getString(R.string.check_backup_data_text));
                    }
                    // getResult throws ApiException when sign-in failed, and that lands in the
                    // catch below.
                    signedInAccount = task.getResult(ApiException.class);
                    if (signedInAccount != null) {
                        // Searches the app name plus _APP_DATA folder for EffectiveOne.db, and
                        // sends found and failed lookups to separate listener objects.
                        AppUtils.buildDriveService(this, signedInAccount.getAccount())
                                .findFile(getString(R.string.app_name) + "_APP_DATA", "EffectiveOne.db")
                                .addOnSuccessListener(new GoogleDriveBackupFoundListener(this, dialog))
                                .addOnFailureListener(new OnboardingDriveFailureListener(this, dialog));
                    }
                } catch (ApiException ex) {
                    AppUtils.dismissDialogSafely(dialog);
                    AppUtils.showShortToast(this, "Failed to Sign in to Google Account due to User cancellation " +
                            "or technical error. Please Retry...");
                }
            } else {
                // Any result other than RESULT_OK, such as backing out of the chooser, shows the
                // restore-skipped dialog.
                String restoreSkippedMessage = getString(R.string.restore_skipped_msg);
                AppUtils.showOnboardingDialog(this, getString(R.string.restore_skipped_text), restoreSkippedMessage);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (driveFileFolder != null) {
            bundle.putSerializable("GOOGLE_DRIVE_FILE_FOLDER", driveFileFolder);
        }
        // The account is put even when null, which the instanceof check in onCreate tolerates on
        // restore.
        bundle.putParcelable("GOOGLE_ACCOUNT_OBJ", signedInAccount);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Whatever is saved here is written back to the views in onResume, so the backup screen
        // keeps its values across leaving and returning.
        if (signedInAccount != null) {
            editor.putString("ACCOUNT_NAME", signedInAccount.getEmail());
        }
        // Labels still showing their placeholder strings, compared case-insensitively, are not
        // saved. FILE_ID is the tag stored under R.id.ID, and String.valueOf turns a missing tag
        // into the text null.
        if (driveDatabaseTimeText != null && driveDatabaseTimeText.getText() != null
                && !getString(R.string.drive_time_text).equalsIgnoreCase(driveDatabaseTimeText.getText().toString())) {
            editor.putString("driveDbDateTime", driveDatabaseTimeText.getText().toString());
            editor.putString("FILE_ID", String.valueOf(driveDatabaseTimeText.getTag(R.id.ID)));
        }
        if (driveDatabaseSizeText != null && driveDatabaseSizeText.getText() != null
                && !getString(R.string.size_text).equalsIgnoreCase(driveDatabaseSizeText.getText().toString())) {
            editor.putString("driveDbSize", driveDatabaseSizeText.getText().toString());
        }
        // apply writes the preferences asynchronously, so pausing does not wait on disk.
        editor.apply();
        super.onPause();
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        String accountEmail = prefs.getString("ACCOUNT_NAME", null);
        String driveDbDateTime = prefs.getString("driveDbDateTime", null);
        String driveDbSize = prefs.getString("driveDbSize", null);
        String driveDbTmpId = prefs.getString("FILE_ID", null);
        // These view fields are only assigned on the backup screen, so on the carousel screen all
        // three restores are skipped.
        if (accountNameText != null && accountEmail != null) {
            accountNameText.setText(accountEmail);
        }
        if (driveDatabaseTimeText != null && driveDbDateTime != null) {
            driveDatabaseTimeText.setText(driveDbDateTime);
            driveDatabaseTimeText.setTag(R.id.ID, driveDbTmpId);
        }
        if (driveDatabaseSizeText != null && driveDbSize != null) {
            driveDatabaseSizeText.setText(driveDbSize);
        }
        final Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(getResources().getColor(R.color.default_role_bg_color));
            window.setStatusBarColor(getResources().getColor(R.color.day_view_background));
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Resets the startup screen so the next launch shows the carousel rather than the backup
        // screen.
        editor.putString("START_UP_NAVIGATION_TYPE", "USER_ONBOARDING");
        editor.apply();
        super.onBackPressed();
    }

    /**
     * The TimeblockView callbacks that this screen does not use are left empty.
     */
    @Override
    public void showAllTimeblocks(List<TimeblockItem> list) {

    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long l, String s, String s1, String s2) {

    }

    @Override
    public void showTimeblockAppConfigServiceResults(String s, String s1, String s2, String s3, String s4, int i, boolean b, boolean b1, boolean b2, boolean b3, boolean b4, String s5, int i1, long l, String s6, String s7, String s8, BackupArchive backupArchive) {

    }

    @Override
    public void showAppConfigServiceResults(String s, String s1, String s2, String configType, int cols, boolean b) {
        // Only THEME results change the theme. THEME_WHITE maps to 2, THEME_DARK to 1 and
        // SYS_DEFAULT to 3, and any other value falls back to 2.
        if (configType != null && configType.equals("THEME")) {
            switch (s2) {
                case "THEME_WHITE":
                    EffectiveOne.getInstance().setAppTheme(2);
                    break;
                case "THEME_DARK":
                    EffectiveOne.getInstance().setAppTheme(1);
                    break;
                case "SYS_DEFAULT":
                    EffectiveOne.getInstance().setAppTheme(3);
                    break;
                default:
                    EffectiveOne.getInstance().setAppTheme(2);
                    break;
            }
        }
        // Runs for every config type, not only THEME.
        AppUtils.resetAppFirstTime(this);
    }

    @Override
    public void showAddNewTimeblockResult(long l, String s, String s1, String s2, String s3, String s4, int i, boolean b, boolean b1, String s5, String s6, int i1) {

    }

    @Override
    public void showUpdateTimeblockResults(String s, int i, long l) {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> list) {

    }

    @Override
    public void showDeleteTimeblockResults(String s, int i) {

    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload syncPayload, String s) {

    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> list) {

    }

    @Override
    public void showRoomDataBaseDetails(String s, String s1) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 is handled by walking the parallel permission and result arrays, and only
        // GET_ACCOUNTS entries are acted on.
        switch (requestCode) {
            case 3:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];

                    if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
                        // If the permission is granted, sign-in starts without forcing the account
                        // chooser. If it is denied, an explanation dialog is shown and nothing
                        // else happens.
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            // Proceed with stuff that requires this permission...
                            startGoogleSignIn(false);
                        } else {
                            String genericMessage = getString(R.string.get_account_permission_desc_denied);
                            String permissionTitle = getString(R.string.get_account_permission_title);
                            AppUtils.showOnboardingDialog(this, permissionTitle, genericMessage);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Depends on adapter and both guide buttons, which only the carousel screen sets up, so it is
     * only valid after onCreate took the USER_ONBOARDING branch.
     */
    public void loadAppConfig() {
        List<Attachment> noDataList = new ArrayList<>();
        Attachment noDataRecord = new Attachment();
        noDataRecord.setRows(R.raw.horizontal_loading_progress_animation);
        noDataRecord.setName(this.getResources().getString(R.string.getting_things_ready));
        noDataRecord.setLabel(this.getResources().getString(R.string.this_may_take_several_minutes_useronboarding));
        noDataRecord.setValue("GUIDE");
        noDataList.add(noDataRecord);
        // Replacing the adapter's list outright and calling notifyDataSetChanged redraws the
        // carousel with the single loading card.
        adapter.items = noDataList;
        adapter.notifyDataSetChanged();
        guideEndButton.setVisibility(View.GONE);
        onboardingRestoreBackupButton.setVisibility(View.GONE);
        // The SyncRecord passed to execute carries THEME as its resource id and
        // LOAD_APP_CONFIG_BY_TYPE as its account name.
        AppConfigLoadTask configTask = new AppConfigLoadTask(this, false, this);
        SyncRecord idleSync = new SyncRecord();
        idleSync.setResourceId("THEME");
        idleSync.setAccountName("LOAD_APP_CONFIG_BY_TYPE");
        configTask.execute(idleSync);
    }
}
