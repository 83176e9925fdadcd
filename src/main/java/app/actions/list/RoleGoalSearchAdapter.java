/*
 * Shows roles and their goals as one flat RecyclerView list that can be searched by text.
 * BaseActionAdapter.flatten turns the role tree in roles into displayItems, where ActionRow
 * headers wrap Trip roles, Trip.Segment rows are goals, and ExtraInfo and AdItem rows can also
 * appear. The index-based update methods turn a roles index plus a goal index into a displayItems
 * position by counting headers and stepping past an AdItem marker. They then edit displayItems and
 * send the matching RecyclerView notification. SearchFilter prunes copies of allItems by the query
 * and swaps the result into roles and displayItems. View holders expose this adapter as owner, so
 * the separate click listener classes can reach listener and context.
 */
package app.actions.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;

import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.PlaybackCallbacks;
import app.model2.Trip;
import androidx.core.text.HtmlCompat;
import app.actions.rows.ActionRow;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

public final class RoleGoalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Returned by headerPositionOf when fewer headers exist than the requested index.
     */
    private static final int INVALID = -1;
    private static final int ROLE_VIEW = 1;
    private static final int GOAL_VIEW = 2;
    private static final int EMPTY_VIEW = 5;

    public Context context;
    /**
     * Roles currently shown. This can be the filtered result, and every roleIndex argument below
     * indexes this list.
     */
    public List<ListItem> roles;
    public final RecyclerView recyclerView;
    /**
     * Receives row actions. GoalViewHolder.onClick and BookmarkClickListener skip their call when
     * it is null.
     */
    public PlaybackCallbacks listener;
    /**
     * Flattened rows actually bound by position. It is briefly null while replaceRoles and
     * publishResults rebuild it, and getItemCount treats that as 0 rows.
     */
    public ArrayList<Object> displayItems;
    /**
     * Full unfiltered role list and the source SearchFilter prunes. replaceRoles refills it.
     */
    public ArrayList<ListItem> allItems = new ArrayList<>(); // Make a copy
    /**
     * When true, goal rows show a done icon with a description popup instead of the bookmark star.
     */
    public boolean selectMode = false;

    /**
     * items is kept as roles and its entries are copied into allItems, so filtering starts from
     * the complete set even after roles is replaced.
     */
    public RoleGoalSearchAdapter(
            Context context,
            List<ListItem> items,
            RecyclerView recyclerView,
            boolean selectMode) {
        this.context = context;
        this.roles = items;
        this.allItems.addAll(items);
        this.displayItems = BaseActionAdapter.flatten(items, 1, false);
        this.recyclerView = recyclerView;
        this.selectMode = selectMode;
    }

    public void replaceRoles(List<ListItem> newItems) {
        // The old row count must be read before displayItems is cleared, because the removal
        // notification needs it.
        int size = displayItems.size();
        displayItems = null;
        roles = newItems;
        allItems.clear();
        allItems.addAll(roles);
        notifyItemRangeRemoved(0, size);
        recyclerView.getContext();
        notifyItemRangeInserted(0, roles.size());
        displayItems = BaseActionAdapter.flatten(roles, 1, false);
    }

    /**
     * Linear scan comparing Trip ids. Each entry of roles is cast to Trip, and -1 means no match.
     */
    public int findRoleIndex(final long roleId) {
        for (int i = 0; i < roles.size(); i++) {
            final Trip trip = (Trip) roles.get(i);
            if (trip.id == roleId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Goal ids live in Segment.startMillis, the same value onBindViewHolder stores as the goalName
     * tag. The result is -1 for an out-of-range role or an unknown goal.
     */
    public int findGoalIndex(int roleIndex, long goalId) {
        if (roleIndex < 0 || roleIndex >= roles.size()) {
            return -1;
        } else {
            final ListItem role = roles.get(roleIndex);
            int numGoals = role.getChildren().size();
            for (int i = 0; i < numGoals; i++) {
                final Trip.Segment goal = (Trip.Segment) role.getChildren().get(i);
                if (goal.startMillis == goalId) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Maps each row to its view type: role headers, goals, extra info rows and everything else. */
    @Override
    public int getItemViewType(int position) {
        final Object item = getItem(position);
        // getItem returns null for positions outside displayItems, so asking for such a position
        // throws here.
        if (item == null) {
            throw new IllegalStateException("Null object added");
        }
        if (item instanceof ActionRow && ((ActionRow) item).item instanceof Trip) {
            return ROLE_VIEW;
        } else if (item instanceof Trip.Segment) {
            return GOAL_VIEW;
        }
        if (item instanceof Trip.ExtraInfo) {
            // onCreateViewHolder has no branch for type 3, so ExtraInfo rows get the no-results
            // layout, and onBindViewHolder then hides its text.
            return 3;
        }
        return EMPTY_VIEW;
    }

    /**
     * Out-of-range positions, including negative ones, yield null rather than throwing.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < displayItems.size()) {
            return displayItems.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the first ActionRow whose item equals role, comparing with equals, or null.
     */
    public ActionRow findHeaderForRole(ListItem role) {
        final int numItems = displayItems.size();
        for (int i = 0; i < numItems; i++) {
            Object obj = displayItems.get(i);
            if (obj instanceof ActionRow) {
                ActionRow header = (ActionRow) obj;
                if (header.item.equals(role)) {
                    return header;
                }
            }
        }
        return null; // not found
    }

    /**
     * Returns the position of the header with zero-based index headerIndex by counting ActionRow
     * rows. For rows [H, g, g, H, g] and headerIndex 1, the count reaches 2 at i = 3, so the
     * result is 3. Callers pass a roles index, so this relies on headers appearing in the same
     * order as roles.
     */
    public int headerPositionOf(int headerIndex) {
        int eventIndex = 0;
        final int numItems = displayItems.size();
        for (int i = 0; i < numItems; i++) {
            if (displayItems.get(i) instanceof ActionRow && ++eventIndex > headerIndex) {
                return i;
            }
        }
        return INVALID;
    }

    /**
     * The scan runs from headerPosition to the end of displayItems, so an AdItem anywhere below,
     * including under a later header, returns true. Callers then shift goal positions by one.
     */
    public boolean hasEmptyMarker(int headerPosition) {
        for (int i = headerPosition; i < displayItems.size(); i++) {
            if (displayItems.get(i) instanceof AdItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebinds one goal row after roles was updated in place. It does nothing for an unknown role
     * or header.
     */
    public void updateGoal(int roleIndex, int goalIndex) {
        if (roleIndex < 0 || roleIndex >= roles.size()) {
            return;
        }
        final ListItem role = roles.get(roleIndex);
        final int headerPos = headerPositionOf(roleIndex);
        if (headerPos < 0 || headerPos >= displayItems.size()) {
            return;
        }
        final ActionRow row = (ActionRow) displayItems.get(headerPos);
        // The header takes the new role even when collapsed. These methods treat goal rows as
        // present only under expanded headers.
        row.item = role;
        if (!row.expanded) {
            return;
        }
        // Goal g sits g + 1 rows below its header, plus one when a marker follows. For example, a
        // header at 3 with goal 2 and no marker gives 6.
        int position = headerPos + goalIndex + 1;
        if (hasEmptyMarker(headerPos)) {
            position++;
        }
        final Object goal = row.getChildren().get(goalIndex);
        displayItems.set(position, goal);
        notifyItemChanged(position);
    }

    /** Inserts into the first role's goals; roleIndex is not used. */
    public void insertGoal(int roleIndex, int goalIndex) {
        final int headerPos = headerPositionOf(0);
        if (headerPos < 0 || headerPos >= displayItems.size()) {
            return;
        }
        if (roles.size() <= 0) {
            return;
        }
        final ActionRow row = (ActionRow) displayItems.get(headerPos);
        if (!row.expanded) {
            return;
        }
        final ListItem role = roles.get(0);
        final Object goal = role.getChildren().get(goalIndex);

        // Position is header + goalIndex + 1, bumped by one past a marker. For example, a header
        // at 0 with goalIndex 1 and a marker gives 3.
        int eventIndex = goalIndex;
        if (hasEmptyMarker(headerPos)) {
            eventIndex++;
        }
        displayItems.add(headerPos + eventIndex + 1, goal);
        notifyItemInserted(headerPos + eventIndex + 1);
    }

    /**
     * Inserts the role's first addedCount goals directly after the header, or after its marker,
     * pushing the existing goal rows down.
     */
    public void insertGoals(int roleIndex, int addedCount) {
        final int headerPos = headerPositionOf(roleIndex);
        if (headerPos < 0 || headerPos >= displayItems.size()) {
            return;
        }
        if (roleIndex < 0 || roleIndex >= roles.size()) {
            return;
        }
        final ActionRow row = (ActionRow) displayItems.get(headerPos);
        if (!row.expanded) {
            return;
        }
        final ListItem role = roles.get(roleIndex);
        final List<? extends ListItem> goals = role.getChildren();

        int eventIndex = 0;
        if (hasEmptyMarker(headerPos)) {
            eventIndex++;
        }
        // addedCount must not exceed the role's goal count, or goals.get throws.
        for (int i = 0; i < addedCount; i++) {
            final Object goal = goals.get(i);
            displayItems.add(headerPos + eventIndex + i + 1, goal);
        }
        notifyItemRangeInserted(headerPos + eventIndex + 1, addedCount);
    }

    /**
     * Role roleIndex was replaced in roles: the goal rows under its expanded header become the
     * role's first count goals, whatever rows stood there before.
     */
    public void notifyGoalsChanged(int roleIndex, int count) {
        final int headerPos = headerPositionOf(roleIndex);
        if (headerPos < 0 || headerPos >= displayItems.size() || roleIndex < 0 || roleIndex >= roles.size()) {
            return;
        }
        final ActionRow row = (ActionRow) displayItems.get(headerPos);
        row.item = roles.get(roleIndex);
        if (!row.expanded) {
            return;
        }
        // Goal rows start right after the header, or one further when an AdItem marker sits
        // directly below it.
        int first = headerPos + 1;
        if (first < displayItems.size() && displayItems.get(first) instanceof AdItem) {
            first++;
        }
        int removed = 0;
        // Removes the run of Segment rows starting at first and stops at the next header or any
        // other row type. removed can be 0.
        while (first < displayItems.size() && displayItems.get(first) instanceof Trip.Segment) {
            displayItems.remove(first);
            removed++;
        }
        notifyItemRangeRemoved(first, removed);
        final List<?> goals = row.item.getChildren();
        // The new rows come from the refreshed row.item. count must not exceed its number of
        // children.
        for (int i = 0; i < count; i++) {
            displayItems.add(first + i, goals.get(i));
        }
        notifyItemRangeInserted(first, count);
    }

    /**
     * Removes the display row of goal goalIndex, using the same header + index + marker offset as
     * insertGoal.
     */
    public void removeGoal(int roleIndex, int goalIndex) {
        final int headerPos = headerPositionOf(roleIndex);
        if (headerPos < 0 || headerPos >= displayItems.size()) {
            return;
        }
        if (roleIndex < 0 || roleIndex >= roles.size()) {
            return;
        }
        final ActionRow row = (ActionRow) displayItems.get(headerPos);
        if (!row.expanded) {
            return;
        }
        int eventIndex = 0;
        if (hasEmptyMarker(headerPos)) {
            eventIndex++;
        }
        displayItems.remove(headerPos + goalIndex + eventIndex + 1);
        notifyItemRemoved(headerPos + goalIndex + eventIndex + 1);
    }

    /**
     * Removes the first removedCount goal rows under an expanded header.
     */
    public void removeGoals(int roleIndex, int removedCount) {
        final int headerPos = headerPositionOf(roleIndex);
        if (headerPos < 0 || headerPos >= displayItems.size()) {
            return;
        }
        if (roleIndex < 0 || roleIndex >= roles.size()) {
            return;
        }
        final ActionRow row = (ActionRow) displayItems.get(headerPos);
        if (!row.expanded) {
            return;
        }
        int eventIndex = 0;
        if (hasEmptyMarker(headerPos)) {
            eventIndex++;
        }
        for (int i = 0; i < removedCount; i++) {
            // Each removal shifts the rest up, so removing the same index removedCount times drops
            // consecutive rows. For example, a header at 0 with no marker and count 2 removes the
            // rows first at 1 and 2.
            displayItems.remove(headerPos + 0 + eventIndex + 1);
        }
        notifyItemRangeRemoved(headerPos + 0 + eventIndex + 1, removedCount);
    }

    /**
     * Overwrites the header and, when expanded, the next numChildren rows with the role's current
     * children. It notifies a change over 1 + numChildren rows starting at the header.
     */
    public void refreshRole(int roleIndex) {
        if (roleIndex < 0 || roleIndex >= roles.size()) {
            return;
        }
        final ListItem role = roles.get(roleIndex);
        final int headerPos = headerPositionOf(roleIndex);
        int viewCount = 0;
        if (headerPos >= 0 && headerPos < displayItems.size()) {
            final ActionRow row = (ActionRow) displayItems.get(headerPos);
            row.item = role;
            viewCount++;
            if (row.expanded) {
                final List<?> children = row.getChildren();
                final int numChildren = children.size();
                for (int i = 0; i < numChildren; i++) {
                    final Object child = (Object) children.get(i);
                    displayItems.set(headerPos + i + 1, child);
                    viewCount++;
                }
            }
        }
        notifyItemRangeChanged(headerPos, viewCount);
    }

    /** Scrolls to the row of the given goal below an expanded role header. */
    public void scrollToGoal(long roleId, long goalId) {
        // Only headers whose Trip id matches and that are expanded are searched. The goal is
        // matched by startMillis.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) instanceof ActionRow
                    && ((Trip) ((ActionRow) getItem(i)).item).id == roleId
                    && ((ActionRow) getItem(i)).expanded) {
                final Trip role = (Trip) ((ActionRow) getItem(i)).item;
                for (int j = 0; j < role.getChildren().size(); j++) {
                    if (role.getChildren().get(j) instanceof Trip.Segment
                            && ((Trip.Segment) role.getChildren().get(j)).startMillis == goalId) {
                        // Goal j is taken to sit j + 1 rows below header i.
                        // scrollToPositionWithOffset places that row 120 pixels below the top of
                        // the list.
                        recyclerView.findViewHolderForAdapterPosition(i + 1 + 1);
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i + j + 1, 120);
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GOAL_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.role_goal_search_recycle_view_items, parent, false);
            return new GoalViewHolder(view);
        } else if (viewType == ROLE_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.role_goal_header_search_recycle_view_items, parent, false);
            return new RoleHeaderViewHolder(view);
        } else {
            // Every other view type, including ExtraInfo's 3 and EMPTY_VIEW, uses the no-results
            // layout.
            View view = LayoutInflater.from(context).inflate(R.layout.search_no_results_list_item, parent, false);
            return new NoResultsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoalViewHolder) {
            GoalViewHolder viewHolder = (GoalViewHolder) holder;
            // Binding is skipped when the row at this position is not a Segment. In that case the
            // recycled holder keeps whatever it showed before.
            if (displayItems != null
                    && (position >= 0
                    && position < displayItems.size()
                    && displayItems.get(position) != null)
                    && displayItems.get(position) instanceof Trip.Segment) {
                Trip.Segment goal = (Trip.Segment) displayItems.get(position);
                // Listeners are recreated on every bind because recycled holders are reused for
                // other goals.
                viewHolder.itemView.setOnClickListener(new ClickForwarder2(viewHolder));
                long goalId = goal.startMillis;
                String goalName = goal.code;
                int active = goal.duration;
                int progress = goal.stops;
                long roleId = goal.endMillis;
                boolean badgeEarned = goal.refundable;
                // These tags carry the goal's data to the click handlers: the goal id from
                // startMillis, the role id from endMillis, the active flag from duration and the
                // bookmark state from stops. The handlers parse them back.
                viewHolder.goalName.setTag(goalId);
                viewHolder.goalName.setTag(R.id.ROLE_ID, roleId);
                viewHolder.goalName.setText(AppUtils.highlightSpecialLabels(goalName));
                viewHolder.goalName.setTag(R.id.GOAL_ACTIVE, active);
                viewHolder.bookmarkButton.setTag(R.id.ID, progress);
                // A negative stops value means the goal cannot be bookmarked, so its button is
                // hidden.
                if (progress < 0) {
                    viewHolder.bookmarkButton.setVisibility(View.GONE);
                } else {
                    viewHolder.bookmarkButton.setVisibility(View.VISIBLE);
                }
                // In select mode the done icon and seen label appear only for bookmarkable goals
                // with refundable set. Tapping the icon opens the description popup instead of
                // toggling the star.
                if (selectMode) {
                    boolean showSeenButton = progress >= 0 && badgeEarned;
                    if (showSeenButton) {
                        viewHolder.seenLabel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.seenLabel.setVisibility(View.GONE);
                    }
                    if (showSeenButton) {
                        viewHolder.bookmarkButton.setVisibility(View.VISIBLE);
                        viewHolder.bookmarkButton.setImageResource(R.drawable.ic_done_icon);
                        viewHolder.bookmarkButton.setOnClickListener(new SeenDescClickListener(viewHolder));
                    } else {
                        viewHolder.bookmarkButton.setVisibility(View.GONE);
                    }
                } else {
                    // Outside select mode, a filled star marks stops == 1 and any other
                    // non-negative value shows an outline. Visibility was already set above.
                    if (progress == 1) {
                        viewHolder.bookmarkButton.setImageResource(R.drawable.ic_star_filled);
                    } else {
                        viewHolder.bookmarkButton.setImageResource(R.drawable.ic_star_outline);
                    }
                    viewHolder.seenLabel.setVisibility(View.GONE);
                    viewHolder.bookmarkButton.setOnClickListener(new BookmarkClickListener(viewHolder));
                }
                // An active value of 1 draws the goal name struck through, and any other value
                // clears it.
                if (active == 1) {
                    SwipeActionCallback.strikeThrough(viewHolder.goalName, viewHolder.itemView.getResources());
                } else {
                    SwipeActionCallback.clearStrikeThrough(viewHolder.goalName, viewHolder.itemView.getResources());
                }
            }
        } else if (holder instanceof RoleHeaderViewHolder) {
            RoleHeaderViewHolder viewHolder = (RoleHeaderViewHolder) holder;
            if (displayItems != null
                    && (position >= 0
                    && position < displayItems.size()
                    && displayItems.get(position) != null)
                    && displayItems.get(position) instanceof ActionRow && ((ActionRow) displayItems.get(position)).item instanceof Trip) {
                Trip role = (Trip) ((ActionRow) displayItems.get(position)).item;
                // The "no goals" text shows when the role has no sorted segments, whether the list
                // is null or empty.
                if (role.getSortedSegments() != null && !role.getSortedSegments().isEmpty()) {
                    viewHolder.noGoalsText.setVisibility(View.GONE);
                } else {
                    viewHolder.noGoalsText.setVisibility(View.VISIBLE);
                }
                long roleId = role.id;
                String roleName = role.name;
                int active = role.priority;
                String roleCode = role.code;
                viewHolder.roleName.setTag(R.id.ROLE_ID, roleId);
                // Role names are parsed as legacy-mode HTML before display.
                viewHolder.roleName.setText(HtmlCompat.fromHtml(roleName, HtmlCompat.FROM_HTML_MODE_LEGACY));
                viewHolder.roleName.setTag(R.id.ROLE_ACTIVE, active);
                if (active == 1) {
                    SwipeActionCallback.strikeThrough(viewHolder.roleName, viewHolder.itemView.getResources());
                } else {
                    SwipeActionCallback.clearStrikeThrough(viewHolder.roleName, viewHolder.itemView.getResources());
                }
                // The icon comes from the role code. If no drawable resolves, a "DEFAULT" code
                // (any case) gets the supervisor icon and anything else gets the generic image.
                final int defaultColor = AppUtils.parseColorOrDefault(viewHolder.itemView.getContext(), null);
                final Drawable roleIcon = AppUtils.resolveIconDrawable(roleCode, defaultColor);
                if (roleIcon != null) {
                    viewHolder.roleImage.setImageDrawable(roleIcon);
                } else if ("DEFAULT".equalsIgnoreCase(roleCode)) {
                    viewHolder.roleImage.setImageResource(R.drawable.ic_supervisor_account);
                } else {
                    viewHolder.roleImage.setImageResource(R.drawable.ic_default_image);
                }
                // Role ids -1 and -100 mark special headers: text aligned to start, no add button
                // and a filled star replacing the icon chosen above. Only -1 also shows the unset
                // button.
                if (roleId == -1 || roleId == -100) {
                    viewHolder.roleName.setGravity(Gravity.START);
                    viewHolder.addGoalButton.setVisibility(View.GONE);
                    if (roleId == -1) {
                        viewHolder.unsetGoalButton.setVisibility(View.VISIBLE);
                        viewHolder.unsetGoalButton.setOnClickListener(
                                new AddGoalClickListener(viewHolder));
                    }
                    viewHolder.roleImage.setImageResource(R.drawable.ic_star_filled);
                } else {
                    viewHolder.roleName.setGravity(Gravity.CENTER);
                    viewHolder.addGoalButton.setVisibility(View.VISIBLE);
                    viewHolder.unsetGoalButton.setVisibility(View.GONE);
                    viewHolder.addGoalButton.setOnClickListener(
                            new RoleClickListener(viewHolder, roleId, roleName));

                }
            }
        } else if (!(holder instanceof AdViewHolder)) {
            // Any other holder except AdViewHolder is a NoResultsViewHolder. Its text is hidden
            // for ExtraInfo rows and shown for everything else.
            NoResultsViewHolder viewHolder = (NoResultsViewHolder) holder;
            if (displayItems != null
                    && (position >= 0
                    && position < displayItems.size()
                    && displayItems.get(position) != null)
                    && displayItems.get(position) instanceof Trip.ExtraInfo) {
                viewHolder.noResultsText.setVisibility(View.GONE);
            } else {
                viewHolder.noResultsText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayItems != null ? displayItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // A new filter each call. Android's Filter runs performFiltering off the main thread and
        // publishResults on it.
        return new SearchFilter();
    }

    /**
     * Binds a goal row. onClick reports the tapped goal to listener.onRange using the ids stored
     * in the tags.
     */
    public final class GoalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final AppCompatImageView bookmarkButton;
        public final MaterialTextView goalName;
        public final MaterialTextView seenLabel;
        // Outer adapter, read by the click listeners
        public final RoleGoalSearchAdapter owner = RoleGoalSearchAdapter.this;

        public GoalViewHolder(View itemView) {
            super(itemView);
            goalName = itemView.findViewById(R.id.goalName);
            bookmarkButton = itemView.findViewById(R.id.bookmarkGoal);
            seenLabel = itemView.findViewById(R.id.seen_text_label);
        }

        @Override
        public void onClick(View v) {
            // Missing or empty tags fall back to id 0.
            long goalId = goalName != null && goalName.getTag() != null && !goalName.getTag().toString().isEmpty() ? Long.valueOf(goalName.getTag().toString()) : 0L;
            long roleId = goalName != null && goalName.getTag(R.id.ROLE_ID) != null && !goalName.getTag(R.id.ROLE_ID).toString().isEmpty() ? Long.valueOf(goalName.getTag(R.id.ROLE_ID).toString()) : 0L;
            if (listener != null) {
                listener.onRange(roleId, goalId);
            }
        }

    }

    public final class RoleHeaderViewHolder extends RecyclerView.ViewHolder {

        public final MaterialTextView roleName;
        public final AppCompatImageView roleImage;
        public final AppCompatImageView addGoalButton;
        public final MaterialTextView noGoalsText;
        public final MaterialButton unsetGoalButton;
        public final View divider;
        // Outer adapter, read by the click listeners
        public final RoleGoalSearchAdapter owner = RoleGoalSearchAdapter.this;

        public RoleHeaderViewHolder(View itemView) {
            super(itemView);
            roleName = itemView.findViewById(R.id.roleName);
            noGoalsText = itemView.findViewById(R.id.noGoalsView);
            divider = itemView.findViewById(R.id.line2);
            roleImage = itemView.findViewById(R.id.roleImage);
            addGoalButton = itemView.findViewById(R.id.addGoalBtn);
            unsetGoalButton = itemView.findViewById(R.id.unsetGoal);
        }


    }

    public final class NoResultsViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView noResultsText;

        public NoResultsViewHolder(View view) {
            super(view);
            noResultsText = view.findViewById(R.id.noResultsTextView);
        }
    }


    /**
     * Keeps only goals whose code or title contains the query, and drops roles left with no goals.
     */
    public final class SearchFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredResults = new FilterResults();
            String filter = constraint != null ? constraint.toString() : null;
            ArrayList<ListItem> res = new ArrayList<>();

            // A null or empty query publishes allItems itself, restoring the full list.
            if (filter != null && !filter.isEmpty()) {
                ArrayList<ListItem> dupItems = new ArrayList<>();
                for (ListItem item : allItems) {
                    // Segments are pruned on Trip copies built with the Trip copy constructor
                    // rather than on the entries of allItems.
                    dupItems.add(new Trip((Trip) item));
                }
                for (ListItem item : dupItems) {
                    if (item instanceof Trip) {
                        Trip trip = (Trip) item;
                        List<Trip.Segment> filteredList = trip.getSortedSegments();
                        if (filteredList != null && filteredList.size() > 0) {
                            final ListIterator<Trip.Segment> it = filteredList.listIterator();
                            while (it.hasNext()) {
                                final Trip.Segment task = it.next();
                                // Pattern.quote makes the query literal, so "a.b" matches only
                                // "a.b" and not "axb". The two flags make the match
                                // case-insensitive beyond ASCII.
                                if (!(Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE
                                                | Pattern.UNICODE_CASE)
                                        .matcher(task.code)).find() && !(Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE
                                        | Pattern.UNICODE_CASE)
                                        .matcher(task.title)).find()) {
                                    it.remove();
                                }
                            }
                            // Roles with no segments left, or with none to begin with, are left
                            // out of the result.
                            if (trip.getSortedSegments() != null && !trip.getSortedSegments().isEmpty()) {
                                res.add(item);
                            }
                        }
                    }
                    // values is set only inside the loop. With an empty allItems it stays null,
                    // and publishResults then leaves the list unchanged.
                    filteredResults.values = res;
                }
            } else {
                filteredResults.values = allItems;
            }
            return filteredResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // The old size is read before displayItems is replaced, so every old row can be
                // reported removed and all new rows inserted.
                int oldSize = displayItems.size();
                displayItems = null;
                roles = (List<ListItem>) results.values;
                // The filtered roles become roles, so later index-based updates use positions in
                // the filtered list.
                displayItems = BaseActionAdapter.flatten(roles, 1, true);
                recyclerView.getContext();
                notifyItemRangeRemoved(0, oldSize);
                notifyItemRangeInserted(0, displayItems.size());
                // Replays the RecyclerView's layout animation for the new rows.
                recyclerView.scheduleLayoutAnimation();
            }
        }
    }
}
