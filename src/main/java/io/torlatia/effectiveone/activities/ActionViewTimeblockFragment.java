/*
 * Shows the actions of one selected day as a horizontally snapping list of day nodes (TreeNode
 * items in adapter.items), along with an overdue-tasks card, a day-progress indicator, a chip
 * naming the applied templates and an optional quote-of-the-day card. onCreateView restores the
 * selected year, month and day from the "dashboard" preferences that onPause writes, builds the
 * adapter and starts an ActionLoadTask. Results come back through the interface callbacks:
 * updateActionRecylcerViewAdapter fills the list, and updateActionTimeblockViewModels and
 * removeActionFromView patch day nodes in place. Gestures on the overdue card go through the
 * SelectionCallbacks methods into save, load and delete tasks. Deletion waits behind an undo
 * snackbar. onActivityResult either forwards results to a ScheduleFragment or reloads the edited
 * actions by id.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.actions.list.ListItem;
import app.actions.list.ScrollToDayRunnable;
import app.actions.list.TimeblockAdapter;
import app.actions.holders.ActionViewHolder;
import app.actions.rows.ActionRow;
import app.actions.rows.SectionItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ActivityResultListener;
import app.calendar.SelectionCallbacks;
import app.calendar.ui.NumberedIndicatorDecoration;
import app.calendar.ui.OverdueTasksCard;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.model2.Tour;
import app.model2.TreeNode;
import positions.DayPositions;
import app.schedule.ActionCallbacks;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.DeleteActionTask;
import app.tasks.FetchQuoteTask;
import androidx.core.text.HtmlCompat;

public class ActionViewTimeblockFragment extends Fragment implements ActionCallbacks,
        TimeblockView, SelectionCallbacks, FetchQuoteTask.QuoteCallback, ActivityResultListener {

    /**
     * Horizontal list of day nodes. Its adapter, the day lookup (getDayPosition) and the count
     * updates all treat every entry of adapter.items as a TreeNode whose title identifies the day.
     */
    public RecyclerView horizontalRecyclerView;
    public TimeblockAdapter adapter;
    /**
     * Calendar for the selected day. It is assigned only after the adapter is built in
     * onCreateView, so the adapter gets the current value again in
     * updateActionRecylcerViewAdapter.
     */
    public Calendar selectedDate;
    public Guideline guideline;
    public MaterialTextView dayLabel;
    public MaterialTextView quoteText;
    public MaterialButton todayButton;
    public Chip templatesCountChip;
    public LinearSnapHelper snapHelper;
    public MaterialCardView quoteCardView;
    public AppCompatImageButton closeButton;
    /**
     * Distinct, non-blank archiveTitle values gathered from loaded day nodes. The shown code only
     * adds to this list, so names build up across reloads while the fragment lives. It drives the
     * chip text and the popup in showTemplateList.
     */
    public ArrayList<String> templateNames = new ArrayList<>();

    /**
     * Root view of the overdue card; null when the layout has no such view. In that case
     * overdueTasksView stays null, and every callback that touches the card checks for that.
     */
    public View overdueTasksCardView;
    public OverdueTasksCard overdueTasksView;
    public DelayedShimmerLayout shimmerLayout;
    public View rootView;
    /**
     * Selected year, month and day of month, kept as separate ints. The month is zero-based, as in
     * Calendar.MONTH. They build the dates sent with load, save and edit requests, and onPause
     * saves them.
     */
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public FrameLayout mainLayout;

    /**
     * Progress bar view and "all done" animation view. Each change to the day lists passes them,
     * with the guideline, to AppUtils.updateDayProgress.
     */
    public View dayProgressView;
    public View allDoneAnimationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key reads as 0, and the fallback further down treats a 0 year or day as "no
        // saved date".
        rootView = inflater.inflate(R.layout.task_view_timeblock, container, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("dashboard", Context.MODE_PRIVATE);
        selectedYear = sharedPreferences.getInt("SELECTED_DATE_YEAR", 0);
        selectedMonth = sharedPreferences.getInt("SELECTED_DATE_MONTH", 0);
        selectedDay = sharedPreferences.getInt("SELECTED_DATE_DAY", 0);

        // The host's floating action button is hidden while this fragment is shown. onDestroy
        // makes it visible again.
        FloatingActionButton fabView = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fabView.setVisibility(View.GONE);

        horizontalRecyclerView = rootView.findViewById(R.id.horizontal_recycler_view);
        mainLayout = rootView.findViewById(R.id.main_layout);
        guideline = rootView.findViewById(R.id.guideline);
        dayLabel = rootView.findViewById(R.id.viewForDay);

        todayButton = rootView.findViewById(R.id.today_view_btn);

        MaterialButton weeklyTimelineButton = rootView.findViewById(R.id.weekly_timeline_btn);
        // Checking the weekly-timeline toggle first runs an app-update check, then swaps this
        // fragment out for a ScheduleFragment in R.id.frame_container. The commit is skipped once
        // the activity is destroyed, because committing then would throw.
        weeklyTimelineButton.addOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // Check for a newer app build
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getActivity());
                AppUtils.checkForAppUpdate(getActivity(), appUpdateManager, getActivity());

                ScheduleFragment scheduleFragment = new ScheduleFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, scheduleFragment, null);
                if (!getActivity().isDestroyed()) {
                    fragmentTransaction.commit();
                }
            }
        });

        shimmerLayout = rootView.findViewById(R.id.horizontal_shimmer_layout);
        dayProgressView = rootView.findViewById(R.id.task_day_progress);
        allDoneAnimationView = rootView.findViewById(R.id.all_done_animation_layout);
        overdueTasksCardView = rootView.findViewById(R.id.overdue_tasks_cardview);
        if (overdueTasksCardView != null) {
            overdueTasksView = new OverdueTasksCard(overdueTasksCardView, this, getActivity());
        }
        if (horizontalRecyclerView != null) {
            String timeBlockId = null;
            // An optional TIME_BLOCK_ID argument is passed to the adapter. When present,
            // updateActionRecylcerViewAdapter scrolls to that timeblock instead of the default day
            // position.
            if (getArguments() != null && getArguments().getString("TIME_BLOCK_ID") != null) {
                timeBlockId = getArguments().getString("TIME_BLOCK_ID");
            }
            // The adapter starts with an empty list. The real items arrive in
            // updateActionRecylcerViewAdapter once ActionLoadTask reports back.
            adapter = new TimeblockAdapter(getActivity(), this, new ArrayList<>(), selectedDate, timeBlockId);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            horizontalRecyclerView.setLayoutManager(layoutManager);
            horizontalRecyclerView.setAdapter(adapter);
            horizontalRecyclerView.setHasFixedSize(true);

            // Turn off change animations
            SimpleItemAnimator animator = (SimpleItemAnimator) horizontalRecyclerView.getItemAnimator();
            // Change animations are disabled so that the many notifyItemChanged calls made by the
            // update methods redraw a day card in place without a cross-fade.
            animator.setSupportsChangeAnimations(false);

            // The snap helper settles the horizontal list on a single day card after a fling. The
            // decoration draws numbered indicators beneath the list.
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(horizontalRecyclerView);
            horizontalRecyclerView.addItemDecoration(new NumberedIndicatorDecoration());

        }
        // The list stays hidden behind the shimmer placeholder until the first load result reaches
        // updateActionRecylcerViewAdapter, which reverses both.
        horizontalRecyclerView.setVisibility(View.GONE);
        shimmerLayout.showWithDelay();
        templatesCountChip = rootView.findViewById(R.id.templates_count_chip);
        // Tapping the chip body and tapping its close icon both open the template list.
        // updateActionRecylcerViewAdapter makes the chip clickable only when at least one template
        // name exists.
        templatesCountChip.setOnClickListener(v -> {
            showTemplateList(v);

        });
        templatesCountChip.setOnCloseIconClickListener(v -> {
            showTemplateList(v);
        });

        // A zero year or day (a month of 0 is January) makes the date fall back to the
        // current one.
        if (selectedYear == 0 || selectedDay == 0) {
            // The month is also taken from today so that all three fields come from the same date
            // and never mix a saved month with today's year.
            Calendar nowCalendar = DateTimeUtils.getNow();
            selectedYear = nowCalendar.get(Calendar.YEAR);
            selectedMonth = nowCalendar.get(Calendar.MONTH);
            selectedDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        }
        int year = selectedYear;
        int month = selectedMonth;
        int dayOfMonth = selectedDay;
        Calendar nowCalendar = DateTimeUtils.getStartOfToday();
        selectedDate = DateTimeUtils.createDate(year, month, dayOfMonth);
        // Str is the day difference between today and the selected date, as text. An empty or null
        // result hides the day label.
        String Str = AppUtils.getDaysBetweenText(nowCalendar, selectedDate);
        if (Str != null && !Str.isEmpty()) {
            String before = null;
            // For a date after today, minus signs are stripped from Str and the "after" wording is
            // used. Today or any earlier date gets the "before" wording.
            if (nowCalendar.before(selectedDate)) {
                Str = Str.replaceAll("-", "");
                before = getString(R.string.after_text);
            } else {
                before = getString(R.string.before_text);
            }
            dayLabel.setVisibility(View.VISIBLE);
            // The label joins four parts with spaces: the viewing label, the before/after word,
            // Str and the lowercased tasks title.
            dayLabel.setText(getString(R.string.viewing_for_day_text_label).concat(" ").concat(before).concat(" ").concat(Str).concat(" ").concat(getString(R.string.tasks_view_title).toLowerCase()));
        } else {
            dayLabel.setVisibility(View.GONE);
        }
        // formatScheduleDate returns the literal key SCHEDULE_TYPE_TODAY for the current day. Here
        // that key is swapped for its localized string; any other result is shown as-is.
        String today = DateTimeUtils.formatScheduleDate(DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay));
        if ("SCHEDULE_TYPE_TODAY".equals(today)) {
            todayButton.setText(getString(R.string.SCHEDULE_TYPE_TODAY));
        } else {
            todayButton.setText(today);
        }
        todayButton.setTag(R.id.ID, DateTimeUtils.formatDate(DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay)));
        // load actions
        AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
        Task2 task2 = new Task2();
        task2.progress = selectedYear;
        task2.sortOrder = selectedMonth;
        task2.day = selectedDay;
        task2.archived = true;
        task2.selected = true;
        task2.key = "LOAD_ACTIONS_BY_DATE";
        actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);

        MaterialButtonToggleGroup dayviewToggles = rootView.findViewById(R.id.dayview_toggles);
        MaterialButton roleInsightsButton = rootView.findViewById(R.id.role_goal_btn);
        // Checking the role-insights button snaps the toggle group back to the today button and
        // asks a DashboardActivity host to rebuild its views, so this toggle never stays selected.
        roleInsightsButton.addOnCheckedChangeListener(((button, isChecked) -> {
            if (isChecked) {
                dayviewToggles.check(R.id.today_view_btn);
                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                    DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                    dashboardActivity.initViews();
                }
            }
        }));
        // The today button starts checked so the toggle group reflects the day view on entry.
        dayviewToggles.check(R.id.today_view_btn);

        // Close the role drawer from its FAB
        FloatingActionButton editFab = (FloatingActionButton) getActivity().findViewById(R.id.drawer_layout_close_fab);
        // The host's drawer-close FAB gets its listener here, so it closes the role drawer only
        // while this fragment is the one that set it.
        editFab.setOnClickListener(view -> {
            if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                dashboardActivity.closeRoleDrawer(false, 0L);
            }
        });

        quoteCardView = rootView.findViewById(R.id.quote_of_the_day_cardview);
        quoteText = rootView.findViewById(R.id.quote_text);
        closeButton = rootView.findViewById(R.id.closeBtn);

        MaterialTextView quoteTextProvider = rootView.findViewById(R.id.quote_text_provider);
        // Tapping the provider line opens the quote source through AppUtils.
        quoteTextProvider.setOnClickListener(view -> {
            AppUtils.openQuoteProvider(getActivity());
        });
        // Closing the quote card sets HIDE_QUOTES_FOR_DAY in the default preferences, so later
        // onCreateView calls keep the card hidden while that flag stays true.
        closeButton.setOnClickListener(view -> {
            quoteCardView.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit()
                    .putBoolean("HIDE_QUOTES_FOR_DAY", true).apply();
            AppUtils.showShortToast(getActivity(), getString(R.string.quotes_snoozed_msg));
        });
        // Check if user has checked show or hide quote of the day
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        // Despite its name, showQuotesConfig holds the stored HIDE_QUOTES value, so true means
        // quotes are hidden.
        boolean showQuotesConfig = sharedPrefs.getBoolean("HIDE_QUOTES", false);
        boolean hideQuotesForDay = sharedPrefs.getBoolean("HIDE_QUOTES_FOR_DAY", false);
        String todaysQuoteConfig = sharedPrefs.getString("TODAYS_QUOTE", null);
        boolean containsCloseQuotesKey = sharedPrefs.contains("HIDE_QUOTES");

        // The app-config lookup runs only while HIDE_QUOTES has never been stored.
        // showAppConfigServiceResults stores it on the first answer, and later creations skip the
        // request.
        if (!containsCloseQuotesKey) {
            // Load the app config
            AsyncTask<SyncRecord, String, List<SyncRecord>> appConfigLoadTask = new AppConfigLoadTask(getActivity(), false, this);
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.resourceId = "HIDE_QUOTES";
            syncRecord.accountName = "LOAD_APP_CONFIG_BY_TYPE";
            appConfigLoadTask.execute(syncRecord);
        }
        // The card shows only when neither the stored config nor the per-day snooze hides it.
        if (!showQuotesConfig && !hideQuotesForDay) {
            // Show today's quote unless it is hidden
            quoteCardView.setVisibility(View.VISIBLE);
        } else {
            quoteCardView.setVisibility(View.GONE);
        }
        if (quoteCardView.getVisibility() == View.VISIBLE) {
            // A cached quote is reused. Without one, FetchQuoteTask runs, and onQuoteReceived both
            // displays and caches the result.
            if (todaysQuoteConfig != null) {
                String resultString = todaysQuoteConfig;
                // The quote is rewritten before it is parsed as HTML: a line break goes before the
                // dash and the footer and opening blockquote tags are removed. For example,
                // "<footer>Text &mdash; Name</footer>" becomes "Text<br> &mdash; Name".
                resultString = resultString.replace("&mdash;", "<br> &mdash;").replace("</footer>", "").replace("<footer>", "").replace("<blockquote>", "").replace("<blockquote>", "");

                quoteText.setText(HtmlCompat.fromHtml(resultString, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                // Fetch today's quote
                FetchQuoteTask fetchQuoteTask = new FetchQuoteTask(getActivity(), this);
                fetchQuoteTask.execute();
            }
        }
        return rootView;
    }


    @Override
    public void updateActionRecylcerViewAdapter(String timezoneOffset, String year, String month, List<ListItem> items, String timeblockTitle) {
        // The first load result swaps the shimmer placeholder for the list.
        horizontalRecyclerView.setVisibility(View.VISIBLE);
        shimmerLayout.hideWithDelay();
        if (overdueTasksView != null) {
            // The overdue card receives the full item list and picks out its own entries.
            overdueTasksView.setTasks(items);
        }
        Calendar date = selectedDate;
        // The adapter's list is replaced outright, and the selected date is handed over again
        // because it was not yet set when the adapter was built.
        adapter.items = items;
        adapter.selectedDate = date;
        adapter.notifyDataSetChanged();
        int scrollPosition;
        // The scroll target is the requested timeblock when an id was passed in the arguments;
        // otherwise it is DayPositions' default day. A result of -1 means there is nowhere to
        // scroll.
        if (adapter.timeBlockId != null) {
            scrollPosition = AppUtils.findTimeblockPosition(adapter.timeBlockId, adapter.items);
        } else {
            scrollPosition = DayPositions.findDefaultPosition(adapter, null, items);
        }
        if (scrollPosition != -1) {
            // The scroll is posted with a 5 ms delay rather than run at once, so it executes on a
            // later message after the notifyDataSetChanged above has been handled.
            adapter.handler.postDelayed(new ScrollToDayRunnable(adapter, date, scrollPosition), 5L);
        }
        AppUtils.updateDayProgress(getActivity(), getActivity(), items, guideline, dayProgressView, allDoneAnimationView);
        for (ListItem item : items) {
            // Every item is cast to TreeNode, so the list must contain day nodes only; any other
            // ListItem throws ClassCastException.
            TreeNode node = (TreeNode) item;
            if (node.archiveTitle != null && !node.archiveTitle.trim().isEmpty()) {
                // The contains check keeps each template name once, even when several days or
                // repeated loads share the same archive title.
                if (!templateNames.contains(node.archiveTitle)) {
                    // Add to list
                    templateNames.add(node.archiveTitle);
                }
            }
        }
        // The chip shows its close icon and reacts to clicks only when there is something to list.
        if (templateNames.size() > 0) {
            templatesCountChip.setCloseIconVisible(true);
            templatesCountChip.setClickable(true);
        } else {
            templatesCountChip.setCloseIconVisible(false);
            templatesCountChip.setClickable(false);
        }
        Animation animFadeIn = AnimationUtils.loadAnimation(EffectiveOne.getAppContext(), R.anim.reveal_fade_in_bottom);
        templatesCountChip.startAnimation(animFadeIn);
        // More than one name uses the plural string and otherwise the singular one, with "-"
        // replaced by the count. For example, three templates give the plural text with "3", and
        // none gives the singular text with "0".
        if (templateNames.size() > 1) {
            templatesCountChip.setText(EffectiveOne.getAppContext().getString(R.string.templates_applied_for_this_day_label)
                    .replace("-", !templateNames.isEmpty() ? String.valueOf(templateNames.size()) : "0"));
        } else {
            templatesCountChip.setText(EffectiveOne.getAppContext().getString(R.string.template_applied_for_this_day_label)
                    .replace("-", !templateNames.isEmpty() ? String.valueOf(templateNames.size()) : "0"));
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity can be null once the fragment is detached, so the FAB is restored only while
        // a host is still available.
        if (getActivity() != null) {
            FloatingActionButton fabView = (FloatingActionButton) getActivity().findViewById(R.id.fab);
            fabView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showActionDeleted(long result, long itemId) {
        // Positive results are silent. -2 means a training goal's task could not be removed, -1
        // gets the delete warning, and any other value of zero or below gets a failure toast.
        if (result <= 0) {
            if (result == -2) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.task_view_title),
                        getString(R.string.goal_removal_failed_training_goal_text));
            } else if (result == -1) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.task_view_title),
                        getString(R.string.task_delete_warning_msg));
            } else {
                AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_failure_msg));
            }
        }
    }

    @Override
    public void showActionDone(long result, long actionId, int itemPosition, String tabName) {
        if (result > 0) {
            // itemPosition -2 is the marker that onItemPinned sets for overdue-card items. The
            // matching Tour is marked done (rank 1, published), redrawn, and the card's open count
            // goes down by one.
            if (itemPosition == -2 && overdueTasksView != null && overdueTasksView.taskAdapter != null) {
                int position = overdueTasksView.taskAdapter.findPositionById(actionId);
                if (position != -1) {
                    Tour existingTour = (Tour) overdueTasksView.taskAdapter.items.get(position);
                    existingTour.rank = 1;
                    existingTour.published = true;
                    overdueTasksView.taskAdapter.notifyItemChanged(position);
                    overdueTasksView.decrementCount();
                }
            }
            AppUtils.showShortToast(getActivity(), getString(R.string.task_done_success_msg));
        } else if (result == -1) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.task_view_title),
                    getString(R.string.task_done_warning_msg));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.task_done_error));
        }
    }

    @Override
    public void showActionUndone(long result, long actionId, int itemPosition, String t) {
        if (result > 0) {
            // This mirrors showActionDone for the -2 overdue marker: rank goes back to 0 and the
            // count goes up. A successful undo shows no toast; only failure produces one.
            if (itemPosition == -2 && overdueTasksView != null && overdueTasksView.taskAdapter != null) {
                int position = overdueTasksView.taskAdapter.findPositionById(actionId);
                if (position != -1) {
                    Tour existingTour = (Tour) overdueTasksView.taskAdapter.items.get(position);
                    existingTour.rank = 0;
                    overdueTasksView.taskAdapter.notifyItemChanged(position);
                    overdueTasksView.incrementCount();
                }
            }
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.task_undone_error));
        }
    }

    @Override
    public void showAppConfigServiceResults(String platform, String versionName, String value, String key, int timezoneOffset, boolean isPreRelease) {
        // Only the HIDE_QUOTES config key is handled. A value of "NO" shows the card and loads or
        // fetches the quote the same way onCreateView does.
        if (key != null && key.equals("HIDE_QUOTES")) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
            // Show quote of the day if the config value is NO
            if ("NO".equals(value)) {
                quoteCardView.setVisibility(View.VISIBLE);
                String todaysQuoteConfig = sharedPrefs.getString("TODAYS_QUOTE", null);
                if (todaysQuoteConfig != null) {
                    String resultString = todaysQuoteConfig;
                    resultString = resultString.replace("&mdash;", "<br> &mdash;").replace("</footer>", "").replace("<footer>", "");
                    quoteText.setText(HtmlCompat.fromHtml(resultString, HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    // Fetch today's quote
                    FetchQuoteTask fetchQuoteTask = new FetchQuoteTask(getActivity(), this);
                    fetchQuoteTask.execute();
                }
            }
            // The stored flag is true only for the exact value "YES", so any other value,
            // including null, stores false. A "YES" does not hide a card already shown here; it
            // applies from the next onCreateView.
            sharedPrefs.edit().putBoolean("HIDE_QUOTES", "YES".equals(value)).apply();
        }

    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long result, String itemId, String op, String appConfigValue) {

    }

    @Override
    public void updateSubItemStatus(String itemId, long subItemId, long result, String subItemJson, String op, boolean error) {

    }

    @Override
    public void updateActionTimeblockViewModels(List<Long> actionIds, String itemId, List<ListItem> items, int year, int month, int day) {
        // Patches day nodes in adapter.items in place for each changed action id instead of
        // reloading the list. AppUtils.findItemsForAction fills filteredItems, which is then
        // handed to the overdue card.
        ArrayList<Tour> filteredItems = new ArrayList<>();

        if (actionIds != null && items != null) {

            for (Long actionId : actionIds) {
                // The size is read again for each action id. The remove and re-insert pair below
                // leaves the size unchanged, so index i stays valid during the loop.
                int totalItems = adapter.items.size();
                List<ListItem> scheduledDays = null;
                if (items != null && items.size() > 0) {
                    // scheduledDays are freshly loaded day nodes containing this action. When
                    // there are some, the merge branch runs; when there are none, the action is
                    // removed from its current day.
                    scheduledDays = AppUtils.findItemsForAction(actionId, items, filteredItems);
                }
                for (int i = 0; i < totalItems; i++) {
                    List<ListItem> itemList = null;
                    TreeNode itemNode = null;
                    if (adapter.items.get(i) instanceof TreeNode) {
                        itemNode = (TreeNode) adapter.items.get(i);
                        if (scheduledDays != null && scheduledDays.size() > 0) {
                            for (int k = 0; k < scheduledDays.size(); k++) {
                                // A fresh node matches an adapter day by title, ignoring case.
                                if (scheduledDays.get(k) != null && ((TreeNode) scheduledDays.get(k)).title.equalsIgnoreCase(itemNode.title)) {

                                    // The day node is taken out and put back at index i after its
                                    // children are merged, so its position in the list does not
                                    // change.
                                    adapter.items.remove(itemNode);
                                    // Here count acts as the open total and index as the completed
                                    // total. When an action's rank changes, one unit moves between
                                    // them. For example, count 3 and index 2 become 2 and 3 when
                                    // an action goes from rank 0 to rank 1.
                                    int total = itemNode.count;
                                    int completed = itemNode.index;
                                    int actionIndex = -1;
                                    boolean found = false;
                                    boolean remove = false;
                                    // For each fresh child, every existing child is scanned by id
                                    // so the rank change, replacement or removal applies to the
                                    // matching entry.
                                    for (ListItem item : ((TreeNode) scheduledDays.get(k)).children) {
                                        found = false;
                                        int l = 0;
                                        ListIterator<ListItem> iter = itemNode.children.listIterator();
                                        while (iter.hasNext()) {
                                            Tour action = (Tour) iter.next();
                                            if (((Tour) item).id == action.id) {
                                                if (((Tour) item).rank != action.rank) {
                                                    if (((Tour) item).rank == 1) {
                                                        total--;
                                                        completed++;
                                                    } else {
                                                        total++;
                                                        completed--;
                                                    }
                                                }
                                            }

                                            // A child is dropped when it is now done (rank 1) and
                                            // the day's content hides completed actions. This
                                            // depends only on the incoming child, so it is the
                                            // same on every pass of the inner loop.
                                            remove = (((Tour) item).rank == 1 && !itemNode.content.showCompleted);
                                            if (((Tour) item).id == action.id) {
                                                itemNode.count = total;
                                                itemNode.index = completed;
                                                if (!remove) {
                                                    // Replacing through the iterator keeps the child's
                                                    // slot, and actionIndex records that slot.
                                                    iter.set(item);
                                                    actionIndex = l;
                                                } else {
                                                    iter.remove();
                                                }
                                                found = true;
                                            }
                                            l++;
                                        }
                                        // A child the day did not have before is appended and
                                        // counted as open. actionIndex -2 marks that the list now
                                        // needs re-sorting.
                                        if (!found && !remove) {
                                            itemNode.count += 1;
                                            itemNode.children.add(item);
                                            actionIndex = -2;
                                        }
                                    }
                                    adapter.items.add(i, itemNode);

                                    // Sorting happens only after an append, ordering children by
                                    // ascending Tour priority through PositionComparator, so a
                                    // newly added action lands in its priority slot.
                                    if (actionIndex != -1 && actionIndex == -2) {
                                        Collections.sort(itemNode.children, new PositionComparator());
                                    }
                                    adapter.notifyItemChanged(i);
                                    if (scheduledDays != null && scheduledDays.get(k) != null) {
                                        List<Long> childItemIds = new ArrayList<>();
                                        for (Object obj : scheduledDays.get(k).getChildren()) {
                                            if (obj != null && obj instanceof Tour) {
                                                childItemIds.add(Long.valueOf(((Tour) obj).id));
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            // With no fresh day nodes, the action is located through the adapter's
                            // day key for its id and removed from that day only.
                            String itemTitle = adapter.findDayKey(actionId);
                            itemNode = (TreeNode) adapter.items.get(i);
                            if (itemTitle != null && itemTitle.equals(itemNode.title)) {
                                itemList = ((TreeNode) adapter.items.get(i)).children;
                                ListIterator<ListItem> iter = itemList.listIterator();
                                while (iter.hasNext()) {
                                    Object obj = iter.next();
                                    // Removing through the ListIterator avoids a
                                    // ConcurrentModificationException while scanning the same
                                    // list.
                                    if (obj instanceof Tour && ((Tour) obj).id == actionId.longValue()) {
                                        iter.remove();
                                        // Decrement the open or done count of the day item
                                        if (((Tour) obj).rank == 0) {
                                            itemNode.count -= 1;
                                        } else {
                                            itemNode.index -= 1;
                                        }
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The overdue card applies the same ids and items to its own list.
        if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
            overdueTasksView.rescheduleTasks(actionIds, items, filteredItems);
        }

        // Progress is recomputed from the patched day nodes.
        AppUtils.updateDayProgress(getActivity(), getActivity(), adapter.items, guideline, dayProgressView, allDoneAnimationView);

    }

    @Override
    public void showAddActionResults(String timezoneOffset, long taskId, long startTimeInMillis, String timezoneIdentifier, String name, boolean recurring, long remindBySeconds, long scheduledTimeInMillis, boolean deleted) {

    }

    @Override
    public void showDeleteTimeblockResults(String timezoneOffset, int year) {

    }

    @Override
    public void showCopyActionResults(String err, long actionId, long role_id, String timezoneOffset, String month, boolean d, long nthDay, long nthPos) {

    }

    @Override
    public void showAddNewTimeblockResult(long result, String timezoneOffset, String title, String start, String end, String days, int schedType,
                                          boolean active, boolean shared, String scheduleDate, String scheduleItemId,
                                          int configsCount) {

    }

    @Override
    public void updateActionTimeblockViewModel(long result, String identifier, List<ListItem> items, int year) {

    }

    @Override
    public void showTimeblockAppConfigServiceResults(String platform, String versionName, String prefKey, String prefValue, String timeblockName,
                                                     int maxTasks, boolean scheduledFlag, boolean addNewflag, boolean deletedFlag, boolean appliedConfig,
                                                     boolean isPreRelease, String autoSchedulerTime, int autoSchedulerPrefsCount, long autoSchedulerTime2, String merged, String timeblockId, String previous, BackupArchive backups) {

    }

    @Override
    public void showUpdateTimeblockResults(String pkgName, int buildNumber, long timestamp) {

    }

    @Override
    public void showAllTimeblocks(List<TimeblockItem> timeblocks) {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblocks) {

    }

    @Override
    public void showRoomDataBaseDetails(String dbName, String tableList) {

    }

    @Override
    public void onItemPinned(int position) {
        // A pin gesture toggles an overdue item's done state: an open item (rank 0) is marked
        // done, and a done one (rank 1) is marked undone. Position -2 tells showActionDone and
        // showActionUndone to update the overdue card, and showFeedback is false.
        if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
            Tour existingTour = null;
            Object obj = overdueTasksView.taskAdapter.getItem(position);
            if (obj instanceof Tour) {
                existingTour = (Tour) obj;

                if (existingTour != null && existingTour.rank == 0) {
                    AsyncTask<Task2, String, Task2> actionSaveTask = new ActionSaveTask(getActivity(), false, this);
                    Task2 task2 = new Task2();
                    task2.actionId = existingTour.id;
                    task2.operation = "MARK_ACTION_DONE";
                    task2.showFeedback = false;
                    task2.position = -2;
                    task2.date = DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay);
                    actionSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);
                } else if (existingTour != null && existingTour.rank == 1) {
                    AsyncTask<Task2, String, Task2> actionSaveTask = new ActionSaveTask(getActivity(), false, this);
                    Task2 task2 = new Task2();
                    task2.actionId = existingTour.id;
                    task2.operation = "MARK_ACTION_UNDONE";
                    task2.showFeedback = false;
                    task2.position = -2;
                    task2.date = DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay);
                    actionSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);
                }
            }
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // Do nothing
    }

    @Override
    public void onItemDismissed(int position) {
        if (overdueTasksView != null && overdueTasksView.recyclerView != null) {
            // The view holder exists only while the row is on screen. Off-screen positions return
            // null and are skipped.
            RecyclerView.ViewHolder viewHolder = overdueTasksView.recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof ActionViewHolder) {
                MaterialTextView actionName = viewHolder.itemView.findViewById(R.id.actionNameView);
                if (actionName != null && actionName.getTag(R.id.ACTION_ACTIVE) != null) {
                    // The ACTION_ACTIVE tag's text must parse as an integer. Only a value of 1
                    // gets the strike-through on dismiss, which onItemOpened clears again.
                    int actionActive = Integer.valueOf(actionName.getTag(R.id.ACTION_ACTIVE).toString());
                    if (actionActive == 1) {
                        SwipeActionCallback.strikeThrough(actionName, getResources());
                    }
                }
            }
        }
    }

    @Override
    public void onItemOpened(int position) {
        if (overdueTasksView != null && overdueTasksView.recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = overdueTasksView.recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof ActionViewHolder) {
                MaterialTextView actionName = viewHolder.itemView.findViewById(R.id.actionNameView);
                if (actionName != null && actionName.getTag(R.id.ACTION_ACTIVE) != null) {
                    int actionActive = Integer.valueOf(actionName.getTag(R.id.ACTION_ACTIVE).toString());
                    if (actionActive == 1) {
                        SwipeActionCallback.clearStrikeThrough(actionName, getResources());
                    }

                }
            }
        }
    }

    @Override
    public boolean onItemClick(RecyclerView parent, int position, int absoluteAdapterPosition) {
        return false;
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, int absoluteAdapterPosition) {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public boolean isChecked(int position) {
        // An overdue item counts as checked only when it is a Tour with rank 1. Anything else,
        // including a missing card, returns false.
        boolean checked = false;
        if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
            Object obj = overdueTasksView.taskAdapter.getItem(position);
            if (obj instanceof Tour) {
                Tour existingTour = (Tour) obj;
                if (existingTour != null && existingTour.rank == 1) {
                    checked = true;
                }
            }
        }
        return checked;
    }

    @Override
    public void setTag(String tagName, int parameter) {
        if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
            Object obj = overdueTasksView.taskAdapter.getItem(parameter);
            // The edit button opens AddActionFragment for the overdue Tour, with the selected day
            // as its date and OVERDUE_ACTIONS set to YES. Any result comes back through
            // onActivityResult.
            if (tagName != null && tagName.equals("EDIT_ACTION_BUTTON_ID")) {
                // Effect on edit button click
                Bundle options = new Bundle();
                if (obj instanceof Tour) {
                    Tour action = (Tour) obj;
                    if (action != null) {
                        options.putString("actionTypeId", action.code);
                        options.putLong("actionId", action.id);
                        options.putString("OVERDUE_ACTIONS", "YES");
                        Calendar scheduledDate = DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay);
                        options.putSerializable("actionSelectedDate", scheduledDate);
                    }
                }
                AddActionFragment dialog = new AddActionFragment();
                dialog.setArguments(options);
                dialog.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
            } else if (tagName != null && tagName.equals("DELETE_ACTION_BUTTON_ID")) {
                if (obj instanceof Tour) {
                    Tour tour = (Tour) obj;
                    if (tour != null) {
                        // Effect on delete button click
                        // Validate before deleting if the action is in week record
                        AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
                        Task2 task2 = new Task2();
                        task2.actionId = tour.id;
                        task2.position = parameter;
                        task2.source = "OVERDUE_ACTIONS";
                        task2.operation = "VALIDATE_FOR_ACTION_COMPLETION";
                        actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);
                    }
                }
            }
        }
    }

    @Override
    public void onTagClick(String tagName, int itemPosition) {
        // Do nothing
    }

    @Override
    public void onTimestamp(long actionId, String tabName) {
        // Opens the same edit dialog as the edit button, using the id and tab name passed in
        // rather than a looked-up Tour.
        Bundle options = new Bundle();
        options.putLong("actionId", actionId);
        options.putString("actionTypeId", tabName);
        Calendar scheduledDate = DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay);
        options.putSerializable("actionSelectedDate", scheduledDate);
        options.putString("OVERDUE_ACTIONS", "YES");
        AddActionFragment dialog = new AddActionFragment();
        dialog.setArguments(options);
        dialog.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
    }

    @Override
    public boolean isSelectable(int fromPosition, int toPosition) {
        // Decides whether a drag from fromPosition to toPosition is allowed. A negative position
        // always returns true. fromTour holds the item at toPosition and toTour the item at
        // fromPosition.
        if (fromPosition >= 0 && toPosition >= 0) {
            if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
                Object fromTour = overdueTasksView.taskAdapter.getItem(toPosition);
                Object toTour = overdueTasksView.taskAdapter.getItem(fromPosition);
                if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
                    if ((fromTour instanceof Tour) && (((toTour instanceof Tour) || toTour instanceof ActionRow))) {
                        String fromItemBlockId = ((Tour) fromTour).region;
                        // Two Tours in the same region, compared ignoring case, may be reordered.
                        // Their priorities are swapped pairwise across the range and each swap is
                        // saved right away.
                        if (toTour instanceof Tour && fromItemBlockId.equalsIgnoreCase(((Tour) toTour).region)) {
                            // Make updates to timeblock position
                            int fromIndex = overdueTasksView.taskAdapter.findPositionById(((Tour) fromTour).id);
                            if (fromTour instanceof Tour) {
                                Tour fTour = null;
                                Tour tTour = null;
                                if (toPosition < fromPosition) {
                                    // For a move toward the start, the loop pairs each index with
                                    // the next one. For example, toPosition 2 and fromPosition 5
                                    // give the pairs (2,3), (3,4) and (4,5). A SectionItem or
                                    // ActionRow header shifts the pair one step further on, and
                                    // only pairs where both ends are Tours swap.
                                    for (int i = toPosition; i < fromPosition; i++) {
                                        int from = i;
                                        if (overdueTasksView.taskAdapter.getItem(i) instanceof SectionItem || overdueTasksView.taskAdapter.getItem(i) instanceof ActionRow) {
                                            from = i + 1;
                                        }
                                        int to = i + 1;
                                        if (overdueTasksView.taskAdapter.getItem(i + 1) instanceof SectionItem || overdueTasksView.taskAdapter.getItem(i + 1) instanceof ActionRow) {
                                            to = i + 2;
                                        }
                                        if (overdueTasksView.taskAdapter.getItem(to) instanceof Tour && overdueTasksView.taskAdapter.getItem(from) instanceof Tour) {
                                            fTour = (Tour) overdueTasksView.taskAdapter.getItem(from);
                                            tTour = (Tour) overdueTasksView.taskAdapter.getItem(to);
                                            if (fTour.priority != tTour.priority) {
                                                int fPos = fTour.priority;
                                                int tPos = tTour.priority;
                                                fTour.priority = tPos;
                                                tTour.priority = fPos;
                                                // Each swap is saved with UPDATE_DRAG_POSITIONS and
                                                // a null callback, so no result comes back to this
                                                // fragment.
                                                AsyncTask<Task2, String, Task2> actionSaveTask = new ActionSaveTask(getActivity(), false, null);
                                                Task2 task2 = new Task2();
                                                task2.actionId = fTour.id;
                                                task2.targetActionId = tTour.id;
                                                task2.operation = "UPDATE_DRAG_POSITIONS";
                                                actionSaveTask.execute(task2);
                                            }
                                        }
                                    }
                                } else {
                                    // moving forward in items
                                    for (int i = toPosition; i > fromPosition; i--) {
                                        int from = i;
                                        if (overdueTasksView.taskAdapter.getItem(i) instanceof SectionItem || overdueTasksView.taskAdapter.getItem(i) instanceof ActionRow) {
                                            from = i + 1;
                                        }
                                        int to = i - 1;
                                        if (overdueTasksView.taskAdapter.getItem(i - 1) instanceof SectionItem || overdueTasksView.taskAdapter.getItem(i - 1) instanceof ActionRow) {
                                            to = i;
                                        }
                                        if (overdueTasksView.taskAdapter.getItem(to) != null && overdueTasksView.taskAdapter.getItem(from) != null) {
                                            if (overdueTasksView.taskAdapter.getItem(from) instanceof Tour && overdueTasksView.taskAdapter.getItem(to) instanceof Tour) {
                                                fTour = (Tour) overdueTasksView.taskAdapter.getItem(from);
                                                tTour = (Tour) overdueTasksView.taskAdapter.getItem(to);
                                                if (fTour.priority != tTour.priority) {
                                                    int fPos = fTour.priority;
                                                    int tPos = tTour.priority;
                                                    fTour.priority = tPos;
                                                    tTour.priority = fPos;
                                                    AsyncTask<Task2, String, Task2> actionSaveTask = new ActionSaveTask(getActivity(), false, null);
                                                    Task2 task2 = new Task2();
                                                    task2.actionId = fTour.id;
                                                    task2.targetActionId = tTour.id;
                                                    task2.operation = "UPDATE_DRAG_POSITIONS";
                                                    actionSaveTask.execute(task2);
                                                }
                                            }
                                        }
                                    }
                                }
                                return true;
                            }
                        } else if (toTour instanceof SectionItem) {
                            // Dropping onto a section header is allowed. A Tour in another region,
                            // or an ActionRow that is not a section, is refused.
                            return true;
                        }
                        return false;
                    } else if (fromTour instanceof Tour && toTour instanceof ActionRow && !(toTour instanceof SectionItem)) {
                        return false;
                    } else if (toTour instanceof Tour) {
                        return false;
                    }
                }
            }
        }
        // Combinations not matched above, and a missing overdue card, fall through to allowing the
        // drag.
        return true;
    }

    @Override
    public boolean isExpanded(int parentPosition) {
        return false;
    }

    @Override
    public boolean isRangeSelected(int fromPosition, int toPosition) {
        // Performs the actual move once the types agree. An ActionRow moves only onto an
        // ActionRow, and a Tour only onto a Tour in the exactly equal region. The result of the
        // adapter's moveItem is returned.
        boolean selected = false;
        // Make updates if from position can be swapped with to position
        if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
            Object fromTour = overdueTasksView.taskAdapter.getItem(fromPosition);
            Object toTour = overdueTasksView.taskAdapter.getItem(toPosition);
            boolean canMove = true;
            if (fromTour instanceof ActionRow && !(toTour instanceof ActionRow)) {
                canMove = false;
            } else if (fromTour instanceof Tour && !(toTour instanceof Tour)) {
                canMove = false;
            }
            // Only allow moving within same category or time-block
            else if (fromTour instanceof Tour && toTour instanceof Tour) {
                canMove = ((Tour) fromTour).region.equals(((Tour) toTour).region);
            }
            if (canMove) {
                selected = overdueTasksView.taskAdapter.moveItem(fromPosition, toPosition);
            }
        }
        return selected;
    }


    @Override
    public void validateActionCompletion(int position, long result, boolean removeFlag, String source) {
        // removeFlag false means validation refused the deletion, and only the warning dialog
        // appears.
        if (removeFlag) {
            Tour action = null;
            if ("OVERDUE_ACTIONS".equals(source)) {
                if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
                    action = (Tour) overdueTasksView.taskAdapter.getItem(position);
                }
            }
            // An action with a negative goalId is refused with the training-goal message, before
            // anything is removed from the view.
            if (action != null && action.goalId < 0) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.task_view_title),
                        getString(R.string.goal_removal_failed_training_goal_text));
                return;
            }
            if (action != null) {
                // The row leaves the view immediately, but the stored action is deleted only when
                // the snackbar closes without undo.
                removeActionFromView(action.id, action.region, position, "OVERDUE_ACTIONS".equals(source));
            }
            View mainDeleteActionLayout = rootView.findViewById(R.id.dashboardContainerLayout);
            if (mainDeleteActionLayout != null) {
                Tour tourToUndo = action;
                final FragmentActivity hostActivity = getActivity();
                // Set snackbar message
                Snackbar snackbar = Snackbar.make(mainDeleteActionLayout, getString(R.string.task_delete_success_msg), Snackbar.LENGTH_LONG)
                        .setAction(R.string.snackbar_undo_text, (view) -> {
                            // Undo simply reloads the selected day. Tapping the action dismisses
                            // the snackbar with DISMISS_EVENT_ACTION, which the callback below
                            // does not treat as a delete.
                            loadActionsByDate(selectedYear, selectedMonth, selectedDay);
                        });
                snackbar.setActionTextColor(getResources().getColor(R.color.green));
                snackbar.addCallback(new Snackbar.Callback() {

                    @Override
                    public void onDismissed(Snackbar transientBottomBar,
                                            int event) {

                        // Deletion runs on timeout, on a newer snackbar replacing this one, or on
                        // a programmatic dismiss. A swipe-away is not in this list and does not
                        // delete.
                        if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT
                                || event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE
                                || event == Snackbar.Callback.DISMISS_EVENT_MANUAL) {

                            // Make call to delete action
                            if (tourToUndo != null && hostActivity != null && !hostActivity.isDestroyed()) {
                                AsyncTask<Task2, String, Task2> deleteActionTask = new DeleteActionTask(hostActivity, null);
                                Task2 task2Delete = new Task2();
                                task2Delete.operation = "DELETE_ACTION_BY_ID";
                                task2Delete.actionId = tourToUndo.id;
                                // DeleteActionTask receives the Tour's label as referenceId along
                                // with its id.
                                task2Delete.referenceId = tourToUndo.label;
                                deleteActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2Delete);
                            }
                        }

                        super.onDismissed(transientBottomBar, event);
                    }

                }).setAnchorView(R.id.overdue_tasks_recycler_view).show();
            }

        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.task_view_title),
                    getString(R.string.task_delete_warning_msg));
        }
    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload payload, String fd) {

    }

    @Override
    public void showActionDetails(Task2 taskDetails) {

    }

    @Override
    public void showActionDoneEvents(long error, String backUpOp) {

    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> scheduledIntervals) {
        // Do nothing
    }

    @Override
    public void setReminders(List<Calendar> dateRange) {
        // A reminder date that falls on the selected day, compared after copying into the local
        // zone, triggers a single reload of that day. Other dates are ignored.
        if (dateRange != null && dateRange.size() > 0) {
            boolean refresh = false;
            for (Calendar cal : dateRange) {
                Calendar start = DateTimeUtils.createDate(selectedYear, selectedMonth, selectedDay);
                if (DateTimeUtils.isSameDay(DateTimeUtils.copyInLocalZone(cal),
                        start)) {
                    refresh = true;
                }
            }
            if (refresh) {
                loadActionsByDate(selectedYear, selectedMonth, selectedDay);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() wipes every key in the "dashboard" file, not just these three, before the date
        // is written. commit() writes synchronously, so the saved date is on disk before the
        // fragment goes further into pause.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("dashboard", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
        sharedPrefsEditor.clear();
        sharedPrefsEditor.putInt("SELECTED_DATE_YEAR", selectedYear);
        sharedPrefsEditor.putInt("SELECTED_DATE_MONTH", selectedMonth);
        sharedPrefsEditor.putInt("SELECTED_DATE_DAY", selectedDay);
        sharedPrefsEditor.commit();
    }

    @Override
    public void onQuoteReceived(String quoteStr) {

        // The callback may fire after the fragment lost its host, and then it does nothing.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            // A null quote shows the unavailable text and is not cached, so the next onCreateView
            // fetches again. A real quote is stored as TODAYS_QUOTE for reuse.
            if (quoteStr == null) {
                quoteStr = getString(R.string.information_not_available);
            } else {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
                sharedPreferences.edit().putString("TODAYS_QUOTE", quoteStr).apply();
            }
            quoteStr = quoteStr.replace("&mdash;", "<br> &mdash;").replace("</footer>", "").replace("<footer>", "");
            quoteText.setText(HtmlCompat.fromHtml(quoteStr, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppUtils is initialized before the superclass onCreate, ahead of any view creation.
        AppUtils.initialize();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        if (AppUtils.isSubscriptionCheckEnabled()) {
            String subsStatus = sharedPrefs.getString("PLUS_SUBSCRIBED", "VALUE_ILLA");
            if (!"ILLA".equals(subsStatus) && !"VALUE_ILLA".equals(subsStatus)) {
                getActivity();
            }
        } else {
            getActivity();
        }
        super.onCreate(savedInstanceState);
    }


    private void showTemplateList(View v) {
        // Builds one HTML line per template, joined by <br/> without a trailing break. For
        // example, names A and B give "- A<br/>- B".
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < templateNames.size(); i++) {
            String templateName = templateNames.get(i);
            message.append("- " + templateName);
            if (i != templateNames.size() - 1) {
                message.append("<br/>");
            }
        }
        AppUtils.showInfoPopup(getLayoutInflater(), v, message.toString());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment looked up is the one in R.id.container; results are forwarded only when it
        // is a ScheduleFragment.
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        // Request code 7 handles a saved action. It is forwarded to a ScheduleFragment when one is
        // present; otherwise the ids listed in actionIdsList are reloaded and patched into this
        // view.
        if (requestCode == 7) {
            // Handle action update & delete confirmation messages
            if (frag instanceof ScheduleFragment && resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0) > 0) {
                // forward result further
                frag.onActivityResult(requestCode, resultCode, data);
            } else {
                // Reset the scale
                if (mainLayout != null && requestCode == 10) {
                    Animation scaleOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.background_activity_scale_out);
                    scaleOutAnimation.setFillAfter(true);
                    mainLayout.startAnimation(scaleOutAnimation);
                }
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0) {
                    List<Long> actionIdsList = (List<Long>) data.getSerializableExtra("actionIdsList");
                    loadActionsByIds(actionIdsList);
                }
            }


        } else if (requestCode == 8) {
            if (frag instanceof ScheduleFragment) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0) > 0) {
                    // forward result further
                    frag.onActivityResult(requestCode, resultCode, data);
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_REMOVED_FLAG", 0) > 0) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // Handle action update & delete confirmation messages
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0) > 0) {
                    List<Long> actionIdsList = (List<Long>) data.getSerializableExtra("actionIdsList");
                    loadActionsByIds(actionIdsList);
                }
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_REMOVED_FLAG", -1) > 0) {
                    long actionId = data.getLongExtra("actionId", -1);
                    boolean overdueTaskFlag = "YES".equals(data.getStringExtra("OVERDUE_ACTIONS"));
                    removeActionFromView(actionId, null, -1, overdueTaskFlag);

                }
            }
        } else if (requestCode == 1) {
            // Handle role update & delete confirmation messages
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ROLE_SAVED_FLAG", 0) > 0) {
                // forward result further if result from schedule
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 2) {
            // Handle role update & delete confirmation messages
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ROLE_SAVED_FLAG", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ROLE_REMOVED_FLAG", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 4) {
            // Handle goal update & delete confirmation messages
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("GOAL_SAVED_FLAG", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 5) {
            // Handle goal update & delete confirmation messages
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("GOAL_SAVED_FLAG", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("GOAL_REMOVED_FLAG", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 10) {
            // Handle action update & delete confirmation messages
            if (frag instanceof ScheduleFragment && resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0) > 0) {
                // forward result further
                frag.onActivityResult(requestCode, resultCode, data);
            } else {
                // Reset the scale
                if (mainLayout != null && requestCode == 10) {
                    Animation scaleOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.background_activity_scale_out);
                    scaleOutAnimation.setFillAfter(true);
                    mainLayout.startAnimation(scaleOutAnimation);
                }
                if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0) {
                    List<Long> actionIdsList = (List<Long>) data.getSerializableExtra("actionIdsList");
                    loadActionsByIds(actionIdsList);
                }
            }
        } else if (requestCode == 17326) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    AppUtils.showShortToast(getActivity(), "RESULT_OK" + resultCode);
                    break;
                case Activity.RESULT_CANCELED:
                    AppUtils.showShortToast(getActivity(), "RESULT_CANCELED" + resultCode);
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    AppUtils.showShortToast(getActivity(), "RESULT_IN_APP_UPDATE_FAILED" + resultCode);
                    break;
                default:
            }
        } else if (requestCode == 14) {
            // Handle timeblock update & delete confirmation messages
            if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("SAVE_TIMEBLOCK", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getLongExtra("IS_DELETED", 0) > 0) {
                // forward result further
                if (frag instanceof ScheduleFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // The superclass is called last, after every branch, including the forwarding ones.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void loadActionsByIds(List<Long> actionIdsList) {
        // A null list starts no load. An empty list is sent as the single id 0, so the load still
        // runs and still reports back.
        if (actionIdsList != null) {
            List<Long> actionIds = new ArrayList<>();
            if (actionIdsList != null && actionIdsList.size() > 0) {
                actionIds.addAll(actionIdsList);
            } else {
                actionIds.add(0L);
            }
            // load actions by time block
            AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
            Task2 task2 = new Task2();
            task2.actionIds = actionIds;
            task2.progress = selectedYear;
            task2.sortOrder = selectedMonth;
            task2.day = selectedDay;
            // The request goes through the timeblock-load operation, tagged ACTION_EDITED, using
            // the selected date fields as in loadActionsByDate.
            task2.operation = "LOAD_ACTION_BY_TIME_BLOCK";
            task2.source = "ACTION_EDITED";
            task2.selected = true;
            actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);
        }
    }

    /**
     * The parameters shadow the fields of the same name; callers pass the fields themselves.
     */
    public void loadActionsByDate(int selectedYear, int selectedMonth, int selectedDay) {
        // Load actions by date
        AsyncTask<Task2, String, List<Task2>> actionLoadTask = new ActionLoadTask(getActivity(), false, this);
        Task2 task2 = new Task2();
        task2.progress = selectedYear;
        task2.sortOrder = selectedMonth;
        task2.day = selectedDay;
        task2.archived = true;
        task2.selected = true;
        task2.key = "LOAD_ACTIONS_BY_DATE";
        actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task2);
    }

    public void removeActionFromView(long actionId, String actionDate, int itemPositon, boolean overdueFlag) {

        // Overdue items are removed by id from the card's adapter, which updates its count and
        // list. Otherwise the action's day node is patched.
        if (overdueFlag) {
            if (overdueTasksView != null && overdueTasksView.taskAdapter != null) {
                int position = overdueTasksView.taskAdapter.findPositionById(actionId);
                overdueTasksView.taskAdapter.items.remove(position);
                overdueTasksView.taskAdapter.notifyItemRemoved(position);
                overdueTasksView.decrementCount();
                overdueTasksView.updateTasks(overdueTasksView.taskAdapter.items, false);
            }
        } else {
            // Update the view with the removed or updated changes
            if (actionDate == null) {
                // With no day given, the adapter maps the action id to its day title.
                // getDayPosition then finds that day, or returns -1, in which case nothing is
                // removed.
                actionDate = adapter.findDayKey(actionId);
            }
            int position = getDayPosition(actionDate);
            if (position != -1) {
                TreeNode parentItem = (TreeNode) adapter.items.get(position);
                int childPosition = AppUtils.findGoalTaskIndex(actionId, parentItem.title, adapter.items);
                // The local names are swapped relative to the fields: completed holds count (open)
                // and total holds index (done). A done action (rank 1) lowers index and any other
                // rank lowers count.
                int completed = parentItem.count;
                int total = parentItem.index;
                Tour deletedAction = null;
                // itemPositon -1 means the action is taken from the day's children at the index
                // that findGoalTaskIndex reports. Any other value reads the adapter item at that
                // position.
                if (itemPositon == -1) {
                    deletedAction = (Tour) parentItem.children.get(childPosition);
                } else {
                    deletedAction = (Tour) adapter.getItem(itemPositon);
                }
                if (deletedAction != null) {
                    if (deletedAction.rank == 1) {
                        total = total - 1;
                    } else {
                        completed = completed - 1;
                    }
                    parentItem.count = completed;
                    parentItem.index = total;
                    // Iterates over a copy so that removing from parentItem.children cannot disturb
                    // the loop. Every entry with the deleted id is removed.
                    ArrayList<ListItem> tourListCopy = new ArrayList<>(parentItem.children);
                    for (ListItem deletedActionItem : tourListCopy) {
                        if (((Tour) deletedActionItem).id == deletedAction.id) {
                            parentItem.children.remove(deletedActionItem);
                        }
                    }
                }
                adapter.notifyItemChanged(position);
            }
        }
        AppUtils.updateDayProgress(getActivity(), getActivity(), adapter.items, guideline, dayProgressView, allDoneAnimationView);
    }

    /**
     * Adds the two deltas to count and index of the first day whose title matches, ignoring case,
     * and clamps each at zero. For example, count 2 with completed -3 gives -1 and is stored as 0.
     * An unknown day changes nothing, but progress is still recomputed.
     */
    public void updateBlockCounts(String scheduledDate, int completed, int partial) {
        int completedTotal = 0;
        int partialTotal = 0;
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i) instanceof TreeNode && ((TreeNode) adapter.items.get(i)).title.equalsIgnoreCase(scheduledDate)) {
                completedTotal = ((TreeNode) adapter.items.get(i)).count;
                partialTotal = ((TreeNode) adapter.items.get(i)).index;
                completedTotal = completedTotal + completed;
                partialTotal = partialTotal + partial;
                ((TreeNode) adapter.items.get(i)).count = completedTotal < 0 ? 0 : completedTotal;
                ((TreeNode) adapter.items.get(i)).index = partialTotal < 0 ? 0 : partialTotal;
                break;
            }
        }
        AppUtils.updateDayProgress(getActivity(), getActivity(), adapter.items, guideline, dayProgressView, allDoneAnimationView);

    }

    /**
     * A linear, case-insensitive title search that returns the first match or -1. A null date
     * never matches, and every item must be a TreeNode.
     */
    public int getDayPosition(String scheduledDate) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (((TreeNode) adapter.items.get(i)).title.equalsIgnoreCase(scheduledDate)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        // The keyboard is forced hidden before the result is handled as a RESULT_OK through
        // onActivityResult.
        Window window = getActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        onActivityResult(requestCode, Activity.RESULT_OK, data);
    }
}
