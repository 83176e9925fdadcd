/*
 * Runs the app's main screen. On a first launch it hands off to onboarding. Otherwise it builds
 * the bottom bar, account header and floating add button, puts a day view or the schedule into the
 * main container, and may show release notes, a consent form or a training reminder. Screens are
 * swapped by replacing fragments in two containers: a main one, and an overlay for search and day
 * theming. The back button, activity results and onPause all inspect which fragment sits in each
 * container. A role drawer lists roles through a RoleGoalAdapter, and background tasks load, save,
 * complete and reorder roles, reporting back through the view callbacks implemented here, which
 * update the adapter and its count chip. Request codes tie launched screens to onActivityResult,
 * which handles role, settings and membership results itself and passes the rest to
 * dispatchFragmentResult.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import app.actions.list.ListItem;
import app.actions.list.RoleGoalAdapter;
import app.calendar.ActivityResultListener;
import app.calendar.HistoryItemCallbacks;
import app.calendar.ListStateObserver;
import app.model2.Booking;
import app.model2.Trip;
import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.ads.AdItem;
import app.actions.rows.SectionItem;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import app.model.BackupArchive;
import app.model.GoalItem;
import app.model.ReportOptions;
import app.model.ReportItem;
import app.model.ReportSection;
import app.model.RoleItem;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.model.Task2;
import androidx.core.app.ActivityOptionsCompat;
import app.calendar.ui.NotificationHelper;
import app.calendar.ui.OverscrollTouchListener;
import app.sync.SyncPayload;
import app.tasks.AddPurposeStatementTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.GoalLoadTask;
import app.tasks.GoalSaveTask;
import app.tasks.PurposeStatementLoadTask;
import app.tasks.SaveRoleTask;
import app.tasks.TrainingReminderTask;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import app.bootstrap.AppUtils;
import app.bootstrap.CircleCropTransformation;
import app.bootstrap.DismissDialogListener;
import app.bootstrap.SwipeActionCallback;
import app.listeners.CompletedRolesFilterListener;
import app.listeners.DashboardActionListener;
import app.listeners.DashboardAddRoleClickListener;
import app.listeners.DashboardBackupAltClickListener;
import app.listeners.DashboardBackupClickListener;
import app.listeners.DashboardDismissClickListener;
import app.listeners.DashboardMembershipClickListener;
import app.listeners.DashboardRefreshClickListener;
import app.listeners.DashboardRefreshListener;
import app.listeners.DashboardShowListener;
import app.listeners.DashboardSyncClickListener;
import app.listeners.DashboardSyncListener;
import app.listeners.DashboardToggleClickListener;
import app.listeners.DashboardToolbarMenuListener;
import app.listeners.DashboardToggleListener;
import app.listeners.OpenAddRoleClickListener;
import app.listeners.RoleDragCallback;
import app.listeners.DrawerSlideListener;
import app.schedule.GoalView;
import app.schedule.PurposeView;
import app.schedule.RoleView;
import app.schedule.TimeblockView;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the dashboard experience.
 */
public class DashboardActivity extends AppCompatActivity implements TimeblockView, AccountFragment.AccountListener, PurposeView, RoleView, GoalView, HistoryItemCallbacks, DelayedShimmerLayout.ShimmerListener, ActivityResultListener {

    /**
     * Snapshot of the night-mode setting taken in onCreate. When settings return with request 15,
     * the stored value is compared with this snapshot, and a difference restarts the dashboard so
     * the other theme takes effect.
     */
    public boolean nightMode = false;
    public String nightModeKey = "NIGHT_MODE";
    /**
     * Adapter of the role drawer, created in initViews. The task callbacks below find roles in it
     * by id through indexOfRole, which they treat as -1 when the role is absent, and they edit its
     * items list directly before notifying it.
     */
    public RoleGoalAdapter roleAdapter;
    public FrameLayout searchIconLayout, addTimeblockLayout, purposeIconLayout, dashboardIconLayout, syncLayout;
    public LinearLayout membershipLayout;
    public AppCompatImageView purposeIcon, addTimeblockIcon, purposeIconImage, dashboardIconImage, searchIconImage, syncIcon;
    public FrameLayout frameContainer, containerLayout;
    public DrawerLayout drawerLayout;
    public MaterialToolbar rolesToolbar;
    public FloatingActionButton drawerCloseFab, addRoleFab;
    public RecyclerView rolesRecycler;
    public MaterialTextView noRolesView, accountName;
    public MaterialButton addRoleButtonNoRoles;
    public static final int UNUSED_INT = 0;
    public SwitchMaterial showCompletedSwitch;
    /**
     * Touch listener installed on the roles list in initViews; it passes overscroll gestures to a
     * DrawerSlideListener.
     */
    public OverscrollTouchListener roleTouchHelper;
    public RelativeLayout transparentLayout;
    public AppBarLayout bottomAppBarLayout;
    /**
     * Observer registered on roleAdapter with the list, the empty-state text and both add buttons.
     * updateViews(0) is called on it after each full load and whenever the shimmer hides.
     */
    public ListStateObserver roleAdapterObserver;
    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout appBarItemsLayout;
    public AppCompatImageView showAppBarItemsIcon;
    /**
     * Backing list handed to RoleGoalAdapter in initViews.
     */
    public final ArrayList roleList = new ArrayList<>();
    public Chip activeRolesChip;
    public AppCompatImageView accountImage;
    /**
     * The form built by showConsentForm. Its loaded callback reads this field to show itself, so
     * the form returned by showConsentForm has to be stored here.
     */
    public ConsentForm consentForm = null;
    /**
     * Set by the first back press while a day view is showing with no overlay; the next such press
     * finishes the activity. Only replaceFragment and a back press that does not lead to exit
     * reset it.
     */
    public boolean exitPending = false;
    /**
     * Toast shown by the first exit press, cancelled when the second press exits so that it does
     * not stay on screen after the activity closes.
     */
    public Toast exitToast = null;
    /**
     * Set to true in onCreate only when AppUtils reports three weeks since install and
     * PLUS_SUBSCRIBED holds one of the two compared values; the default passed to getString is one
     * of them.
     */
    public boolean isPlusSubscriber = false;
    /**
     * Created when the navigation menu button opens settings, and handed to the update check.
     * onDestroy unregisters the listener from it only if this field is non-null.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Time block id taken from the launching intent, only on a fresh create. replaceFragment
     * passes it as the TIME_BLOCK_ID argument to every fragment it installs.
     */
    public String timeBlockId;
    /**
     * Role whose goals closeRoleDrawer last opened. updateRoleGoalRecyclerAdapter scrolls the role
     * list back to this role after a reload, unless the value is -1.
     */
    public long pendingRoleId;
    /**
     * The inflated dashboard layout; the membership screen's transition starts from it.
     */
    public View rootView;


    /**
     * Initializes the dashboard shell and default fragment stack.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme mode is applied before anything inflates, so that views created below use the
        // selected mode.
        AppUtils.applyThemeMode();
        // This preferences file holds the onboarding marker and two launch counters; the training
        // counter read further down lives in the same file.
        SharedPreferences appFirstTimePrefs = this.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE);
        int firstTime = appFirstTimePrefs.getInt("app_first_time", 0);
        int launchCount = appFirstTimePrefs.getInt("app_start_count", 0);
        // commit() writes synchronously, so the incremented launch count is stored before onCreate
        // continues. For example, a stored 3 becomes 4.
        appFirstTimePrefs.edit().putInt("app_start_count", ++launchCount).commit();
        // Three outcomes come from the stored marker: 0 (nothing stored) sends the user to
        // onboarding; the fixed marker value means a normal launch (mode 1); any other value is
        // replaced by the marker and gives mode 2, which shows the release-notes dialog below
        // once.
        int onboardingMode = 0;
        if (firstTime == 4040799) {
            onboardingMode = 1;
        } else if (firstTime == 0) {
            onboardingMode = 0;
        } else {
            appFirstTimePrefs.edit().putInt("app_first_time", 4040799).commit();
            onboardingMode = 2;
        }
        // On the onboarding path the dashboard builds nothing. The flags clear the task so the
        // onboarding screen starts a fresh stack, and the slide animations come from the options
        // bundle.
        if (onboardingMode == 0) {
            Intent intent = new Intent(this, UserOnboardingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_up, R.anim.slide_down).toBundle();
            startActivityForResult(intent, 11, bundle);
            // super.onCreate must still run before the early return, because Android throws when
            // an activity's onCreate returns without calling it.
            super.onCreate(savedInstanceState);
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        // The subscription check runs only after the install-age test passes, so before that point
        // isPlusSubscriber keeps its false default whatever PLUS_SUBSCRIBED holds.
        if(AppUtils.isInstalledForThreeWeeks()) {
            String plusSubscribedValue = preferences.getString("PLUS_SUBSCRIBED", "VALUE_ILLA");
            if ("ILLA".equals(plusSubscribedValue) || "VALUE_ILLA".equals(plusSubscribedValue)) {
                isPlusSubscriber = true;
            }
        }
        // The consent information update is requested with empty listeners, so its result is not
        // used here. Whether a form is shown depends only on AppUtils.getConsentState below.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
        // The night-mode flag is read before the theme is set, and the request-15 branch of
        // onActivityResult compares against it later.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        nightMode = sharedPrefs.getBoolean(nightModeKey, false);
        setTheme(R.style.Theme_EffectiveOne_Base_AppTheme);
        super.onCreate(savedInstanceState);
        // The TIME_BLOCK_ID extra is read only when there is no saved state. On recreation the
        // field stays null, and replaceFragment then sets no arguments.
        if (savedInstanceState == null) {
            Bundle extraBundle = getIntent().getExtras();
            if (extraBundle != null) {
                timeBlockId = extraBundle.getString("TIME_BLOCK_ID");
            }
        }
        // A true IS_PLAN_WEEK extra opens the schedule. Any other launch loads the day view with
        // its entry animation. That day view may first have to load the layout setting in the
        // background.
        boolean showPlanWeek = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("IS_PLAN_WEEK");
        if (showPlanWeek) {
            showScheduleFragment();
        } else {
            showDefaultDayView(true);
        }
        // A consent state of 0 from AppUtils triggers the consent form. It is kept in consentForm
        // so that the form's loaded callback can show it.
        if (AppUtils.getConsentState(this) == 0) {
            consentForm = showConsentForm(this);
        }
        // In mode 2, two HTML blocks are built, each starting with an underlined bold heading: one
        // for what is new and one for bug fixes. Each block collects its items as dash-prefixed
        // lines.
        if (onboardingMode == 2) {
            String whatsNew = getString(R.string.whats_new);
            String promo = "<u><br><strong><b>" + whatsNew + "<br>" + "</b></strong></u>";
            String bugFixes = getString(R.string.bug_fixes);
            String notes = "<u><br><strong><b>" + bugFixes + "<br>" + "</b></strong></u>";
            // Only the release section whose trimmed title matches the hard-coded label (ignoring
            // case) contributes lines. Null sections and null items are skipped.
            List<ReportSection> releaseSections = (ArrayList) AppUtils.loadReleaseNotes(this);
            for (ReportSection section : releaseSections) {
                if (section != null) {
                    String versionLabel = section.title;
                    if ("v4.4.7-19220".equalsIgnoreCase(versionLabel.trim())) {
                        List<ReportItem> mainItems = section.items;
                        if (mainItems != null && mainItems.size() > 0) {
                            for (ReportItem item : mainItems) {
                                if (item != null) {
                                    String itemText = item.label;
                                    // The item's value picks its markup, ignoring case. For
                                    // example, label "Sync" with value "ITALIC" becomes "-
                                    // <i>Sync</i><br>". An unknown value leaves the label as plain
                                    // text.
                                    if ("BOLD".equalsIgnoreCase(item.value)) {
                                        itemText = "<strong><b>" + itemText + "</b></strong>";
                                    } else if ("BOLD_ITALIC".equalsIgnoreCase(item.value)) {
                                        itemText = "<strong><b><i>" + itemText + "</i></b></strong>";
                                    } else if ("ITALIC".equalsIgnoreCase(item.value)) {
                                        itemText = "<i>" + itemText + "</i>";
                                    }
                                    promo += "-" + " " + itemText + "<br>";
                                }
                            }
                        }
                        // The section's extraItems feed the bug-fix block, using the same styling
                        // rules as the main items.
                        List<ReportItem> secondaryItems = section.extraItems;
                        if (secondaryItems != null && secondaryItems.size() > 0) {
                            for (ReportItem item : secondaryItems) {
                                if (item != null) {
                                    String itemText = item.label;
                                    if ("BOLD".equalsIgnoreCase(item.value)) {
                                        itemText = "<strong><b>" + itemText + "</b></strong>";
                                    } else if ("BOLD_ITALIC".equalsIgnoreCase(item.value)) {
                                        itemText = "<strong><b><i>" + itemText + "</i></b></strong>";
                                    } else if ("ITALIC".equalsIgnoreCase(item.value)) {
                                        itemText = "<i>" + itemText + "</i>";
                                    }
                                    notes += "-" + " " + itemText + "<br>";
                                }
                            }
                        }
                    }
                }
            }
            String releaseHtml;
            // If a block still equals its bare heading, no line was added to it. It then gets
            // closing tags and the "information not available" text, so the dialog never shows an
            // empty section.
            if (promo.equals("<u><br><strong><b>" + whatsNew + "<br></b></strong></u>")) {
                promo = promo + "</b></strong>";
                promo = promo + getString(R.string.information_not_available) + "<br>";
            }
            if (notes.equals("<u><br><strong><b>" + bugFixes + "<br></b></strong></u>")) {
                notes = notes + "</b></strong>";
                notes = notes + getString(R.string.information_not_available) + "<br>";
            }
            releaseHtml = promo + notes;
            // The dialog is built only while the activity is alive, since showing a dialog on a
            // destroyed activity fails.
            if (!isDestroyed()) {
                final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
                String releaseLabel = getString(R.string.what_s_new_in) + " " + "v4.4.7-19220";
                dialogBuilder.setTitle(HtmlCompat.fromHtml(releaseLabel, HtmlCompat.FROM_HTML_MODE_LEGACY));
                dialogBuilder.setMessage(HtmlCompat.fromHtml(releaseHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
                DismissDialogListener dismissDialogListener = new DismissDialogListener();
                Context context = EffectiveOne.getAppContext();
                String okLabel = context.getString(R.string.ok_label);
                dialogBuilder.setPositiveButton(okLabel, dismissDialogListener);
                dialogBuilder.setIcon(R.drawable.ic_new_releases);
                // The dialog cannot be cancelled, so it closes only through its OK button.
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
            }
        }
        // Training reminder counter, kept under its own key. Starting from 0, launches that reach
        // this point store 1 through 6. When the stored 6 is read, it exceeds 5, so the check task
        // runs and the counter resets to 0. The task therefore runs on every seventh such launch.
        SharedPreferences trainingPrefs = this.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE);
        int trainingLaunchCount = trainingPrefs.getInt("app_start_count_for_training", 0);
        SharedPreferences.Editor trainingEditor = trainingPrefs.edit();
        if (trainingLaunchCount > 5) {
            AsyncTask<Task2, Void, Task2> trainingTask = new TrainingReminderTask(this);
            Task2 trainingRequest = new Task2();
            trainingRequest.label = "CHECK_TRAINING_TASKS_STATUS";
            // The task runs on the thread-pool executor, so it does not wait behind other tasks
            // started with plain execute().
            trainingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trainingRequest);
            trainingEditor.putInt("app_start_count_for_training", 0);
        } else {
            trainingEditor.putInt("app_start_count_for_training", trainingLaunchCount + 1);
        }
        trainingEditor.apply();
        // The inflated root view is kept in rootView, and all the bar lookups below go through it.
        rootView = View.inflate(this, R.layout.dashboard_activity, null);
        setContentView(rootView);
        // A notificationId of -1 means the activity was not opened from a notification. When the
        // intent asks for the action screen, the id is passed on to AddActionFragment instead of
        // the notification being cancelled here.
        int notificationId = getIntent().getIntExtra("notificationId", -1);
        boolean requestAction = getIntent().getBooleanExtra("redirectToActionFragment", false);
        if (requestAction) {
            Bundle bundle = new Bundle();
            bundle.putLong("actionId", getIntent().getLongExtra("actionId", -1L));
            bundle.putString("actionTypeId", getIntent().getStringExtra("actionTypeId"));
            bundle.putSerializable("actionSelectedDate", getIntent().getSerializableExtra("actionSelectedDate"));
            bundle.putInt("notificationId", notificationId);
            AddActionFragment fragment = new AddActionFragment();
            fragment.setArguments(bundle);
            String tag = "AddActionFragment";
            fragment.show(getSupportFragmentManager(), tag);
        } else if (notificationId != -1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
        frameContainer = (FrameLayout) rootView.findViewById(R.id.frame_container);
        containerLayout = (FrameLayout) rootView.findViewById(R.id.container);
        appBarItemsLayout = (ConstraintLayout) rootView.findViewById(R.id.app_bar_items);
        // Each bottom-bar item includes the same inner layout, so the inner ids repeat. Each
        // lookup therefore starts from the item's own outer id; a lookup from the root would find
        // only the first copy.
        View purposeLayout = appBarItemsLayout.findViewById(R.id.purposeIconLayout);
        purposeLayout = purposeLayout.findViewById(R.id.bottomAppBarItemLayout);
        purposeIconLayout = (FrameLayout)purposeLayout;
        View dashboardLayout = appBarItemsLayout.findViewById(R.id.dashboardIconLayout);
        dashboardLayout = dashboardLayout.findViewById(R.id.bottomAppBarItemLayout);
        dashboardIconLayout = (FrameLayout)dashboardLayout;
        View searchLayout = appBarItemsLayout.findViewById(R.id.searchIconLayout);
        searchLayout = searchLayout.findViewById(R.id.bottomAppBarItemLayout);
        searchIconLayout = (FrameLayout)searchLayout;
        View addTimeblockLayoutView = appBarItemsLayout.findViewById(R.id.addNewTimeblockLayout);
        addTimeblockLayoutView = addTimeblockLayoutView.findViewById(R.id.bottomAppBarItemLayout);
        addTimeblockLayout = (FrameLayout)addTimeblockLayoutView;
        View syncLayoutView = appBarItemsLayout.findViewById(R.id.syncLayout);
        syncLayoutView = syncLayoutView.findViewById(R.id.bottomAppBarItemLayout);
        syncLayout = (FrameLayout)syncLayoutView;
        View purposeIconView = purposeIconLayout.findViewById(R.id.bottomAppBarItemIcon);
        purposeIconImage = (AppCompatImageView)purposeIconView;
        View dashboardIconView = dashboardIconLayout.findViewById(R.id.bottomAppBarItemIcon);
        dashboardIconImage = (AppCompatImageView)dashboardIconView;
        View searchIconView = searchIconLayout.findViewById(R.id.bottomAppBarItemIcon);
        searchIconImage = (AppCompatImageView)searchIconView;
        View syncIconView = syncLayout.findViewById(R.id.bottomAppBarItemIcon);
        syncIcon = (AppCompatImageView)syncIconView;
        View addIconView = addTimeblockLayout.findViewById(R.id.bottomAppBarItemIcon);
        addTimeblockIcon = (AppCompatImageView)addIconView;
        purposeIcon = (AppCompatImageView) rootView.findViewById(R.id.purposeIcon);
        membershipLayout = (LinearLayout) rootView.findViewById(R.id.membershipLayout);
        showAppBarItemsIcon = (AppCompatImageView) rootView.findViewById(R.id.show_app_bar_items_icon);
        // The R.id.ID tag records whether the bar is "collapsed" or "expanded". The click handler
        // reads it, and any tag other than "expanded" (including none) counts as collapsed.
        showAppBarItemsIcon.setTag(R.id.ID, "collapsed");
        showAppBarItemsIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When the bar is expanded, this collapses it: the items are hidden and the arrow
                // rotates back. Otherwise it expands the bar and rotates the arrow the other way.
                if (showAppBarItemsIcon != null && showAppBarItemsIcon.getTag(R.id.ID) != null && "expanded".equals(showAppBarItemsIcon.getTag(R.id.ID).toString()))
                {
                    appBarItemsLayout.setVisibility(View.GONE);
                    showAppBarItemsIcon.setTag(R.id.ID, "collapsed");
                    AppUtils.rotateArrowView(false, showAppBarItemsIcon);
                }
                else
                {
                    appBarItemsLayout.setVisibility(View.VISIBLE);
                    showAppBarItemsIcon.setTag(R.id.ID, "expanded");
                    AppUtils.rotateArrowView(true, showAppBarItemsIcon);
                }
            }
        });
        AppCompatImageButton searchIcon = (AppCompatImageButton) rootView.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchFragment(true);

            }
        });
        // The purpose icon gets its own rounded background and elevation, so it stands out from
        // the plain bar icons that follow.
        purposeIconImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_self));
        purposeIconImage.setBackground(getResources().getDrawable(R.drawable.rounded_background_purpose_icon));
        purposeIconImage.setElevation(5f);
        // Each bar item opens what its icon and id name: purpose statement, day view, search,
        // day theming, backup and sync.
        purposeIconImage.setOnClickListener(new DashboardRefreshClickListener(this));
        purposeIconLayout.setOnClickListener(new DashboardActionListener(this));
        dashboardIconImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_dayview_selected));
        dashboardIconImage.setOnClickListener(new DashboardToggleClickListener(this));
        dashboardIconLayout.setOnClickListener(new DashboardToggleListener(this));
        searchIconImage.setImageDrawable(getDrawable(R.drawable.search_appbar_icon_selected));
        searchIconImage.setOnClickListener(new DashboardShowListener(this));
        searchIconLayout.setOnClickListener(new DashboardRefreshListener(this));
        purposeIcon.setOnClickListener(new DashboardSyncClickListener(this));
        addTimeblockIcon.setImageDrawable(getDrawable(R.drawable.ic_day_theming));
        addTimeblockIcon.setOnClickListener(new DashboardSyncListener(this));
        addTimeblockLayout.setOnClickListener(new DashboardSyncListener(this));
        syncIcon.setImageDrawable(getDrawable(R.drawable.ic_sync));
        syncIcon.setOnClickListener(new DashboardBackupAltClickListener(this));
        syncLayout.setOnClickListener(new DashboardBackupClickListener(this));
        membershipLayout.setOnClickListener(new DashboardMembershipClickListener(this));
        // The navigation menu button opens the settings screen with request 15. On return,
        // onActivityResult compares night mode and restarts when needed.
        AppCompatImageButton navigationMenuIcon = (AppCompatImageButton) rootView.findViewById(R.id.navigation_menu_icon);
        navigationMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent preferenceIntent = new Intent(DashboardActivity.this, PreferenceSettingsActivity.class);
                Bundle transitionBundle = ActivityOptionsCompat.makeCustomAnimation(DashboardActivity.this, R.anim.slide_up_bs, R.anim.slide_right_from_middle).toBundle();
                startActivityForResult(preferenceIntent, 15, transitionBundle);
                // The manager is stored in the field, not a local, so onDestroy can unregister
                // from it. A new one replaces it on each click.
                appUpdateManager = AppUpdateManagerFactory.create(DashboardActivity.this);
                AppUtils.checkForAppUpdate(DashboardActivity.this, appUpdateManager, DashboardActivity.this);
            }
        });
        addRoleFab = (FloatingActionButton)findViewById(R.id.fab);
        transparentLayout = (RelativeLayout) findViewById(R.id.transulantLayout);
        bottomAppBarLayout = (AppBarLayout) findViewById(R.id.bottom_app_bar_layout);
        // The add button is pinned to the bottom centre by editing its coordinator layout params
        // directly.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) addRoleFab.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Below Android O, both elevation setters are zeroed, so the button draws without its
        // shadow there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            addRoleFab.setElevation(0);
            addRoleFab.setCompatElevation(0);
        }
        addRoleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick-add screen opens with a clip reveal that grows from the button. At the
                // same time, the main container scales in and the button fades out.
                // dispatchFragmentResult plays the reverse scale when request 10 returns.
                View fab = addRoleFab;
                if (containerLayout != null) {
                    Animation start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.background_activity_scale_in);
                    start.setFillAfter(true);
                    containerLayout.startAnimation(start);
                }
                Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.reveal_fade_out_bottom);
                fab.startAnimation(out);
                // The reveal starts from a zero-size rect at the button's top-left, measured down
                // to its height.
                int revealY = fab.getMeasuredHeight();
                Intent quickAddIntent = new Intent(DashboardActivity.this, QuickAddTaskActivity.class);
                MaterialButton todayViewButton = (MaterialButton)findViewById(R.id.today_view_btn);
                // The selected date travels as the string tag on the today button. It is passed on
                // only when that button exists and has a tag.
                if (todayViewButton != null && todayViewButton.getTag(R.id.ID) != null) {
                    quickAddIntent.putExtra("selectedDate", todayViewButton.getTag(R.id.ID).toString());
                }
                Bundle revealBundle = ActivityOptionsCompat.makeClipRevealAnimation(fab, 0, 0, 0, revealY).toBundle();
                startActivityForResult(quickAddIntent, 10, revealBundle);
            }
        });
        AppUtils.animateBulbIcon(addRoleFab);
        // Reminder scheduling runs on a new plain thread, so any work it does stays off the main
        // thread during startup.
        Runnable scheduleReminder = new Runnable() {
            @Override
            public void run() {
                AppUtils.scheduleOpenAppReminder();
            }
        };
        new Thread(scheduleReminder).start();
        // The first_time_role_goal_fragment flag defaults to true and is set to false here with a
        // synchronous commit, so this block runs only on the first launch that reaches it.
        boolean firstLaunch = preferences.getBoolean("first_time_role_goal_fragment", true);
        if (firstLaunch) {
            long delayMs = 600L;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, delayMs);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putBoolean("first_time_role_goal_fragment", false);
            prefsEditor.commit();
        }
        accountImage = (AppCompatImageView)findViewById(R.id.account_image);
        // The account image path is also kept as a view tag, so later code can read the current
        // path from the view.
        String accountImageUrl = sharedPrefs.getString("accountImagePath", null);
        accountImage.setTag(R.id.ROLE_IMAGE_PATH, accountImageUrl);
        // A blank or missing path shows the default image and clears the tag. A real path is
        // loaded through Glide with a circular crop, at high priority, with a fade-in animation.
        if (accountImageUrl != null && !accountImageUrl.trim().isEmpty()) {
            DrawableTypeRequest<String> accountImgRequest = Glide.with(this).load(accountImageUrl);
            accountImgRequest.fitCenter();
            accountImgRequest.transform(new CircleCropTransformation(this));
            accountImgRequest.centerCrop();
            accountImgRequest.priority(Priority.HIGH);
            accountImgRequest.animate(R.anim.fab_open);
            accountImgRequest.into(accountImage);
        } else {
            accountImage.setTag(R.id.ROLE_IMAGE_PATH, null);
            accountImage.setImageResource(R.drawable.ic_default_account_image);
        }
        accountName = (MaterialTextView)findViewById(R.id.accountName);
        // A stored guest account name is shown as it is; without one, the localized guest title is
        // used.
        String preferenceAccountName = sharedPrefs.getString("GUEST_ACCOUNT_NAME", null);
        if (preferenceAccountName != null) {
            accountName.setText(preferenceAccountName);
        } else {
            accountName.setText(getString(R.string.guest_title_name));
        }
        // A single AccountFragment instance serves both the name and image clicks.
        // showAccountFragment removes any fragment already added under the same tag before adding
        // this one again.
        final AccountFragment accountFragmentInstance = new AccountFragment(this);
        accountFragmentInstance.setCancelable(true);
        accountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountFragment(DashboardActivity.this, accountFragmentInstance);
            }
        });
        accountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountFragment(DashboardActivity.this, accountFragmentInstance);
            }
        });
    }

    /**
     * Loads the day view matching the stored layout preference, or requests that preference.
     */
    public final void showDefaultDayView(boolean addToBackStack) {
        // The day-view layout is chosen from the TIMEBLOCK_HORIZONTAL_VIEW preference. If the key
        // has never been stored, the setting is loaded from app config instead.
        // showAppConfigServiceResults then stores it and calls this method again, and that second
        // call finds the key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        boolean preferenceExists = prefs.contains("TIMEBLOCK_HORIZONTAL_VIEW");
        if (preferenceExists) {
            boolean isHorizontal = prefs.getBoolean("TIMEBLOCK_HORIZONTAL_VIEW", false);
            if (isHorizontal) {
                // The parameter only decides whether replaceFragment plays the entry animation; no
                // back stack entry is added.
                replaceFragment(new ActionViewTimeblockFragment(), "HORIZONTAL_DAY_VIEW_FRAGMENT", addToBackStack);
            } else {
                replaceFragment(new DayViewFragment(), "VERTICAL_DAY_VIEW_FRAGMENT", addToBackStack);
            }
        } else {
            // The request record carries the config key in resourceId and the load mode in
            // accountName, which the shown code passes through unchanged.
            AsyncTask<SyncRecord, String, List<SyncRecord>> loadTask = new AppConfigLoadTask(this, false, this);
            SyncRecord record = new SyncRecord();
            record.resourceId = "TIMEBLOCK_HORIZONTAL_VIEW";
            record.accountName = "LOAD_APP_CONFIG_BY_TYPE";
            loadTask.execute(record);
        }
    }

    /**
     * Shows the schedule fragment.
     */
    public final void showScheduleFragment() {
        // A new update manager is created for each check here; it is not stored, so onDestroy does
        // not see it.
        AppUtils.checkForAppUpdate(this, AppUpdateManagerFactory.create(this), this);
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The schedule replaces whatever is in the main container, with no tag and no back stack
        // entry. Code that needs to know about it uses instanceof checks on the container's
        // fragment.
        fragmentTransaction.replace(R.id.frame_container, scheduleFragment, null);
        if (!isDestroyed()) {
            // commitAllowingStateLoss lets this run after state is saved, for example from a late
            // task callback. Skipping it when the activity is destroyed avoids committing into a
            // dead activity.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Replaces the current fragment with the provided destination.
     */
    public final void replaceFragment(Fragment targetFragment, String tag, boolean allowAnimation) {
        // Any fragment change clears the pending exit, so a press-again toast from an earlier
        // screen cannot turn the next back press into an exit.
        exitPending = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (allowAnimation) {
            // Only an enter animation is set; the exit and pop animations are 0, so the old
            // fragment leaves without animation.
            fragmentTransaction.setCustomAnimations(R.anim.reveal_fade_in_bottom, 0, 0, 0);
        }
        boolean hasBlockId = timeBlockId != null;
        // setArguments replaces any bundle the fragment already had. So when a time block id is
        // set, TIME_BLOCK_ID becomes its only argument.
        if (hasBlockId) {
            Bundle arguments = new Bundle();
            arguments.putString("TIME_BLOCK_ID", timeBlockId);
            targetFragment.setArguments(arguments);
        }
        fragmentTransaction.replace(R.id.frame_container, targetFragment, tag);
        if (!isDestroyed()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Launches the search interface fragment.
     */
    public final void showSearchFragment(boolean allowAnimation) {
        SearchLayoutFragment searchFragment = new SearchLayoutFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (allowAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.item_animation_fall_down, 0, 0, 0);
        }
        // Search goes into the overlay container, not the main one. The day view underneath stays
        // in place, which is why onBackPressed checks the overlay first.
        fragmentTransaction.replace(R.id.container, searchFragment, null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Launches the day-theming template fragment.
     */
    public final void showDayThemingFragment() {
        DayThemingTemplateFragment dayTheming = new DayThemingTemplateFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Theming slides up into the overlay container and slides down when it is replaced. Like
        // search, it is committed without a destroyed check.
        fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, 0, 0);
        fragmentTransaction.replace(R.id.container, dayTheming, null);
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * Removes a role from the adapter and refreshes dependent fragments.
     */
    public final void removeRoleById(long roleId) {
        // Negative ids are ignored. For any other id, the role is removed from the adapter if
        // present, and the day view or schedule in the main container is rebuilt even when the
        // role was not in the adapter.
        if (roleId >= 0) {
            int position = roleAdapter.indexOfRole(roleId);
            if (position != -1) {
                roleAdapter.removeItem(position);
                roleAdapter.notifyItemRemoved(position);
                // The chip label's %s is replaced with the new adapter count. With a label like
                // "%s active" and two rows left, it reads "2 active".
                activeRolesChip.setText(activeRolesChip.getContext().getString(R.string.active_roles_count_label).replace("%s", String.valueOf(roleAdapter.getItemCount())));
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
            boolean isDayView = currentFragment instanceof DayViewFragment || currentFragment instanceof ActionViewTimeblockFragment;
            if (isDayView) {
                showDefaultDayView(false);
            } else if (currentFragment instanceof ScheduleFragment) {
                showScheduleFragment();
            }
        }
    }

    /**
     * Sets up the role drawer, loads the active roles and slides the drawer in.
     */
    public final void initViews() {
        // The drawer is set up each time this runs. The shimmer listener is this activity, so
        // onShown and onHidden switch between the placeholder and the list.
        drawerLayout = (DrawerLayout) findViewById(R.id.role_goal_drawer_layout);
        drawerCloseFab = (FloatingActionButton) findViewById(R.id.drawer_layout_close_fab);
        rolesToolbar = (MaterialToolbar) findViewById(R.id.rolesTitleBar);
        rolesToolbar.setOverflowIcon(null);
        rolesToolbar.setNavigationOnClickListener(null);
        shimmerLayout = (DelayedShimmerLayout) findViewById(R.id.roleGoalShimmerLayout);
        shimmerLayout.setListener(this);
        activeRolesChip = (Chip) findViewById(R.id.active_roles_count_chip);
        EffectiveOne.getAppContext().getSharedPreferences("COMPLETED_SWITCH_PREF", Context.MODE_PRIVATE);
        final AppCompatImageButton addRoleButton = (AppCompatImageButton) findViewById(R.id.addRoleButton);
        addRoleButton.setOnClickListener(new DashboardAddRoleClickListener(this, addRoleButton));
        rolesRecycler = (RecyclerView) findViewById(R.id.rolesRecyclerView);
        noRolesView = (MaterialTextView) findViewById(R.id.noRolesView);
        addRoleButtonNoRoles = (MaterialButton) findViewById(R.id.addRoleButtonNoRoles);
        showCompletedSwitch = (SwitchMaterial) findViewById(R.id.showCompletedRolesButton);
        addRoleButtonNoRoles.setOnClickListener(new OpenAddRoleClickListener(this));
        findViewById(R.id.noGolesLabel);
        // Loading starts before the adapter exists. The task's result reaches
        // updateRoleGoalRecyclerAdapter through a post to the main thread, which cannot run until
        // this method returns, and by then the adapter is set.
        shimmerLayout.startShimmer();
        AsyncTask<GoalItem, String, List<GoalItem>> roleGoalLoadTask = new GoalLoadTask(this, false, this);
        GoalItem loadTaskConfig = new GoalItem();
        loadTaskConfig.action = "LOAD_ALL_ACTIVE_ROLES_GOALS";
        roleGoalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadTaskConfig);
        roleAdapter = new RoleGoalAdapter(this, roleList, this, shimmerLayout, rolesRecycler, this);
        rolesRecycler.setAdapter(roleAdapter);
        roleAdapterObserver = new ListStateObserver(rolesRecycler, noRolesView, addRoleButtonNoRoles, addRoleButton, rolesToolbar.getOverflowIcon());
        roleAdapter.registerAdapterDataObserver(roleAdapterObserver);
        // Roles are laid out in a vertical grid of three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rolesRecycler.setLayoutManager(layoutManager);
        // The drag callback drives onItemLongClick (the live move) and onItemClick (the saved
        // order) on this activity; the overscroll listener lets a pull on the list move the
        // drawer.
        RoleDragCallback dragCallback = new RoleDragCallback(this, rolesRecycler, this);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(rolesRecycler);
        roleTouchHelper = new OverscrollTouchListener(rolesRecycler, new DrawerSlideListener(this));
        rolesRecycler.setOnTouchListener(roleTouchHelper);
        showCompletedSwitch.setOnCheckedChangeListener(new CompletedRolesFilterListener(this));
        rolesToolbar.setOnMenuItemClickListener(new DashboardToolbarMenuListener(this));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications exists from Android M onward. If no notification with id -31 is
        // active, the quick-add config is loaded; showAppConfigServiceResults posts the quick-add
        // notification under that same id when the config is "YES".
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            boolean quickAddShown = false;
            for (int i = 0; i < activeNotifications.length; i++) {
                if (activeNotifications[i].getId() == -31) {
                    quickAddShown = true;
                }
            }
            if (!quickAddShown) {
                AsyncTask<SyncRecord, String, List<SyncRecord>> loadTask = new AppConfigLoadTask(this, false, this);
                SyncRecord record = new SyncRecord();
                record.resourceId = "ENABLE_QUICK_ADD";
                record.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                loadTask.execute(record);
            }
        }
        if (drawerLayout != null && drawerCloseFab != null) {
            // The "OPEN" tag is the drawer state that onBackPressed reads; closeRoleDrawer sets it
            // back to "CLOSED". The add button is hidden while the drawer is open.
            drawerCloseFab.setTag(R.id.ID, "OPEN");
            if (addRoleFab != null) {
                addRoleFab.setVisibility(View.GONE);
            }
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.TOP);
            slide.setDuration(200L);
            TransitionManager.beginDelayedTransition(drawerLayout, slide);
            drawerLayout.setVisibility(View.VISIBLE);
            // The offset is computed in a short post so the drawer has a measured height after
            // becoming visible. The main container then slides down by screen height minus drawer
            // height plus 100. For example, 2000 and 800 give 1300 pixels.
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getSize(point);
                    int screenHeight = point.y;
                    Animation translate = new TranslateAnimation(0, 0, 0, screenHeight - drawerLayout.getHeight() + 100);
                    translate.setDuration(200L);
                    // fillAfter keeps the container at the shifted position after the animation.
                    // closeRoleDrawer later animates it back to 0.
                    translate.setFillAfter(true);
                    frameContainer.startAnimation(translate);
                    if (transparentLayout != null) {
                        transparentLayout.setVisibility(View.VISIBLE);
                        drawerCloseFab.setVisibility(View.VISIBLE);
                        Animation fallDown = AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.item_animation_fall_down);
                        drawerCloseFab.startAnimation(fallDown);
                        // Tapping the dimmed layer closes the drawer without opening any goals.
                        transparentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeRoleDrawer(false, 0L);
                            }
                        });
                    }
                }
            }, 10L);
            // The status bar takes the drawer's background colour while the drawer is open;
            // closeRoleDrawer restores the view background colour.
            getWindow().setStatusBarColor(getResources().getColor(R.color.default_role_bg_color_light));
        }
    }

    /**
     * Handles forwarded activity results for embedded fragments.
     */
    public final void dispatchFragmentResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment activeFragment = fragmentManager.findFragmentById(R.id.frame_container);
        Fragment secondaryFragment = fragmentManager.findFragmentById(R.id.container);
        // Request pairs 7/8, 1/2 and 4/5 are handled the same way. The keyboard is forced hidden,
        // the result goes to the main-container fragment, and a visible search is rebuilt without
        // animation so it shows the change.
        if (requestCode == 7 || requestCode == 8) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            activeFragment.onActivityResult(requestCode, resultCode, data);
            if (activeFragment instanceof SearchLayoutFragment || secondaryFragment instanceof SearchLayoutFragment) {
                showSearchFragment(false);
            }
        } else if (requestCode == 1 || requestCode == 2) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            activeFragment.onActivityResult(requestCode, resultCode, data);
            if (activeFragment instanceof SearchLayoutFragment || secondaryFragment instanceof SearchLayoutFragment) {
                showSearchFragment(false);
            }
        } else if (requestCode == 4 || requestCode == 5) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            activeFragment.onActivityResult(requestCode, resultCode, data);
            if (activeFragment instanceof SearchLayoutFragment || secondaryFragment instanceof SearchLayoutFragment) {
                showSearchFragment(false);
            }
        } else if (requestCode == 10) {
            if (containerLayout != null) {
                Animation reset = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.background_activity_scale_out);
                reset.setFillAfter(true);
                containerLayout.startAnimation(reset);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (activeFragment instanceof ScheduleFragment) {
                    activeFragment.onActivityResult(requestCode, resultCode, data);
                }
                // Search is rebuilt only when ACTION_SAVED_FLAG is positive. A vertical day view
                // is forwarded the result only when the saved flag, the planning-change count and
                // the schedule-changed flag are all set.
                if ((activeFragment instanceof SearchLayoutFragment || secondaryFragment instanceof SearchLayoutFragment) && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                    showSearchFragment(false);
                }
                boolean isDayView = activeFragment instanceof DayViewFragment;
                if (isDayView && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L
                        && data.getIntExtra("ACTION_PLANNING_CHANGED", 0) > 0
                        && data.getBooleanExtra("IS_SCHEDULE_CHANGED", false)) {
                    activeFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 17326) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultCode != Activity.RESULT_OK) {
                    String displayMessage = "RESULT_OK" + resultCode;
                    AppUtils.showShortToast(this, displayMessage);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    String displayMessage = "RESULT_CANCELED" + resultCode;
                    AppUtils.showShortToast(this, displayMessage);
                }
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                String displayMessage = "RESULT_IN_APP_UPDATE_FAILED" + resultCode;
                AppUtils.showShortToast(this, displayMessage);
            }
        } else if (requestCode == 14 || requestCode == 17) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            activeFragment.onActivityResult(requestCode, resultCode, data);
            if (activeFragment instanceof DayViewFragment) {
                showDefaultDayView(false);
            } else if (activeFragment instanceof DayThemingTemplateFragment) {
                showDayThemingFragment();
            }
        } else if (requestCode == 18) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("IS_SAVED", 0L) > 0L) {
                if (secondaryFragment instanceof DayThemingTemplateFragment) {
                    secondaryFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("IS_DELETED", 0L) > 0L
                    && secondaryFragment instanceof DayThemingTemplateFragment) {
                secondaryFragment.onActivityResult(requestCode, resultCode, data);
            }
            handleRefreshIntent(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles activity results, including dashboard-specific requests.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String plusValue;
        // Request 20 returns from membership, opened with that code from the consent form. If
        // PLUS_SUBSCRIBED still holds one of the compared values and consent is still unknown, the
        // form is shown again.
        if (requestCode == 20) {
            SharedPreferences preferenceData = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
            String defaultPlus = "VALUE_ILLA";
            plusValue = preferenceData.getString("PLUS_SUBSCRIBED", defaultPlus);
            if (("ILLA".equals(plusValue) || "VALUE_ILLA".equals(plusValue)) && AppUtils.getConsentState(this) == 0) {
                consentForm = showConsentForm(this);
            }
        } else if (requestCode == 15) {
            SharedPreferences preferenceData = PreferenceManager.getDefaultSharedPreferences(this);
            boolean storedNightMode = preferenceData.getBoolean(nightModeKey, false);
            // restartToDashboard is called on a night-mode change, and again when settings report
            // that the overdue or start-of-week settings changed.
            if (nightMode != storedNightMode) {
                AppUtils.restartToDashboard(this);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean shouldRestart = data.getBooleanExtra("IS_OVERDUE_SETTINGS_CHANGED", false)
                        || data.getBooleanExtra("IS_STARTDAY_OF_WEEK_CHANGED", false);
                if (shouldRestart) {
                    AppUtils.restartToDashboard(this);
                }
            }
        } else if (requestCode == 1) {
            // Request 1 follows adding a role. A bulk result reloads every active role. Otherwise
            // only the saved role is loaded by id, tagged ROLE_ADDED, for
            // updateRoleGoalRecyclerAdapterForOperationType. This branch does not call
            // dispatchFragmentResult.
            if (resultCode == Activity.RESULT_OK && data != null) {
                long updatedRoles = data.getLongExtra("ROLE_SAVED_FLAG", 0L);
                boolean hasRoleSaved = updatedRoles > 0;
                if (hasRoleSaved) {
                    boolean bulkOperation = data.getBooleanExtra("BULK_OPERATION", false);
                    if (bulkOperation) {
                        AsyncTask<GoalItem, String, List<GoalItem>> roleGoalLoadTask = new GoalLoadTask(this, false, this);
                        GoalItem loadTaskConfig = new GoalItem();
                        loadTaskConfig.action = "LOAD_ALL_ACTIVE_ROLES_GOALS";
                        roleGoalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadTaskConfig);
                    } else {
                        long roleIdValue = data.getLongExtra("roleId", -1L);
                        AsyncTask<GoalItem, String, List<GoalItem>> roleGoalLoadById = new GoalLoadTask(this, true, this);
                        GoalItem loadByIdConfig = new GoalItem();
                        loadByIdConfig.roleId = roleIdValue;
                        loadByIdConfig.action = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                        loadByIdConfig.operationType = "ROLE_ADDED";
                        roleGoalLoadById.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadByIdConfig);
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long updatedRoles = data.getLongExtra("ROLE_SAVED_FLAG", 0L);
                boolean hasRoleSaved = updatedRoles > 0;
                if (hasRoleSaved) {
                    boolean bulkOperation = data.getBooleanExtra("BULK_OPERATION", false);
                    if (bulkOperation) {
                        AsyncTask<GoalItem, String, List<GoalItem>> roleGoalLoadTask = new GoalLoadTask(this, false, this);
                        GoalItem loadTaskConfig = new GoalItem();
                        loadTaskConfig.action = "LOAD_ALL_ACTIVE_ROLES_GOALS";
                        roleGoalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadTaskConfig);
                    } else {
                        long roleIdValue = data.getLongExtra("roleId", -1L);
                        if (roleIdValue > 0L) {
                            AsyncTask<GoalItem, String, List<GoalItem>> roleGoalLoadById = new GoalLoadTask(this, true, this);
                            GoalItem loadByIdConfig = new GoalItem();
                            loadByIdConfig.roleId = roleIdValue;
                            loadByIdConfig.action = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                            loadByIdConfig.operationType = "ROLE_EDITED";
                            roleGoalLoadById.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadByIdConfig);
                        }
                    }
                }
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                long removedRoleId = data.getLongExtra("ROLE_REMOVED_FLAG", -1L);
                boolean roleRemoved = removedRoleId > 0L;
                if (roleRemoved) {
                    long roleIdValue = data.getLongExtra("roleId", -1L);
                    removeRoleById(roleIdValue);
                }
            }
            // After the role handling, the refresh flag is checked and the result is also passed
            // to dispatchFragmentResult, so the fragments see the same request-2 result.
            handleRefreshIntent(data);
            dispatchFragmentResult(requestCode, resultCode, data);
        } else {
            // All other request codes, including those started by fragments, go through
            // dispatchFragmentResult.
            dispatchFragmentResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes dashboard fragments when changes require it.
     */
    public final void handleRefreshIntent(Intent data) {
        // A null intent or a missing or false refreshDashboard extra does nothing. Otherwise the
        // day view or schedule in the main container is rebuilt without animation.
        if (data != null) {
            boolean shouldRefreshDashboard = data.getBooleanExtra("refreshDashboard", false);
            if (shouldRefreshDashboard) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment activeFragment = fragmentManager.findFragmentById(R.id.frame_container);
                boolean isDayView = activeFragment instanceof DayViewFragment || activeFragment instanceof ActionViewTimeblockFragment;
                if (isDayView) {
                    showDefaultDayView(false);
                } else if (activeFragment instanceof ScheduleFragment) {
                    showScheduleFragment();
                }
            }
        }
    }

    /**
     * Closes the role drawer or an overlay, or asks for a second press before exiting.
     */
    @Override
    public final void onBackPressed() {
        // Checks run in order: open drawer, then double-press exit, then the overlays, then
        // falling back to the day view. An open drawer consumes the press and closes without
        // opening goals.
        if (drawerLayout != null && drawerCloseFab != null) {
            boolean isDrawerOpen = drawerCloseFab.getTag(R.id.ID) != null && "OPEN".equals(drawerCloseFab.getTag(R.id.ID).toString());
            if (isDrawerOpen) {
                boolean openGoals = false;
                long roleId = 0L;
                closeRoleDrawer(openGoals, roleId);
                return;
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
        Fragment secondaryFragment = fragmentManager.findFragmentById(R.id.container);
        boolean isSearchFragment = secondaryFragment instanceof SearchLayoutFragment;
        boolean isDayThemingFragment = secondaryFragment instanceof DayThemingTemplateFragment;
        // Exit is only possible when a day view fills the main container and neither overlay is on
        // top. The first press shows a toast and sets exitPending, and the second calls the
        // default back behaviour, which finishes the activity.
        boolean shouldExitApplication = (currentFragment instanceof DayViewFragment || currentFragment instanceof ActionViewTimeblockFragment) && !isSearchFragment && !isDayThemingFragment;
        if (shouldExitApplication) {
            if (exitPending) {
                if (exitToast != null) {
                    exitToast.cancel();
                }
                super.onBackPressed();
                return;
            }
            exitPending = true;
            String exitMessage = getString(R.string.press_again_to_exit);
            exitToast = AppUtils.showShortToast(this, exitMessage);
            return;
        }
        // A press that does not lead to exit clears the pending state. It closes search or
        // animates theming out; with neither overlay, it swaps whatever is in the main container
        // back to the day view without animation.
        exitPending = false;
        if (isSearchFragment) {
            SearchLayoutFragment searchFragment = (SearchLayoutFragment) secondaryFragment;
            searchFragment.closeSearch();
        } else if (isDayThemingFragment) {
            DayThemingTemplateFragment themingFragment = (DayThemingTemplateFragment) secondaryFragment;
            themingFragment.animateOutAndClose();
        } else {
            boolean addToBackStack = false;
            showDefaultDayView(addToBackStack);
        }
    }

    /**
     * Builds and loads the ad consent form.
     */
    public final ConsentForm showConsentForm(final Context context) {
        // A privacy URL that does not parse is passed to the builder as null.
        URL privacyUrl;
        try {
            String privacyUrlString = context.getString(R.string.privacy_policy_url);
            privacyUrl = new URL(privacyUrlString);
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
            privacyUrl = null;
        }
        ConsentForm form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The load finishes after this method has returned and its caller has
                        // stored the form in consentForm, so the form is shown through that field.
                        ConsentForm loadedForm = consentForm;
                        if (loadedForm != null) {
                            loadedForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // An unknown status builds a new form. Each known status is written to
                        // NON_PERSONALIZED_ADS as one of two stored values, with apply().
                        ConsentStatus status = consentStatus;
                        if (status == ConsentStatus.UNKNOWN) {
                            showConsentForm(context);
                        } else if (status == ConsentStatus.NON_PERSONALIZED) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NON_PERSONALIZED_ADS", "HOUDU");
                            editor.apply();
                        } else if (status == ConsentStatus.PERSONALIZED) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NON_PERSONALIZED_ADS", "ILLA");
                            editor.apply();
                        }
                        // Choosing ad-free opens membership with request 20. On return,
                        // onActivityResult checks the subscription value and may show the consent
                        // form again.
                        if (userPrefersAdFree) {
                            Intent membershipIntent = new Intent(DashboardActivity.this, MembershipActivity.class);
                            membershipIntent.putExtra("PLUS", true);
                            startActivityForResult(membershipIntent, 20);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // load() fetches the form content; the form is shown only from onConsentFormLoaded above.
        form.load();
        return form;
    }

    /**
     * Releases resources held by the dashboard activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering is attempted only when this instance is an InstallStateUpdatedListener and
        // the settings button has created a manager.
        boolean isImplementingUpdateListener = this instanceof InstallStateUpdatedListener;
        boolean hasUpdateManager = appUpdateManager != null;
        if (isImplementingUpdateListener && hasUpdateManager) {
            appUpdateManager.unregisterListener((InstallStateUpdatedListener)this);
        }
    }



    /**
     * Restarts the fab animation when the activity resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The button's bulb animation is started again on each resume, in addition to the start in
        // onCreate.
        AppUtils.animateBulbIcon(addRoleFab);
    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> timeBlocks) {

    }
    /**
     * Stores the current fragment when the activity is paused.
     */
    @Override
    public final void onPause() {
        // The main container's current fragment is stored under currentFragment after clearing the
        // file. Any fragment not listed here, including none, is stored as ROLE_GOAL_FRAGMENT.
        super.onPause();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
        SharedPreferences sharedPrefs = this.getSharedPreferences("bottom_app_bar_fragments", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        String currentViewIdentifier = "ROLE_GOAL_FRAGMENT";
        if (currentFragment instanceof ScheduleFragment) {
            currentViewIdentifier = "SCHEDULE_FRAGMENT";
        } else if (currentFragment instanceof SearchLayoutFragment) {
            currentViewIdentifier = "SEARCH_FRAGMENT";
        } else if (currentFragment instanceof DayViewFragment) {
            currentViewIdentifier = "VERTICAL_DAY_VIEW_FRAGMENT";
        } else if (currentFragment instanceof ActionViewTimeblockFragment) {
            currentViewIdentifier = "HORIZONTAL_DAY_VIEW_FRAGMENT";
        }
        editor.putString("currentFragment", currentViewIdentifier);
        editor.commit();
    }

    /**
     * Clears transient data when the activity stops.
     */
    @Override
    public final void onStop() {
        super.onStop();
        // Stopping clears the dashboard preferences and stores 0 for the selected year, month and
        // day.
        SharedPreferences preferences = this.getSharedPreferences("dashboard", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putInt("SELECTED_DATE_YEAR", 0);
        editor.putInt("SELECTED_DATE_MONTH", 0);
        editor.putInt("SELECTED_DATE_DAY", 0);
        editor.commit();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The locale is applied to the incoming context before super, and to the resulting base
        // context again when the first call on it returns non-null.
        EffectiveOne.getInstance().applyLocale(newBase);
        super.attachBaseContext(newBase);
        if (EffectiveOne.getInstance().applyLocale(getBaseContext()) != null) {
            Context baseContext = getBaseContext();
            EffectiveOne.getInstance().applyLocale(baseContext);
        }
    }

    /**
     * Toggles the completion state of the swiped role.
     */
    @Override
    public final void onItemSwiped(int position) {
        // Only role rows (Trip) are handled. Priority 0 asks SaveRoleTask to mark the role
        // completed, and priority 1 asks it to mark it not completed. The outcome comes back
        // through showRoleCompleted or showRoleIncomplete. Other priorities are ignored.
        Object item = roleAdapter.getItem(position);
        if (item instanceof Trip) {
            Trip role = (Trip) item;
            if (role != null && role.priority == 0) {
                AsyncTask<RoleItem, String, RoleItem> roleMarkCompletedTask = new SaveRoleTask(this, false, this);
                RoleItem itemToCompleteObj = new RoleItem();
                itemToCompleteObj.id = role.id;
                itemToCompleteObj.action = "MARK_ROLE_COMPLETED";
                roleMarkCompletedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemToCompleteObj);
            } else if (role != null && role.priority == 1) {
                AsyncTask<RoleItem, String, RoleItem> roleMarkIncompleteTask = new SaveRoleTask(this, false, this);
                RoleItem roleToUnCompleteObj = new RoleItem();
                roleToUnCompleteObj.id = role.id;
                roleToUnCompleteObj.action = "MARK_ROLE_INCOMPLETED";
                roleMarkIncompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roleToUnCompleteObj);
            }

        }
    }

    /**
     * Strikes through the name of an active role.
     */
    @Override
    public final void onItemRemoved(int position) {
        // The view holder is null when the row is off screen, so nothing is drawn then. The
        // strike-through is applied only when the name's ROLE_ACTIVE tag parses to 1.
        RecyclerView.ViewHolder viewHolder = rolesRecycler.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ActionViewHolder) {
            View itemView = viewHolder.itemView;
            MaterialTextView roleNameTextView = (MaterialTextView) itemView.findViewById(R.id.roleName);
            boolean hasRoleName = roleNameTextView != null;
            if (hasRoleName && roleNameTextView.getTag(R.id.ROLE_ACTIVE) != null && Integer.valueOf(roleNameTextView.getTag(R.id.ROLE_ACTIVE).toString()) == 1) {
                SwipeActionCallback.strikeThrough(roleNameTextView, getResources());
            }
        }

    }

    /**
     * Shows the role list once the shimmer hides.
     */
    @Override
    public final void onHidden() {
        // When the shimmer hides, the list is shown and the empty text appears for an empty
        // adapter; the observer then sets the remaining views.
        rolesRecycler.setVisibility(View.VISIBLE);
        boolean hasItems = roleAdapter.getItemCount() != 0;
        if (!hasItems) {
            noRolesView.setVisibility(View.VISIBLE);
        }
        roleAdapterObserver.updateViews(0);
    }

    /**
     * Hides the role list while the shimmer shows.
     */
    @Override
    public final void onShown() {
        // While the shimmer runs, the list, the empty text and the no-roles add button are all
        // hidden, so only the placeholder is visible.
        rolesRecycler.setVisibility(View.GONE);
        noRolesView.setVisibility(View.GONE);
        addRoleButtonNoRoles.setVisibility(View.GONE);
    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final boolean isExpanded(int i) {
        return false;
    }

    /**
     * Persists the new order after roles or goals were dragged.
     */
    @Override
    public final boolean onItemClick(RecyclerView recyclerView, int movedFromPosition, int dropTargetPosition) {
        // Saves the order after a drag by swapping sort values between neighbouring rows and
        // saving each changed pair. Rows that are SectionItem headers are stepped over by moving
        // one further. Negative positions save nothing and return true.
        if (movedFromPosition >= 0 && dropTargetPosition >= 0 ) {
            Object dropItem = roleAdapter.getItem(dropTargetPosition);
            Object dragItem = roleAdapter.getItem(movedFromPosition);
            // A drop onto a row that is not a role goes to the goal-segment path. Drops onto
            // headers or ad rows return false, a drop onto any other row type returns true, and
            // only segment-onto-segment drags save anything.
            if (!(dropItem instanceof Trip)) {
                if (!(dropItem instanceof SectionItem) && !(dropItem instanceof AdItem)) {
                    if (!(dropItem instanceof Trip.Segment)) {
                        return true;
                    }
                    if (dragItem instanceof Trip.Segment) {
                        // Upward drag of a goal segment: each step pairs the row at the drop index
                        // with the next one and swaps their sortKey values. For example, dropping
                        // at 2 from 4 pairs rows 2-3 and then 3-4. Reaching a goal row (ActionRow)
                        // stops the walk and returns false.
                        if (dropTargetPosition < movedFromPosition) {
                            while (dropTargetPosition < movedFromPosition) {
                                int currentIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition + 1 : dropTargetPosition;
                                dropTargetPosition++;
                                int nextIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition + 1 : dropTargetPosition;
                                Trip.Segment drag = (Trip.Segment) roleAdapter.getItem(currentIndex);
                                boolean isGoal = roleAdapter.getItem(nextIndex) instanceof ActionRow;
                                if (isGoal) {
                                    return false;
                                }
                                Trip.Segment drop = (Trip.Segment) roleAdapter.getItem(nextIndex);
                                int rankSrc = drag.sortKey;
                                int rankDis = drop.sortKey;
                                boolean rankChanged = rankSrc != rankDis;
                                if (rankChanged) {
                                    drag.sortKey = rankDis;
                                    drop.sortKey = rankSrc;
                                    // Each changed pair is saved on its own with the two segments'
                                    // startMillis values as ids. The saves run with execute(), not
                                    // the thread pool.
                                    AsyncTask<GoalItem, String, GoalItem> goalSaveTask = new GoalSaveTask(this, false, null);
                                    GoalItem goal = new GoalItem();
                                    goal.goalId = drag.startMillis;
                                    goal.position = drop.startMillis;
                                    goal.action = "UPDATE_DRAG_POSITIONS";
                                    goalSaveTask.execute(goal);
                                }
                            }
                            return true;
                        }
                        for (; dropTargetPosition < movedFromPosition; dropTargetPosition++) {
                            int currentIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition + 1 : dropTargetPosition;
                            int previousIndex = dropTargetPosition - 1;
                            if (roleAdapter.getItem(previousIndex) instanceof SectionItem) {
                                previousIndex++;
                            }
                            Trip.Segment drag = (Trip.Segment) roleAdapter.getItem(currentIndex);
                            Trip.Segment drop = (Trip.Segment) roleAdapter.getItem(previousIndex);
                            int rankSrc = drag.sortKey;
                            int rankDis = drop.sortKey;
                            boolean rankChanged = rankSrc != rankDis;
                            if (rankChanged) {
                                drag.sortKey = rankDis;
                                drop.sortKey = rankSrc;
                                AsyncTask<GoalItem, String, GoalItem> goalSaveTask = new GoalSaveTask(this, false, null);
                                GoalItem goal = new GoalItem();
                                goal.goalId = drag.startMillis;
                                goal.position = drop.startMillis;
                                goal.action = "UPDATE_DRAG_POSITIONS";
                                goalSaveTask.execute(goal);
                            }
                        }
                        return true;
                    }
                    if (dragItem instanceof ActionRow) {
                        return false;
                    }
                }
                return false;
            }
            // A role dropped on a role: when moving up, pairs walk downward from the drop
            // position. For example, from 4 to 1 with no headers, the pairs are 1-2, 2-3 and 3-4.
            // Ranks are swapped only when both rows are roles and their ranks differ.
            if (dragItem instanceof Trip) {
                if (dropTargetPosition < movedFromPosition) {
                    while (dropTargetPosition < movedFromPosition) {
                        int currentIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition + 1 : dropTargetPosition;
                        dropTargetPosition++;
                        int nextIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition + 1 : dropTargetPosition;
                        Object dragItemObj = roleAdapter.getItem(nextIndex);
                        Object dropItemObj = roleAdapter.getItem(currentIndex);
                        if (dragItemObj != null && dropItemObj != null && dragItemObj instanceof Trip && dropItemObj instanceof Trip) {
                            Trip drag = (Trip) roleAdapter.getItem(currentIndex);
                            Trip drop = (Trip) roleAdapter.getItem(nextIndex);
                            int rankSrc = drag.rank;
                            int rankDis = drop.rank;
                            boolean rankChanged = rankSrc != rankDis;
                            if (rankChanged) {
                                drag.rank = rankDis;
                                drop.rank = rankSrc;
                                // Each changed pair is saved with the dragged role's id and the
                                // neighbour's id as fromId.
                                AsyncTask<RoleItem, String, RoleItem> saveRoleDragChange = new SaveRoleTask(this, false, null);
                                RoleItem item = new RoleItem();
                                item.id = drag.id;
                                item.fromId = drop.id;
                                item.action = "UPDATE_DRAG_POSITIONS";
                                saveRoleDragChange.execute(item);
                            }
                        }
                    }
                } else {
                    // Moving a role down walks from the drop position back toward the start. For
                    // example, from 1 to 3 the pairs are 3-2 and then 2-1; a header makes the
                    // index step one further down.
                    while (dropTargetPosition > movedFromPosition) {
                        int currentIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition - 1 : dropTargetPosition;
                        dropTargetPosition--;
                        int previousIndex = roleAdapter.getItem(dropTargetPosition) instanceof SectionItem ? dropTargetPosition - 1 : dropTargetPosition;
                        Object dragItemObj = roleAdapter.getItem(previousIndex);
                        Object dropItemObj = roleAdapter.getItem(currentIndex);
                        boolean allItemsNonNull = dragItemObj != null && dropItemObj != null;
                        boolean typesMatch = dragItemObj instanceof Trip && dropItemObj instanceof Trip;
                        if (allItemsNonNull && typesMatch) {
                            Trip drag = (Trip) roleAdapter.getItem(currentIndex);
                            Trip drop = (Trip) roleAdapter.getItem(previousIndex);
                            int rankSrc = drag.rank;
                            int rankDis = drop.rank;
                            boolean rankChanged = rankSrc != rankDis;
                            if (rankChanged) {
                                drag.rank = rankDis;
                                drop.rank = rankSrc;
                                AsyncTask<RoleItem, String, RoleItem> saveRoleDragChange = new SaveRoleTask(this, false, null);
                                RoleItem item = new RoleItem();
                                item.id = drag.id;
                                item.fromId = drop.id;
                                item.action = "UPDATE_DRAG_POSITIONS";
                                saveRoleDragChange.execute(item);
                            }
                        }
                    }
                }
            } else if (!(dragItem instanceof SectionItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves an item within the adapter when the drag is allowed.
     */
    @Override
    public final boolean onItemLongClick(RecyclerView recyclerView, int movedFromPosition, int dropTargetPosition) {
        // The first row read is the one at the start position, even though it is named dropItem. A
        // goal row may only move onto another goal row, and a segment only onto a segment with
        // equal endMillis; any other pair returns false before the list changes.
        Object dropItem = roleAdapter.getItem(movedFromPosition);
        Object dragItem = roleAdapter.getItem(dropTargetPosition);
        boolean isMoveToGoal = dropItem instanceof ActionRow;
        boolean moved = false;
        if (isMoveToGoal && !(dragItem instanceof ActionRow)) {
            return false;
        }
        boolean isSegment = dropItem instanceof Trip.Segment;
        if (isSegment && !(dragItem instanceof Trip.Segment)) {
            return false;
        }
        if (isSegment && dragItem instanceof Trip.Segment
                && ((Trip.Segment) dropItem).endMillis != ((Trip.Segment) dragItem).endMillis) {
            return false;
        }
        if (dropTargetPosition >= 0) {
            List<ListItem> items = roleAdapter.items;
            if (items != null && items.size() > 0) {
                // Neighbour swaps rotate the moved row into place. Moving from 1 to 3 swaps 1-2
                // and then 2-3, so the row from 1 ends at 3 and the rows in between shift up by
                // one. A single notifyItemMoved then reports the move.
                if (movedFromPosition < dropTargetPosition) {
                    for (int i = movedFromPosition; i < dropTargetPosition; i++) {
                        Collections.swap(roleAdapter.items, i, i + 1);
                    }
                } else {
                    for (int i = movedFromPosition; i > dropTargetPosition; i--) {
                        Collections.swap(roleAdapter.items, i, i - 1);
                    }
                }
                roleAdapter.notifyItemMoved(movedFromPosition, dropTargetPosition);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Removes the strike-through from an active role's name.
     */
    @Override
    public final void onPageChanged(int oldItemPosition) {
        // Mirror of onItemRemoved: for a visible row whose name has ROLE_ACTIVE 1, the
        // strike-through is cleared. Off-screen rows have no holder and are skipped.
        RecyclerView.ViewHolder oldViewHolder = rolesRecycler.findViewHolderForAdapterPosition(oldItemPosition);
        boolean isActionViewHolder = oldViewHolder instanceof ActionViewHolder;
        if (isActionViewHolder) {
            View view = oldViewHolder.itemView;
            MaterialTextView roleName = (MaterialTextView) view.findViewById(R.id.roleName);
            boolean hasRoleName = roleName != null;
            boolean hasActiveTag = hasRoleName && roleName.getTag(R.id.ROLE_ACTIVE) != null;
            if (hasActiveTag && Integer.valueOf(roleName.getTag(R.id.ROLE_ACTIVE).toString()) == 1) {
                SwipeActionCallback.clearStrikeThrough(roleName, getResources());
            }
        }
    }

    @Override
    public final void onTagClick(String goalId, int parentId) {

    }

    /**
     * Closes the role drawer and optionally opens the goals of the selected role.
     */
    public final void closeRoleDrawer(boolean openGoalsView, long selectedRoleId) {
        // Does nothing unless the drawer views exist. Otherwise it marks the drawer closed, shows
        // the add button again, slides the drawer out and fades out the close button, hiding the
        // dimmed layer when that fade starts.
        boolean validState = drawerLayout != null && drawerCloseFab != null;
        if (validState) {
            final long animDuration = 200L;
            drawerCloseFab.setTag(R.id.ID, "CLOSED");
            boolean shouldToggleFab = addRoleFab != null;
            if (shouldToggleFab) {
                addRoleFab.setVisibility(View.VISIBLE);
            }
            Slide slide = new Slide();
            int fromEdge = Gravity.TOP;
            slide.setSlideEdge(fromEdge);
            slide.setDuration(animDuration);
            TransitionManager.beginDelayedTransition(drawerLayout, slide);
            drawerLayout.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.reveal_fade_out_bottom);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    drawerCloseFab.setVisibility(View.GONE);
                    boolean shouldHideTransparent = transparentLayout != null;
                    if (shouldHideTransparent) {
                        transparentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            drawerCloseFab.startAnimation(fadeOut);
            // The main container slides from the drawer offset back to 0. The start offset here is
            // container height minus drawer height, not the offset computed in initViews.
            int fromY = frameContainer.getHeight() - drawerLayout.getHeight();
            int toY = 0;
            Animation translate = new TranslateAnimation(0, 0, fromY, toY);
            translate.setDuration(animDuration);
            translate.setFillAfter(true);
            translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            frameContainer.startAnimation(translate);
            // Opening goals records the role for a later scroll, finds it in the adapter and
            // builds the goal list from its children. No children means null is passed to
            // AppUtils.toGoalItems. The goals screen then replaces the main container, and the
            // bottom bar is collapsed without animation.
            if (openGoalsView) {
                pendingRoleId = selectedRoleId;
                int selectedRole = roleAdapter.indexOfRole(selectedRoleId);
                boolean hasValidIndex = selectedRole >= 0 && selectedRole <= roleAdapter.getItemCount();
                if (hasValidIndex) {
                    Trip clickedRole = (Trip) roleAdapter.getItem(selectedRole);
                    if (clickedRole != null) {
                        List<Booking> goalDetailList = AppUtils.toGoalItems(selectedRoleId, clickedRole.getChildren() != null && clickedRole.getChildren().size() > 0 ? clickedRole.getChildren() : null);
                        Intent data = new Intent();
                        Bundle arg = new Bundle();
                        arg.putInt("viewPagerInitialPosition", 0);
                        arg.putSerializable("goalDetailsList", (Serializable) goalDetailList);
                        arg.putLong("roleId", selectedRoleId);
                        arg.putString("roleName", clickedRole.name);
                        arg.putString("roleImagePath", clickedRole.code);
                        data.putExtras(arg);
                        ActionViewByGoalMainFragment actionViewByGoalMainFragment = new ActionViewByGoalMainFragment(data);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(R.anim.reveal_fade_in_bottom, 0, 0, 0);
                        transaction.replace(R.id.frame_container, actionViewByGoalMainFragment, "actionViewByGoalFragment");
                        if (!isDestroyed()) {
                            transaction.commitAllowingStateLoss();
                        }
                        bottomAppBarLayout.setExpanded(false, false);
                    }
                }
            }
            // Restores the status bar colour changed when the drawer opened.
            getWindow().setStatusBarColor(getResources().getColor(R.color.viewBackground));
        }
    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> notificationRecords) {

    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload payload, String accountName) {

    }

    @Override
    public final void populateActiveGoalsMap(GoalItem role) {

    }

    @Override
    public final void showAddGoalsResults(String taskDetailsJSON, long totalUpdated, long roleId) {
    }

    @Override
    public final void showGoalDetails(long taskId, String goalName, String goalIcon, String startDate, String dueDate, String goalNotes, String goalColor, String goalStatus, long goalPriority, String goalStartTime, String goalEndTime, int historyCount, int bookmarkCount) {

    }

    @Override
    public final void showRoleCompleted(long result, long roleId) {
        // A positive result means the role was marked completed. The row is removed, and put back
        // at the same position with priority 1 only when completed roles are shown. A result of -1
        // opens an error dialog, and any other value shows a toast. Both failure paths rebind the
        // row so the swiped view comes back.
        boolean completed = result > 0;
        if (completed) {
            String msg = getString(R.string.role_marked_completed_text);
            AppUtils.showShortToast(this, msg);
            int pos = roleAdapter.indexOfRole(roleId);
            Trip item = (Trip) roleAdapter.getItem(pos);
            item.priority = 1;
            roleAdapter.removeItem(pos);
            roleAdapter.notifyItemRemoved(pos);
            // The chip is updated from the adapter count before any reinsertion, so a completed
            // role shown in the list is not counted.
            String label = getString(R.string.active_roles_count_label).replace("%s", String.valueOf(roleAdapter.getItemCount()));
            activeRolesChip.setText(label);
            boolean showCompleted = showCompletedSwitch != null && showCompletedSwitch.isChecked();
            if (showCompleted) {
                roleAdapter.addItem(pos, item);
                roleAdapter.notifyItemInserted(pos);
            }
        } else if (result == -1) {
            int pos = roleAdapter.indexOfRole(roleId);
            roleAdapter.notifyItemChanged(pos);
            String title = getString(R.string.role_view_title);
            String msg = getString(R.string.role_mark_complettion_error_text);
            showErrorDialog(title, msg);
        } else {
            int pos = roleAdapter.indexOfRole(roleId);
            roleAdapter.notifyItemChanged(pos);
            String msg = getString(R.string.role_mark_completion_failure_text);
            AppUtils.showShortToast(this, msg);
        }

    }

    public final void showErrorDialog(String title, String message) {
        // The dialog cannot be cancelled; its OK listener does nothing, and pressing the button
        // closes the dialog.
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    @Override
    public final void showRoleIncomplete(long result, long roleId) {
        // On success the row is removed and inserted at the same position, so it is rebound with
        // priority 0. Failures are handled the same way as in showRoleCompleted, except that the
        // toast text is a fixed English string.
        boolean undoCompleted = result > 0;
        if (undoCompleted) {
            String msg = getString(R.string.role_undone_text);
            AppUtils.showShortToast(this, msg);
            int pos = roleAdapter.indexOfRole(roleId);
            Trip item = (Trip) roleAdapter.getItem(pos);
            item.priority = 0;
            roleAdapter.removeItem(pos);
            roleAdapter.notifyItemRemoved(pos);
            roleAdapter.addItem(pos, item);
            roleAdapter.notifyItemInserted(pos);
        } else if (result == -1) {
            int pos = roleAdapter.indexOfRole(roleId);
            roleAdapter.notifyItemChanged(pos);
            String title = getString(R.string.role_view_title);
            String msg = getString(R.string.role_mark_complettion_error_text);
            showErrorDialog(title, msg);
        } else {
            int pos = roleAdapter.indexOfRole(roleId);
            roleAdapter.notifyItemChanged(pos);
            String msg = "Role not completed.";
            AppUtils.showShortToast(this, msg);
        }

    }

    @Override
    public final void showRoleDeleted(long rolesId, long goalsId) {
        // The first argument is the result: positive means the role was deleted, and the role id
        // arrives in the second argument. -1 opens a warning dialog, and any other value shows a
        // failure toast.
        boolean deleted = rolesId > 0;
        if (deleted) {
            long roleId = goalsId;
            removeRoleById(roleId);
        } else if (rolesId == -1) {
            String title = getString(R.string.role_view_title);
            String msg = getString(R.string.role_delete_warning_text);
            showErrorDialog(title, msg);
        } else {
            String msg = getString(R.string.role_removal_failed_text);
            AppUtils.showShortToast(this, msg);
        }

    }

    /**
     * Replaces the adapter content with the loaded roles and scrolls to the pending role.
     */
    @Override
    public final void updateRoleGoalRecyclerAdapter(List<ListItem> roleGoalViewModelList) {
        // A full load stops the shimmer and replaces the adapter's items with the new list. A null
        // list leaves the current items but sets the chip count to 0. The count uses the list
        // size, including any non-role rows.
        boolean hasLayout = shimmerLayout != null;
        if (hasLayout) {
            shimmerLayout.stopShimmer();
        }
        int roleSize = 0;
        boolean hasRoles = roleGoalViewModelList != null;
        if (hasRoles) {
            roleSize = roleGoalViewModelList.size();
        }
        Context appContext = EffectiveOne.getAppContext();
        String label = appContext.getString(R.string.active_roles_count_label);
        String roleCountLabel = label.replace("%s", String.valueOf(roleSize));
        activeRolesChip.setText(roleCountLabel);
        if (hasRoles) {
            roleAdapter.items.clear();
            roleAdapter.items.addAll(roleGoalViewModelList);
            roleAdapter.notifyDataSetChanged();
        }
        roleAdapterObserver.updateViews(0);
        Context context = EffectiveOne.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        "HOUDU".equals(preferences.getString("NON_PERSONALIZED_ADS", "VALUE_ILLA"));
        // After a reload, the list scrolls back to the role whose goals were last opened. The
        // scroll is posted 100 ms later, so it runs after the data change has been laid out.
        long delayMillis = 100L;
        long pendingRole = pendingRoleId;
        long defaultRoleId = -1;
        boolean hasPendingRole = pendingRole != defaultRoleId;
        if (hasPendingRole) {
            int pos = roleAdapter.indexOfRole(pendingRole);
            boolean roleFound = pos != -1;
            if (roleFound) {
                final int finalRemovedPos = pos;
                Runnable smoothScrollAction = new Runnable() {
                    @Override
                    public void run() {
                        rolesRecycler.smoothScrollToPosition(finalRemovedPos);
                    }
                };
                rolesRecycler.postDelayed(smoothScrollAction, delayMillis);
            }
        }
    }

    /**
     * Inserts or updates a single role after it was added or edited.
     */
    @Override
    public final void updateRoleGoalRecyclerAdapterForOperationType(long roleId, long goalId, String operationType, List<ListItem> goals, Trip.Segment segment) {
        // Applies the single-role result of a ROLE_ADDED or ROLE_EDITED load. Empty lists, a null
        // operation and a role id of 0 are ignored. Only the first list element is used.
        boolean hasGoals = goals != null && goals.size() > 0;
        if (hasGoals && operationType != null) {
            boolean isRoleAdded = "ROLE_ADDED".equals(operationType);
            if (isRoleAdded && goals.get(0) != null && roleId != 0) {
                boolean isCompletedChecked = showCompletedSwitch.isChecked();
                Object firstGoal = goals.get(0);
                boolean showPendingItem = firstGoal instanceof Trip && ((Trip) firstGoal).priority == 1;
                boolean hideCompletedItem = firstGoal instanceof Trip && ((Trip) firstGoal).priority == 0;
                // The new role is added when its priority is 0, or when its priority is 1 and
                // completed roles are shown. It is appended at the end, and the list scrolls to
                // one past the role's index. For example, a role appended at 5 scrolls to 6.
                boolean shouldAddRole = isCompletedChecked && showPendingItem || hideCompletedItem;
                if (shouldAddRole) {
                    int itemCount = roleAdapter.getItemCount();
                    Trip newRole = (Trip) goals.get(0);
                    roleAdapter.addItem(itemCount, newRole);
                    roleAdapter.notifyItemInserted(itemCount);
                    for (int i = 0; i < roleAdapter.getItemCount(); i++) {
                        Object goal = roleAdapter.getItem(i);
                        boolean isRole = goal instanceof Trip;
                        if (isRole) {
                            Trip roleItem = (Trip) goal;
                            boolean isMatchingRole = roleItem.id == roleId;
                            if (isMatchingRole) {
                                roleAdapter.recyclerView.smoothScrollToPosition(i + 1);
                            }
                        }
                    }
                }
            } else {
                boolean isRoleEdited = "ROLE_EDITED".equals(operationType);
                if (isRoleEdited && goals.get(0) != null && roleId != 0) {
                    int pos = roleAdapter.indexOfRole(roleId);
                    boolean roleFound = pos != -1;
                    if (roleFound) {
                        boolean isCompletedChecked = showCompletedSwitch.isChecked();
                        Object firstGoal = goals.get(0);
                        boolean showPendingItem = firstGoal instanceof Trip && ((Trip) firstGoal).priority == 1;
                        // An edited role that now has priority 1 is removed while completed roles
                        // are hidden. Otherwise its row is replaced in place, if the index is
                        // inside the items list, and rebound.
                        boolean shouldRemove = !isCompletedChecked && showPendingItem;
                        if (shouldRemove) {
                            roleAdapter.removeItem(pos);
                            roleAdapter.notifyItemRemoved(pos);
                        } else {
                            ListItem goalToUpdate = goals.get(0);
                            if (pos >= 0 && pos < roleAdapter.items.size()) {
                                roleAdapter.items.set(pos, goalToUpdate);
                            }
                            roleAdapter.notifyItemChanged(pos);
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows the purpose statement editor and saves the text when it is closed.
     */
    @Override
    public final void showPurposeStatement(int imageResourceId, String purposeStatement) {
        // The editor dialog is shown only while the activity is alive. Its text field starts with
        // the current statement and the caret at the end. The image resource id rides along as the
        // field's tag.
        androidx.appcompat.app.AlertDialog modal = AppUtils.createProgressDialog(this, R.layout.purpose_activity, false, true);
        final Dialog modalShell = modal;
        boolean canPresentModal = !isDestroyed();
        if (canPresentModal) {
            modal.show();
        }
        final EditText editor = (EditText) modal.findViewById(R.id.purposeBody);
        editor.setTag(Integer.valueOf(imageResourceId));
        editor.setText(purposeStatement);
        int endCaret = editor.getText() != null ? editor.getText().length() : 0;
        editor.setSelection(endCaret);
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        FloatingActionButton dismissButton = (FloatingActionButton) modal.findViewById(R.id.saveAndCloseBtn);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text saves nothing. Otherwise the image id from the tag (0 if the tag is
                // missing) and the text are sent to AddPurposeStatementTask. The keyboard is
                // hidden and the dialog dismissed in either case.
                if (editor != null && editor.getText() != null && !editor.getText().toString().trim().isEmpty()) {
                    int selectedId = 0;
                    Object tagValue = editor.getTag();
                    boolean tagValid = tagValue != null && tagValue instanceof Integer;
                    if (tagValid) {
                        selectedId = (Integer) tagValue;
                    }
                    DashboardActivity context = DashboardActivity.this;
                    AsyncTask<ReportOptions, String, ReportOptions> saveTask = new AddPurposeStatementTask(context, true, context);
                    ReportOptions request = new ReportOptions();
                    request.mode = selectedId;
                    request.label = editor.getText().toString();
                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }
                inputManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
                AppUtils.dismissDialogSafely(modalShell);
            }
        });
    }

    @Override
    public final void showRoleDetails(long roleId, String name, String summary, String colour, int icon) {

    }

    @Override
    public final void showUpdateTimeblockResults(String timeBlockAs, int goal, long totalUpdated) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String emailOption, String restoreOption, String removeOwnerMsg, String audioRestoreOption, String restoreSharedArchiveTo, int startOfWeek, boolean enableDayCount, boolean enableDayStats, boolean dayViewStatsFloating, boolean enableQuickAdd, boolean enableWeekCount, String horizontalDayView, int layoutType, long tags, String fetchTimeoutSeconds, String restoreMode, String statusZoneId, BackupArchive archive) {

    }

    @Override
    public final void showRoomDataBaseDetails(String roomDataBasePath, String roomParentDirectory) {

    }

    /**
     * Applies a loaded app configuration value.
     */
    @Override
    public final void showAppConfigServiceResults(String result, String configName, String configValue, String configType, int position, boolean enabled) {
        // The TIMEBLOCK_HORIZONTAL_VIEW result stores true only for "YES" and then reloads the day
        // view, which now finds the key set. An ENABLE_QUICK_ADD value of "YES" posts the
        // quick-add notification under id -31, the id initViews checks for.
        if (configType != null && configType.equals("TIMEBLOCK_HORIZONTAL_VIEW")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
            if ("YES".equals(configValue)) {
                preferences.edit().putBoolean("TIMEBLOCK_HORIZONTAL_VIEW", true).apply();
            } else {
                preferences.edit().putBoolean("TIMEBLOCK_HORIZONTAL_VIEW", false).apply();
            }
            showDefaultDayView(true);
        } else if (configType != null && configType.equals("ENABLE_QUICK_ADD") && "YES".equals(configValue)) {
            Notification notification = NotificationHelper.buildQuickAddNotification(EffectiveOne.getAppContext());
            NotificationHelper.safeNotify(EffectiveOne.getAppContext(), notification, -31);
        }
    }

    @Override
    public final void showAddPurposeStatementResults(long updatedId) {

    }

    @Override
    public final void showGoalUnAccomplished(long goalId, long totalUpdated, long parentId) {

    }

    @Override
    public final void showGoalAccomplished(long goalId, long totalUpdated, long parentId) {

    }

    @Override
    public final void showGoalDeleted(long result, long goalId, long parentId) {

    }

    @Override
    public final void showAddPRolesResults(String role, long totalInserted, long ownerId) {

    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeBlocks) {

    }

    @Override
    public final void showDeleteTimeblockResults(String timeBlockId, int labelType) {

    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long result, String taskType, String returnType, String resourceId) {

    }

    @Override
    public final void showAddNewTimeblockResult(long addRecordResult, String frequency, String repeatDays, String address, String repeatOn, String repeatColor, int imageLabelType, boolean mon, boolean tue, String imageID, String accountName, int taskLabelType) {

    }

    /**
     * Opens the account sync screen with request 23 and the slide-up animation. No branch in
     * onActivityResult or dispatchFragmentResult handles 23, so only the default handling runs
     * when it returns.
     */
    public static void startBackup(DashboardActivity dashboardActivity) {
        Intent intent = new Intent(dashboardActivity, AccountSyncActivity.class);
        int accountSyncActivityResult = 23;
        int enterAnim = R.anim.slide_up;
        int exitAnim = R.anim.slide_down;
        Bundle enterAnimation = ActivityOptionsCompat.makeCustomAnimation(dashboardActivity, enterAnim, exitAnim).toBundle();
        dashboardActivity.startActivityForResult(intent, accountSyncActivityResult, enterAnimation);
    }

    /**
     * Loads the purpose statement in the background.
     */
    public static void fetchDashboardData(DashboardActivity ctx) {
        // The activity is passed to the purpose load task both as its context and as the view that
        // receives the result.
        new PurposeStatementLoadTask(ctx, true, ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Any fragment already added under the AccountFragment tag is removed in its own commit, and
     * then the given instance is added under that tag. Container id 0 gives it no parent view. The
     * dimmed layer is shown, and a tap on it dismisses the fragment.
     */
    public static void showAccountFragment(DashboardActivity ctx, AccountFragment accountFragment) {
        FragmentManager fragmentManager = ctx.getSupportFragmentManager();
        String accoutnFragmentId = "AccountFragment";
        Fragment existingFragment = fragmentManager.findFragmentByTag(accoutnFragmentId);
        if (existingFragment != null) {
            FragmentTransaction transactionRemove = fragmentManager.beginTransaction();
            transactionRemove.remove(existingFragment);
            transactionRemove.commit();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int accountFragmentId = 0;
        transaction.add(accountFragmentId, accountFragment, accoutnFragmentId);
        transaction.commit();
        boolean hasTransparentLayout = ctx.transparentLayout != null;
        if (hasTransparentLayout) {
            ctx.transparentLayout.setVisibility(View.VISIBLE);
            ctx.transparentLayout.setOnClickListener(new DashboardDismissClickListener(ctx, accountFragment));
        }
    }

    @Override
    public final void onActivityResult2(int callbackId, Intent resultIntent) {
        // Results from this callback are always treated as RESULT_OK: the keyboard is hidden and
        // the code goes through the normal onActivityResult routing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int resultOk = Activity.RESULT_OK;
        onActivityResult(callbackId, resultOk, resultIntent);
    }
}
