/*
 * Shows checklist entries backed by Tour objects in a RecyclerView, where each entry can be
 * ticked, renamed inline or deleted. Rows wrapped in ActionRow are split by the Tour's active
 * flag: inactive ones get view type 0 and a CheckListItemViewHolder, active ones get view type 1
 * and a SubItemViewHolder editor, and any other row falls through to the base adapter. Rows only
 * appear after ItemFilter copies a PENDING, COMPLETED or full selection of the source list into
 * groups and notifies the list. Edits leave through the CalendarActions callback: checkbox toggles
 * call onSelectionChanged, delete calls removeItem, and saving text calls onEventCreated with the
 * current taskId.
 */
package app.actions.list;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.CalendarActions;
import app.calendar.ItemActionCallbacks;
import app.model.Task2;
import app.model2.Tour;
import app.schedule.GoalStatsCallbacks;
import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;
import app.actions.holders.HeaderHolder;
import app.actions.rows.SectionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps two lists: items is the unfiltered source from setItems, and groups (from the base adapter)
 * is what is shown after ItemFilter runs.
 */
public final class ChecklistAdapter extends BaseActionAdapter<AdViewHolder, HeaderHolder, ActionViewHolder> implements Filterable {

    public final ArrayList items;
    public final CalendarActions callback;
    /**
     * Hidden when a sub item editor gains focus; may be null, and every use checks for that.
     */
    public final ConstraintLayout placeholderLayout;
    public final LayoutInflater inflater;
    public final RecyclerView recyclerView;

    /**
     * Hidden with a delay each time ItemFilter publishes results, whether or not the filter
     * produced a list.
     */
    public DelayedShimmerLayout shimmerLayout;
    /**
     * Copied into every holder when it is created and sent as the first argument of onEventCreated
     * when a row saves its text.
     */
    public long taskId;

    /**
     * items starts empty here, so callers must call setItems and then run the filter before any
     * row is shown.
     */
    public ChecklistAdapter(Context context, List<ListItem> modelList,  CalendarActions callback, long taskId, RecyclerView recyclerView, DelayedShimmerLayout shimmerLayout, ConstraintLayout placeholderLayout) {
        super(modelList, callback, false, 10, true);
        this.items = new ArrayList();
        modelList.clear();
        modelList.addAll(modelList);
        this.inflater = LayoutInflater.from(context);
        this.taskId = taskId;
        this.callback = callback;
        this.recyclerView = recyclerView;
        this.shimmerLayout = shimmerLayout;
        this.placeholderLayout = placeholderLayout;
    }

    @Override
    public final void bindAdsViewHolder(AdViewHolder holder, int position, Object item) {
        SectionItem section = (SectionItem) item;
    }

    @Override
    public final void bindActionViewHolder(HeaderHolder holder, int position, Object item) {
    }

    /**
     * Ad rows are bound from the AdItem fields, always with false as the last argument.
     */
    @Override
    public final void onBindCustomViewHolder(RecyclerView.ViewHolder holder, AdItem ad) {
        ((AdContentViewHolder)holder).bind(ad.title, ad.imageUrl, ad.clickUrl, ad.adUnit, ad.body, ad.hasCloseButton, false);
    }

    /**
     * Linear scan of groups that returns the position of the first Tour whose id matches, or -1
     * when none does; for groups with ids [7, 3, 9], indexOfTask(3) returns 1 and indexOfTask(5)
     * returns -1.
     */
    public final int indexOfTask(long id) {
        Iterator iterator = this.groups.iterator();
        int i = 0;

        int index;
        while(true) {
            if (iterator.hasNext()) {
                // Every element of groups must be a Tour, or this cast throws a
                // ClassCastException.
                Tour action = (Tour)iterator.next();
                if (action.id != id) {
                    ++i;
                    continue;
                }

                index = i;
                break;
            }

            index = -1;
            break;
        }

        return index;
    }

    /**
     * The cast relies on view type 0 holders being built by onCreateTimeblockViewHolder, which
     * always returns a CheckListItemViewHolder.
     */
    @Override
    public final void bindTimeblockViewHolder(ActionViewHolder holder, int position, ListItem item) {
        bindCheckListItem((CheckListItemViewHolder) holder, item);
    }

    /**
     * A null item leaves the holder as it was after unbind. The row id goes into the title's tag
     * so that saveItem and the focus listener can parse it back later, and rank 1 marks a
     * completed entry.
     */
    public final void bindCheckListItem(CheckListItemViewHolder holder, ListItem item) {
        long id;
        int rank;
        String label;

        if (item != null) {
            id = ((Tour) item).id;
            label = ((Tour) item).label;
            rank = ((Tour) item).rank;

            holder.checkBox.setVisibility(View.VISIBLE);
            if (label != null && !label.isEmpty()) {
                // The tag holds the id as a Long; readers turn it back into a number with toString
                // and Long.valueOf.
                holder.titleEdit.setTag(id);
                holder.titleEdit.setText(AppUtils.highlightSpecialLabels(label));
            } else {
                holder.titleEdit.setText("");
                holder.titleEdit.setTag(id);
            }

            // Puts the cursor after the last character so typing appends to the label; for "Buy
            // milk" the selection lands at 8.
            if (holder.titleEdit.getText() != null) {
                holder.titleEdit.setSelection(holder.titleEdit.getText().length());
            } else {
                holder.titleEdit.setSelection(0);
            }

            // the "ignorecheck" tag keeps the change listener from reporting this programmatic update
            if (rank == 1) {
                SwipeActionCallback.strikeThrough(holder.titleEdit, holder.itemView.getResources());
                holder.checkBox.setTag("ignorecheck");
                holder.checkBox.setChecked(true);
            } else {
                SwipeActionCallback.clearStrikeThrough(holder.titleEdit, holder.itemView.getResources());
                holder.checkBox.setTag("ignorecheck");
                holder.checkBox.setChecked(false);
            }

            // The empty tag lets the change listener report later user taps again, since it only
            // skips a null tag or "ignorecheck".
            holder.checkBox.setTag("");
        }
    }

    @Override
    public final void onItemsReset() {
    }

    @Override
    public final Object getItemAt(int position) {
        return super.getItemAt(position);
    }

    /**
     * Must match onCreateViewHolder and onBindViewHolder: an inactive Tour row is type 0, an
     * active one is type 1, and any other item keeps the base adapter's type, so a change here
     * needs the same change in both.
     */
    @Override
    public final int getItemViewType(int position) {
        Object item = super.getItem(position);
        if (item instanceof ActionRow && !((Tour)((ActionRow)item).item).active) {
            return 0;
        } else {
            return item instanceof ActionRow && ((Tour)((ActionRow)item).item).active ? 1 : super.getItemViewType(position);
        }
    }

    /**
     * Replaces only the source list. Nothing is shown until the filter runs and copies into groups.
     */
    public final void setItems(List<ListItem> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    /**
     * Updates the field for holders created from now on and pushes the new id into each holder
     * currently attached.
     */
    public final void setTaskId(long id) {
        this.taskId = id;

        for(int i = 0; i < this.getItemCount(); ++i) {
            // Positions without an attached holder return null, which fails both instanceof
            // checks, so those holders keep their old taskId.
            RecyclerView.ViewHolder tempHolder = this.recyclerView.findViewHolderForAdapterPosition(i);
            if (tempHolder instanceof CheckListItemViewHolder) {
                ((CheckListItemViewHolder)tempHolder).taskId = id;
            }

            if (tempHolder instanceof SubItemViewHolder) {
                ((SubItemViewHolder)tempHolder).taskId = id;
            }
        }

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = super.getItem(position);
        if (item instanceof ActionRow && !((Tour)((ActionRow)item).item).active) {
            CheckListItemViewHolder temp = (CheckListItemViewHolder)holder;
            // Clears the holder's previous state and rebind flag before binding the new row.
            temp.unbind();
            temp.needsRebind = false;
            this.bindTimeblockViewHolder(temp, position, ((ActionRow)item).item);
        } else if (item instanceof ActionRow && ((Tour)((ActionRow)item).item).active) {
            SubItemViewHolder temp = (SubItemViewHolder)holder;
            temp.unbind();
            temp.needsRebind = false;
            ListItem subItem = ((ActionRow)item).item;
            if (subItem != null) {
                long id = ((Tour) subItem).id;
                String label = ((Tour) subItem).label;
                int rank = ((Tour) subItem).rank;

                // Whitespace-only labels count as empty for the checkbox but not for the text
                // below, so a label of "  " hides the checkbox yet is still shown as text.
                if (label != null && !label.trim().isEmpty()) {
                    temp.checkBox.setVisibility(View.VISIBLE);
                } else {
                    temp.checkBox.setVisibility(View.GONE);
                }

                if (label != null && !label.isEmpty()) {
                    temp.titleEdit.setTag(id);
                    temp.titleEdit.setText(AppUtils.highlightSpecialLabels(label));
                } else {
                    temp.titleEdit.setText("");
                    temp.titleEdit.setTag(id);
                    // an empty sub item gets focus once it is laid out
                    temp.titleEdit.postDelayed(new FocusRunnable(temp), 100L);
                }

                // Same ignorecheck guard as bindCheckListItem, so binding a completed or open
                // entry does not call onSelectionChanged.
                if (rank == 1) {
                    SwipeActionCallback.strikeThrough(temp.titleEdit, temp.itemView.getResources());
                    temp.checkBox.setTag("ignorecheck");
                    temp.checkBox.setChecked(true);
                } else {
                    SwipeActionCallback.clearStrikeThrough(temp.titleEdit, temp.itemView.getResources());
                    temp.checkBox.setTag("ignorecheck");
                    temp.checkBox.setChecked(false);
                }

                // Re-enables change reports for the user's own taps on this checkbox.
                temp.checkBox.setTag("");
            }
        } else {
            super.onBindViewHolder(holder, position);
        }

    }

    /**
     * The generic callbacks are cast to CalendarActions, and the holder copies the adapter's
     * current taskId.
     */
    @Override
    public final CheckListItemViewHolder onCreateTimeblockViewHolder(ViewGroup parent, ItemActionCallbacks callback) {
        return new CheckListItemViewHolder((CalendarActions)callback, inflater.inflate(R.layout.checklist_tasks_recycle_view_items, parent, false), taskId);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 builds a checklist row and 1 an inline sub item editor from its own layout, matching
        // getItemViewType.
        if (viewType == 0) {
            return onCreateTimeblockViewHolder(parent, callback);
        } else if (viewType == 1) {
            CalendarActions callback = this.callback;
            return new SubItemViewHolder(callback, this.inflater.inflate(R.layout.sub_tasks_edittext_recycle_view_items, parent, false), this.taskId);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public final HeaderHolder onCreateActionViewHolder(ViewGroup parent, ItemActionCallbacks callback) {
        return null;
    }

    @Override
    public final Filter getFilter() {
        // Each call returns a fresh filter bound to this adapter; running it replaces groups with
        // a selection from items.
        return new ItemFilter(this);
    }

    @Override
    public final AdViewHolder onCreateAdsViewHolder(ViewGroup parent) {
        return new AdViewHolder(this.inflater.inflate(R.layout.ads_items, parent, false));
    }

    /**
     * Row for one checklist entry with a checkbox, a delete button and an editable title; the goal
     * stats methods below are left empty.
     */
    public final class CheckListItemViewHolder extends ActionViewHolder implements GoalStatsCallbacks {

        public MaterialCheckBox checkBox;
        public AppCompatImageView deleteButton;
        public TextInputEditText titleEdit;
        public CalendarActions callback;
        public long taskId;

        public CheckListItemViewHolder(CalendarActions callback, View itemView, long taskId) {
            super(itemView);
            MaterialCardView cardView = itemView.findViewById(R.id.subItemListView);
            titleEdit = itemView.findViewById(R.id.subItemTitle);
            deleteButton = itemView.findViewById(R.id.deleteCheckListItemBtn);
            checkBox = itemView.findViewById(R.id.checkListCompleteButton);
            this.taskId = taskId;
            this.callback  = callback;

            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Reports only when the tag is non-null and not "ignorecheck", using the adapter
                // position at the time of the change.
                if ( checkBox.getTag() != null && !checkBox.getTag().equals("ignorecheck")) callback.onSelectionChanged(isChecked, getAdapterPosition());
            });

            // The adapter position is read at click time, so the row's current position is passed
            // to removeItem.
            deleteButton.setOnClickListener(v -> callback.removeItem(getAdapterPosition()));

            // Shows a Done key and asks the keyboard for plain text.
            titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            titleEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

            titleEdit.setOnEditorActionListener((v, actionId, event) -> {
                // A hardware Enter or the Done action both save; returning saveItem's result
                // consumes the action only when non-empty text was saved.
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE) ? saveItem(CheckListItemViewHolder.this) : false;
            });

            // Gaining focus moves the cursor to the end. Losing it saves only when the tag parses
            // to an id above zero and the entry is unchecked; with tag 42 and the box unticked the
            // text is saved, while a completed entry or a missing tag is not saved.
            titleEdit.setOnFocusChangeListener((v, hasFocus) -> {
                long id = 0;
                if (hasFocus) {
                    titleEdit.setSelection(titleEdit.getText() != null ? titleEdit.getText().length() : 0);
                } else {
                    if (titleEdit != null && titleEdit.getTag() != null && !titleEdit.getTag().toString().isEmpty()) {
                        id = Long.valueOf(titleEdit.getTag().toString());
                    }

                    if (id > 0 && !checkBox.isChecked()) { // save on focus change
                        saveItem(CheckListItemViewHolder.this);
                    }
                }
            });
        }

        /**
         * The id comes from the title's tag and is 0 when the tag is missing or empty. Non-empty
         * text goes to onEventCreated with taskId and id, and the method returns true; empty text
         * sends -1, -1 and null instead, and returns false. Both paths flatten the title to 0 dp
         * and clear its focus.
         */
        public boolean saveItem(CheckListItemViewHolder holder) {
            long id = 0;
            if (holder.titleEdit != null && holder.titleEdit.getTag() != null && !holder.titleEdit.getTag().toString().isEmpty()) {
                id = Long.valueOf(holder.titleEdit.getTag().toString());
            }
            String text = holder.titleEdit != null? holder.titleEdit.getText().toString() : "";
            if (text.length() > 0) {
                holder.callback.onEventCreated(holder.taskId, id, text, false);

                holder.titleEdit.setElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F));

                holder.titleEdit.clearFocus();
                return true;
            }
            if (text.length() == 0) {
                holder.callback.onEventCreated(-1L, -1L, null, false);
                holder.titleEdit.setElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F));
                holder.titleEdit.clearFocus();
            }

            return false;
        }

        @Override
        public final void returnAllSingleActions(List<Task2> list) {

        }

        @Override
        public final void returnAllProjectActions(List<Task2> list) {

        }

        @Override
        public final void returnAllCheckListActions(List<Task2> list) {

        }

        @Override
        public final void showGoalActionStats(int pending, int completed, int total, int overdue, float efficiency) {

        }

        @Override
        public final void onDetach() {

        }

        /**
         * The rebind argument is ignored; the reset only clears needsRebind.
         */
        @Override
        public final void resetState(boolean rebind) {
            this.needsRebind = false;
        }
    }

    /**
     * Inline editor row for an active entry, with a save button and a checkbox but no delete
     * button.
     */
    public final class SubItemViewHolder extends ActionViewHolder {

        public  TextInputEditText titleEdit;
        public CalendarActions callback;
        public MaterialCheckBox checkBox;
        public long taskId;
        public final MaterialCardView cardView;

        public SubItemViewHolder(CalendarActions callback, View itemView, long taskId) {
            super(itemView);
            cardView = itemView.findViewById(R.id.subItemListView);
            titleEdit = itemView.findViewById(R.id.subItemTitle);
            AppCompatImageButton saveButton = itemView.findViewById(R.id.saveSubItemBtn);
            this.taskId = taskId;
            checkBox = itemView.findViewById(R.id.checkListCompleteButton);
            this.callback  = callback;

            titleEdit.setOnEditorActionListener((v, actionId, event) -> {
                // Same Enter and Done handling as the checklist row, routed to saveSubItem.
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE) ? saveSubItem(SubItemViewHolder.this) : false;
            });

            saveButton.setOnClickListener(v -> saveSubItem(SubItemViewHolder.this));

            // A tap on the title asks for focus explicitly, which starts the focus handling below.
            titleEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    titleEdit.requestFocus();
                }
            });

            // Gaining focus hides the placeholder, forces the soft keyboard open and switches to
            // the editing colour; losing it with non-blank text turns the text grey.
            titleEdit.setOnFocusChangeListener((v, hasFocus) -> {
               if (hasFocus && placeholderLayout != null) {
                    placeholderLayout.setVisibility(View.GONE);
                }

                if (! hasFocus && titleEdit != null && ! titleEdit.getText().toString().trim().isEmpty()) {
                    titleEdit.setTextColor(itemView.getResources().getColor(R.color.materialGrey));
                }

                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) itemView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    titleEdit.setTextColor(itemView.getResources().getColor(R.color.text_color_for_highlights_edit_text));
                }
            });
        }

        /**
         * Same id parsing and onEventCreated calls as saveItem, and both paths also reset the
         * title to the highlights colour before flattening it and clearing focus.
         */
        public boolean saveSubItem(SubItemViewHolder holder) {
            long id = 0;
            if (holder.titleEdit != null && holder.titleEdit.getTag() != null && !holder.titleEdit.getTag().toString().isEmpty()) {
                id = Long.valueOf(holder.titleEdit.getTag().toString());
            }
            String text = holder.titleEdit != null? holder.titleEdit.getText().toString() : "";
            if (text.length() > 0) {
                holder.callback.onEventCreated(holder.taskId, id, text, false);

                holder.titleEdit.setTextColor(holder.itemView.getResources().getColor(R.color.text_color_for_highlights));
                holder.titleEdit.setElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F));

                holder.titleEdit.clearFocus();
                return true;
            }
            if (text.length() == 0) {
                holder.callback.onEventCreated(-1L, -1L, null, false);
                holder.titleEdit.setTextColor(holder.itemView.getResources().getColor(R.color.text_color_for_highlights));
                holder.titleEdit.setElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0.0F));
                holder.titleEdit.clearFocus();
            }

            return false;
        }

        @Override
        public final void onDetach() {
        }

        @Override
        public final void onClick(View v) {
        }

        /**
         * Like the checklist row, only needsRebind is cleared here.
         */
        @Override
        public final void resetState(boolean rebind) {
            this.needsRebind = false;
        }
    }

    /**
     * Builds the selection that publishResults copies into groups.
     */
    public static final class ItemFilter extends Filter {

        public final ChecklistAdapter adapter;

        public ItemFilter(ChecklistAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * A null, empty or "ALL" constraint, in any case, returns the whole source list. "PENDING"
         * keeps rank 0 entries and "COMPLETED" rank 1 entries, both matched case-sensitively, and
         * any other text yields an empty list; for ranks [0, 1, 0], "PENDING" gives 2 entries.
         */
        @Override
        public final FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            String constraint = charSequence != null ? charSequence.toString() : null;
            if (constraint != null && !constraint.isEmpty() && !"ALL".equalsIgnoreCase(constraint)) {
                // With an empty source list values stays null, so publishResults keeps the rows
                // already shown.
                if (this.adapter.items != null && this.adapter.items.size() > 0) {
                    ArrayList filteredList = new ArrayList();
                    Iterator iterator = this.adapter.items.iterator();

                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        // Items that are not Tour objects are never added, whatever the
                        // constraint.
                        if (item instanceof Tour)
                            if (constraint.equals("PENDING") && ((Tour) item).rank == 0) {
                                filteredList.add(item);
                            } else if (constraint.equals("COMPLETED") && ((Tour) item).rank == 1) {
                                filteredList.add(item);
                            }

                        // Set on every pass to the same list, so after the loop it holds all
                        // matches.
                        filterResults.values = filteredList;
                    }
                }
            } else {
                // The source list itself is passed on; publishResults copies its elements into
                // groups, so groups does not share the list object.
                filterResults.values = this.adapter.items;
            }
            return filterResults;
        }

        @Override
        public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if ( this.adapter.shimmerLayout != null) {
                this.adapter.shimmerLayout.hideWithDelay();
            }
            if (filterResults.values != null) {
                // The old size is read before clearing so the removal notice covers every old row,
                // then the insertion notice uses the new count; going from 5 rows to 3 pending
                // ones removes 5 and inserts 3.
                int oldsize = this.adapter.groups.size();
                this.adapter.groups.clear();
                this.adapter.groups.addAll((ArrayList) filterResults.values);
                this.adapter.notifyRangeRemoved(oldsize);
                this.adapter.notifyRangeInserted(this.adapter.groups.size());
            }
        }
    }
}
