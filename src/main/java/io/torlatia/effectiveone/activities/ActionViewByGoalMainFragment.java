/*
 * Shows the goals of one role as a horizontal, snapping card list, with a detail fragment for the
 * centered goal below it that is chosen through three tabs. onCreateView reads the goals, start
 * position, filter and role from launchIntent's extras. When scrolling stops, the snapped goal
 * sets selectedPosition and a tab is selected. onTabSelected then builds an
 * ActionViewByGoalFragment from that goal and swaps it into the frame container. Drag callbacks
 * swap the goals' position fields and save each swap with GoalSaveTask. A 0/1 tag on the recycler
 * view records whether accomplished goals are shown, and every filter call reads it.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.ZoomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.actions.list.GoalsAdapter;
import app.actions.list.GoalsAdapter.GoalsFilter;
import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.calendar.ItemActionCallbacks;
import app.calendar.ui.LineIndicatorDecoration;
import app.listeners.SequenceListener;
import app.model.GoalItem;
import app.model.ProgressStats;
import entities.MenuOption;
import app.model.RoleItem;
import app.model2.Booking;
import app.model2.Trip;
import app.schedule.GoalView;
import app.schedule.RoleView;
import app.ads.AdItem;
import app.actions.rows.SectionItem;
import app.tasks.GoalSaveTask;
import app.tasks.RoleLoadTask;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTarget;

/**
 * Fragment that shows the goals of a role in a horizontal recycler view, with tabs
 * that open the details of the centered goal, and supports reordering goals by drag and drop.
 */
public class ActionViewByGoalMainFragment extends Fragment implements RoleView, GoalView, ItemActionCallbacks, BottomMoreOptionsSheet.ItemSelectedListener {

    /**
     * Recycler View.
     */
    public RecyclerView goalRecyclerView;

    /**
     * Position of the selected goal in the recycler view.
     */
    public int selectedPosition = 0;

    /**
     * Container for the fragment of the selected goal.
     */
    public FrameLayout goalFrameContainer;
    /**
     * Snap helper that keeps one goal centered in the recycler view.
     */
    public LinearSnapHelper snapHelper;
    /**
     * Goals of the role.
     */
    public List<Booking> goals = new ArrayList<>();
    /**
     * Flag to only scroll to initial position once on first load.
     */
    public boolean initialScrollPending = true;
    /**
     * Intent data holder.
     */
    public Intent launchIntent;
    /**
     * Filter passed on to the goal fragment.
     */
    public String filter = "";
    /**
     * Unique role id.
     */
    public long roleId = 0;
    /**
     * Role name.
     */
    public String roleName;
    /**
     * Role Image Name.
     */
    public String roleImagePath;
    /**
     * Role label chip for recycler view.
     */
    public Chip roleNameChip;

    /**
     * Fragment view.
     */
    public View fragmentView;
    /**
     * Label shown when there are no goals.
     */
    public MaterialTextView noGoalsLabel;
    /**
     * Bottom app bar of the activity.
     */
    public AppBarLayout bottomAppBarLayout;
    /**
     * App bar of this fragment.
     */
    public AppBarLayout goalAppBar;
    /**
     * Today view button.
     */
    public MaterialButton todayViewButton;
    /**
     * Weekly timeline view button.
     */
    public MaterialButton weeklyTimelineButton;
    /**
     * Role goal view button.
     */
    public MaterialButton roleGoalButton;
    /**
     * Tab layout.
     */
    public TabLayout tabLayout;
    /**
     * Smart goal tab.
     */
    public View smartGoalTab;
    /**
     * Timeblock tab.
     */
    public View timeblockTab;
    /**
     * Task tab.
     */
    public View taskTab;
    /**
     * More Button.
     */
    public AppCompatImageButton moreButton;
    /**
     * Goal Recycler View Adapter.
     */
    public GoalsAdapter goalAdapter;
    /**
     * Add goal button.
     */
    public AppCompatImageButton addGoalButton;

    /**
     * The framework needs a no-argument constructor to recreate the fragment. Built this way,
     * launchIntent stays null, so onCreateView skips the list setup and shows the empty state.
     */
    public ActionViewByGoalMainFragment() {}

    /**
     * Applies the theme mode and retains this fragment across configuration changes.
     * @param bundle the savedInstanceState bundle, if applicable
     */
    @Override
    public final void onCreate(final Bundle bundle) {

        AppUtils.applyThemeMode();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());

        if (AppUtils.isInstalledForThreeWeeks()) {
            String plusSubscribed = preferences.getString("PLUS_SUBSCRIBED", "VALUE_ILLA");

            if (!"ILLA".equals(plusSubscribed) && !"VALUE_ILLA".equals(plusSubscribed)) {
                getActivity();
            }
        } else {
            getActivity();
        }

        super.onCreate(bundle);
        // A retained instance keeps goals, selectedPosition, initialScrollPending and the role
        // fields across configuration changes, while its view is rebuilt through onCreateView.
        setRetainInstance(true);


    }

    /**
     * Inflates the goal view of a role and wires up its tabs, list and buttons.
     * @param inflater The LayoutInflater object to inflate views with
     * @param container The parent ViewGroup that the fragment's UI attaches to
     * @param savedInstanceState Bundle with previous instance data, if recreating
     * @return The inflated view
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        fragmentView = inflater.inflate(R.layout.task_view_goal, container, false);
        CoordinatorLayout goalViewLayout = fragmentView.findViewById(R.id.actionViewByGoalLayout);

        roleNameChip = fragmentView.findViewById(R.id.role_name_chip);
        addGoalButton = fragmentView.findViewById(R.id.add_goal_btn);
        goalRecyclerView = fragmentView.findViewById(R.id.actionViewByGoalHorizontalRecyclerView);
        noGoalsLabel = fragmentView.findViewById(R.id.noGolesLabel);
        tabLayout = fragmentView.findViewById(R.id.tab_layout);
        // The TabLayout's first child holds one view per tab, so indexes 0 to 2 match tabs 0 to 2.
        // The tags set here are sent to the detail fragment as SELECTED_TAB.
        smartGoalTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
        tabLayout.getTabAt(0).setTag("SMART_GOAL_TAB");
        timeblockTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        tabLayout.getTabAt(1).setTag("TIMEBLOCK_TAB");
        taskTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
        tabLayout.getTabAt(2).setTag("TASK_TAB");
        // Clearing the selection makes the first selectTab call below fire onTabSelected instead
        // of onTabReselected, whose body is empty.
        tabLayout.selectTab(null, false);
        moreButton = fragmentView.findViewById(R.id.more_btn);

        goalFrameContainer = fragmentView.findViewById(R.id.actionViewByGoalFrameContainer);

        // Without extras, no tab listener, adapter or snap helper is set up and goals stays the
        // empty list, so the empty state below is shown.
        if (launchIntent != null && launchIntent.getExtras() != null) {
            Bundle bundle = launchIntent.getExtras();
            // The start position defaults to 0, the first goal. A value of -1 later skips the
            // initial scroll and tab choice.
            selectedPosition = bundle.getInt("viewPagerInitialPosition", 0);
            // Null when the extra is absent. The empty-state check below treats null like an empty
            // list.
            goals = (List<Booking>) bundle.getSerializable("goalDetailsList");
            filter = bundle.getString("filter");
            roleId = bundle.getLong("roleId");
            roleName = bundle.getString("roleName");
            roleImagePath = bundle.getString("roleImagePath");

            if (goals != null) {
                int numPages = goals.size();
            }

            // Listen for tab selection
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Show the details of the selected goal for the chosen tab
                    String goalId = "";
                    // Every lookup in this listener is bounds-checked against goals. With
                    // selectedPosition out of range, the ids, counts and names fall back to "", 0
                    // or null, and a detail fragment is still created. For example,
                    // selectedPosition 2 with two goals gives goalId "" and roleId 0.
                    goalId = selectedPosition >= 0 && selectedPosition < goals.size() ? String.valueOf(goals.get(selectedPosition).id) : "";
                    // A new detail fragment is built on every selection and gets this fragment as
                    // its constructor argument.
                    ActionViewByGoalFragment fragment = new ActionViewByGoalFragment(ActionViewByGoalMainFragment.this);
                    // The id is also stored in the detail fragment class's static goalId field,
                    // which all its instances share.
                    ActionViewByGoalFragment.goalId = goalId;
                    Bundle bundle = new Bundle();
                    bundle.putString("goalId", goalId);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = ActionViewByGoalMainFragment.this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    long data1 = selectedPosition >= 0 && selectedPosition <  goals.size()  ? goals.get(selectedPosition).id : 0;
                    // The selected goal's role replaces the fragment's role fields, which then
                    // feed the chip text and icon at the end of this listener.
                    roleId = selectedPosition >= 0 && selectedPosition < goals.size() ? goals.get(selectedPosition).roleId : 0;
                    roleName = selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).roleName : "";
                    roleImagePath = selectedPosition >= 0 && selectedPosition < goals.size() ? goals.get(selectedPosition).roleImagePath : null;

                    Bundle bundle1 = new Bundle();
                    bundle1.putLong("goalId", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).id : 0);
                    bundle1.putString("filter", filter);
                    // roomCount is sent as COMPLETED_ACTIONS and adultCount as TOTAL_ACTIONS, the
                    // same pair that updateGoalProgress writes.
                    bundle1.putInt("COMPLETED_ACTIONS", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).roomCount : 0);
                    bundle1.putInt("TOTAL_ACTIONS", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).adultCount : 0);
                    bundle1.putString("GOAL_NAME", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).name : "");
                    bundle1.putLong("roleId", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).roleId : 0);
                    bundle1.putString("ROLE_NAME", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).roleName : "");
                    bundle1.putString("SPECIFIC_GOAL", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).specificGoal : "");
                    bundle1.putString("MEASURABLE_GOAL", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).measurableGoal : "");
                    bundle1.putString("ACHIEVABLE_GOAL", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).achievableGoal : "");
                    bundle1.putString("RELEVANT_GOAL", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).relevantGoal : "");
                    bundle1.putString("TIMEBOUND_GOAL", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).timeboundGoal : "");
                    // The tab tag set in onCreateView tells the detail fragment which of the three
                    // tabs was chosen.
                    bundle1.putString("SELECTED_TAB", String.valueOf(tab.getTag()));
                    bundle1.putInt("IS_COMPLETED", selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).capacity : 0);
                    fragment.setArguments(bundle1);
                    // Gives a tag such as "42_fragment" for goal id 42, and "" when the position
                    // is out of range.
                    String fragmentTagIdentifier =  selectedPosition >=0 && selectedPosition < goals.size() ? new StringBuilder().append(goals.get(selectedPosition).id).append("_fragment").toString() : "";
                    // replace removes the fragments already in the container, so only one goal's
                    // details are shown at a time.
                    fragmentTransaction.replace(R.id.actionViewByGoalFrameContainer, fragment, fragmentTagIdentifier);

                    // Committing on a destroyed activity's fragment manager would throw, so in
                    // that case the transaction is dropped.
                    if (!ActionViewByGoalMainFragment.this.getActivity().isDestroyed()) fragmentTransaction.commit();

                    roleNameChip.setText(roleName);
                    updateChipIcon();
                    // After the first tab selection, later onCreateView runs on this retained
                    // instance skip the initial scroll and tab choice.
                    initialScrollPending = false;
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            if (goalRecyclerView != null) {

                // The adapter receives the goal list and the views it shows or hides. It is built
                // only when extras were present.
                goalAdapter = new GoalsAdapter(getActivity(), goals, noGoalsLabel, tabLayout, goalRecyclerView, goalFrameContainer);
                goalRecyclerView.setLayoutManager(new ZoomLinearLayoutManager(getActivity()));
                goalRecyclerView.setAdapter(goalAdapter);
                goalRecyclerView.setHasFixedSize(true);
                // The role id goes into the adapter's goalId field, which is set again from roleId
                // before each refilter in onActivityResult.
                goalAdapter.goalId = roleId;

                // Runs only on the first load with goals. The scroll is posted so it runs after
                // the list has laid out. A goal whose firstName is HEADLINE in any case has no
                // smart goal tab, so tab 1 is selected instead of tab 0. Because the listener is
                // already attached, this selection loads the detail fragment at once.
                if (initialScrollPending && !goals.isEmpty() && selectedPosition != -1) {
                    goalRecyclerView.post(() ->
                            goalRecyclerView.smoothScrollToPosition(selectedPosition)
                    );
                    String goalKey = selectedPosition >=0 && selectedPosition < goals.size() ? goals.get(selectedPosition).firstName : "";
                    if ("HEADLINE".equalsIgnoreCase(goalKey)) {
                        smartGoalTab.setVisibility(View.GONE);
                        tabLayout.selectTab(tabLayout.getTabAt(1), true);
                    } else {
                        smartGoalTab.setVisibility(View.VISIBLE);
                        tabLayout.selectTab(tabLayout.getTabAt(0), true);
                    }
                }

                snapHelper = new LinearSnapHelper();
                // The idle scroll listener and onResume later ask the snap helper which child sits
                // at the center.
                snapHelper.attachToRecyclerView(goalRecyclerView);

                goalAdapter.goalListener = new GoalsCallback(this);

                // This fragment is passed as the ItemActionCallbacks receiver, so the drag
                // callback's item actions come back to it.
                GoalDragCallback dragHandler = new GoalDragCallback(getActivity(), goalRecyclerView, this);
                ItemTouchHelper touchHelper = new ItemTouchHelper(dragHandler);
                touchHelper.attachToRecyclerView(goalRecyclerView);

                goalRecyclerView.addItemDecoration(new LineIndicatorDecoration());

                goalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Only the idle state is handled, so a fling updates the tabs and detail
                        // once, after it settles.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Get visible center item

                            View snappedView = snapHelper.findSnapView(
                                    recyclerView.getLayoutManager()
                            );

                            // NO_POSITION (-1), or any index past the end of goals, gives a null
                            // goal, and the listener then stops without touching the tabs.
                            int position = recyclerView.getChildAdapterPosition(snappedView);
                            Booking snappedGoal = position >= 0 && position < goals.size() ?goals.get(position): null;

                            if (snappedGoal == null) return;

                            // Clearing first makes the next selectTab fire onTabSelected even when
                            // the same tab stays chosen, so a newly snapped goal always reloads
                            // the detail fragment. selectedPosition must be set before that call
                            // because onTabSelected reads it.
                            tabLayout.selectTab(null, false);
                            selectedPosition = position;
                            String goalKey = snappedGoal.firstName;

                            // Update UI based on the snapped item
                            if ("HEADLINE".equalsIgnoreCase(goalKey)) {
                                tabLayout.selectTab(tabLayout.getTabAt(1), true);
                                smartGoalTab.setVisibility(View.GONE);
                            } else {
                                tabLayout.selectTab(tabLayout.getTabAt(0), true);
                                smartGoalTab.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }

        // Runs with or without extras. A null or empty goal list shows the empty label and hides
        // the tabs and the detail container.
        if (goals == null || goals.isEmpty()) {

            noGoalsLabel.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            if (goalFrameContainer != null) goalFrameContainer.setVisibility(View.GONE);

        } else {

            noGoalsLabel.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            if (goalFrameContainer != null) goalFrameContainer.setVisibility(View.VISIBLE);
        }

        // Without extras roleName is null. When the initial tab selection has fired, it already
        // holds the selected goal's role name.
        roleNameChip.setText(roleName);
        updateChipIcon();

        // Opens the role editor for the current roleId as a dialog on the activity's fragment
        // manager.
        roleNameChip.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("roleId", roleId);
            AddRoleFragment addRoleFragmentCompat= new AddRoleFragment();
            addRoleFragmentCompat.setArguments(bundle);
            addRoleFragmentCompat.show(getActivity().getSupportFragmentManager(), "AddRoleFragment");
        });

        addGoalButton.setOnClickListener(v -> {

            // roleDetails joins roleId and the chip's current text around the fixed separator
            // literal, so the goal dialog receives both in one string.
            String roleData = roleId+""+"#@708090123"+roleNameChip.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putLong("goalId", 0);
            bundle.putString("roleDetails", roleData);
            AddGoalFragment addGoalFragmentCompat= new AddGoalFragment();
            addGoalFragmentCompat.setArguments(bundle);
            addGoalFragmentCompat.show(getActivity().getSupportFragmentManager(), "AddGoalFragment");
        });

        MaterialButtonToggleGroup toggleButtonGroup = fragmentView.findViewById(R.id.dayview_toggles);
        roleGoalButton = fragmentView.findViewById(R.id.role_goal_btn);
        // The check is made before the listener below is added, so it marks this view's button as
        // selected without calling initViews.
        toggleButtonGroup.check(R.id.role_goal_btn);
        roleGoalButton.addOnCheckedChangeListener((MaterialButton button, boolean isChecked) -> {
        if (isChecked && getActivity() != null && getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).initViews();
        }
        });

        // If the role drawer's close button is tagged OPEN, the drawer is closed as this view
        // opens. Later taps on that button close it as well.
        FloatingActionButton fab = getActivity().findViewById(R.id.drawer_layout_close_fab);
        if (fab.getTag(R.id.ID) != null && "OPEN".equals(fab.getTag(R.id.ID))) {
            ((DashboardActivity) getActivity()).closeRoleDrawer(false, 0);
        }
        fab.setOnClickListener(v -> {

            if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                ((DashboardActivity) getActivity()).closeRoleDrawer(false, 0);
            }

        });

        bottomAppBarLayout = getActivity().findViewById(R.id.bottom_app_bar_layout);
        goalAppBar = fragmentView.findViewById(R.id.actionViewByGoalAppbar);
        NestedScrollView mainNestedScrollView = fragmentView.findViewById(R.id.nestedScrollView);
        todayViewButton = fragmentView.findViewById(R.id.today_view_btn);
        weeklyTimelineButton = fragmentView.findViewById(R.id.weekly_timeline_btn);
        roleGoalButton = fragmentView.findViewById(R.id.role_goal_btn);

        // Acts only while the app bar is scrolled up, that is with a negative offset.
        // getLocalVisibleRect refills rect and returns whether any part of the toggle layout is on
        // screen, and that result expands or collapses the bottom app bar.
        goalAppBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset < 0) {
                    // Only update when actually scrolled
                    View v = fragmentView.findViewById(R.id.dayview_toggles_layout);
                    Rect rect = new Rect();
                    v.findViewById(R.id.dot2).getHitRect(rect);
                    boolean isVisible = v.getLocalVisibleRect(rect);
                    bottomAppBarLayout.setExpanded(isVisible, true);
                }

            }
        });

        todayViewButton.addOnCheckedChangeListener((MaterialButton button, boolean isChecked) -> {
            if (isChecked && getActivity() instanceof DashboardActivity) {
                ((DashboardActivity) getActivity()).showDefaultDayView(false);
                ((DashboardActivity) getActivity()).pendingRoleId = 0;
            }
        });

        // Choosing the weekly timeline runs an app update check and then replaces the activity's
        // whole frame_container, this fragment included, with a ScheduleFragment.
        weeklyTimelineButton.addOnCheckedChangeListener((MaterialButton button, boolean isChecked) -> {
            if (isChecked) {
                ((DashboardActivity) getActivity()).pendingRoleId = 0;
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getActivity());
                AppUtils.checkForAppUpdate(getActivity(), appUpdateManager, getActivity());
                ScheduleFragment scheduleFragment = new ScheduleFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Set the schedule fragment to be displayed
                fragmentTransaction.replace(R.id.frame_container, scheduleFragment, null);
                // Display the fragment
                if (!getActivity().isDestroyed()) fragmentTransaction.commit();
            }
        });


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        // Defaults to true, so a missing key means the goal list tour has not been shown yet.
        boolean firstubstemKey = prefs.getBoolean("first_time_goal_list", true);
        if (firstubstemKey) {

            // Delay for transition to complete
            new Handler().postDelayed(() -> {
                if (fragmentView != null) {

                    TapTargetSequence revealSequence = new TapTargetSequence(this.getActivity());

                    TapTarget goalTooltip = TapTarget.forView(
                            goalRecyclerView, getString(R.string.goal_description_label).toUpperCase(), getString(R.string.goal_description_desc));

                    goalTooltip.outerCircleColor(R.color.colorPrimaryDark);
                    goalTooltip.outerCircleAlpha(1.0f);
                    goalTooltip.targetCircleColor(R.color.viewBackground);
                    goalTooltip.titleTextSize(17);
                    goalTooltip.titleTextColor(R.color.selection_yellow_dark);
                    goalTooltip.descriptionTextSize(17);
                    goalTooltip.descriptionTextColor(R.color.colorWhite);
                    goalTooltip.textTypeface(Typeface.SANS_SERIF);
                    goalTooltip.dimColor(R.color.colorTrueBlack);
                    goalTooltip.drawShadow(true);
                    goalTooltip.cancelable(true);
                    goalTooltip.tintTarget(false);
                    goalTooltip.transparentTarget(true);
                    goalTooltip.targetRadius(120);

                    TapTarget[] goalTooltips = new TapTarget[]{goalTooltip};

                    revealSequence.targets(goalTooltips);

                    revealSequence.listener(new SequenceListener());

                    revealSequence.start();
                }
            }, 300);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("first_time_goal_list", false);
            // commit writes synchronously, so the flag is stored before the delayed tour starts.
            prefsEditor.commit();
        }

        // Each new view starts with accomplished goals hidden (tag 0). This tag is the only record
        // of that choice, and it is read back as a string and parsed.
        goalRecyclerView.setTag(R.id.SHOW_COMPLETED, 0);
        moreButton.setOnClickListener(v -> {

            // Load bottom sheet with the goal list options
            List<MenuOption> bottomSheetItems = new ArrayList<>();

            MenuOption showAccomplishedGoals = new MenuOption();
            showAccomplishedGoals.groupId = R.id.goalview_bottom_options_menu_grp1;
            showAccomplishedGoals.order = 1;
            showAccomplishedGoals.itemId = R.id.goalview_bottom_options_menu_show_completed;
            // With tag 0 the item offers to show accomplished goals and uses the visible icon.
            // With tag 1 it offers to hide them.
            showAccomplishedGoals.iconRes = goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null &&
                    Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 0 ? R.drawable.ic_visible : R.drawable.ic_visible_hide;
            showAccomplishedGoals.title = goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null &&
                    Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 0 ?
                    getString(R.string.show_accomplished_goals_label) : getString(R.string.hide_accomplished_goals_label);
            showAccomplishedGoals.selected = false;
            bottomSheetItems.add(showAccomplishedGoals);

            BottomMoreOptionsSheet bottomSheet = new BottomMoreOptionsSheet(ActionViewByGoalMainFragment.this, bottomSheetItems);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // An old sheet under the same tag is removed first, so repeated taps don't stack
            // sheets. This fragment is passed as the sheet's listener, and its onItemSelected
            // handles the toggle.
            Fragment prev = fragmentManager.findFragmentByTag("goalview_bottom_menu");
            if (prev != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(prev);
                fragmentTransaction.commit();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(bottomSheet, "goalview_bottom_menu");
            fragmentTransaction.commit();

        });

        return fragmentView;
    }

    /**
     * Shows the role image on the role chip, or a default icon when it cannot be loaded.
     */
    public final void updateChipIcon() {

        // Resolution order: a drawable resolved from roleImagePath wins. Otherwise the literal
        // DEFAULT, in any case, gives the supervisor icon, and anything else, null included, gives
        // the default image. For example, "default" that doesn't resolve shows the supervisor
        // icon.
        Drawable iconDrawable = AppUtils.resolveIconDrawable(roleImagePath, AppUtils.parseColorOrDefault(getActivity(), null));

        if (iconDrawable != null) {
            roleNameChip.setChipIcon(iconDrawable);
        } else if ("DEFAULT".equalsIgnoreCase(roleImagePath)) {
            roleNameChip.setChipIconResource(R.drawable.ic_supervisor_account);
        } else {
            roleNameChip.setChipIconResource(R.drawable.ic_default_image);
        }
    }

    /**
     * Updates the action counts of the goal with the given id.
     * @param goalKey the goal id
     * @param requiredToAccomplishQuantity the total actions
     * @param accomplishedQuantity the completed actions
     * @param requiredToAccomplishCompletedQuantity the int
     * @param accomplishedCompletedQuantity the int
     */
    public final void updateGoalProgress(String goalKey, int requiredToAccomplishQuantity, int accomplishedQuantity, int requiredToAccomplishCompletedQuantity, int accomplishedCompletedQuantity) {
        // A non-numeric goalKey makes Long.parseLong throw NumberFormatException, which is caught,
        // printed and sent to Crashlytics. A null or empty key does nothing.
        try {

            if (goalKey != null && !goalKey.isEmpty()) {
                // A linear search by id. Only the first match is updated and redrawn, and an
                // unknown id leaves the list unchanged.
                for (int i = 0; i < goals.size(); i++) {
                    Booking action = goals.get(i);
                    if (action instanceof Booking) {

                        if (((Booking) action).id == Long.parseLong(goalKey)) {

                            // adultCount holds the total and roomCount the completed count, the
                            // pair that onTabSelected sends. discountRate is derived from them by
                            // AppUtils.percentage.
                            goals.get(i).adultCount = requiredToAccomplishQuantity;
                            goals.get(i).roomCount = accomplishedQuantity;
                            goals.get(i).childCount = requiredToAccomplishCompletedQuantity;
                            goals.get(i).infantCount = accomplishedCompletedQuantity;

                            goals.get(i).discountRate = AppUtils.percentage(requiredToAccomplishQuantity, accomplishedQuantity);

                            goalAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The role and goal view callbacks with empty bodies ignore their events on this screen.
     */
    @Override
    public void updateRoleGoalRecyclerAdapter(List<ListItem> actingGoalsUsing) {}

    @Override
    public void updateRoleGoalRecyclerAdapterForOperationType(long role_id, long total_goals, String operation, List<ListItem> goalSegments, Trip.Segment listItem) {}

    public void onDismissed() {}

    @Override
    public void showAddGoalsResults(String filter, long roleId, long position) {}

    @Override
    public void showAddPRolesResults(String filter, long roleId, long position) {}

    @Override
    public void showGoalDeleted(long role_id, long goal_id, long position) {}

    @Override
    public void showRoleIncomplete(long role_id, long roleId) {}

    @Override
    public void showGoalUnAccomplished(long role_id, long goalId, long position) {}

    @Override
    public void showRoleCompleted(long role_id, long roleId) {}

    @Override
    public void showGoalAccomplished(long role_id, long goal_id, long position) {}

    @Override
    public void populateActiveGoalsMap(GoalItem goalItem) {
    }

    @Override
    public void showRoleDeleted(long role_id, long roleId) {}

    @Override
    public void showGoalDetails(long goal_id, String goalName, String specific_goal,
                                String measurable_goal, String achievable_goal,
                                String relevant_goal, String content, String timebound_goal,
                                long role_id, String images,
                                String goalImageName, int is_completed, int part_of_day_id) {

    }

    @Override
    public void showRoleDetails(long role_id, String role_name, String role_image_path,
                                String role_image_name, int is_active) {


        // The chip stores the role id, active flag and image name as tags. roleImagePath takes
        // role_image_name, so later updateChipIcon calls resolve that name.
        roleNameChip.setTag(role_id);
        roleId = role_id;
        roleName = role_name;
        roleImagePath = role_image_name;
        roleNameChip.setTag(R.id.IS_ACTIVE, is_active);
        roleNameChip.setText(role_name);
        roleNameChip.setTag(R.id.ROLE_IMAGE_PATH, role_image_name);

        // Active roles (is_active 1) get a filled chip in the icon color. Any other value gives a
        // transparent chip with a dark blue icon tint.
        if (is_active == 1) {
            roleNameChip.setChipBackgroundColor(getActivity().getResources().getColorStateList(R.color.icon_color));
            roleNameChip.setChipIconTint(getActivity().getResources().getColorStateList(R.color.icon_color));
        } else {
            roleNameChip.setChipBackgroundColor(getActivity().getResources().getColorStateList(R.color.colorTransparent));
            roleNameChip.setChipIconTint(getActivity().getResources().getColorStateList(R.color.colorBlueDark));
        }

        // A null or blank image name leaves the current chip icon in place. Only the exact DEFAULT
        // skips resolution. Other case forms still reach the case-insensitive fallback below if
        // they don't resolve.
        if (role_image_name != null && !role_image_name.trim().isEmpty()) {

            if ("DEFAULT".equals(role_image_name)) {
                roleNameChip.setChipIconResource(R.drawable.ic_supervisor_account);
            } else {


                Drawable iconDrawable = AppUtils.resolveIconDrawable(role_image_name, AppUtils.parseColorOrDefault(getActivity(), null));

                if (iconDrawable != null) {
                    roleNameChip.setChipIcon(iconDrawable);
                } else if ("DEFAULT".equalsIgnoreCase(role_image_name)) {
                    roleNameChip.setChipIconResource(R.drawable.ic_supervisor_account);
                } else {
                    roleNameChip.setChipIconResource(R.drawable.ic_default_image);
                }

            }
        }
    }

    @Override
    public void onItemRemoved(int position) {}

    @Override
    public void onItemSwiped(int position) {}

    @Override
    public boolean onItemLongClick(final RecyclerView recyclerView, final int fromPosition, final int position) {

        // Source and destination are read from the adapter's list. A goal can't be dragged onto a
        // section or ad row, and every other move is left to the adapter's onItemMove, whose
        // result is returned.
        Object source = goalAdapter.goals.get(fromPosition);
        Object destination = goalAdapter.goals.get(position);
        // Prevent dragging a goal onto an item that is not a goal
        if (source instanceof Booking &&
                !(destination instanceof Booking)) {
            return false;
        }
        return goalAdapter.onItemMove(fromPosition, position);
    }

    @Override
    public boolean onItemClick(final RecyclerView recyclerView, final int fromPosition, final int position) {

        // Negative positions end the call with true and change nothing.
        if (fromPosition < 0 || position < 0) return true;

        Object destination = goalAdapter.goals.get(position);
        Object source = goalAdapter.goals.get(fromPosition);

        // Destination class Check.
        if (destination instanceof Booking) {

            // Source class Check.
            if (source instanceof Booking) {

                // Moving up
                if (position < fromPosition) {

                    // Moving up walks adjacent pairs from the drop index toward the start index,
                    // stepping one further past a section row. i advances only inside the end
                    // expression, so the loop relies on that ++i to end. Each pair with different
                    // position values swaps them. For example, positions 10, 20, 30 at indexes 1
                    // to 3 become 20, 30, 10.
                    for (int i = position; i < fromPosition;) {

                        int start = goalAdapter.getItem(i) instanceof SectionItem ? i + 1 : i;
                        int end = goalAdapter.getItem(++i) instanceof SectionItem ? i + 1 : i;

                        // Pairs where either row is null or not a goal are passed over.
                        if (goalAdapter.getItem(end) != null && goalAdapter.getItem(start) != null) {

                            if (goalAdapter.getItem(end) instanceof Booking &&
                                    goalAdapter.getItem(start) instanceof Booking) {

                                Booking previousItem = ((Booking) goalAdapter.getItem(start));
                                Booking actionItem = ((Booking) goalAdapter.getItem(end));

                                // Pairs with equal position values are neither swapped nor saved.
                                if (previousItem.position != actionItem.position) {
                                    int previousItemPosition = previousItem.position;
                                    previousItem.position = actionItem.position;
                                    actionItem.position = previousItemPosition;
                                    // Each swap is saved on its own with the UPDATE_DRAG_POSITIONS
                                    // operation, naming the two goal ids. A move across n rows can
                                    // therefore start up to n save tasks, which execute runs one
                                    // after another.
                                    GoalSaveTask goalSaveTask = new GoalSaveTask(getActivity(), false, null);
                                    GoalItem goalItem = new GoalItem();
                                    goalItem.id = previousItem.id;
                                    goalItem.targetId = actionItem.id;
                                    goalItem.operation = "UPDATE_DRAG_POSITIONS";
                                    goalSaveTask.execute(goalItem);

                                    // Scroll after the RecyclerView finishes layout
                                    goalRecyclerView.post(() ->
                                            goalRecyclerView.smoothScrollToPosition(fromPosition)
                                    );

                                }
                            }
                        }
                    }

                } else { // Moving down


                    // Mirrors the upward walk: pairs run from the drop index down toward the
                    // start, stepping one lower past a section row, and --i in the end expression
                    // moves the loop. For positions 10, 20, 30 at indexes 1 to 3 and a drag from 1
                    // to 3, the pairs (3,2) and (2,1) give 30, 10, 20.
                    for (int i = position; i > fromPosition; ) {

                        int start = goalAdapter.getItem(i) instanceof SectionItem ? i - 1 : i;
                        int end = goalAdapter.getItem(--i) instanceof SectionItem ? i - 1 : i;

                        if (goalAdapter.getItem(end) != null && goalAdapter.getItem(start) != null) {

                            if (goalAdapter.getItem(end) instanceof Booking && goalAdapter.getItem(start) instanceof Booking) {

                                Booking previousItem = ((Booking) goalAdapter.getItem(start));
                                Booking actionItem = ((Booking) goalAdapter.getItem(end));

                                if (previousItem.position != actionItem.position) {

                                    int previousItemPosition = previousItem.position;
                                    previousItem.position = actionItem.position;
                                    actionItem.position = previousItemPosition;

                                    GoalSaveTask goalSaveTask = new GoalSaveTask(getActivity(), false, null);
                                    GoalItem goalItem = new GoalItem();
                                    goalItem.id = previousItem.id;
                                    goalItem.targetId = actionItem.id;
                                    goalItem.operation = "UPDATE_DRAG_POSITIONS";
                                    goalSaveTask.execute(goalItem);

                                    goalRecyclerView.post(() ->
                                            goalRecyclerView.smoothScrollToPosition(fromPosition)
                                    );

                                }
                            }
                        }
                    }
                }

            } else if (!(source instanceof SectionItem)) {
                // A drag onto a goal from a row that is neither a goal nor a section is refused.
                // From a section row it is accepted.
                return false;
            }

        } else if (destination instanceof SectionItem ||
                destination instanceof AdItem) {
            // Drops onto a section or ad row are refused. Any other destination type returns true.
            return false;
        }

        // Goal onto goal returns true even when no pair was swapped.
        return true;
    }

    @Override
    public void onTagClick(String tagName, int tagId) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 4:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long retrieved_id = data.getLongExtra("GOAL_SAVED_FLAG", 0);
                    if (retrieved_id > 0) {
                        goalAdapter.goalId = roleId;
                        // The current tag picks the filter to re-apply, so the refreshed list
                        // keeps the shown or hidden choice. A missing tag means no refilter.
                        if (goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null &&
                                Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 0) {
                            new GoalsFilter(goalAdapter).filter("SHOW_INCOMPLETED_GOALS");
                        } else if (goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null && Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 1) {
                            new GoalsFilter(goalAdapter).filter("SHOW_COMPLETED_GOALS");
                        }
                    }
                }
                break;

            case 2:

                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getLongExtra("ROLE_SAVED_FLAG", 0) > 0) {

                    // The role is reloaded by id on the thread pool, with this fragment passed as
                    // the task's view.
                    RoleLoadTask roleLoadTask = new RoleLoadTask(getActivity(), false, this);
                    app.model.ListItem roleItem = new app.model.ListItem();
                    roleItem.id = roleId;
                    roleItem.action = "LOAD_ROLE_BY_ID";
                    roleLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roleItem);

                } else if (resultCode == Activity.RESULT_OK && data != null
                        && data.getLongExtra("ROLE_REMOVED_FLAG", 0) > 0
                        && getActivity() instanceof DashboardActivity) {

                    // Show the day view when the role is deleted from this fragment
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    activity.showDefaultDayView(false);

                }

                break;

            case 5:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Case 5 first handles a saved goal as case 4 does, then checks the same
                    // result for a removed goal. Both blocks can run for one result.
                    long retrieved_id = data.getLongExtra("GOAL_SAVED_FLAG", 0);
                    if (retrieved_id > 0) {
                        goalAdapter.goalId = roleId;
                        if (goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null &&
                                Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 0) {
                            new GoalsFilter(goalAdapter).filter("SHOW_INCOMPLETED_GOALS");
                        } else if (goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null && Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 1) {
                            new GoalsFilter(goalAdapter).filter("SHOW_COMPLETED_GOALS");
                        }
                    }
                }

                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The removal flag defaults to -1, so only a positive value triggers removal.
                    // The goal is matched by goalId in the adapter's list, not in this fragment's
                    // goals.
                    long retrieved_id = data.getLongExtra("GOAL_REMOVED_FLAG", -1);
                    if (retrieved_id > 0) {
                        long deletedRoleId = data.getLongExtra("roleId", -1);
                        long deletedGoalId = data.getLongExtra("goalId", -1);
                        if (deletedGoalId > 0) {
                            // Find the index of the goal in the adapter's list
                            int indexToRemove = -1;
                            for (int i = 0; i < goalAdapter.goals.size(); i++) {
                                if (goalAdapter.goals.get(i).id == deletedGoalId) {
                                    indexToRemove = i;
                                    break;
                                }
                            }

                            // An id that isn't found leaves the index at -1 and removes nothing,
                            // but the empty-state check still runs.
                            if (indexToRemove != -1 && indexToRemove < goalAdapter.getItemCount()) {
                                // Remove from underlying data set
                                goalAdapter.remove(indexToRemove);
                                // Notify adapter of removal
                                goalAdapter.notifyItemRemoved(indexToRemove);

                            }
                            // Without goals left the page shows its empty state, as on a first load.
                            if (goalAdapter.goals.isEmpty()) {
                                noGoalsLabel.setVisibility(View.VISIBLE);
                                tabLayout.setVisibility(View.GONE);
                                if (goalFrameContainer != null) goalFrameContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            default:
                // Any other request code is forwarded only to a visible fragment in the detail
                // container. A hidden or absent one doesn't get it.
                Fragment activeFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.actionViewByGoalFrameContainer);
                if (activeFragment != null && activeFragment.isVisible()) {
                    activeFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }

        // super runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemSelected(MenuItem menuItem) {

        if (menuItem != null) {

            // Flips the tag between 0 and 1 and applies the matching filter. From 0, accomplished
            // goals are shown and the tag becomes 1. From 1, they are hidden again and the tag
            // becomes 0. A null or other tag value changes nothing.
            if (menuItem.getItemId() == R.id.goalview_bottom_options_menu_show_completed) {
                if (goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null &&
                        Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 0) {
                    new GoalsFilter(goalAdapter).filter("SHOW_COMPLETED_GOALS");
                    goalRecyclerView.setTag(R.id.SHOW_COMPLETED, 1);
                } else if (goalRecyclerView.getTag(R.id.SHOW_COMPLETED) != null &&
                        Integer.valueOf(goalRecyclerView.getTag(R.id.SHOW_COMPLETED).toString()) == 1) {
                    new GoalsFilter(goalAdapter).filter("SHOW_INCOMPLETED_GOALS");
                    goalRecyclerView.setTag(R.id.SHOW_COMPLETED, 0);
                }
            }
        }
    }

    @Override
    public void onPageChanged(int newPosition) {}

    /**
     * Constructor that keeps the intent whose extras fill the view.
     * @param intent the launch intent
     */
    public ActionViewByGoalMainFragment(Intent intent) {
        // onCreateView reads this intent's extras. Without them the list, tabs and drag handling
        // are not set up.
        this.launchIntent = intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ensure item is properly aligned when returning
        if (goalRecyclerView != null && snapHelper != null) {
            // Both fields are null until an onCreateView with extras. Scrolling the centered goal
            // to offset 0 puts its start edge at the list's start.
            View snappedView = snapHelper.findSnapView(
                    goalRecyclerView.getLayoutManager());
            int position = goalRecyclerView.getChildAdapterPosition(snappedView);

            ((LinearLayoutManager) goalRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public boolean isExpanded(int position) {
        return false;
    }

    @Override
    public void onRefresh() {}

    /**
     * The goals adapter's listener: goal cards and tabs reach this fragment through host.
     */
    public static final class GoalsCallback implements GoalsAdapter.GoalsListener {
        /**
         * Holds the fragment so the adapter's listener can call back into it.
         */
        public final ActionViewByGoalMainFragment host;

        public GoalsCallback(ActionViewByGoalMainFragment host) {
            this.host = host;
        }
    }

}
