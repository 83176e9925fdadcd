/*
 * Presents a bottom-sheet dialog for creating or editing a goal, with a name field, a goal-type
 * picker, a role picker, and save, save-and-new and cancel buttons. When the arguments carry a
 * positive goalId, GoalLoadTask is started with this fragment as the receiver of its results, and
 * showGoalDetails fills the form. A goal-type name found there starts AppConfigLoadTask, whose
 * result passes through showAppConfigServiceResults into applySheetSelection. Most state lives in
 * view tags on the three edit fields, and saveGoal reads those tags to build the GoalItem it hands
 * to GoalSaveTask. showAddGoalsResults then reports to the host and dismisses, clears the form, or
 * opens a timeblock sheet.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ActivityResultListener;
import app.listeners.EmptyClickListener;
import app.listeners.GoalSaveListener;
import app.model.BackupArchive;
import app.model.GoalItem;
import app.model.ProgressStats;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.schedule.ScheduleParam;
import app.schedule.GoalStatsCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.ActionSaveTask;
import app.tasks.AppConfigLoadTask;
import app.tasks.GoalLoadTask;
import app.tasks.GoalSaveTask;
import app.model2.Trip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The timeblock and shimmer callbacks are left empty. Only the goal load, save, delete and
 * completion callbacks, the action stats, the app-config result, menu selection and picker
 * validation change anything here.
 */
public class AddGoalFragment extends BottomSheetDialogFragment implements TimeblockView, GoalView, GoalStatsCallbacks, DelayedShimmerLayout.ShimmerListener, BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {
    public static final int PLACEHOLDER = 0;
    /**
     * Set in onAttach and cleared in onDetach. The cancel, empty-name, save-and-exit and delete
     * paths call onActivityResult2 on it with result code 4 or 5 and an Intent of extras.
     */
    public ActivityResultListener sheetListener;
    public View rootView;
    public TextInputEditText goalNameEdit;
    public TextInputLayout goalNameLayout;
    public TextInputEditText roleNameEdit;
    /**
     * Parsed from roleNameEdit's ID tag whenever a save, cancel or result is reported, so it holds
     * the last role read rather than a live value. It stays 0 until then.
     */
    public long roleId;

    public TextInputEditText goalTypeEdit;
    public TextInputLayout goalTypeLayout;

    public ConstraintLayout bottomButtonLayout;
    public MaterialButton saveButton;
    public MaterialButton saveAndNewButton;
    public MaterialButton cancelButton;
    /**
     * Goes up by one on each successful save and down by one on each failed save. It is sent as
     * GOAL_SAVED_FLAG, and BULK_OPERATION is true once it exceeds 1.
     */
    public long savedGoalCount;
    /**
     * Filled by showGoalActionStats, passed back in the result intents, and reset to 0 by
     * save-and-new.
     */
    public int totalActionsCount = 0;
    public int completedActionsCount = 0;
    /**
     * Set by applySheetSelection when the role sheet picks an id different from the one already
     * tagged. saveGoal then also queues ActionSaveTask to move the goal's actions to the new role.
     */
    public boolean roleChanged = false;
    /**
     * Comes from the "scheduleCardDay" argument and is echoed unchanged in every result intent.
     */
    public Calendar scheduleDay;

    /**
     * Throws a RuntimeException at attach time if the host Context is not an
     * ActivityResultListener, because the cancel, save and delete paths all report through
     * sheetListener.
     */
    @Override
    public void onAttach(@androidx.annotation.NonNull Context activity) {
        super.onAttach(activity);
        // Verify that the host fragmentGraph implements the callback interface
        try {
            // Instantiate the BottomSheetFragmentListner so we can send events to the host
            sheetListener = (ActivityResultListener) (activity);

        } catch (ClassCastException e) {
            // The fragmentGraph doesn't implement the interface, throw exception
            throw new RuntimeException(activity.toString()
                    + " must implement BottomSheetFragmentListner");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme mode and the dialog style are applied before super.onCreate, so the dialog
        // built later uses the bottom-sheet theme overlay. setRetainInstance keeps this instance,
        // and its fields, across configuration changes.
        AppUtils.applyThemeMode();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialog);
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE makes the dialog window shrink when the soft keyboard opens instead of
        // being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // dialog.
        rootView = inflater.inflate(R.layout.add_edit_view_goal_activity, container, false);
        goalNameEdit = rootView.findViewById(R.id.goalNameInput);
        goalNameLayout = rootView.findViewById(R.id.goalNameInputLabel);

        goalTypeEdit = rootView.findViewById(R.id.goalTypeSelected);
        goalTypeLayout = rootView.findViewById(R.id.goalTypeSelectLabel);
        NestedScrollView nested_scrollView = rootView.findViewById(R.id.add_goal_nestedscrollview);

        // Tapping the read-only goal-type field opens the goal-type sheet. applySheetSelection
        // later rebinds this listener.
        goalTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoalTypePicker();
            }
        });


        roleNameEdit = rootView.findViewById(R.id.roleNameView);
        // Tapping the role field opens the role sheet, which reports back through
        // validateSelection.
        roleNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoleGoalPicker(v);

            }
        });


        AppCompatImageButton moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the two entries of the options sheet, reusing ProgressStats fields to
                // carry a menu group id, a menu item id, a drawable and a label. The first entry
                // is the active/inactive toggle and the second is delete.
                ArrayList<ProgressStats> data = new ArrayList<>();
                ProgressStats model = new ProgressStats();
                model.completed = R.id.goal_bottom_options_menu_grp1;
                model.overdue = 1;
                model.total = R.id.goal_bottom_options_menu_mark_accomplished;
                // The IS_ACTIVE tag is set by showGoalDetails and by the completion callbacks. A
                // tag of 0 selects the inactive icon and the mark-inactive label; a null tag or
                // any other value selects the active icon and label.
                model.rank = goalNameEdit.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(goalNameEdit.getTag(R.id.IS_ACTIVE).toString()) == 0 ? R.drawable.ic_inactive : R.drawable.ic_active;
                model.label = goalNameEdit.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(goalNameEdit.getTag(R.id.IS_ACTIVE).toString()) == 0 ? getString(R.string.goal_bottom_options_menu_mark_inactive_goal_text) : getString(R.string.goal_bottom_options_menu_mark_active_goal_text);
                model.visible = false;
                data.add(model);
                model = new ProgressStats();
                model.completed = R.id.goal_bottom_options_menu_grp1;
                model.overdue = 1;
                model.total = R.id.goal_bottom_options_menu_delete_goal;
                model.rank = R.drawable.ic_delete;
                model.label = getString(R.string.goal_bottom_options_menu_delete_goal_text);
                model.visible = true;
                data.add(model);
                BottomMoreOptionsSheet bottomSheetFragment = new BottomMoreOptionsSheet(AddGoalFragment.this, data);
                // Any sheet already registered under "goal_bottom_menu" is removed in its own
                // transaction before the new one is added, so repeated taps do not stack options
                // sheets.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment prev = fragmentManager.findFragmentByTag("goal_bottom_menu");
                if (prev != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(prev);
                    ft.commit();
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(bottomSheetFragment, "goal_bottom_menu");
                ft.commit();
            }
        });

        // 0 means a new goal. This value is captured for the cancel button below.
        long goalId = 0;
        // Arguments take precedence. savedInstanceState is read only when the fragment was created
        // without arguments.
        if (getArguments() != null) {
            if (getArguments() != null) {
                goalId = getArguments().getLong("goalId", 0);
                scheduleDay = (Calendar)getArguments().getSerializable("scheduleCardDay");
                // A positive id loads the existing goal asynchronously. This fragment is passed in
                // as the receiver of the results, so the form is filled later, not here.
                if (goalId > 0) {
                    final AsyncTask<GoalItem, String, List<GoalItem>> loaderTask = new GoalLoadTask(getActivity(), true, this);
                    GoalItem item = new GoalItem();
                    item.goalId = goalId;
                    item.action = "LOAD_GOAL_BY_ID";
                    loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                } else {
                    // A new goal opens with focus on the empty name field and the keyboard shown.
                    setKeyboardVisible(true);
                    List<ScheduleParam> myListData = new ArrayList<>();
                    String roleInfo = getArguments().getString("roleDetails");

                    if (roleInfo != null && !roleInfo.isEmpty()) {
                        // roleDetails must be "<id><separator><name>", joined by the same
                        // separator token that onSaveInstanceState uses. Without the separator,
                        // index 1 does not exist and the lookup throws. The id goes into the ID
                        // tag as a String for later Long parsing.
                        String[] roleInfoArr = roleInfo.split("#@708090123");
                        roleNameEdit.setTag(R.id.ID, roleInfoArr[0].trim());
                        roleNameEdit.setText(roleInfoArr[1].trim());
                    }
                }
            } else {
                setKeyboardVisible(true);
                List<ScheduleParam> myListData = new ArrayList<>();
            }
        } else if (savedInstanceState != null) {
            String roleInfo = savedInstanceState.getString("roleDetails");
            if (roleInfo != null && !roleInfo.isEmpty()) {
                String[] roleInfoArr = roleInfo.split("#@708090123");
                roleNameEdit.setTag(R.id.ID, roleInfoArr[0].trim());
                roleNameEdit.setText(roleInfoArr[1].trim());
            }
            goalId = savedInstanceState.getLong("GOAL_ID", 0);
            // The untagged slot holds the goal id as a Long, which saveGoal, onItemSelected and
            // showAddGoalsResults read. R.id.GOAL_ID holds the same id as a String.
            goalNameEdit.setTag(goalId);
            goalNameEdit.setText(AppUtils.highlightSpecialLabels(savedInstanceState.getString("GOAL_NAME")));
            // Puts the caret after the restored text. The null check gives position 0.
            goalNameEdit.setSelection(goalNameEdit.getText() != null ? goalNameEdit.getText().length() : 0);
            goalNameEdit.setTag(R.id.GOAL_ID, String.valueOf(goalId));
            List<ScheduleParam> goalTypeElements = (List<ScheduleParam>) savedInstanceState.getSerializable("GOAL_TYPE");
            // The new GoalTypeModelBottomSheet is never shown. It only makes applySheetSelection
            // take its goal-type branch for the restored one-element list.
            applySheetSelection(new GoalTypeModelBottomSheet(), goalTypeEdit, goalTypeElements);
            // Only a new goal (id 0 or below) gets the keyboard when restored.
            if (goalId <= 0) {
                setKeyboardVisible(true);
            }
        }
        bottomButtonLayout = rootView.findViewById(R.id.bottomBtnLayout);
        saveButton = rootView.findViewById(R.id.saveBtn);
        saveAndNewButton = rootView.findViewById(R.id.saveAndNewBtn);

        cancelButton = rootView.findViewById(R.id.cancelBtn);

        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        // The button row slides in each time the view is created.
        bottomButtonLayout.startAnimation(slide);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain save sends flag SAVE_AND_EXIT and hides the keyboard. On success,
                // showAddGoalsResults reports to the host and dismisses.
                saveGoal(AddGoalFragment.this, true, false, false);
            }
        });

        saveAndNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation zoomAnim = AnimationUtils.loadAnimation(EffectiveOne.getAppContext(), R.anim.onclick_zoomout);
                saveAndNewButton.startAnimation(zoomAnim);
                // Both saveAndAddNew and invokeAddTimeblock are true. saveGoal checks
                // saveAndAddNew first, so the flag sent is SAVE_AND_ADD_NEW and the form is
                // cleared on success.
                saveGoal(AddGoalFragment.this, false, true, true);

            }
        });

        // Copied into an effectively final local so the anonymous listener can read it. It holds
        // the id known when the view was created, so it is 0 for a new goal.
        long finalGoalId = goalId;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel saves nothing. It reports result code 5 when the sheet opened on an
                // existing goal (finalGoalId > 0) and 4 otherwise, then dismisses without a
                // state-loss check.
                setKeyboardVisible(false);
                Intent dataIntent = new Intent();
                dataIntent.putExtra("GOAL_SAVED_FLAG", savedGoalCount);
                dataIntent.putExtra("goalId", finalGoalId);
                dataIntent.putExtra("goalName", goalNameEdit.getText().toString());
                dataIntent.putExtra("totalActionsCount", totalActionsCount);
                dataIntent.putExtra("completedActionsCount", completedActionsCount);

                if (roleNameEdit != null && roleNameEdit.getTag(R.id.ID) != null) {
                    // The ID tag is stored as a String (see applySheetSelection and
                    // showGoalDetails). Long.valueOf needs it to be numeric, or it throws
                    // NumberFormatException.
                    roleId = Long.valueOf(roleNameEdit.getTag(R.id.ID).toString());
                    dataIntent.putExtra("roleId", roleId);
                }
                // True only after two or more successful saves in this sheet, for example two
                // save-and-new rounds, which give a count of 2.
                dataIntent.putExtra("BULK_OPERATION", savedGoalCount > 1);
                dataIntent.putExtra("scheduleCardDay", scheduleDay);
                sheetListener.onActivityResult2(finalGoalId > 0 ? 5 : 4, dataIntent);
                dismissAllowingStateLoss();

            }
        });


        goalNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                if (hasFocus) {

                    // design_bottom_sheet is the Material bottom-sheet container. Expanding it
                    // when the name gains focus keeps the field from sitting in a collapsed,
                    // partly hidden sheet.
                    BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) getDialog().findViewById(R.id.design_bottom_sheet));
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });





        return rootView;
    }

    /**
     * Static and given the fragment explicitly. It is called from both save buttons and from the
     * touch-outside handler in onResume. It either reports an empty name and dismisses, or starts
     * GoalSaveTask, plus ActionSaveTask when the role changed.
     */
    public static void saveGoal(AddGoalFragment fragment, boolean exitAfterSave, boolean saveAndAddNew, boolean invokeAddTimeblock) {
        // Plain save hides the keyboard. Save-and-new passes true, which only brings the keyboard
        // up if the name is empty (see setKeyboardVisible).
        fragment.setKeyboardVisible(saveAndAddNew || invokeAddTimeblock);
        // A blank or whitespace-only name saves nothing. It always reports result code 5 and
        // dismisses, so tapping outside an empty sheet simply closes it.
        if (fragment.goalNameEdit == null || fragment.goalNameEdit.getText() == null || fragment.goalNameEdit.getText().toString() == null || fragment.goalNameEdit.getText().toString().trim().isEmpty()) {

            AppUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.goal_save_empty_gaol_error_text));
            Intent dataIntent = new Intent();
            dataIntent.putExtra("GOAL_SAVED_FLAG", Long.valueOf(fragment.savedGoalCount));
            if (fragment.roleNameEdit != null && fragment.roleNameEdit.getTag(R.id.ID) != null) {
                fragment.roleId = Long.valueOf(fragment.roleNameEdit.getTag(R.id.ID).toString());
                dataIntent.putExtra("roleId", fragment.roleId);
            }
            dataIntent.putExtra("BULK_OPERATION", fragment.savedGoalCount > 1);
            dataIntent.putExtra("scheduleCardDay", fragment.scheduleDay);
            fragment.sheetListener.onActivityResult2(5, dataIntent);
            fragment.dismissAllowingStateLoss();
            return;
        }

        long goalId = 0;
        // Only a Long tag counts as a goal id. A missing tag, or one of another type, leaves 0,
        // and the save is then an insert.
        if (fragment.goalNameEdit.getTag() != null) {
            if (fragment.goalNameEdit.getTag() instanceof Long) {
                goalId = (Long) (fragment.goalNameEdit.getTag());
            }
        }
        // EXISTING_DESCRIPTION and TYPE are set by showGoalDetails to the loaded name and integer
        // type code. For a new goal they stay "" and 0.
        String existingDescription = "";
        if (fragment.goalNameEdit.getTag() != null && fragment.goalNameEdit.getTag(R.id.EXISTING_DESCRIPTION) instanceof String) {
            existingDescription = (String) fragment.goalNameEdit.getTag(R.id.EXISTING_DESCRIPTION);
        }
        int goalType = 0;
        if (fragment.goalNameEdit.getTag() != null && fragment.goalNameEdit.getTag(R.id.TYPE) instanceof Integer) {
            goalType = (Integer) (fragment.goalNameEdit.getTag(R.id.TYPE));
        }
        // goalTypeEdit's TYPE tag is a String, unlike goalNameEdit's Integer TYPE tag read just
        // above.
        String goalTypeId = "HEADLINE";

        // Traced: if the TYPE tag is "HEADLINE" in any case, the result stays "HEADLINE".
        // Otherwise, with an ID tag present, the result is that ID when TYPE is "GOAL_TYPE", or ""
        // for any other type. With no ID tag, it stays "HEADLINE". Example: TYPE "GOAL_TYPE" and
        // ID "X" give "X"; TYPE null and ID "X" give "".
        if (fragment.goalTypeEdit == null || !(fragment.goalTypeEdit.getTag(R.id.TYPE) != null && "HEADLINE".equalsIgnoreCase((String) fragment.goalTypeEdit.getTag(R.id.TYPE).toString()))) {

            if (fragment.goalTypeEdit.getTag(R.id.ID) != null) {
                goalTypeId = fragment.goalTypeEdit != null && fragment.goalTypeEdit.getTag(R.id.TYPE) != null && "GOAL_TYPE".equalsIgnoreCase((String) fragment.goalTypeEdit.getTag(R.id.TYPE).toString()) && fragment.goalTypeEdit.getTag(R.id.ID) != null ? fragment.goalTypeEdit.getTag(R.id.ID).toString() : "";
            }
        }
        if (fragment.roleNameEdit != null && fragment.roleNameEdit.getTag(R.id.ID) != null) {
            fragment.roleId = Long.valueOf(fragment.roleNameEdit.getTag(R.id.ID).toString());
        }
        final AsyncTask<GoalItem, String, GoalItem> saverTask = new GoalSaveTask(fragment.getActivity(), true, fragment);

        GoalItem goalItem = new GoalItem();
        goalItem.goalId = goalId;
        goalItem.goalName = fragment.goalNameEdit.getText().toString();
        goalItem.goalType = goalType;
        // The type is reset only when both hold: the loaded type code is -2 and the name differs
        // from the loaded name. Then goalType becomes 0 and both label strings are stripped from
        // the name. An unchanged name, or any other code, keeps the loaded type and the text as
        // typed.
        if (fragment.goalNameEdit.getText().toString().equals(existingDescription) || goalType != -2) {
        } else {
            goalItem.goalType = 0;
            goalItem.goalName = goalItem.goalName.replace(fragment.getString(R.string.training_text_label), "").replace(fragment.getString(R.string.suggestion_text_label), "").trim();
        }
        goalItem.code = goalTypeId;
        goalItem.roleId = fragment.roleId;
        goalItem.action = "SAVE_GOAL";
        // saveAndAddNew wins over exitAfterSave. If neither is set, the flag is "", and
        // showAddGoalsResults acts on none of its branches beyond the counter.
        goalItem.flag = saveAndAddNew ? "SAVE_AND_ADD_NEW" : exitAfterSave ? "SAVE_AND_EXIT" : "";
        // Runs asynchronously with the fragment as its callback target. The outcome arrives later
        // in showAddGoalsResults, not before this method returns.
        saverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goalItem);

        // Task2 fields carry the pre-save goal id (0 for a new goal) in startMillis and the role
        // id in sizeBytes. This task runs on the thread pool alongside the goal save, with no
        // ordering between the two.
        if (fragment.roleChanged) {
            // Move the goal's actions to the selected role
            final AsyncTask<Task2, String, Task2> actionSaverTask = new ActionSaveTask(fragment.getActivity(), false, null);
            Task2 actionItem = new Task2();
            actionItem.startMillis = goalId;
            actionItem.sizeBytes = fragment.roleId;
            actionItem.key = "UPDATE_ACTION_ROLE_GOAL";
            actionSaverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionItem);
        }

    }

    /**
     * Non-cancelable, so it closes only through OK. OkClickListener does nothing, so the button
     * only dismisses the alert.
     */
    public final void showAlert(String title, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new OkClickListener()).setIcon(R.drawable.ic_dialog_alert).setCancelable(false);

        builder.show();
    }

    /**
     * Copies a picker's selection into the given field's ID tag, TYPE tag and text, and updates
     * the name and type hints for goal-type selections. The sheet argument is used only for
     * instanceof checks, so a new unshown sheet works as a selector.
     */
    public final void applySheetSelection(final BaseModelBottomSheet sheet, TextInputEditText roleOrTypeEdit, List<ScheduleParam> selectedItems) {
        // An empty or null selection clears only the ID tag. The text and TYPE tag stay, and
        // validateSelection then writes the placeholder text.
        if (selectedItems == null || selectedItems.isEmpty()) {
            roleOrTypeEdit.setTag(R.id.ID, null);
            if (sheet instanceof GoalTypeModelBottomSheet) {
                goalNameLayout.setHint(getResources().getString(R.string.tag_name_hint));
                goalTypeLayout.setHint(getResources().getString(R.string.goal_type_hint));
            }
        } else {
            // Each item is applied in order to the same field, so with several items the last one
            // that is non-empty and not "-1" sets the final tags and text.
            for (int i = 0; i < selectedItems.size(); i++) {
                // The sheets fill id, type and text; label and value are read here.
                selectedItems.get(i).unify();
                String selectedItem = (String) selectedItems.get(i).label;
                if (roleOrTypeEdit == null || selectedItem == null) {
                    continue;
                }
                // An empty label or a value of "-1" clears the ID tag but leaves the previous text
                // in place.
                if (selectedItem.isEmpty() || "-1".equals(selectedItems.get(i).value)) {
                    roleOrTypeEdit.setTag(R.id.ID, null);
                } else {
                    // roleChanged becomes true only when a role id was already tagged and the new
                    // value differs, ignoring case. Example: tagged "3" and selected "7" set it;
                    // no earlier tag leaves it false.
                    if (sheet instanceof RoleGoalModelBottomSheet && roleNameEdit != null && roleNameEdit.getTag(R.id.ID) != null&& !roleNameEdit.getTag(R.id.ID).toString().equalsIgnoreCase(selectedItems.get(i).value)) {
                        roleChanged = true;
                    }
                    roleOrTypeEdit.setTag(R.id.ID, selectedItems.get(i).value);
                    roleOrTypeEdit.setTag(R.id.TYPE, selectedItems.get(i).type);
                    roleOrTypeEdit.setText(selectedItem);
                }

                if (sheet instanceof GoalTypeModelBottomSheet) {
                    // A "-1" or "HEADLINE" value switches both hints to the tag wording. Any other
                    // value uses the goal name and goal type wording.
                    if ("-1".equals(selectedItems.get(i).value) || "HEADLINE".equals(selectedItems.get(i).value)) {
                        goalNameLayout.setHint(getResources().getString(R.string.tag_name_hint));
                        goalTypeLayout.setHint(getResources().getString(R.string.goal_type_hint));
                    } else {
                        goalNameLayout.setHint(getResources().getString(R.string.goal_name_hint));
                        goalTypeLayout.setHint(getResources().getString(R.string.goal_type_label));
                    }
                }
            }
        }
        // Rebinds the field's click handler on every call, choosing the picker from the sheet
        // type, so later taps reopen the same kind of sheet.
        roleOrTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sheet instanceof RoleGoalModelBottomSheet) {
                    showRoleGoalPicker(v);
                } else if (sheet instanceof GoalTypeModelBottomSheet) {
                    showGoalTypePicker();
                }
            }
        });
    }

    /**
     * Opens the goal-type sheet with the current type text preselected, or "" when there is no ID
     * tag, no text, or the click_to_set placeholder. Setting selectionValidator to this routes the
     * user's choice into validateSelection.
     */
    public final void showGoalTypePicker() {
        String currentGoalType = "";

        try {
            if (goalTypeEdit != null && (goalTypeEdit.getText() == null || goalTypeEdit.getTag(R.id.ID) == null || getString(R.string.click_to_set).equalsIgnoreCase(goalTypeEdit.getText().toString()))) {
                currentGoalType = "";
            } else {
                currentGoalType = goalTypeEdit.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading the field is logged to Crashlytics, and the sheet still
            // opens with an empty current type.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("currentGoalType", currentGoalType);
        GoalTypeModelBottomSheet coloredBottomSheet = new GoalTypeModelBottomSheet();
        coloredBottomSheet.setArguments(bundle);
        coloredBottomSheet.anchorView = rootView;
        coloredBottomSheet.selectionValidator = this;
        coloredBottomSheet.show(getActivity().getSupportFragmentManager(), "goal_type_modal_bottom_sheet");
    }

    /**
     * Opens the role sheet with the current role text, limited to roles by SHOW_ONLY_ROLE. The
     * placeholder, a missing ID tag or missing text send "".
     */
    public final void showRoleGoalPicker(View view1) {
        String currentRole = "";

        try {
            if (roleNameEdit != null && (roleNameEdit.getText() == null || roleNameEdit.getTag(R.id.ID) == null || getString(R.string.role_clicktoset_label).equalsIgnoreCase(roleNameEdit.getText().toString()))) {
                currentRole = "";
            } else {
                currentRole = roleNameEdit.getText().toString();
                // Turns the plain separator shown in the field back into the separator resource
                // text, which carries the font markup, by replacing the markup-stripped form of
                // that resource with the resource itself.
                currentRole = currentRole.replace(getString(R.string.ROLE_GOAL_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", ""), getString(R.string.ROLE_GOAL_SEPARATOR));
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("currentRoleGoal", currentRole);
        bundle.putBoolean("SHOW_ONLY_ROLE", true);
        RoleGoalModelBottomSheet coloredBottomSheet = new RoleGoalModelBottomSheet(roleNameEdit);
        coloredBottomSheet.anchorView = rootView;
        coloredBottomSheet.setArguments(bundle);
        coloredBottomSheet.selectionValidator = this;
        coloredBottomSheet.show(getActivity().getSupportFragmentManager(), "role_goal_modal_bottom_sheet");
    }

    /**
     * "Visible" forces the keyboard only when the name is empty, by focusing it and setting
     * ALWAYS_VISIBLE. A non-empty name sets ALWAYS_HIDDEN instead. Both modes go on the activity
     * window, not the dialog's. "Hidden" closes the keyboard for whatever view currently has focus
     * in the activity, if any.
     */
    public final void setKeyboardVisible(boolean visible) {
        if (visible) {
            if (goalNameEdit == null || goalNameEdit.getText() == null || goalNameEdit.getText().toString() == null || goalNameEdit.getText().toString().trim().isEmpty()) {
                goalNameEdit.requestFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Called by the pickers with their selection map under "GOAL_TYPE" or "ROLE". A null role list
     * shows an error and returns false, which keeps the role sheet open. A null or empty goal-type
     * list is accepted and shows the placeholder. Every accepted case dismisses the sheet and
     * returns true.
     */
    @Override
    public final boolean validateSelection(BaseModelBottomSheet sheet, Map map) {
        if (sheet instanceof GoalTypeModelBottomSheet) {
            List<ScheduleParam> goalTypes = (List<ScheduleParam>) map.get("GOAL_TYPE");
            applySheetSelection(sheet, goalTypeEdit, goalTypes);
            if (goalTypes == null || goalTypes.isEmpty() || goalTypeEdit.getText() == null || goalTypeEdit.getText().toString().isEmpty()) {
                // An empty result leaves the field showing the click_to_set text.
                // showGoalTypePicker treats that text as no selection.
                goalTypeEdit.setText(getString(R.string.click_to_set));
            }
        } else if (sheet instanceof RoleGoalModelBottomSheet) {
            List<ScheduleParam> roles = (List<ScheduleParam>) map.get("ROLE");
            if (roles == null) {
                sheet.showErrorMessage(getString(R.string.role_not_selected));
                return false;
            }
            applySheetSelection(sheet, roleNameEdit, roles);
            if (roles.isEmpty() || roleNameEdit.getText() == null || roleNameEdit.getText().toString().isEmpty()) {
                // role_clicktoset_label is the placeholder that showRoleGoalPicker treats as no
                // selection.
                roleNameEdit.setText(getString(R.string.role_clicktoset_label));
            }
        }
        if (sheet != null) {
            sheet.dismiss();
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After the sheet closes, the host's status bar is reset to transparent, and a focused
        // EditText in the activity loses focus and its keyboard.
        super.onDismiss(dialog);
        Activity activity = getActivity();
        activity.getWindow().setStatusBarColor(getResources().getColor(R.color.colorTransparent));
        View view = activity.getCurrentFocus();
        if (view != null && view instanceof EditText) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // touch_outside is the scrim view of the Material bottom-sheet dialog. Its click is
        // replaced so that tapping outside saves and exits (or closes on an empty name) instead of
        // only cancelling. It is reattached on each resume.
        getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.viewBackground));
        if (getDialog() != null && getDialog().getWindow() != null) {
            View outsideView = getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside);
            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveGoal(AddGoalFragment.this, true, false, false);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("DATA_CHANGED", false) && goalNameEdit.getTag() != null && goalNameEdit.getTag() instanceof Long) {
                    long goalId = (Long) (goalNameEdit.getTag());

                }
            }


        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        sheetListener = null; //to prevent leaking the activity

    }

    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        // The untagged slot must hold a Long or null, because the cast here is unchecked.
        long goalId = 0;
        if (goalNameEdit.getTag() != null) {
            goalId = (Long) (goalNameEdit.getTag());
        }
        outState.putLong("GOAL_ID", goalId);
        outState.putString("GOAL_NAME", goalNameEdit.getText().toString());
        // Written as "<id><separator><text>" for onCreateView to split. It is null when no role id
        // is tagged, the text is null, or the text equals click_to_set.
        outState.putString("roleDetails", roleNameEdit.getTag(R.id.ID) != null && roleNameEdit.getText() != null && !getString(R.string.click_to_set).equals(roleNameEdit.getText().toString()) ? roleNameEdit.getTag(R.id.ID).toString().concat("#@708090123").concat(roleNameEdit.getText().toString()) : null);
        // The goal type is saved as a one-element list with value, type and label, the shape
        // applySheetSelection reads back in onCreateView.
        List<ScheduleParam> goalTypes = new ArrayList<ScheduleParam>();
        ScheduleParam goalType = new ScheduleParam();
        goalType.value = goalTypeEdit.getTag(R.id.ID) != null ? goalTypeEdit.getTag(R.id.ID).toString() : null;
        goalType.type = goalTypeEdit.getTag(R.id.TYPE) != null ? (String) goalTypeEdit.getTag(R.id.TYPE).toString() : null;
        goalType.label = goalTypeEdit.getText() != null ? goalTypeEdit.getText().toString() : null;
        goalTypes.add(goalType);
        outState.putSerializable("GOAL_TYPE", (Serializable) goalTypes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void populateActiveGoalsMap(GoalItem elem) {

    }

    /**
     * A positive saveResult counts as success. saveAction is the flag saveGoal put on the
     * GoalItem, and it selects what happens next.
     */
    @Override
    public void showAddGoalsResults(String saveAction, long saveResult, long newGoalId) {

        if (saveResult > 0) {
            savedGoalCount = savedGoalCount + 1;
            if ("SAVE_AND_EXIT".equals(saveAction)) {
                Intent dataIntent = new Intent();
                dataIntent.putExtra("GOAL_SAVED_FLAG", savedGoalCount);
                dataIntent.putExtra("goalId", newGoalId);
                dataIntent.putExtra("goalName", goalNameEdit.getText().toString());
                dataIntent.putExtra("totalActionsCount", totalActionsCount);
                dataIntent.putExtra("completedActionsCount", completedActionsCount);
                if (roleNameEdit != null && roleNameEdit.getTag(R.id.ID) != null) {
                    roleId = Long.valueOf(roleNameEdit.getTag(R.id.ID).toString());
                    dataIntent.putExtra("roleId", roleId);
                }
                dataIntent.putExtra("BULK_OPERATION", savedGoalCount > 1);

                // The result code is 5 when the field already held a goal id (an edit) and 4 for a
                // new goal. Sending newGoalId as goalId gives the host the saved id in either
                // case.
                long goalId = 0;
                if (goalNameEdit != null && goalNameEdit.getTag() != null) {
                    if (goalNameEdit.getTag() instanceof Long) {
                        goalId = (Long) (goalNameEdit.getTag());
                    }
                }
                dataIntent.putExtra("scheduleCardDay", scheduleDay);
                sheetListener.onActivityResult2(goalId > 0 ? 5 : 4, dataIntent);
                dismissAllowingStateLoss();
            } else if ("SAVE_AND_ADD_NEW".equals(saveAction)) {
                // Clearing both id tags makes the next save an insert. Role, goal type and
                // savedGoalCount are kept, so later exits report BULK_OPERATION.
                goalNameEdit.setTag(null);
                goalNameEdit.setTag(R.id.GOAL_ID, null);
                goalNameEdit.setText("");
                SwipeActionCallback.clearStrikeThrough(goalNameEdit, getResources());
                goalNameEdit.requestFocus();
                totalActionsCount = 0;
                completedActionsCount = 0;
            }else if ("INVOKE_ADD_TIMEBLOCK".equals(saveAction)) {
                // Tagging the new id makes any later save of this form an update. The timeblock
                // sheet opens with timeblockId "0" and this goal's id and name.
                goalNameEdit.setTag(newGoalId);
                Bundle bundle = new Bundle();
                bundle.putString("timeblockId", "0");
                bundle.putLong("goalId", newGoalId);
                bundle.putString("goalName", goalNameEdit.getText().toString());
                AddNewTimeblockSettingsFragment timeblockSheet = new AddNewTimeblockSettingsFragment();
                timeblockSheet.setArguments(bundle);
                timeblockSheet.show(getActivity().getSupportFragmentManager(), "addNewTimeblockSettingsFragment");
            }
        } else {
            // A failed save lowers the counter, so one success followed by one failure reports 0
            // saved.
            savedGoalCount = savedGoalCount - 1;
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_save_failure_text));
        }


    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long appConfigId, String statusCode, String opCode, String action) {

    }

    /**
     * Only GOAL_TYPE rows are used. Name becomes the stored value and description the shown label.
     * Example: name "X" and description "Y" tag the type field with ID "X" and TYPE "GOAL_TYPE",
     * and display "Y".
     */
    @Override
    public void showAppConfigServiceResults(String status, String name, String description, String type, int sequence, boolean isActive) {


        if ("GOAL_TYPE".equalsIgnoreCase(type)) {
            ScheduleParam goalType = new ScheduleParam();
            goalType.value = name;
            goalType.type = type;
            goalType.label = description;
            List<ScheduleParam> goalTypes = new ArrayList<>();
            goalTypes.add(goalType);
            applySheetSelection(new GoalTypeModelBottomSheet(), goalTypeEdit, goalTypes);
        }


    }

    @Override
    public void showGoalDetails(long goalId, String goalName, String goalDescription, String forecastComment, String wisdomComment, String goalColor, String linkedGoals, String goalType, long roleId, String roleColor, String roleName, int activeCount, int goalTypeCode) {


        // These tags are what saveGoal, onItemSelected, the options menu and onSaveInstanceState
        // read later. IS_ACTIVE takes activeCount, and TYPE takes the integer type code.
        goalNameEdit.setTag(goalId);
        goalNameEdit.setTag(R.id.IS_ACTIVE, activeCount);
        goalNameEdit.setText(AppUtils.highlightSpecialLabels(goalName));
        goalNameEdit.setTag(R.id.GOAL_ID, String.valueOf(goalId));
        goalNameEdit.setTag(R.id.EXISTING_DESCRIPTION, goalName);
        goalNameEdit.setTag(R.id.TYPE, goalTypeCode);

        if (roleName != null && !roleName.isEmpty()) {
            // The role id is stored as a String so the later Long.valueOf calls can parse it. An
            // empty role name leaves the role field untouched.
            roleNameEdit.setTag(R.id.ID,  String.valueOf(roleId));
            roleNameEdit.setText(roleName);

        }


        // HEADLINE sets only the TYPE tag, with no ID or text. Any other non-empty name is looked
        // up by name through AppConfigLoadTask, and the type field fills in asynchronously via
        // showAppConfigServiceResults. A null or empty name changes nothing.
        if ("HEADLINE".equals(goalType)){
            goalTypeEdit.setTag(R.id.TYPE, "HEADLINE");
            goalNameLayout.setHint(getResources().getString(R.string.tag_name_hint));
            goalTypeLayout.setHint(getResources().getString(R.string.goal_type_hint));
        } else if (goalType != null && !goalType.isEmpty()) {
            final AsyncTask<SyncRecord, String, List<SyncRecord>> appConfigLoaderTask = new AppConfigLoadTask(getActivity(), true, this);
            SyncRecord configActionItem = new SyncRecord();
            configActionItem.accountName = "LOAD_APP_CONFIG_BY_NAME";
            configActionItem.cursor = goalType;
            appConfigLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configActionItem);
            goalNameLayout.setHint(getResources().getString(R.string.goal_name_hint));
            goalTypeLayout.setHint(getResources().getString(R.string.goal_type_label));
        }



        // Only an activeCount of exactly 1 strikes the name through, matching the IS_ACTIVE value
        // that showGoalAccomplished sets.
        if (activeCount ==1) {
            SwipeActionCallback.strikeThrough(goalNameEdit, getResources());
        } else {
            SwipeActionCallback.clearStrikeThrough(goalNameEdit, getResources());
        }


    }

    @Override
    public void showRoomDataBaseDetails(String tables, String provider) {

    }

    /**
     * Only a positive goalsDeleted closes the sheet. The codes -2 and -1 show an alert, and any
     * other value shows a toast, leaving the sheet open in all three cases.
     */
    @Override
    public void showGoalDeleted(long goalsDeleted, long todosDeleted, long roleId) {
        Intent dataIntent = new Intent();

        if (goalsDeleted > 0) {
            dataIntent.putExtra("GOAL_REMOVED_FLAG", Long.valueOf(goalsDeleted));
            dataIntent.putExtra("goalId", Long.valueOf(todosDeleted));
        } else if (goalsDeleted == -2) {
            showAlert("Goal", getString(R.string.goal_removal_failed_training_goal_text));
            return;
        } else if (goalsDeleted == -1) {
            showAlert("Goal", getString(R.string.goal_removal_error_text));
            return;
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_removal_failed_text));
            return;
        }


        dataIntent.putExtra("roleId", roleId);

        dataIntent.putExtra("scheduleCardDay", scheduleDay);
        sheetListener.onActivityResult2(todosDeleted > 0 ? 5 : 4, dataIntent);
        dismissAllowingStateLoss();
        AppUtils.showShortToast(getActivity(), getString(R.string.goal_removed_success_text));

    }

    /**
     * A positive updateCount sets IS_ACTIVE to 0 and removes the strike-through, so the next
     * options menu shows the inactive entry. The codes -2 and -1 show alerts, and any other value
     * shows a toast.
     */
    @Override
    public void showGoalUnAccomplished(long updateCount, long goalId, long roleId) {
        if (updateCount > 0) {
            goalNameEdit.setTag(R.id.IS_ACTIVE, 0);
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_undone_text));
            SwipeActionCallback.clearStrikeThrough(goalNameEdit, getResources());
        } else if (updateCount == -2) {
            showAlert(getString(R.string.goal_view_title), getString(R.string.goal_removal_failed_training_goal_text));
        } else if (updateCount == -1) {
            showAlert(getString(R.string.goal_view_title), getString(R.string.goal_removal_error_text));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_mark_completion_error_text));
        }
    }

    @Override
    public void returnAllSingleActions(List<Task2> list) {

    }

    @Override
    public void returnAllProjectActions(List<Task2> list) {

    }

    @Override
    public void returnAllCheckListActions(List<Task2> list) {

    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    /**
     * Works only on a saved goal, meaning a non-zero Long id tag. Otherwise it shows a toast and
     * does nothing.
     */
    @Override
    public void onItemSelected(MenuItem item) {
        long goalId = 0;
        if (goalNameEdit.getTag() != null) {
            if (goalNameEdit.getTag() instanceof Long) {
                goalId = (Long) (goalNameEdit.getTag());
            }
        }
        if (goalId == 0) {
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_remova_not_saved_failed_text));
            return;
        }

        switch (item.getItemId()) {
            case R.id.goal_bottom_options_menu_delete_goal: {
                String title = getString(R.string.delete_warning_dialog_title);
                String message = getString(R.string.delete_goal_warning_message_desc);
                MaterialAlertDialogBuilder deleteRoleBuilder = new MaterialAlertDialogBuilder(getActivity()).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new GoalSaveListener(this, goalId)).setIcon(R.drawable.ic_dialog_alert).setCancelable(false);

                deleteRoleBuilder.setNegativeButton(android.R.string.cancel, new EmptyClickListener());
                deleteRoleBuilder.show();
                break;
            }
            case R.id.goal_bottom_options_menu_mark_accomplished: {
                // Toggles completion from the IS_ACTIVE tag: 0 sends MARK_GOAL_COMPLETED and 1
                // sends MARK_GOAL_INCOMPLETED. A null tag or any other value sends nothing. The
                // role id is 0 when no role is tagged.
                if (goalId != 0 && goalNameEdit.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(goalNameEdit.getTag(R.id.IS_ACTIVE).toString()) == 0) {
                    final AsyncTask<GoalItem, String, GoalItem> saverTask = new GoalSaveTask(getActivity(), false, this);
                    GoalItem goalItem = new GoalItem();
                    goalItem.roleId = roleNameEdit.getTag(R.id.ID) != null ? Long.valueOf(roleNameEdit.getTag(R.id.ID).toString()) : 0;
                    goalItem.goalId = goalId;
                    goalItem.action = "MARK_GOAL_COMPLETED";
                    saverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goalItem);
                } else if (goalId != 0 && goalNameEdit.getTag(R.id.IS_ACTIVE) != null && Integer.valueOf(goalNameEdit.getTag(R.id.IS_ACTIVE).toString()) == 1) {
                    final AsyncTask<GoalItem, String, GoalItem> saverTask = new GoalSaveTask(getActivity(), false, this);
                    GoalItem goalItem = new GoalItem();
                    goalItem.roleId = roleNameEdit.getTag(R.id.ID) != null ? Long.valueOf(roleNameEdit.getTag(R.id.ID).toString()) : 0;
                    goalItem.goalId = goalId;
                    goalItem.action = "MARK_GOAL_INCOMPLETED";
                    saverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goalItem);
                }

            }
            break;
            default:
        }
    }

    /**
     * A positive updateCount sets IS_ACTIVE to 1 and strikes the name through. -1 shows a warning
     * alert, and any other value shows a toast.
     */
    @Override
    public void showGoalAccomplished(long updateCount, long goalId, long roleId) {
        if (updateCount > 0) {
            goalNameEdit.setTag(R.id.IS_ACTIVE, 1);
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_mark_completed_success_text));
            SwipeActionCallback.strikeThrough(goalNameEdit, getResources());

        } else if (updateCount == -1) {
            showAlert(getString(R.string.goal_view_title), getString(R.string.goal_mark_completion_warning_text));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.goal_mark_completion_error_text));
        }
    }

    /**
     * Only the total and completed counts are kept, for the result intents. The past, future and
     * percentage values are dropped.
     */
    @Override
    public void showGoalActionStats(int totalActions, int pastActions, int futureActions, int completedActions, float completedPercentage) {
        totalActionsCount = totalActions;
        completedActionsCount = completedActions;
    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> accounts) {

    }

    @Override
    public void updateRoleGoalRecyclerAdapter(List<ListItem> projects) {
    }

    @Override
    public void updateRoleGoalRecyclerAdapterForOperationType(long roleGoalId, long actionId, String actionType, List<ListItem> rolesList, Trip.Segment segmentInfo) {
    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload syncPayload, String s) {

    }

    //===========Timeblock Callbacks===============
    @Override
    public void showAddNewTimeblockResult(long timeblockId, String type, String name, String description, String color, String category, int status, boolean allDay, boolean recurring, String notes, String startDate, int sequence) {

    }

    @Override
    public void showAllTimeblocks(List<TimeblockItem> timeblocks) {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblock) {

    }

    @Override
    public void showUpdateTimeblockResults(String action, int rowsUpdated, long elementId) {

    }

    @Override
    public void showDeleteTimeblockResults(String action, int rowsUpdated) {

    }

    @Override
    public void showTimeblockAppConfigServiceResults(String type, String name, String description, String color, String category, int valueCode, boolean isActive, boolean visibility, boolean isSystemEntity, boolean isArchived, boolean isFavorite, String docHrefUrl, int decorCode, long createdOn, String createdBy, String updatedBy, String toBeDeleted, BackupArchive backupArchive) {

    }

    //================================================
}
