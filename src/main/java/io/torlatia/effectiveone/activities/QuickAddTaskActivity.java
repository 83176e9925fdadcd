/*
 * Collects a task title, a role and goal, and a schedule day and time block, then hands one
 * single-task Task2 to ActionSaveTask on the thread pool and returns the outcome to the caller.
 * onCreate reads the schedule and role/goal from intent extras and starts GoalLoadTask, whose
 * results fill the searchable role/goal list through updateRoleGoalRecyclerAdapter. Edits to the
 * search box cancel any pending Timer and schedule a filter 800 ms after the last change; onRange
 * records a goal picked from the list. saveAction can run twice: first to fetch a default time
 * block off the main thread, then again with that block set.
 */
package io.torlatia.effectiveone.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import app.actions.list.ListItem;
import app.actions.list.RoleGoalSearchAdapter;
import app.bootstrap.AppUtils;
import app.calendar.PlaybackCallbacks;
import app.model.GoalItem;
import app.model.Task2;
import app.model.TimeblockItem;
import app.model2.Trip;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.ScheduleParam;
import app.schedule.TimeblockPresenter;
import app.tasks.ActionSaveTask;
import app.tasks.GoalLoadTask;

import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Quick entry of one task: a title, a role/goal picked from the searchable list, and the day (and
 * time block) the caller passed in, today (and the default time block) when none. Saves through
 * ActionSaveTask like the editor and returns ACTION_SAVED_FLAG, ACTION_PLANNING_CHANGED and
 * IS_SCHEDULE_CHANGED to the caller.
 */
public final class QuickAddTaskActivity extends AppCompatActivity implements ActionCallbacks, GoalView, PlaybackCallbacks {
    /**
     * Debounce timer for the search box. A new one is created for each non-empty edit, and it is
     * cancelled on the next edit and in onDestroy.
     */
    public Timer timer;
    public View searchClearButton;
    public EditText roleGoalEdit;
    public EditText titleInput;
    public MaterialTextView roleGoalText;
    public MaterialTextView scheduleText;
    public RecyclerView roleGoalRecyclerView;
    public RoleGoalSearchAdapter roleGoalAdapter;
    /**
     * Both schedule values go into the save options as they stand; a null time block makes
     * saveAction look one up before saving.
     */
    public ScheduleParam scheduleDay;
    public ScheduleParam scheduleDayTimeBlock;
    /**
     * Zero means nothing chosen. Only a positive goalId adds the role/goal change marker on save.
     */
    public long roleId;
    public long goalId;

    /**
     * Static so the debounced search classes can reach it. It does nothing until the list's
     * adapter exists.
     */
    public static void filterRoleGoals(QuickAddTaskActivity activity, String s) {
        if (activity.roleGoalAdapter != null) {
            activity.roleGoalAdapter.getFilter().filter(s);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme mode is applied before super.onCreate and setContentView so the layout is
        // inflated with it.
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_add_task_activity);
        titleInput = findViewById(R.id.actionNameInput);
        roleGoalText = findViewById(R.id.roleGoalSelected);
        scheduleText = findViewById(R.id.scheduleSelected);
        roleGoalEdit = findViewById(R.id.roleGoalSelectedEdit);
        searchClearButton = findViewById(R.id.search_clear_button);
        roleGoalRecyclerView = findViewById(R.id.roleGoalRecyclerView);

        Intent intent = getIntent();
        // The quick-add notification passes its id so the screen can clear it.
        int notificationId = intent.getIntExtra("notificationId", 0);
        // Zero is the getIntExtra default, so a launch without the extra cancels nothing.
        if (notificationId != 0) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
        // Day and time block come as the ScheduleParam options ActionSaveTask reads (type, value).
        // The dashboard passes only its selected date; with nothing passed the task is for today.
        scheduleDay = (ScheduleParam) intent.getSerializableExtra("SCHEDULE_DAY");
        scheduleDayTimeBlock = (ScheduleParam) intent.getSerializableExtra("SCHEDULE_DAY_TIME_BLOCK");
        // With a selectedDate the day becomes a custom day whose value is that string. Without
        // one, the type is today and the value is null, which the label below shows as the today
        // text.
        if (scheduleDay == null) {
            scheduleDay = new ScheduleParam();
            scheduleDay.type = intent.getStringExtra("selectedDate") != null ? "SCHEDULE_TYPE_CUSTOM_DAY" : "SCHEDULE_TYPE_TODAY";
            scheduleDay.value = intent.getStringExtra("selectedDate");
        }
        scheduleText.setText(scheduleDay.value != null ? scheduleDay.value : getString(R.string.SCHEDULE_TYPE_TODAY));
        // The time block's value is appended to the day label only when the caller passed a block
        // that has a value.
        if (scheduleDayTimeBlock != null && scheduleDayTimeBlock.value != null) {
            scheduleText.append(" " + scheduleDayTimeBlock.value);
        }
        // Both ids default to 0 when absent, and a ROLE_GOAL extra below can overwrite them.
        roleId = intent.getLongExtra("roleId", 0L);
        goalId = intent.getLongExtra("goalId", 0L);
        if (intent.getStringExtra("GOAL_NAME") != null) {
            roleGoalText.setText(intent.getStringExtra("GOAL_NAME"));
        }
        // The goal view passes ids and kinds as parallel lists joined by the separator.
        ScheduleParam roleGoal = (ScheduleParam) intent.getSerializableExtra("ROLE_GOAL");
        if (roleGoal != null && roleGoal.ids != null && roleGoal.types != null) {
            // Example: types "ROLE", "GOAL" and ids "3", "7" give roleId 3 and goalId 7. The loop
            // stops at the shorter array, skips kinds other than ROLE and GOAL (case ignored), and
            // lets a later entry of the same kind win. A non-numeric id makes Long.parseLong
            // throw.
            String[] ids = roleGoal.ids.split("#@708090123");
            String[] types = roleGoal.types.split("#@708090123");
            for (int i = 0; i < types.length && i < ids.length; i++) {
                if ("ROLE".equalsIgnoreCase(types[i])) {
                    roleId = Long.parseLong(ids[i]);
                } else if ("GOAL".equalsIgnoreCase(types[i])) {
                    goalId = Long.parseLong(ids[i]);
                }
            }
            roleGoalText.setText(roleGoal.title);
        }

        // The adapter starts empty and fills once the goal load reports back. Setting listener to
        // this routes list picks to onRange.
        roleGoalAdapter = new RoleGoalSearchAdapter(this, new ArrayList<>(), roleGoalRecyclerView, false);
        roleGoalRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        roleGoalRecyclerView.setAdapter(roleGoalAdapter);
        roleGoalAdapter.listener = this;
        GoalItem request = new GoalItem();
        request.action = "LOAD_ALL_ACTIVE_ROLES_GOALS";
        // All active roles and goals are requested off the main thread, with this activity as the
        // view that receives them.
        new GoalLoadTask(this, false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

        // Emptying the text also fires the watcher, which hides this button and clears the filter.
        searchClearButton.setOnClickListener(v -> {
            roleGoalEdit.setText("");
            roleGoalEdit.requestFocus();
            filterRoleGoals(this, "");
        });
        roleGoalEdit.addTextChangedListener(new SearchTextWatcher(this));
        findViewById(R.id.saveBtn).setOnClickListener(v -> saveAction());
        findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());
    }

    /**
     * An empty title cannot be saved: the editor's warning is shown and nothing is written.
     */
    public final void saveAction() {
        // A title of only spaces counts as empty because it is trimmed before the check.
        if (titleInput.getText() == null || titleInput.getText().toString().trim().isEmpty()) {
            AppUtils.showShortToast(this, getString(R.string.empty_task_save_warning));
            return;
        }
        // Save stays disabled while a save is in flight and is enabled again only in the failure
        // branch of showAddActionResults.
        findViewById(R.id.saveBtn).setEnabled(false);
        if (scheduleDayTimeBlock == null) {
            // A dated task belongs to a time block (the editor refuses a day without one). With no
            // block passed (the add button, the notification) it goes in the default block, the
            // all-day one the editor shows for a day without a block and the seeded tasks use.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // The current time block is read on a pool thread. The result is applied on the UI
                // thread, and saveAction is called again. Because scheduleDayTimeBlock is now
                // non-null even when no block was found (type null), the second pass goes on to
                // save instead of looping.
                TimeblockItem block = new TimeblockPresenter().getCurrentTimeblock();
                runOnUiThread(() -> {
                    scheduleDayTimeBlock = new ScheduleParam();
                    scheduleDayTimeBlock.type = block != null ? block.id : null;
                    saveAction();
                });
            });
            return;
        }
        // The change markers carry empty ScheduleParam values. The role/goal marker is added only
        // when a goal was chosen.
        HashMap<String, ScheduleParam> options = new HashMap<>();
        options.put("SCHEDULE_DAY", scheduleDay);
        options.put("IS_SCHEDULE_CHANGED", new ScheduleParam());
        options.put("SCHEDULE_DAY_TIME_BLOCK", scheduleDayTimeBlock);
        if (goalId > 0) {
            options.put("IS_ROLE_GOAL_CHANGED", new ScheduleParam());
        }
        // Task2 fields as the editor fills them: description the title, name the type, sizeBytes
        // the role, startMillis the goal; no parent (updatedAt -1).
        Task2 action = new Task2();
        action.key = "SAVE_ACTION";
        action.label = "SAVE_AND_EXIT";
        // The raw title, untrimmed, is what gets stored.
        action.description = titleInput.getText().toString();
        action.notes = "";
        action.name = "TASK_TYPE_SINGLE_TASK";
        action.sizeBytes = roleId;
        action.startMillis = goalId;
        action.options = options;
        // A new task always has an edited title, which the editor passes as pinned.
        action.pinned = true;
        action.updatedAt = -1L;
        // ActionSaveTask reports back through showAddActionResults on this activity.
        new ActionSaveTask(this, true, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
    }

    @Override
    public final void showAddActionResults(String operationType, long id, long newId, String actColor, String actDetail, boolean isStartTimeChanged, long startTime, long actionId2, boolean isRecurrenceSet) {
        // A non-positive id means the save failed. The screen stays open with Save enabled so the
        // user can retry.
        if (id <= 0) {
            AppUtils.showShortToast(this, getString(R.string.task_save_failed_error));
            findViewById(R.id.saveBtn).setEnabled(true);
            return;
        }
        ArrayList<Long> actionIds = new ArrayList<>();
        // The new task's id is returned both on its own and as a one-element list.
        actionIds.add(newId);
        Intent result = new Intent();
        result.putExtra("ACTION_SAVED_FLAG", 1L);
        result.putExtra("actionId", newId);
        result.putExtra("goalId", goalId);
        result.putExtra("actionIdsList", actionIds);
        result.putExtra("ACTION_PLANNING_CHANGED", 1);
        result.putExtra("IS_SCHEDULE_CHANGED", true);
        // The caller gets RESULT_OK with these extras only on success; cancel and back leave the
        // default result.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A goal picked in the list becomes the task's role and goal; other values (-1 from a role's
     * add button) change nothing.
     */
    @Override
    public final void onRange(long roleId, long goalId) {
        // The goal is looked up inside the role found first. A pick counts only when the goal id
        // is positive and the goal is found in that role. The label is the goal's code, the
        // separator string and the role name, e.g. code "G1" and role "Work" give "G1 <separator>
        // Work".
        int roleIndex = roleGoalAdapter.findRoleIndex(roleId);
        int goalIndex = roleGoalAdapter.findGoalIndex(roleIndex, goalId);
        if (goalId > 0 && goalIndex >= 0) {
            Trip role = (Trip) roleGoalAdapter.roles.get(roleIndex);
            Trip.Segment goal = (Trip.Segment) role.getChildren().get(goalIndex);
            this.roleId = roleId;
            this.goalId = goalId;
            roleGoalText.setText(goal.code.concat(" ").concat(getString(R.string.ROLE_GOAL_SEPARATOR)).concat(" ").concat(role.name));
        }
    }

    @Override
    public final void updateRoleGoalRecyclerAdapter(List<ListItem> roles) {
        // Called with the loaded list, which replaces the adapter's roles wholesale.
        roleGoalAdapter.replaceRoles(roles);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending search from running after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * These callbacks come with the implemented interfaces. This screen reacts only to save
     * results, the role/goal list and list picks, so the rest are left empty.
     */
    @Override public final void onProgressUpdate(long time, long duration, int precentage) {}
    @Override public final void onStatus(long state, String message) {}
    @Override public final void showAddGoalsResults(String name, long createCount, long msgId) {}
    @Override public final void showGoalDetails(long msgId, String namexxx, String metafx, String label, String custom, String custom1, String type_label,
                                                String category, long categoryId, String startDate, String endDate, int count, int complete) {}
    @Override public final void updateRoleGoalRecyclerAdapterForOperationType(long id, long id2, String opType, List<ListItem> activeUserGoalList, Trip.Segment goalUpdated) {}
    @Override public final void populateActiveGoalsMap(GoalItem goalItem) {}
    @Override public final void showGoalAccomplished(long id2, long count, long createCount) {}
    @Override public final void showGoalUnAccomplished(long id2, long count, long createCount) {}
    @Override public final void showGoalDeleted(long id2, long count, long createCount) {}
    @Override public final void updateActionTimeblockViewModel(long timeBlockId, String label, List<ListItem> listItem, int status) {}
    @Override public final void updateActionTimeblockViewModels(List<Long> timeBlockIds, String label, List<ListItem> listItem, int nrepeats, int offerMode, int status) {}
    @Override public final void updateActionRecylcerViewAdapter(String control, String label, String label1, List<ListItem> itemList, String type) {}
    @Override public final void showActionDoneEvents(long actionId, String type) {}
    @Override public final void showActionDetails(Task2 actionPojo) {}
    @Override public final void validateActionCompletion(int type, long repeatId, boolean done, String label) {}
    @Override public final void updateSubItemStatus(String control, long actionId, long repeatId, String startDate, String endDate, boolean isActionRepeat) {}
    @Override public final void showCopyActionResults(String control, long status, long startDate, String endDate, String type, boolean isTour, long actionId, long repeatId) {}
    @Override public final void showActionDeleted(long actionId, long repeatId) {}
    @Override public final void showActionDone(long actionId, long repeatId, int eventInstant, String startDate) {}
    @Override public final void showActionUndone(long actionId, long repeatId, int eventInstant, String startDate) {}

    /**
     * Monitors the search input, toggles the clear button and filters the list
     * after a short delay once typing pauses.
     */
    public final class SearchTextWatcher implements TextWatcher {
        /**
         * The watcher reaches the activity's views and its timer through this reference.
         */
        public final QuickAddTaskActivity activity;

        public SearchTextWatcher(QuickAddTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // unused
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible only while the search box holds text.
            if (this.activity.searchClearButton != null && this.activity.roleGoalEdit.getText() != null
                    && this.activity.roleGoalEdit.getText().toString().length() > 0) {
                this.activity.searchClearButton.setVisibility(View.VISIBLE);

            } else {
                this.activity.searchClearButton.setVisibility(View.GONE);
            }

            // Each change cancels the pending search, so only the last pause in typing leads to a
            // filter.
            if (this.activity.timer != null) {
                this.activity.timer.cancel();
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Example: typing "w" then "o" within 800 ms cancels the first timer and schedules one
            // search for "wo". Clearing the box filters with "" at once and schedules nothing.
            if (s.length() > 0) {
                this.activity.timer = new Timer();
                // A java.util.Timer runs the task on its own background thread, about 800 ms after
                // this edit, unless the next edit cancels it first.
                this.activity.timer.schedule(new DebouncedSearchTask(this, s), 800);

            } else {
                QuickAddTaskActivity.filterRoleGoals(this.activity, "");
            }
        }
    }
}
