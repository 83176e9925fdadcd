/*
 * Shows one week of day cards in a horizontal, page-snapping list kept in step with a week picker,
 * plus a side drawer listing the tasks of a role/goal chosen in a searchable dialog. onCreateView
 * wires the views and starts a START_DAY_OF_WEEK config load; showAppConfigServiceResults then
 * fixes startDate and endDate, configures the picker and builds the cards. Every week change goes
 * through setCurrentWeek, which resets the range, reloads the drawer list and rebuilds the cards.
 * Background load tasks are given this fragment, and the interface methods that receive their
 * lists merge them into the card, drawer and dialog adapters. State shared across methods includes
 * the week dates, currentGoalId (kept in preferences across pauses) and the drawer state held in
 * the opener button's R.id.ID tag.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.horizontalweekpicker.MonthView;
import io.torlatia.effectiveone.horizontalweekpicker.WeekPickerTimeline;

import app.actions.list.DashboardAdapter;
import app.actions.list.ListItem;
import app.actions.list.RoleGoalSearchAdapter;
import app.actions.list.RoleGoalSearchAdapter.SearchFilter;
import app.actions.list.ScheduleAdapter;
import app.actions.list.TasksByGoalsAdapter;
import org.joda.time.DateTime;
import app.schedule.ActionCallbacks;
import app.schedule.EventCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.model.BackupArchive;
import app.model.EventRecord;
import app.model.GoalItem;
import entities.MenuOption;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.listeners.ScheduleClickListener;
import app.listeners.SequenceListener;
import androidx.core.text.HtmlCompat;
import app.calendar.CalendarActions;
import app.calendar.EmptyStateObserver;
import app.calendar.PlaybackCallbacks;
import app.model2.Section;
import app.model2.Tour;
import app.model2.TreeNode;
import app.model2.Trip;
import androidx.core.app.ActivityOptionsCompat;
import app.calendar.ui.OverscrollTouchListener;
import app.schedule.ScheduleParam;
import app.sync.SyncPayload;
import app.tasks.ActionLoadTask;
import app.tasks.ActivityLogLoadTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.GoalLoadTask;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTarget;
import app.bootstrap.AppUtils;
import utils.BackupRestoreStep;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.ScheduleDragListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Serves as the callback target for many interfaces at once: the load tasks, adapters, drag
 * listener and bottom sheets it creates are handed this fragment, and many of the interface
 * methods near the end of the class are left empty.
 */
public class ScheduleFragment extends Fragment
        implements TimeblockView, GoalView, ActionCallbacks, CalendarActions, DelayedShimmerLayout.ShimmerListener,
        EventCallbacks, BackupRestoreStep.ScheduleCallbacks, PlaybackCallbacks, BottomMoreOptionsSheet.ItemSelectedListener {

    public static final int DEFAULT_OFFSET = 0;
    public MaterialTextView weekText;
    public View rootView;
    public WeekPickerTimeline weekPickerTimeline;
    /**
     * First day of the displayed week, set from saved state, intent extras, the START_DAY_OF_WEEK
     * config result or setCurrentWeek, which stores the caller's Calendar itself rather than a
     * copy.
     */
    public Calendar startDate;
    /**
     * Last day of the displayed week, startDate plus six days; its toString text also keys the set
     * of goal ids saved in default preferences by onRange.
     */
    public Calendar endDate;
    /**
     * Week start used to position the picker in showAppConfigServiceResults; restored from state
     * or extras, otherwise cloned from startDate there.
     */
    public Calendar startDateForCalc;
    public FloatingActionButton drawerOpenerFab;
    public NestedScrollView noActionsView;
    /**
     * Shimmer shown while the drawer list loads; its hide and show callbacks re-run the list's
     * empty-state check.
     */
    public DelayedShimmerLayout shimmerLayout;
    public RecyclerView taskByGoalRecyclerView;
    public EmptyStateObserver listScrollObserver;
    public RecyclerView scheduleRecyclerView;
    /**
     * Rebuilt by each setupScheduleCards call; its items are the day Sections, found by date
     * through findDayPosition.
     */
    public ScheduleAdapter scheduleCardAdapter;
    public AppBarLayout bottomAppBarLayout;
    /**
     * Shared field: setupScheduleCards stores the card list's helper here and showRoleGoalDialog
     * later replaces it with the dialog list's helper.
     */
    public OverscrollTouchListener scheduleScrollHelper;
    public AppCompatImageButton taskByGoalButton;
    public Chip currentDayChip;
    /**
     * Year, month and day of the week start the picker is moved to after its 700 ms delays;
     * written only in showAppConfigServiceResults.
     */
    public int currentYear;
    public int currentMonth;
    public int currentDay;
    public ScheduleDragListener dragListener;
    public Context context;
    /**
     * Goal whose tasks the drawer lists; -1 means none chosen yet, which makes onCreateView and
     * the config callback load goal 0. Saved by onPause and restored in onCreate.
     */
    public long currentGoalId = -1L;
    public FloatingActionButton addFab;
    public RelativeLayout transparentLayoutFront;
    public FrameLayout drawerLayout;
    public MaterialTextView roleGoalSelectedText;
    public CoordinatorLayout mainLayout;

    public RelativeLayout weekLayout;
    /**
     * Read from the first_time_schedule_fragment preference; true triggers the one-time tutorial
     * in onCreateView.
     */
    public boolean isFirstTime = true;
    /**
     * First-weekday code from the app config; null until showAppConfigServiceResults runs, and
     * loadNextWeek and loadPreviousWeek parse it.
     */
    public String startDayOfWeekValue;
    /**
     * One snap helper shared by the card list, the drag listener and every lookup of the current
     * card through findSnapView.
     */
    public androidx.recyclerview.widget.PagerSnapHelper snapHelper;

    public EditText roleGoalSearchEdit;
    /**
     * Adapter of the search dialog's list; nulled by onRange so the next dialog builds a fresh
     * one.
     */
    public RoleGoalSearchAdapter roleGoalAdapter;
    /**
     * Role/goal tree for the selection dialog, set by updateRoleGoalRecyclerAdapter with a
     * favourites entry at index 0; loadActionsForGoal requests it when empty.
     */
    public List<ListItem> roleGoalList = new ArrayList<>();
    public AppCompatImageView searchClearButton;
    public RecyclerView roleGoalRecyclerView;
    /**
     * Drawer task list adapter, created once by loadActionsForGoal and filled by the update
     * callbacks.
     */
    public TasksByGoalsAdapter actionListAdapter;
    /**
     * Created anew by each showRoleGoalDialog call and dismissed in onRange.
     */
    public androidx.appcompat.app.AlertDialog roleGoalDialog;
    /**
     * Debounce timer for the search field; ScheduleSearchTextWatcher cancels it on each edit and
     * replaces it.
     */
    public Timer searchTimer = new Timer();
    /**
     * Built in setCurrentWeek only when the selected picker day precedes the previous week's
     * start; ended in onDestroy.
     */
    public BillingClient billingClient;

    /**
     * Receives the day picked in WeekCalendarBottomSheet, which onMonthSelected creates with this
     * handler. The Calendar under dateSelectedLocal is selected in the picker and then becomes
     * startDate itself through setCurrentWeek, so the week shown starts on that day, not on the
     * configured first weekday.
     */
    public Handler dateSelectedHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            Calendar localCalendar = (Calendar) bundle.getSerializable("dateSelectedLocal");

            // A message without that entry is ignored.
            if (localCalendar != null) {
                weekPickerTimeline.selectDate(localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH),
                        localCalendar.get(Calendar.DATE), true, true);

                setCurrentWeek(localCalendar);
            }
        }
    };

    /**
     * Static so the search watcher and its runnable can reach it through the fragment. Does
     * nothing while roleGoalAdapter is null, which holds before the dialog first opens and after
     * onRange clears it; each call builds a new SearchFilter.
     */
    public static void filterRoleGoalList(ScheduleFragment fragment, String s) {
        RoleGoalSearchAdapter roleGoalAdapter = fragment.roleGoalAdapter;
        if (roleGoalAdapter != null) {
            SearchFilter filter = roleGoalAdapter.new SearchFilter();
            filter.filter(s);
        }
    }

    /**
     * Closes the task drawer. The R.id.ID tag on drawerOpenerFab is the drawer state read by
     * openDrawer's click toggle, loadActionsForGoal, refreshActionOverviews and onItemLongClick,
     * so it must hold OPEN or CLOSED.
     */
    public final void collapseDrawer() {

        drawerOpenerFab.setVisibility(View.VISIBLE);
        drawerOpenerFab.setTag(R.id.ID, "CLOSED");
        taskByGoalButton.setVisibility(View.GONE);

        // Closed, the opener sits at bottom-start with the right-rounded shape; openDrawer moves
        // it to bottom-end.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) drawerOpenerFab.getLayoutParams();
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        drawerOpenerFab.setLayoutParams(layoutParams);

        ShapeAppearanceModel shapeAppearanceModelExpand =
                ShapeAppearanceModel.builder(getActivity(), R.style.rightshapeAppearanceRounded,
                        0).build();
        drawerOpenerFab.setShapeAppearanceModel(shapeAppearanceModelExpand);

        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        slideTransition.setDuration(300L);
        // The delayed transition animates layout changes made after this call, so the icon and
        // visibility changes below must stay after it to slide over 300 ms.
        TransitionManager.beginDelayedTransition(drawerLayout, slideTransition);

        // The BACKGROUND_COLOR tag picks the white icon variant; the tag is cleared right after,
        // so the next close uses the plain icon unless something sets the tag again.
        if (drawerOpenerFab.getTag(R.id.BACKGROUND_COLOR) != null) {
            drawerOpenerFab.setImageResource(R.drawable.ic_assignment_white);
        } else {
            drawerOpenerFab.setImageResource(R.drawable.ic_assignment);
        }

        drawerOpenerFab.setTag(R.id.BACKGROUND_COLOR, null);
        drawerLayout.setVisibility(View.GONE);
        taskByGoalRecyclerView.setVisibility(View.GONE);

    }

    /**
     * Returns the title of the first top-level item that has a Tour child with this id, or null
     * when the list is null or no child matches. Example: Health holding tour 3 and Work holding
     * tour 7, searched with id 7, returns Work. Each top-level item is cast to TreeNode for its
     * title.
     */
    public final String findGoalNameById(List<ListItem> treeNodeList, long id) {
        String goalName = null;
        boolean goalFound = false;
        if (treeNodeList != null) {
            for (int i = 0; i < treeNodeList.size(); i++) {
                // goalFound ends the outer loop after the inner break.
                if (goalFound) {
                    break;
                } else {
                    for (int j = 0; j < treeNodeList.get(i).getChildren().size(); j++) {
                        if (treeNodeList.get(i).getChildren().get(j) instanceof Tour &&
                                ((Tour) treeNodeList.get(i).getChildren().get(j)).id == id) {
                            goalName = ((TreeNode) treeNodeList.get(i)).title;
                            goalFound = true;
                            break;
                        }
                    }
                }

            }
        }

        return goalName;
    }

    /**
     * Opens QuickAddTaskActivity for a time block on the picker's selected day. The scale-in
     * played on mainLayout keeps its end state until onActivityResult plays the scale-out for
     * request code 10, the code used here.
     */
    @Override
    public final void onItemSelected2(View view, String s) {
        if (mainLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.background_activity_scale_in);
            animation.setFillAfter(true);
            mainLayout.startAnimation(animation);
        }

        Intent intent = new Intent(getActivity(), QuickAddTaskActivity.class);

        ScheduleParam scheduleParam = new ScheduleParam();
        scheduleParam.id = "SCHEDULE_TYPE_CUSTOM_DAY";
        scheduleParam.kind = "SCHEDULE_TYPE";
        // The day comes from the week picker, not from the card that was tapped.
        scheduleParam.value = DateTimeUtils.formatDate(DateTimeUtils.createDate(weekPickerTimeline.getSelectedYear(),
                weekPickerTimeline.getSelectedMonth(), weekPickerTimeline.getSelectedDay()));

        intent.putExtra("SCHEDULE_DAY", scheduleParam);

        // Fields of a time block are joined with this separator: id, value, detail, goal id, role id, goal name
        String[] items = s.split("#@708090123");
        String id = "";

        ScheduleParam scheduleParamTimeBlock = new ScheduleParam();
        // Missing trailing fields keep defaults: value and detail unset, goal and role id 0, goal
        // name empty. Example: a string with only the fields 12 and Morning gives id 12, value
        // Morning and goalId 0. A non-numeric goal or role id field makes Long.parseLong throw
        // NumberFormatException.
        id = items[0];
        scheduleParamTimeBlock.id = id;
        if (items.length > 1) {
            scheduleParamTimeBlock.value = items[1];
        }
        if (items.length > 2) {
            scheduleParamTimeBlock.detail = items[2];
        }

        long goalId = 0;
        if (items.length > 3) {
            goalId = Long.parseLong(items[3]);
        }

        long roleId = 0;
        if (items.length > 4) {
            roleId = Long.parseLong(items[4]);
        }

        String goalName = "";

        if (items.length > 5) {
            goalName = items[5];
        }

        scheduleParamTimeBlock.kind = "TIME_BLOCK";
        intent.putExtra("SCHEDULE_DAY_TIME_BLOCK", scheduleParamTimeBlock);

        intent.putExtra("goalId", (long) goalId);
        intent.putExtra("roleId", (long) roleId);
        intent.putExtra("GOAL_NAME", goalName);
        startActivityForResult(intent, 10,
                ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, 0, view.getMeasuredHeight()).toBundle());
    }

    /**
     * Rebuilds the day cards for startDate through endDate inclusive, one selected and expanded
     * Section per day. Example: a Monday start and Sunday end give daysBetween 6, plus one, so
     * seven cards. A new ScheduleAdapter replaces the previous one on every call, and nothing is
     * built when the range has no days.
     */
    public final void setupScheduleCards(View rootView) {

        LinearLayoutManager layoutManager1 = null;

        List<Section> scheduleList = new ArrayList<>();

        View v = rootView;

        Calendar tempCal = null;

        int dateDiff = DateTimeUtils.daysBetween(startDate, endDate);
        dateDiff = dateDiff + 1;
        if (startDate != null && endDate != null && dateDiff > 0) {
            for (int i = 0; i < dateDiff; i++) {
                // Cloning leaves startDate itself unchanged while each day is derived from it.
                tempCal = (Calendar) startDate.clone();
                tempCal.add(Calendar.DATE, i);
                Section section = new Section();
                section.selected = true;
                section.expanded = true;
                section.date = tempCal;
                section.title = DateTimeUtils.formatShortDate(tempCal);
                scheduleList.add(section);
            }

            scheduleRecyclerView = (RecyclerView) v.findViewById(R.id.scheduleCardRecyclerView);

            scheduleCardAdapter = new ScheduleAdapter(getActivity(), this,
                    context, scheduleList, this, scheduleRecyclerView,
                    dragListener, snapHelper);
            // A horizontal layout with the PagerSnapHelper shows one day card at a time; the
            // snapped card is what onScrolled, loadNextWeek, loadPreviousWeek and
            // updateActionTimeblockViewModel look up.
            layoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            scheduleRecyclerView.setLayoutManager(layoutManager1);
            scheduleRecyclerView.setAdapter(scheduleCardAdapter);
            scheduleRecyclerView.setHasFixedSize(true);

            snapHelper.attachToRecyclerView(scheduleRecyclerView);

            // Touches on the card list are handled by a BackupRestoreStep given this fragment as
            // its ScheduleCallbacks.
            scheduleRecyclerView.setOnTouchListener(new BackupRestoreStep(getActivity(), this));

            scheduleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Keep the week picker in sync with the card snapped into view
                    int pos = recyclerView.getChildAdapterPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));
                    // -1 (RecyclerView.NO_POSITION) means the snapped view has no adapter
                    // position, so there is no card to match.
                    if (pos != -1) {
                        Section section = ((ScheduleAdapter) scheduleRecyclerView.getAdapter()).items.get(pos);

                        // Reselects only when the picker's day differs from the snapped card's
                        // day, so repeated scroll events for one card cause no repeated selection.
                        if (!DateTimeUtils.isSameDay(DateTimeUtils.createDate(weekPickerTimeline.getSelectedYear(),
                                weekPickerTimeline.getSelectedMonth(),
                                weekPickerTimeline.getSelectedDay()),
                                DateTimeUtils.createDate(section.date.get(Calendar.YEAR),
                                        section.date.get(Calendar.MONTH), section.date.get(Calendar.DATE)))) {

                            weekPickerTimeline.selectDate(section.date.get(Calendar.YEAR),
                                    section.date.get(Calendar.MONTH), section.date.get(Calendar.DATE), false, false);
                        }

                    }
                }

            });

            // The callback reads the scheduleScrollHelper field when it fires, and
            // showRoleGoalDialog reassigns that same field to its own helper.
            scheduleScrollHelper = OverscrollTouchListener.create(scheduleRecyclerView, new OverscrollTouchListener.OffsetListener() {
                @Override
                public void onOffsetChanged(float scrollOffset) {
                    if (scrollOffset > 0) {
                        scheduleScrollHelper.maxOffset = -99;
                    }
                }
            });

        }
    }

    /**
     * Loads the drawer's task list for goalId within the displayed week. A dateDiff above 7
     * between the week start and now hides the drawer and its opener (10 hides them, 3 shows the
     * opener); past that check it works only while the drawer tag is OPEN.
     */
    public final void loadActionsForGoal(long goalId) {
        long goalIdLocal = goalId;

        Calendar now = DateTimeUtils.getNow();

        int dateDiff = DateTimeUtils.daysBetween(DateTimeUtils.copyInUtc(startDate), now);

        if (dateDiff > 7) {
            // hide role goal drawer
            collapseDrawer();

            // hide drawer opener fab
            drawerOpenerFab.setVisibility(View.GONE);

            return;
        } else {
            drawerOpenerFab.setVisibility(View.VISIBLE);
        }

        // Skipped while the drawer is closed; openDrawer sets the tag to OPEN before calling here
        // so its load goes ahead.
        if (!(drawerOpenerFab.getTag(R.id.ID) != null && "OPEN".equals(drawerOpenerFab.getTag(R.id.ID).toString()))) {
            return;
        }

        // Labels come from the loaded role/goal tree; without it all active roles and goals are
        // requested, and updateRoleGoalRecyclerAdapter, which stores the tree, also refreshes the
        // label.
        if (roleGoalList != null && !roleGoalList.isEmpty()) {
            updateRoleGoalLabel(goalIdLocal);
        } else {
            AsyncTask<GoalItem, String, List<GoalItem>> goalLoadTask = new GoalLoadTask(getActivity(), false, this);
            GoalItem goalItem = new GoalItem();
            goalItem.action = "LOAD_ALL_ACTIVE_ROLES_GOALS";
            goalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalItem});
        }

        // The shimmer runs until updateActionRecylcerViewAdapter installs the loaded list, or
        // stops right below when the current list is reused.
        shimmerLayout.startShimmer();

        // The drawer adapter is created once and registers an EmptyStateObserver tying the list to
        // noActionsView.
        if (actionListAdapter == null) {
            actionListAdapter =
                    new TasksByGoalsAdapter(context,
                            new ArrayList<ListItem>(), this);
            taskByGoalRecyclerView.setAdapter(actionListAdapter);

            listScrollObserver = new EmptyStateObserver(taskByGoalRecyclerView, noActionsView);
            actionListAdapter.registerAdapterDataObserver(listScrollObserver);
            taskByGoalRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        // currentGoalId still holds the previous goal here, so an unchanged goal with a non-empty
        // list skips the reload.
        if (currentGoalId == goalIdLocal && actionListAdapter.groups != null && !actionListAdapter.groups.isEmpty()) {
            shimmerLayout.stopShimmer();
        } else {
            AsyncTask<Task2, String, List<Task2>> actionLoadTask =
                    new ActionLoadTask(context, false, this);
            // The request reuses Task2 fields: startMillis carries the goal id, and modifiedDate
            // and createdDate the week's start and end as UTC copies.
            Task2 action = new Task2();
            action.startMillis = goalIdLocal;
            action.modifiedDate = DateTimeUtils.copyInUtc(startDate);
            action.createdDate = DateTimeUtils.copyInUtc(endDate);
            action.key = "LOAD_ACTIONS_BY_GOAL_ID";
            action.archived = false;
            actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{action});
        }

        // Updated only after the comparison above, so it reflects the goal just requested.
        currentGoalId = goalIdLocal;

    }

    /**
     * Reloads actions after they were saved or removed. actionId (when above 0) and actionIds
     * merge into one set, e.g. 5 and [5, 9] give {5, 9}. With the drawer open each id gets an
     * overview reload; then every day of the displayed week from today on gets one time-block
     * reload carrying all ids, so a Monday-to-Sunday week viewed on Thursday sends four. Nothing
     * happens when actionId is 0 or less and the list is null.
     */
    public final void refreshActionOverviews(long actionId, List<Long> actionIds) {
        List<Long> idsList = actionIds;
        long actionIdLocal = actionId;
        AsyncTask<Task2, String, List<Task2>> actionLoadTask = null;
        if (actionIdLocal > 0 || idsList != null) {

            HashSet<Long> hashSet = new HashSet<>();
            if ((idsList != null) && (idsList.size() > 0)) {
                hashSet.addAll(idsList);
            }
            if (actionIdLocal > 0) {
                hashSet.add(actionIdLocal);
            }

            if ("OPEN".equals(drawerOpenerFab.getTag(R.id.ID).toString())) {
                for (Long id : hashSet) {

                    actionLoadTask = new ActionLoadTask(getActivity(), false, this);
                    Task2 action = new Task2();
                    // The action id travels in elapsedMillis for this request key.
                    action.elapsedMillis = id;
                    action.key = "LOAD_ACTION_OVERVIEW_BY_ID";
                    actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{action});
                }
            }

            int daysDiff = DateTimeUtils.daysBetween(startDate, endDate);

            daysDiff = daysDiff + 1;

            if (startDate != null && endDate != null && daysDiff > 0) {
                for (int i = 0; i < daysDiff; i++) {
                    Calendar cal = (Calendar) startDate.clone();
                    cal.add(Calendar.DATE, i);
                    // Days before today are skipped.
                    int daysDiff2 = DateTimeUtils.daysBetween(DateTimeUtils.getStartOfToday(), cal);
                    if (daysDiff2 >= 0) {
                        actionLoadTask = new ActionLoadTask(getActivity(), false, this);
                        Task2 action = new Task2();
                        action.ids = new ArrayList<>(hashSet);
                        action.year = cal.get(Calendar.YEAR);
                        action.month = cal.get(Calendar.MONTH);
                        action.dayOfMonth = cal.get(Calendar.DATE);
                        action.key = "LOAD_ACTION_BY_TIME_BLOCK";
                        action.label = "ACTION_EDITED";
                        action.flagged = true;
                        actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{action});
                        // The task already got year, month and day as ints, so clearing this
                        // per-day clone affects no queued request.
                        cal.clear();
                    }
                }
            }
        }
    }

    /**
     * Shows a role/goal choice in roleGoalSelectedText and returns false only when the map has
     * ROLE but no GOAL entry. With ROLE missing, GOAL is used on its own; a present ROLE list is
     * extended in place with the GOAL entries. The joined ids and kinds are stored as the view's
     * ID and TYPE tags, split by the same separator as the time-block fields in onItemSelected2.
     */
    public final boolean bindRoleGoalSelection(Map<String, List<ScheduleParam>> data) {
        MaterialTextView view;
        String names;
        int a;

        List<ScheduleParam> items = data.get("ROLE");
        if (items == null) {
            items = data.get("GOAL");
        } else {
            if (data.get("GOAL") != null) {
                items.addAll(data.get("GOAL"));
            } else {
                return false;
            }
        }

        // Goals are listed before roles
        if (items != null) {
            for (ScheduleParam item : items) {
                if (item.kind.equals("GOAL")) {
                    items.remove(item);
                    items.add(0, item);
                }
            }
        }

        view = roleGoalSelectedText;

        // Entries whose value is null are skipped. In onRange's clearing case both entries have
        // null values, so the text becomes empty and the fallback below shows the unset label.
        if (items != null && !items.isEmpty()) {
            names = "";
            String roleGoalIdsList = "";
            String roleGoalTypesList = "";

            for (a = 0; a < items.size(); a++) {
                String temp = items.get(a).value;
                if (view != null && temp != null) {
                    // An empty value or the id -1 wipes what was joined so far and nulls the id
                    // and type strings.
                    if (temp.isEmpty() || "-1".equals(items.get(a).id)) {
                        names = "";
                        roleGoalIdsList = null;
                        roleGoalTypesList = null;
                    } else {
                        if (roleGoalIdsList.isEmpty()) {
                            roleGoalIdsList = roleGoalIdsList.concat(items.get(a).id);
                        } else {
                            roleGoalIdsList =
                                    roleGoalIdsList.concat("#@708090123")
                                            .concat(items.get(a).id);
                        }

                        if (roleGoalTypesList.isEmpty()) {
                            roleGoalTypesList = roleGoalTypesList.concat(items.get(a).kind);
                        } else {
                            roleGoalTypesList = roleGoalTypesList.concat("#@708090123").
                                    concat(items.get(a).kind);
                        }

                        // Labels are joined by the ROLE_GOAL_SEPARATOR string padded with single
                        // spaces, e.g. Run and Health give Run, space, separator, space, Health.
                        if (names.isEmpty()) {
                            names = names.concat(items.get(a).value);
                        } else {
                            names =
                                    names.concat(" ").concat(getString(R.string.ROLE_GOAL_SEPARATOR)).concat(" ")
                                            .concat(items.get(a).value);
                        }
                    }
                }
            }

            view.setTag(R.id.ID, roleGoalIdsList);
            view.setTag(R.id.TYPE, roleGoalTypesList);

            // The joined text is parsed as HTML, so markup in a label value is rendered rather
            // than shown literally.
            view.setText(Html.fromHtml(names));
            view.setOnClickListener(new ScheduleClickListener(this));

        } else {
            view.setTag(R.id.ID, null);
        }


        // Falls back to the unset label whenever nothing visible was set, including a null or
        // empty items list.
        if (items == null || items.isEmpty() || roleGoalSelectedText.getText() == null
                || roleGoalSelectedText.getText().toString().isEmpty()) {
            roleGoalSelectedText.setText(getString(R.string.unset_actions_item_text));
        }

        return true;
    }

    /**
     * Moves to the next week only when the last card is snapped and the list cannot scroll further
     * right. With Monday as first weekday and a week Mon 1 to Sun 7: Sun 7 plus 7 is Sun 14, and
     * setting DAY_OF_WEEK to Monday under that first day lands on Mon 8. Needs
     * startDayOfWeekValue, which the config result sets.
     */
    public final void loadNextWeek() {
        View view = snapHelper.findSnapView(scheduleRecyclerView.getLayoutManager());
        int pos = scheduleRecyclerView.getChildAdapterPosition(view);
        if (pos == (scheduleCardAdapter.getItemCount() - 1) && !scheduleRecyclerView.canScrollHorizontally(1)) {

            Calendar cal = (Calendar) endDate.clone();

            int dayOfWeek = DateTimeUtils.parseWeekdayNumber(startDayOfWeekValue);
            cal.setFirstDayOfWeek(dayOfWeek);
            cal.add(Calendar.DATE, 7);
            cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

            // The picker is updated first, then setCurrentWeek rebuilds the range and cards from
            // cal.
            weekPickerTimeline.selectDate(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE),
                    false, true);

            setCurrentWeek(cal);
        }
    }

    /**
     * Mirror of loadNextWeek for the first card with no room to scroll left: startDate minus 7
     * days, snapped to the first weekday, so Mon 8 becomes Mon 1.
     */
    public final void loadPreviousWeek() {
        View view = snapHelper.findSnapView(scheduleRecyclerView.getLayoutManager());
        int pos = scheduleRecyclerView.getChildAdapterPosition(view);
        if (pos == 0 && !scheduleRecyclerView.canScrollHorizontally(-1)) {

            Calendar cal = (Calendar) startDate.clone();

            int dayOfWeek = DateTimeUtils.parseWeekdayNumber(startDayOfWeekValue);
            cal.setFirstDayOfWeek(dayOfWeek);
            cal.add(Calendar.DATE, -7);
            cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);

            weekPickerTimeline.selectDate(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE),
                    false, true);

            setCurrentWeek(cal);
        }
    }

    /**
     * Handles a pick in the role/goal dialog, whose adapter has this fragment as listener, and the
     * dialog's cancel, which passes -3 for both ids. A goal id above 0 whose role is found binds
     * that goal, records it and reloads the drawer; -1 clears the choice; any other combination,
     * such as the cancel, goes straight to the closing steps at the end.
     */
    @Override
    public final void onRange(long roleId, long goalId) {
        int roleIndex = -1;

        if (roleGoalAdapter != null) {
            roleIndex = roleGoalAdapter.findRoleIndex(roleId);
        }
        int goalIndex = -1;
        if (goalId > 0 && roleIndex != -1) {

            goalIndex = roleGoalAdapter.findGoalIndex(roleIndex, goalId);
            Trip.Segment segment = (Trip.Segment) roleGoalAdapter.roles.get(roleIndex).getChildren().get(goalIndex);

            ScheduleParam scheduleParamGoal = null;
            Map<String, List<ScheduleParam>> data = new HashMap<>();
            if (segment != null) {
                // The goal's label comes from segment.code, and the role's id and label from the
                // segment's endMillis and title.
                scheduleParamGoal = new ScheduleParam();
                scheduleParamGoal.id = String.valueOf(goalId);
                scheduleParamGoal.kind = "GOAL";
                scheduleParamGoal.value = segment.code;

                ScheduleParam scheduleParamRole = new ScheduleParam();
                scheduleParamRole.id = String.valueOf(segment.endMillis);
                scheduleParamRole.kind = "ROLE";
                scheduleParamRole.value = segment.title;

                List<ScheduleParam> roleList = new ArrayList<ScheduleParam>();
                roleList.add(scheduleParamRole);

                List<ScheduleParam> goalList = new ArrayList<ScheduleParam>();
                goalList.add(scheduleParamGoal);

                data.put("ROLE", roleList);
                data.put("GOAL", goalList);
            }

            RoleGoalModelBottomSheet rBottomSheet = new RoleGoalModelBottomSheet();
            // A false result returns before the closing steps, leaving the dialog and keyboard as
            // they are.
            if (bindRoleGoalSelection(data)) {

                // The segment is flagged refundable and its goal id added to the set keyed by
                // endDate's toString text, the key updateRoleGoalLabel reads to flag segments
                // again after a reload.
                segment.refundable = true;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getContext());
                Set<String> goalIds = sp.getStringSet(String.valueOf(
                        endDate),
                    new LinkedHashSet<>());
                // The stored set must not be changed in place, or the edit is not written to disk.
                goalIds = new LinkedHashSet<>(goalIds);
                goalIds.add(String.valueOf(goalId));
                sp.edit().putStringSet(String.valueOf(endDate), goalIds).apply();
                // Drops the set stored under the text of startDate moved back seven days.
                Calendar tmpCal = (Calendar) startDate.clone();
                tmpCal.add(Calendar.DATE, -7);
                sp.edit().remove(String.valueOf(tmpCal)).apply();
                loadActionsForGoal(goalId);
            } else {
                return;
            }

        } else if (goalId == -1) {
            // Clearing: role and goal entries with id -1 and no value, which bindRoleGoalSelection
            // turns into the unset label; the drawer then loads goal -1.
            ScheduleParam scheduleParamRole = new ScheduleParam();
            scheduleParamRole.id = "-1";
            scheduleParamRole.kind = "ROLE";


            List<ScheduleParam> roleList = new ArrayList<ScheduleParam>();
            roleList.add(scheduleParamRole);


            ScheduleParam scheduleParamGoal = new ScheduleParam();
            scheduleParamGoal.id = "-1";
            scheduleParamGoal.kind = "GOAL";


            List<ScheduleParam> goalList = new ArrayList<ScheduleParam>();
            goalList.add(scheduleParamGoal);

            Map<String, List<ScheduleParam>> data = new HashMap<>();
            data.put("ROLE", roleList);
            data.put("GOAL", goalList);

            RoleGoalModelBottomSheet rBottomSheet = new RoleGoalModelBottomSheet();
            if (bindRoleGoalSelection(data)) {
                loadActionsForGoal(goalId);
            } else {
                return;
            }
        }

        // Closing steps for every path that gets this far: hide the keyboard, show the add FAB on
        // the dashboard and bring back the task button hidden by showRoleGoalDialog.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        showFabIfDashboard();
        taskByGoalButton.setVisibility(View.VISIBLE);

        // Nulling the adapter makes the next showRoleGoalDialog build a new one and turns
        // filterRoleGoalList into a no-op until then.
        roleGoalAdapter = null;
        if (roleGoalDialog != null) {
            AppUtils.dismissDialogSafely(roleGoalDialog);
        }
    }

    /**
     * Opens the task drawer: the tag becomes OPEN before loadActionsForGoal runs, since that
     * method returns early unless the tag is OPEN. The opener moves to bottom-end with the fully
     * rounded shape and a back icon.
     */
    public final void openDrawer() {
        drawerOpenerFab.setVisibility(View.VISIBLE);

        drawerOpenerFab.setTag(R.id.ID, "OPEN");
        taskByGoalButton.setVisibility(View.VISIBLE);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) drawerOpenerFab.getLayoutParams();
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        drawerOpenerFab.setLayoutParams(layoutParams);

        ShapeAppearanceModel shapeAppearanceModelExpand =
                ShapeAppearanceModel.builder(getActivity(), R.style.shapeAppearanceRounded,
                        0).build();
        drawerOpenerFab.setShapeAppearanceModel(shapeAppearanceModelExpand);

        loadActionsForGoal(currentGoalId);

        // The slide starts after the load request is queued but before the visibility changes,
        // which it animates.
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        slideTransition.setDuration(300L);
        TransitionManager.beginDelayedTransition(drawerLayout, slideTransition);

        drawerOpenerFab.setImageResource(R.drawable.ic_back);

        drawerOpenerFab.setTag(R.id.BACKGROUND_COLOR, null);

        drawerLayout.setVisibility(View.VISIBLE);
        taskByGoalRecyclerView.setVisibility(View.VISIBLE);

        // Collapses the bottom app bar with animation while the drawer is open.
        if (bottomAppBarLayout != null) {
            bottomAppBarLayout.setExpanded(false, true);
        }
        showFabIfDashboard();
    }

    /**
     * Builds a new search dialog on each call, 500 dp tall and resizing for the keyboard, and
     * shows it unless the activity is destroyed. The list adapter is reused only when no onRange
     * call has nulled it since the previous dialog; otherwise a new one is made with this fragment
     * as its listener.
     */
    public final void showRoleGoalDialog(View view) {
        roleGoalDialog = AppUtils.createGoalSearchDialog(getActivity(), false);

        if (!getActivity().isDestroyed()) {
            WindowManager.LayoutParams lp = roleGoalDialog.getWindow().getAttributes();
            roleGoalDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            lp.height = AppUtils.dpToPx(this.getContext(), 500.0F);
            roleGoalDialog.getWindow().setAttributes(lp);
            roleGoalDialog.show();
        }
        roleGoalSearchEdit = (EditText) roleGoalDialog.findViewById(R.id.roleGoalSelectedEdit);
        searchClearButton = (AppCompatImageView) roleGoalDialog.findViewById(R.id.search_clear_button);
        roleGoalRecyclerView = (RecyclerView) roleGoalDialog.findViewById(R.id.roleGoalRecyclerView);
        MaterialCardView roleLayoutCardView = (MaterialCardView) roleGoalDialog.findViewById(R.id.roleLayoutCardView);

        roleGoalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancel reports -3 for role and goal, which onRange treats as no selection and
                // answers with its closing steps only.
                onRange(-3, -3);
            }
        });

        // The add FAB and task button are hidden while choosing; onRange shows them again.
        FloatingActionButton addFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        if (addFab != null) {
            addFab.setVisibility(View.GONE);
        }
        taskByGoalButton.setVisibility(View.GONE);

        if (roleGoalAdapter == null) {
            roleGoalAdapter = new RoleGoalSearchAdapter(getActivity(), roleGoalList, roleGoalRecyclerView, true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            roleGoalRecyclerView.setLayoutManager(layoutManager);
            roleGoalRecyclerView.setAdapter(roleGoalAdapter);
            // Replaces the shared scheduleScrollHelper field, so the card list's offset callback
            // from setupScheduleCards now also writes to this helper.
            scheduleScrollHelper = new OverscrollTouchListener(roleGoalRecyclerView, new OverscrollTouchListener.OffsetListener() {
                @Override
                public void onOffsetChanged(float scrollOffset) {
                    if (scrollOffset > 0) {
                        scheduleScrollHelper.maxOffset = -99;
                    }
                }
            });

            roleGoalRecyclerView.setOnTouchListener(scheduleScrollHelper);
            roleGoalAdapter.listener = this;
        } else {
            roleGoalAdapter.replaceRoles(roleGoalList);
        }

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roleGoalSearchEdit.setText("");
                roleGoalSearchEdit.requestFocus();
                filterRoleGoalList(ScheduleFragment.this, "");
            }
        });

        // Each dialog's search field gets a new watcher, which debounces typing and calls
        // filterRoleGoalList.
        roleGoalSearchEdit.addTextChangedListener(new ScheduleSearchTextWatcher(this));
    }

    /**
     * Makes cal the first day of the shown week, stored as is rather than copied, so later changes
     * to the caller's Calendar move startDate too. endDate is a clone six days on, e.g. Mon 8
     * gives Sun 14. The method ends by reloading the drawer list and rebuilding the cards for the
     * new range.
     */
    public final void setCurrentWeek(Calendar cal) {
        startDate = cal;

        endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DATE, 6);

        DateTimeUtils.formatDateRange(startDate, endDate);

        // The week label compares the configured current week start with startDate.
        String currentWeekText = AppUtils.formatWeekDifference(DateTimeUtils.getWeekStart(startDayOfWeekValue), startDate);

        weekText.setText(currentWeekText);
        if (weekPickerTimeline != null) {
            int firstDayOfWeek = weekPickerTimeline.getStartDayOfWeek();
            Calendar weekStartDate;
            // Start of the week before the current one
            synchronized (DateTimeUtils.class) {
                weekStartDate = DateTimeUtils.getCurrentCalendar();
                // Example with Monday first: today Wed 17 minus 7 is Wed 10, and stepping back a
                // day at a time stops at Mon 8.
                weekStartDate.add(Calendar.DATE, -7);
                weekStartDate.setFirstDayOfWeek(firstDayOfWeek);
                while (weekStartDate.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                    weekStartDate.add(Calendar.DATE, -1);
                }
            }
            int dateDiff = DateTimeUtils.daysBetween(weekStartDate, DateTimeUtils.createDate(weekPickerTimeline.getSelectedYear(),
                    weekPickerTimeline.getSelectedMonth(),
                    weekPickerTimeline.getSelectedDay()));
            // A negative dateDiff means the picker's day falls before that start; only then is a
            // BillingClient built and connected.
            if (dateDiff < 0) {
                // The one-element array is a mutable holder the setup listener can write to.
                boolean[] subscribedFlag = {false};
                billingClient =
                        BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(new EmptyPurchasesUpdatedListener()).build();
                billingClient.startConnection(new BillingSetupListener2(this, subscribedFlag));
            }

        }

        // Order matters: the drawer reload reads the new startDate and endDate, and the cards are
        // rebuilt from them.
        loadActionsForGoal(currentGoalId);
        setupScheduleCards(rootView);

    }

    /**
     * Removes the Tour with actionId from timeblock group i of the card at position, provided that
     * group's title equals goalName; a null or different goalName leaves it alone. count and index
     * are the group's pending and done counters (as updateActionTimeblockViewModels uses them), so
     * a removed rank 0 item lowers count and any other rank lowers index.
     */
    public final void removeTimeblockFromCard(Long actionId, int position, String goalName, int i) {

        TreeNode section = (TreeNode) scheduleCardAdapter.items.get(position).timeblocks.get(i);
        if (goalName != null && goalName.equals(section.title)) {

            ListIterator<ListItem> iterator = section.children.listIterator();
            // index tracks the child's position before removal, which is what removeChildAt needs.
            int index = 0;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof Tour) {
                    Tour timeblock = ((Tour) item);
                    if (timeblock.id == actionId.longValue()) {
                        iterator.remove();
                        if (timeblock.rank == 0) {
                            section.count = section.count - 1;
                        } else {
                            section.index = section.index - 1;
                        }

                        // The card's inner adapter is updated only while the card has a bound view
                        // holder.
                        RecyclerView.ViewHolder viewHolder =
                                scheduleRecyclerView.findViewHolderForAdapterPosition(
                                        position);
                        DashboardAdapter dashboardAdapter = null;

                        if (viewHolder != null) {
                            RecyclerView recyclerView =
                                    (RecyclerView) viewHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);
                            if (recyclerView != null &&
                                    recyclerView.getAdapter() instanceof DashboardAdapter) {
                                dashboardAdapter = (DashboardAdapter) recyclerView.getAdapter();
                            }
                        }

                        if (dashboardAdapter != null) {
                            dashboardAdapter.removeChildAt(i, index);
                            dashboardAdapter.refreshItemAt(i);
                        }

                    }
                }
                index++;
            }
        }
    }

    /**
     * Handles the expand/collapse entry of the more-options sheet for the selected day's card. The
     * inner list's IS_ACTIVE tag holds 0 or 1: 0 expands every group, 1 collapses them and resets
     * the tag to 0.
     */
    @Override
    public final void onItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.dayview_bottom_options_menu_expad_timeblock) {
            RecyclerView.ViewHolder viewHolder;

            Calendar endDateWeek = DateTimeUtils.createDate(weekPickerTimeline.getSelectedYear(),
                    weekPickerTimeline.getSelectedMonth(),
                    weekPickerTimeline.getSelectedDay());

            // -1 means the selected day has no card in this week.
            int position = scheduleCardAdapter.findDayPosition(endDateWeek);

            if (position != -1) {
                viewHolder = scheduleRecyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && (viewHolder instanceof ScheduleAdapter.CalendarHolder || viewHolder instanceof ScheduleAdapter.ExpandableLogsHolder)) {
                    RecyclerView rv = (RecyclerView) viewHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);
                    if (rv.getTag(R.id.IS_ACTIVE) != null
                            && Integer.valueOf(rv.getTag(R.id.IS_ACTIVE).toString()) == 0
                            && rv.getAdapter() != null && rv.getAdapter() instanceof DashboardAdapter) {
                        ((DashboardAdapter) rv.getAdapter()).expandAll();
                        rv.getAdapter().notifyDataSetChanged();

                    } else if (rv.getTag(R.id.IS_ACTIVE) != null
                            && Integer.valueOf(rv.getTag(R.id.IS_ACTIVE).toString()) == 1
                            && rv.getAdapter() != null && rv.getAdapter() instanceof DashboardAdapter) {
                        ((DashboardAdapter) rv.getAdapter()).collapseAll();

                        rv.getAdapter().notifyDataSetChanged();
                        rv.setTag(R.id.IS_ACTIVE, 0);
                    }
                }
            }
        }
    }

    /**
     * Sets the drawer label for goalId: the unset text, replaced by code, separator and title of a
     * segment whose startMillis equals goalId; when several match, the last one wins. Along the
     * way each segment whose id is in the set stored by onRange under endDate's text is flagged
     * refundable. Does nothing while roleGoalList is empty.
     */
    public final void updateRoleGoalLabel(long goalId) {
        if (roleGoalList != null && roleGoalList.size() > 0) {
            Set<String> goalIdsLocal = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getContext())
                .getStringSet(String.valueOf(endDate),
                    new LinkedHashSet<>());

            String roleGoalLabel = getResources().getString(R.string.unset_actions_item_text);
            for (ListItem header : roleGoalList) {
                if (header instanceof Trip) {
                    for (Trip.Segment itemRoleGoal : (List<Trip.Segment>) ((Trip) header).getSegments()) {
                        if (goalId == itemRoleGoal.startMillis) {
                            roleGoalLabel = itemRoleGoal.code.concat(" ")
                                .concat(getString(R.string.ROLE_GOAL_SEPARATOR)).concat(" ")
                                .concat(itemRoleGoal.title);
                        }
                        if (goalIdsLocal != null && goalIdsLocal.size() > 0) {
                            for (String goalIdLocal : goalIdsLocal) {

                                // Blank entries are skipped; any other entry must parse as a long
                                // or parseLong throws.
                                if (goalIdLocal != null && !goalIdLocal.trim().isEmpty()) {
                                    if (Long.parseLong(goalIdLocal) == (itemRoleGoal.startMillis)) {
                                        itemRoleGoal.refundable = true;
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Legacy-mode HTML parsing renders markup in the role and goal names.
            roleGoalSelectedText.setText(HtmlCompat.fromHtml(roleGoalLabel, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

    }

    /**
     * Shows the activity's add FAB only inside DashboardActivity and never hides it.
     */
    public final void showFabIfDashboard() {
        FloatingActionButton addFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        if (addFab != null) {
            if (getActivity() instanceof DashboardActivity) {
                addFab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads activity logs for a day of the shown week. A null date or one outside
     * startDate..endDate is ignored: with Mon 8 to Sun 14, Tue 16 gives daysBetween(endDate, date)
     * 2 and returns. Only cards currently bound as LogsHolder or ExpandableLogsHolder trigger the
     * load.
     */
    @Override
    public final void onDayClicked(Calendar date) {
        if (date == null) {
            return;
        }
        int daysDiff1 = DateTimeUtils.daysBetween(startDate, date);
        if (daysDiff1 < 0)
            return;

        daysDiff1 = DateTimeUtils.daysBetween(endDate, date);
        if (daysDiff1 > 0)
            return;

        int position = scheduleCardAdapter.findDayPosition(date);
        if (position != -1 && position >= 0 && position < scheduleCardAdapter.items.size()) {
            if (scheduleRecyclerView.findViewHolderForAdapterPosition(position) instanceof ScheduleAdapter.LogsHolder
                    || scheduleRecyclerView.findViewHolderForAdapterPosition(position) instanceof ScheduleAdapter.ExpandableLogsHolder) {
                AsyncTask<EventRecord, String, List<EventRecord>> loadTask = new ActivityLogLoadTask(getActivity(),
                        ScheduleFragment.this);

                EventRecord eventItem = new EventRecord();
                eventItem.endDate = date;
                eventItem.organizer = "LOAD_DELTA_ACTIVITY_LOGS_BY_TIME";
                // execute runs on AsyncTask's serial executor, unlike the thread-pool loads
                // elsewhere in this class.
                loadTask.execute(new EventRecord[]{eventItem});

            }
        }

    }

    /**
     * A long press toggles the drawer: open closes it, closed opens it only when positionDim is 1.
     * Returns true in every case.
     */
    @Override
    public final boolean onItemLongClick(RecyclerView recyclerView, int position, int positionDim) {

        if ((drawerOpenerFab.getTag(R.id.ID) != null) && "OPEN".equals(drawerOpenerFab.getTag(R.id.ID).toString())) {
            collapseDrawer();
        } else if (positionDim == 1 && (drawerOpenerFab.getTag(R.id.ID) != null) &&
                "CLOSED".equals(drawerOpenerFab.getTag(R.id.ID).toString())) {

            openDrawer();
        }

        return true;
    }

    /**
     * Appends loaded log events to the card of the first event's day and notifies that card's log
     * list starting at the old size. Example: three existing notes and two loaded give offset 3. A
     * null list is ignored.
     */
    @Override
    public final void onEventsLoaded(List<EventRecord> events) {
        if (events != null) {
            int offset = 0;

            Calendar date = events.get(0).endDate;

            int position = scheduleCardAdapter.findDayPosition(date);
            if (position != -1) {
                Section section = scheduleCardAdapter.items.get(position);
                if (section != null) {
                    offset = section.notes.size();
                    section.notes.addAll(events);
                }

                RecyclerView.ViewHolder viewHolder = scheduleRecyclerView.findViewHolderForAdapterPosition(position);

                if (viewHolder != null) {
                    RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.findViewById(R.id.logs_recycler_view);
                    if (recyclerView != null) {
                        recyclerView.getAdapter().notifyItemRangeChanged(offset, section.notes.size());
                    }
                }

            }
        }

    }

    /**
     * Routes returned results by request code. Most branches re-run onDayClicked for the returned
     * scheduleCardDay to reload that card's logs; codes 8 and 10 also refresh the returned action
     * ids, and 4 reloads the role/goal model. Other codes go to DashboardActivity when that is the
     * host.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Calendar scheduleCardDay = null;
        if (requestCode == 8) {

            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
                List<Long> actionIdsList = (List<Long>) data.getSerializableExtra("actionIdsList");
                refreshActionOverviews(0L, actionIdsList);

            } else if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("ACTION_REMOVED_FLAG", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
                long actionId = data.getLongExtra("actionId", 0L);
                List<Long> actionIds = (List<Long>) data.getSerializableExtra("actionIdsList");
                // Here the removed actionId joins the id list, so refreshActionOverviews runs even
                // with a null list.
                refreshActionOverviews(actionId, actionIds);
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("GOAL_SAVED_FLAG", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
            } else if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("GOAL_REMOVED_FLAG", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("ROLE_SAVED_FLAG", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
            } else if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("ROLE_REMOVED_FLAG", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("GOAL_SAVED_FLAG", 0L) > 0L) {
                // Bulk and single saves send the same request with operation GOAL_EDITED or
                // GOAL_ADDED; a missing roleId or goalId defaults to 0 for bulk and -1 otherwise.
                if (data.getBooleanExtra("BULK_OPERATION", false)) {
                    AsyncTask<GoalItem, String, List<GoalItem>> goalLoadTask = new GoalLoadTask(getActivity(), true, this);
                    GoalItem goalItem = new GoalItem();
                    goalItem.roleId = data.getLongExtra("roleId", 0L);
                    goalItem.goalId = data.getLongExtra("goalId", 0L);
                    goalItem.action = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                    goalItem.operationType = "GOAL_EDITED";
                    goalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalItem});
                } else {
                    long roleId = data.getLongExtra("roleId", -1L);
                    long goalId = data.getLongExtra("goalId", -1L);
                    AsyncTask<GoalItem, String, List<GoalItem>> goalLoadTask = new GoalLoadTask(getActivity(), true, this);
                    GoalItem goalItem = new GoalItem();
                    goalItem.roleId = roleId;
                    goalItem.goalId = goalId;
                    goalItem.action = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                    goalItem.operationType = "GOAL_ADDED";
                    goalLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalItem});
                }
            }
        } else if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("IS_SAVED", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
            } else if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("IS_DELETED", 0L) > 0L) {

                scheduleCardDay = (Calendar) data.getSerializableExtra("scheduleCardDay");
                onDayClicked(scheduleCardDay);
            }
        } else if (requestCode == 10) {
            // Plays the scale-out whatever the result code, after the scale-in onItemSelected2
            // started on the same layout.
            if (requestCode == 10 && mainLayout != null) {

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.background_activity_scale_out);
                animation.setFillAfter(true);
                mainLayout.startAnimation(animation);

            }
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {

                List<Long> actionIdsList = (List<Long>) data.getSerializableExtra("actionIdsList");
                refreshActionOverviews(0L, actionIdsList);
            }
        } else if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).dispatchFragmentResult(requestCode, resultCode, data);
        }
        // super runs after the branches, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the context only when it is an Activity; adapters and load tasks created later use
     * this field.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = context;
        }
    }

    /**
     * Restores the drawer goal and last scrolled day that onPause saved in the private
     * currentSelectedGoalId preferences. The saved day's millis are written into the Calendar that
     * DateTimeUtils.getStartOfToday returns. The theme is applied before super.onCreate.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        SharedPreferences mSharedPreference =
                getActivity().getSharedPreferences("currentSelectedGoalId", Activity.MODE_PRIVATE);

        currentGoalId = mSharedPreference.getLong("currentSelectedGoalId", -1L);

        long lastScheduleDay = mSharedPreference.getLong("LAST_SCROLLED_SCHEDULE_DAY", 0L);

        // 0 is the default for a missing entry, so no day is restored then.
        if (lastScheduleDay != 0L) {
            DateTimeUtils.getStartOfToday().setTime(new Date(lastScheduleDay));
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and wires listeners; the week dates, picker and cards are set up later
     * in showAppConfigServiceResults, which handles the START_DAY_OF_WEEK config request started
     * here.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.schedule_fragment, container, false);
        weekText = (MaterialTextView) rootView.findViewById(R.id.weekText);
        drawerOpenerFab = (FloatingActionButton) rootView.findViewById(R.id.scheduleDrawerOpener);
        noActionsView = (NestedScrollView) rootView.findViewById(R.id.noActionsView);
        shimmerLayout = (DelayedShimmerLayout) rootView.findViewById(R.id.actionListViewShimmerLayout);
        shimmerLayout.setListener(this);
        taskByGoalRecyclerView = (RecyclerView) rootView.findViewById(R.id.taskByGoalRecyclerView);
        taskByGoalButton = (AppCompatImageButton) rootView.findViewById(R.id.taskByGoalIcon);
        currentDayChip = (Chip) rootView.findViewById(R.id.current_schedule_day_timeblock_chip);
        bottomAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.bottom_app_bar_layout);
        snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        // One drag listener is shared by the week bar, the day chip and the drawer opener.
        dragListener = new ScheduleDragListener(getActivity(), this, snapHelper, false, this);
        AsyncTask<SyncRecord, String, List<SyncRecord>> appConfigLoadTask = new AppConfigLoadTask(context, false, this);
        mainLayout = (CoordinatorLayout) getActivity().findViewById(R.id.main_layout);
        // Restored dates take priority over the config default, since showAppConfigServiceResults
        // keeps a non-null startDate and endDate.
        if (savedInstanceState != null) {
            savedInstanceState.getString("CURRENT_WEEK_TEXT");
            startDate = (Calendar) savedInstanceState.getSerializable("CURRENT_WEEK_START_DATE");
            endDate = (Calendar) savedInstanceState.getSerializable("CURRENT_WEEK_END_DATE");
            startDateForCalc = (Calendar) savedInstanceState.getSerializable("CURRENT_WEEK_START_DATE_FOR_CALC");
            long lastScheduleDay = savedInstanceState.getLong("LAST_SCROLLED_SCHEDULE_DAY");
            if (lastScheduleDay != 0L) {
                DateTimeUtils.getStartOfToday().setTime(new Date(lastScheduleDay));
            }
        }
        boolean isPlanWeek;
        // When the activity intent has any extras, these reads replace the restored values, and a
        // missing key yields null.
        if (getActivity().getIntent().getExtras() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            extras.getString("CURRENT_WEEK_TEXT");
            startDate = (Calendar) extras.getSerializable("CURRENT_WEEK_START_DATE");
            endDate = (Calendar) extras.getSerializable("CURRENT_WEEK_END_DATE");
            startDateForCalc = (Calendar) extras.getSerializable("CURRENT_WEEK_START_DATE_FOR_CALC");
            Calendar lastScrolledDay = (Calendar) extras.getSerializable("LAST_SCROLLED_SCHEDULE_DAY");
            // IS_PLAN_WEEK collapses the bottom app bar below, as a first visit does.
            isPlanWeek = extras.getBoolean("IS_PLAN_WEEK");
        } else {
            isPlanWeek = false;
        }
        SyncRecord configRequest = new SyncRecord();
        configRequest.accountName = "LOAD_APP_CONFIG_BY_TYPE";
        configRequest.resourceId = "START_DAY_OF_WEEK";
        appConfigLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SyncRecord[]{configRequest});
        weekLayout = (RelativeLayout) rootView.findViewById(R.id.weekLayout);
        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        ConstraintLayout dashboardContainer = (ConstraintLayout) rootView.findViewById(R.id.dashboardContainer);
        weekLayout.setOnDragListener(dragListener);
        currentDayChip.setOnDragListener(dragListener);
        ConstraintLayout contentLayout = (ConstraintLayout) rootView.findViewById(R.id.content);
        if (currentGoalId == -1L) {
            loadActionsForGoal(0L);
        }
        drawerLayout = (FrameLayout) rootView.findViewById(R.id.drawer_layout);
        // The drawer starts closed; the opener's click toggles by this tag.
        drawerOpenerFab.setTag(R.id.ID, "CLOSED");
        drawerOpenerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerOpenerFab.getTag(R.id.ID) != null
                        && "CLOSED".equals(drawerOpenerFab.getTag(R.id.ID).toString())) {
                    openDrawer();
                } else {
                    collapseDrawer();
                }
            }
        });
        addFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        AppUtils.animateBulbIcon(addFab);
        drawerOpenerFab.setOnDragListener(dragListener);
        transparentLayoutFront = (RelativeLayout) rootView.findViewById(R.id.transulantLayout_front);
        // The front overlay returns the picker to the start of the current week and then hides
        // itself.
        transparentLayoutFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jump back to the start of the current week
                Calendar calendar = DateTimeUtils.getCurrentCalendar();
                calendar.setFirstDayOfWeek(weekPickerTimeline.getStartDayOfWeek());
                calendar.set(Calendar.DAY_OF_WEEK, weekPickerTimeline.getStartDayOfWeek());
                weekPickerTimeline.selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE), true, true);
                transparentLayoutFront.setVisibility(View.GONE);
            }
        });
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getContext());
        isFirstTime = defaultSharedPreferences.getBoolean("first_time_schedule_fragment", true);
        if (isFirstTime || isPlanWeek) {
            if (bottomAppBarLayout != null) {
                bottomAppBarLayout.setExpanded(false, true);
            }
            if (isFirstTime) {
                // One-time tutorial highlighting the drawer opener
                View tutorialRoot = rootView;
                TapTargetSequence tutorialSequence = new TapTargetSequence(getActivity());
                TapTarget[] tutorialTargets = new TapTarget[1];
                View openerView = tutorialRoot.findViewById(R.id.scheduleDrawerOpener);
                String title = getString(R.string.to_do_list).toUpperCase();
                String description = getString(R.string.task_list_by_goal);
                TapTarget tutorialTarget = TapTarget.forView(openerView, title, description);
                tutorialTarget.outerCircleColor(R.color.colorPrimaryDark);
                tutorialTarget.outerCircleAlpha(1.0F);
                tutorialTarget.targetCircleColor(R.color.viewBackground);
                tutorialTarget.titleTextSize(17);
                tutorialTarget.titleTextColor(R.color.selection_yellow_dark);
                tutorialTarget.descriptionTextSize(17);
                tutorialTarget.descriptionTextColor(R.color.colorWhite);
                tutorialTarget.textTypeface(Typeface.SANS_SERIF);
                tutorialTarget.dimColor(R.color.colorTrueBlack);
                tutorialTarget.drawShadow(true);
                tutorialTarget.cancelable(true);
                tutorialTarget.tintTarget(true);
                tutorialTarget.transparentTarget(true);
                tutorialTarget.targetRadius(40);
                tutorialTargets[0] = tutorialTarget;
                tutorialSequence.targets(tutorialTargets);
                tutorialSequence.listener(new SequenceListener());
                tutorialSequence.start();
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putBoolean("first_time_schedule_fragment", false);
                // commit writes the flag synchronously, so the tutorial is shown once.
                editor.commit();
            }
        }
        roleGoalSelectedText = (MaterialTextView) rootView.findViewById(R.id.roleGoalSelected);
        roleGoalSelectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoleGoalDialog(view);
            }
        });
        ((AppCompatImageButton) rootView.findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoleGoalDialog(view);
            }
        });
        // Consumes touches on the drawer so they do not reach views beneath it.
        drawerLayout.setOnTouchListener(new NoOpTouchListener());
        AppUtils.logAnalyticsEvent("screen_view", "WEEKLY_CALENDAR_OPENED", "");
        ((MaterialButton) rootView.findViewById(R.id.today_view_btn))
                .addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                if (isChecked && getActivity() instanceof DashboardActivity) {
                    ((DashboardActivity) getActivity()).showDefaultDayView(false);
                }
            }
        });
        final MaterialButtonToggleGroup dayviewToggles = (MaterialButtonToggleGroup) rootView.findViewById(R.id.dayview_toggles);
        MaterialButton roleGoalButton = (MaterialButton) rootView.findViewById(R.id.role_goal_btn);
        roleGoalButton.setTag(R.id.ID, "CLOSED");
        // Checking the role/goal button switches the toggle group back to the weekly timeline and
        // asks DashboardActivity to init its views.
        roleGoalButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                if (isChecked) {
                    dayviewToggles.check(R.id.weekly_timeline_btn);
                    if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).initViews();
                    }
                }
            }
        });
        dayviewToggles.check(R.id.weekly_timeline_btn);
        ((FloatingActionButton) getActivity().findViewById(R.id.drawer_layout_close_fab))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    ((DashboardActivity) getActivity()).closeRoleDrawer(false, 0L);
                }
            }
        });
        ((AppCompatImageButton) rootView.findViewById(R.id.more_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet's single option offers expand or collapse from the selected card's
                // IS_ACTIVE tag, defaulting to expand (0) when the card is not bound; the choice
                // returns through onItemSelected.
                int position = scheduleCardAdapter.findDayPosition(DateTimeUtils.createDate(
                        weekPickerTimeline.getSelectedYear(), weekPickerTimeline.getSelectedMonth(),
                        weekPickerTimeline.getSelectedDay()));
                RecyclerView.ViewHolder viewHolder;
                View timeblockView;
                int expandState;
                if (position != -1 && (viewHolder = scheduleRecyclerView.findViewHolderForAdapterPosition(position)) != null
                        && (viewHolder instanceof ScheduleAdapter.CalendarHolder
                                || viewHolder instanceof ScheduleAdapter.ExpandableLogsHolder)
                        && (timeblockView = (RecyclerView) viewHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule))
                        .getTag(R.id.IS_ACTIVE) != null) {
                    expandState = Integer.valueOf(timeblockView.getTag(R.id.IS_ACTIVE).toString());
                } else {
                    expandState = 0;
                }
                ArrayList<MenuOption> options = new ArrayList<>();
                MenuOption option = new MenuOption();
                option.groupId = R.id.dayview_bottom_options_menu_grp1;
                option.order = 1;
                option.itemId = R.id.dayview_bottom_options_menu_expad_timeblock;
                option.iconRes = expandState == 0 ? R.drawable.ic_unfold : R.drawable.ic_fold;
                option.title = expandState == 0 ? getString(R.string.expand_timeblock_label)
                        : getString(R.string.collapse_timeblock_label);
                option.selected = false;
                options.add(option);
                BottomMoreOptionsSheet sheet = new BottomMoreOptionsSheet(ScheduleFragment.this, options);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Any earlier sheet under the same tag is removed first so only one is attached.
                Fragment previous = fragmentManager.findFragmentByTag("schedule_bottom_menu");
                if (previous != null) {
                    FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
                    removeTransaction.remove(previous);
                    removeTransaction.commit();
                }
                FragmentTransaction addTransaction = fragmentManager.beginTransaction();
                addTransaction.add(sheet, "schedule_bottom_menu");
                addTransaction.commit();
            }
        });
        return rootView;
    }

    /**
     * Ends the billing connection opened by setCurrentWeek, if one was built.
     */
    @Override
    public final void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Detaches the picker's adapter and drops the picker; the delayed runnable in
     * showAppConfigServiceResults that checks this field then skips its selection.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (weekPickerTimeline != null) {
            weekPickerTimeline.getTimelineView().setAdapter(null);
            weekPickerTimeline = null;
        }
    }

    /**
     * Clears the whole private preferences file, then stores currentGoalId and the date of the
     * last visible card in millis; onCreate reads both back.
     */
    @Override
    public final void onPause() {

        super.onPause();

        SharedPreferences mSharedPreference1 =
                getActivity().getSharedPreferences("currentSelectedGoalId", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreference1.edit();
        editor.clear();
        editor.putLong("currentSelectedGoalId", currentGoalId);

        if (scheduleRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) scheduleRecyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItemPosition >= 0) {
                RecyclerView.ViewHolder viewHolder = scheduleRecyclerView.findViewHolderForLayoutPosition(lastVisibleItemPosition);

                Section lastVisibleItem = ((ScheduleAdapter) scheduleRecyclerView.getAdapter()).items.get(viewHolder.getAdapterPosition());

                if (lastVisibleItem != null) {
                    editor.putLong("LAST_SCROLLED_SCHEDULE_DAY", lastVisibleItem.date.getTime().getTime());
                }
            }
        }

        // commit writes synchronously before the fragment is paused.
        editor.commit();
    }

    @Override
    public final void onResume() {

        super.onResume();

        AppUtils.animateBulbIcon(addFab);
    }

    /**
     * Saves the week dates under the keys onCreateView restores, plus the last visible card's day,
     * which onCreateView writes into getStartOfToday's Calendar.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("CURRENT_WEEK_START_DATE", startDate);
        outState.putSerializable("CURRENT_WEEK_END_DATE", endDate);
        outState.putSerializable("CURRENT_WEEK_START_DATE_FOR_CALC", startDateForCalc);

        super.onSaveInstanceState(outState);
        if (scheduleRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) scheduleRecyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItemPosition >= 0) {
                RecyclerView.ViewHolder viewHolder = scheduleRecyclerView.findViewHolderForLayoutPosition(lastVisibleItemPosition);

                Section lastVisibleItem = ((ScheduleAdapter) scheduleRecyclerView.getAdapter()).items.get(viewHolder.getAdapterPosition());

                if (lastVisibleItem != null) {
                    outState.putLong("LAST_SCROLLED_SCHEDULE_DAY", lastVisibleItem.date.getTime().getTime());
                }
            }
        }
    }

    /**
     * Handles the app config result; only START_DAY_OF_WEEK is used, with code as the weekday
     * value. Restored dates are kept, otherwise the configured week start and that plus six days
     * are used, both cut to midnight in place. It then sets up the week picker, builds the cards,
     * loads goal 0 if none was saved and positions the picker.
     */
    @Override
    public final void showAppConfigServiceResults(String parent, String code, String type, String mode,
            int id, boolean visible) {

        if ("START_DAY_OF_WEEK".equalsIgnoreCase(mode)) {

            Calendar startDate = ScheduleFragment.this.startDate;
            if (startDate == null) {
                startDate = DateTimeUtils.getWeekStart(code);
            }
            ScheduleFragment.this.startDate = startDate;
            // The restored Calendar objects themselves are changed here, not copies.
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            ScheduleFragment.this.startDate.set(Calendar.MINUTE, 0);
            ScheduleFragment.this.startDate.set(Calendar.SECOND, 0);
            ScheduleFragment.this.startDate.set(Calendar.MILLISECOND, 0);

            Calendar temp = ScheduleFragment.this.endDate;
            if (temp == null) {
                synchronized (DateTimeUtils.class) {
                    temp = DateTimeUtils.getWeekStart(code);
                    temp.add(Calendar.DATE, 6);
                }
            }
            ScheduleFragment.this.endDate = temp;
            temp.set(Calendar.HOUR_OF_DAY, 0);
            ScheduleFragment.this.endDate.set(Calendar.MINUTE, 0);
            ScheduleFragment.this.endDate.set(Calendar.SECOND, 0);
            ScheduleFragment.this.endDate.set(Calendar.MILLISECOND, 0);

            DateTimeUtils.formatDateRange(ScheduleFragment.this.startDate,
                    ScheduleFragment.this.endDate);

            String currentWeekText = AppUtils.formatWeekDifference(DateTimeUtils.getWeekStart(code), ScheduleFragment.this.startDate);
            weekText.setText(currentWeekText);

            // Without a restored value the picker is positioned from startDate.
            if (startDateForCalc == null) {
                startDateForCalc = (Calendar) ScheduleFragment.this.startDate.clone();
            }

            weekPickerTimeline = (WeekPickerTimeline) rootView.findViewById(R.id.timeline);

            weekPickerTimeline.setDateLabelAdapter(new WeekDateLabelAdapter());
            weekPickerTimeline.setOnDateSelectedListener(new WeekPickerTimeline.OnDateSelectedListener() {

                @Override
                public void onDateSelected(int year, int month, final int day,
                        int dayOfWeek, boolean fromUser) {
                    // Only user picks are handled. A day with a card scrolls there after 10 ms;
                    // any other day becomes the start of a new week through setCurrentWeek, e.g.
                    // picking Wed 24 from the week of Mon 8 shows Wed 24 to Tue 30.
                    if (fromUser) {
                        Calendar dt = DateTimeUtils.createDate(year, month, day);
                        final int dayPosi = scheduleCardAdapter.findDayPosition(dt);
                        if (dayPosi >= 0) {
                            scheduleRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    ((LinearLayoutManager) scheduleRecyclerView.getLayoutManager())
                                            .scrollToPositionWithOffset(dayPosi, 0);
                                }

                            }, 10L);

                        } else {

                            setCurrentWeek(dt);
                        }
                    }
                }
            });
            weekPickerTimeline.getMonthView().setOnMonthSelectedListener(new MonthView.OnMonthSelectedListener() {

                @Override
                public void onMonthSelected() {
                    // All three bounds are the current instant.
                    DateTime startBounds = new DateTime();
                    DateTime endBounds = new DateTime();
                    DateTime selectedBounds = new DateTime();

                    if (getActivity() != null && getActivity() instanceof FragmentActivity) {
                        WeekCalendarBottomSheet dialogFragment = new WeekCalendarBottomSheet(
                                getActivity(), dateSelectedHandler, startBounds, endBounds, selectedBounds);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Replaces any earlier sheet under the same tag.
                        Fragment fragment = fm.findFragmentByTag("WeekCalendarBottomSheet_bs");
                        if (fragment != null) {
                            FragmentTransaction removeTransaction = fm.beginTransaction();
                            removeTransaction.remove(fragment);
                            removeTransaction.commit();
                        }

                        FragmentTransaction addTransaction = fm.beginTransaction();
                        addTransaction.add(dialogFragment, "WeekCalendarBottomSheet_bs");
                        addTransaction.commit();
                    }
                }
            });

            // The cards are built before startDayOfWeekValue is stored, so week navigation needs
            // this whole method to have finished.
            setupScheduleCards(rootView);
            if (currentGoalId == -1L) {
                loadActionsForGoal(0L);
            }

            startDayOfWeekValue = code;

            int firstDayOfWeek = DateTimeUtils.parseWeekdayNumber(code);

            // today refers to the startDateForCalc object itself, so the add and subtract below
            // change that field and leave it where it started once the delayed runnable has run.
            Calendar today = startDateForCalc;
            if (today == null) {
                synchronized (DateTimeUtils.class) {
                    today = DateTimeUtils.getCurrentCalendar();
                    today.setFirstDayOfWeek(firstDayOfWeek);
                    while (today.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                        today.add(Calendar.DATE, -1);
                    }
                }
            }


            // These fields hold the week start for the delayed selections below.
            currentYear = today.get(Calendar.YEAR);
            currentMonth = today.get(Calendar.MONTH);
            currentDay = today.get(Calendar.DATE);

            // Reset the month and year pickers to start at January 2019
            WeekPickerTimeline timeline = weekPickerTimeline;
            MonthView monthView = timeline.monthView;
            monthView.firstYear = 2019;
            monthView.firstMonth = 0;
            monthView.selectedYear = 2019;
            monthView.selectedMonth = 0;
            monthView.selectedPosition = 0;
            RecyclerView.Adapter monthAdapter = monthView.adapter;
            if (monthAdapter != null) {
                monthAdapter.notifyDataSetChanged();
            }
            timeline.yearView.setStartYear(2019);
            // The picker's range first ends at month index 11 of 2022; when the week start's year
            // is later, the range is widened to the end of that year after 700 ms and the picker
            // moved there.
            weekPickerTimeline.setMaxDate(2022, 11, 31);
            weekPickerTimeline.setStartDayOfWeek(firstDayOfWeek);

            if (currentYear > 2022) {
                weekPickerTimeline.getTimelineView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weekPickerTimeline.setMaxDate(currentYear, 11, 31);
                        weekPickerTimeline.selectDate(
                                currentYear, currentMonth,
                                currentDay, false, false);
                    }

                }, 700L);
            } else {
                // Otherwise the picker first selects three days past the week start, e.g. Thu 11
                // for Mon 8, and after 700 ms selects the week start itself.
                today.add(Calendar.DATE, 3);
                weekPickerTimeline.selectDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DATE), true, false);
                final Calendar selectedDay = today;
                weekPickerTimeline.getTimelineView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedDay.add(Calendar.DATE, -3);
                        // The null check covers a view destroyed during the delay, since
                        // onDestroyView nulls the picker.
                        if (weekPickerTimeline != null) {
                            weekPickerTimeline.selectDate(
                                    currentYear, currentMonth,
                                    currentDay, true, false);
                        }
                    }

                }, 700L);
            }
        }

    }

    /**
     * Opens AddActionFragment for an event tap. The argument named date is stored as actionId and
     * category as actionTypeId. scheduleCardDay is the start date of the last note on that day's
     * card, or now when the day has no card or no notes.
     */
    @Override
    public final void onEventClicked(View button, long date, String category, Calendar eventDate) {
        Bundle bundle = new Bundle();
        bundle.putLong("actionId", date);
        bundle.putString("actionTypeId", category);
        Calendar calendar = DateTimeUtils.getCurrentCalendar();
        if (eventDate != null) {
            int position = scheduleCardAdapter.findDayPosition(eventDate);
            if (position != -1) {
                Section section = scheduleCardAdapter.items.get(position);
                if (section != null) {
                    List<EventRecord> eventRecordList = section.notes;
                    if (eventRecordList != null && eventRecordList.size() > 0) {
                        EventRecord eventRecord = eventRecordList.get(eventRecordList.size() - 1);
                        calendar = eventRecord.startDate;
                    }
                }
            }
        }
        bundle.putSerializable("scheduleCardDay", calendar);
        bundle.putSerializable("actionSelectedDate", eventDate);
        AddActionFragment fragment = new AddActionFragment();
        fragment.setArguments(bundle);
        fragment.show(getActivity().getSupportFragmentManager(),
                "AddActionFragment");

    }

    /**
     * Replaces the drawer list with the loaded tree and stops the shimmer that loadActionsForGoal
     * started.
     */
    @Override
    public final void updateActionRecylcerViewAdapter(String requestType, String actionIds, String goalIds,
            List<ListItem> treeNodeList, String operation) {
        actionListAdapter.updateItems(treeNodeList, false, 1, true);
        shimmerLayout.stopShimmer();
    }

    /**
     * Merges a reloaded action into the drawer list and into the snapped day card. Each drawer
     * group is treated as a Tour and matched by id. A returned item for that entry removes it when
     * it is done (rank 1), belongs to a goal other than currentGoalId, has a startDate or is
     * enabled, and replaces it otherwise; unmatched items are appended only when their deltaMillis
     * equals currentGoalId. An empty result removes the existing entry.
     */
    @Override
    public final void updateActionTimeblockViewModel(long actionId, String requestType, List<ListItem> treeNodeList,
            int position) {
        DashboardAdapter dashboardAdapter = null;

        long actionIdLocal = actionId;

        if (actionListAdapter != null) {
            int actionIdPosi = -1;

            for (int p = 0; p < actionListAdapter.groups.size(); p++) {
                if (((Tour) actionListAdapter.groups.get(p)).id ==
                        actionIdLocal) {
                    actionIdPosi = p;
                    break;
                }
            }

            // merge list with current list
            if (treeNodeList != null && treeNodeList.size() > 0 && treeNodeList.get(0) != null) {
                for (int i = 0; i < treeNodeList.size(); i++) {

                    Tour item = null;
                    boolean added = true;

                    if (actionIdPosi != -1) {
                        item = (Tour) actionListAdapter.groups.get(actionIdPosi);
                    }

                    if (item != null) {
                        if (treeNodeList.get(i) instanceof Tour &&
                                ((Tour) treeNodeList.get(i)).id == item.id) {
                            added = false;

                            if (((Tour) treeNodeList.get(i)).rank == 1
                                    || ((Tour) treeNodeList.get(i)).deltaMillis != currentGoalId
                                    || ((Tour) treeNodeList.get(i)).startDate != null
                                    || ((Tour) treeNodeList.get(i)).enabled) {
                                actionListAdapter.groups.remove(actionIdPosi);
                                actionListAdapter.notifyItemDeleted(actionIdPosi);

                            } else {
                                actionListAdapter.groups.set(actionIdPosi, treeNodeList.get(i));
                                actionListAdapter.notifyItemUpdated(actionIdPosi);
                            }
                        }
                    }

                    if (added) {
                        if (((Tour) treeNodeList.get(i)).deltaMillis == currentGoalId) {
                            int lastIndex = actionListAdapter.groups.size();
                            actionListAdapter.groups.add(treeNodeList.get(i));
                            actionListAdapter.notifyItemAdded(lastIndex);
                        }
                    }
                }
            } else if (actionIdPosi != -1) {
                actionListAdapter.groups.remove(actionIdPosi);
                actionListAdapter.notifyItemDeleted(actionIdPosi);
            }
        }

        // position names a group in the snapped card's timeblock list; the first returned item
        // replaces that group's child found by AppUtils.findGoalTaskIndex, and nothing changes
        // when that index is -1 or the card has no DashboardAdapter.
        if (position != -1 && treeNodeList != null && treeNodeList.size() > 0) {
            View goalLayout = snapHelper.findSnapView(scheduleRecyclerView.getLayoutManager());

            RecyclerView.ViewHolder viewHolder = scheduleRecyclerView.getChildViewHolder(goalLayout);

            final RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

            if (recyclerView != null) {
                dashboardAdapter = (DashboardAdapter) recyclerView.getAdapter();
            }

            if (dashboardAdapter == null) {
                return;
            }

            int position2 = AppUtils.findGoalTaskIndex(actionIdLocal, ((TreeNode) dashboardAdapter.groups.get(position)).title, dashboardAdapter.groups);

            if (position2 == -1) {
                return;
            } else {
                ((TreeNode) dashboardAdapter.groups.get(position)).children.set(position2,
                        treeNodeList.get(0));
                dashboardAdapter.updateChildAt(position, position2);
            }

        }
    }

    /**
     * Applies reloaded actions to the card of one day. For each non-zero action id, every
     * timeblock group whose title matches, ignoring case, a goal in the filtered result is
     * rebuilt, and non-matching groups lose the action through removeTimeblockFromCard. Holds this
     * fragment's monitor throughout. A missing card, missing timeblocks or an unbound card returns
     * from the whole method, leaving later ids unprocessed.
     */
    @Override
    public final void updateActionTimeblockViewModels(List<Long> actionIdList, String requestType,
            List<ListItem> treeNodeList, int year, int month, int day) {
        int noOfChildren = 0;
        synchronized (this) {
            for (Long actionId : actionIdList) {
                if (actionId.longValue() == 0L) {
                    continue;
                }
                int position = scheduleCardAdapter.findDayPosition(DateTimeUtils.createDate(year, month, day));

                if (position == -1) {
                    return;
                }

                if (scheduleCardAdapter.items.get(position).timeblocks == null) {
                    return;
                }

                noOfChildren = scheduleCardAdapter.items.get(position).timeblocks.size();

                List<ListItem> filteredGoalList = null;
                if (treeNodeList != null && treeNodeList.size() > 0) {
                    // Groups the loaded tasks for this action by goal.
                    filteredGoalList = AppUtils.collectTasksByGoal(actionId, treeNodeList, null);
                }
                // Name of the group currently holding the action, used when it is taken out of
                // non-matching groups.
                String goalName = findGoalNameById(scheduleCardAdapter.items.get(position).timeblocks, actionId);
                for (int i = 0; i < noOfChildren; i++) {

                    TreeNode goal = null;
                    if (scheduleCardAdapter.items.get(position).timeblocks.get(i) instanceof TreeNode) {
                        goal = (TreeNode)
                                scheduleCardAdapter.items.get(position).timeblocks.get(i);
                        if (filteredGoalList != null && filteredGoalList.size() > 0) {
                            for (int j = 0; j < filteredGoalList.size(); j++) {

                                if (filteredGoalList.get(j) != null
                                        && ((TreeNode) filteredGoalList.get(j)).title
                                            .equalsIgnoreCase(goal.title)) {

                                    // Child count before the merge, needed to report removal of
                                    // the old children when the list is re-sorted.
                                    int startingState = goal.children.size();

                                    // The group is taken out here and put back at index i below,
                                    // after its children are merged.
                                    scheduleCardAdapter.items.get(position).timeblocks.remove(goal);

                                    int noOfPending = goal.count;
                                    int noOfCompleted = goal.index;
                                    // progressValueLocal: -1 means nothing changed in place, -2
                                    // means a child was appended and the list is re-sorted, 0 or
                                    // more is the index of the child replaced in place. index is
                                    // the position of a removed child, or -1.
                                    int progressValueLocal = -1;
                                    boolean removeState = false;
                                    int index = -1;
                                    for (ListItem itemUpdated : ((TreeNode) filteredGoalList.get(j)).children) {
                                        ListIterator<ListItem> iterator = goal.children.listIterator();
                                        boolean added = true;
                                        int iter = 0;
                                        while (iterator.hasNext()) {

                                            Tour timeblock = (Tour) iterator.next();

                                            // A changed rank moves one task between counters: 0 to
                                            // 1 takes one from count (pending) and adds one to
                                            // index (done), e.g. 3 and 1 become 2 and 2; 1 to 0
                                            // does the reverse.
                                            if (((Tour) itemUpdated).id == timeblock.id
                                                    && ((Tour) itemUpdated).rank != timeblock.rank) {
                                                if (((Tour) itemUpdated).rank == 1) {
                                                    noOfPending = noOfPending - 1;
                                                    noOfCompleted = noOfCompleted + 1;
                                                } else {
                                                    noOfPending = noOfPending + 1;
                                                    noOfCompleted = noOfCompleted - 1;
                                                }
                                            }
                                            // Done tasks are removed unless the timeblock keeps them
                                            removeState = ((Tour) itemUpdated).rank == 1 && !goal.content.flag;

                                            if (((Tour) itemUpdated).id == timeblock.id) {
                                                goal.count = noOfPending;
                                                goal.index = noOfCompleted;
                                                if (!removeState) {
                                                    iterator.set(itemUpdated);
                                                    progressValueLocal = iter;
                                                } else {
                                                    iterator.remove();
                                                    index = iter;
                                                }
                                                added = false;
                                            }
                                            iter++;
                                        }

                                        // A task not found among the children is appended and
                                        // counted as pending unless it is done and would be
                                        // removed.
                                        if (added && !removeState) {
                                            goal.count = goal.count + 1;
                                            goal.children.add(itemUpdated);
                                            progressValueLocal = -2;
                                        }
                                    }

                                    scheduleCardAdapter.items.get(position).timeblocks.add(i, goal);

                                    RecyclerView.ViewHolder viewHolder =
                                            scheduleRecyclerView.findViewHolderForAdapterPosition(position);
                                    RecyclerView recyclerView;

                                    DashboardAdapter dashboardAdapter;

                                    if (viewHolder != null
                                            && (recyclerView = (RecyclerView) viewHolder.itemView
                                                    .findViewById(R.id.timeblockRecyclerViewForSchedule)) != null
                                            && recyclerView.getAdapter() instanceof DashboardAdapter) {
                                        dashboardAdapter = (DashboardAdapter) recyclerView.getAdapter();
                                    } else {
                                        dashboardAdapter = null;
                                    }

                                    if (dashboardAdapter == null) {
                                        return;
                                    }

                                    if (progressValueLocal != -1) {
                                        if (progressValueLocal == -2) {
                                            // Appending breaks the order, so children are
                                            // re-sorted by priority and the whole child range is
                                            // reported as removed and inserted.
                                            Collections.sort(goal.children, new ScheduleCardComparator());
                                            dashboardAdapter.notifyChildrenRemoved(i, startingState);
                                            dashboardAdapter.notifyChildrenInserted(i, goal.children.size());

                                        } else {
                                            dashboardAdapter.updateChildAt(i, progressValueLocal);
                                        }
                                    }
                                    if (index != -1) {
                                        dashboardAdapter.removeChildAt(i, index);
                                    }
                                    dashboardAdapter.refreshItemAt(i);

                                    // The ids of the merged goal's tasks are added to the
                                    // adapter's list for that goal title.
                                    if (filteredGoalList.get(j) != null) {
                                        ArrayList<Long> idList = new ArrayList<>();
                                        for (Object item : filteredGoalList.get(j).getChildren()) {
                                            if (item != null && item instanceof Tour) {
                                                idList.add(Long.valueOf(((Tour) item).id));
                                            }
                                        }
                                        String name = ((TreeNode) filteredGoalList.get(j)).title;
                                        ((List<Long>) dashboardAdapter.childIdsByActionId.get(name)).addAll(idList);
                                    }
                                } else {
                                    removeTimeblockFromCard(actionId, position, goalName, i);
                                }
                            }
                        } else {
                            removeTimeblockFromCard(actionId, position, goalName, i);
                        }
                    }
                }

            }
        }
    }

    /**
     * Stores a freshly loaded role/goal tree. A synthetic favourites role with id -1 is inserted
     * at index 0 and collects every segment with stops equal to 1 from all roles; the same segment
     * objects sit in both places, so a flag set on one shows in the other. The caller's list is
     * changed in place and kept as roleGoalList, then the label and any open dialog adapter are
     * updated.
     */
    @Override
    public final void updateRoleGoalRecyclerAdapter(List<ListItem> roleGoalList) {
        Trip favouriteRole = new Trip<>();
        favouriteRole.id = -1L;
        favouriteRole.name = getString(R.string.favourite_goal_title);
        favouriteRole.visible = true;
        favouriteRole.content = null;
        favouriteRole.segments = new ArrayList<>();

        // Collect favourite goals of every role into the leading favourites entry
        for (ListItem header : roleGoalList) {
            if (header instanceof Trip) {
                ((Trip) header).visible = true;
                ((Trip) header).content = null;
                int size = header.getChildren().size();
                for (int i = 0; i < size; i++) {
                    if (header.getChildren().get(i) instanceof Trip.Segment) {

                        // Example: Health with goals a (stops 1) and b (stops 0) and Work with c
                        // (stops 1) give the order favourites [a, c], Health, Work.
                        if (((Trip.Segment) header.getChildren().get(i)).stops == 1) {
                            favouriteRole.getSegments().add(header.getChildren().get(i));
                        }
                    }
                }
            }
        }

        roleGoalList.add(0, favouriteRole);
        this.roleGoalList = roleGoalList;
        updateRoleGoalLabel(currentGoalId);

        if (roleGoalAdapter != null) {
            roleGoalAdapter.replaceRoles(roleGoalList);
        }

    }

    /**
     * Applies a single-goal reload to the dialog adapter. GOAL_ADDED replaces the role at its
     * index with the first returned item, announces the new goals and scrolls to the goal.
     * GOAL_EDITED first removes the goal from another role it was listed under, then does the same
     * replacement. Both need roleGoalAdapter to exist.
     */
    @Override
    public final void updateRoleGoalRecyclerAdapterForOperationType(long roleId, long goalId, String operation,
            List<ListItem> roleGoalList, Trip.Segment roleGoalIndicator) {

        if (roleGoalList != null && roleGoalList.size() > 0 && operation != null) {
            if ("GOAL_ADDED".equals(operation) && roleGoalList.get(0) != null) {

                int roleIndex = roleGoalAdapter.findRoleIndex(roleId);

                if (roleIndex != -1) {

                    roleGoalAdapter.roles.get(roleIndex).getChildren();
                    int previousSize = roleGoalAdapter.roles.get(roleIndex).getChildren().size();
                    roleGoalAdapter.roles.set(roleIndex, roleGoalList.get(0));
                    roleGoalAdapter.insertGoals(roleIndex, previousSize);

                    roleGoalAdapter.notifyGoalsChanged(roleIndex,
                            roleGoalAdapter.roles.get(roleIndex).getChildren().size());
                    roleGoalAdapter.refreshRole(roleIndex);
                    roleGoalAdapter.scrollToGoal(roleId, goalId);
                }
            } else if ("GOAL_EDITED".equals(operation) && roleGoalList.get(0) != null) {

                int roleIndex = roleGoalAdapter.findRoleIndex(roleId);

                if (roleIndex != -1) {
                    // Remove the goal from the role it was moved away from
                    if (goalId > 0) {
                        boolean found = false;

                        for (int i = 0; i < roleGoalAdapter.roles.size(); i++) {
                            if (!found) {
                                ListItem roleItem = roleGoalAdapter.roles.get(i);
                                Trip role = (Trip) roleItem;
                                for (int j = 0; j < role.getChildren().size(); j++) {
                                    // The role being replaced is skipped; found stops the search
                                    // after the first other role holding the goal.
                                    if (i == roleIndex) {
                                        continue;
                                    }
                                    if (goalId ==
                                            ((Trip.Segment) role.getChildren().get(j)).startMillis) {
                                        found = true;
                                        Trip.Segment goalStats = (Trip.Segment) roleGoalAdapter
                                                .findHeaderForRole(roleItem).getSegments().remove(j);
                                        roleGoalAdapter.removeGoal(i, j);
                                        // stops decides which role counter drops by one: adults
                                        // for 0, children otherwise.
                                        if (goalStats.stops == 0) {
                                            role.adults = role.adults - 1;
                                        } else {
                                            role.children = role.children - 1;
                                        }
                                        roleGoalAdapter.roles.set(i, role);
                                        roleGoalAdapter.refreshRole(i);
                                        break;
                                    }

                                }
                            } else {
                                break;
                            }
                        }
                    }

                    roleGoalAdapter.roles.get(roleIndex).getChildren();
                    int previousSize = roleGoalAdapter.roles.get(roleIndex).getChildren().size();
                    roleGoalAdapter.roles.set(roleIndex, roleGoalList.get(0));
                    roleGoalAdapter.insertGoals(roleIndex, previousSize);

                    roleGoalAdapter.notifyGoalsChanged(roleIndex,
                            roleGoalAdapter.roles.get(roleIndex).getChildren().size());
                    roleGoalAdapter.refreshRole(roleIndex);
                    roleGoalAdapter.scrollToGoal(roleId, goalId);

                }
            }
        }

    }

    /**
     * Opens AddGoalFragment with goal id 0 and the role given as id and name joined by the same
     * field separator used elsewhere in this class, e.g. id 7 and name Health.
     */
    @Override
    public final void onAddGoalClicked(long roleId, String roleName) {
        Bundle bundle = new Bundle();
        bundle.putLong("goalId", 0L);
        bundle.putString("roleDetails", String.valueOf(roleId).concat("#@708090123").concat(roleName));
        AddGoalFragment fragment = new AddGoalFragment();
        fragment.setArguments(bundle);
        fragment.show(getActivity().getSupportFragmentManager(), "AddGoalFragment");
    }

    /**
     * A role header's add-goal button in the drawer: opens the goal editor for that role.
     */
    @Override
    public final void onStatus(long roleId, String roleName) {
        onAddGoalClicked(roleId, roleName);
    }

    /**
     * Reports false for every position.
     */
    @Override
    public final boolean isExpanded(int positionManual) {
        return false;
    }

    /**
     * Shimmer hide and show both re-run the drawer list's empty-state check; listScrollObserver
     * exists once loadActionsForGoal has created the drawer adapter.
     */
    @Override
    public final void onHidden() {

        listScrollObserver.updateEmptyState(0);
    }

    /**
     * Empty: dismissal needs no handling in this fragment.
     */
    @Override
    public final void onDismissed() {

    }

    @Override
    public final void onTagClick(String s, int position) {

    }

    @Override
    public final void onShown() {
        listScrollObserver.updateEmptyState(0);
    }

    @Override
    public final void onItemSwiped(int position) {

    }

    @Override
    public final void onItemRemoved(int position) {

    }

    @Override
    public final void onPageChanged(int from) {

    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> configServices) {

    }

    @Override
    public final void onItemMoved(int position) {

    }

    /**
     * Returns false for every click; long presses are handled in onItemLongClick.
     */
    @Override
    public final boolean onItemClick(RecyclerView recyclerView, int position, int positionDim) {
        return false;
    }

    @Override
    public final void onLabelChanged(String timeBlock, boolean selected) {

    }

    @Override
    public final void mergeAndUploadDatabase(SyncPayload payload, String data) {

    }

    @Override
    public final void populateActiveGoalsMap(GoalItem goalItem) {

    }

    @Override
    public final void onItemRestored(int position) {

    }

    @Override
    public final void removeItem(int position) {

    }

    @Override
    public final void onSelectionChanged(boolean isAction, int position) {

    }

    @Override
    public final void showActionDeleted(long actionId, long roleGoalId) {

    }

    @Override
    public final void showActionDetails(Task2 actions) {

    }

    @Override
    public final void showActionDone(long actionId, long roleGoalId, int position, String resultCode) {

    }

    @Override
    public final void showActionDoneEvents(long actionId, String data) {

    }

    @Override
    public final void showActionUndone(long actionId, long roleGoalId, int position, String resultCode) {

    }

    @Override
    public final void showAddActionResults(String resultCode, long actionId, long goalId, String addedGoalIds,
            String deletedGoalIds, boolean deleted,
                                     long addedTaskId, long deletedTaskId, boolean action) {

    }

    @Override
    public final void showAddGoalsResults(String parent, long roleGoalId, long actionId) {

    }

    @Override
    public final void showAddNewTimeblockResult(long timeBlockId, String parentTitle, String timeBlockLabel,
            String startTime, String endTime,
                                          String themeDetails, int position, boolean timeBlockEdited,
            boolean upsert, String roleGoalIds, String roleGoalTypes, int roleGoalCount) {

    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeBlockEntities) {

    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(long configId, String resourceId, String resourceType, String resultCode) {

    }

    @Override
    public final void showCopyActionResults(String resultCode, long actionId, long roleGoalId, String copiedActionData,
            String schedule, boolean copy, long copiedTaskRoleGoalId, long copiedActionId) {

    }

    @Override
    public final void showDeleteTimeblockResults(String resultCode, int position) {

    }

    @Override
    public final void showGoalAccomplished(long roleId, long parentId, long goalId) {

    }

    @Override
    public final void showGoalDeleted(long editedGoalRoleId, long parentId, long goalId) {

    }

    @Override
    public final void showGoalDetails(long editedGoalRoleId, String editedGoalRoleLabel,
            String editedGoalRoleName, String roleOrGoalEdited,
                                String deletedGoalRoleLabel, String addedGoalRoleLabel,
            String addedGoalRoleName, String goalRoleDetails, long id,
                                String addedGoalRoleType, String deletedGoalRoleType,
            int addedGoalRoleCount, int deletedGoalRoleCount) {

    }

    @Override
    public final void showGoalUnAccomplished(long roleId, long parentId, long goalId) {

    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> eventData) {

    }

    @Override
    public final void showRoomDataBaseDetails(String originalDatabaseName, String newDatabaseName) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String configResourceId, String versionNumber,
            String resourceId, String resourceType,
                                                     String resourceKey, int resourceCode, boolean editable,
            boolean visible, boolean deleted, boolean updated, boolean added,
                                                     String data, int position, long id, String code,
            String label, String type, BackupArchive payload) {

    }

    @Override
    public final void showUpdateTimeblockResults(String resultCode, int position, long timeBlockGoalsModelId) {

    }

    @Override
    public final void onEventCreated(long eventId, long actionId, String requestType, boolean existing) {

    }

    @Override
    public final void updateSubItemStatus(String requestType, long actionId, long goalId,
            String operation, String goalRatio, boolean
            toDelete) {

    }

    @Override
    public final void onProgressUpdate(long roleId, long goalId, int successValue) {

    }

    @Override
    public final void validateActionCompletion(int position, long actionId,
            boolean toDelete, String type) {
    }

    /**
     * Empty: event changes need no handling in this fragment.
     */
    @Override
    public final void onEventsChanged(List<EventRecord> events) {

    }
}
