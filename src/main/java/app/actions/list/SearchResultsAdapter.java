/*
 * Feeds a RecyclerView of search results that mixes task, goal and role rows with ad rows placed
 * by AdInterleaver. Source items live in items. The rows actually shown live in displayItems,
 * which is rebuilt from items on every update and is what getItemCount, getItemViewType and
 * onBindViewHolder read. getItemViewType gives each row a type number, and onCreateViewHolder
 * turns that number into a layout and holder. Binding stores each row's id and state as view tags,
 * and the holder's onClick reads them back to open an add or edit dialog fragment through the
 * search fragment's activity.
 */
package app.actions.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AddActionFragment;
import io.torlatia.effectiveone.activities.AddGoalFragment;
import io.torlatia.effectiveone.activities.AddRoleFragment;
import io.torlatia.effectiveone.activities.SearchLayoutFragment;

import app.actions.rows.ActionRow;
import app.actions.holders.AdViewHolder;
import app.actions.rows.SectionItem;
import app.ads.AdInterleaver;
import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ActivityResultListener;
import app.calendar.EndlessScrollListener;
import app.model2.Marker;
import app.model2.Trip;
import app.model2.Tour;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source list without ad rows. Appending adds to the very list passed to the constructor,
     * while a replace swaps in the caller's new list.
     */
    public List<ListItem> items;
    public Context context;
    /**
     * Rows as shown, ad rows included. It is null only while updateItems rebuilds it, and during
     * that time getItemCount reports 0.
     */
    public ArrayList displayItems;
    /**
     * Read by every holder's onClick and cast to SearchLayoutFragment there.
     */
    public ActivityResultListener callback;
    public final RecyclerView recyclerView;
    public final NestedScrollView scrollView;
    public final SearchLayoutFragment fragment;

    public SearchResultsAdapter(Context context, List<ListItem> items, RecyclerView recyclerView,
                                NestedScrollView scrollView, SearchLayoutFragment fragment) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.fragment = fragment;
        // Built with the same arguments as in updateItems, so ad placement follows one rule before
        // and after updates.
        displayItems = (ArrayList) AdInterleaver.interleave(items, 10, true);
    }

    public void updateItems(List<ListItem> items, boolean appendAtEnd) {
        // Counts display rows, ad rows included. With 19 items (20 rows) and 4 appended, the range of new rows
        // covers positions 20 to 24.
        int sizeBefore = displayItems.size();

        // Cleared before the list changes, so getItemCount returns 0 until the rebuilt rows are
        // installed at the end.
        displayItems = null;

        if (appendAtEnd) {
            this.items.addAll(items);
        } else {
            // A replace starts a new result set, so a new EndlessScrollListener is attached. It
            // replaces the scroll view's previous listener.
            this.scrollView.setOnScrollChangeListener(
                    new EndlessScrollListener((StaggeredGridLayoutManager) recyclerView
                            .getLayoutManager(), fragment));

            this.items = items;
            // Every old row is removed first, then sizeBefore is reset so the insertions below
            // start at the top. Example: with 20 old rows and 5 new items that interleave into 6
            // rows, rows 0 to 19 are removed, 0 to 4 are inserted, then 1 ad row at 5.
            notifyItemRangeRemoved(0, sizeBefore);
            sizeBefore = 0;
        }

        // On append, items is only the new batch; on replace it is the whole new list, which then
        // equals this.items.
        notifyItemRangeInserted(sizeBefore, items.size());
        final ArrayList rows = AdInterleaver.interleave(this.items, 10, true);
        // The ad rows that come with them follow those entries.
        notifyItemRangeInserted(sizeBefore + items.size(), rows.size() - sizeBefore - items.size());

        // Installed last, after all notifications have been sent.
        displayItems = rows;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions count as null, so they also throw below.
        final Object object = position >= 0 && position < displayItems.size()
                ? displayItems.get(position) : null;

        if (object == null) {
            throw new IllegalStateException("Null object added");
        }

        // Numbers must match onCreateViewHolder: 1 for a Tour task, 2 for a Marker goal, 3 for a
        // Trip role, 4 for a SectionItem ad. Any other object gets 5, the no-results layout.
        if (object instanceof ActionRow && ((ActionRow)object).item instanceof Tour) {
            return 1;
        } else if (object instanceof SectionItem) {
            return 4;
        } else if (object instanceof ActionRow && ((ActionRow)object).item instanceof Trip) {
            return 3;
        } else if (object instanceof ActionRow && ((ActionRow)object).item instanceof Marker) {
            return 2;
        } else {
            return 5;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each branch checks the row's type again before casting. A holder whose row is of another
        // kind is left unbound instead of throwing.
        if (holder instanceof TaskViewHolder) {

            TaskViewHolder taskViewHolder = (TaskViewHolder) holder;

            if (displayItems != null && position >= 0 && position < displayItems.size() && displayItems.get(position) != null &&
                    displayItems.get(position) instanceof ActionRow &&
                    ((ActionRow)displayItems.get(position)).item instanceof Tour) {

                final Tour tour = (Tour)((ActionRow)displayItems.get(position)).item;
                // Wraps this holder, which is itself the OnClickListener whose onClick handles
                // taps on the row.
                taskViewHolder.itemView.setOnClickListener(new DelegatingClickListener(taskViewHolder));

                final long id = tour.id;
                final String actionName = tour.label;
                final String actionType = tour.code;
                final String goalName = tour.kind;
                final int status = tour.rank;
                final String subItemName = tour.email;

                // The long id stored as a tag is read back and parsed in TaskViewHolder.onClick.
                taskViewHolder.actionName.setTag(id);
                taskViewHolder.actionName.setText(AppUtils.highlightSpecialLabels(actionName));
                taskViewHolder.goalName.setText(AppUtils.highlightSpecialLabels(goalName));

                // Matching ignores case. The ACTION_TYPE tag records the type for onClick. A null
                // code or any other code leaves both the icon and the tag as they were.
                if (actionType != null && actionType.equalsIgnoreCase("TASK_TYPE_SINGLE_TASK")) {
                    taskViewHolder.actionTypeIcon.setImageResource(R.drawable.ic_task_done);
                    taskViewHolder.actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_SINGLE_TASK");
                } else if (actionType != null && actionType.equalsIgnoreCase("TASK_TYPE_PROJECT")) {
                    taskViewHolder.actionTypeIcon.setImageResource(R.drawable.ic_project);
                    taskViewHolder.actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_PROJECT");
                } else if (actionType != null && actionType.equalsIgnoreCase("TASK_TYPE_CHECKLIST")) {
                    taskViewHolder.actionTypeIcon.setImageResource(R.drawable.ic_checklist);
                    taskViewHolder.actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_CHECKLIST");
                }

                // Rank 1 shows the name struck through. Any other rank clears the strike, which
                // matters because holders are reused for other rows.
                if (status == 1) {
                    SwipeActionCallback.strikeThrough(taskViewHolder.actionName, taskViewHolder.itemView.getResources());
                } else {
                    SwipeActionCallback.clearStrikeThrough(taskViewHolder.actionName, taskViewHolder.itemView.getResources());
                }

                // With a sub-item name, the line shows the sub_item_of_label text, a space and the
                // name. Otherwise the line is hidden and its text and tag are cleared.
                if (subItemName != null && !subItemName.isEmpty()) {
                    taskViewHolder.subItemLayout.setVisibility(View.VISIBLE);
                    taskViewHolder.subItemSelected.setText(taskViewHolder.itemView
                            .getResources().getString(R.string.sub_item_of_label).concat(" ").concat(subItemName));
                } else {
                    taskViewHolder.subItemLayout.setVisibility(View.GONE);
                    taskViewHolder.subItemSelected.setText("");
                    taskViewHolder.subItemSelected.setTag(null);
                }

            }

        } else if (holder instanceof GoalViewHolder) {

            GoalViewHolder goalViewHolder = (GoalViewHolder) holder;

            if (displayItems != null && position >= 0 && position < displayItems.size() &&
                    displayItems.get(position) != null &&
                    displayItems.get(position) instanceof ActionRow &&
                    ((ActionRow)displayItems.get(position)).item instanceof Marker) {

                final Marker marker = (Marker)
                        ((ActionRow)displayItems.get(position)).item;
                // Wraps the goal holder, whose own onClick handles the tap.
                goalViewHolder.itemView.setOnClickListener(new SecondaryForwardingClickListener(goalViewHolder));

                final long goalId = marker.id;
                final String goalName = marker.address;
                final int goalStatus = marker.level;
                final String roleName = marker.name;

                // The default tag holds the id for GoalViewHolder.onClick, and the GOAL_ACTIVE tag
                // holds the status.
                goalViewHolder.goalName.setTag(goalId);
                goalViewHolder.goalName.setText(AppUtils.highlightSpecialLabels(goalName));
                goalViewHolder.goalName.setTag(R.id.GOAL_ACTIVE, goalStatus);
                // Level 1 strikes the goal name through; any other value clears it for reused
                // holders.
                if (goalStatus == 1) {
                    SwipeActionCallback.strikeThrough(goalViewHolder.goalName, goalViewHolder.itemView.getResources());
                } else {
                    SwipeActionCallback.clearStrikeThrough(goalViewHolder.goalName, goalViewHolder.itemView.getResources());
                }
                // The role name is shown as is, without the label highlighting applied to the goal
                // name.
                goalViewHolder.roleName.setText(roleName);
            }

        }

        else if (holder instanceof RoleViewHolder) {

            RoleViewHolder roleViewHolder = (RoleViewHolder) holder;

            if (displayItems != null && position >= 0 &&  position < displayItems.size() &&
                    displayItems.get(position) != null &&
                    displayItems.get(position) instanceof ActionRow &&
                    ((ActionRow)displayItems.get(position)).item instanceof Trip) {

                final Trip role = (Trip)
                        ((ActionRow) displayItems.get(position)).item;
                // Wraps the role holder, whose own onClick handles the tap.
                roleViewHolder.itemView.setOnClickListener(new ForwardingClickListener(roleViewHolder));

                final long id = role.id;
                final String roleName = role.name;
                final int isActive = role.priority;
                final String roleImage = role.code;

                // Id and status are stored under the ROLE_ID and ROLE_ACTIVE keys.
                // RoleViewHolder.onClick reads ROLE_ID.
                roleViewHolder.roleName.setTag(R.id.ROLE_ID, id);
                roleViewHolder.roleName.setText(roleName);
                roleViewHolder.roleName.setTag(R.id.ROLE_ACTIVE, isActive);
                // Priority 1 strikes the name through, as rank and level do for the other row
                // kinds.
                if (isActive == 1) {
                    SwipeActionCallback.strikeThrough(roleViewHolder.roleName, roleViewHolder.itemView.getResources());
                } else {
                    SwipeActionCallback.clearStrikeThrough(roleViewHolder.roleName, roleViewHolder.itemView.getResources());
                }

                // An exact "DEFAULT" skips the icon lookup. Other codes are resolved to a
                // drawable. If that gives null, a case variant such as "default" still gets the
                // supervisor icon, and anything else the generic image.
                if ("DEFAULT".equals(roleImage)) {
                    roleViewHolder.roleImage.setImageResource(R.drawable.ic_supervisor_account);
                } else {
                    Drawable roleIco = AppUtils.resolveIconDrawable(roleImage,
                            AppUtils.parseColorOrDefault(roleViewHolder.itemView.getContext(), null));
                    if (roleIco != null) {
                        roleViewHolder.roleImage.setImageDrawable(roleIco);
                    } else if ("DEFAULT".equalsIgnoreCase(roleImage)) {
                        roleViewHolder.roleImage.setImageResource(R.drawable.ic_supervisor_account);
                    } else {
                        roleViewHolder.roleImage.setImageResource(R.drawable.ic_default_image);
                    }
                }

            }
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;

            if (displayItems != null && position >= 0 && position < displayItems.size() &&
                    displayItems.get(position) != null &&
                    displayItems.get(position) instanceof SectionItem) {
                SectionItem adSection = (SectionItem) displayItems.get(position);
                // Ad rows bind no data. These calls only throw if the holder or the section is
                // null.
                Objects.requireNonNull(adViewHolder);
                Objects.requireNonNull(adSection);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // Types 1 to 4 map to task, goal, role and ad layouts. Any other number inflates the
        // no-results layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.task_search_result_recycle_view_items, parent, false);
            return new TaskViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.goal_search_result_recycle_view_items, parent, false);
            return new GoalViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.role_search_result_recycle_view_items, parent, false);
            return new RoleViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.ads_items, parent, false);
            return new AdViewHolder(view);
        }
        View item5 = LayoutInflater.from(context).inflate(R.layout.search_no_results_list_item,
                parent, false);

        return new EmptyViewHolder(item5);
    }

    @Override
    public int getItemCount() {
        // Zero while displayItems is null during updateItems.
        return displayItems != null ? displayItems.size() : 0;
    }

    /**
     * Holds one task row's views. onClick rebuilds the tapped task's id and type from the view
     * tags set in onBindViewHolder.
     */
    public final class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final AppCompatImageView actionTypeIcon;
        public final MaterialTextView actionName;
        public final MaterialTextView goalName;
        public final ConstraintLayout subItemLayout;
        public final MaterialTextView subItemSelected;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);

            actionTypeIcon = itemView.findViewById(R.id.actionTypeView);
            actionName = itemView.findViewById(R.id.actionNameView);
            goalName = itemView.findViewById(R.id.goalNameView);
            subItemLayout = itemView.findViewById(R.id.subItemOfLayout);
            subItemSelected = itemView.findViewById(R.id.subItemOfSelected);
        }

        @Override
        public void onClick(View v) {
            // A missing or empty tag gives id 0. Binding stores a long there, so its text parses
            // back to the same number.
            final long actionId = actionName != null && actionName.getTag() != null
                    && !actionName.getTag().toString().isEmpty()
                    ?
                    Long.valueOf(actionName.getTag().toString()) : 0;

            // Empty when the type tag was never set. That matches none of the three types and
            // leaves the icon id at 0.
            final String actionType = actionTypeIcon.getTag(R.id.ACTION_TYPE) != null
                    ? actionTypeIcon.getTag(R.id.ACTION_TYPE).toString() : "";

            int actionTypeIco = 0;

            // Compared with string resources rather than the literals used when binding. An icon
            // is found only if a resource holds the same text, ignoring case.
            if (actionType != null && actionType.equalsIgnoreCase(itemView.getContext()
                    .getString(R.string.TASK_TYPE_SINGLE_TASK))) {
                actionTypeIco = R.drawable.ic_task_done;
            } else if (actionType != null && actionType.equalsIgnoreCase(itemView.getContext()
                    .getString(R.string.TASK_TYPE_PROJECT))) {
                actionTypeIco = R.drawable.ic_project;
            } else if (actionType != null && actionType.equalsIgnoreCase(itemView.getContext()
                    .getString(R.string.TASK_TYPE_CHECKLIST))) {
                actionTypeIco = R.drawable.ic_checklist;
            }

            // Throws ClassCastException if callback is another ActivityResultListener. Unlike the
            // goal and role rows, a null callback throws here instead of ignoring the click.
            SearchLayoutFragment searchActivity = (SearchLayoutFragment) callback;
            Objects.requireNonNull(searchActivity);

            // Dialog arguments are the id, the type string and the icon resource, which is 0 when
            // no type matched.
            Bundle extras = new Bundle();
            extras.putLong("actionId", actionId);
            extras.putString("actionTypeId", actionType);
            extras.putInt("actionTypeIcon", actionTypeIco);

            AddActionFragment addActionFragment = new AddActionFragment();
            addActionFragment.setArguments(extras);
            // Shown through the hosting activity's fragment manager, tagged with the fragment
            // class's simple name.
            addActionFragment.show(searchActivity.getActivity().getSupportFragmentManager(),AddActionFragment.class.getSimpleName());
        }
    }

    /**
     * Goal row views. onClick opens AddGoalFragment for the id in goalName's default tag.
     */
    public final class GoalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final MaterialTextView goalName;
        public final MaterialTextView roleName;

        public GoalViewHolder(@NonNull View itemView) {
            super(itemView);
            goalName = itemView.findViewById(R.id.goalNameView);
            roleName = itemView.findViewById(R.id.roleNameView);
        }

        @Override
        public void onClick(View v) {
            // Same rule as for tasks: no tag or an empty tag gives 0.
            final long goalId = goalName != null && goalName.getTag() != null && !goalName.getTag()
                    .toString().isEmpty()
                    ?
                    Long.valueOf(goalName.getTag().toString()) : 0;

            SearchLayoutFragment searchActivity = (SearchLayoutFragment) callback;
            // A null callback ignores the tap.
            if (searchActivity != null) {
                Bundle extras = new Bundle();
                extras.putLong("goalId", goalId);

                AddGoalFragment addGoalFragment = new AddGoalFragment();
                addGoalFragment.setArguments(extras);
                addGoalFragment.show(searchActivity.getActivity().getSupportFragmentManager(),AddGoalFragment.class.getSimpleName());
            }

        }
    }

    /**
     * Role row views. onClick reads the ROLE_ID tag and opens AddRoleFragment.
     */
    public final class RoleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final AppCompatImageView roleImage;
        public final MaterialTextView roleName;

        public RoleViewHolder(@NonNull View itemView) {
            super(itemView);
            roleImage = itemView.findViewById(R.id.roleImage);
            roleName = itemView.findViewById(R.id.roleName);
        }

        @Override
        public void onClick(View v) {
            // Uses the ROLE_ID key, not the default tag, because binding stores the id there.
            final long roleId = roleName != null && roleName.getTag(R.id.ROLE_ID) != null && !roleName
                    .getTag(R.id.ROLE_ID)
                    .toString().isEmpty()
                    ?
                    Long.valueOf(roleName.getTag(R.id.ROLE_ID)
                            .toString()) : 0;

            SearchLayoutFragment searchActivity = (SearchLayoutFragment) callback;
            // A null callback ignores the tap.
            if (searchActivity != null) {
                Bundle extras = new Bundle();
                extras.putLong("roleId", roleId);

                AddRoleFragment addRoleFragment = new AddRoleFragment();
                addRoleFragment.setArguments(extras);

                addRoleFragment.show(
                        searchActivity.getActivity().getSupportFragmentManager(), AddRoleFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Holder for the no-results row. It binds nothing.
     */
    public final class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
