package io.torlatia.effectiveone.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.components.DynamicWidthSpinner;

import app.actions.list.ActionTypeSpinnerAdapter;
import app.actions.list.ChecklistAdapter;
import app.actions.list.ListItem;
import app.actions.list.TaskAdapter;
import app.bootstrap.AppUtils;
import app.calendar.ActivityResultListener;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.schedule.ScheduleParam;
import app.model.ProgressStats;
import app.model.Task2;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.tasks.ActionLoadTask;
import androidx.core.widget.PopupWindowCompat;
import androidx.core.text.HtmlCompat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView, CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks, BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        // An actionId of 0 means a new action. Only a value above 0 triggers loading an existing
        // one further down.
        actionId = 0;
        int notificationId = 0;
        ScheduleParam roleGoal = null;
        // Arguments take precedence. Saved state is read only when there are no arguments, and the
        // two sources use different keys ("actionId" vs "ACTION_ID", "isCopyAction" vs
        // "IS_COPY_ACTION"). scheduleCardDay, actionTypeId and the role goal come only from
        // arguments.
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                actionId = args.getLong("actionId", 0);
                // The copy flag is stored in hasChanges, which also decides whether the
                // copied-task label is shown.
                hasChanges = args.getBoolean("isCopyAction");
                selectedDate = (Calendar) args.getSerializable("actionSelectedDate");
                // Only the exact string "YES" sets the flag. A missing key or any other value
                // gives false. The result intent writes it back as "YES"/"NO".
                overdueActions = "YES".equals(args.getString("OVERDUE_ACTIONS"));
                notificationId = args.getInt("notificationId", 0);
                scheduleCardDay = (Calendar) args.getSerializable("scheduleCardDay");
                actionTypeId = args.getString("actionTypeId");
                if (args.getSerializable("ROLE_GOAL") != null) {
                    roleGoal = (ScheduleParam) args.getSerializable("ROLE_GOAL");
                }
            } else {
                setActionsEnabled(true);
            }
        } else {
            if (savedInstanceState != null) {
                actionId = savedInstanceState.getLong("ACTION_ID", 0);
                hasChanges = savedInstanceState.getBoolean("IS_COPY_ACTION");
                selectedDate = (Calendar) savedInstanceState.getSerializable("ACTION_SELECTED_DATE");
                overdueActions = "YES".equals(savedInstanceState.getString("OVERDUE_ACTIONS"));
                notificationId = savedInstanceState.getInt("notificationId", 0);
            }
        }
        //if it has notificationId and it loaded from notification then we cancel the notification
        if (notificationId != 0) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getActivity().getApplicationContext().
                            getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        }


        rootView = inflater.inflate(R.layout.add_edit_view_task_activity, container, false);

        // COPIED TASK LABEL
        MaterialTextView copyLabel = rootView.findViewById(R.id.copied_task_label);
        if (hasChanges) {
            ConstraintLayout layout = rootView.findViewById(R.id.addEditViewActionLayout);
            copyLabel.setVisibility(View.VISIBLE);
        } else {
            copyLabel.setVisibility(View.GONE);
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Tapping outside the focused EditText, the type spinner and the save-and-new
                // button dismisses editing. The keyboard is hidden and focus cleared only when the
                // tap is also outside the subtask list, while the overlay is hidden and
                // onRange(-2L, -2L) is called either way. Raw event coordinates are compared
                // against each view's global visible rect.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View v = getActivity().getCurrentFocus();
                    Rect outRect = null;
                    if (v != null && v instanceof EditText) {
                        outRect = new Rect();
                        v.getGlobalVisibleRect(outRect);
                    }
                    Rect outRectSpinner = new Rect();
                    actionTypeSpinner.getGlobalVisibleRect(outRectSpinner);
                    Rect outRectRecyclerView = null;
                    if (recyclerView != null) {
                        outRectRecyclerView = new Rect();
                        recyclerView.getGlobalVisibleRect(outRectRecyclerView);
                    }
                    Rect outRectMaterialCancel = new Rect();
                    cancelButton.getGlobalVisibleRect(outRectMaterialCancel);
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    // When no EditText holds focus, outRect stays null and the tap is ignored.
                    if (outRect != null && !outRect.contains(x, y) && !outRectSpinner.contains(x, y) && !outRectMaterialCancel.contains(x, y)) {

                        if (outRectRecyclerView == null || !outRectRecyclerView.contains(x, y)) {
                            v.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        if (overlayLayout != null) {
                            overlayLayout.setVisibility(View.GONE);
                        }
                        onRange(-2L, -2L);
                    }

                }
                // The event is never consumed, so child views still receive the touch.
                return false;
            }
        });

        //load elements
        overlayLayout = rootView.findViewById(R.id.transulantLayout);
        roleGoalText = rootView.findViewById(R.id.roleGoalSelected);
        scheduleText = rootView.findViewById(R.id.scheduleSelected);
        repeatsText = rootView.findViewById(R.id.repeatsSelected);
        reminderText = rootView.findViewById(R.id.reminderSelected);
        dateIcon = (AppCompatImageView) rootView.findViewById(R.id.expandActionNotes);

        titleInput = rootView.findViewById(R.id.actionNameInput);
        // This tag marks the title field. The global layout listener checks it to tell the title
        // apart from other focused inputs.
        titleInput.setTag(R.id.ACTION_NAME, true);


        actionNotesView = rootView.findViewById(R.id.actionNotesView);
        descriptionInput = rootView.findViewById(R.id.actionNotesInput);
        actionChip = (Chip) rootView.findViewById(R.id.dotaskicon);
        animationView = (LottieAnimationView) rootView.findViewById(R.id.animationView_dotask);
        creationDateText = rootView.findViewById(R.id.actionCreationDate);
        durationText = (MaterialTextView) rootView.findViewById(R.id.actionUpdateDate);
        overdueAgeText = (MaterialTextView) rootView.findViewById(R.id.actionOverdueAge);
        overdueLayout = (RelativeLayout) rootView.findViewById(R.id.overdueLayout);
        scheduleIcon = rootView.findViewById(R.id.scheduleIcon);
        repeatsIcon = rootView.findViewById(R.id.repeatsIcon);
        reminderIcon = rootView.findViewById(R.id.reminderIcon);
        backButton = rootView.findViewById(R.id.more);
        actionDoneText = rootView.findViewById(R.id.actionDoneEvents);
        // This uses the same view id as titleInput, so nameInput and titleInput refer to the same
        // field.
        nameInput = rootView.findViewById(R.id.actionNameInput);
        nameCard = rootView.findViewById(R.id.subItemCardView);
        addButton = (AppCompatImageButton) rootView.findViewById(R.id.addSubtaskChecklist);
        dateCard = rootView.findViewById(R.id.subItemOfCardView);
        dateText = (MaterialTextView) rootView.findViewById(R.id.subItemOfSelected);
        chipGroup = rootView.findViewById(R.id.subtasksChipgroup);
        shimmerLayout = (DelayedShimmerLayout) rootView.findViewById(R.id.subTaskShimmerLayout);
        shimmerLayout.setListener(this);
        allSubtasksChip = rootView.findViewById(R.id.allSubtasksCount);
        actionCountChip = rootView.findViewById(R.id.pendingSubtasksCount);
        checklistCountText = rootView.findViewById(R.id.completedSubtasksCount);
        roleGoalRecycler = rootView.findViewById(R.id.roleGoalRecyclerView);

        actionNestedScrollView = (NestedScrollView) rootView.findViewById(R.id.actionNestedScrollview);
        addSubtaskIcon = (AppCompatImageView) rootView.findViewById(R.id.addSubtaskChecklistIcon);
        actionNotesExpand = (RelativeLayout) rootView.findViewById(R.id.actionNotesExpand);
        addSubtaskIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    addSubtask(view);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    addSubtask(view);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        roleGoalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRoleGoalPicker(view);
            }
        });
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.scheduleSelectedLayout);
        scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A TYPE tag of "SHOW_REPEATS" on the schedule icon opens the picker in repeats
                // mode. Any other value, or none, opens the plain schedule picker.
                String type = (String) scheduleIcon.getTag(R.id.TYPE);
                openSchedulePicker("SHOW_REPEATS".equals(type));
            }
        });
        repeatsRow = (LinearLayout) rootView.findViewById(R.id.repeatsSelectedLayout);
        repeatsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSchedulePicker(true);
            }
        });
        checkIcon = (AppCompatImageView) rootView.findViewById(R.id.info_btn);
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getResources().getString(R.string.cant_set_schedule_info_msg);
                PopupWindowCompat.showAsDropDown(AppUtils.createInfoPopup(getLayoutInflater(), text), view, 0, -300, 80);
            }
        });
        reminderLayout = (LinearLayout) rootView.findViewById(R.id.reminderSelectedLayout);
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reminder picker takes the schedule icon's ID tag, which is null when no
                // schedule has been set.
                String id = (String) scheduleIcon.getTag(R.id.ID);
                openReminderPicker(id);
            }
        });
        actionNotesExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toggles the notes panel. Opening it also focuses the description. A panel
                // that is INVISIBLE is left unchanged.
                if (actionNotesView != null && actionNotesView.getVisibility() == View.VISIBLE) {
                    AppUtils.rotateArrowView(false, dateIcon);
                    actionNotesView.setVisibility(View.GONE);
                } else if (actionNotesView != null && actionNotesView.getVisibility() == View.GONE) {
                    AppUtils.rotateArrowView(true, dateIcon);
                    actionNotesView.setVisibility(View.VISIBLE);
                    descriptionInput.setFocusable(true);
                    descriptionInput.setCursorVisible(true);
                    descriptionInput.requestFocus();
                }
            }
        });

        //set roleGoal clicked same as current screen if exists
        if (roleGoal != null) {

            // ID and EXISTING_ID both start as the preselected role goal's id.
            roleGoalText.setTag(R.id.ID, roleGoal.id);
            roleGoalText.setTag(R.id.EXISTING_ID, roleGoal.id);
            roleGoalText.setTag(R.id.TYPE, roleGoal.type);
            roleGoalText.setText(HtmlCompat.fromHtml(roleGoal.text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        // The "all" chip is checked before the listener below is attached, so this initial check
        // does not run a filter.
        allSubtasksChip.setChecked(true);
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int id) {

                // The checked chip is made non-clickable so tapping it again cannot leave the
                // group with nothing checked. All other chips are made clickable again first.
                Chip selectedChip = (Chip) chipGroup.findViewById(chipGroup.getCheckedChipId());
                if (selectedChip != null) {
                    for (int i = 0; i < chipGroup.getChildCount(); i++) {
                        View child = chipGroup.getChildAt(i);
                        child.setClickable(true);
                    }
                    //disable clickable for the checked one
                    selectedChip.setClickable(false);
                }

                ViewGroup cg = AddActionFragment.this.chipGroup;
                int count = cg.getChildCount();
                for (int i = 0; i < count; i++) {
                    // Filtering runs only once the subtask list exists. The checked chip's tag is
                    // the filter key, and the adapter is chosen by action type. For any other type
                    // the shimmer is still shown, but no filter runs.
                    if (cg.getChildAt(i) instanceof Chip && ((Chip) cg.getChildAt(i)).isChecked() && recyclerView != null) {
                        String tag = (String) cg.getChildAt(i).getTag();
                        shimmerLayout.showWithDelay();

                        if ("TASK_TYPE_PROJECT".equals(actionTypeId) && projectAdapter != null) {
                            TaskAdapter.TaskFilter filter = new TaskAdapter.TaskFilter(projectAdapter);
                            filter.filter(tag);
                        } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId) && checklistAdapter != null) {
                            ChecklistAdapter.ItemFilter filter = new ChecklistAdapter.ItemFilter(checklistAdapter);
                            filter.filter(tag);
                        }

                    }
                }

            }
        });

        // Prepare data for display in Spinner. Using ActionTypeSpinnerAdapter.
        final String[] valueArray = new String[]{"TASK_TYPE_SINGLE_TASK", "TASK_TYPE_PROJECT", "TASK_TYPE_CHECKLIST"};
        final String[] keyArray = new String[]{getString(R.string.TASK_TYPE_SINGLE_TASK),
                getString(R.string.TASK_TYPE_PROJECT),
                getString(R.string.TASK_TYPE_CHECKLIST)};

        final int[] imageArray = new int[]{R.drawable.ic_task_done,
                R.drawable.ic_project,
                R.drawable.ic_checklist
        };

        actionTypeSpinner = (DynamicWidthSpinner) rootView.findViewById(R.id.actionTypeViewSpinner);
        //Create adapter
        spinnerAdapter = new ActionTypeSpinnerAdapter
                (getActivity(), keyArray, valueArray, imageArray, R.layout.task_type_spinner_left_layout);
        //Set adapter to spinner
        actionTypeSpinner.setAdapter(spinnerAdapter);
        //Add event listener to listen value changes
        actionTypeSpinner.setOnItemSelectedListener(new TaskTypeSpinnerListener(this, valueArray));
        // For an existing action, the action and its done events load as two independent tasks on
        // the thread pool. Either may finish first.
        if (actionId > 0) {

            AsyncTask<Task2, String, List<Task2>> asyncTask =
                    new ActionLoadTask(getActivity(), true, AddActionFragment.this);
            Task2 loadAction = new Task2();
            // The action id travels in elapsedMillis, and key selects which query the load task
            // runs.
            loadAction.elapsedMillis = actionId;
            loadAction.dueDate = selectedDate;
            loadAction.key = "LOAD_ACTION_BY_ID";
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{loadAction});

            AsyncTask<Task2, String, List<Task2>> asyncTaskDoneEvents =
                    new ActionLoadTask(getActivity(), false, AddActionFragment.this);
            Task2 loadDoneEvents = new Task2();
            loadDoneEvents.elapsedMillis = actionId;
            loadDoneEvents.key = "LOAD_ACTION_DONE_EVENTS_BY_ID";
            asyncTaskDoneEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{loadDoneEvents});

        } else {

            // For a new action, the type comes from the arguments and may be null.
            selectTaskType(actionTypeId);
            setActionsEnabled(true);
        }

        // A Long stored as the title's keyless tag overrides actionId. The Boolean set under
        // ACTION_NAME is a keyed tag and is not read here.
        if (titleInput.getTag() != null && titleInput.getTag() instanceof Long) {
            actionId = (long) titleInput.getTag();
        }
        //set task complete or reschedule onClick
        actionChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no ACTION_ACTIVE tag on the chip, the action is treated as not active.
                boolean active = actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                        actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0");
                handleTaskCheck(AddActionFragment.this, actionId, active, selectedDate);
            }
        });

        //complete action on PlayAnimationView tap
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean active = actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                        actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0");
                handleTaskCheck(AddActionFragment.this, actionId, active, selectedDate);

            }
        });


        PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext())
                .getBoolean("first_time_add_action_activity", true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<ProgressStats> items = new ArrayList<>();

                // Delete is always offered, with order 2. Copy is offered only for single tasks,
                // with order 1, and is built with visible set to false.
                ProgressStats delete = new ProgressStats();
                delete.groupId = R.id.task_bottom_options_menu_grp1;
                delete.order = 2;
                delete.itemId = R.id.task_bottom_options_menu_delete_task;
                delete.iconRes = R.drawable.ic_delete;
                delete.label = getString(R.string.task_bottom_options_menu_delete_task_text);
                delete.visible = true;
                items.add(delete);

                if ("TASK_TYPE_SINGLE_TASK".equals(actionTypeId)) {
                    ProgressStats copy = new ProgressStats();
                    copy.groupId = R.id.task_bottom_options_menu_grp1;
                    copy.order = 1;
                    copy.itemId = R.id.task_bottom_options_menu_copy_task;
                    copy.iconRes = R.drawable.ic_save_and_new;
                    copy.label = getString(R.string.task_bottom_options_menu_copy_task_text);
                    copy.visible = false;
                    items.add(copy);
                }

                BottomMoreOptionsSheet b = new BottomMoreOptionsSheet(AddActionFragment.this, items);
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // An earlier sheet under the same tag is looked up before the new one is added
                // under "task_bottom_menu".
                Fragment prev = manager.findFragmentByTag("task_bottom_menu");
                if (prev != null) {
                    androidx.fragment.app.FragmentTransaction ft = manager.beginTransaction();
                    ft.remove(prev);
                    ft.commit();
                }
                androidx.fragment.app.FragmentTransaction ft = manager.beginTransaction();
                ft.add(b, "task_bottom_menu");
                ft.commit();
            }
        });

        bottomButtonLayout = rootView.findViewById(R.id.bottomBtnLayout);

        saveButton = rootView.findViewById(R.id.saveBtn);
        // cancelButton is bound to the save-and-new button, and cancelButton2 to the plain cancel
        // button.
        cancelButton = rootView.findViewById(R.id.saveAndNewBtn);
        cancelButton2 = rootView.findViewById(R.id.cancelBtn);

        // load the animation
        Animation animation =
                AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_right);

        // start the animation
        bottomButtonLayout.startAnimation(animation);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    saveAction(true, false, false, false);
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Animation animation = AnimationUtils.loadAnimation(
                            EffectiveOne.getAppContext(), R.anim.onclick_zoomout);
                    cancelButton.startAnimation(animation);
                    saveAction(false, false, true, true);
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionsEnabled(false);
                // A result is reported only after something was saved (flag above 0). A flag above
                // 1 marks a bulk operation. Code 8 is sent for an existing action and 7 for a new
                // one. resultListener must be set by then.
                if (actionSavedFlag > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ACTION_SAVED_FLAG", Long.valueOf(actionSavedFlag));
                    intent.putExtra("actionId", Long.valueOf(actionId));
                    intent.putExtra("actionIdsList", actionIds);
                    intent.putExtra("goalId", Long.valueOf(goalId2));
                    intent.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                            !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
                    intent.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
                    intent.putExtra("BULK_OPERATION", actionSavedFlag > 1);
                    intent.putExtra("scheduleCardDay", scheduleCardDay);
                    resultListener.onActivityResult2(actionId > 0 ? 8 : 7, intent);
                }
                // Allowing state loss keeps the dismiss from throwing when the host state is
                // already saved.
                dismissAllowingStateLoss();
            }
        });

        final View activityRootView = rootView;

        // The layout listener is re-evaluated on every layout pass, including each time the
        // keyboard opens or closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of our view area
                rootView.getWindowVisibleDisplayFrame(r);

                //get screen height and calculate the difference with the useable area from the r
                int height = activityRootView.getRootView().getHeight();
                // Keyboard heuristic. The visible frame's bottom rises when the soft keyboard
                // opens. For example, with a root height of 2000 and r.bottom at 1400, diff is
                // 600, which is above the 300 threshold (15%), so the keyboard counts as shown.
                int diff = height - r.bottom;

                //assume the keyboard is shown when it covers more than 15% of the height
                boolean result1 = getDialog().getWindow().getCurrentFocus() != null;
                boolean result = diff > height * 0.15;
                if (result && bottomButtonLayout.getVisibility() == View.VISIBLE) {

                    // While the keyboard is up, the bottom buttons stay only when the focused view
                    // carries the ACTION_NAME tag, which only the title input gets. Any other
                    // focused field hides them.
                    if (result1 && getDialog().getWindow().getCurrentFocus() != null &&
                            getDialog().getWindow().getCurrentFocus().getTag(R.id.ACTION_NAME) != null) {

                        bottomButtonLayout.setVisibility(View.VISIBLE);
                        // With the title focused and the keyboard up, the sheet is forced to
                        // STATE_EXPANDED. This cast assumes getDialog() is a BottomSheetDialog
                        // holding design_bottom_sheet.
                        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((FrameLayout)
                                ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet));
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                    } else {
                        bottomButtonLayout.setVisibility(View.GONE);

                    }
                } else {
                    // This branch also runs when the keyboard is up but the buttons are already
                    // GONE. The !result checks keep focus and buttons untouched in that case, so
                    // they return only once the keyboard closes.
                    if (result1 && getDialog().getWindow().getCurrentFocus() != null && !result &&
                            getDialog().getWindow().getCurrentFocus().getTag(R.id.ACTION_NAME) == null) {
                        // Once the keyboard is gone, a non-title field that still holds focus
                        // loses it. The title keeps its focus.
                        getDialog().getWindow().getCurrentFocus().clearFocus();
                    }
                    if (!result) {
                        if (bottomButtonLayout.getVisibility() == View.GONE) {
                            bottomButtonLayout.setVisibility(View.VISIBLE);


                        }
                    }
                }
            }
        });

        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                @Override
                                                public void onFocusChange(View v, boolean hasFocus) {
                                                    // focus changes on the title need no handling
                                                }
                                            }
        );
        return rootView;
    }

    /**
     * Read only from arguments and echoed back unchanged in the result intent.
     */
    public Calendar scheduleCardDay;
    /**
     * Stays 0 until something is saved. Above 1, the result is reported as a bulk operation.
     */
    public long actionSavedFlag;
    public View rootView;
    public Calendar selectedDate;
    public AppCompatImageButton backButton;
    public long actionId;
    public MaterialTextView actionDoneText;
    public long goalId2;

    public String actionTypeId;

    public static final int REQUEST_CODE = 1;
    public final ArrayList<Long> pendingItems = new ArrayList<>();
    /**
     * Sent back in the result intent as "actionIdsList".
     */
    public final ArrayList<Long> actionIds = new ArrayList<>();
    public boolean hasChanges = false;
    public ActivityResultListener resultListener;
    public ChecklistAdapter checklistAdapter;
    public TaskAdapter projectAdapter;
    public Chip actionChip;
    public RecyclerView recyclerView;
    public Snackbar snackbar;
    public ActionTypeSpinnerAdapter spinnerAdapter;
    public DynamicWidthSpinner actionTypeSpinner;
    public AppCompatImageButton addButton;
    public MaterialTextView dateText;
    public MaterialCardView nameCard;
    public MaterialCardView dateCard;
    public RelativeLayout overlayLayout;
    public DelayedShimmerLayout shimmerLayout;
    public LottieAnimationView animationView;
    public TextInputEditText nameInput;
    public ChipGroup chipGroup;
    public Chip allSubtasksChip;
    public Chip actionCountChip;
    public Chip checklistCountText;
    public RecyclerView roleGoalRecycler;
    public MaterialTextView roleGoalText;
    public MaterialTextView scheduleText;
    public AppCompatImageView scheduleIcon;
    public MaterialTextView repeatsText;
    public AppCompatImageView repeatsIcon;
    public MaterialTextView reminderText;
    public AppCompatImageView reminderIcon;
    public AppCompatImageView dateIcon;
    public TextInputEditText titleInput;
    public TextInputEditText descriptionInput;
    public NestedScrollView actionNestedScrollView;
    public AppCompatImageView addSubtaskIcon;
    public RelativeLayout actionNotesExpand;
    public MaterialTextView creationDateText;
    public MaterialTextView durationText;
    public ConstraintLayout bottomButtonLayout;
    public MaterialButton cancelButton, saveButton, cancelButton2;
    public LinearLayout reminderLayout;
    public AppCompatImageView checkIcon;
    public MaterialTextView overdueAgeText;
    public RelativeLayout overdueLayout;
    public ConstraintLayout actionNotesView;
    public LinearLayout scheduleLayout;
    public LinearLayout repeatsRow;


    public List<ListItem> roleGoals = new ArrayList<>();

    public boolean overdueActions = false;

}
