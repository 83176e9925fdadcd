package io.torlatia.effectiveone.activities;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.components.DynamicWidthSpinner;

import app.actions.list.ActionTypeSpinnerAdapter;
import app.actions.list.ChecklistAdapter;
import app.actions.list.ListItem;
import app.actions.list.TaskAdapter;
import app.actions.list.RoleGoalSearchAdapter;
import app.calendar.ActivityResultListener;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.model2.Tour;
import app.model.Task2;
import app.actions.rows.ActionRow;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import store.ActionStore;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

import app.listeners.ActionCheckToggleListener;
import app.listeners.ActionCheckboxClickListener;
import app.listeners.ActionSwipeCallback;
import app.listeners.AddActionCancelListener;
import app.listeners.CancelDialogClickListener;
import app.listeners.DialogDismissListener;
import app.listeners.EmptyRequestCallbacks;
import app.listeners.EmptyResultCallbacks;
import app.listeners.EmptySelectionAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * This is the bottom sheet for creating and editing an action. It passes itself as the callback to
 * its load and save tasks, adapters and pickers.
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView,
        CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks,
        BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {

    public static final int DEFAULT_STATE;
    public MaterialTextView roleGoalText;
    public long actionSavedFlag;
    public Calendar selectedDate;
    public transient EmbeddedDialogFragment embeddedDialog;
    public AppCompatImageButton backButton;
    public transient ScheduleRepeatsModelBottomSheet repeatsSheet;
    public Calendar scheduleCardDay;
    public MaterialTextView headerText;
    public ActionStore actionStore;
    public View rootView;
    public Snackbar snackbar;
    public ActivityResultListener resultListener;
    public String actionTypeId;
    public String initialType;
    public androidx.appcompat.app.AlertDialog activityHost;
    /**
     * 0 means the action has not been stored yet.
     */
    public long actionId;
    public long savedActionId;
    public Chip actionChip;
    public LottieAnimationView animationView;
    public ActionTypeSpinnerAdapter spinnerAdapter;
    public TextInputEditText nameInput;
    public MaterialCardView nameCard;
    public TaskAdapter projectAdapter;
    public ChecklistAdapter checklistAdapter;
    public RecyclerView recyclerView;
    public AppCompatImageButton addButton;
    public MaterialCardView dateCard;
    public MaterialTextView actionDoneText;
    public ChipGroup chipGroup;
    public DelayedShimmerLayout shimmerLayout;
    public ConstraintLayout actionNotesView;
    public DynamicWidthSpinner actionTypeSpinner;
    public Chip actionCountChip;
    public Chip checklistCountChip;
    public RoleGoalSearchAdapter goalAdapter;
    public RecyclerView roleGoalRecycler;
    public Chip allSubtasksChip;
    public MaterialTextView dateText;
    public NestedScrollView actionNestedScrollView;
    public MaterialTextView scheduleText;
    public RelativeLayout overlayLayout;
    public MaterialTextView repeatsText;
    public BillingClient billingClient;
    public MaterialTextView reminderText;
    public AppCompatImageView checkIcon;
    public AppCompatImageView dateIcon;
    public LinearLayout scheduleLayout;
    public AppCompatImageView scheduleIcon;
    public LinearLayout repeatsRow;
    public AppCompatImageView repeatsIcon;
    public LinearLayout reminderLayout;
    public AppCompatImageView reminderIcon;
    public AppCompatImageView reminderSettings;
    public TextInputEditText titleInput;
    public RelativeLayout overdueLayout;
    public TextInputEditText descriptionInput;
    public ConstraintLayout bottomButtonLayout;
    public MaterialTextView durationText;
    public MaterialTextView creationDateText;
    public RelativeLayout actionDoneLayout;
    public MaterialButton saveButton;
    public MaterialButton cancelButton;
    public MaterialButton doneButton;
    /**
     * This list is shared by every project and checklist adapter built in onTaskTypeSelected.
     */
    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList actionIds = new ArrayList<>();
    public boolean hasChanges = false;
    public Timer autoSaveTimer = new Timer();
    public List<ListItem> roleGoals = new ArrayList<>();
    public boolean playSound = true;
    public boolean overdueActions = false;
    /**
     * Both stay -1 until set. They are passed to the repeat sheet as "goalId" and "roleId".
     */
    public long goalId = -1L;
    public long pendingGoalId = -1L;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * This does nothing until the goal adapter exists.
     */
    public static void filterSubItems(AddActionFragment fragment, String str) {
        RoleGoalSearchAdapter roleGoalSearchAdapter = fragment.goalAdapter;
        if (roleGoalSearchAdapter != null) {
            new RoleGoalSearchAdapter.SearchFilter(roleGoalSearchAdapter).filter(str);
        }
    }

    /**
     * If sound is off, the user chooses between the selected date and all dates. If sound is on,
     * the check state is saved at once.
     */
    public static void handleTaskCheck(final AddActionFragment fragment, final long ACTION_ID, final boolean IS_TASK_CHECKED, final Calendar SELECTED_DATE) {

        // MediaPlayer.create returns null when the sound cannot be loaded, hence the null check
        // before start.
        final MediaPlayer CHECK_SOUND_MEDIA_PLAYER = MediaPlayer.create( fragment.getActivity(), R.raw.task_done );


        if( ! fragment.playSound ) {
            new MaterialAlertDialogBuilder( fragment.getActivity() )
                    .setTitle( fragment.getString( IS_TASK_CHECKED ? R.string.doTaskFor : R.string.undoTaskFor ) )
                    .setMessage( fragment.getString( R.string.complete_task_for_info_msg ) )
                    .setPositiveButton( SELECTED_DATE != null ? fragment.getString( R.string.selectedDate ) + " " + DateTimeUtils.formatDate(SELECTED_DATE) : "",
                            new ActionCheckToggleListener( fragment, IS_TASK_CHECKED, CHECK_SOUND_MEDIA_PLAYER, ACTION_ID, SELECTED_DATE )
                    )
                    .setNeutralButton( fragment.getString( R.string.allDates ), new ActionCheckboxClickListener( fragment, IS_TASK_CHECKED, CHECK_SOUND_MEDIA_PLAYER, ACTION_ID, SELECTED_DATE ) )
                    .setIcon( R.drawable.ic_dialog_alert )
                    .setOnCancelListener( new AddActionCancelListener( fragment ) )
                    .show();
        }
        else
            if (IS_TASK_CHECKED) {
            if (CHECK_SOUND_MEDIA_PLAYER != null && !CHECK_SOUND_MEDIA_PLAYER.isPlaying() ) {
                CHECK_SOUND_MEDIA_PLAYER.start();
            }
            fragment.setActionActive(true);
            // elapsedMillis carries the action id, and the key picks the operation. The save runs
            // on the shared thread pool, off the UI thread.
            ActionSaveTask actionSaveTask = new ActionSaveTask(fragment.getActivity(), true, fragment);
            Task2 actionModel2 = new Task2();
            actionModel2.elapsedMillis = ACTION_ID;
            actionModel2.key = "MARK_ACTION_DONE";
            actionModel2.label = "ACTION_CHECKBOX";
            actionModel2.done = true;
            actionModel2.dueDate = SELECTED_DATE;
            actionSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionModel2);
        } else {
            fragment.setActionActive(false);
            ActionSaveTask actionSaveTask = new ActionSaveTask(fragment.getActivity(), true, fragment);
            Task2 actionModel2 = new Task2();
            actionModel2.elapsedMillis = ACTION_ID;
            actionModel2.key = "MARK_ACTION_UNDONE";
            actionModel2.label = "ACTION_CHECKBOX";
            actionModel2.done = true;
            actionModel2.dueDate = SELECTED_DATE;
            actionSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionModel2);
        }
    }

    /**
     * This picks which picker to open from the type of the sheet passed in.
     */
    public static void openSheetItem(AddActionFragment fragment, BaseModelBottomSheet baseModelBottomSheet, View view) {

        if (baseModelBottomSheet instanceof RoleGoalModelBottomSheet) {
            fragment.openRoleGoalPicker(view);
        } else if(baseModelBottomSheet instanceof ScheduleModelBottomSheet  || baseModelBottomSheet instanceof ScheduleRepeatsModelBottomSheet) {
            String type = (String) fragment.scheduleIcon.getTag( R.id.TYPE );
            // Repeats are offered only when the schedule icon's TYPE tag equals "SHOW_REPEATS".
            boolean withRepeats = type != null && "SHOW_REPEATS".equals(type);
            fragment.openSchedulePicker(withRepeats);
        } else if(baseModelBottomSheet instanceof RepeatModelBottomSheet ) {

            String selectedRepeatData = "";
            String repeatsItemId = "";
            // This stays null when the schedule icon has no ID tag.
            String timeblockStartTime = null;
            try {
                // a missing repeats view ends up in the catch below and keeps all defaults
                if(fragment.repeatsText == null || (fragment.repeatsText.getText() != null && fragment.repeatsText.getTag( R.id.ID ) != null
                    && !fragment.getString (R.string.repeats_label).equalsIgnoreCase(fragment.repeatsText.getText().toString())) ) {

                    String selectedRepeats = fragment.repeatsText.getText().toString();
                    // The displayed text holds the separator with its font tags stripped. This
                    // puts the full separator resource text back in its place before the value is
                    // handed to the repeat sheet.
                    selectedRepeatData = selectedRepeats.replace(fragment.getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                            .replace("<font color=\"#918F87\">", "").replace("</font>", ""), fragment.getString( R.string.SCHEDULE_TIMEBLOCK_SEPARATOR) );

                    if( fragment.repeatsText.getTag( R.id.ID ) != null ) {
                        repeatsItemId = fragment.repeatsText.getTag( R.id.ID ).toString();
                    }
                }

                if(fragment.scheduleIcon != null && fragment.scheduleIcon.getTag( R.id.ID ) != null) {
                    timeblockStartTime = fragment.scheduleIcon.getTag( R.id.ID ).toString();
                }
            } catch (Exception e) {
                // keep the values read so far
            }

            Bundle args = new Bundle();
            args.putString("currentRepeats", selectedRepeatData );
            args.putString("CURRENT_REPEATS_ID", repeatsItemId);
            args.putString("CURRENT_SELECTED_TIMEBLOCK_START_TIME", timeblockStartTime );
            args.putLong("goalId", fragment.goalId );
            // pendingGoalId is sent under the "roleId" key.
            args.putLong("roleId", fragment.pendingGoalId);
            RepeatModelBottomSheet repeatModalBottomSheet = new RepeatModelBottomSheet();
            repeatModalBottomSheet.setArguments( args );
            // The repeat sheet reports its selection back to this fragment.
            repeatModalBottomSheet.listener = fragment;
            repeatModalBottomSheet.parentView = fragment.rootView;
            repeatModalBottomSheet.show( fragment.getActivity().getSupportFragmentManager(), "repeat_modal_bottom_sheet");
        } else if(baseModelBottomSheet instanceof ReminderModelBottomSheet || baseModelBottomSheet instanceof ReminderTimeIntervalModelBottomSheet) {
            // The reminder picker gets the same scheduleIcon ID tag that the repeat branch above
            // reads as the timeblock start time.
            String staffMemberType = (String) fragment.scheduleIcon.getTag(R.id.ID);
            fragment.openReminderPicker(staffMemberType);
        }

    }

    /**
     * Type names are compared ignoring case. Any type other than project or checklist is treated
     * as a plain action.
     */
    public static void onTaskTypeSelected(AddActionFragment fragment, String s) {
        if( "TASK_TYPE_PROJECT".equalsIgnoreCase( s ) ) {

            // The notes view opens only for an action that has not been saved yet (actionId 0).
            if( fragment.actionId == 0 ) {
                fragment.actionNotesView.setVisibility( View.VISIBLE );
                AppUtils.rotateArrowView(true, fragment.dateIcon);
            } else {
                fragment.actionNotesView.setVisibility( View.GONE );
                AppUtils.rotateArrowView(false, fragment.dateIcon);
            }

            fragment.nameCard.setVisibility( View.VISIBLE );
            fragment.nameInput.setHint( fragment.getString( R.string.project_name_label ) );

            // Items move between adapters in three steps: copy them out, clear the old adapter,
            // then add them to the new one below. This carries entered rows across a type switch.
            List pendingItemsTemp2 = null;
            if( fragment.checklistAdapter != null && fragment.checklistAdapter.items != null ) {
                int deleteSize = fragment.checklistAdapter.items.size();
                pendingItemsTemp2 = new ArrayList<>();
                pendingItemsTemp2.addAll( fragment.checklistAdapter.items );
                fragment.checklistAdapter.items.clear();
                fragment.checklistAdapter.notifyItemRangeRemoved( deleteSize );
            }

            final List pendingItemsTemp = pendingItemsTemp2;

            fragment.recyclerView = fragment.rootView.findViewById( R.id.subTasksRecyclerView );
            // A new adapter is built on every switch. Both adapter types get the same pendingItems
            // list.
            fragment.projectAdapter = new TaskAdapter( fragment.getActivity(), fragment.pendingItems, fragment, fragment.actionId, fragment.recyclerView, fragment.shimmerLayout );
            fragment.recyclerView.setAdapter( fragment.projectAdapter );
            fragment.projectAdapter.resultCallbacks = new EmptyResultCallbacks();

            fragment.recyclerView.setLayoutManager(new LinearLayoutManager( fragment.getActivity() ) );

            ActionSwipeCallback actionSwipeCallback = new ActionSwipeCallback( fragment, fragment.getActivity(), fragment.recyclerView, fragment );
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper( actionSwipeCallback  );
            itemTouchHelper.attachToRecyclerView( fragment.recyclerView );

            if( pendingItemsTemp != null ) {
                fragment.projectAdapter.items.addAll( pendingItemsTemp );
                fragment.projectAdapter.notifyItemRangeInserted( pendingItemsTemp.size()  );
            }

            // Only an action that is already stored (id > 0) reloads its sub-items,
            // asynchronously. The label tells project from checklist, and the key is shared.
            if( fragment.actionId > 0 ) {
                ActionLoadTask actionLoadTask = new ActionLoadTask(fragment.getActivity(), true, fragment);
                Task2 actionModel2 = new Task2();
                // updatedAt carries the parent action id for the sub-item load.
                actionModel2.updatedAt = fragment.actionId;
                actionModel2.dueDate = fragment.selectedDate;
                actionModel2.label = "LOAD_PROJECT_SUBITEMS";
                actionModel2.key = "LOAD_SUB_ITEMS_BY_PARENT_ID";
                actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionModel2);
            }

        } else if( "TASK_TYPE_CHECKLIST".equalsIgnoreCase( s ) ) {

            //we can't convert project to checklist if either there are project sub-items or the items have been configured with details other than the name.
            boolean canConvertProjectToChecklist = true;
            if( fragment.projectAdapter != null && fragment.projectAdapter.items != null ) {
                for( Object item : fragment.projectAdapter.items ) {
                    if( item instanceof Tour ) {

                        // A rank of 1, or a nested project or checklist type code, marks the item
                        // as a project sub-item, which blocks the conversion.
                        if( ((Tour) item).rank == 1 || "TASK_TYPE_CHECKLIST".equalsIgnoreCase( ((Tour) item).code ) ||
                                "TASK_TYPE_PROJECT".equalsIgnoreCase( ((Tour) item).code )) {
                            //there are project sub-items
                            canConvertProjectToChecklist = false;
                            break;
                        }

                        String roleGoalTitle2 =  ((Tour) item).tag;
                        // A non-empty tag or an enabled flag counts as extra configuration, which
                        // also blocks the conversion. Items that are not Tour are ignored.
                        if( (roleGoalTitle2 != null && !roleGoalTitle2.isEmpty()) || ((Tour) item).enabled ) {
                            //sub-items have been configured.
                            canConvertProjectToChecklist = false;
                            break;
                        }
                    }
                }
            }

            if( canConvertProjectToChecklist ) {
                if( fragment.actionId == 0 ) {
                    fragment.actionNotesView.setVisibility( View.VISIBLE );
                    AppUtils.rotateArrowView(true, fragment.dateIcon);
                } else {
                    fragment.actionNotesView.setVisibility( View.GONE );
                    AppUtils.rotateArrowView(false, fragment.dateIcon);
                }

                fragment.nameCard.setVisibility( View.VISIBLE );
                fragment.nameInput.setHint( fragment.getString( R.string.checklist_name_label ) );

                List pendingItemsTemp2 = null;
                if( fragment.projectAdapter != null && fragment.projectAdapter.items != null ) {
                    int deleteSize = fragment.projectAdapter.items.size();
                    pendingItemsTemp2 = new ArrayList<>();
                    pendingItemsTemp2.addAll( fragment.projectAdapter.items );
                    fragment.projectAdapter.items.clear();
                    fragment.projectAdapter.notifyItemRangeRemoved( deleteSize );
                }

                final List pendingItemsTemp = pendingItemsTemp2;
                fragment.recyclerView = fragment.rootView.findViewById( R.id.subTasksRecyclerView );
                fragment.checklistAdapter = new ChecklistAdapter( fragment.getActivity(), fragment.pendingItems, fragment, fragment.actionId, fragment.recyclerView, fragment.shimmerLayout, fragment.bottomButtonLayout );
                fragment.recyclerView.setAdapter( fragment.checklistAdapter );
                fragment.checklistAdapter.requestCallbacks = new EmptyRequestCallbacks();

                fragment.recyclerView.setLayoutManager(new LinearLayoutManager( fragment.getActivity() ) );

                EmptySelectionAdapter itemCloneOnHold = new EmptySelectionAdapter( fragment.getActivity(), fragment.recyclerView, fragment );
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper( itemCloneOnHold  );
                itemTouchHelper.attachToRecyclerView(fragment.recyclerView);

                if( pendingItemsTemp != null ) {
                    fragment.checklistAdapter.items.addAll( pendingItemsTemp );
                    fragment.checklistAdapter.notifyItemRangeInserted( pendingItemsTemp.size()  );
                }

                if( fragment.actionId > 0 ) {
                    ActionLoadTask actionLoadTask = new ActionLoadTask(fragment.getActivity(), true, fragment);
                    Task2 actionModel2 = new Task2();
                    actionModel2.updatedAt = fragment.actionId;
                    actionModel2.dueDate = fragment.selectedDate;
                    actionModel2.label = "LOAD_CHECKLIST_SUBITEMS";
                    actionModel2.key = "LOAD_SUB_ITEMS_BY_PARENT_ID";
                    actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionModel2);
                }
            } else {
                // The dialog cannot be cancelled, so the user has to acknowledge it.
                new MaterialAlertDialogBuilder( fragment.getActivity() )
                        .setTitle( fragment.getString( R.string.project_to_checklist_convert_error_header ) )
                        .setMessage( fragment.getString( R.string.project_to_checklist_convert_error_label ) )
                        .setPositiveButton( android.R.string.ok, new CancelDialogClickListener() )
                        .setIcon( R.drawable.ic_dialog_alert )
                        .setCancelable( false )
                        .show();
                // Once the error dialog is shown, the type selection is put back to project.
                fragment.selectTaskType( "TASK_TYPE_PROJECT" );
            }


        } else {
            boolean canApplyChecklistOrProjectToTaskAction = true;

            // A plain action is allowed only when both the project and the checklist adapter are
            // null or empty.
            if( fragment.projectAdapter == null
                || fragment.projectAdapter.items == null || fragment.projectAdapter.items.isEmpty() ) {
                if( fragment.checklistAdapter == null
                        || fragment.checklistAdapter.items == null || fragment.checklistAdapter.items.isEmpty() ) {
                    canApplyChecklistOrProjectToTaskAction = true;
                } else {
                    canApplyChecklistOrProjectToTaskAction = false;
                }
            } else {
                canApplyChecklistOrProjectToTaskAction = false;
            }

            if( canApplyChecklistOrProjectToTaskAction ) {
                final long i = fragment.actionId;
                // The status is 0 unless the title input has a tag and its TYPE tag is an Integer.
                final int CURRENT_ACTION_STATUS = fragment.titleInput.getTag() != null && fragment.titleInput.getTag( R.id.TYPE ) instanceof Integer ? (int) fragment.titleInput.getTag( R.id.TYPE ) : 0;

                // The notes view opens for a new action or for a negative status. Otherwise it
                // stays collapsed.
                if( i == 0 || ( i != 0 && CURRENT_ACTION_STATUS < 0 )) {
                    fragment.actionNotesView.setVisibility( View.VISIBLE );
                    AppUtils.rotateArrowView(true, fragment.dateIcon);
                } else {
                    fragment.actionNotesView.setVisibility( View.GONE );
                    AppUtils.rotateArrowView(false, fragment.dateIcon);
                }

                fragment.nameCard.setVisibility( View.GONE );
                fragment.nameInput.setHint( fragment.getString( R.string.Task_name_label ) );

                // Dropping the list reference makes addNewSubItem look the view up again.
                fragment.projectAdapter = null;
                fragment.recyclerView = null;

            } else {

                new MaterialAlertDialogBuilder( fragment.getActivity() )
                        .setTitle( fragment.getString( R.string.project_or_checklist_to_single_action_convert_error_header ) )
                        .setMessage( fragment.getString( R.string.project_or_checklist_to_single_action_convert_error_label ) )
                        .setPositiveButton( android.R.string.ok, new DialogDismissListener() )
                        .setIcon( R.drawable.ic_dialog_alert )
                        .setCancelable( false )
                        .show();

                // The type selection returns to the type the action started with.
                fragment.selectTaskType( fragment.initialType );
            }

        }

    }

    /**
     * This returns true only for an ActionRow whose item is a Tour with rank 1.
     */
    @Override
    public final boolean isExpanded(int position) {
        boolean z = true;
        Object item = this.projectAdapter.getItem(position);
        if (!(item instanceof ActionRow) || ((ActionRow) item).item == null || ((Tour) ((ActionRow) item).item).rank != 1) {
            z = false;
        }
        return z;
    }

    public final void addNewSubItem() {
        final Tour CLONED_ITEM = new Tour();
        long id = new Random().nextLong();
        // Random ids are forced non-positive so a new row reads as unsaved, the same "tag < 0"
        // test used further down. For example 42 becomes -42 and -7 stays -7, but 0 stays 0.
        CLONED_ITEM.id = id >= 0 ? -1 * id: id;
        CLONED_ITEM.label = "";
        CLONED_ITEM.active = true;

        // The list is looked up lazily, because switching to a plain action clears this field.
        if( recyclerView == null ) {
            recyclerView = rootView.findViewById(R.id.subTasksRecyclerView);
        }

        //no item animations, so the newly inserted row keeps the styling of the other rows
        recyclerView.setItemAnimator(null);

        //tapping the overlay hides and collapses it
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = overlayLayout.getLayoutParams();
                params.height = AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F);
                overlayLayout.setLayoutParams(params);
            }
        });

        // The overlay stays shown while the new row is edited. Tapping it hides it and sets its
        // height to 0.
        if( overlayLayout != null ) {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        int itemCount = 0;

        if( "TASK_TYPE_PROJECT".equals( actionTypeId )) {
            // New sub-items always go in at position 0, at the top of the list.
            projectAdapter.items.add(0, CLONED_ITEM);
            projectAdapter.notifyItemAdded(0);

            // Only rows that currently have a bound view holder are visited. Rows scrolled out of
            // view are skipped and stay pending.
            itemCount = projectAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TextInputEditText textInputEditText = null;
                if( recyclerView.findViewHolderForAdapterPosition(i) != null ) {
                    View view =  recyclerView.findViewHolderForAdapterPosition(i).itemView;
                    textInputEditText = view.findViewById( R.id.subItemTitle );
                }

                if( textInputEditText == null ) {
                    continue;
                }

                // A row counts as a pending sub-item when its tag is missing or negative and its
                // title is not blank. Such a row is retagged 0L, so this loop and the checklist
                // loop below never report the same row twice.
                if(  (textInputEditText.getTag()  == null || Long.valueOf( textInputEditText.getTag().toString() ) < 0 )
                        && !textInputEditText.getText().toString().trim().isEmpty() ) {

                    long subActionId = Long.valueOf( textInputEditText.getTag().toString() );

                    textInputEditText.setTag( 0L );
                    textInputEditText.setTextColor( getResources().getColor( R.color.text_color_for_highlights ));
                    textInputEditText.setElevation( AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F) );
                    textInputEditText.clearFocus();
                    onEventCreated( this.actionId, subActionId, textInputEditText.getText().toString(), true );

                }

            }

        } else if( "TASK_TYPE_CHECKLIST".equals( actionTypeId )) {
            checklistAdapter.items.add(0, CLONED_ITEM);
            checklistAdapter.notifyItemAdded(0);

            itemCount = checklistAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                TextInputEditText textInputEditText = null;
                if( recyclerView.findViewHolderForAdapterPosition(i) != null ) {
                    View view =  recyclerView.findViewHolderForAdapterPosition(i).itemView;
                    textInputEditText = view.findViewById( R.id.subItemTitle );
                }

                if( textInputEditText == null ) {
                    continue;
                }

                if(  (textInputEditText.getTag()  == null || Long.valueOf( textInputEditText.getTag().toString() ) < 0 )
                        && !textInputEditText.getText().toString().trim().isEmpty() ) {

                    long subActionId = Long.valueOf( textInputEditText.getTag().toString() );

                    textInputEditText.setTag( 0L );
                    textInputEditText.setTextColor( getResources().getColor( R.color.text_color_for_highlights ));
                    textInputEditText.setElevation( AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F) );
                    textInputEditText.clearFocus();
                    onEventCreated( this.actionId, subActionId, textInputEditText.getText().toString(), true );
                }
            }

        }
        // When the new row is the only one, the scroll waits for layout through post, so it uses
        // the list's updated bottom.
        if( itemCount == 1 ) {
            actionNestedScrollView.post( new Runnable() {
                @Override
                public void run() {
                    actionNestedScrollView.scrollTo( 0, recyclerView.getBottom() );
                }
            });
        }
    }

    /**
     * The sub-item list needs a parent that has a name. A new action that already has a title is
     * saved first. An empty title stops here with an error, and no row is added.
     */
    public final void addSubtask(final View view) throws ParseException {
        if (actionId == 0 && (titleInput != null && titleInput.getText() != null && !titleInput.getText().toString().isEmpty())) {
            // actionSavedFlag counts the saves started from here.
            ++actionSavedFlag;
            saveAction(false, false, false, true);
        } else if (titleInput != null && titleInput.getText().toString().isEmpty()) {
            titleInput.setError(getString(R.string.project_checklist_name_required_error_label));
            AppUtils.showShortToast(getActivity(), getString(R.string.project_checklist_name_required_error_label));
            return;
        }

        //scroll the sub-item list into view
        final int[] APPROX_ITEM_LOCATION = new int[2];
        // This scrolls by the list's on-screen y position, which is only an approximation of where
        // the new row will be.
        recyclerView.getLocationOnScreen(APPROX_ITEM_LOCATION);
        actionNestedScrollView.scrollTo( 0, APPROX_ITEM_LOCATION[1] );
        addNewSubItem();
    }
}
