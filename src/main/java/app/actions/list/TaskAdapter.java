/*
 * Lists Tour entries wrapped in ActionRow objects. An inactive Tour shows as a read-only task card
 * and an active Tour as an editable sub-task row; other objects fall through to the
 * BaseActionAdapter behaviour. getItemViewType, onCreateViewHolder and onBindViewHolder must agree
 * on the same split: type 0 for inactive rows and type 1 for active ones. Editor rows report saves
 * to CalendarActions.onEventCreated with the current selectedId as parent, and task cards report
 * taps to onEventClicked. TaskFilter rebuilds the shown groups from allItems by rank, where rank 0
 * counts as pending and rank 1 as completed.
 */
package app.actions.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.CalendarActions;
import app.calendar.ItemActionCallbacks;
import app.model.Task2;
import app.model2.Tour;
import app.schedule.GoalStatsCallbacks;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import androidx.core.text.HtmlCompat;

import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;
import app.actions.holders.HeaderHolder;
import app.actions.rows.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the sub-task list, with an editable entry row and filtering by completion state.
 */
public final class TaskAdapter extends BaseActionAdapter<AdViewHolder, HeaderHolder, ActionViewHolder> implements Filterable
{

    /**
     * Unfiltered source for TaskFilter, replaced as a whole by setAllItems. groups holds only what
     * the last published filter let through.
     */
    public final ArrayList allItems = new ArrayList();
    /**
     * The parent id given to each new editor row; setSelectedId also pushes it to the editor rows
     * that are on screen.
     */
    public long selectedId;
    public final LayoutInflater inflater;
    /**
     * Receives opens from task cards and saves from editor rows, and is handed to each holder when
     * it is created.
     */
    public final CalendarActions actions;
    public final RecyclerView recyclerView;
    /**
     * May be null; TaskFilter hides it with a delay each time results are published.
     */
    public DelayedShimmerLayout shimmerLayout;

    public TaskAdapter(Context c, List sources, CalendarActions callbacks, long idd, RecyclerView recyclerView, DelayedShimmerLayout shimmerLayout)
    {
        super(sources, callbacks, false, 10, true);
        sources.clear();
        sources.addAll(sources);
        // The inflater is built once from c and reused for every row layout.
        this.inflater = LayoutInflater.from(c);
        this.selectedId = idd;
        this.actions = callbacks;
        this.recyclerView = recyclerView;
        this.shimmerLayout = shimmerLayout;
    }

    /**
     * Returns the index of the first item with a matching id, or -1. Each element of groups is cast
     * to Tour.
     */
    public int findPositionById(long id) {
        for (int i = 0; i < groups.size(); i++) {
            Tour item = (Tour) groups.get(i);

            if (item.id == id) {
                return i;
            }
        }

        return -1;
    }

    public @Override int getItemViewType(int position) {
        Object object = super.getItem(position);
        // Each ActionRow must wrap a Tour, or the cast throws. The active field decides the row
        // kind: false gives type 0, the task card, and true gives type 1, the editor.
        if (object instanceof ActionRow && !((Tour) ((ActionRow) object).item).active) {
            return 0;
        } else if (object instanceof ActionRow && ((Tour) ((ActionRow) object).item).active) {
            return 1;
        } else {
            if (object instanceof ActionRow) {
                return 0;
            } else {
                // Headers, ads and other objects that are not rows keep the types
                // BaseActionAdapter assigns.
                return super.getItemViewType(position);
            }

        }
    }

    @Override
    public void bindAdsViewHolder(AdViewHolder holder, int position, Object object) {
        SectionItem item = (SectionItem)object;
    }

    @Override
    public void onBindCustomViewHolder(RecyclerView.ViewHolder holder, AdItem ad) {
        ((AdContentViewHolder)holder).bind(ad.id, ad.title, ad.body, ad.imageUrl, ad.type, ad.url, false);
        // always ends with a NullPointerException
        throw null;
    }

    /**
     * Replaces only the unfiltered source; groups and the view are not touched, so the change
     * shows only after a later filter run publishes it.
     */
    public void setAllItems(List<ListItem> datas) {
        allItems.clear();
        allItems.addAll(datas);
    }

    @Override
    public void bindActionViewHolder(HeaderHolder h, int position, Object var)
    {
    }

    /**
     * Stores the new parent id and passes it to the visible editor rows.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // editor rows on screen are updated; rows created later pick up selectedId in
        // onCreateViewHolder.
        for (int i = 0; i < getItemCount(); i++)
        {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

            if (holder instanceof SubTaskEditHolder)
            {
                ((SubTaskEditHolder) holder).parentId = selectedId;
            }
        }
    }

    @Override
    public void bindTimeblockViewHolder(ActionViewHolder actionViewHolder, final int position, ListItem listItem)
    {
        // The holder must be a TaskViewHolder, or the cast throws.
        TaskViewHolder holder = (TaskViewHolder)actionViewHolder;
        bindTaskView(holder, listItem);
    }

    public void bindTaskView(TaskViewHolder holder, ListItem listItem) {
        // A null item leaves the holder showing whatever it last bound.
        if (listItem != null) {
            Tour eventItem = (Tour) listItem;
            long eventId = eventItem.id;
            String title = eventItem.label;
            String code = eventItem.code;
            String tag = eventItem.tag;
            int rank = eventItem.rank;
            boolean active = eventItem.enabled;

            if (title != null && !title.isEmpty()) {
                // The id is stored as the title view's tag in both branches;
                // TaskViewHolder.onClick parses it back to find which task was tapped.
                holder.titleView.setTag(eventId);
                holder.titleView.setText(AppUtils.highlightSpecialLabels(title));
            }
            else {
                holder.titleView.setText("");
                holder.titleView.setTag(eventId);
            }

            // The code picks the type icon and stores the same constant under ACTION_TYPE for
            // onClick. Matching ignores case, and a null or unmatched code leaves the icon and tag
            // from the previous bind.
            if (code != null && code.equalsIgnoreCase("TASK_TYPE_SINGLE_TASK")) {
                holder.actionTypeIcon.setImageResource(R.drawable.ic_task_done);
                holder.actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_SINGLE_TASK");
            } else if (code != null && code.equalsIgnoreCase("TASK_TYPE_PROJECT")) {
                holder.actionTypeIcon.setImageResource(R.drawable.ic_project);
                holder.actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_PROJECT");
            } else if (code != null && code.equalsIgnoreCase("TASK_TYPE_CHECKLIST")) {
                holder.actionTypeIcon.setImageResource(R.drawable.ic_checklist);
                holder.actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_CHECKLIST");
            }

            if (tag != null) {
                // The tag is parsed as HTML, so any markup in it is rendered rather than shown as
                // text.
                holder.scheduleTypeView.setText(HtmlCompat.fromHtml(tag, HtmlCompat.FROM_HTML_MODE_LEGACY));
                holder.scheduleIcon.setVisibility(View.VISIBLE);
                holder.scheduleTypeView.setVisibility(View.VISIBLE);
            } else {
                holder.scheduleTypeView.setText("");
                holder.scheduleIcon.setVisibility(View.GONE);
                holder.scheduleTypeView.setVisibility(View.GONE);
            }

            // Rank 1 is the value TaskFilter treats as completed, so completed tasks show struck
            // through; any other rank clears the strike.
            if (rank == 1) {
                SwipeActionCallback.strikeThrough(holder.titleView, holder.itemView.getResources());
            } else {
                SwipeActionCallback.clearStrikeThrough(holder.titleView, holder.itemView.getResources());
            }

            // The repeat icon follows enabled, which is a different flag from the active field
            // that chose this row's view type.
            if (active) {
                holder.repeatIcon.setVisibility(View.VISIBLE);
            } else {
                holder.repeatIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Mirrors getItemViewType: the branch taken here must match the holder type created for
        // the same position, or the holder cast throws.
        Object object = super.getItem(position);

        if (object instanceof ActionRow && !((Tour) ((ActionRow) object).item).active) {
            TaskViewHolder taskHolder = (TaskViewHolder) holder;
            // Holders that are DashboardAdapter.ActionViewHolder instances skip resetState;
            // expanded is cleared in every case.
            if (!((Object) taskHolder instanceof DashboardAdapter.ActionViewHolder)) {
                taskHolder.resetState();
            }
            taskHolder.expanded = false;
            bindTaskView(taskHolder, ((ActionRow) object).item);
            return;
        }

        if (object instanceof ActionRow && ((Tour) ((ActionRow) object).item).active) {
            SubTaskEditHolder editHolder = (SubTaskEditHolder) holder;
            if (!((Object) editHolder instanceof DashboardAdapter.ActionViewHolder)) {
                editHolder.resetState();
            }
            editHolder.expanded = false;
            ListItem listItem = ((ActionRow) object).item;
            if (listItem != null) {
                Tour item = (Tour) listItem;
                long id = item.id;
                String title = item.label;
                // When a title is present, the caret goes after its last character and the method
                // returns before the focus request below.
                if (title != null && !title.isEmpty()) {
                    editHolder.titleInput.setTag(id);
                    editHolder.titleInput.setText(AppUtils.highlightSpecialLabels(title));
                    editHolder.titleInput.setSelection(editHolder.titleInput.getText() != null ? editHolder.titleInput.getText().length() : 0);
                    return;
                }
                editHolder.titleInput.setText("");
                editHolder.titleInput.setTag(id);
                // focus the empty editor shortly after it is shown
                editHolder.titleInput.postDelayed(new FocusRunnable2(editHolder), 100L);
            }
            return;
        }

        // Anything that is not an ActionRow is bound by BaseActionAdapter.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 match getItemViewType; each new editor row gets the selectedId that is
        // current when it is created.
        if (viewType == 0) {
            return onCreateTimeblockViewHolder(parent, this.actions);
        }
        if (viewType == 1) {
            return new SubTaskEditHolder(actions, inflater.inflate(R.layout.sub_tasks_edittext_recycle_view_items, parent, false), selectedId);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override public Filter getFilter() {
        // A new TaskFilter is made on each call; every one of them acts on this adapter's
        // allItems, groups and shimmerLayout.
        return new TaskFilter(this);
    }

    public static final class TaskFilter extends Filter {
        final TaskAdapter adapter;

        /**
         * Builds the filter for the given adapter.
         * @param view The task adapter.
         */
        public TaskFilter(TaskAdapter view) {
            adapter = view;
        }

        /**
         * Returns the filtered data based on the filter
         * constraints: <tt>charSequence</tt>.
         * @param charSequence THe filter constraints.
         */
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // Android runs performFiltering on a worker thread and publishResults afterwards on
            // the main thread, where the list changes are made.
            FilterResults results = new FilterResults();

            final String filterPattern = charSequence != null ? charSequence.toString() : null;

            // Null, empty or ALL in any case returns allItems itself. Any other pattern keeps
            // Tours whose rank is 0 for PENDING or 1 for COMPLETED, compared case-sensitively.
            // Example: ranks 0, 1, 0 with PENDING give the first and third items, and a pattern
            // matching neither value gives an empty list.
            if (filterPattern != null && !filterPattern.isEmpty() && !"ALL".equalsIgnoreCase(filterPattern)) {
                // With a pattern but an empty allItems, values stays null, so publishResults
                // leaves groups as they are.
                if (adapter.allItems != null && adapter.allItems.size() > 0) {
                    final ArrayList list = new ArrayList<>();
                    for (ListItem item : (ArrayList<ListItem>) adapter.allItems) {
                        if (item instanceof Tour) {
                            if (filterPattern.equals("PENDING") && ((Tour) item).rank == 0) {
                                list.add(item);
                            } else if (filterPattern.equals("COMPLETED") && ((Tour) item).rank == 1) {
                                list.add(item);
                            }
                        }

                        // Set on each pass, so once the loop has run the results hold the list
                        // even if no item matched.
                        results.values = list;
                    }
                }
            } else {
                results.values = adapter.allItems;
            }

            return results;
        }

        /**
         * Hides the shimmer and replaces the shown items with the filtered results.
         * @param charSequence The sequence used to filter the results.
         * @param results The updated data.
         */
        @Override
        public void publishResults(CharSequence charSequence, FilterResults results) {

            // The shimmer is hidden on every publish, even when values is null.
            DelayedShimmerLayout shimmerLayout = adapter.shimmerLayout;
            if (shimmerLayout != null) {
                shimmerLayout.hideWithDelay();
            }

            if (results.values != null) {
                // The old count is read before clear because the removal notice needs it after
                // groups is emptied. Example: 5 rows shown and 2 results give
                // notifyRangeRemoved(5), then notifyRangeInserted(2).
                int size = adapter.groups.size();

                adapter.groups.clear();
                // addAll copies the references into groups, so groups and allItems stay separate
                // lists even when values is allItems itself.
                adapter.groups.addAll((ArrayList) results.values);
                adapter.notifyRangeRemoved(size);
                adapter.notifyRangeInserted(adapter.groups.size());
            }
        }

    }

    @Override
    public HeaderHolder onCreateActionViewHolder(ViewGroup viewGroup, ItemActionCallbacks actions) {
        return null;
    }

    @Override
    public AdViewHolder onCreateAdsViewHolder(ViewGroup viewGroup)
    {
        return new AdViewHolder(this.inflater.inflate(R.layout.ads_items, viewGroup, false));
    }

    @Override
    public Object getItemAt(int position) {
        return super.getItemAt(position);
    }

    @Override
    public TaskViewHolder onCreateTimeblockViewHolder(ViewGroup viewGroup, ItemActionCallbacks actions)
    {
        // Type 0 rows use the read-only sub-task card layout; actions must be a CalendarActions,
        // or the cast throws.
        return new TaskViewHolder((CalendarActions)actions, this.inflater.inflate(R.layout.project_sub_tasks_recycle_view_items, viewGroup, false));
    }

    @Override
    public void onItemsReset()
    {

    }

    /**
     * A read-only task card that turns a tap into onEventClicked; its goal-stat callbacks are left
     * empty.
     */
    public final class TaskViewHolder extends ActionViewHolder implements GoalStatsCallbacks {

        public MaterialTextView titleView;
        public MaterialTextView scheduleTypeView;
        public AppCompatImageView scheduleIcon;
        public AppCompatImageView repeatIcon;
        public AppCompatImageView actionTypeIcon;
        public CalendarActions actions;


        public TaskViewHolder(CalendarActions actions, View itemView) {
            super(itemView);

            MaterialCardView card = (MaterialCardView) itemView.findViewById(R.id.subItemListView);
            titleView = (MaterialTextView) itemView.findViewById(R.id.subItemTitleView);
            scheduleTypeView = (MaterialTextView) itemView.findViewById(R.id.scheduleTypeViewForSubTask);
            scheduleIcon = (AppCompatImageView) itemView.findViewById(R.id.scheduleTypIconForSubTask);
            repeatIcon = (AppCompatImageView) itemView.findViewById(R.id.repeatTypeIconForSubTask);
            actionTypeIcon = (AppCompatImageView) itemView.findViewById(R.id.actionTypeViewForSubTask);

            this.actions = actions;
        }

        /**
         * The flag is ignored; these cards stay collapsed.
         */
        @Override public void setExpanded(boolean flag) {
            expanded = false;
        }

        @Override
        public void onActionsCleared() {

        }

        @Override public void returnAllSingleActions(List<Task2> task2s) {

        }

        @Override public void returnAllProjectActions(List<Task2> task2s) {

        }

        @Override public void returnAllCheckListActions(List<Task2> task2s) {

        }

        @Override public void showGoalActionStats(int total, int completed, int missed, int actionTypeResourceId, float percent )
        {

        }

        @Override public void onClick(View view)
        {
            // The id comes back from the tag that bindTaskView set, and a missing or empty tag
            // gives 0. Only a positive id is reported, so a row with id 0 or below does nothing on
            // tap.
            long id = (titleView != null && titleView.getTag() != null && !titleView.getTag().toString().isEmpty()) ? Long.valueOf(titleView.getTag().toString()) : 0;
            // The type constant that bindTaskView stored, or an empty string if no code matched.
            String actionType = actionTypeIcon.getTag(R.id.ACTION_TYPE) != null ? actionTypeIcon.getTag(R.id.ACTION_TYPE).toString() : "";
            if (id > 0) {
                actions.onEventClicked(view, id, actionType, null);
            }
        }
    }

    /**
     * An editable row for entering a sub-task title under parentId; FocusRunnable2 also drives its
     * card and titleInput.
     */
    public final class SubTaskEditHolder extends ActionViewHolder {

        public final MaterialCardView card;
        public TextInputEditText titleInput;
        /**
         * Set at creation and replaced by setSelectedId while the row is on screen.
         */
        public long parentId;
        public CalendarActions actions;

        public SubTaskEditHolder(CalendarActions actions, View itemView, long parentId) {
            super(itemView);

            card = (MaterialCardView) itemView.findViewById(R.id.subItemListView);
            titleInput = (TextInputEditText) itemView.findViewById(R.id.subItemTitle);
            AppCompatImageButton btnSaveOuter = (AppCompatImageButton) itemView.findViewById(R.id.saveSubItemBtn);

            this.parentId = parentId;
            this.actions = actions;

            // save on the keyboard's enter or done action
            titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Enter from a hardware key event or the IME done action triggers a save.
                    // Returning saveSubTask's result consumes the action only when a title was
                    // saved; otherwise the default handling goes on.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                        return saveSubTask(false);
                    }
                    return false;
                }
            });

            // save on the save button
            btnSaveOuter.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v)
                {
                    saveSubTask(false);
                }
            });

            // A tap moves focus into the field, which fires the focus listener below.
            titleInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleInput.requestFocus();
                }
            });

            titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if(!hasFocus)
                    {
                        // Leaving the field greys out non-blank text; a blank field keeps its
                        // current colour.
                        if(titleInput != null && !titleInput.getText().toString().trim().isEmpty())
                        {
                            //Change the color of the text.
                            titleInput.setTextColor(itemView.getResources().getColor(R.color.materialGrey));
                        }
                    }

                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Gaining focus toggles the soft keyboard with SHOW_FORCED and switches
                        // the text to the edit highlight colour.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

                        titleInput.setTextColor(itemView.getResources().getColor(R.color.text_color_for_highlights_edit_text));
                    }
                }
            });
        }

        /**
         * The flag is ignored; editor rows stay collapsed.
         */
        @Override public void setExpanded(boolean flag) {
            expanded = false;
        }

        /**
         * A simple shared method to save the sub task for both the button and the keyboard submit action.
         */
        public boolean saveSubTask(boolean b) {
                // The id is the tag that onBindViewHolder set from the item, and a missing tag
                // gives 0. Example: tag 42, text Buy milk and parentId 7 call onEventCreated(7,
                // 42, "Buy milk", false) and return true.
                long id = (titleInput != null && titleInput.getTag() != null && !titleInput.getTag().toString().isEmpty()) ? Long.valueOf(titleInput.getTag().toString()) : 0;
                String title = titleInput != null ? titleInput.getText().toString() : "";
                // The length check does not trim, so a title made only of spaces is saved. A
                // non-empty title in a hidden field does nothing and returns false.
                if (title.length() > 0 && titleInput.getVisibility() == View.VISIBLE) {

                    actions.onEventCreated(parentId, id, title, false);

                    //Change the color of the text.
                    titleInput.setTextColor(itemView.getResources().getColor(R.color.text_color_for_highlights));
                    titleInput.setElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0));
                    titleInput.clearFocus();
                    return true;
                }else if(title.length() == 0)
                {
                    // An empty title is reported with -1 ids and a null title, and the method then
                    // returns false.
                    actions.onEventCreated(-1, -1, null, false);
                    //Change the color of the text.
                    titleInput.setTextColor(itemView.getResources().getColor(R.color.text_color_for_highlights));
                    titleInput.setElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0));
                    titleInput.clearFocus();
                }

                return false;
        }

        @Override public void onClick(View view)
        {

        }

        @Override public void onActionsCleared()
        {

        }
    }
}
