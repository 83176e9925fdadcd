package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.components.DynamicWidthSpinner;
import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.TimeblockView;
import app.model2.Tour;
import app.calendar.ActivityResultListener;
import app.calendar.CalendarActions;
import app.calendar.PlaybackCallbacks;
import app.actions.list.ActionTypeSpinnerAdapter;
import app.actions.list.BaseActionAdapter;
import app.actions.list.ChecklistAdapter;
import app.actions.list.TaskAdapter;
import app.model.GoalItem;
import requests.Task;
import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.schedule.ScheduleParam;
import app.actions.rows.SectionItem;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.tasks.GoalLoadTask;
import app.bootstrap.AppUtils;
import utils.TextStyles;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom sheet that lists action rows through either projectAdapter or checklistAdapter. Wherever
 * both are non-null, the drag, swipe and click handlers use projectAdapter and never touch
 * checklistAdapter.
 */
public class AddActionFragment extends BottomSheetDialogFragment implements TimeblockView, ActionCallbacks, GoalView,
        CalendarActions, DelayedShimmerLayout.ShimmerListener, PlaybackCallbacks,
        BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {

    public final ArrayList pendingItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public ChecklistAdapter checklistAdapter;
    public TaskAdapter projectAdapter;
    public final ArrayList actionIds = new ArrayList<>();
    public Calendar selectedDate;
    public TextInputEditText nameInput;
    public String actionTypeId;
    public String initialType;
    public DynamicWidthSpinner actionTypeSpinner;
    public ActionTypeSpinnerAdapter spinnerAdapter;
    public boolean playSound = true;
    public boolean changed = false;
    public MaterialCardView nameCard;
    public MaterialCardView dateCard;
    public AppCompatImageView checkIcon;
    public ConstraintLayout actionNotesView;
    public MaterialTextView scheduleText;
    public MaterialTextView repeatsText;
    public MaterialTextView reminderText;
    public AppCompatImageView scheduleIcon;
    public LinearLayout scheduleLayout;
    public LinearLayout repeatsRow;
    public TextInputEditText titleInput;
    public ActivityResultListener resultListener;
    public Calendar pendingDate;

    /**
     * @param tag      id of the tapped row button
     * @param position adapter position of the row
     */
    @Override
    public final void onTagClick(String tag, int position) {
        // EDIT opens a new instance of this sheet for the row's action. If the row is not an
        // ActionRow or has no item, the arguments stay empty.
        if (tag != null && tag.equals("EDIT_ACTION_BUTTON_ID")) {
            final Bundle args = new Bundle();
            final Object item = projectAdapter.getItem(position);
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
            final Object item = projectAdapter.getItem(position);
            if (item instanceof ActionRow) {
                final Tour t = ((Tour) ((ActionRow) item).item);
                if (t != null) {
                    // DELETE does not remove anything here. It sends a
                    // VALIDATE_FOR_ACTION_COMPLETION load request whose result comes back through
                    // this fragment's callbacks.
                    final Task request = new Task();
                    request.actionId = t.id;
                    request.position = position;
                    request.type = "TASK_TYPE_PROJECT";
                    request.operation = "VALIDATE_FOR_ACTION_COMPLETION";
                    new ActionLoadTask(getActivity(), false, this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task[]{request});
                }
            }
        }
    }

    /**
     * Selects the given action type in the spinner.
     */
    public final void selectTaskType(final String type) {
        // Both ids are set even if no spinner entry matches.
        actionTypeId = type;
        initialType = type;
        for (int i = 0; i < actionTypeSpinner.getCount(); i++) {
            // The match ignores case and the first match wins. A null type leaves the selection
            // unchanged.
            if (type != null && type.equalsIgnoreCase(spinnerAdapter.types[i])) {
                actionTypeSpinner.setSelection(i);
                break;
            }
        }
    }

    public final void showSelectedValues(final BaseModelBottomSheet sheet, final MaterialTextView targetTextField, final List<ScheduleParam> list) {
        if (list != null && !list.isEmpty()) {
            String vals = "";
            String keys = "";
            String txt = "";
            for (int i = 0; i < list.size(); i++) {
                final String t = list.get(i).label;
                // Entries with a null label are skipped entirely.
                if (targetTextField != null && t != null) {
                    // An entry with an empty label or value "-1" discards everything gathered
                    // before it.
                    if ((!t.isEmpty()) && (!"-1".equals(list.get(i).value))) {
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
                            final boolean isRepeatSheet = sheet instanceof RepeatModelBottomSheet;
                            if (isRepeatSheet || sheet instanceof ScheduleRepeatsModelBottomSheet) {
                                // A TYPE tag on scheduleIcon turns sound off once a second label
                                // is added on a repeat sheet.
                                if (scheduleIcon.getTag(R.id.TYPE) != null) {
                                    playSound = false;
                                }
                                // From the second label on, the short chip wording is swapped for
                                // the full repeats wording in the text built so far.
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
                        // Clearing the schedule icon tags also makes a later schedule tap open the
                        // picker without repeats.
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
            // The separators can carry font markup, so the text goes through Html.fromHtml rather
            // than plain setText.
            targetTextField.setText(Html.fromHtml(txt));
            // Tapping the field reopens the same kind of sheet through onSheetItemClick.
            targetTextField.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    AddActionFragment.onSheetItemClick(AddActionFragment.this, sheet, view);
                }
            });
        } else {
            // For a null or empty list, only the ID tag is cleared. The TYPE tag and the text keep
            // their old values.
            targetTextField.setTag(R.id.ID, null);
            if (sheet instanceof ScheduleRepeatsModelBottomSheet) {
                scheduleIcon.setTag(R.id.ID, null);
                scheduleIcon.setTag(R.id.TYPE, null);
            }
        }
    }

    /**
     * Mode 0 locks the schedule and repeats rows: it removes their listeners, tints them grey and
     * shows checkIcon. Any other mode restores them.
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
            // Clears the grey tint that mode 0 left on the row.
            scheduleLayout.setBackgroundTintList(null);
            scheduleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String repeatType = (String) AddActionFragment.this.scheduleIcon.getTag(R.id.TYPE);
                    // The picker opens with repeats only when the icon's TYPE tag is
                    // "SHOW_REPEATS".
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
     * When enabled with a blank title, focus moves to the title and the keyboard is kept visible.
     * Otherwise the keyboard is kept hidden.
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
                // Hides the keyboard for whatever view holds focus, then again for the title
                // field.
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
     * A swipe toggles completion: alert 0 marks the action done and alert 1 marks it undone. Other
     * alert values and non-action rows are ignored.
     */
    @Override
    public final void onItemSwiped(final int position) {
        Object item = projectAdapter.getItem(position);
        if (item == null || !(item instanceof ActionRow)) {
            return;
        }
        final Tour action = (Tour) ((ActionRow) item).item;
        if (action != null && action.alert == 0) {
            final Task request = new Task();
            request.actionId = action.id;
            request.position = position;
            request.type = "TASK_TYPE_PROJECT";
            request.operation = "MARK_ACTION_DONE";
            // No undo offer for swipe toggles. The saved change is tied to the date currently
            // shown.
            request.showUndo = false;
            request.date = selectedDate;
            new ActionSaveTask(getActivity(), false, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task[]{request});
        } else if (action != null && action.alert == 1) {
            final Task request = new Task();
            request.position = position;
            request.actionId = action.id;
            request.type = "TASK_TYPE_PROJECT";
            request.operation = "MARK_ACTION_UNDONE";
            request.showUndo = false;
            request.date = selectedDate;
            new ActionSaveTask(getActivity(), false, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task[]{request});
        }
    }

    /**
     * @param draggedFrom index of dragged item
     * @param draggedTo   index the item is dragged to
     * @return true/false if item Move Allowed
     */
    @Override
    public final boolean onItemLongClick(RecyclerView parent, int draggedFrom, int draggedTo) {
        // Decides whether a drag may continue. Section headers never move, and an action row may
        // only pass over action rows or section headers. With negative positions or no adapter,
        // the drag is allowed.
        if (draggedFrom >= 0 && draggedTo >= 0) {
            if (projectAdapter != null) {
                final Object draggedItem = projectAdapter.getItem(draggedFrom);
                final Object draggedItem2 = projectAdapter.getItem(draggedTo);
                if (draggedItem instanceof ActionRow) {
                    if (!(draggedItem2 instanceof ActionRow) && !(draggedItem2 instanceof SectionItem)) {
                        return false;
                    }
                } else if (draggedItem instanceof SectionItem) {
                    return false;
                }
                // Type checks pass, so the adapter's own rule has the final say.
                return projectAdapter.canMoveItem(draggedFrom, draggedTo);
            }
            // Reached only when projectAdapter is null.
            if (checklistAdapter != null) {
                final Object draggedItem = checklistAdapter.getItem(draggedFrom);
                final Object draggedItem2 = checklistAdapter.getItem(draggedTo);
                if (draggedItem instanceof ActionRow) {
                    if (!(draggedItem2 instanceof ActionRow) && !(draggedItem2 instanceof SectionItem)) {
                        return false;
                    }
                } else if (draggedItem instanceof SectionItem) {
                    return false;
                }
                return checklistAdapter.canMoveItem(draggedFrom, draggedTo);
            }
        }
        return true;
    }

    @Override
    public final void onPageChanged(int page) {
        RecyclerView.ViewHolder pageVh = recyclerView.findViewHolderForAdapterPosition(page);
        if (pageVh instanceof ActionViewHolder) {
            MaterialTextView pageTxtView = pageVh.itemView.findViewById(R.id.actionNameView);
            // The strike-through is cleared only when the ACTION_ACTIVE tag parses to 1. A tag
            // that is not numeric would throw here.
            if (pageTxtView != null && pageTxtView.getTag(R.id.ACTION_ACTIVE) != null && Integer.valueOf(pageTxtView.getTag(R.id.ACTION_ACTIVE).toString()) == 1) {
                TextStyles.clearStrikeThrough(pageTxtView, getResources());
            }
        }
    }

    /**
     * Handles a finished drag from draggedFromPosition to swappedWithPosition. It returns false
     * when a plain action row is dropped on something other than an action row or section, or when
     * anything is dropped on a section header. Otherwise, including for negative positions, it
     * returns true.
     */
    @Override
    public final boolean onItemClick(RecyclerView parent, int draggedFromPosition, int swappedWithPosition) {
        if (draggedFromPosition >= 0 && swappedWithPosition >= 0) {
            final Object draggedItem2;
            if (projectAdapter != null) {
                draggedItem2 = projectAdapter.getItem(swappedWithPosition);
            } else {
                draggedItem2 = checklistAdapter.getItem(swappedWithPosition);
            }
            final Object draggedItem;
            if (projectAdapter != null) {
                draggedItem = projectAdapter.getItem(draggedFromPosition);
            } else {
                draggedItem = checklistAdapter.getItem(draggedFromPosition);
            }
            if (draggedItem2 instanceof ActionRow) {
                if (draggedItem instanceof ActionRow) {
                    // This index is looked up from the id of the row at swappedWithPosition, not
                    // from the dragged row.
                    int draggedFromId;
                    if (projectAdapter != null) {
                        draggedFromId = projectAdapter.findPositionById(((Tour) ((ActionRow) draggedItem2).item).id);
                    } else {
                        draggedFromId = checklistAdapter.indexOfTask(((Tour) ((ActionRow) draggedItem2).item).id);
                    }
                    BaseActionAdapter adapter;
                    if (swappedWithPosition < draggedFromPosition) {
                        adapter = projectAdapter != null ? projectAdapter : checklistAdapter;
                        // The list entry moves by the same distance as the drag. For example, with
                        // a drag from 5 to 2 and draggedFromId 7, the call is moveListItem(7, 4,
                        // items).
                        AppUtils.moveListItem(draggedFromId, draggedFromId - (draggedFromPosition - swappedWithPosition), adapter.items);
                        // swap priorities of neighbouring rows, skipping section headers
                        int next;
                        // Walks upward from the target to the source and swaps priorities pair by
                        // pair. With priorities 10, 20, 30, 40 at positions 2 to 5 and no
                        // sections, the swaps (2,3), (3,4) and (4,5) leave 20, 30, 40, 10.
                        for (int i = swappedWithPosition; i < draggedFromPosition; i = next) {
                            next = i + 1;
                            int idx1;
                            if (projectAdapter != null) {
                                // A section header at i is stepped over. A header right after i
                                // makes the partner the row after that header.
                                if (projectAdapter.getItem(i) instanceof SectionItem) {
                                    i = next;
                                }
                                if (!(projectAdapter.getItem(next) instanceof SectionItem)) {
                                    idx1 = next;
                                } else {
                                    idx1 = next + 1;
                                }
                            } else {
                                if (checklistAdapter.getItem(i) instanceof SectionItem) {
                                    i = next;
                                }
                                if (!(checklistAdapter.getItem(next) instanceof SectionItem)) {
                                    idx1 = next;
                                } else {
                                    idx1 = next + 1;
                                }
                            }
                            int idx2 = i;
                            // A pair is skipped only when neither adapter holds both items. The
                            // casts below assume both items are ActionRow.
                            if ((projectAdapter == null || projectAdapter.getItem(idx1) == null || projectAdapter.getItem(idx2) == null)
                                    && (checklistAdapter == null || checklistAdapter.getItem(idx1) == null || checklistAdapter.getItem(idx2) == null)) {
                                continue;
                            }
                            ActionRow actionRow1;
                            ActionRow actionRow2;
                            if (projectAdapter != null) {
                                actionRow1 = (ActionRow) projectAdapter.getItem(idx2);
                                actionRow2 = (ActionRow) projectAdapter.getItem(idx1);
                            } else {
                                actionRow1 = (ActionRow) checklistAdapter.getItem(idx2);
                                actionRow2 = (ActionRow) checklistAdapter.getItem(idx1);
                            }
                            Tour action1 = (Tour) actionRow1.item;
                            Tour action2 = (Tour) actionRow2.item;
                            final int p1 = action1.priority;
                            final int p2 = action2.priority;
                            // Equal priorities need no swap and no save.
                            if (p1 != p2) {
                                action1.priority = p2;
                                action2.priority = p1;
                                final Task request = new Task();
                                request.actionId = action1.id;
                                request.otherActionId = action2.id;
                                request.operation = "UPDATE_DRAG_POSITIONS";
                                // execute() queues on AsyncTask's serial executor, so the pair
                                // updates are saved in the order they are issued. The load tasks
                                // elsewhere use the thread pool instead.
                                new ActionSaveTask(getActivity(), false, null)
                                        .execute(new Task[]{request});
                            }
                        }
                    } else {
                        adapter = projectAdapter != null ? projectAdapter : checklistAdapter;
                        // This mirrors the upward case. For a drag from 2 to 5 with draggedFromId
                        // 4, the call is moveListItem(4, 7, items).
                        AppUtils.moveListItem(draggedFromId, swappedWithPosition - draggedFromPosition + draggedFromId, adapter.items);
                        // swap priorities of neighbouring rows, skipping section headers
                        int previous;
                        // Walks downward from the target to the source and swaps each adjacent
                        // pair. A header at i is stepped over, and a header just before i makes
                        // the partner the row before that header.
                        for (int i = swappedWithPosition; i > draggedFromPosition; i = previous) {
                            previous = i - 1;
                            int i1;
                            if (projectAdapter != null) {
                                if (projectAdapter.getItem(i) instanceof SectionItem) {
                                    i = previous;
                                }
                                if (!(projectAdapter.getItem(previous) instanceof SectionItem)) {
                                    i1 = previous;
                                } else {
                                    i1 = previous - 1;
                                }
                            } else {
                                if (checklistAdapter.getItem(i) instanceof SectionItem) {
                                    i = previous;
                                }
                                if (!(checklistAdapter.getItem(previous) instanceof SectionItem)) {
                                    i1 = previous;
                                } else {
                                    i1 = previous - 1;
                                }
                            }
                            final int i2 = i;
                            if ((projectAdapter == null || projectAdapter.getItem(i1) == null || projectAdapter.getItem(i2) == null)
                                    && (checklistAdapter == null || checklistAdapter.getItem(i1) == null || checklistAdapter.getItem(i2) == null)) {
                                continue;
                            }
                            ActionRow actionRow1;
                            ActionRow actionRow2;
                            if (projectAdapter != null) {
                                actionRow1 = (ActionRow) projectAdapter.getItem(i2);
                                actionRow2 = (ActionRow) projectAdapter.getItem(i1);
                            } else {
                                actionRow1 = (ActionRow) checklistAdapter.getItem(i2);
                                actionRow2 = (ActionRow) checklistAdapter.getItem(i1);
                            }
                            Tour toActionId = (Tour) actionRow1.item;
                            Tour replacedWithActionId = (Tour) actionRow2.item;
                            final int p1 = toActionId.priority;
                            final int p2 = replacedWithActionId.priority;
                            if (p1 != p2) {
                                toActionId.priority = p2;
                                replacedWithActionId.priority = p1;
                                final Task request = new Task();
                                request.actionId = toActionId.id;
                                request.otherActionId = replacedWithActionId.id;
                                request.operation = "UPDATE_DRAG_POSITIONS";
                                new ActionSaveTask(getActivity(), false, null)
                                        .execute(new Task[]{request});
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

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request 8 returns from the action editor. The overview is reloaded only for project-type
        // sheets and only when the action is already listed.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getLongExtra("ACTION_SAVED_FLAG", 0L) > 0L) {
                    long actionId = intent.getLongExtra("actionId", -1L);
                    if (actionId >= 0L && "TASK_TYPE_PROJECT".equals(actionTypeId)) {
                        if (projectAdapter.findPositionById(actionId) != -1) {
                            final Task request = new Task();
                            request.actionId = actionId;
                            request.type = "ACTION_EDITED";
                            request.operation = "LOAD_ACTION_OVERVIEW_BY_ID";
                            new ActionLoadTask(getActivity(), false, this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task[]{request});
                        }
                    }
                }
                // The default differs from the saved check, but both flags must be positive to
                // act.
                if (intent != null && intent.getLongExtra("ACTION_REMOVED_FLAG", -1L) > 0L) {
                    final long removedActionId = intent.getLongExtra("actionId", -1L);
                    removeItemById(removedActionId);
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getLongExtra("GOAL_SAVED_FLAG", 0L) > 0L) {
                    // Bulk results fall back to ids 0 and load as GOAL_EDITED. Single results fall
                    // back to -1 and load as GOAL_ADDED.
                    if (intent.getBooleanExtra("BULK_OPERATION", false)) {
                        final GoalItem goalRequest = new GoalItem();
                        goalRequest.roleId = intent.getLongExtra("roleId", 0L);
                        goalRequest.goalId = intent.getLongExtra("goalId", 0L);
                        goalRequest.operation = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                        goalRequest.event = "GOAL_EDITED";
                        new GoalLoadTask(getActivity(), true, this)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalRequest});
                    } else {
                        long roleId = intent.getLongExtra("roleId", -1L);
                        long goalId = intent.getLongExtra("goalId", -1L);
                        final GoalItem goalRequest = new GoalItem();
                        goalRequest.roleId = roleId;
                        goalRequest.goalId = goalId;
                        goalRequest.operation = "LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID";
                        goalRequest.event = "GOAL_ADDED";
                        new GoalLoadTask(getActivity(), true, this)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goalRequest});
                    }
                }
            }
        }
        // Every request code is still passed to the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActivityResultListener. Attaching to any other context
        // throws.
        if (context instanceof ActivityResultListener) {
            this.resultListener = (ActivityResultListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BottomSheetFragmentListner");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme mode and sheet style must be set before super.onCreate, so the dialog is built
        // with them.
        AppUtils.applyThemeMode();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialog);
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its fields, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Resizes the sheet's window so the inputs stay above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }
}
