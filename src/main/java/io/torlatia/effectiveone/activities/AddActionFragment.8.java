package io.torlatia.effectiveone.activities;

import adapters.ActionTimeblockViewModel;
import app.actions.list.ChecklistAdapter;
import app.actions.list.TaskAdapter;
import android.animation.LayoutTransition;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import calendar.ActionEventCallbacks;
import app.calendar.CalendarActions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import app.actions.list.ListItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import app.model.BackupArchive;
import app.model.GoalItem;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;
import app.schedule.ScheduleParam;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.DeleteActionTask;

/**
 * A fragment for adding a new item.
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks,
        GoalView, CalendarActions, DelayedShimmerLayout.ShimmerListener, ActionEventCallbacks,
        BottomMoreOptionsSheet.BottomSheetListener, BaseModelBottomSheet.SelectionValidator {

    public MaterialTextView actionDoneText;

    public View rootView;
    public androidx.appcompat.app.AlertDialog activityHost;

    public TextInputEditText nameInput;
    public TextInputEditText titleInput;

    public RecyclerView recyclerView;

    public MaterialTextView roleGoalText;

    public LinearLayout scheduleLayout;

    public MaterialTextView scheduleText;

    public LinearLayout repeatsRow;

    public MaterialTextView repeatsText;

    public MaterialTextView reminderText;

    public ConstraintLayout actionNotesView;

    public MaterialTextView actionTitleTextView;

    public AppCompatImageView scheduleIcon;

    public AppCompatImageView repeatsIcon;

    public AppCompatImageView reminderIcon;

    public TextInputEditText descriptionInput;

    public Snackbar snackbar;
    public Chip checklistCountText;

    public List<ActionTimeblockViewModel> roleGoals = new ArrayList<>();

    public final ArrayList pendingItems = new ArrayList<>();

    public final ArrayList actionIds = new ArrayList<>();

    public LinearLayout reminderLayout;

    public boolean hasChanges = false;

    public ChipGroup chipGroup;

    public Chip actionCountChip;

    public TaskAdapter projectAdapter;
    public ChecklistAdapter checklistAdapter;


    /**
     * Empty bodies mean this fragment takes no action on these callbacks.
     */
    @Override
    public final void mergeAndUploadDatabase(SyncPayload payload, String filename) {

    }

    @Override
    public final void populateActiveGoalsMap(GoalItem goal) {

    }

    @Override
    public final void showActionDoneEvents(long actionId, String timeIntervalMsg) {
        // The message is parsed as HTML, so its markup is rendered rather than shown as text.
        actionDoneText.setText(Html.fromHtml(timeIntervalMsg));
    }

    @Override
    public final void showAddGoalsResults(String colorCode, long count, long timestamp) {

    }

    @Override
    public final void showAddNewTimeblockResult(long elapsedSeconds, String formattedTime, String result, String label, String description, String colorCode, int timeInSeconds, boolean isTimerFormat, boolean showDate, String duration, String appSettings, int currentValue) {

    }

    @Override
    public final void showAllTimeblocks(List<TimeblockItem> timeblocklist) {

    }

    @Override
    public final void showAppConfigServiceResults(String key, String value, String description, String uuid, int type, boolean isTimerFormat) {

    }

    @Override
    public final void showConfigAddUpdateDeleteStatus(
            long elapsedSeconds, String formattedTime, String colorCode, String configMapName) {

    }

    @Override
    public final void showDeleteTimeblockResults(String label, int status) {

    }

    @Override
    public final void showGoalDeleted(long eventId, long duration, long timestamp){

    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void showGoalDetails(
            long minutes,
            String title,
            String description,
            String color,
            String date,
            String expiryDate,
            String status,
            String time,
            long timestamp,
            String role,
            String timePeriod,
            int days,
            int weeks) {

    }

    @Override
    public final void onDayClicked(Calendar calendar) {

    }

    @Override
    public final void showGoalUnAccomplished(long eventId, long duration, long timestamp) {

    }


    @Override
    public final void showGoalAccomplished(long id, long duration, long timestamp) {
    }

    @Override
    public final void showHitTimeblockDetails(List<TimeblockItem> taskdetailslist) {

    }

    @Override
    public final void applyNotificationSettings(List<SyncRecord> items) {

    }

    @Override
    public final void showRoomDataBaseDetails(String dbName, String status) {

    }

    @Override
    public final void updateActionTimeblockViewModels(List<Long> ids, String table, List<ActionTimeblockViewModel> items, int availableXp, int desiredXp, int selectedXp) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String fileName, String resultMessage, String countryCode, String title, String startDate, int duration, boolean isLocked, boolean isDaily, boolean isReminder, boolean isTimerRunning, boolean isEnabled, String uuid, int id, long elapsedSeconds, String formattedTime, String colorCode, String label, BackupArchive archive){

    }

        @Override
        public final void onStatus(long templateId, String templateType) {
            Bundle bundle = new Bundle();
            bundle.putLong("goalId", 0L);
            // roleDetails joins the template id and type with the separator, for example 42 and
            // type X give "42<separator>X". goalId is always 0 here.
            bundle.putString("roleDetails", String.valueOf(templateId).concat("#@708090123").concat(templateType));
            AddGoalFragment addGoals = new AddGoalFragment();
            addGoals.setArguments(bundle);
            // getActivity() must be non-null, so this callback needs the fragment to be attached.
            addGoals.show(this.getActivity().getSupportFragmentManager(),"AddGoalFragment");
        }

    @Override
    public final void showUpdateTimeblockResults(String imageHash, int hashCode2, long isTimerRunning) {

    }

    /**
     * Handles the delete request for an action in either list. Only when isDoneAction is true is
     * the item removed, and then only from the UI at first. The real delete runs when the undo
     * snackbar is dismissed, so undo can put the same ListItem back without a reload.
     */
    @Override
    public final void validateActionCompletion(final int actionPosition, final long actionId, final boolean isDoneAction, final String taskSubType) {
        if (isDoneAction) {
            // Capture reference to deleted item
            final ListItem deletedAction;
            final int deletedTaskPosition;
            // taskSubType picks the adapter, and with it the list the item is read from and later
            // restored into. A position from indexOfTask or findPositionById that is not valid for
            // that list throws here.
            if("TASK_TYPE_CHECKLIST".equals(taskSubType)) {

                deletedTaskPosition = checklistAdapter.indexOfTask(actionId);
                deletedAction = (ListItem) checklistAdapter.items.get(deletedTaskPosition);
            }else{

             deletedTaskPosition = projectAdapter.findPositionById(actionId);
             deletedAction = (ListItem) projectAdapter.tasks.get(deletedTaskPosition);
            }

            // Items with a negative scoreValue cannot be deleted. The alert is shown before
            // anything is hidden or counted, so the list and counters stay as they were.
            if(null != deletedAction && deletedAction.scoreValue < 0){
                final String title = getString(R.string.task_view_title);
                final String msg = getString(R.string.goal_removal_failed_training_goal_text);
                showAlertDialog(title, msg);
                return;
            }
            // hide action from list
            removeItemById(actionId);

            final boolean isCheckListTask;
            if(null != deletedAction) {
                // The counter to adjust is chosen by rank (1 means checklist), not by taskSubType.
                // A false value falls back to the action count chip.
                isCheckListTask = deletedAction.rank == 1;
            }else{
                isCheckListTask = false;
            }
            // update the project count
            if(null != checklistCountText.getText() && null != actionCountChip && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {

                        if (isCheckListTask) {
                            // The counter is decremented as text, for example "3" becomes "2".
                            // Undo adds 1 back under the same guard.
                            int updatedCount = Integer.valueOf(checklistCountText.getText().toString());
                            checklistCountText.setText(String.valueOf(updatedCount - 1));
                        } else {
                            int updatedCount = Integer.valueOf(actionCountChip.getText().toString());
                            actionCountChip.setText(String.valueOf(updatedCount - 1));
                        }

                    }

                    // offer undo before the action is deleted
            String msg = getString(R.string.sub_item_deleting_msg);
            // LENGTH_LONG sets how long the user has to undo before the delete task starts.
            snackbar = Snackbar.make(rootView.findViewById(R.id.addEditViewActionLayout), msg, Snackbar.LENGTH_LONG)
                    .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    .setAction(R.string.snackbar_stop_text, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                    // update the project count
                            if(null != checklistCountText.getText() && null != actionCountChip && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                                if (isCheckListTask) {
                                    int updatedCount = Integer.valueOf(checklistCountText.getText().toString());
                                    checklistCountText.setText(String.valueOf(updatedCount + 1));
                                } else {
                                    int updatedCount = Integer.valueOf(actionCountChip.getText().toString());
                                    actionCountChip.setText(String.valueOf(updatedCount + 1));
                                }
                            }
                            if("TASK_TYPE_CHECKLIST".equals(taskSubType)) {
                                // Reinserted at the original index. This needs that index to still
                                // be within the list's size when undo is pressed.
                                checklistAdapter.items.add(deletedTaskPosition, deletedAction);
                                checklistAdapter.setItems(checklistAdapter.items);
                                checklistAdapter.notifyItemRestored(deletedTaskPosition);
                            }else{
                                projectAdapter.tasks.add(deletedTaskPosition, deletedAction);
                                projectAdapter.setAllItems(projectAdapter.tasks);
                                projectAdapter.notifyTaskRestored(deletedTaskPosition);
                            }
                            recyclerView.scrollToPosition(deletedTaskPosition);
                        }
                    }
            ).setActionTextColor(getResources().getColor(R.color.green))
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public final void onDismissed(Snackbar transientBottomBar, int event) {


                            // These are the Snackbar dismiss event codes: 2 timeout, 3 manual
                            // dismiss, 4 replaced by another snackbar. Undo (1) and swipe (0) do
                            // not start the delete.
                            if(event == 2 || event == 4 || event == 3) {
                                // this task is executed when snackbar is hidden
                                if (null != deletedAction && null != getActivity() && !getActivity().isDestroyed()) {

                                    AsyncTask<Task2, String, Task2> task = new DeleteActionTask(getActivity(), null);
                                    Task2 request = new Task2();
                                    String taskKey = "DELETE_ACTION_BY_ID";
                                    request.key = taskKey;
                                    // The action id travels in the elapsedMillis field of the
                                    // request.
                                    request.elapsedMillis = actionId;
                                    request.description = deletedAction != null ? deletedAction.label : nameInput.getText().toString();
                                    //execute delete task
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
                                }


                            }


                            super.onDismissed(transientBottomBar, event);
                        }
                    });

            // The spinner is inserted at index 0 of the parent of the snackbar's text view, so it
            // appears before the message.
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            ViewGroup contentLayout = (ViewGroup) layout.findViewById(R.id.snackbar_text).getParent();
            ProgressBar progressBar = new ProgressBar(getActivity());
            // View.setForegroundGravity exists from API 23, so older devices keep the default
            // gravity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                progressBar.setForegroundGravity(Gravity.CENTER_VERTICAL);
            }
            contentLayout.addView(progressBar,0);
            snackbar.show();
        }else
        {

            // A non-done action only gets a warning. Nothing is removed and no snackbar appears.
            final String title = getString(R.string.task_view_title);
            final String msg = getString(R.string.task_delete_warning_msg);
            showAlertDialog(title, msg);
        }
    }

    /**
     * The raw Map is passed straight through. Every value is expected to be a List of
     * ScheduleParam keyed as applySheetSelection reads it.
     */
    @Override
    public final boolean validateSelection(final BaseModelBottomSheet modelBottomSheet, Map data) {
        return applySheetSelection(modelBottomSheet, data);
    }

    @Override
    public final void onLabelChanged(String text, boolean updateOccurred)
    {
    }

    @Override
    public final void onItemSelected(View view, String timeIntervalMsg) {
    }

    /**
     * Applies a bottom sheet's selection to the matching row. It returns false after showing an
     * error on the sheet, leaving it open, when a required pair is incomplete. Otherwise it
     * dismisses a visible sheet and returns true. The lists inside data are extended in place by
     * addAll.
     */
    public final boolean applySheetSelection(final BaseModelBottomSheet bottomSheet, Map<String, List<ScheduleParam>> data) {

        if(bottomSheet instanceof RoleGoalModelBottomSheet) {

            List<ScheduleParam> selectedRoleResults = data.get("ROLE");



            // Roles need at least one goal, while goals alone are accepted. For example, ROLE [r1]
            // with GOAL [g1] gives [r1, g1]. With neither key present the list is null and the
            // default label is shown.
            if(null == selectedRoleResults) {
                selectedRoleResults = data.get("GOAL");
            }else if(null == data.get("GOAL")){
                bottomSheet.showErrorMessage(getString(R.string.goal_not_selected));
                return false;
            }else{
                // append the selected goals to the roles
                selectedRoleResults.addAll(data.get("GOAL"));
            }
            if (null != selectedRoleResults && !selectedRoleResults.isEmpty()) {
                // move goals to the front of the list
                for (ScheduleParam selectedParam : selectedRoleResults) {
                    if (selectedParam.type.equals("GOAL")) {
                        selectedRoleResults.remove(selectedParam);
                        selectedRoleResults.add(0, selectedParam);
                    }
                }
            }
            showSelectedValues(bottomSheet, roleGoalText, selectedRoleResults);
            // The default label also replaces a selection that rendered as empty text.
            if (null == selectedRoleResults || selectedRoleResults.isEmpty() || null == roleGoalText.getText() || roleGoalText.getText().toString().isEmpty()) {
                roleGoalText.setText(getString(R.string.role_and_goal_label));
            }
        }else if(bottomSheet instanceof ScheduleModelBottomSheet || bottomSheet instanceof ScheduleRepeatsModelBottomSheet) {

            List<ScheduleParam> selectedScheduleResults = data.get("SCHEDULE_TYPE");
            List<ScheduleParam> selectedTimeBlockResults = null;

            // A schedule selection clears the SHOW_REPEATS tag. Only a repeat selection (plain, or
            // with the REPEAT_UNTIL suffix) sets it. With neither, the icon keeps its previous tag
            // and image.
            if(null != selectedScheduleResults){
                scheduleIcon.setTag(R.id.TYPE, null);
                scheduleIcon.setImageResource(R.drawable.ic_event_available);
            }
            if (null == selectedScheduleResults) {

                    selectedScheduleResults = data.get("REPEAT_TYPE");
                    if (null == selectedScheduleResults) {
                        selectedScheduleResults = data.get("REPEAT_TYPE".concat("#@708090123").concat("REPEAT_UNTIL"));
                    }

                if(null != selectedScheduleResults) {
                    scheduleIcon.setTag(R.id.TYPE, "SHOW_REPEATS");
                    scheduleIcon.setImageResource(R.drawable.ic_repeat);
                }
            }
            String blockUuid = null;
            // Any key containing TIME_BLOCK counts. If several match, the last one the map yields
            // wins. A key such as "TIME_BLOCK<separator>abc" gives the block uuid "abc", and a key
            // without the separator gives a null uuid.
            for(String key : data.keySet()){
                if(null != key && key.contains("TIME_BLOCK")){
                    // the timeblock key may carry the block uuid after the separator
                    if(key.contains("#@708090123")) {
                        String[] keys = key.split("#@708090123");
                        blockUuid = keys.length >= 2 ? keys[1] : null;
                    }
                    selectedTimeBlockResults = data.get(key);
                    for (ScheduleParam param : selectedTimeBlockResults){
                        // Suffixed types are collapsed to plain "TIME_BLOCK" so every param of the
                        // block has one type.
                        if(param.type.contains("TIME_BLOCK")){
                            param.type = "TIME_BLOCK";
                        }
                    }
                }
            }
            if(null != selectedTimeBlockResults) {
                // Re-stored under the plain key so the checks below find the block whatever suffix
                // it came with. This must run before those checks.
                data.put("TIME_BLOCK", selectedTimeBlockResults);
                // Overwrites the previous block uuid, with null when the key carried none.
                scheduleIcon.setTag(R.id.ID, blockUuid);
            }
            // Without a usable block uuid (null, blank or the text "null"), a reminder tagged as
            // an interval reminder is cleared. Its tags and UI go back to the unset state. This
            // happens before validation, so it also happens when the selection is rejected below.
            if((null == blockUuid || "null".equalsIgnoreCase(blockUuid) || blockUuid.trim().isEmpty()) && (null != reminderText.getTag(R.id.TYPE) && reminderText.getTag(R.id.TYPE).toString().contains("INTERVAL_REMINDER_TYPE") || null != reminderText.getTag(R.id.ID) && reminderText.getTag(R.id.ID).toString().contains("INTERVAL_REMINDER_TYPE"))){

                // reset the interval
                reminderText.setTag(R.id.ID, null);
                reminderText.setTag(R.id.EXISTING_ID, null);
                reminderText.setTag(R.id.TYPE, null);
                reminderText.setTag(R.id.EXISTING_DESCRIPTION, null);
                // reset the reminder section UI
                reminderText.setText(getString(R.string.reminder_label));
                reminderText.setTextColor(getResources().getColor(R.color.item_separator_darker));
                reminderIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
                reminderLayout.setGravity(Gravity.CENTER);
                LayoutTransition transition = reminderLayout.getLayoutTransition();
                transition.enableTransitionType(LayoutTransition.CHANGING);
                reminderLayout.setLayoutTransition(transition);
                reminderLayout.requestLayout();

            }
            // A schedule or repeat and a time block must be chosen together, and either one alone
            // is rejected. The icon tags and image set above are not rolled back on rejection.
            if(null == selectedScheduleResults && null != data.get("TIME_BLOCK")){
                bottomSheet.showErrorMessage(getString(R.string.schedule_not_set_text));
                return false;
            }else if(null != selectedScheduleResults && null == data.get("TIME_BLOCK")){
                // timeblock require when schedule is set;
                bottomSheet.showErrorMessage(getString(R.string.timeblock_not_selected));
                return false;
            }else if(null != selectedScheduleResults){
                // append the selected timeblock to the schedule
                selectedScheduleResults.addAll(data.get("TIME_BLOCK"));
            }

            showSelectedValues(bottomSheet, scheduleText, selectedScheduleResults);
            // With no schedule the row returns to its unset look, and the repeats row is shown so
            // repeats can be picked instead.
            if (null == selectedScheduleResults || selectedScheduleResults.isEmpty() || null == scheduleText.getText() || scheduleText.getText().toString().isEmpty()) {
                scheduleText.setText(getString(R.string.schedule_label));
                scheduleText.setTextColor(getResources().getColor(R.color.item_separator_darker));
                scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
                    /*animate width change*/

                    LayoutTransition transition = scheduleLayout.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    scheduleLayout.setLayoutTransition(transition);
                    ConstraintLayout.LayoutParams layoutParams = ((ConstraintLayout.LayoutParams)scheduleLayout.getLayoutParams());
                    io.torlatia.effectiveone.R = (float) 0.45;
                    scheduleLayout.requestLayout();


                repeatsText.setText(getString(R.string.repeats_label));
                repeatsText.setTextColor(getResources().getColor(R.color.item_separator_darker));
                repeatsIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));

                // Show repeats
                repeatsRow.setVisibility(View.VISIBLE);
                LayoutTransition transition2 = repeatsRow.getLayoutTransition();
                transition2.enableTransitionType(LayoutTransition.CHANGING);
                repeatsRow.setLayoutTransition(transition2);
                repeatsRow.requestLayout();



            }else{
                scheduleText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
                scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
                    /*animate width change*/

                    scheduleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    LayoutTransition transition = scheduleLayout.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    scheduleLayout.setLayoutTransition(transition);
                    ConstraintLayout.LayoutParams layoutParams = ((ConstraintLayout.LayoutParams)scheduleLayout.getLayoutParams());
                    io.torlatia.effectiveone.R = (float) 1;
                    scheduleLayout.requestLayout();

                // A set schedule hides the repeats row.
                repeatsRow.setVisibility(View.GONE);

            }
        }else if(bottomSheet instanceof RepeatModelBottomSheet) {

            // Repeat selections are accepted with or without the REPEAT_UNTIL suffix on the key.
            List<ScheduleParam> selectedRepeatResults = data.get("REPEAT_TYPE");
            String repeatUntilKey = "REPEAT_TYPE".concat("#@708090123").concat("REPEAT_UNTIL");
            if(null == selectedRepeatResults){
                selectedRepeatResults = data.get(repeatUntilKey); // check if result contains repeatUntil params
            }

            // Only the plain TIME_BLOCK key is read here, since this branch does not scan for
            // suffixed keys. A time block without a repeat is accepted.
            if(null != selectedRepeatResults && null == data.get("TIME_BLOCK")){
                // timeblock require when schedule is set;
                bottomSheet.showErrorMessage(getString(R.string.repeat_timeblock_not_selected));
                return false;
            }else if(null != selectedRepeatResults){
                // append the selected timeblock to the repeats
                selectedRepeatResults.addAll(data.get("TIME_BLOCK"));
            }

            showSelectedValues(bottomSheet, repeatsText, selectedRepeatResults);
            if (null == selectedRepeatResults || selectedRepeatResults.isEmpty() || null == repeatsText.getText() || repeatsText.getText().toString().isEmpty()) {
                repeatsText.setText(getString(R.string.repeats_label));
                repeatsText.setTextColor(getResources().getColor(R.color.item_separator_darker));
                repeatsIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
                    /*animate width change*/
                repeatsRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    LayoutTransition transition = repeatsRow.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    repeatsRow.setLayoutTransition(transition);
                    repeatsRow.requestLayout();


            }else{
                repeatsText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
                repeatsIcon.setImageTintList(getResources().getColorStateList(R.color.selection_yellow));
                    /*animate width change*/


                    LayoutTransition transition = reminderLayout.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    repeatsRow.setLayoutTransition(transition);
                repeatsRow.requestLayout();
            }
        }else if(bottomSheet instanceof ReminderModelBottomSheet || bottomSheet instanceof ReminderTimeIntervalModelBottomSheet) {

            List<ScheduleParam> selectedReminderResults = data.get("REMINDER_TYPE");

            // A reminder day and a reminder time must come together, and either one alone is
            // rejected.
            if(null == selectedReminderResults && null != data.get("REMINDER_TIME")){
                // a reminder time needs a reminder day
                bottomSheet.showErrorMessage(getString(R.string.reminder_day_not_set));
                return false;
            }else if(null != selectedReminderResults && null == data.get("REMINDER_TIME")){
                // a reminder day needs a reminder time
                bottomSheet.showErrorMessage(getString(R.string.reminder_time_not_selected));
                return false;
            }else if(null != selectedReminderResults){
                // append the selected reminder time
                selectedReminderResults.addAll(data.get("REMINDER_TIME"));
            }

            // if there exist no reminder type, search interval result
            if(null == selectedReminderResults) {
                // An interval reminder is used only when no REMINDER_TYPE was given. It needs no
                // REMINDER_TIME.
                selectedReminderResults = data.get("INTERVAL_REMINDER_TYPE");
            }
            showSelectedValues(bottomSheet, reminderText, selectedReminderResults);
            if (null == selectedReminderResults || selectedReminderResults.isEmpty() || null == reminderText.getText() || reminderText.getText().toString().isEmpty()) {
                    reminderText.setText(getString(R.string.reminder_label));
                    reminderText.setTextColor(getResources().getColor(R.color.item_separator_darker));
                    reminderIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
                    /*animate width change*/

                    reminderLayout.setGravity(Gravity.CENTER);
                    LayoutTransition transition = reminderLayout.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    reminderLayout.setLayoutTransition(transition);
                    reminderLayout.requestLayout();


            }else{
                reminderText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
                reminderIcon.setImageTintList(getResources().getColorStateList(R.color.selection_red));
                    /*animate width change*/

                    reminderLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    LayoutTransition transition = reminderLayout.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    reminderLayout.setLayoutTransition(transition);
                    reminderLayout.requestLayout();


            }
        }

        // Reached for every sheet type, including types no branch above handles. Those are simply
        // dismissed and reported as applied.
        if(null != bottomSheet && bottomSheet.isVisible()){
            bottomSheet.dismiss();
        }

        return true;
    }

}
