package io.torlatia.effectiveone.activities;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.actions.list.ChecklistAdapter;
import app.actions.list.ListItem;
import app.actions.list.RoleGoalSearchAdapter;
import app.actions.list.TaskAdapter;
import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.calendar.ui.OverscrollTouchListener;
import app.model.GoalItem;
import app.model2.Trip;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.schedule.ScheduleParam;
import app.tasks.GoalLoadTask;

/**
 * Bottom sheet for creating or editing an action. State such as selected ids, types and timeblock
 * start times is kept in view tags on the text and icon views, so resetForm() must clear every tag
 * the pickers read.
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView, CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks, BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {
    public static final int ACTIVITY_REQUEST_CODE;
    public TextInputEditText titleInput;
    public TextInputEditText descriptionInput;
    public MaterialTextView creationDateText;
    public MaterialTextView durationText;
    public RelativeLayout overdueLayout;
    public Chip actionChip, actionCountChip, checklistCountText;
    public MaterialTextView dateText;
    public MaterialTextView scheduleText;
    public MaterialTextView repeatsText;
    public MaterialTextView headerText;
    public MaterialTextView reminderText;
    public MaterialTextView actionDoneText;
    public RecyclerView recyclerView;
    /**
     * Picks the inactive chip icon in setActionActive(false): true gives the empty circle, false
     * the repeat icon. resetForm() sets it back to true.
     */
    public boolean playSound = true;
    public long actionId;
    public String actionTypeId;
    public LottieAnimationView animationView;
    public AppCompatImageView scheduleIcon, repeatsIcon, reminderIcon;
    public transient EmbeddedDialogFragment embeddedDialog;
    public transient ScheduleRepeatsModelBottomSheet repeatsSheet;
    public View rootView;
    public RelativeLayout overlayLayout;
    public TaskAdapter projectAdapter;
    public ChecklistAdapter checklistAdapter;
    public OverscrollTouchListener reminderOptions;

    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList actionIds = new ArrayList<>();
    public LinearLayout scheduleLayout, repeatsRow, reminderLayout;

    /**
     * ACTION_ACTIVE on the chip records the state as 1 or 0. Either path leaves the chip visible
     * at 28dp once the animation view is out of the way.
     */
    public final void setActionActive(boolean active) {
        if (active) {
            actionChip.setTag(R.id.ACTION_ACTIVE, 1);
            actionChip.setVisibility(View.INVISIBLE);
            // The icon is enlarged to 36dp only while the chip is hidden. Both the end and cancel
            // callbacks restore 28dp, so an interrupted animation leaves the same final look as a
            // finished one.
            actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 36));
            animationView.setVisibility(View.VISIBLE);

            // Posted so the call runs on a later turn of the UI loop, after the visibility change
            // above has been applied.
            animationView.post(new Runnable() {
                @Override
                public void run() {
                    animationView.playAnimation();
                }
            });

            animationView.addAnimatorListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setVisibility(View.INVISIBLE);
                    actionChip.setVisibility(View.VISIBLE);
                    actionChip.setChipIconResource(R.drawable.ic_check_circle_small);
                    actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationView.setVisibility(View.INVISIBLE);
                    actionChip.setVisibility(View.VISIBLE);
                    actionChip.setChipIconResource(R.drawable.ic_check_circle_small);
                    actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            actionChip.setTag(R.id.ACTION_ACTIVE, 0);
            actionChip.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();

            if (!playSound) {
                actionChip.setChipIconResource(R.drawable.ic_repeat);
                actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            } else {
                actionChip.setChipIconResource(R.drawable.empty_circle_colored);
                actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            }
        }
    }

    public AlertDialog activityHost;
    public RecyclerView roleGoalRecycler;
    public RoleGoalSearchAdapter goalAdapter;

    /**
     * Not cancelable, so only the OK button closes it.
     */
    public final void showAlertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new EmptyDialogClickListener())
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    @Override
    public final void onShown() {
        // Checked for null because the list view may not be bound when the sheet is shown.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts every field, tag and list back to the empty "new action" state.
     */
    public final void resetForm() {
        actionId = 0;
        titleInput.setTag(null);
        titleInput.setTag(R.id.EXISTING_ID, null);
        titleInput.setTag(R.id.EXISTING_DESCRIPTION, null);
        titleInput.setText("");
        SwipeActionCallback.clearStrikeThrough(titleInput, getResources());
        titleInput.requestFocus();
        titleInput.setSelection(titleInput.getText() != null ? titleInput.getText().length() : 0);

        descriptionInput.setText("");
        descriptionInput.setSelection(descriptionInput.getText() != null ? descriptionInput.getText().length() : 0);
        descriptionInput.setTag(R.id.EXISTING_DESCRIPTION, null);
        scheduleText.setTag(R.id.ID, null);
        scheduleText.setTag(R.id.EXISTING_ID, null);
        scheduleText.setTag(R.id.TYPE, null);
        scheduleText.setTag(R.id.EXISTING_DESCRIPTION, null);
        scheduleText.setText(getString(R.string.schedule_label));
        scheduleText.setTextColor(getResources().getColor(R.color.item_separator_darker));
        scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
        scheduleLayout.requestLayout();
        repeatsRow.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scheduleLayout.getLayoutParams();
        io.torlatia.effectiveone.R = 0.45f;
        repeatsIcon.setTag(null);
        repeatsText.setTag(R.id.ID, null);
        repeatsText.setTag(R.id.EXISTING_ID, null);
        repeatsText.setTag(R.id.TYPE, null);
        repeatsText.setTag(R.id.EXISTING_DESCRIPTION, null);
        repeatsText.setText(getString(R.string.repeats_label));
        repeatsText.setTextColor(getResources().getColor(R.color.item_separator_darker));
        repeatsIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
        repeatsRow.requestLayout();

        reminderIcon.setTag(null);
        reminderText.setTag(R.id.ID, null);
        reminderText.setTag(R.id.EXISTING_ID, null);
        reminderText.setTag(R.id.TYPE, null);
        reminderText.setTag(R.id.EXISTING_DESCRIPTION, null);
        reminderText.setText(getString(R.string.reminder_label));
        reminderText.setTextColor(getResources().getColor(R.color.item_separator_darker));
        reminderIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
        reminderLayout.setGravity(Gravity.CENTER);
        reminderLayout.requestLayout();
        creationDateText.setText("");
        durationText.setText("");
        // Must come before setActionActive(false), which reads playSound to pick the empty-circle
        // icon instead of the repeat icon.
        playSound = true;
        scheduleIcon.setTag(R.id.TYPE, null);
        setActionActive(false);
        actionChip.setTag(R.id.EXISTING_ID, 0L);
        overdueLayout.setVisibility(View.GONE);
        headerText.setText(getString(R.string.text_none_label));

        if (projectAdapter != null && recyclerView != null) {
            // The count is taken before clear(), because afterwards it would be 0. For example, 5
            // rows give removeRange(5) on an already empty list.
            int insertItemCount = projectAdapter.items != null ? projectAdapter.items.size() : 0;

            if (projectAdapter.items != null) {
                projectAdapter.items.clear();
                projectAdapter.removeRange(insertItemCount);
            }
        }

        if (checklistAdapter != null && recyclerView != null) {
            int insertItemCount = checklistAdapter.items != null ? checklistAdapter.items.size() : 0;

            if (checklistAdapter.items != null) {
                checklistAdapter.items.clear();
                checklistAdapter.removeRange(insertItemCount);
            }
        }
        // Clearing this tag lifts the goal-change block in openRoleGoalPicker(), which refuses
        // while the tag is a nonzero Long.
        dateText.setTag(null);

        actionCountChip.setText("0");
        checklistCountText.setText("0");
    }

    /**
     * -1 means no goal is selected. pendingGoalId holds the role id from onRange() and is passed
     * on as "roleId".
     */
    public long goalId = -1L;
    public long pendingGoalId = -1L;
    public List<ListItem> roleGoals = new ArrayList<>();

    /**
     * id is a role id and subItem a goal id within that role. A positive goal under a known role
     * selects both. A goal of -1 clears both to "-1". Any other pair, such as the -3/-3 sent on
     * cancel, leaves the selection as it is and only closes the picker.
     */
    @Override
    public final void onRange(long id, long subItem) {
        int index = -1;

        if (goalAdapter != null) {
            index = goalAdapter.findRoleIndex(id);
        }

        if (subItem > 0 && index != -1) {
            // Compared before goalId is overwritten. Only a real change clears the
            // schedule/repeats selection, which is done by passing an empty map.
            boolean goalChanged = goalId != subItem;

            goalId = subItem;
            pendingGoalId = id;
            int subItemIndex = goalAdapter.findGoalIndex(index, subItem);
            Trip.Segment segment = (Trip.Segment) goalAdapter.roles.get(index).getChildren().get(subItemIndex);
            Map<String, List<ScheduleParam>> itemMap = new HashMap<>();

            if (segment != null) {
                ScheduleParam scheduleParam = new ScheduleParam();
                scheduleParam.id = String.valueOf(subItem);
                scheduleParam.type = "GOAL";
                scheduleParam.label = segment.code;
                ScheduleParam scheduleParam1 = new ScheduleParam();
                scheduleParam1.id = String.valueOf(segment.endMillis);
                scheduleParam1.type = "ROLE";
                scheduleParam1.label = segment.title;


                List<ScheduleParam> roles = new ArrayList<>();
                roles.add(scheduleParam1);
                List<ScheduleParam> goals = new ArrayList<>();
                goals.add(scheduleParam);
                // The map carries exactly one ROLE entry and one GOAL entry, keyed by the same
                // type strings set on the params.
                itemMap.put("ROLE", roles);
                itemMap.put("GOAL", goals);
            }
            setScheduleEnabled(segment.flagCount);
            applySheetSelection(new RoleGoalModelBottomSheet(), itemMap);

            if (goalChanged) {
                applySheetSelection(new ScheduleRepeatsModelBottomSheet(), new HashMap<>());
            }
        } else if (subItem == -1L) {
            goalId = -1;
            pendingGoalId = -1L;
            Map<String, List<ScheduleParam>> itemMap = new HashMap<>();
            ScheduleParam goal = new ScheduleParam();
            goal.id = "-1";
            goal.type = "ROLE";
            List<ScheduleParam> roles = new ArrayList<>();
            roles.add(goal);
            List<ScheduleParam> goals = new ArrayList<>();
            ScheduleParam scheduleParam1 = new ScheduleParam();
            scheduleParam1.id = "-1";
            scheduleParam1.type = "GOAL";
            goals.add(scheduleParam1);
            itemMap.put("ROLE", roles);
            itemMap.put("GOAL", goals);
            applySheetSelection(new RoleGoalModelBottomSheet(), itemMap);
        }

        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.GONE);
        }
        // Dropped so that the next openRoleGoalPicker() builds a fresh adapter on the new dialog's
        // RecyclerView.
        goalAdapter = null;
        roleGoalRecycler.setVisibility(View.GONE);

        if (activityHost != null) {
            AppUtils.dismissDialogSafely(activityHost);
        }
    }

    /**
     * Negative ids are ignored. Only the adapter that matches actionTypeId is touched, and an
     * index of -1 means the id is not in that list.
     */
    public final void removeItemById(long itemId) {
        if (itemId < 0) {
            return;
        }

        if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
            int position = projectAdapter.indexOfTask(itemId);

            if (position != -1) {
                projectAdapter.items.remove(position);
                // The shortened list is handed back to the adapter before the single-row removal
                // is notified, so the adapter's data and the notification agree.
                projectAdapter.setAllItems(projectAdapter.items);
                projectAdapter.notifyItemRemovedAt(position);
            }
        }

        if ("TASK_TYPE_CHECKLIST".equals(actionTypeId)) {
            int position = checklistAdapter.indexOfTask(itemId);

            if (position != -1) {
                checklistAdapter.items.remove(position);
                checklistAdapter.setItems(checklistAdapter.items);
                checklistAdapter.notifyItemRemovedAt(position);
            }
        }
    }

    /**
     * Reads the current reminder from reminderText. Showing the placeholder label or having no ID
     * tag both count as no reminder and send empty strings.
     */
    public final void openReminderPicker(String timeblockStartTime) {
        BaseModelBottomSheet itemDialog = new ReminderTimeIntervalModelBottomSheet(reminderLayout);

        String currentReminderId = "";
        String currentReminders = "";

        try {
            if (reminderText != null && (reminderText.getText() == null || reminderText.getTag(R.id.ID) == null || (getString(R.string.reminder_label)).equalsIgnoreCase(reminderText.getText().toString()))) {
                currentReminderId = "";
                currentReminders = "";
            } else {
                currentReminders = reminderText.getText().toString();
                // Replaces each separator that has no <font> wrapper with the resource form of
                // SCHEDULE_TIMEBLOCK_SEPARATOR, font tags included.
                currentReminders = currentReminders.replace((getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).replace("<font color=\"#918F87\">", "").replace("</font>", ""), getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR));

                if (reminderText.getTag(R.id.ID) != null) {
                    currentReminderId = reminderText.getTag(R.id.ID).toString();
                }
            }
        } catch (Exception ex) {
            currentReminderId = "";
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }

        Bundle arguments = new Bundle();
        arguments.putString("currentReminders", currentReminders);
        arguments.putString("CURRENT_REMINDER_ID", currentReminderId);

        boolean showRegularReminders;

        // The literal "null" counts as no start time, because tag values reach here through
        // toString(). With no timeblock, regular reminders are always offered. With one, the
        // current reminder's id and TYPE tag decide.
        if ((timeblockStartTime == null || "null".equals(timeblockStartTime)) || timeblockStartTime.isEmpty()) {
            showRegularReminders = true;
        } else {
            arguments.putString("TIMEBLOCK_REMINDERS_START_TIME", timeblockStartTime);
            showRegularReminders = !(currentReminderId == "" || currentReminderId.contains("INTERVAL_REMINDER_TYPE") || (reminderText.getTag(R.id.TYPE) != null && reminderText.getTag(R.id.TYPE).toString().contains("INTERVAL_REMINDER_TYPE")));
        }
        arguments.putBoolean("SHOW_REGULAR_REMINDERS", showRegularReminders);

        arguments.putBoolean("FROM_SCHEDULE_BS", false);
        itemDialog.setArguments(arguments);
        // The choice comes back through this fragment's SelectionValidator implementation.
        itemDialog.selectionValidator = this;
        itemDialog.anchorView = rootView;
        itemDialog.show(getActivity().getSupportFragmentManager(), "reminder_modal_bottom_sheet");
    }

    public final void openRoleGoalPicker(View anchorView) {
        // A nonzero Long tag on a visible dateText blocks any goal change and shows an error
        // instead.
        if (dateText != null && dateText.getVisibility() == View.VISIBLE && dateText.getTag() != null && (dateText.getTag() instanceof Long) && (long) dateText.getTag() != 0L) {
            showAlertDialog(getString(R.string.task_view_title), getString(R.string.error_message_subtask_goal_change));
            return;
        }
        // A new dialog is created on every call. It is only shown while the activity is alive, but
        // the views below are still looked up in either case.
        activityHost = AppUtils.createGoalSearchDialog(getActivity(),true);

        if (getActivity() != null && !getActivity().isDestroyed()) {
            WindowManager.LayoutParams params = activityHost.getWindow().getAttributes();
            // Keeps the window from interacting with the soft keyboard while it opens. The flag is
            // cleared on the first touch of the search field so typing brings the keyboard up.
            activityHost.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            activityHost.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            Rect rectangle = new Rect();
            rootView.getWindowVisibleDisplayFrame(rectangle);
            int screenHeight = (rootView.getRootView().getHeight());
            // Example: root height 2000px and visible bottom 1400px give keyboardHeight 600. The
            // dialog height is then 1400 minus 50dp, which is 1250px at 3x density. A 1080px-wide
            // root gives a width of 972px.
            int keyboardHeight = screenHeight - rectangle.bottom;
            params.width = (int) (rootView.getRootView().getWidth() * 0.90);
            params.height = (screenHeight - keyboardHeight) - AppUtils.dpToPx(getActivity(), 50);
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.horizontalMargin = 0.035F;
            params.verticalMargin = 0.01F;
            // No dimming, so the form behind stays fully visible.
            params.dimAmount = 0f;
            activityHost.getWindow().setAttributes(params);
            activityHost.show();
        }

        final EditText searchEditText = activityHost.findViewById(R.id.roleGoalSelectedEdit);
        searchEditText.clearFocus();
        AppCompatImageView closeClearEditTextButton = activityHost.findViewById(R.id.search_clear_button);
        roleGoalRecycler = activityHost.findViewById(R.id.roleGoalRecyclerView);
        MaterialCardView roleGoalLayout = activityHost.findViewById(R.id.roleLayoutCardView);

        activityHost.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // -3/-3 matches neither selection branch in onRange(), so cancelling keeps the
                // current role and goal and only tears the picker down.
                onRange(-3L, -3L);
            }
        });

        if (goalAdapter == null) {
            // The adapter reports picks through onRange() because listener is set to this
            // fragment.
            goalAdapter = new RoleGoalSearchAdapter(getActivity(), roleGoals, roleGoalRecycler, false);
            LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
            roleGoalRecycler.setLayoutManager(recyclerViewLayoutManager);
            roleGoalRecycler.setAdapter(goalAdapter);
            reminderOptions = new OverscrollTouchListener(roleGoalRecycler, offset -> {
                if (offset > 0) {
                    reminderOptions.maxOffset = -99;
                }
            });
            roleGoalRecycler.setOnTouchListener(reminderOptions);
            goalAdapter.listener = this;
        } else {
            goalAdapter.replaceRoles(roleGoals);
        }

        // Roles and goals are loaded only when none are cached. The result returns through this
        // fragment's GoalView methods. The thread-pool executor keeps the load from queuing behind
        // other AsyncTasks.
        if (roleGoals == null || roleGoals.isEmpty()) {
            GoalLoadTask roleGoalLevelLoader = new GoalLoadTask(getActivity(), false, this);
            GoalItem goal = new GoalItem();
            goal.requestType = "LOAD_ALL_ACTIVE_ROLES_GOALS";
            roleGoalLevelLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goal);
        }

        closeClearEditTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditText.requestFocus();
                // Filtering with an empty query brings back the full list after the clear button
                // is pressed.
                filterSubItems(AddActionFragment.this, "");
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activityHost.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                return false;
            }
        });

        searchEditText.addTextChangedListener(new SearchTextWatcher(this, closeClearEditTextButton, searchEditText));
    }

    /**
     * showRepeats only changes which argument keys carry the current value:
     * currentRepeats/CURRENT_REPEATS_ID or currentSchedule/CURRENT_SCHEDULE_ID.
     */
    public final void openSchedulePicker(boolean showRepeats) {
        String scheduleId = "";
        String scheduledTimeblockStartTime = null;
        String currentSchedule = "";
        String scheduleReminderId = "";
        String currentReminders = "";

        try {
            if (scheduleText != null && (scheduleText.getText() == null || scheduleText.getTag(R.id.ID) == null || (getString(R.string.schedule_label)).equalsIgnoreCase(scheduleText.getText().toString()))) {
                scheduleId = "";
                currentSchedule = "";
            } else {
                currentSchedule = scheduleText.getText().toString();
                currentSchedule = currentSchedule.replace((getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).replace("<font color=\"#918F87\">", "").replace("</font>", ""), getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR));

                if (scheduleText.getTag(R.id.ID) != null) {
                    scheduleId = scheduleText.getTag(R.id.ID).toString();
                }
            }
            // The schedule icon's ID tag holds the selected timeblock's start time. It stays null
            // when none is set and is passed on as null.
            if (scheduleIcon != null && scheduleIcon.getTag(R.id.ID) != null) {
                scheduledTimeblockStartTime = scheduleIcon.getTag(R.id.ID).toString();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }

        try {
            if (reminderText != null && (reminderText.getText() == null || reminderText.getTag(R.id.ID) == null || (getString(R.string.reminder_label)).equalsIgnoreCase(reminderText.getText().toString()))) {
                scheduleReminderId = "";
                currentReminders = "";
            } else {
                currentReminders = reminderText.getText().toString();
                currentReminders = currentReminders.replace((getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).replace("<font color=\"#918F87\">", "").replace("</font>", ""), getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR));

                if (reminderText.getTag(R.id.ID) != null) {
                    scheduleReminderId = reminderText.getTag(R.id.ID).toString();
                }
            }
        } catch (Exception ex) {
            scheduleReminderId = "";
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }


        Bundle arguments = new Bundle();
        arguments.putString("currentReminders", currentReminders);
        arguments.putString("CURRENT_REMINDER_ID", scheduleReminderId);


        if (showRepeats) {
            arguments.putString("currentRepeats", currentSchedule);
            arguments.putString("CURRENT_REPEATS_ID", scheduleId);
        } else {
            arguments.putString("currentSchedule", currentSchedule);
            arguments.putString("CURRENT_SCHEDULE_ID", scheduleId);
        }

        arguments.putString("CURRENT_SELECTED_TIMEBLOCK_START_TIME", scheduledTimeblockStartTime);
        arguments.putBoolean("SHOW_REPEATS", showRepeats);
        // Both are -1 when no role or goal is selected.
        arguments.putLong("goalId", goalId);
        arguments.putLong("roleId", pendingGoalId);
        arguments.putBoolean("SHOW_REGULAR_REMINDERS", !(!(scheduledTimeblockStartTime == null || "null".equals(scheduledTimeblockStartTime)) && !scheduledTimeblockStartTime.isEmpty() && (scheduleReminderId == "" || scheduleReminderId.contains("INTERVAL_REMINDER_TYPE") || (reminderText.getTag(R.id.TYPE) != null && reminderText.getTag(R.id.TYPE).toString().contains("INTERVAL_REMINDER_TYPE")))));//if scheduledTimeblockStartTime !=null and are no regular reminders current hide
        repeatsSheet = new ScheduleRepeatsModelBottomSheet();
        repeatsSheet.setArguments(arguments);
        Objects.requireNonNull(repeatsSheet);
        BaseModelBottomSheet sheet = repeatsSheet;
        sheet.selectionValidator = this;
        // The sheet is shown inside EmbeddedDialogFragment, anchored to scheduleLayout. Both are
        // kept in fields so later callbacks can reach them.
        embeddedDialog = new EmbeddedDialogFragment(scheduleLayout, sheet, false);
        embeddedDialog.show(getActivity().getSupportFragmentManager(), "embedded_dialog_fragment");
    }

}
