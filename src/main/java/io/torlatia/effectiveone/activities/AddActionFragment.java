/*
 * Form in a bottom sheet for creating, viewing and editing one action together with its project or
 * checklist sub-items. For a saved action, onCreateView starts loads, and showActionDetails fills
 * the fields from the answer. Role and goal, schedule or repeat rule, and reminder are each held
 * as separator-joined ID and TYPE tags on a summary view. applySheetSelection and
 * showSelectedValues write those tags when a picker sheet validates, and saveAction reads them
 * back into ScheduleParam entries on a Task2 for ActionSaveTask. Sub-item rows live in whichever
 * adapter applyTaskType built, and unsaved rows carry ids of 0 or below until updateSubItemStatus
 * puts the saved row in their place. The save, done, delete and load callbacks update the list and
 * the counter chips, and the sheet reports to the host activity with result intents.
 */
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
import app.actions.holders.ActionViewHolder;
import app.actions.rows.SectionItem;
import app.schedule.ScheduleParam;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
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
import app.listeners.EmptyResultCallbacks;
import app.listeners.EmptySelectionAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ui.OverscrollTouchListener;
import app.model.GoalItem;
import app.model2.Trip;
import app.tasks.GoalLoadTask;
import android.content.Intent;
import android.view.MenuItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.concurrent.atomic.AtomicBoolean;
import app.listeners.DeleteActionClickListener;
import app.listeners.NoOpDialogClickListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import app.actions.list.BaseActionAdapter;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.model.ProgressStats;
import androidx.core.widget.PopupWindowCompat;
import androidx.core.text.HtmlCompat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.Period;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentTransaction;
import app.tasks.GoalSaveTask;
import android.animation.LayoutTransition;
import android.os.Build;
import android.widget.ProgressBar;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.sync.SyncPayload;
import app.tasks.DeleteActionTask;

/**
 * This is the bottom sheet for creating and editing an action. It passes itself as the callback to
 * its load and save tasks, adapters and pickers.
 *
 * This class represents a fragment type that brings up a bottom sheet for adding/editing Task2
 *
 * Bottom sheet for creating or editing an action. State such as selected ids, types and timeblock
 * start times is kept in view tags on the text and icon views, so resetForm() must clear every tag
 * the pickers read.
 *
 * Bottom sheet that lists action rows through either projectAdapter or checklistAdapter. Wherever
 * both are non-null, the drag, swipe and click handlers use projectAdapter and never touch
 * checklistAdapter.
 *
 * Bottom sheet that shows one action and its checklist. It implements the view and callback
 * interfaces so the load and save tasks it starts report back here.
 *
 * This bottom sheet edits one action and its sub-items or goals. It reports back through
 * resultListener.onActivityResult2 with code 8 or 7.
 *
 * A fragment for adding a new item.
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView,
        CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks,
        BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {

    /**
     * Gets its value, 0, in the static initializer further down instead of at the declaration.
     */
    public static final int DEFAULT_STATE;
    public MaterialTextView roleGoalText;
    /**
     * Counts saves made while the sheet is open: addSubtask adds one before saving a new parent,
     * showAddActionResults adds one on success and takes one away on failure, and an undo from the
     * header chip adds one. Result intents send it as ACTION_SAVED_FLAG and set BULK_OPERATION
     * when it is above 1. The cancel button reports a result only when it is above 0.
     */
    public long actionSavedFlag;
    /**
     * Day the sheet was opened for, taken from the actionSelectedDate argument or from saved
     * state. It is sent as dueDate with the sub-item loads and with each done or undone request,
     * and handleTaskCheck shows it in its per-date dialog.
     */
    public Calendar selectedDate;
    /**
     * Wrapper that holds the schedule sheet opened by openSchedulePicker. It is kept so that
     * onSaveInstanceState can dismiss it before state is written.
     */
    public transient EmbeddedDialogFragment embeddedDialog;
    public AppCompatImageButton backButton;
    /**
     * The schedule-and-repeats sheet last built by openSchedulePicker. It is dismissed and set to
     * null in onSaveInstanceState, as embeddedDialog is.
     */
    public transient ScheduleRepeatsModelBottomSheet repeatsSheet;
    /**
     * Read from the scheduleCardDay argument and passed back unchanged in every result intent and
     * removal intent.
     */
    public Calendar scheduleCardDay;
    public MaterialTextView headerText;
    public View rootView;
    public Snackbar snackbar;
    /**
     * The host activity, set in onAttach and cleared in onDetach. Each result goes to
     * onActivityResult2 with code 8 when the relevant action id is positive and 7 otherwise.
     */
    public ActivityResultListener resultListener;
    /**
     * One of TASK_TYPE_SINGLE_TASK, TASK_TYPE_PROJECT or TASK_TYPE_CHECKLIST. It decides which
     * adapter the sub-item methods touch, and saveAction sends it as the Task2 name.
     */
    public String actionTypeId;
    /**
     * Set together with actionTypeId by selectTaskType. The single-task branch of applyTaskType
     * selects it again when a project or checklist that still has rows cannot become a single
     * task.
     */
    public String initialType;
    /**
     * The role and goal search dialog built by openRoleGoalPicker. onRange dismisses it after any
     * pick, clear or cancel.
     */
    public androidx.appcompat.app.AlertDialog activityHost;
    /**
     * 0 for a new action. It is set from the actionId argument, from the title field's tag when
     * that tag already holds a Long, and to the new id by showAddActionResults; resetForm puts it
     * back to 0.
     */
    public long actionId;
    public long savedActionId;
    public Chip actionChip;
    /**
     * Lottie view laid over actionChip while setActionActive(true) plays. The chip stays hidden
     * until the animation ends or is cancelled.
     */
    public LottieAnimationView animationView;
    public ActionTypeSpinnerAdapter spinnerAdapter;
    public TextInputEditText nameInput;
    public MaterialCardView nameCard;
    /**
     * Sub-item list for projects. The single-task branch of applyTaskType sets it to null, and
     * several handlers test it first and use checklistAdapter only when it is null.
     */
    public TaskAdapter projectAdapter;
    public ChecklistAdapter checklistAdapter;
    /**
     * The shared sub-item list view. applyTaskType looks it up again on each switch and the
     * single-task branch sets it to null, so addNewSubItem finds it again when needed.
     */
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
    /**
     * Built by the first openRoleGoalPicker call and later refreshed through replaceRoles. onRange
     * sets it to null on every call, so the next picker builds a new adapter.
     */
    public RoleGoalSearchAdapter goalAdapter;
    public RecyclerView roleGoalRecycler;
    public Chip allSubtasksChip;
    public MaterialTextView dateText;
    public NestedScrollView actionNestedScrollView;
    public MaterialTextView scheduleText;
    public RelativeLayout overlayLayout;
    public MaterialTextView repeatsText;
    /**
     * Created only when the copy option is chosen in onItemSelected. onDismiss ends its
     * connection.
     */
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
    public MaterialButton cancelButton2;
    /**
     * This list is shared by every project and checklist adapter built in applyTaskType.
     */
    public final ArrayList pendingItems = new ArrayList<>();
    /**
     * Sent back in the result intent as "actionIdsList".
     * This collects every id saved or toggled while the sheet is open, duplicates included. It is
     * sent back as actionIdsList.
     */
    public final ArrayList actionIds = new ArrayList<>();
    /**
     * Holds the isCopyAction argument: true when this sheet shows a copy just made, which makes
     * the copied label visible. It is saved as IS_COPY_ACTION and read back when the sheet has no
     * arguments. saveAction declares a local of the same name for its own change check.
     */
    public boolean hasChanges = false;
    /**
     * Cancelled in onDestroy. Timer runs its own background thread, and cancel ends it with the
     * sheet.
     */
    public Timer autoSaveTimer = new Timer();
    /**
     * Roles for the goal picker. updateRoleGoalRecyclerAdapter fills it with a favourites header
     * at index 0, and openRoleGoalPicker starts a load while it is empty.
     */
    public List<ListItem> roleGoals = new ArrayList<>();
    /**
     * false marks a repeating action. showActionDetails clears it for a repeat rule or a day text
     * containing " - ", and showSelectedValues clears it for a repeat selection. While it is
     * false, handleTaskCheck asks which dates to toggle and the not-done chip shows the repeat
     * icon; resetForm sets it back to true.
     */
    public boolean playSound = true;
    /**
     * Read as true when the OVERDUE_ACTIONS argument is "YES", and returned as "YES" or "NO" in
     * every result intent.
     */
    public boolean overdueActions = false;
    /**
     * Both stay -1 until set. They are passed to the repeat sheet as "goalId" and "roleId".
     * -1 means no goal is selected. pendingGoalId holds the role id from onRange() and is passed
     * on as "roleId".
     */
    public long goalId = -1L;
    public long pendingGoalId = -1L;
    /**
     * Touch listener on the goal list, created with the adapter in openRoleGoalPicker. Its
     * callback sets maxOffset to -99 when the reported offset is positive.
     */
    public OverscrollTouchListener reminderOptions;

    public static final int ACTIVITY_REQUEST_CODE = 1;
    public boolean changed = false;
    public Calendar pendingDate;
    /**
     * Chip showing the done sub-item count, paired with actionCountChip for the pending count. The
     * handlers parse both as integers and move one unit between them, for example 3 pending and 1
     * done become 2 and 2 when a row is marked done.
     */
    public Chip checklistCountText;
    public AppCompatImageView addSubtaskIcon;
    public RelativeLayout actionNotesExpand;
    public MaterialTextView overdueAgeText;

    public long selectedRoleId = -1L;
    public long selectedGoalId = -1L;
    public MaterialTextView subtitleText;

    public MaterialTextView actionTitleTextView;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Runs the search text through the goal picker's filter. It does nothing when onRange has
     * already set goalAdapter to null.
     */
    public static void filterSubItems(AddActionFragment fragment, String str) {
        RoleGoalSearchAdapter roleGoalSearchAdapter = fragment.goalAdapter;
        if (roleGoalSearchAdapter != null) {
            roleGoalSearchAdapter.getFilter().filter(str);
        }
    }

    /**
     * Toggles the header action. IS_TASK_CHECKED comes from the chip's ACTION_ACTIVE tag being
     * "0", so true means the action is not done yet and is being marked done now.
     */
    public static void handleTaskCheck(final AddActionFragment fragment, final long ACTION_ID, final boolean IS_TASK_CHECKED, final Calendar SELECTED_DATE) {

        // MediaPlayer.create returns null when the sound cannot be prepared, so every later use
        // checks for null. The completion listener frees the player after one playback.
        final MediaPlayer CHECK_SOUND_MEDIA_PLAYER = MediaPlayer.create( fragment.getActivity(), R.raw.task_done );
        if (CHECK_SOUND_MEDIA_PLAYER != null) {
            CHECK_SOUND_MEDIA_PLAYER.setOnCompletionListener(mp -> mp.release());
        }


        // A repeating action asks whether to toggle only the selected date or all dates. Both
        // button listeners receive the player, the direction and the date, and cancelling goes to
        // AddActionCancelListener. Without a SELECTED_DATE the positive button gets an empty
        // label, and the dialog leaves such a button out.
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
            // The sound plays only for marking done, and not when the player is already playing.
            if (CHECK_SOUND_MEDIA_PLAYER != null && !CHECK_SOUND_MEDIA_PLAYER.isPlaying() ) {
                CHECK_SOUND_MEDIA_PLAYER.start();
            }
            // The chip animates before the save answers. showActionDone calls
            // setActionActive(false) again when completion is refused or the save fails.
            fragment.setActionActive(true);
            ActionSaveTask actionSaveTask = new ActionSaveTask(fragment.getActivity(), true, fragment);
            Task2 actionModel2 = new Task2();
            actionModel2.elapsedMillis = ACTION_ID;
            // The ACTION_CHECKBOX label matches the check in showActionDone that sends the result
            // and closes the sheet after 700 ms instead of updating a list row. The action id
            // travels in elapsedMillis.
            actionModel2.key = "MARK_ACTION_DONE";
            actionModel2.label = "ACTION_CHECKBOX";
            actionModel2.done = true;
            actionModel2.dueDate = SELECTED_DATE;
            actionSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionModel2);
        } else {
            // Undoing resets the chip at once and frees the unused player. A failed undo sets the
            // chip back to done in showActionUndone.
            fragment.setActionActive(false);
            if (CHECK_SOUND_MEDIA_PLAYER != null) {
                CHECK_SOUND_MEDIA_PLAYER.release();
            }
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
     * Reopens the picker that matches the sheet type when a summary text is tapped.
     * showSelectedValues and setScheduleEnabled register this as the summary's click handler.
     */
    public static void onSheetItemClick(AddActionFragment fragment, BaseModelBottomSheet baseModelBottomSheet, View view) {

        if (baseModelBottomSheet instanceof RoleGoalModelBottomSheet) {
            fragment.openRoleGoalPicker(view);
        } else if(baseModelBottomSheet instanceof ScheduleModelBottomSheet  || baseModelBottomSheet instanceof ScheduleRepeatsModelBottomSheet) {
            // A SHOW_REPEATS type tag on scheduleIcon means the summary holds a repeat rule, so
            // the picker opens with repeats.
            String type = (String) fragment.scheduleIcon.getTag( R.id.TYPE );
            boolean withRepeats = type != null && "SHOW_REPEATS".equals(type);
            fragment.openSchedulePicker(withRepeats);
        } else if(baseModelBottomSheet instanceof RepeatModelBottomSheet ) {

            String selectedRepeatData = "";
            String repeatsItemId = "";
            String timeblockStartTime = null;
            try {
                // a missing repeats view ends up in the catch below and keeps all defaults
                if(fragment.repeatsText == null || (fragment.repeatsText.getText() != null && fragment.repeatsText.getTag( R.id.ID ) != null
                    && !fragment.getString (R.string.repeats_label).equalsIgnoreCase(fragment.repeatsText.getText().toString())) ) {

                    String selectedRepeats = fragment.repeatsText.getText().toString();
                    // The shown text came through Html.fromHtml, so its separator has lost the
                    // font tags. Replacing the bare separator with the resource string puts the
                    // markup back before the text is handed to the sheet.
                    selectedRepeatData = selectedRepeats.replace(fragment.getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                            .replace("<font color=\"#918F87\">", "").replace("</font>", ""), fragment.getString( R.string.SCHEDULE_TIMEBLOCK_SEPARATOR) );

                    if( fragment.repeatsText.getTag( R.id.ID ) != null ) {
                        repeatsItemId = fragment.repeatsText.getTag( R.id.ID ).toString();
                    }
                }

                // scheduleIcon's ID tag holds the time block id picked with the schedule. The
                // repeat sheet receives it as the selected timeblock start time.
                if(fragment.scheduleIcon != null && fragment.scheduleIcon.getTag( R.id.ID ) != null) {
                    timeblockStartTime = fragment.scheduleIcon.getTag( R.id.ID ).toString();
                }
            } catch (Exception e) {
                // keep the values read so far
            }

            // goalId and roleId are -1 when no goal has been picked.
            Bundle args = new Bundle();
            args.putString("currentRepeats", selectedRepeatData );
            args.putString("CURRENT_REPEATS_ID", repeatsItemId);
            args.putString("CURRENT_SELECTED_TIMEBLOCK_START_TIME", timeblockStartTime );
            args.putLong("goalId", fragment.goalId );
            args.putLong("roleId", fragment.pendingGoalId);
            RepeatModelBottomSheet repeatModalBottomSheet = new RepeatModelBottomSheet();
            repeatModalBottomSheet.setArguments( args );
            // The sheet reports its choice to validateSelection, which renders it through
            // applySheetSelection and returns false to keep the sheet open when a required pair is
            // incomplete.
            repeatModalBottomSheet.selectionValidator = fragment;
            repeatModalBottomSheet.anchorView = fragment.rootView;
            repeatModalBottomSheet.show( fragment.getActivity().getSupportFragmentManager(), "repeat_modal_bottom_sheet");
        } else if(baseModelBottomSheet instanceof ReminderModelBottomSheet || baseModelBottomSheet instanceof ReminderTimeIntervalModelBottomSheet) {
            // The reminder picker needs the time block id to decide on interval reminders; a null
            // or "null" id leaves regular reminders only.
            String staffMemberType = (String) fragment.scheduleIcon.getTag(R.id.ID);
            fragment.openReminderPicker(staffMemberType);
        }

    }

    /**
     * Switches the sub-item area to project, checklist or single task and moves existing rows to
     * the new adapter. A refused conversion shows a non-cancelable dialog and selects another type
     * in the spinner.
     */
    public static void applyTaskType(AddActionFragment fragment, String s) {
        if( "TASK_TYPE_PROJECT".equalsIgnoreCase( s ) ) {

            // Notes start expanded only for a new action; a saved one shows them collapsed with
            // the arrow turned back.
            if( fragment.actionId == 0 ) {
                fragment.actionNotesView.setVisibility( View.VISIBLE );
                AppUtils.rotateArrowView(true, fragment.dateIcon);
            } else {
                fragment.actionNotesView.setVisibility( View.GONE );
                AppUtils.rotateArrowView(false, fragment.dateIcon);
            }

            fragment.nameCard.setVisibility( View.VISIBLE );
            fragment.nameInput.setHint( fragment.getString( R.string.project_name_label ) );

            // Rows leave the checklist adapter before the project adapter takes them. The size is
            // read before clear() so the removal notice covers every old row, for example 4 rows
            // give notifyRangeRemoved(4).
            List pendingItemsTemp2 = null;
            if( fragment.checklistAdapter != null && fragment.checklistAdapter.groups != null ) {
                int deleteSize = fragment.checklistAdapter.groups.size();
                pendingItemsTemp2 = new ArrayList<>();
                pendingItemsTemp2.addAll( fragment.checklistAdapter.groups );
                fragment.checklistAdapter.groups.clear();
                fragment.checklistAdapter.notifyRangeRemoved( deleteSize );
            }

            final List pendingItemsTemp = pendingItemsTemp2;

            fragment.recyclerView = fragment.rootView.findViewById( R.id.subTasksRecyclerView );
            // The new adapter gets the current actionId as parent and the shimmer layout whose
            // listener is this fragment.
            fragment.projectAdapter = new TaskAdapter( fragment.getActivity(), fragment.pendingItems, fragment, fragment.actionId, fragment.recyclerView, fragment.shimmerLayout );
            fragment.recyclerView.setAdapter( fragment.projectAdapter );
            fragment.projectAdapter.adapterListener = new EmptyResultCallbacks();

            fragment.recyclerView.setLayoutManager(new LinearLayoutManager( fragment.getActivity() ) );

            // ActionSwipeCallback receives the fragment as its first and its last argument, and
            // the ItemTouchHelper routes swipes and drags on the list through it.
            ActionSwipeCallback actionSwipeCallback = new ActionSwipeCallback( fragment, fragment.getActivity(), fragment.recyclerView, fragment );
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper( actionSwipeCallback  );
            itemTouchHelper.attachToRecyclerView( fragment.recyclerView );

            if( pendingItemsTemp != null ) {
                fragment.projectAdapter.groups.addAll( pendingItemsTemp );
                fragment.projectAdapter.notifyRangeInserted( pendingItemsTemp.size() );
            }

            // Only a saved action has stored sub-items. The LOAD_PROJECT_SUBITEMS label matches
            // the branch of updateActionRecylcerViewAdapter that fills projectAdapter and recounts
            // the chips.
            if( fragment.actionId > 0 ) {
                ActionLoadTask actionLoadTask = new ActionLoadTask(fragment.getActivity(), true, fragment);
                Task2 actionModel2 = new Task2();
                actionModel2.updatedAt = fragment.actionId;
                actionModel2.dueDate = fragment.selectedDate;
                actionModel2.label = "LOAD_PROJECT_SUBITEMS";
                actionModel2.key = "LOAD_SUB_ITEMS_BY_PARENT_ID";
                actionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionModel2);
            }

        } else if( "TASK_TYPE_CHECKLIST".equalsIgnoreCase( s ) ) {

            //we can't convert project to checklist if either there are project sub-items or the items have been configured with details other than the name.
            boolean canConvertProjectToChecklist = true;
            // Conversion is refused when any Tour row is done (rank 1), is itself a project or
            // checklist, has a non-empty tag or is enabled; rows with only a name pass. For
            // example one done row among three stops it.
            if( fragment.projectAdapter != null && fragment.projectAdapter.groups != null ) {
                for( Object item : fragment.projectAdapter.groups ) {
                    if( item instanceof Tour ) {

                        if( ((Tour) item).rank == 1 || "TASK_TYPE_CHECKLIST".equalsIgnoreCase( ((Tour) item).code ) ||
                                "TASK_TYPE_PROJECT".equalsIgnoreCase( ((Tour) item).code )) {
                            //there are project sub-items
                            canConvertProjectToChecklist = false;
                            break;
                        }

                        String roleGoalTitle2 =  ((Tour) item).tag;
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
                if( fragment.projectAdapter != null && fragment.projectAdapter.groups != null ) {
                    int deleteSize = fragment.projectAdapter.groups.size();
                    pendingItemsTemp2 = new ArrayList<>();
                    pendingItemsTemp2.addAll( fragment.projectAdapter.groups );
                    fragment.projectAdapter.groups.clear();
                    fragment.projectAdapter.notifyRangeRemoved( deleteSize );
                }

                final List pendingItemsTemp = pendingItemsTemp2;
                fragment.recyclerView = fragment.rootView.findViewById( R.id.subTasksRecyclerView );
                fragment.checklistAdapter = new ChecklistAdapter( fragment.getActivity(), fragment.pendingItems, fragment, fragment.actionId, fragment.recyclerView, fragment.shimmerLayout, fragment.bottomButtonLayout );
                fragment.recyclerView.setAdapter( fragment.checklistAdapter );
                fragment.checklistAdapter.adapterListener = new EmptyResultCallbacks();

                fragment.recyclerView.setLayoutManager(new LinearLayoutManager( fragment.getActivity() ) );

                // Checklists use EmptySelectionAdapter as the touch-helper callback instead of
                // ActionSwipeCallback.
                EmptySelectionAdapter itemCloneOnHold = new EmptySelectionAdapter( fragment.getActivity(), fragment.recyclerView, fragment );
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper( itemCloneOnHold  );
                itemTouchHelper.attachToRecyclerView(fragment.recyclerView);

                if( pendingItemsTemp != null ) {
                    fragment.checklistAdapter.groups.addAll( pendingItemsTemp );
                    fragment.checklistAdapter.notifyRangeInserted( pendingItemsTemp.size() );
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
                // The dialog cannot be cancelled. selectTaskType then sets the spinner,
                // actionTypeId and initialType back to project.
                new MaterialAlertDialogBuilder( fragment.getActivity() )
                        .setTitle( fragment.getString( R.string.project_to_checklist_convert_error_header ) )
                        .setMessage( fragment.getString( R.string.project_to_checklist_convert_error_label ) )
                        .setPositiveButton( android.R.string.ok, new CancelDialogClickListener() )
                        .setIcon( R.drawable.ic_dialog_alert )
                        .setCancelable( false )
                        .show();
                fragment.selectTaskType( "TASK_TYPE_PROJECT" );
            }


        } else {
            // A single task may be chosen only when neither adapter holds rows; for example a
            // project with 2 sub-items is refused.
            boolean canApplyChecklistOrProjectToTaskAction = true;

            if( fragment.projectAdapter == null
                || fragment.projectAdapter.groups == null || fragment.projectAdapter.groups.isEmpty() ) {
                if( fragment.checklistAdapter == null
                        || fragment.checklistAdapter.groups == null || fragment.checklistAdapter.groups.isEmpty() ) {
                    canApplyChecklistOrProjectToTaskAction = true;
                } else {
                    canApplyChecklistOrProjectToTaskAction = false;
                }
            } else {
                canApplyChecklistOrProjectToTaskAction = false;
            }

            if( canApplyChecklistOrProjectToTaskAction ) {
                final long i = fragment.actionId;
                // The priority is read from the TYPE tag only when the plain tag (the loaded id)
                // is also set; otherwise the status is 0.
                final int CURRENT_ACTION_STATUS = fragment.titleInput.getTag() != null && fragment.titleInput.getTag( R.id.TYPE ) instanceof Integer ? (int) fragment.titleInput.getTag( R.id.TYPE ) : 0;

                // Notes open for a new action and for a saved one with a negative priority; for
                // example priority -1 keeps them expanded.
                if( i == 0 || ( i != 0 && CURRENT_ACTION_STATUS < 0 )) {
                    fragment.actionNotesView.setVisibility( View.VISIBLE );
                    AppUtils.rotateArrowView(true, fragment.dateIcon);
                } else {
                    fragment.actionNotesView.setVisibility( View.GONE );
                    AppUtils.rotateArrowView(false, fragment.dateIcon);
                }

                fragment.nameCard.setVisibility( View.GONE );
                fragment.nameInput.setHint( fragment.getString( R.string.Task_name_label ) );

                // With projectAdapter null the later handlers fall through to checklistAdapter,
                // which the guard above found null or empty.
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

                fragment.selectTaskType( fragment.initialType );
            }

        }

    }

    /**
     * Returns true only for an action row whose Tour has rank 1, the value the other handlers
     * treat as done. Every other row, sections included, gives false, and only projectAdapter is
     * read.
     */
    @Override
    public final boolean isExpanded(int position) {
        boolean z = true;
        Object item = this.projectAdapter.getItemAt(position);
        if (!(item instanceof ActionRow) || ((ActionRow) item).item == null || ((Tour) ((ActionRow) item).item).rank != 1) {
            z = false;
        }
        return z;
    }

    public final void addNewSubItem() {
        // Blank placeholder row. active marks it as still being edited, and updateSubItemStatus
        // uses that mark to drop it once the saved row arrives.
        final Tour CLONED_ITEM = new Tour();
        long id = new Random().nextLong();
        // A non-negative random value is negated, so the id is 0 or below and cannot match a saved
        // row with a positive id. onEventCreated treats such ids as new rows.
        CLONED_ITEM.id = id >= 0 ? -1 * id: id;
        CLONED_ITEM.label = "";
        CLONED_ITEM.active = true;

        if( recyclerView == null ) {
            recyclerView = rootView.findViewById(R.id.subTasksRecyclerView);
        }

        //no item animations, so the newly inserted row keeps the styling of the other rows
        recyclerView.setItemAnimator(null);

        //tapping the overlay hides and collapses it
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden and its height set to 0 dp, so it no longer covers the
                // sheet.
                overlayLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = overlayLayout.getLayoutParams();
                params.height = AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F);
                overlayLayout.setLayoutParams(params);
            }
        });

        if( overlayLayout != null ) {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        int itemCount = 0;

        // The new row goes to index 0 of the adapter that matches actionTypeId. For a single task
        // neither branch runs and only the overlay shows.
        if( "TASK_TYPE_PROJECT".equals( actionTypeId )) {
            projectAdapter.groups.add(0, CLONED_ITEM);
            projectAdapter.notifyItemAdded(0);

            itemCount = projectAdapter.getItemCount();
            // Before focus moves to the new row, each row still being typed into is saved: a title
            // field whose tag is null or negative and whose text is not blank goes through
            // onEventCreated. Only rows with a bound view holder are checked, so rows scrolled off
            // screen are skipped.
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

                    // A null tag becomes 0 and is read as the id; a negative placeholder id is
                    // read as is. The tag is then set to 0, and the next pass skips the row
                    // because 0 is not below 0. For example tag -42 with text "Call" sends
                    // onEventCreated(actionId, -42, "Call", true).
                    if( textInputEditText.getTag() == null ) {
                        textInputEditText.setTag( 0L );
                    }
                    long subActionId = Long.valueOf( textInputEditText.getTag().toString() );

                    textInputEditText.setTag( 0L );
                    textInputEditText.setTextColor( getResources().getColor( R.color.text_color_for_highlights ));
                    textInputEditText.setElevation( AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F) );
                    textInputEditText.clearFocus();
                    onEventCreated( this.actionId, subActionId, textInputEditText.getText().toString(), true );

                }

            }

        } else if( "TASK_TYPE_CHECKLIST".equals( actionTypeId )) {
            checklistAdapter.groups.add(0, CLONED_ITEM);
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

                    if( textInputEditText.getTag() == null ) {
                        textInputEditText.setTag( 0L );
                    }
                    long subActionId = Long.valueOf( textInputEditText.getTag().toString() );

                    textInputEditText.setTag( 0L );
                    textInputEditText.setTextColor( getResources().getColor( R.color.text_color_for_highlights ));
                    textInputEditText.setElevation( AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F) );
                    textInputEditText.clearFocus();
                    onEventCreated( this.actionId, subActionId, textInputEditText.getText().toString(), true );
                }
            }

        }
        // A count of 1 means the new row is the only one. The scroll is posted so it runs after
        // the list has laid out that row.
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
     * Adds a blank sub-item row. A new action with a title is saved first, with actionSavedFlag
     * raised and saveAction run as an in-place save, because sub-items are sent with the parent
     * id. A blank title stops here with an error on the field and a toast.
     */
    public final void addSubtask(final View view) throws ParseException {
        if (actionId == 0 && (titleInput != null && titleInput.getText() != null && !titleInput.getText().toString().isEmpty())) {
            ++actionSavedFlag;
            saveAction(false, false, false, true);
        } else if (titleInput != null && titleInput.getText().toString().isEmpty()) {
            titleInput.setError(getString(R.string.project_checklist_name_required_error_label));
            AppUtils.showShortToast(getActivity(), getString(R.string.project_checklist_name_required_error_label));
            return;
        }

        //scroll the sub-item list into view
        final int[] APPROX_ITEM_LOCATION = new int[2];
        // The list's on-screen y position is used as the scroll offset, which only approximates
        // where the list sits inside the scroll view.
        recyclerView.getLocationOnScreen(APPROX_ITEM_LOCATION);
        actionNestedScrollView.scrollTo( 0, APPROX_ITEM_LOCATION[1] );
        addNewSubItem();
    }

    /**
     * Shows the done state on the header chip and writes it to the ACTION_ACTIVE tag: 1 for done,
     * 0 for not done. saveAction, the result intents and the chip's click handler read that tag
     * back.
     */
    public final void setActionActive(boolean active) {
        if (active) {
            actionChip.setTag(R.id.ACTION_ACTIVE, 1);
            actionChip.setVisibility(View.INVISIBLE);
            // The icon grows to 36 dp while the animation plays. It returns to 28 dp with the
            // check icon when the animation ends or is cancelled.
            actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 36));
            animationView.setVisibility(View.VISIBLE);

            // playAnimation is posted so it starts after the view made visible just above has been
            // laid out.
            animationView.post(new Runnable() {
                @Override
                public void run() {
                    animationView.playAnimation();
                }
            });

            // Old listeners are removed first, so repeated calls do not stack end and cancel
            // handlers.
            animationView.removeAllAnimatorListeners();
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

            // The icon is set after cancelAnimation(), replacing the check icon a cancel listener
            // from an earlier done call may have applied. A repeating action (playSound false)
            // shows the repeat icon; any other shows an empty circle.
            if (!playSound) {
                actionChip.setChipIconResource(R.drawable.ic_repeat);
                actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            } else {
                actionChip.setChipIconResource(R.drawable.empty_circle_colored);
                actionChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            }
        }
    }

    /**
     * Dialog with a single OK button that cannot be cancelled. It is used for refused completions,
     * refused deletions and blocked goal changes.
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

    /**
     * While the shimmer placeholder shows, the list is INVISIBLE, so it keeps its space; onHidden
     * makes it visible again. Both come from the shimmer listener set in onCreateView.
     */
    @Override
    public final void onShown() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the form to a blank new action after save-and-add-new. Every tag that saveAction and
     * the pickers read is cleared, the summaries show their grey placeholder labels, the chip is
     * set to not done, and both sub-item adapters are emptied.
     */
    public final void resetForm() {
        actionId = 0;
        // The plain tag holds the loaded or saved id, so clearing it makes the next save create a
        // new action.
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
        // With no schedule the repeats row shows again and the schedule section narrows to 45% of
        // the width, matching showActionDetails for an unscheduled action.
        repeatsRow.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scheduleLayout.getLayoutParams();
        params.matchConstraintPercentWidth = 0.45f;
        // The repeatsIcon and reminderIcon tags hold the Long ids that saveAction sends as quota
        // and expiresAt; a null tag sends 0.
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
        // true means not repeating, so setActionActive(false) just below shows the empty circle
        // rather than the repeat icon.
        playSound = true;
        scheduleIcon.setTag(R.id.ID, null);
        scheduleIcon.setTag(R.id.TYPE, null);
        setActionActive(false);
        // EXISTING_ID 0 records the starting state as not done, so saveAction counts marking it
        // done as a change.
        actionChip.setTag(R.id.EXISTING_ID, 0L);
        overdueLayout.setVisibility(View.GONE);
        headerText.setText(getString(R.string.text_none_label));

        if (projectAdapter != null && recyclerView != null) {
            // The count is taken before clear(), because afterwards it would be 0. For example, 5
            // rows give notifyRangeRemoved(5) on an already empty list.
            int insertItemCount = projectAdapter.groups != null ? projectAdapter.groups.size() : 0;

            if (projectAdapter.groups != null) {
                projectAdapter.groups.clear();
                projectAdapter.notifyRangeRemoved(insertItemCount);
            }
        }

        if (checklistAdapter != null && recyclerView != null) {
            int insertItemCount = checklistAdapter.groups != null ? checklistAdapter.groups.size() : 0;

            if (checklistAdapter.groups != null) {
                checklistAdapter.groups.clear();
                checklistAdapter.notifyRangeRemoved(insertItemCount);
            }
        }
        // A null tag on dateText means the next action is not a sub-item, so saveAction sends -1
        // as its parent.
        dateText.setTag(null);

        // Both counters restart at 0 for pending and done.
        actionCountChip.setText("0");
        checklistCountText.setText("0");
    }

    /**
     * Handles a pick, a clear or a dismissal in the goal search dialog: id is the role and subItem
     * the goal. A positive goal in a listed role selects both, -1 clears the selection, and other
     * values such as -2 from a tap outside and -3 from a cancel change nothing and only close the
     * dialog.
     */
    @Override
    public final void onRange(long id, long subItem) {
        int index = -1;

        if (goalAdapter != null) {
            index = goalAdapter.findRoleIndex(id);
        }

        if (subItem > 0 && index != -1) {
            // Choosing a different goal also clears the schedule. Applying
            // ScheduleRepeatsModelBottomSheet with an empty map finds no schedule or block, so the
            // schedule tags are cleared, the placeholder label and the repeats row come back, and
            // an interval reminder is reset as well.
            boolean goalChanged = goalId != subItem;

            goalId = subItem;
            pendingGoalId = id;
            int subItemIndex = goalAdapter.findGoalIndex(index, subItem);
            // The goal row is taken from the role's children. Its code labels the GOAL entry, its
            // title the ROLE entry, and its endMillis gives the ROLE entry's id.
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
                itemMap.put("ROLE", roles);
                itemMap.put("GOAL", goals);
            }
            // flagCount 0 disables the schedule and repeats pickers for this goal and shows the
            // info icon.
            setScheduleEnabled(segment.flagCount);
            applySheetSelection(new RoleGoalModelBottomSheet(), itemMap);

            if (goalChanged) {
                applySheetSelection(new ScheduleRepeatsModelBottomSheet(), new HashMap<>());
            }
        } else if (subItem == -1L) {
            // Entries with id "-1" for both kinds stand for no role and no goal, and goalId and
            // pendingGoalId go back to -1.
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
        // The adapter is dropped on every call, so the next openRoleGoalPicker builds it again
        // from roleGoals.
        goalAdapter = null;
        roleGoalRecycler.setVisibility(View.GONE);

        if (activityHost != null) {
            AppUtils.dismissDialogSafely(activityHost);
        }
    }

    /**
     * Removes a saved sub-item row from the adapter for the current type. Ids below 0 belong to
     * unsaved placeholders and return at once, and an id not found in the list changes nothing.
     */
    public final void removeItemById(long itemId) {
        if (itemId < 0) {
            return;
        }

        if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
            int position = projectAdapter.findPositionById(itemId);

            if (position != -1) {
                projectAdapter.groups.remove(position);
                // The adapter's item list is set from the changed rows before the removal is
                // notified.
                projectAdapter.setAllItems(projectAdapter.groups);
                projectAdapter.notifyItemDeleted(position);
            }
        }

        if ("TASK_TYPE_CHECKLIST".equals(actionTypeId)) {
            int position = checklistAdapter.indexOfTask(itemId);

            if (position != -1) {
                checklistAdapter.groups.remove(position);
                checklistAdapter.setItems(checklistAdapter.groups);
                checklistAdapter.notifyItemDeleted(position);
            }
        }
    }

    /**
     * Opens the reminder sheet with the current reminder text and id. The time block id, which the
     * callers read from scheduleIcon, decides whether regular reminders are offered.
     */
    public final void openReminderPicker(String timeblockStartTime) {
        BaseModelBottomSheet itemDialog = new ReminderTimeIntervalModelBottomSheet(reminderLayout);

        String currentReminderId = "";
        String currentReminders = "";

        try {
            // A missing text or ID tag, or the placeholder label, means no reminder is set, so
            // both values stay empty.
            if (reminderText != null && (reminderText.getText() == null || reminderText.getTag(R.id.ID) == null || (getString(R.string.reminder_label)).equalsIgnoreCase(reminderText.getText().toString()))) {
                currentReminderId = "";
                currentReminders = "";
            } else {
                currentReminders = reminderText.getText().toString();
                // Puts the markup form of the separator back, as in onSheetItemClick, so the sheet
                // receives text in the form showSelectedValues built it from.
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

        // With no block only regular reminders are offered, and the literal text "null" also
        // counts as no block. With a block, regular reminders are hidden when no reminder id is
        // set or the current reminder is an interval one; for example block "b1" with an
        // INTERVAL_REMINDER_TYPE tag gives false.
        if ((timeblockStartTime == null || "null".equals(timeblockStartTime)) || timeblockStartTime.isEmpty()) {
            showRegularReminders = true;
        } else {
            arguments.putString("TIMEBLOCK_REMINDERS_START_TIME", timeblockStartTime);
            showRegularReminders = !(currentReminderId == "" || currentReminderId.contains("INTERVAL_REMINDER_TYPE") || (reminderText.getTag(R.id.TYPE) != null && reminderText.getTag(R.id.TYPE).toString().contains("INTERVAL_REMINDER_TYPE")));
        }
        arguments.putBoolean("SHOW_REGULAR_REMINDERS", showRegularReminders);

        arguments.putBoolean("FROM_SCHEDULE_BS", false);
        itemDialog.setArguments(arguments);
        itemDialog.selectionValidator = this;
        itemDialog.anchorView = rootView;
        itemDialog.show(getActivity().getSupportFragmentManager(), "reminder_modal_bottom_sheet");
    }

    /**
     * Opens the role and goal search dialog over the sheet, sized to the space above the keyboard,
     * and fills it from roleGoals, starting a load when that list is empty. A sub-item cannot
     * change goal: a visible dateText with a non-zero parent id shows an alert instead.
     */
    public final void openRoleGoalPicker(View anchorView) {
        if (dateText != null && dateText.getVisibility() == View.VISIBLE && dateText.getTag() != null && (dateText.getTag() instanceof Long) && (long) dateText.getTag() != 0L) {
            showAlertDialog(getString(R.string.task_view_title), getString(R.string.error_message_subtask_goal_change));
            return;
        }
        activityHost = AppUtils.createGoalSearchDialog(getActivity(),true);

        if (getActivity() != null && !getActivity().isDestroyed()) {
            WindowManager.LayoutParams params = activityHost.getWindow().getAttributes();
            // FLAG_ALT_FOCUSABLE_IM keeps the keyboard from opening with the dialog. The search
            // field's touch listener clears the flag, so the keyboard can open once the field is
            // tapped.
            activityHost.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            activityHost.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            Rect rectangle = new Rect();
            rootView.getWindowVisibleDisplayFrame(rectangle);
            // keyboardHeight is the part of the root below the visible frame, so the height works
            // out to the frame bottom minus 50 dp. For example a 2000 px root with the frame
            // ending at 1200 px gives 1200 px minus 50 dp.
            int screenHeight = (rootView.getRootView().getHeight());
            int keyboardHeight = screenHeight - rectangle.bottom;
            params.width = (int) (rootView.getRootView().getWidth() * 0.90);
            params.height = (screenHeight - keyboardHeight) - AppUtils.dpToPx(getActivity(), 50);
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.horizontalMargin = 0.035F;
            params.verticalMargin = 0.01F;
            params.dimAmount = 0f;
            activityHost.getWindow().setAttributes(params);
            activityHost.show();
        }

        final EditText searchEditText = activityHost.findViewById(R.id.roleGoalSelectedEdit);
        searchEditText.clearFocus();
        AppCompatImageView closeClearEditTextButton = activityHost.findViewById(R.id.search_clear_button);
        roleGoalRecycler = activityHost.findViewById(R.id.roleGoalRecyclerView);
        MaterialCardView roleGoalLayout = activityHost.findViewById(R.id.roleLayoutCardView);

        // Cancelling calls onRange with -3 for both ids, which changes no selection and only
        // closes the dialog.
        activityHost.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onRange(-3L, -3L);
            }
        });

        // A new adapter reports picks to onRange because its listener is this fragment.
        if (goalAdapter == null) {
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

        // With no roles cached the list starts empty and is filled when the roles arrive in
        // updateRoleGoalRecyclerAdapter, which hands them to the current adapter.
        if (roleGoals == null || roleGoals.isEmpty()) {
            GoalLoadTask roleGoalLevelLoader = new GoalLoadTask(getActivity(), false, this);
            GoalItem goal = new GoalItem();
            goal.action = "LOAD_ALL_ACTIVE_ROLES_GOALS";
            roleGoalLevelLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goal);
        }

        // Clearing the field also runs the filter with an empty string and puts the focus back in
        // the field.
        closeClearEditTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditText.requestFocus();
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
     * Opens the schedule sheet inside an EmbeddedDialogFragment anchored to the schedule row,
     * prefilled with the current schedule and reminder. showRepeats decides whether the current
     * text is passed under the repeats keys or the schedule keys.
     */
    public final void openSchedulePicker(boolean showRepeats) {
        String scheduleId = "";
        String scheduledTimeblockStartTime = null;
        String currentSchedule = "";
        String scheduleReminderId = "";
        String currentReminders = "";

        // Schedule and reminder are read in separate try blocks, so an error in one still lets the
        // other through; errors are printed and recorded to Crashlytics.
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
        arguments.putLong("goalId", goalId);
        arguments.putLong("roleId", pendingGoalId);
        // Same rule as openReminderPicker: false only when a block is set and there is either no
        // reminder id or an interval reminder. For example no block gives true, and block "b1"
        // with an empty reminder id gives false.
        arguments.putBoolean("SHOW_REGULAR_REMINDERS", !(!(scheduledTimeblockStartTime == null || "null".equals(scheduledTimeblockStartTime)) && !scheduledTimeblockStartTime.isEmpty() && (scheduleReminderId == "" || scheduleReminderId.contains("INTERVAL_REMINDER_TYPE") || (reminderText.getTag(R.id.TYPE) != null && reminderText.getTag(R.id.TYPE).toString().contains("INTERVAL_REMINDER_TYPE")))));//if scheduledTimeblockStartTime !=null and are no regular reminders current hide
        repeatsSheet = new ScheduleRepeatsModelBottomSheet();
        repeatsSheet.setArguments(arguments);
        Objects.requireNonNull(repeatsSheet);
        BaseModelBottomSheet sheet = repeatsSheet;
        sheet.selectionValidator = this;
        // repeatsSheet and embeddedDialog stay referenced so that onSaveInstanceState can dismiss
        // both.
        embeddedDialog = new EmbeddedDialogFragment(scheduleLayout, sheet, false);
        embeddedDialog.show(getActivity().getSupportFragmentManager(), "embedded_dialog_fragment");
    }


    /**
     * Handles the more-options sheet. Copy and delete both use the id from the title tag, which is
     * 0 until the action has been loaded or saved.
     */
    @Override
    public final void onItemSelected(MenuItem item) {
        if (item == null) {
            return;
        }

        long actionId = 0L;
        if (titleInput != null && titleInput.getTag() != null && titleInput.getTag() instanceof Long) {
            actionId = (long) titleInput.getTag();
        }

        switch (item.getItemId()) {
            case R.id.task_bottom_options_menu_copy_task: {
                try {
                    if (false) {
                        throw (ParseException) null;
                    }
                    // A one-element array is passed so that CopyTaskBillingListener can change
                    // the value seen through this reference.
                    final boolean[] isCopied = {false};
                    // A new billing connection is opened for each copy request.
                    // CopyTaskBillingListener gets this fragment and the shared flag, and
                    // onDismiss ends the connection.
                    billingClient = BillingClient.newBuilder(getActivity())
                            .enablePendingPurchases()
                            .setListener(new EmptyPurchasesUpdatedListener())
                            .build();

                    billingClient.startConnection(new CopyTaskBillingListener(this, isCopied));

                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            }
            case R.id.task_bottom_options_menu_delete_task: {
                // An unsaved action has nothing to delete, so a toast explains and the menu does
                // nothing more.
                if (actionId == 0L) {
                    AppUtils.showShortToast(getActivity(), getString(R.string.task_not_saved_yet_for_delete_error));
                    return;
                }
                //ask the user to confirm before the task is deleted
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.delete_warning_dialog_title))
                        .setMessage(getString(R.string.delete_warning_message_desc))
                        .setPositiveButton(R.string.delete_button_text, new DeleteActionClickListener(this, actionId))
                        .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener())
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setCancelable(false);

                alertDialogBuilder.show();
            }
            break;
            default:
                // do nothing
        }
    }

    /**
     * Refreshes the parent row of the given type after a done request failed or was refused; any
     * other type does nothing.
     */
    public final void selectParentByType(long actionId, String type) {
        if ("TASK_TYPE_PROJECT".equals(type)) {
            int parentPosition = projectAdapter.findPositionById(actionId);
            projectAdapter.refreshItem(parentPosition);
        } else if ("TASK_TYPE_CHECKLIST".equals(type)) {
            int parentPosition = checklistAdapter.indexOfTask(actionId);
            checklistAdapter.refreshItem(parentPosition);
        }
    }

    /**
     * Gathers the form into one Task2 and runs ActionSaveTask. The flags choose the label:
     * SAVE_AND_ADD_NEW is checked before SAVE_AND_EXIT, and neither gives an empty label, used for
     * in-place saves such as the one in addSubtask.
     */
    public final void saveAction(boolean isSaveAndExit, boolean isCopyAction, boolean isSaveAndAddNew, boolean isRunning) throws ParseException {
        //wrap boolean value into AtomicBoolean
        AtomicBoolean isAction = new AtomicBoolean(false);

        // For add-new and in-place saves setActionsEnabled only focuses an empty title; a
        // save-and-exit hides the keyboard outright.
        setActionsEnabled(isSaveAndAddNew || isRunning);

        //an empty title cannot be saved
        if (titleInput == null || titleInput.getText() == null || titleInput.getText().toString() == null
                || titleInput.getText().toString().trim().isEmpty()) {
            // An empty title saves nothing, but the result intent still reports what earlier saves
            // and toggles in this session did, and the sheet closes.
            AppUtils.showShortToast(getActivity(), getString(R.string.empty_task_save_warning));
            //pass all values to the caller through Intent object
            Intent activityIntent = new Intent();
            activityIntent.putExtra("ACTION_SAVED_FLAG", Long.valueOf(actionSavedFlag));
            activityIntent.putExtra("actionId", Long.valueOf(actionId));
            activityIntent.putExtra("actionIdsList", actionIds);
            activityIntent.putExtra("goalId", Long.valueOf(goalId));
            activityIntent.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null
                    && !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
            activityIntent.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
            activityIntent.putExtra("BULK_OPERATION", actionSavedFlag > 1L);
            activityIntent.putExtra("scheduleCardDay", scheduleCardDay);
            AddActionFragment.this.resultListener.onActivityResult2(actionId > 0L ? 8 : 7, activityIntent);
            dismissAllowingStateLoss();
            return;
        }

        long actionId = 0L;
        // This local shadows the field and comes from the title tag, 0 for an action not saved
        // yet.
        if (titleInput.getTag() != null && (titleInput.getTag() instanceof Long)) {
            actionId = (long) titleInput.getTag();
        }

        String title = titleInput.getText() != null ? titleInput.getText().toString() : "";
        String type = actionTypeId != null ? actionTypeId : "";

        String description = descriptionInput != null && descriptionInput.getText() != null
                ? descriptionInput.getText().toString() : "";
        String[] scheduleParamId = null;
        String[] scheduleParamName = null;
        String[] scheduleParamValue = null;

        String[] roleId = null;
        String[] roleParamId = null;
        long role = 0L;

        // The ID tag holds the picked values and the TYPE tag the matching kinds, both joined with
        // the #@708090123 separator, so entry i of one belongs to entry i of the other. For
        // example an ID tag of 5 and 9 joined that way, with a TYPE tag of GOAL and ROLE, gives
        // goal 5 and role 9. A value that fails to parse is recorded and leaves 0.
        if (roleGoalText != null && roleGoalText.getTag(R.id.ID) != null &&
                roleGoalText.getTag(R.id.TYPE) != null) {
            roleId = roleGoalText.getTag(R.id.ID).toString().split("#@708090123");
            roleParamId = roleGoalText.getTag(R.id.TYPE).toString().split("#@708090123");
        }
        long goal = 0L;
        if (roleParamId != null) {
            for (int i = 0; i < roleParamId.length; i++) {

                if ("ROLE".equalsIgnoreCase(roleParamId[i])) {
                    if (roleId[i] != null) {
                        try {
                            role = Long.valueOf(roleId[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                } else if ("GOAL".equalsIgnoreCase(roleParamId[i])) {
                    if (roleId[i] != null) {
                        try {
                            goal = Long.valueOf(roleId[i]);
                            // goalId keeps the parsed goal too, so the result intent reports it.
                            goalId = goal;
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        }

        // customProps carries change markers and schedule entries to the save task. A marker is
        // what AppUtils.getEditedFieldState returns for a field, and the checks below treat any
        // non-null marker as an edit.
        HashMap<String, ScheduleParam> customProps = new HashMap<String, ScheduleParam>();

        //put role/goal edited field state in the scheduled params map
        customProps.put("IS_ROLE_GOAL_CHANGED", AppUtils.getEditedFieldState(roleGoalText));

        // A repeat rule (TYPE tag set on scheduleIcon) reports its change as IS_REPEATS_CHANGED, a
        // one-off schedule as IS_SCHEDULE_CHANGED.
        String scheduleType = (scheduleIcon.getTag(R.id.TYPE) == null ? "IS_SCHEDULE_CHANGED" : "IS_REPEATS_CHANGED");

        customProps.put(scheduleType, AppUtils.getEditedFieldState(scheduleText));

        //put the reminder edited field state too
        customProps.put("IS_REMINDERS_CHANGED", AppUtils.getEditedFieldState(reminderText));

        // Only save-and-exit and save-and-add-new stop on an unchanged form; an in-place save with
        // a title goes on to the task.
        if (isSaveAndExit || isSaveAndAddNew) {
            this.titleInput.setTag(R.id.ID, Long.valueOf(actionId));
            boolean hasChanges = false;
            if (customProps.get("IS_ROLE_GOAL_CHANGED") != null ||
                    customProps.get("IS_SCHEDULE_CHANGED") != null || customProps.get("IS_REMINDERS_CHANGED") != null ||
                    customProps.get("IS_REPEATS_CHANGED") != null) {
                // The checks form one else-if chain, so the first match wins. isAction, sent as
                // pinned, is set for a role or goal change and, when no role, schedule, repeat or
                // reminder marker is present, for a title or type change; description and
                // completion changes count as edits without it.
                if (customProps.get("IS_ROLE_GOAL_CHANGED") != null) {
                    isAction.set(true);
                }
                hasChanges = true;
            } else if (AppUtils.getEditedFieldState(titleInput) != null) {
                isAction.set(true);
                hasChanges = true;
            } else if (AppUtils.getEditedFieldState(descriptionInput) != null) {
                hasChanges = true;
            } else if (this.actionTypeSpinner != null && this.actionTypeSpinner.getTag(R.id.EXISTING_DESCRIPTION) != null &&
                    !this.actionTypeSpinner.getTag(R.id.EXISTING_DESCRIPTION).equals(this.actionTypeId)) {
                isAction.set(true);
                hasChanges = true;
            } else if (this.actionChip != null && this.actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                    !this.actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0")
                    && this.actionChip.getTag(R.id.EXISTING_ID) != null
                    && (long) this.actionChip.getTag(R.id.EXISTING_ID) == 0L) {
                // This branch and the next compare the chip's current ACTION_ACTIVE tag with the
                // EXISTING_ID recorded at load: done now but 0 at load, or not done now but 1 at
                // load.
                hasChanges = true;
            } else if (this.actionChip != null && this.actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                    this.actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0")
                    && this.actionChip.getTag(R.id.EXISTING_ID) != null
                    && (long) this.actionChip.getTag(R.id.EXISTING_ID) == 1L) {
                hasChanges = true;
            }

            //nothing was edited: close without saving, or reset the form when adding another entry
            if (!hasChanges) {
                if (!isSaveAndAddNew) {
                    this.dismissAllowingStateLoss();
                    return;
                }
                this.resetForm();
                // An unchanged add-new only resets the form, so the next entry starts blank
                // without a save.
                return;
            }
        }

        ScheduleParam scheduledDay = null;
        ScheduleParam scheduledDayTimeBlock = null;
        // Shown text has no font tags, so it is split at this bare form of the separator.
        final String s = getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").
                replace("</font>", "");

        //SAVE CALENDAR DAY AND TIMEBLOCK

        if (scheduleText != null && scheduleText.getTag(R.id.ID) != null &&
                scheduleText.getTag(R.id.TYPE) != null && scheduleText.getText() != null) {

            //only when no repeats are shown
            if (scheduleIcon.getTag(R.id.TYPE) == null) {
                // Ids, kinds and display parts share index i. For example a TYPE tag of
                // SCHEDULE_TYPE and TIME_BLOCK with shown text of a day part and a block part
                // gives SCHEDULE_DAY with the day text and SCHEDULE_DAY_TIME_BLOCK with the block
                // text.
                scheduleParamId = scheduleText.getTag(R.id.ID).toString().split("#@708090123");
                scheduleParamName = scheduleText.getTag(R.id.TYPE).toString().split("#@708090123");
                scheduleParamValue = scheduleText.getText().toString().split(s);

                if (scheduleParamName != null) {
                    for (int i = 0; i < scheduleParamName.length; i++) {

                        if ("SCHEDULE_TYPE".equals(scheduleParamName[i])) {
                            //SAVE CALENDAR DAY
                            scheduledDay = new ScheduleParam();

                            scheduledDay.id = scheduleParamId[i];
                            scheduledDay.type = scheduleParamName[i];
                            scheduledDay.value = scheduleParamValue[i];

                            customProps.put("SCHEDULE_DAY", scheduledDay);

                        } else if ("TIME_BLOCK".equals(scheduleParamName[i])) {
                            //SAVE CALENDAR TIME BLOCK
                            scheduledDayTimeBlock = new ScheduleParam();

                            scheduledDayTimeBlock.id = scheduleParamId[i];
                            scheduledDayTimeBlock.type = scheduleParamName[i];
                            scheduledDayTimeBlock.value = scheduleParamValue[i];

                            customProps.put("SCHEDULE_DAY_TIME_BLOCK", scheduledDayTimeBlock);
                        }
                    }
                }
            }

        }

        //SAVE REPEAT DAY AND TIME BLOCK

        ScheduleParam repeatDay = null;
        ScheduleParam repeatDayTimeBlock = null;
        ScheduleParam repeatDayUntil = null;

        long repeatsId = 0L;
        // The repeats id here and the reminder id further down come from icon tags and are sent as
        // 0 when a tag is absent or not a Long.
        if (repeatsIcon.getTag() != null && (repeatsIcon.getTag() instanceof Long)) {
            repeatsId = (long) repeatsIcon.getTag();
        }
        Calendar startDate = null;

        // Repeat rules are read only in SHOW_REPEATS mode, while the one-off block above needs the
        // TYPE tag to be null, so one save never stores both.
        if (scheduleText != null && scheduleText.getTag(R.id.ID) != null &&
                scheduleText.getTag(R.id.TYPE) != null && scheduleText.getText() != null
                && scheduleIcon.getTag(R.id.TYPE) != null && "SHOW_REPEATS".equals(scheduleIcon.getTag(R.id.TYPE).toString())) {

            scheduleParamId = scheduleText.getTag(R.id.ID).toString().split("#@708090123");
            scheduleParamName = scheduleText.getTag(R.id.TYPE).toString().split("#@708090123");

            String repeatsUntilSeparator = getString(R.string.REPEATS_UNTIL_SEPARATOR);
            repeatsUntilSeparator = repeatsUntilSeparator.replace("<font color=\"#918F87\">", "").
                    replace("</font>", "");

            // The until separator becomes the plain separator, so the text splits into repeat,
            // until and block parts in the order the TYPE tag lists them.
            String[] repeatSchedule = scheduleText.getText().toString().replace(repeatsUntilSeparator, s).split(s);

            String startDateSeparator = getString(R.string.repeat_start_date_separator);
            if (repeatSchedule != null) {
                for (int i = 0; i < repeatSchedule.length; i++) {
                    if (repeatSchedule[i].contains(startDateSeparator)) {
                        //The repeat schedule has both a due (i.e. REPEAT_UNTIL field) and a start date (a.k.a scheduledDate field)
                        String[] repeatScheduleWithStartDate = repeatSchedule[i].split(startDateSeparator);
                        if (repeatScheduleWithStartDate.length == 2) {
                            //the scheduled date/start date is the second string. See R.string.repeat_start_date_separator
                            startDate = DateTimeUtils.parseMediumDateUtc(repeatScheduleWithStartDate[1].trim());
                        }

                        //Need to remove the repeat start date from the repeat text
                        repeatSchedule[i] = repeatScheduleWithStartDate[0].trim();
                    }
                }
            }

            if (scheduleParamName != null) {
                for (int i = 0; i < scheduleParamName.length; i++) {

                    if ("REPEAT_TYPE".equals(scheduleParamName[i])) {
                        //SAVE REPEAT DAY
                        repeatDay = new ScheduleParam();

                        repeatDay.id = scheduleParamId[i];
                        repeatDay.type = scheduleParamName[i];

                        if (repeatSchedule[i] != null) {
                            // Weekly and monthly rules keep only the days: the type label and the
                            // first "repeats on" text are stripped, so a shown rule made of the
                            // weekly label, the on-text and the days keeps just the days.
                            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeatDay.id)) {
                                String repeatsOnText = getString(R.string.repeats_on_text).replace("<font color=\"#918F87\">", "").
                                        replace("</font>", "");
                                String day = (repeatSchedule[i].replace(getString(R.string.REPEATS_TYPE_WEEKLY), "").
                                        replaceFirst(repeatsOnText, "")).trim();
                                repeatDay.value = day;
                            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeatDay.id)) {
                                String repeatsOnText = getString(R.string.repeats_on_text).replace("<font color=\"#918F87\">", "").
                                        replace("</font>", "");
                                String day = (repeatSchedule[i].replace(getString(R.string.REPEATS_TYPE_MONTHLY), "").
                                        replaceFirst(repeatsOnText, "")).trim();
                                repeatDay.value = day;
                            } else {
                                repeatDay.value = repeatSchedule[i];
                            }
                        }

                        customProps.put("REPEAT_DAY", repeatDay);
                    } else if ("REPEAT_UNTIL".equals(scheduleParamName[i])) {
                        //SAVE REPEAT END
                        repeatDayUntil = new ScheduleParam();

                        repeatDayUntil.id = scheduleParamId[i];
                        repeatDayUntil.type = scheduleParamName[i];
                        if (repeatSchedule[i] != null) {
                            // Forever stores an empty value, an until-event rule drops its prefix
                            // and suffix, and an until-date rule parses the local medium date and
                            // stores it formatted as UTC.
                            if ("REPEATS_FOREVER".equalsIgnoreCase(repeatDayUntil.id)) {
                                repeatDayUntil.value = "";
                            } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatDayUntil.id)) {
                                String until = (repeatSchedule[i].replace(getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "").
                                        replace(getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX), "")).trim();
                                repeatDayUntil.value = until;
                            } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatDayUntil.id)) {
                                String until = (repeatSchedule[i].replace(getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "")).trim();
                                Calendar untilCal = DateTimeUtils.parseMediumDateLocal(until);
                                until = DateTimeUtils.formatUtcDateTime(untilCal);
                                repeatDayUntil.value = until;
                            } else {
                                repeatDayUntil.value = repeatSchedule[i];
                            }
                        }

                        customProps.put("REPEAT_UNTIL", repeatDayUntil);
                    } else if ("TIME_BLOCK".equals(scheduleParamName[i])) {
                        //SAVE REPEAT TIME BLOCK
                        repeatDayTimeBlock = new ScheduleParam();

                        repeatDayTimeBlock.id = scheduleParamId[i];
                        repeatDayTimeBlock.type = scheduleParamName[i];
                        // The block value is always the last text part, whatever index the block
                        // has among the tags.
                        repeatDayTimeBlock.value = repeatSchedule[repeatSchedule.length - 1];

                        customProps.put("REPEAT_DAY_TIME_BLOCK", repeatDayTimeBlock);
                    }
                }
            }
        }


        //SAVE REMINDERS

        long reminderDay = 0L;
        if (reminderIcon.getTag() != null && (reminderIcon.getTag() instanceof Long)) {
            reminderDay = (long) reminderIcon.getTag();
        }

        ScheduleParam reminderDayParam = null;
        ScheduleParam reminderDayTimeParam = null;
        // Reminder tags hold a day part and a time part. They become the REMINDER_DAY and
        // REMINDER_DAY_TIME entries, and interval reminders are stored under the
        // INTERVAL_REMINDER_TYPE id.
        if (reminderText != null && reminderText.getTag(R.id.ID) != null &&
                reminderText.getTag(R.id.TYPE) != null && reminderText.getText() != null) {
            scheduleParamId = reminderText.getTag(R.id.ID).toString().split("#@708090123");
            scheduleParamName = reminderText.getTag(R.id.TYPE).toString().split("#@708090123");
            scheduleParamValue = reminderText.getText().toString().split(s);

            if (scheduleParamName != null) {
                for (int i = 0; i < scheduleParamName.length; i++) {

                    if ("REMINDER_TYPE".equals(scheduleParamName[i])) {
                        if ("INTERVAL_REMINDER_TYPE".equals(scheduleParamId[i])) {
                            //SAVE INTERVAL REMINDER DAY
                            reminderDayParam = new ScheduleParam();
                            reminderDayParam.id = "INTERVAL_REMINDER_TYPE";
                            reminderDayParam.type = "REMINDER_TYPE";
                            reminderDayParam.value = (scheduleParamValue[i]);
                            customProps.put("REMINDER_DAY", reminderDayParam);
                        } else {
                            //SAVE FIXED REMINDER DAY
                            reminderDayParam = new ScheduleParam();

                            reminderDayParam.id = scheduleParamId[i];
                            reminderDayParam.type = scheduleParamName[i];
                            reminderDayParam.value = scheduleParamValue[i];

                            customProps.put("REMINDER_DAY", reminderDayParam);
                        }
                    } else if ("REMINDER_TIME".equals(scheduleParamName[i])) {
                        if ("INTERVAL_REMINDER_TYPE".equals(scheduleParamId[i])) {
                            //SAVE INTERVAL REMINDER TIME
                            reminderDayTimeParam = new ScheduleParam();
                            reminderDayTimeParam.id = "INTERVAL_REMINDER_TYPE";
                            reminderDayTimeParam.type = "REMINDER_TIME";

                            //user interacted with interval reminder
                            String intervalReminderMillis = AppUtils.buildReminderTimeMillis(reminderText.getTag(R.id.ID).toString());
                            // When AppUtils.buildReminderTimeMillis gives "0", the raw interval
                            // kept at load in EXISTING_DESCRIPTION_REMINDER_INTERVAL is sent
                            // instead.
                            if ("0".equals(intervalReminderMillis)) {
                                intervalReminderMillis = reminderText.getTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL).toString();
                            }

                            if (intervalReminderMillis != null) {
                                reminderDayTimeParam.value = (intervalReminderMillis);
                                customProps.put("REMINDER_DAY_TIME", reminderDayTimeParam);
                            }
                        } else {
                            //SAVE FIXED REMINDER TIME
                            reminderDayTimeParam = new ScheduleParam();

                            reminderDayTimeParam.id = scheduleParamId[i];
                            reminderDayTimeParam.type = scheduleParamName[i];
                            //special case of saving the given time
                            if ("REMINDER_TIME_CUSTOM".equals(scheduleParamId[i])) {
                                // Custom times are stored in the 12-hour form produced by
                                // DateTimeUtils.toTwelveHourTime.
                                reminderDayTimeParam.value = (DateTimeUtils.toTwelveHourTime(scheduleParamValue[i]));
                            } else {
                                reminderDayTimeParam.value = (scheduleParamValue[i]);
                            }
                            customProps.put("REMINDER_DAY_TIME", reminderDayTimeParam);
                        }

                    } else if ("INTERVAL_REMINDER_TYPE".equals(scheduleParamName[i])) {
                        //SAVE INTERVAL REMINDER DAY
                        reminderDayParam = new ScheduleParam();
                        // An INTERVAL_REMINDER_TYPE kind on its own builds both the day entry and
                        // the time entry from one part. The time falls back to the interval kept
                        // at load when the ID tag gives nothing.
                        reminderDayParam.id = "INTERVAL_REMINDER_TYPE";
                        reminderDayParam.type = "REMINDER_TYPE";
                        reminderDayParam.value = (scheduleParamValue[i]);
                        customProps.put("REMINDER_DAY", reminderDayParam);

                        //user interacted with interval reminder
                        reminderDayTimeParam = new ScheduleParam();
                        reminderDayTimeParam.id = "INTERVAL_REMINDER_TYPE";
                        reminderDayTimeParam.type = "REMINDER_TIME";

                        String intervalReminderMillis = null;
                        if (reminderText.getTag(R.id.ID) != null) {
                            intervalReminderMillis = AppUtils.buildReminderTimeMillis(reminderText.getTag(R.id.ID).toString());
                        }

                        if (intervalReminderMillis == null && reminderText.getTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL) != null) {
                            intervalReminderMillis = reminderText.getTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL).toString();
                        }

                        if (intervalReminderMillis != null) {
                            reminderDayTimeParam.value = (intervalReminderMillis);
                            customProps.put("REMINDER_DAY_TIME", reminderDayTimeParam);
                        }
                    }

                }
            }
        }

        AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), true, this);
        Task2 action = new Task2();
        if (isCopyAction) {
            action.key = "COPY_ACTION";
        } else {
            action.key = "SAVE_ACTION";
        }
        // Task2 fields carry values under other names: elapsedMillis holds the entry id,
        // sizeBytes the role, startMillis the goal, quota the repeats id, expiresAt the reminder
        // day and pinned the isAction flag.
        action.elapsedMillis = actionId;
        // The label matches the operationType checks in showAddActionResults: SAVE_AND_EXIT
        // closes, SAVE_AND_ADD_NEW resets the form, and an empty label keeps the sheet open.
        action.label = isSaveAndAddNew ? "SAVE_AND_ADD_NEW" : isSaveAndExit ? "SAVE_AND_EXIT" : "";
        action.description = title;
        action.notes = description;
        action.name = type;
        action.sizeBytes = role;
        action.startMillis = goal;
        action.options = customProps;
        action.pinned = isAction.get();
        action.scheduledDate = startDate;
        // A visible sub-item card whose tag is a Long supplies the parent id; every other case
        // sends -1.
        action.updatedAt = (this.dateText != null && dateText.getVisibility() == View.VISIBLE && this.dateText.getTag() != null
                && (this.dateText.getTag() instanceof Long)) ? (Long) this.dateText.getTag() : -1L;
        action.quota = repeatsId;
        action.expiresAt = reminderDay;

        int priority = 0;
        // priority comes from the TYPE tag set at load, and only when the plain id tag is also
        // set.
        if (titleInput.getTag() != null &&
                titleInput.getTag(R.id.TYPE) instanceof Integer) {
            priority = (int) titleInput.getTag(R.id.TYPE);
        }
        action.priority = priority;

        //an edited title with a negative priority loses its training/suggestion labels
        if (AppUtils.getEditedFieldState(titleInput) != null && priority < 0) {
            action.priority = 0;
            action.description = action.description.
                    replace(getString(R.string.training_text_label), "").
                    replace(getString(R.string.suggestion_text_label), "").
                    trim();
        }

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
    }

    /**
     * @param tag      id of the tapped row button
     * @param position adapter position of the row
     */
    @Override
    public final void onTagClick(String tag, int position) {
        // The edit button opens another instance of this sheet for the tapped sub-item, passing
        // its id and type.
        if (tag != null && tag.equals("EDIT_ACTION_BUTTON_ID")) {
            final Bundle args = new Bundle();
            final Object item = projectAdapter.getItemAt(position);
            if (item instanceof ActionRow) {
                final Tour t = ((Tour) ((ActionRow) item).item);
                if (t != null) {
                    args.putLong("actionId", t.id);
                    args.putString("actionTypeId", t.code);
                }
            }
            final AddActionFragment fragment = new AddActionFragment();
            fragment.setArguments(args);
            fragment.show(getActivity().getSupportFragmentManager(), "AddActionFragment");
        } else if (tag != null && tag.equals("DELETE_ACTION_BUTTON_ID")) {
            // Deletion is validated first: VALIDATE_FOR_ACTION_COMPLETION carries the row position
            // in version, and validateActionCompletion performs the removal once the answer is in.
            final Object item = projectAdapter.getItemAt(position);
            if (item instanceof ActionRow) {
                final Tour t = ((Tour) ((ActionRow) item).item);
                if (t != null) {
                    final Task2 request = new Task2();
                    request.elapsedMillis = t.id;
                    request.version = position;
                    request.label = "TASK_TYPE_PROJECT";
                    request.key = "VALIDATE_FOR_ACTION_COMPLETION";
                    new ActionLoadTask(getActivity(), false, this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
                }
            }
        }
    }

    /**
     * Selects the given action type in the spinner.
     */
    public final void selectTaskType(final String type) {
        // Both fields change even when no spinner entry matches.
        actionTypeId = type;
        initialType = type;
        // Matching ignores case against spinnerAdapter.types; a null or unknown type leaves the
        // spinner as it is.
        for (int i = 0; i < actionTypeSpinner.getCount(); i++) {
            if (type != null && type.equalsIgnoreCase(spinnerAdapter.types[i])) {
                actionTypeSpinner.setSelection(i);
                break;
            }
        }
    }

    public final void showSelectedValues(final BaseModelBottomSheet sheet, final MaterialTextView targetTextField, final List<ScheduleParam> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            // unify() runs on every entry before any label, value or key is read.
            list.get(i).unify();
        }
        if (list != null && !list.isEmpty()) {
            String vals = "";
            String keys = "";
            String txt = "";
            for (int i = 0; i < list.size(); i++) {
                final String t = list.get(i).label;
                if (targetTextField != null && t != null) {
                    // An entry with an empty label or value "-1" starts the summary over, and an
                    // entry with a null label is skipped. For example entries A, then B with an
                    // empty label, then C leave tags and text holding only C.
                    if ((!t.isEmpty()) && (!"-1".equals(list.get(i).value))) {
                        // An earlier discarded entry leaves vals and keys null.
                        if (vals == null) {
                            vals = "";
                            keys = "";
                        }
                        if (vals.isEmpty()) {
                            vals = vals.concat(list.get(i).value);
                        } else {
                            vals = vals.concat("#@708090123").concat(list.get(i).value);
                        }
                        if (keys.isEmpty()) {
                            keys = keys.concat(list.get(i).key);
                        } else {
                            keys = keys.concat("#@708090123").concat(list.get(i).key);
                        }
                        if (txt.isEmpty()) {
                            txt = txt.concat(list.get(i).label);
                        } else {
                            // Only entries after the first get a separator. For repeat sheets with
                            // SHOW_REPEATS set, playSound is turned off, and the chip form of the
                            // "repeats on" text is replaced by the plain form.
                            final boolean isRepeatSheet = sheet instanceof RepeatModelBottomSheet;
                            if (isRepeatSheet || sheet instanceof ScheduleRepeatsModelBottomSheet) {
                                if (scheduleIcon.getTag(R.id.TYPE) != null) {
                                    playSound = false;
                                }
                                txt = txt.replaceAll(getString(R.string.repeats_on_chip_text),
                                        getString(R.string.repeats_on_text));
                            }
                            if (sheet instanceof RoleGoalModelBottomSheet) {
                                txt = txt.concat(" ").concat(getString(R.string.ROLE_GOAL_SEPARATOR)).concat(" ").concat(list.get(i).label);
                            } else if (sheet instanceof ScheduleModelBottomSheet || isRepeatSheet || sheet instanceof ReminderModelBottomSheet || sheet instanceof ScheduleRepeatsModelBottomSheet || sheet instanceof ReminderTimeIntervalModelBottomSheet) {
                                txt = txt.concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(list.get(i).label);
                            }
                        }
                    } else {
                        vals = null;
                        keys = null;
                        txt = "";
                        // Discarding a schedule entry also clears the block id and the repeat mode
                        // on scheduleIcon.
                        if (sheet instanceof ScheduleRepeatsModelBottomSheet) {
                            scheduleIcon.setTag(R.id.ID, null);
                            scheduleIcon.setTag(R.id.TYPE, null);
                        }
                    }
                }
            }
            getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">", "").replace("</font>", "");
            targetTextField.setTag(R.id.ID, vals);
            targetTextField.setTag(R.id.TYPE, keys);
            targetTextField.setText(Html.fromHtml(txt));
            targetTextField.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    AddActionFragment.onSheetItemClick(AddActionFragment.this, sheet, view);
                }
            });
        } else {
            // An empty selection clears only the ID tag; callers put the placeholder text back
            // themselves.
            targetTextField.setTag(R.id.ID, null);
            if (sheet instanceof ScheduleRepeatsModelBottomSheet) {
                scheduleIcon.setTag(R.id.ID, null);
                scheduleIcon.setTag(R.id.TYPE, null);
            }
        }
    }

    /**
     * Enables or disables the schedule and repeats rows for the chosen goal. 0 removes their click
     * handlers, greys them and shows the info icon; any other value restores the rounded
     * background and the handlers.
     */
    public final void setScheduleEnabled(final int mode) {
        if (mode == 0) {
            scheduleLayout.setOnClickListener(null);
            repeatsRow.setOnClickListener(null);
            scheduleLayout.setBackgroundTintList(getResources().getColorStateList(R.color.colorLightGrey));
            repeatsRow.setBackgroundTintList(getResources().getColorStateList(R.color.colorLightGrey));
            scheduleText.setOnClickListener(null);
            repeatsText.setOnClickListener(null);
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
            scheduleLayout.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle));
            scheduleLayout.setBackgroundTintList(null);
            scheduleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Reopens with repeats when the form holds a repeat rule.
                    String repeatType = (String) AddActionFragment.this.scheduleIcon.getTag(R.id.TYPE);
                    AddActionFragment.this.openSchedulePicker(repeatType != null && "SHOW_REPEATS".equals(repeatType));
                }
            });
            repeatsRow.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle));
            repeatsRow.setBackgroundTintList(null);
            repeatsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AddActionFragment.this.openSchedulePicker(true);
                }
            });
            scheduleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddActionFragment.onSheetItemClick(AddActionFragment.this, new ScheduleRepeatsModelBottomSheet(), view);
                }
            });
            repeatsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddActionFragment.onSheetItemClick(AddActionFragment.this, new ScheduleRepeatsModelBottomSheet(), view);
                }
            });
        }
    }

    /**
     * Controls the keyboard. When enabled, an empty title takes focus with the keyboard forced
     * visible, and a filled title keeps it hidden; when disabled, the keyboard is hidden from the
     * focused view and from the title field.
     */
    public final void setActionsEnabled(final boolean enabled) {
        if (enabled) {
            if (titleInput == null || titleInput.getText() == null || titleInput.getText().toString() == null || titleInput.getText().toString().trim().isEmpty()) {
                titleInput.requestFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (inputMgr != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                inputMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
            if (titleInput != null) {
                inputMgr.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public final void onHidden() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A swipe toggles completion: rank 0 marks the action done and rank 1 marks it undone. Other
     * rank values and non-action rows are ignored.
     */
    @Override
    public final void onItemSwiped(final int position) {
        // Only projectAdapter is read, and a non-action row or a missing row does nothing.
        Object item = projectAdapter.getItemAt(position);
        if (item == null || !(item instanceof ActionRow)) {
            return;
        }
        final Tour action = (Tour) ((ActionRow) item).item;
        if (action != null && action.rank == 0) {
            final Task2 request = new Task2();
            request.elapsedMillis = action.id;
            // The row position travels in version, and the TASK_TYPE_PROJECT label matches the
            // project branch of showActionDone and showActionUndone.
            request.version = position;
            request.label = "TASK_TYPE_PROJECT";
            request.key = "MARK_ACTION_DONE";
            request.done = false;
            request.dueDate = selectedDate;
            new ActionSaveTask(getActivity(), false, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
        } else if (action != null && action.rank == 1) {
            final Task2 request = new Task2();
            request.version = position;
            request.elapsedMillis = action.id;
            request.label = "TASK_TYPE_PROJECT";
            request.key = "MARK_ACTION_UNDONE";
            request.done = false;
            request.dueDate = selectedDate;
            new ActionSaveTask(getActivity(), false, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
        }
    }

    /**
     * @param draggedFrom index of dragged item
     * @param draggedTo   index the item is dragged to
     * @return true/false if item Move Allowed
     */
    @Override
    public final boolean onItemLongClick(RecyclerView parent, int draggedFrom, int draggedTo) {
        // Checks a drag step and applies it through moveItem on projectAdapter, or on
        // checklistAdapter when there is no project adapter. Action rows may land on action rows
        // or section headers, section headers never move, and other rows move freely; a negative
        // position returns true without moving anything.
        if (draggedFrom >= 0 && draggedTo >= 0) {
            if (projectAdapter != null) {
                final Object draggedItem = projectAdapter.getItemAt(draggedFrom);
                final Object draggedItem2 = projectAdapter.getItemAt(draggedTo);
                if (draggedItem instanceof ActionRow) {
                    if (!(draggedItem2 instanceof ActionRow) && !(draggedItem2 instanceof SectionItem)) {
                        return false;
                    }
                } else if (draggedItem instanceof SectionItem) {
                    return false;
                }
                return projectAdapter.moveItem(draggedFrom, draggedTo);
            }
            if (checklistAdapter != null) {
                final Object draggedItem = checklistAdapter.getItemAt(draggedFrom);
                final Object draggedItem2 = checklistAdapter.getItemAt(draggedTo);
                if (draggedItem instanceof ActionRow) {
                    if (!(draggedItem2 instanceof ActionRow) && !(draggedItem2 instanceof SectionItem)) {
                        return false;
                    }
                } else if (draggedItem instanceof SectionItem) {
                    return false;
                }
                return checklistAdapter.moveItem(draggedFrom, draggedTo);
            }
        }
        return true;
    }

    /**
     * Removes the strikethrough from a visible row's title when its ACTION_ACTIVE tag reads 1;
     * onItemRemoved applies it under the same test.
     */
    @Override
    public final void onPageChanged(int page) {
        RecyclerView.ViewHolder pageVh = recyclerView.findViewHolderForAdapterPosition(page);
        if (pageVh instanceof ActionViewHolder) {
            MaterialTextView pageTxtView = pageVh.itemView.findViewById(R.id.actionNameView);
            if (pageTxtView != null && pageTxtView.getTag(R.id.ACTION_ACTIVE) != null && Integer.valueOf(pageTxtView.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.clearStrikeThrough(pageTxtView, getResources());
            }
        }
    }

    /**
     * Finishes a drag between two action rows: moves the entry in groups and swaps priorities pair
     * by pair between the two positions, saving each swap. It returns false when a row that is
     * neither action nor section lands on an action row, or when anything lands on a section.
     */
    @Override
    public final boolean onItemClick(RecyclerView parent, int draggedFromPosition, int swappedWithPosition) {
        if (draggedFromPosition >= 0 && swappedWithPosition >= 0) {
            final Object draggedItem2;
            if (projectAdapter != null) {
                draggedItem2 = projectAdapter.getItemAt(swappedWithPosition);
            } else {
                draggedItem2 = checklistAdapter.getItemAt(swappedWithPosition);
            }
            final Object draggedItem;
            if (projectAdapter != null) {
                draggedItem = projectAdapter.getItemAt(draggedFromPosition);
            } else {
                draggedItem = checklistAdapter.getItemAt(draggedFromPosition);
            }
            if (draggedItem2 instanceof ActionRow) {
                if (draggedItem instanceof ActionRow) {
                    int draggedFromId;
                    if (projectAdapter != null) {
                        // The target row's id is looked up again to get its list index.
                        // moveListItem then shifts the entry at that index by the dragged
                        // distance, for example two places toward the start for a drag from 3 up
                        // to 1.
                        draggedFromId = projectAdapter.findPositionById(((Tour) ((ActionRow) draggedItem2).item).id);
                    } else {
                        draggedFromId = checklistAdapter.indexOfTask(((Tour) ((ActionRow) draggedItem2).item).id);
                    }
                    BaseActionAdapter adapter;
                    if (swappedWithPosition < draggedFromPosition) {
                        adapter = projectAdapter != null ? projectAdapter : checklistAdapter;
                        AppUtils.moveListItem(draggedFromId, draggedFromId - (draggedFromPosition - swappedWithPosition), adapter.groups);
                        // swap priorities of neighbouring rows, skipping section headers
                        int next;
                        // Upward drag: each neighbouring pair from the drop position to the start
                        // position swaps priorities, stepping over section headers, and each swap
                        // is saved as UPDATE_DRAG_POSITIONS with both ids. For example a drag from
                        // 3 to 1 swaps (1,2) and then (2,3).
                        for (int i = swappedWithPosition; i < draggedFromPosition; i = next) {
                            next = i + 1;
                            int idx1;
                            if (projectAdapter != null) {
                                if (projectAdapter.getItemAt(i) instanceof SectionItem) {
                                    i = next;
                                }
                                if (!(projectAdapter.getItemAt(next) instanceof SectionItem)) {
                                    idx1 = next;
                                } else {
                                    idx1 = next + 1;
                                }
                            } else {
                                if (checklistAdapter.getItemAt(i) instanceof SectionItem) {
                                    i = next;
                                }
                                if (!(checklistAdapter.getItemAt(next) instanceof SectionItem)) {
                                    idx1 = next;
                                } else {
                                    idx1 = next + 1;
                                }
                            }
                            int idx2 = i;
                            // A pair with a missing row in the active adapter is skipped.
                            if ((projectAdapter == null || projectAdapter.getItemAt(idx1) == null || projectAdapter.getItemAt(idx2) == null)
                                    && (checklistAdapter == null || checklistAdapter.getItemAt(idx1) == null || checklistAdapter.getItemAt(idx2) == null)) {
                                continue;
                            }
                            ActionRow actionRow1;
                            ActionRow actionRow2;
                            if (projectAdapter != null) {
                                actionRow1 = (ActionRow) projectAdapter.getItemAt(idx2);
                                actionRow2 = (ActionRow) projectAdapter.getItemAt(idx1);
                            } else {
                                actionRow1 = (ActionRow) checklistAdapter.getItemAt(idx2);
                                actionRow2 = (ActionRow) checklistAdapter.getItemAt(idx1);
                            }
                            Tour action1 = (Tour) actionRow1.item;
                            Tour action2 = (Tour) actionRow2.item;
                            final int p1 = action1.priority;
                            final int p2 = action2.priority;
                            if (p1 != p2) {
                                action1.priority = p2;
                                action2.priority = p1;
                                final Task2 request = new Task2();
                                request.elapsedMillis = action1.id;
                                request.timestamp = action2.id;
                                request.key = "UPDATE_DRAG_POSITIONS";
                                // execute() uses the serial executor of AsyncTask, so the swaps
                                // are written in the order made; with a null callback no answer
                                // comes back.
                                new ActionSaveTask(getActivity(), false, null)
                                        .execute(new Task2[]{request});
                            }
                        }
                    } else {
                        adapter = projectAdapter != null ? projectAdapter : checklistAdapter;
                        AppUtils.moveListItem(draggedFromId, swappedWithPosition - draggedFromPosition + draggedFromId, adapter.groups);
                        // swap priorities of neighbouring rows, skipping section headers
                        int previous;
                        // Downward drag mirrors the loop above, walking back from the drop
                        // position; for example a drag from 1 to 3 swaps (3,2) and then (2,1).
                        for (int i = swappedWithPosition; i > draggedFromPosition; i = previous) {
                            previous = i - 1;
                            int i1;
                            if (projectAdapter != null) {
                                if (projectAdapter.getItemAt(i) instanceof SectionItem) {
                                    i = previous;
                                }
                                if (!(projectAdapter.getItemAt(previous) instanceof SectionItem)) {
                                    i1 = previous;
                                } else {
                                    i1 = previous - 1;
                                }
                            } else {
                                if (checklistAdapter.getItemAt(i) instanceof SectionItem) {
                                    i = previous;
                                }
                                if (!(checklistAdapter.getItemAt(previous) instanceof SectionItem)) {
                                    i1 = previous;
                                } else {
                                    i1 = previous - 1;
                                }
                            }
                            final int i2 = i;
                            if ((projectAdapter == null || projectAdapter.getItemAt(i1) == null || projectAdapter.getItemAt(i2) == null)
                                    && (checklistAdapter == null || checklistAdapter.getItemAt(i1) == null || checklistAdapter.getItemAt(i2) == null)) {
                                continue;
                            }
                            ActionRow actionRow1;
                            ActionRow actionRow2;
                            if (projectAdapter != null) {
                                actionRow1 = (ActionRow) projectAdapter.getItemAt(i2);
                                actionRow2 = (ActionRow) projectAdapter.getItemAt(i1);
                            } else {
                                actionRow1 = (ActionRow) checklistAdapter.getItemAt(i2);
                                actionRow2 = (ActionRow) checklistAdapter.getItemAt(i1);
                            }
                            Tour toActionId = (Tour) actionRow1.item;
                            Tour replacedWithActionId = (Tour) actionRow2.item;
                            final int p1 = toActionId.priority;
                            final int p2 = replacedWithActionId.priority;
                            if (p1 != p2) {
                                toActionId.priority = p2;
                                replacedWithActionId.priority = p1;
                                final Task2 request = new Task2();
                                request.elapsedMillis = toActionId.id;
                                request.timestamp = replacedWithActionId.id;
                                request.key = "UPDATE_DRAG_POSITIONS";
                                new ActionSaveTask(getActivity(), false, null)
                                        .execute(new Task2[]{request});
                            }
                        }
                    }
                } else if (!(draggedItem instanceof SectionItem)) {
                    return false;
                }
            } else if (draggedItem2 instanceof SectionItem) {
                return false;
            }
        }
        return true;
    }

    /**
     * Results of sheets started for a sub-item (code 8) or a goal (code 4). A saved sub-item is
     * reloaded with LOAD_ACTION_OVERVIEW_BY_ID and the ACTION_EDITED label that
     * updateActionTimeblockViewModel uses to replace its row; a removed one leaves the list
     * through removeItemById.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                    long actionId = intent.getLongExtra("actionId", -1L);
                    // Only project rows are reloaded, and only when the id is present in the list.
                    if (actionId >= 0L && "TASK_TYPE_PROJECT".equals(actionTypeId)) {
                        if (projectAdapter.findPositionById(actionId) != -1) {
                            final Task2 request = new Task2();
                            request.elapsedMillis = actionId;
                            request.label = "ACTION_EDITED";
                            request.key = "LOAD_ACTION_OVERVIEW_BY_ID";
                            new ActionLoadTask(getActivity(), false, this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
                        }
                    }
                }
                if (intent != null && intent.getLongExtra("ACTION_REMOVED_FLAG", -1L) > 0L) {
                    final long removedActionId = intent.getLongExtra("actionId", -1L);
                    removeItemById(removedActionId);
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getLongExtra("GOAL_SAVED_FLAG", 0L) > 0L) {
                    // A bulk goal save reloads as GOAL_EDITED with missing ids read as 0, a single
                    // save as GOAL_ADDED with -1; both labels match the branches of
                    // updateRoleGoalRecyclerAdapterForOperationType.
                    if (intent.getBooleanExtra("BULK_OPERATION", false)) {
                        final GoalItem goalRequest = new GoalItem();
                        goalRequest.roleId = intent.getLongExtra("roleId", 0L);
                        goalRequest.goalId = intent.getLongExtra("goalId", 0L);
                        goalRequest.action = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                        goalRequest.operationType = "GOAL_EDITED";
                        new GoalLoadTask(getActivity(), true, this)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalRequest});
                    } else {
                        long roleId = intent.getLongExtra("roleId", -1L);
                        long goalId = intent.getLongExtra("goalId", -1L);
                        final GoalItem goalRequest = new GoalItem();
                        goalRequest.roleId = roleId;
                        goalRequest.goalId = goalId;
                        goalRequest.action = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                        goalRequest.operationType = "GOAL_ADDED";
                        new GoalLoadTask(getActivity(), true, this)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalRequest});
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The host activity must implement ActivityResultListener; any other host fails at attach time
     * with a RuntimeException.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityResultListener) {
            this.resultListener = (ActivityResultListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BottomSheetFragmentListner");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setStyle runs before the dialog is created, as DialogFragment needs for the style to
        // apply. setRetainInstance keeps this instance across configuration changes.
        AppUtils.applyThemeMode();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialog);
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE makes the sheet's window shrink above the keyboard instead of being
        // covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /**
     * Reads arguments or saved state, inflates the form, wires every listener and starts the loads
     * for a saved action; the fields themselves are filled later in showActionDetails.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        actionId = 0;
        int notificationId = 0;
        ScheduleParam roleGoal = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                // isCopyAction goes into hasChanges and shows the copied label below; actionTypeId
                // and ROLE_GOAL preset the type and goal of a new action.
                actionId = args.getLong("actionId", 0);
                hasChanges = args.getBoolean("isCopyAction");
                selectedDate = (Calendar) args.getSerializable("actionSelectedDate");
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
            // Without arguments, the keys written in onSaveInstanceState are read back.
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


        // The layout is inflated only after arguments and state are read. Each view below is
        // looked up once and kept in a field for the other methods.
        rootView = inflater.inflate(R.layout.add_edit_view_task_activity, container, false);

        // COPIED TASK LABEL
        MaterialTextView copyLabel = rootView.findViewById(R.id.copied_task_label);
        if (hasChanges) {
            ConstraintLayout layout = rootView.findViewById(R.id.addEditViewActionLayout);
            copyLabel.setVisibility(View.VISIBLE);
        } else {
            copyLabel.setVisibility(View.GONE);
        }

        // A tap outside the focused text field, the type spinner and the save-and-new button hides
        // the keyboard unless it lands in the sub-item list, then hides the overlay and calls
        // onRange(-2, -2) to close the goal search. Nothing happens when the focused view is not a
        // text field, and the touch is never consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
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
        // The ACTION_NAME tag marks the title field for the keyboard layout listener further down.
        titleInput.setTag(R.id.ACTION_NAME, true);


        actionNotesView = rootView.findViewById(R.id.actionNotesView);
        descriptionInput = rootView.findViewById(R.id.actionNotesInput);
        actionChip = (Chip) rootView.findViewById(R.id.dotaskicon);
        animationView = (LottieAnimationView) rootView.findViewById(R.id.animationView_dotask);
        creationDateText = rootView.findViewById(R.id.actionCreationDate);
        durationText = (MaterialTextView) rootView.findViewById(R.id.actionUpdateDate);
        overdueAgeText = (MaterialTextView) rootView.findViewById(R.id.actionOverdueAge);
        overdueLayout = (RelativeLayout) rootView.findViewById(R.id.overdueLayout);
        headerText = (MaterialTextView) rootView.findViewById(R.id.actionOverdueAge);
        scheduleIcon = rootView.findViewById(R.id.scheduleIcon);
        repeatsIcon = rootView.findViewById(R.id.repeatsIcon);
        reminderIcon = rootView.findViewById(R.id.reminderIcon);
        backButton = rootView.findViewById(R.id.more);
        actionDoneText = rootView.findViewById(R.id.actionDoneEvents);
        // nameInput is found by the same id as titleInput, so the hints set in applyTaskType
        // appear on the title field.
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
        // Both add controls go through addSubtask, which may save the parent first; its
        // ParseException is printed and recorded.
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
        // These click handlers are the defaults; setScheduleEnabled later removes or replaces them
        // depending on the chosen goal.
        scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The info icon appears when the goal disables scheduling, and its popup shows the
        // explanation text.
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getResources().getString(R.string.cant_set_schedule_info_msg);
                PopupWindowCompat.showAsDropDown(AppUtils.createChipDetailPopup(getLayoutInflater(), text), view, 0, -300, 80);
            }
        });
        reminderLayout = (LinearLayout) rootView.findViewById(R.id.reminderSelectedLayout);
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reminder picker gets the block id from scheduleIcon, as onSheetItemClick
                // passes it.
                String id = (String) scheduleIcon.getTag(R.id.ID);
                openReminderPicker(id);
            }
        });
        actionNotesExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the notes area and turns the arrow; opening it also focuses the notes
                // field.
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

            // A preset goal fills the ID, EXISTING_ID and TYPE tags and the text the same way
            // showActionDetails does for a loaded one.
            roleGoalText.setTag(R.id.ID, roleGoal.id);
            roleGoalText.setTag(R.id.EXISTING_ID, roleGoal.id);
            roleGoalText.setTag(R.id.TYPE, roleGoal.type);
            roleGoalText.setText(HtmlCompat.fromHtml(roleGoal.text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        allSubtasksChip.setChecked(true);
        // One filter chip is checked at a time and made unclickable, so tapping it again cannot
        // uncheck it. When a list exists, the checked chip's tag filters the adapter for the
        // current type while the shimmer shows.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int id) {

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
        // Labels and icons are parallel to valueArray, which the spinner listener receives to map
        // positions back to type values.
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
        // A saved action loads its fields and its done history on the thread pool, so either may
        // answer first. A new action selects the passed type and shows the keyboard.
        if (actionId > 0) {

            AsyncTask<Task2, String, List<Task2>> asyncTask =
                    new ActionLoadTask(getActivity(), true, AddActionFragment.this);
            Task2 loadAction = new Task2();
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

            selectTaskType(actionTypeId);
            setActionsEnabled(true);
        }

        if (titleInput.getTag() != null && titleInput.getTag() instanceof Long) {
            actionId = (long) titleInput.getTag();
        }
        //set task complete or reschedule onClick
        actionChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" in ACTION_ACTIVE means not done, so the tap marks the action done. actionId
                // is the field read at tap time, so an id set by a later save is used.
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

        // The options sheet always offers delete, and copy is added only for single tasks. An
        // older sheet under the same tag is removed before the new one is added.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<ProgressStats> items = new ArrayList<>();

                ProgressStats delete = new ProgressStats();
                delete.completed = R.id.task_bottom_options_menu_grp1;
                delete.overdue = 2;
                delete.total = R.id.task_bottom_options_menu_delete_task;
                delete.rank = R.drawable.ic_delete;
                delete.label = getString(R.string.task_bottom_options_menu_delete_task_text);
                delete.visible = true;
                items.add(delete);

                if ("TASK_TYPE_SINGLE_TASK".equals(actionTypeId)) {
                    ProgressStats copy = new ProgressStats();
                    copy.completed = R.id.task_bottom_options_menu_grp1;
                    copy.overdue = 1;
                    copy.total = R.id.task_bottom_options_menu_copy_task;
                    copy.rank = R.drawable.ic_save_and_new;
                    copy.label = getString(R.string.task_bottom_options_menu_copy_task_text);
                    copy.visible = false;
                    items.add(copy);
                }

                BottomMoreOptionsSheet b = new BottomMoreOptionsSheet(AddActionFragment.this, items);
                FragmentManager manager = getActivity().getSupportFragmentManager();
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

        // The button bar slides in once when the view is created.
        bottomButtonLayout = rootView.findViewById(R.id.bottomBtnLayout);

        saveButton = rootView.findViewById(R.id.saveBtn);
        cancelButton = rootView.findViewById(R.id.saveAndNewBtn);
        cancelButton2 = rootView.findViewById(R.id.cancelBtn);

        // load the animation
        Animation animation =
                AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_right);

        // start the animation
        bottomButtonLayout.startAnimation(animation);

        // Save closes the sheet once the save succeeds.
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

        // The save-and-new button is named cancelButton: it saves with add-new, then resets the
        // form for the next entry.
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

        // Cancel reports a result only when something was saved in this session, and then always
        // closes.
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionsEnabled(false);
                if (actionSavedFlag > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ACTION_SAVED_FLAG", Long.valueOf(actionSavedFlag));
                    intent.putExtra("actionId", Long.valueOf(actionId));
                    intent.putExtra("actionIdsList", actionIds);
                    intent.putExtra("goalId", Long.valueOf(goalId));
                    intent.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null &&
                            !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
                    intent.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
                    intent.putExtra("BULK_OPERATION", actionSavedFlag > 1);
                    intent.putExtra("scheduleCardDay", scheduleCardDay);
                    resultListener.onActivityResult2(actionId > 0 ? 8 : 7, intent);
                }
                dismissAllowingStateLoss();
            }
        });

        final View activityRootView = rootView;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Compares the root height with the bottom of the visible frame to tell whether
                // the keyboard is open. For example a 2000 px root with the frame ending at 1400
                // px leaves 600 px, more than 300, so it counts as open. While open, a focused
                // title keeps the buttons and expands the sheet, and any other focus hides them;
                // once closed, focus leaves non-title fields and the buttons return.
                Rect r = new Rect();
                //r will be populated with the coordinates of our view area
                rootView.getWindowVisibleDisplayFrame(r);

                //get screen height and calculate the difference with the useable area from the r
                int height = activityRootView.getRootView().getHeight();
                int diff = height - r.bottom;

                //assume the keyboard is shown when it covers more than 15% of the height
                boolean result1 = getDialog().getWindow().getCurrentFocus() != null;
                boolean result = diff > height * 0.15;
                if (result && bottomButtonLayout.getVisibility() == View.VISIBLE) {

                    if (result1 && getDialog().getWindow().getCurrentFocus() != null &&
                            getDialog().getWindow().getCurrentFocus().getTag(R.id.ACTION_NAME) != null) {

                        bottomButtonLayout.setVisibility(View.VISIBLE);
                        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((FrameLayout)
                                ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet));
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                    } else {
                        bottomButtonLayout.setVisibility(View.GONE);

                    }
                } else {
                    if (result1 && getDialog().getWindow().getCurrentFocus() != null && !result &&
                            getDialog().getWindow().getCurrentFocus().getTag(R.id.ACTION_NAME) == null) {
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

    @Override
    public final void onDetach() {
        // The listener is dropped so the fragment no longer holds the activity.
        super.onDetach();
        resultListener = null;
    }

    @Override
    public final void onDestroy() {
        autoSaveTimer.cancel();
        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The billing connection from a copy request ends here. After that the status bar is made
        // transparent, and a focused text field loses focus and hides the keyboard.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDismiss(dialog);
        getActivity().getWindow().setStatusBarColor(getResources()
                .getColor(R.color.colorTransparent));
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.viewBackground));
        if (getDialog() != null && getDialog().getWindow() != null) {
            // touch_outside is the area outside the Material bottom sheet; tapping it saves and
            // exits instead of only dismissing.
            View bottomSheet = getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside);
            bottomSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        saveAction(true, false, false, false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The id comes from the title tag, 0 before the first save.
        outState.putLong("ACTION_ID", titleInput.getTag() != null ? (Long) titleInput.getTag() : 0L);
        outState.putBoolean("IS_COPY_ACTION", hasChanges);
        outState.putSerializable("ACTION_SELECTED_DATE", selectedDate);
        // The chip listener is removed before clearCheck so clearing does not run a filter. The
        // child sheets are dismissed before the state is saved.
        chipGroup.setOnCheckedChangeListener(null);
        chipGroup.clearCheck();

        if (embeddedDialog != null) {
            embeddedDialog.dismissAllowingStateLoss();
            embeddedDialog = null;
        }

        if (repeatsSheet != null) {
            repeatsSheet.dismissAllowingStateLoss();
            repeatsSheet = null;
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Strikes through the title only on a visible row whose ACTION_ACTIVE tag reads 1. An
     * off-screen row gives a null holder, which the instanceof check skips.
     */
    @Override
    public final void onItemRemoved(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof ActionViewHolder) {
            View itemView = holder.itemView;
            MaterialTextView titleView = itemView.findViewById(R.id.actionNameView);
            if (titleView != null && titleView.getTag(R.id.ACTION_ACTIVE) != null && Integer.valueOf(titleView.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                SwipeActionCallback.strikeThrough(titleView, getResources());
            }
        }

    }

    /**
     * Checklist counterpart of the delete button in onTagClick: the row is validated first, and
     * validateActionCompletion finishes the removal.
     */
    @Override
    public final void removeItem(int position) {
        Object object = checklistAdapter.getItemAt(position);

        if (object instanceof ActionRow) {
            ActionRow actionRow = (ActionRow) object;
            Tour survey = (Tour) actionRow.item;
            if (survey != null) {
                AsyncTask<Task2, String, List<Task2>> task = new ActionLoadTask(getActivity(), false, this);
                Task2 option = new Task2();
                option.elapsedMillis = survey.id;
                option.version = position;
                option.label = "TASK_TYPE_CHECKLIST";
                option.key = "VALIDATE_FOR_ACTION_COMPLETION";
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
            }
        }
    }

    /**
     * Handles a checklist tick: a rank 0 row ticked saves MARK_ACTION_DONE, a rank 1 row unticked
     * saves MARK_ACTION_UNDONE, and the rank changes locally at once. Any other pair sends
     * nothing, and every action row is refreshed.
     */
    @Override
    public final void onSelectionChanged(boolean isSelected, int position) {
        Object object = checklistAdapter.getItemAt(position);
        if (object instanceof ActionRow) {
            ActionRow actionRow = (ActionRow) object;
            Tour survey = (Tour) actionRow.item;

            if (survey != null && survey.rank == 0 && isSelected) {
                AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), false, this);
                Task2 option = new Task2();
                option.elapsedMillis = survey.id;
                option.label = "TASK_TYPE_CHECKLIST";
                option.key = "MARK_ACTION_DONE";
                option.done = false;
                option.dueDate = selectedDate;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
                survey.rank = 1;
            } else if (survey != null && survey.rank == 1 && !isSelected) {
                AsyncTask<Task2, String, Task2> task = new ActionSaveTask(getActivity(), false, this);
                Task2 option = new Task2();
                option.elapsedMillis = survey.id;
                option.label = "TASK_TYPE_CHECKLIST";
                option.key = "MARK_ACTION_UNDONE";
                option.done = false;
                option.dueDate = selectedDate;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
                survey.rank = 0;
            }


            checklistAdapter.notifyItemChanged(position);
        }

    }

    /**
     * Handles the delete answer: a positive status reports ACTION_REMOVED_FLAG to the host and
     * closes, -2 and -1 show the two refusal messages, and anything else shows a failure toast.
     */
    @Override
    public final void showActionDeleted(long status, long actionId) {

        if (status > 0) {
            Intent data = new Intent();
            data.putExtra("ACTION_REMOVED_FLAG", Long.valueOf(status));
            data.putExtra("actionId", Long.valueOf(actionId));
            data.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
            data.putExtra("scheduleCardDay", scheduleCardDay);
            int code = actionId > 0 ? 8 : 7;
            resultListener.onActivityResult2(code, data);
            dismissAllowingStateLoss();
            AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_success_msg));
        } else if (status == -2L) {
            showAlertDialog(getString(R.string.task_view_title), getString(R.string.goal_removal_failed_training_goal_text));
        } else if (status == -1) {
            showAlertDialog(getString(R.string.task_view_title), getString(R.string.task_delete_warning_msg));
        } else {
            AppUtils.showShortToast(getActivity(), getString(R.string.task_delete_failure_msg));
        }
    }

    /**
     * Fills the form from a loaded action and keeps the loaded values in EXISTING_* tags for
     * saveAction and the pickers to compare against. Role and goal, schedule or repeat rule, and
     * reminder are each rebuilt into the ID, TYPE and text form that showSelectedValues produces,
     * joined by the same separator.
     */
    @Override
    public final void showActionDetails(Task2 action) {
        for (ScheduleParam loaded : action.options.values()) {
            if (loaded != null) {
                loaded.unify();
            }
        }

        String text = "";
        // The plain tag carries the id, EXISTING_ID and EXISTING_DESCRIPTION the loaded id and
        // title, and TYPE the priority that applyTaskType and saveAction read.
        titleInput.setTag(action.elapsedMillis);
        titleInput.setTag(R.id.EXISTING_ID, action.elapsedMillis);
        titleInput.setTag(R.id.EXISTING_DESCRIPTION, action.description);
        titleInput.setTag(R.id.TYPE, action.priority);
        titleInput.setText(AppUtils.highlightSpecialLabels(action.description));

        descriptionInput.setText(action.notes);
        descriptionInput.setTag(R.id.EXISTING_DESCRIPTION, action.notes);

        // typeId 1 is read as done here for the strikethrough and again further down for the chip.
        if (action.typeId == 1) {
            SwipeActionCallback.strikeThrough(titleInput, getResources());
        } else {
            SwipeActionCallback.clearStrikeThrough(titleInput, getResources());
        }

        selectTaskType(action.name);
        // Records the loaded type, so saveAction can tell when the spinner changed it.
        actionTypeSpinner.setTag(R.id.EXISTING_DESCRIPTION, action.name);

        if (action.options.get("ROLE_GOAL") != null) {

            ScheduleParam param = action.options.get("ROLE_GOAL");
            roleGoalText.setTag(R.id.ID, param.value);
            roleGoalText.setTag(R.id.EXISTING_ID, param.value);
            roleGoalText.setTag(R.id.TYPE, param.type);
            roleGoalText.setText(HtmlCompat.fromHtml(param.text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            String[] temp;
            // The stored value's first part becomes goalId and its second part pendingGoalId.
            if (param.value != null && param.value.contains("#@708090123")) {
                temp = param.value.split("#@708090123");
                goalId = temp.length > 0 ? Long.parseLong(temp[0]) : -1;
                pendingGoalId = temp.length > 0 ? Long.parseLong(temp[1]) : -1;
            }
            setScheduleEnabled(param.priority);
        } else {
            roleGoalText.setText(HtmlCompat.fromHtml(getString(R.string.role_and_goal_label), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        ScheduleParam option, dayOption, timeOption;
        boolean hideSchedule = true;
        option = action.options.get("SCHEDULE_DAY_TIME_BLOCK") != null ? action.options
                .get("SCHEDULE_DAY_TIME_BLOCK") : action.options.get("REPEAT_DAY_TIME_BLOCK");

        // The block id, from the one-off block or else the repeat block, goes to scheduleIcon,
        // where the reminder pickers read it.
        scheduleIcon.setTag(R.id.ID, option != null ? option.id : null);

        if (action.options.get("SCHEDULE_DAY") != null && action.options.get("SCHEDULE_DAY_TIME_BLOCK") != null) {
            dayOption = action.options.get("SCHEDULE_DAY");
            timeOption = action.options.get("SCHEDULE_DAY_TIME_BLOCK");
            if (timeOption != null && timeOption.value != null && dayOption.value != null) {
                text = dayOption.value.concat("#@708090123").concat(timeOption.value);
                scheduleText.setTag(R.id.ID, text);
                scheduleText.setTag(R.id.EXISTING_ID, text);

            }
            if (dayOption.type != null && timeOption.type != null) {
                text = dayOption.type.concat("#@708090123").concat(timeOption.type);
                scheduleText.setTag(R.id.TYPE, text);
            }

            if (dayOption.text != null && timeOption.text != null) {
                text = dayOption.text.concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(AppUtils.formatTimeBlockText(getActivity(), timeOption.text, timeOption.startTime, timeOption.endTime));
                scheduleText.setTag(R.id.EXISTING_DESCRIPTION, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                scheduleText.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                // A day text containing " - " also marks the action as repeating.
                if (dayOption.text.contains(" - ")) {
                    playSound = false;
                }
            }
            // The goal ids from the block option replace those set from ROLE_GOAL above.
            goalId = timeOption.goalId;
            pendingGoalId = timeOption.pendingGoalId;
            scheduleText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
            scheduleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            scheduleLayout.requestLayout();
            hideSchedule = false;
        }

        // A repeat rule sets SHOW_REPEATS and keeps quota as the repeats id on repeatsIcon. Weekly
        // and monthly day texts get the type label and "repeats on" text in front, the parts
        // saveAction strips again.
        if (action.options.get("REPEAT_DAY") != null) {
            scheduleIcon.setTag(R.id.TYPE, "SHOW_REPEATS");
            repeatsIcon.setTag(action.quota);
            dayOption = action.options.get("REPEAT_DAY");
            ScheduleParam repeatUntil = action.options.get("REPEAT_UNTIL");
            ScheduleParam timeBlockOption = action.options.get("REPEAT_DAY_TIME_BLOCK");
            text = null;
            String value = null;
            String subValue = "";
            if (dayOption.text != null) {
                subValue = dayOption.text;
                if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(dayOption.value)) {
                    subValue = getString(R.string.REPEATS_TYPE_WEEKLY).concat(" ").concat(getString(R.string.repeats_on_text).concat(" ").concat(subValue));
                } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(dayOption.value)) {
                    subValue = getString(R.string.REPEATS_TYPE_MONTHLY).concat(" ").concat(getString(R.string.repeats_on_text).concat(" ").concat(subValue));
                }
                dayOption.text = subValue;
            }

            String subTitle = "";
            // A start date follows the start-date separator and sits in the rule text before the
            // block; saveAction splits it off when saving.
            if (action.scheduledDate != null) {
                subTitle = new StringBuilder(" ").append(getString(R.string.repeat_start_date_separator)).append(" ").append(DateTimeUtils.formatDate(action.scheduledDate)).toString();
            }

            // With an until part the tags hold day, until and block; without one they hold day and
            // block, and the goal ids come from the block.
            if (repeatUntil != null && timeBlockOption != null) {
                if (dayOption.value != null && repeatUntil.value != null && timeBlockOption.value != null) {
                    text = dayOption.value.concat("#@708090123").concat(repeatUntil.value).concat("#@708090123").concat(timeBlockOption.value);
                }

                if (dayOption.type != null && repeatUntil.type != null && timeBlockOption.type != null) {
                    value = dayOption.type.concat("#@708090123").concat(repeatUntil.type).concat("#@708090123").concat(timeBlockOption.type);

                }

                subValue = repeatUntil.text;
                if (subValue != null) {
                    if ("REPEATS_FOREVER".equalsIgnoreCase(repeatUntil.value)) {
                        subValue = getString(R.string.REPEATS_FOREVER);
                    } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatUntil.value)) {
                        subValue = getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(subValue).concat(" ").concat(getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX));
                    } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatUntil.value)) {
                        subValue = getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(subValue);
                    }
                }
                if (dayOption.text != null && subValue != null && timeBlockOption.text != null) {
                    subTitle = dayOption.text.concat(" ").concat(getString(R.string.REPEATS_UNTIL_SEPARATOR)).concat(" ").concat(subValue).concat(subTitle).concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(timeBlockOption.text);
                } else {
                    subTitle = "";
                }

            } else if (timeBlockOption != null) {
                if (dayOption.value != null && timeBlockOption.value != null) {
                    text = dayOption.value.concat("#@708090123").concat(timeBlockOption.value);
                }
                if (dayOption.type != null && timeBlockOption.type != null) {
                    value = dayOption.type.concat("#@708090123").concat(timeBlockOption.type);
                }
                if (dayOption.text != null && timeBlockOption.text != null) {
                    subTitle = dayOption.text.concat(subTitle).concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(AppUtils.formatTimeBlockText(getActivity(), timeBlockOption.text, timeBlockOption.startTime, timeBlockOption.endTime));
                } else {
                    subTitle = "";
                }
                goalId = timeBlockOption.goalId;
                pendingGoalId = timeBlockOption.pendingGoalId;
            } else {
                subTitle = "";
            }

            scheduleText.setTag(R.id.ID, text);
            scheduleText.setTag(R.id.EXISTING_ID, text);
            scheduleText.setTag(R.id.TYPE, value);
            scheduleText.setTag(R.id.EXISTING_DESCRIPTION, HtmlCompat.fromHtml(subTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
            scheduleText.setText(HtmlCompat.fromHtml(subTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

            scheduleText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
            scheduleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            scheduleLayout.requestLayout();
            playSound = false;

            hideSchedule = false;
        }

        if (hideSchedule) {
            // nothing scheduled: narrow the schedule section and show the repeats row
            ConstraintLayout.LayoutParams scheduleLayoutParams = (ConstraintLayout.LayoutParams) scheduleLayout.getLayoutParams();
            scheduleLayoutParams.matchConstraintPercentWidth = (float) 0.45;
            repeatsRow.setVisibility(View.VISIBLE);
            scheduleLayout.requestLayout();
            scheduleIcon.setTag(R.id.ID, null);
            scheduleIcon.setTag(R.id.TYPE, null);

        } else {
            // hide repeat section, let the schedule section take the full width
            ConstraintLayout.LayoutParams scheduleLayoutParams = (ConstraintLayout.LayoutParams) scheduleLayout.getLayoutParams();
            scheduleLayoutParams.matchConstraintPercentWidth = (float) 1.0;
            repeatsRow.setVisibility(View.GONE);
            scheduleLayout.requestLayout();
        }

        boolean timelessReminder = false;
        // reminderIcon's tag gets action.quota, the same value repeatsIcon received above.
        if (action.options.get("REMINDER_DAY") != null && action.options.get("REMINDER_DAY_TIME") != null) {

            reminderIcon.setTag(action.quota);
            dayOption = action.options.get("REMINDER_DAY");
            timeOption = action.options.get("REMINDER_DAY_TIME");
            String value = null;
            String description = null;
            text = null;
            if (dayOption.value != null && timeOption.value != null) {
                value = dayOption.value.concat("#@708090123").concat(timeOption.value);
            }
            if (dayOption.type != null && timeOption.type != null) {
                text = dayOption.type.concat("#@708090123").concat(timeOption.type);
            }
            if (dayOption.text != null && timeOption.text != null) {
                description = dayOption.text.concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(timeOption.text);
            }

            // interval reminders are shown as an offset from the time block start
            if (option != null && option.id != null && !option.id.isEmpty() && "INTERVAL_REMINDER_TYPE".equals(dayOption.value)) {
                timelessReminder = true;
                Calendar today = DateTimeUtils.getEpoch();

                Calendar reminderTime = DateTimeUtils.getEpoch();

                description = "-";
                // The interval text is a signed millisecond count. Without its sign it is measured
                // from the epoch in UTC and printed as days, hours and minutes. For example
                // "+5400000" prints "1 hour : 30 minutes" followed by the after text and the
                // block-start text; a text with no sign shows the at-start label.
                reminderTime.setTimeInMillis(Long.valueOf(timeOption.text.replace("+", "").replace("-", "")));


                PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
                builder.appendDays();
                builder.appendSuffix(" day", " days");
                builder.appendSeparator(" : ", " : ");
                builder.appendHours();
                builder.appendSuffix(" hour", " hours");
                builder.appendSeparator(" : ", " : ");
                builder.appendMinutes();
                builder.appendSuffix(" minute", " minutes");

                PeriodFormatter formatter = builder.toFormatter();
                Period span = new Period(today.getTimeInMillis(), reminderTime.getTimeInMillis(), org.joda.time.chrono.ISOChronology.getInstanceUTC());
                if (timeOption.text.contains("+")) {
                    String appendText = EffectiveOne.getInstance().getString(R.string.after_text);
                    if (formatter.print(span) != null && !formatter.print(span).isEmpty()) {
                        description = formatter.print(span).concat(" ").concat(appendText).concat(" ").concat(EffectiveOne.getInstance().getString(R.string.time_block_start_time_text));
                    }
                } else if (timeOption.text.contains("-")) {
                    String appendText = EffectiveOne.getInstance().getString(R.string.before_text);
                    if (formatter.print(span) != null && !formatter.print(span).isEmpty()) {
                        description = formatter.print(span).concat(" ").concat(appendText).concat(" ").concat(EffectiveOne.getInstance().getString(R.string.time_block_start_time_text));
                    }
                } else {
                    description = EffectiveOne.getInstance().getString(R.string.remind_on_timeblock_label).concat(" ").concat(EffectiveOne.getInstance().getString(R.string.time_block_start_time_text));
                }

            }

            reminderText.setTag(R.id.ID, value);
            reminderText.setTag(R.id.EXISTING_ID, value);
            // The raw interval text is kept so saveAction can send it again when the reminder
            // builder gives "0".
            reminderText.setTag(R.id.EXISTING_DESCRIPTION_REMINDER_INTERVAL, timelessReminder ? timeOption.text : null);
            reminderText.setTag(R.id.TYPE, text);
            reminderText.setTag(R.id.EXISTING_DESCRIPTION, description != null ? HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY) : "");
            reminderText.setText(description != null ? HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY) : "");
            reminderText.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            reminderIcon.setImageTintList(getResources().getColorStateList(R.color.selection_red));

            reminderLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            reminderLayout.requestLayout();

        }

        String creationDate = DateTimeUtils.formatDateTimeLong(action.startDate);
        String completionDate = DateTimeUtils.formatDateTimeLong(action.completedDate);

        creationDateText.setText(creationDate);
        durationText.setText(completionDate);

        // EXISTING_ID records the loaded done state, 1 or 0, for saveAction's completion checks.
        // An owner text on a not-done action shows the overdue row.
        if (action.typeId == 1) {
            setActionActive(true);
            actionChip.setTag(R.id.EXISTING_ID, 1L);
            overdueLayout.setVisibility(View.GONE);
        } else {
            setActionActive(false);
            actionChip.setTag(R.id.EXISTING_ID, 0L);
            if (action.owner != null && !action.owner.isEmpty()) {
                headerText.setText(action.owner);
                overdueLayout.setVisibility(View.VISIBLE);
            }
        }

        // A non-empty subtitle marks a sub-item: the card shows the parent text, and dateText
        // keeps the parent id from updatedAt, which blocks goal changes and is sent as the parent
        // on save.
        if (action.subtitle != null && !action.subtitle.isEmpty()) {
            dateCard.setVisibility(View.VISIBLE);
            dateText.setText(AppUtils.highlightSpecialLabels(getString(R.string.sub_item_of_label).concat(" ").concat(action.subtitle)));
            dateText.setTag(action.updatedAt);
        } else {
            dateCard.setVisibility(View.GONE);
            dateText.setText("");
            dateText.setTag(null);
        }

    }

    /**
     * Handles a MARK_ACTION_DONE answer. On success the id is recorded; the header chip path sends
     * the result and closes after 700 ms, a project row is marked done and bound again, and for
     * either list one count moves from pending to done. -1 means completion was refused and shows
     * a warning, other failures show a toast, and both reset the chip.
     */
    @Override
    public final void showActionDone(long savedFlag, long actionId, int position, String actionTypeId2) {
        if (savedFlag > 0) {
            actionIds.add(actionId);

            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_done_success_msg));
            if (actionTypeId2 != null && "ACTION_CHECKBOX".equals(actionTypeId2)) {
                Intent intent2 = new Intent();
                intent2.putExtra("ACTION_SAVED_FLAG", savedFlag);
                intent2.putExtra("actionId", Long.valueOf(actionId));
                intent2.putExtra("goalId", Long.valueOf(goalId));
                intent2.putExtra("actionIdsList", actionIds);
                intent2.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null && !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
                intent2.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
                intent2.putExtra("BULK_OPERATION", actionSavedFlag > 1);
                intent2.putExtra("scheduleCardDay", scheduleCardDay);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onActivityResult2(actionId > 0 ? 8 : 7, intent2);
                        AddActionFragment.this.dismissAllowingStateLoss();
                    }
                }, 700);


            } else if ("TASK_TYPE_PROJECT".equals(actionTypeId2)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    // For example 3 pending and 1 done become 2 and 2.
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) - 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) + 1));
                }
                // mark action as done on this project
                int position2 = projectAdapter.findPositionById(actionId);
                Tour subItem = (Tour) projectAdapter.groups.get(position2);
                subItem.rank = 1;
                // The row is removed and inserted again at the same index so the list binds it
                // afresh with rank 1.
                projectAdapter.groups.remove(position2);
                projectAdapter.notifyItemRemoved(position2);
                projectAdapter.groups.add(position2, subItem);
                projectAdapter.notifyItemInserted(position2);

                // set source and destination list
                projectAdapter.setAllItems(projectAdapter.groups);

            } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId2)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) - 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) + 1));
                }
            }
        } else if (savedFlag == -1L) {

            selectParentByType(actionId, actionTypeId2);

            showAlertDialog(getString(R.string.task_view_title), getString(R.string.task_done_warning_msg));

            setActionActive(false);

        } else {

            selectParentByType(actionId, actionTypeId2);

            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_done_error));
            setActionActive(false);
        }
    }

    /**
     * Handles a MARK_ACTION_UNDONE answer, the mirror of showActionDone. For the header chip it
     * counts a save and clears the title strikethrough without closing; list types move one count
     * from done back to pending. A failure sets the chip back to done.
     */
    @Override
    public final void showActionUndone(long savedFlag, long actionId, int actionColor, String actionTypeId) {
        if (savedFlag > 0) {
            actionIds.add(actionId);

            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_undone_success_msg));
            if (actionTypeId != null && "ACTION_CHECKBOX".equals(actionTypeId)) {
                actionSavedFlag++;
                if (titleInput != null)
                    SwipeActionCallback.clearStrikeThrough(titleInput, getResources());
            } else if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) - 1));
                }

                // mark action as undone on this project
                int indexAction = projectAdapter.findPositionById(actionId);
                Tour subItem = (Tour) projectAdapter.groups.get(indexAction);
                subItem.rank = 0;
                projectAdapter.groups.remove(indexAction);
                projectAdapter.notifyItemRemoved(indexAction);
                projectAdapter.groups.add(indexAction, subItem);
                projectAdapter.notifyItemInserted(indexAction);

                // set source and destination list
                projectAdapter.setAllItems(projectAdapter.groups);

            } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId)) {
                if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                    actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                    checklistCountText.setText(String.valueOf(Integer.valueOf(checklistCountText.getText().toString()) - 1));
                }
            }
        } else {
            AppUtils.showShortToast(this.getActivity(), getString(R.string.task_undone_error));
            setActionActive(true);
        }
    }

    /**
     * Handles a save answer. Success counts a save, adopts newId as the action id and title tag,
     * gives the adapters the parent id unless the sheet is closing, records the id, then closes
     * with a result or resets the form. Failure takes the count back and shows a toast.
     */
    @Override
    public final void showAddActionResults(String operationType, long id, long newId, String actColor, String actDetail, boolean isStartTimeChanged, long startTime, long actionId2, boolean isRecurrenceSet) {

        if (id > 0) {
           actionSavedFlag++;
            this.actionId = newId;
            titleInput.setTag(newId);
            if (!"SAVE_AND_EXIT".equals(operationType)) {
                if (projectAdapter != null) {
                    if ("TASK_TYPE_PROJECT".equals(actDetail)) {
                        projectAdapter.setSelectedId(newId);
                    }
                }

                if (checklistAdapter != null) {
                    if ("TASK_TYPE_CHECKLIST".equals(actDetail)) {
                        checklistAdapter.setTaskId(newId);
                    }
                }
            }

            // The new id joins actionIds for the host whether or not the sheet closes.
            actionIds.add(newId);

            if ("SAVE_AND_EXIT".equals(operationType)) {

                Intent intent = new Intent();
                intent.putExtra("ACTION_SAVED_FLAG", Long.valueOf(actionSavedFlag));
                intent.putExtra("actionId", Long.valueOf(newId));
                intent.putExtra("goalId", Long.valueOf(goalId));
                intent.putExtra("actionIdsList", actionIds);
                intent.putExtra("isCompleted", actionChip.getTag(R.id.ACTION_ACTIVE) != null && !actionChip.getTag(R.id.ACTION_ACTIVE).toString().equals("0"));
                intent.putExtra("BULK_OPERATION", actionSavedFlag > 1);
                intent.putExtra("OVERDUE_ACTIONS", overdueActions ? "YES" : "NO");
                intent.putExtra("scheduleCardDay", scheduleCardDay);

                resultListener.onActivityResult2(newId > 0 ? 8 : 7, intent);

                dismissAllowingStateLoss();

            } else if ("SAVE_AND_ADD_NEW".equals(operationType)) {
                resetForm();
            }
        } else {
            actionSavedFlag--;
            AppUtils.showShortToast(this.getActivity(), this.getActivity().getResources().getString(R.string.task_save_failed_error));
        }
    }


    /**
     * Handles a copy answer by opening the copy in a new sheet with isCopyAction set, replacing
     * the fragment under the AddActionFragment tag. A SAVE_AND_EXIT label also closes this sheet,
     * whether or not the copy worked.
     */
    @Override
    public final void showCopyActionResults(String operationType, long id, long newId, String actColor, String actDetail, boolean isStartTimeChanged, long startTime, long actionId2) {

        if (id > 0) {
            AppUtils.showShortToast(this.getActivity(), EffectiveOne.getInstance().getResources().getString(R.string.task_copy_success_msg));

            Bundle args = new Bundle();
            args.putLong("actionId", newId);
            args.putString("actionTypeId", actDetail);
            args.putSerializable("actionSelectedDate", selectedDate);
            args.putBoolean("isCopyAction", true);

            AddActionFragment fragment = new AddActionFragment();
            fragment.setArguments(args);

            FragmentManager supportFragmentManager = this.getActivity().getSupportFragmentManager();
            Fragment previous = supportFragmentManager.findFragmentByTag("AddActionFragment");
            if (previous != null) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(previous);
                transaction.commit();
            }
            fragment.show(supportFragmentManager, "AddActionFragment");

        } else {
            AppUtils.showShortToast(this.getActivity(), EffectiveOne.getInstance().getResources().getString(R.string.task_copy_failure));
        }

        if ("SAVE_AND_EXIT".equals(operationType)) {
            dismissAllowingStateLoss();
        }

    }


    /**
     * Saves one sub-item under parent id as SAVE_SUB_ITEM. Ids of 0 or below are new rows
     * (ACTION_ADDED) and positive ids are edits (ACTION_EDITED). The call is skipped only when
     * both ids are -1 and the text is null.
     */
    @Override
    public final void onEventCreated(long id, long subItemId, String subItemText, boolean isActive) {

        if (id != -1 || subItemId != -1 || subItemText != null) {
            AsyncTask<Task2, String, Task2> subItemTask = new ActionSaveTask(this.getActivity(), false, this);
            Task2 subItem = new Task2();
            subItem.updatedAt = id;
            subItem.elapsedMillis = subItemId;
            subItem.description = subItemText;
            subItem.selected = isActive;
            subItem.key = "SAVE_SUB_ITEM";
            if (subItemId <= 0)
                subItem.label = "ACTION_ADDED";
            else
                subItem.label = "ACTION_EDITED";
            subItemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subItem);
        }
    }

    /**
     * Opens a sheet for a tapped sub-item after removing the fragment under the AddActionFragment
     * tag, which may be this sheet.
     */
    @Override
    public final void onEventClicked(View view, long id, String actionTypeId, Calendar selectedDate) {
        FragmentManager supportFragmentManager = this.getActivity().getSupportFragmentManager();
        Fragment previous = supportFragmentManager.findFragmentByTag("AddActionFragment");
        if (previous != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.remove(previous);
            transaction.commit();
        }

        Bundle args = new Bundle();
        args.putLong("actionId", id);
        args.putString("actionTypeId", actionTypeId);

        AddActionFragment fragment = new AddActionFragment();
        fragment.setArguments(args);
        fragment.show(getActivity().getSupportFragmentManager(), "AddActionFragment");

    }

    /**
     * Fills the list after a sub-item load: the label picks the adapter, and the chips are
     * recounted from the Tour rows, rank 0 as pending and any other rank as done. For example
     * ranks 0, 1, 0 give 2 pending and 1 done.
     */
    @Override
    public final void updateActionRecylcerViewAdapter(String operationType, String counts, String entityType, List<ListItem> subItems, String parentIdLabel) {
        if ("LOAD_PROJECT_SUBITEMS".equalsIgnoreCase(operationType)) {
            projectAdapter.loadItems(subItems, false, 1, true);
            projectAdapter.setAllItems(subItems);
        } else if ("LOAD_CHECKLIST_SUBITEMS".equalsIgnoreCase(operationType)) {
            checklistAdapter.loadItems(subItems, false, 1, true);
            checklistAdapter.setItems(subItems);
        }
        if (subItems != null) {
            int undone = 0, done = 0;
            for (ListItem subItem : subItems) {
                if (subItem instanceof Tour) {
                    if (((Tour) subItem).rank == 0)
                        undone++;
                    else
                        done++;
                }
            }

            if (actionCountChip != null && checklistCountText != null) {
                actionCountChip.setText(String.valueOf(undone));
                checklistCountText.setText(String.valueOf(done));
            }
        }
    }

    /**
     * Handles a one-row load for project lists. ACTION_ADDED inserts the first item at position,
     * where 0 means the end, and ACTION_EDITED replaces the row with the same id and scrolls to
     * it. For example position 0 with 4 rows inserts at index 4.
     */
    @Override
    public final void updateActionTimeblockViewModel(long actionId, String operationType, List<ListItem> subItems, int position) {

        if (subItems != null && subItems.size() > 0 && subItems.get(0) != null) {
            if ("ACTION_ADDED".equals(operationType)) {
                if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
                    if (position == 0) {
                        position = projectAdapter.groups.size();
                    }
                    projectAdapter.groups.add(position, subItems.get(0));
                    projectAdapter.setAllItems(projectAdapter.groups);
                    projectAdapter.notifyItemInserted(position);
                }
            } else if ("ACTION_EDITED".equals(operationType)) {
                if ("TASK_TYPE_PROJECT".equals(actionTypeId)) {
                    int index = projectAdapter.findPositionById(actionId);
                    if (index != -1) {
                        projectAdapter.groups.set(index, subItems.get(0));
                        projectAdapter.setAllItems(projectAdapter.groups);
                        projectAdapter.notifyItemChanged(index);
                        recyclerView.smoothScrollToPosition(index);
                    }
                }
            }
        }
    }

    /**
     * Prepares roles for the goal picker: a favourites header with id -1 goes to index 0 holding
     * every goal whose stops is 1, across all roles. The passed list itself is changed, kept in
     * roleGoals and handed to an existing adapter.
     */
    @Override
    public final void updateRoleGoalRecyclerAdapter(List<ListItem> roles) {

        Trip<Trip.Segment> backlog = new Trip<>();
        backlog.id = -1;
        backlog.name = getString(R.string.favourite_goal_title);
        backlog.visible = true;
        backlog.content = null;
        backlog.segments = new ArrayList<>();

        for (ListItem role : roles) {
            if (role instanceof Trip) {
                ((Trip) role).visible = true;
                ((Trip) role).content = null;
                int oneTimeGoalsCount = role.getChildren().size();
                // collect the goals marked as favourite
                for (int i = 0; i < oneTimeGoalsCount; i++) {
                    if (role.getChildren().get(i) instanceof Trip.Segment
                            && ((Trip.Segment) role.getChildren().get(i)).stops == 1) {
                        backlog.getSortedSegments().add((Trip.Segment) role.getChildren().get(i));
                    }
                }
            }
        }

        // onProgressUpdate relies on this header being at index 0 and checks its id of -1 before
        // changing it.
        roles.add(0, backlog);

        this.roleGoals = roles;
        if (goalAdapter != null)
            goalAdapter.replaceRoles(roles);
    }


    /**
     * Applies a saved goal to the picker: the role row is replaced by the reloaded one, and its
     * goal rows are removed and inserted again by count. For an edit with a positive goal id, a
     * matching goal under another role is first taken out of that role.
     */
    @Override
    public final void updateRoleGoalRecyclerAdapterForOperationType(long roleId, long goalId, String operationType, List<ListItem> subItems, Trip.Segment segment) {

        if (subItems != null && subItems.size() > 0 && operationType != null) {
            if ("GOAL_ADDED".equals(operationType) && subItems.get(0) != null) {
                int roleIndex = goalAdapter.findRoleIndex(roleId);
                if (roleIndex != -1) {
                    ListItem role = goalAdapter.roles.get(roleIndex);
                    int prevSize = role.getChildren().size();

                    goalAdapter.roles.set(roleIndex, subItems.get(0));
                    goalAdapter.removeGoals(roleIndex, prevSize);
                    goalAdapter.insertGoals(roleIndex, goalAdapter.roles.get(roleIndex).getChildren().size());
                    goalAdapter.refreshRole(roleIndex);
                    goalAdapter.scrollToGoal(roleId, goalId);
                }

            } else if ("GOAL_EDITED".equals(operationType) && subItems.get(0) != null) {
                int roleIndex = goalAdapter.findRoleIndex(roleId);
                if (roleIndex != -1) {

                    if (goalId > 0) {
                        // remove child as it may move to new parent
                        List<ListItem> roles = goalAdapter.roles;
                        // remove as it may be added elsewhere
                        boolean removed = false;
                        for (int i = 0; i < roles.size() && !removed; i++) {
                            ListItem oldRole = roles.get(i);
                            Trip<Trip.Segment> oldTrip = (Trip<Trip.Segment>) oldRole;
                            for (int j = 0; j < oldTrip.getChildren().size(); j++) {
                                // The target role is skipped and goals match on startMillis. A
                                // removed segment with duration 0 lowers adults and any other
                                // lowers children, and only the first match is taken out.
                                if (i == roleIndex || goalId != ((Trip.Segment) oldTrip.getChildren().get(j)).startMillis) continue;

                                // remove it from previous parent
                                Trip.Segment removedSegment = (Trip.Segment) ((Trip) goalAdapter.findHeaderForRole(oldRole).item).getSortedSegments().remove(j);
                                goalAdapter.removeGoal(i, j);
                                // update the counts
                                if (removedSegment.duration == 0) {
                                    oldTrip.adults--;
                                } else
                                    oldTrip.children--;

                                roles.set(i, oldTrip);
                                goalAdapter.refreshRole(i);
                                removed = true;
                                break;
                            }
                        }
                    }

                    ListItem role = goalAdapter.roles.get(roleIndex);
                    role.getDetails();
                    int prevSize = role.getChildren().size();

                    goalAdapter.roles.set(roleIndex, subItems.get(0));
                    goalAdapter.removeGoals(roleIndex, prevSize);
                    goalAdapter.insertGoals(roleIndex, goalAdapter.roles.get(roleIndex).getChildren().size());
                    goalAdapter.refreshRole(roleIndex);
                    goalAdapter.scrollToGoal(roleId, goalId);
                }
            }
        }
    }

    /**
     * Handles a SAVE_SUB_ITEM answer. The active placeholder row with subItemId is removed, and
     * for ACTION_ADDED the saved row with its new id takes that index and the pending count rises
     * by one; a checklist edit replaces the row in place. Then, unless saving for add-new, a
     * placeholder answer adds the next blank row, so placeholder -42 saved as 17 at index 0 leaves
     * row 17 just below a new blank row.
     */
    @Override
    public final void updateSubItemStatus(String operationType, long id, long subItemId, String subItemName, String subItemRank, boolean saveAndAddNew) {
        if (id > 0) {
            if ("TASK_TYPE_PROJECT".equals(actionTypeId) && projectAdapter.groups != null && projectAdapter.groups.size() > 0) {
                // find current editable item and remove it
                int index = projectAdapter.findPositionById(subItemId);
                if (index != -1 && projectAdapter.groups.get(index) instanceof Tour) {
                    if (((Tour) projectAdapter.groups.get(index)).active) {
                        projectAdapter.groups.remove(index);
                        projectAdapter.setAllItems(projectAdapter.groups);
                        projectAdapter.notifyItemDeleted(index);
                    }
                }

                Tour child = new Tour();
                child.id = subItemId;
                child.label = subItemName;
                child.code = subItemRank;
                child.active = false;
                if ("ACTION_ADDED".equals(operationType)) {
                    child.id = id;
                    projectAdapter.groups.add(index, child);
                    projectAdapter.setAllItems(projectAdapter.groups);
                    projectAdapter.notifyItemAdded(index);
                    if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                        actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                    }
                }
            } else if ("TASK_TYPE_CHECKLIST".equals(actionTypeId)) {

                if (checklistAdapter.groups != null && checklistAdapter.groups.size() > 0) {
                    int index = checklistAdapter.indexOfTask(subItemId);
                    if (index != -1 && checklistAdapter.groups.get(index) instanceof Tour) {
                        if (((Tour) checklistAdapter.groups.get(index)).active) {
                            checklistAdapter.groups.remove(index);
                            checklistAdapter.setItems(checklistAdapter.groups);
                            checklistAdapter.notifyItemDeleted(index);
                        }
                    }
                    // add new item
                    Tour child = new Tour();
                    child.id = subItemId;
                    child.label = subItemName;
                    child.code = subItemRank;
                    child.active = false;
                    if ("ACTION_ADDED".equals(operationType)) {
                        child.id = id;
                        checklistAdapter.groups.add(index, child);
                        checklistAdapter.setItems(checklistAdapter.groups);
                        checklistAdapter.notifyItemAdded(index);
                        if (checklistCountText.getText() != null && actionCountChip != null && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {
                            actionCountChip.setText(String.valueOf(Integer.valueOf(actionCountChip.getText().toString()) + 1));
                        }
                    } else if ("ACTION_EDITED".equals(operationType)) {
                        checklistAdapter.groups.set(index, child);
                        checklistAdapter.setItems(checklistAdapter.groups);
                        checklistAdapter.refreshItem(index);
                    }
                }
            }
        }

        if (subItemId <= 0 && !saveAndAddNew) {
            addNewSubItem();
        }
    }

    /**
     * Toggles a goal as favourite from the picker: stops 1 appends it to the favourites header at
     * index 0, and 0 removes it from there. Goal ids of 0 or below are ignored.
     */
    @Override
    public final void onProgressUpdate(long roleID, long goalId, int stops) {
        if (goalId > 0) {
            int roleIndex = goalAdapter.findRoleIndex(roleID);
            int childIndex = goalAdapter.findGoalIndex(roleIndex, goalId);
            Trip.Segment segment = (Trip.Segment) goalAdapter.roles.get(roleIndex).getChildren().get(childIndex);
            if (segment != null) {
                ListItem header = goalAdapter.roles.get(0);
                segment.stops = stops;
                String code = segment.code;
                // The code is saved without the suggestion and training labels, as the
                // MARK_FAVOURITE name further down.
                segment.code = code.replace(getString(R.string.suggestion_text_label), "").replace(getString(R.string.training_text_label), "").trim();
                if (header instanceof Trip && ((Trip) header).id == -1) {
                    if (stops == 1) {
                        int position = ((Trip) header).getSortedSegments().size();
                        ((Trip) header).getSortedSegments().add(position, segment);
                        goalAdapter.insertGoal(0, position);
                        goalAdapter.refreshRole(0);
                    } else if (stops == 0) {
                        int index = goalAdapter.findGoalIndex(0, goalId);
                        if (index != -1) {
                            ((Trip) header).getSortedSegments().remove(index);
                            goalAdapter.removeGoal(0, index);
                            goalAdapter.updateGoal(roleIndex, childIndex);
                            goalAdapter.refreshRole(0);
                        }
                    }
                }

                AsyncTask<GoalItem, String, GoalItem> saveTask = new GoalSaveTask(this.getActivity(), false, null);
                GoalItem goalItem = new GoalItem();
                goalItem.goalId = goalId;
                goalItem.name = segment.code;
                goalItem.favourite = stops;
                goalItem.action = "MARK_FAVOURITE";
                saveTask.execute(goalItem);
            }
        }
    }


    /**
     * The empty overrides that follow satisfy the implemented view interfaces and have no effect
     * on this sheet.
     */
    @Override
    public final void mergeAndUploadDatabase(SyncPayload payload, String filename) {

    }

    @Override
    public final void populateActiveGoalsMap(GoalItem goal) {

    }

    /**
     * Shows the done history, loaded in onCreateView, as HTML.
     */
    @Override
    public final void showActionDoneEvents(long actionId, String timeIntervalMsg) {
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
    public final void updateActionTimeblockViewModels(List<Long> ids, String table, List<ListItem> items, int availableXp, int desiredXp, int selectedXp) {

    }

    @Override
    public final void showTimeblockAppConfigServiceResults(String fileName, String resultMessage, String countryCode, String title, String startDate, int duration, boolean isLocked, boolean isDaily, boolean isReminder, boolean isTimerRunning, boolean isEnabled, String uuid, int id, long elapsedSeconds, String formattedTime, String colorCode, String label, BackupArchive archive){

    }

        /**
         * Opens AddGoalFragment for a new goal (goalId 0), with templateId and templateType joined
         * by the separator as roleDetails.
         */
        @Override
        public final void onStatus(long templateId, String templateType) {
            Bundle bundle = new Bundle();
            bundle.putLong("goalId", 0L);
            bundle.putString("roleDetails", String.valueOf(templateId).concat("#@708090123").concat(templateType));
            AddGoalFragment addGoals = new AddGoalFragment();
            addGoals.setArguments(bundle);
            addGoals.show(this.getActivity().getSupportFragmentManager(),"AddGoalFragment");
        }

    @Override
    public final void showUpdateTimeblockResults(String imageHash, int hashCode2, long isTimerRunning) {

    }

    /**
     * Handles the delete validation. When isDoneAction is true the row is hidden at once and a
     * snackbar offers a stop action; storage deletion runs only when the snackbar is dismissed by
     * timeout, manual dismissal or a following snackbar (events 2, 3 and 4), and a swipe (0) or
     * the stop action (1) skips it. When false, a warning is shown.
     */
    @Override
    public final void validateActionCompletion(final int actionPosition, final long actionId, final boolean isDoneAction, final String taskSubType) {
        if (isDoneAction) {
            // Capture reference to deleted item
            final Tour deletedAction;
            final int deletedTaskPosition;
            if("TASK_TYPE_CHECKLIST".equals(taskSubType)) {

                deletedTaskPosition = checklistAdapter.indexOfTask(actionId);
                deletedAction = (Tour) checklistAdapter.groups.get(deletedTaskPosition);
            }else{

             deletedTaskPosition = projectAdapter.findPositionById(actionId);
             deletedAction = (Tour) projectAdapter.groups.get(deletedTaskPosition);
            }

            // Items with a negative score cannot be deleted. The alert is shown before
            // anything is hidden or counted, so the list and counters stay as they were.
            if(null != deletedAction && deletedAction.score < 0){
                final String title = getString(R.string.task_view_title);
                final String msg = getString(R.string.goal_removal_failed_training_goal_text);
                showAlertDialog(title, msg);
                return;
            }
            // hide action from list
            removeItemById(actionId);

            final boolean isCheckListTask;
            if(null != deletedAction) {
                // A done row (rank 1) lowers the done count and any other row lowers the pending
                // count; the stop action raises the same count again.
                isCheckListTask = deletedAction.rank == 1;
            }else{
                isCheckListTask = false;
            }
            // update the project count
            if(null != checklistCountText.getText() && null != actionCountChip && !checklistCountText.getText().toString().isEmpty() && !actionCountChip.getText().toString().isEmpty()) {

                        if (isCheckListTask) {
                            int updatedCount = Integer.valueOf(checklistCountText.getText().toString());
                            checklistCountText.setText(String.valueOf(updatedCount - 1));
                        } else {
                            int updatedCount = Integer.valueOf(actionCountChip.getText().toString());
                            actionCountChip.setText(String.valueOf(updatedCount - 1));
                        }

                    }

                    // offer undo before the action is deleted
            String msg = getString(R.string.sub_item_deleting_msg);
            // The snackbar is anchored to the form layout and kept in the snackbar field.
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
                                // The stop action puts the held row back at its old index and
                                // scrolls to it.
                                checklistAdapter.groups.add(deletedTaskPosition, deletedAction);
                                checklistAdapter.setItems(checklistAdapter.groups);
                                checklistAdapter.notifyItemAdded(deletedTaskPosition);
                            }else{
                                projectAdapter.groups.add(deletedTaskPosition, deletedAction);
                                projectAdapter.setAllItems(projectAdapter.groups);
                                projectAdapter.notifyItemAdded(deletedTaskPosition);
                            }
                            recyclerView.scrollToPosition(deletedTaskPosition);
                        }
                    }
            ).setActionTextColor(getResources().getColor(R.color.green))
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public final void onDismissed(Snackbar transientBottomBar, int event) {


                            if(event == 2 || event == 4 || event == 3) {
                                // this task is executed when snackbar is hidden
                                if (null != deletedAction && null != getActivity() && !getActivity().isDestroyed()) {

                                    AsyncTask<Task2, String, Task2> task = new DeleteActionTask(getActivity(), null);
                                    Task2 request = new Task2();
                                    String taskKey = "DELETE_ACTION_BY_ID";
                                    request.key = taskKey;
                                    request.elapsedMillis = actionId;
                                    // The request carries the removed row's label as its
                                    // description.
                                    request.description = deletedAction != null ? deletedAction.label : nameInput.getText().toString();
                                    //execute delete task
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
                                }


                            }


                            super.onDismissed(transientBottomBar, event);
                        }
                    });

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            ViewGroup contentLayout = (ViewGroup) layout.findViewById(R.id.snackbar_text).getParent();
            // A spinner is placed at the front of the snackbar's text row.
            ProgressBar progressBar = new ProgressBar(getActivity());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                progressBar.setForegroundGravity(Gravity.CENTER_VERTICAL);
            }
            contentLayout.addView(progressBar,0);
            snackbar.show();
        }else
        {

            final String title = getString(R.string.task_view_title);
            final String msg = getString(R.string.task_delete_warning_msg);
            showAlertDialog(title, msg);
        }
    }

    /**
     * Returning false keeps the picker sheet open with the error it was given.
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
    public final void onItemSelected2(View view, String timeIntervalMsg) {
    }

    /**
     * Validates a picker's selection and writes it to the form through showSelectedValues. Role
     * needs goal, schedule and time block need each other, repeat needs time block, and reminder
     * day and time need each other; a missing half shows an error on the sheet and returns false.
     * On success a visible sheet is dismissed and true is returned.
     */
    public final boolean applySheetSelection(final BaseModelBottomSheet bottomSheet, Map<String, List<ScheduleParam>> data) {

        if(bottomSheet instanceof RoleGoalModelBottomSheet) {

            // A role alone is refused, a goal alone is accepted, and with both the goals are
            // appended to the role list.
            List<ScheduleParam> selectedRoleResults = data.get("ROLE");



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
            if (null == selectedRoleResults || selectedRoleResults.isEmpty() || null == roleGoalText.getText() || roleGoalText.getText().toString().isEmpty()) {
                roleGoalText.setText(getString(R.string.role_and_goal_label));
            }
        }else if(bottomSheet instanceof ScheduleModelBottomSheet || bottomSheet instanceof ScheduleRepeatsModelBottomSheet) {

            List<ScheduleParam> selectedScheduleResults = data.get("SCHEDULE_TYPE");
            List<ScheduleParam> selectedTimeBlockResults = null;

            // A SCHEDULE_TYPE entry switches the form to a one-off schedule. Otherwise
            // REPEAT_TYPE, alone or keyed together with REPEAT_UNTIL, switches it to a repeat rule
            // and sets SHOW_REPEATS.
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
            // Any key containing TIME_BLOCK supplies the block. Text after the separator is the
            // block id stored on scheduleIcon, and the entries' types are cut back to TIME_BLOCK;
            // for example a key of TIME_BLOCK and u1 joined by the separator gives block id u1.
            for(String key : data.keySet()){
                if(null != key && key.contains("TIME_BLOCK")){
                    // the timeblock key may carry the block uuid after the separator
                    if(key.contains("#@708090123")) {
                        String[] keys = key.split("#@708090123");
                        blockUuid = keys.length >= 2 ? keys[1] : null;
                    }
                    selectedTimeBlockResults = data.get(key);
                    for (ScheduleParam param : selectedTimeBlockResults){
                        if(param.type.contains("TIME_BLOCK")){
                            param.type = "TIME_BLOCK";
                        }
                    }
                }
            }
            if(null != selectedTimeBlockResults) {
                data.put("TIME_BLOCK", selectedTimeBlockResults);
                scheduleIcon.setTag(R.id.ID, blockUuid);
            }
            // Interval reminders are measured from the block start, so with no block id any
            // interval reminder is cleared and the reminder row reset to its placeholder.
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

            // An empty result restores the placeholder, narrows the section to 45% and shows the
            // repeats row again; a filled one widens the schedule to full width and hides the
            // repeats row.
            showSelectedValues(bottomSheet, scheduleText, selectedScheduleResults);
            if (null == selectedScheduleResults || selectedScheduleResults.isEmpty() || null == scheduleText.getText() || scheduleText.getText().toString().isEmpty()) {
                scheduleText.setText(getString(R.string.schedule_label));
                scheduleText.setTextColor(getResources().getColor(R.color.item_separator_darker));
                scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.item_separator_darker));
                    /*animate width change*/

                    LayoutTransition transition = scheduleLayout.getLayoutTransition();
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                    scheduleLayout.setLayoutTransition(transition);
                    ConstraintLayout.LayoutParams layoutParams = ((ConstraintLayout.LayoutParams)scheduleLayout.getLayoutParams());
                    layoutParams.matchConstraintPercentWidth = (float) 0.45;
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
                    layoutParams.matchConstraintPercentWidth = (float) 1;
                    scheduleLayout.requestLayout();

                repeatsRow.setVisibility(View.GONE);

            }
        }else if(bottomSheet instanceof RepeatModelBottomSheet) {

            // Repeat entries may come under REPEAT_TYPE or under the key that joins REPEAT_TYPE
            // and REPEAT_UNTIL.
            List<ScheduleParam> selectedRepeatResults = data.get("REPEAT_TYPE");
            String repeatUntilKey = "REPEAT_TYPE".concat("#@708090123").concat("REPEAT_UNTIL");
            if(null == selectedRepeatResults){
                selectedRepeatResults = data.get(repeatUntilKey); // check if result contains repeatUntil params
            }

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

            // A reminder day needs a time and the reverse; when no day is given, an interval
            // reminder entry is used instead.
            List<ScheduleParam> selectedReminderResults = data.get("REMINDER_TYPE");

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

        // Reached only after validation passed; a sheet that is not visible is left alone.
        if(null != bottomSheet && bottomSheet.isVisible()){
            bottomSheet.dismiss();
        }

        return true;
    }
}
