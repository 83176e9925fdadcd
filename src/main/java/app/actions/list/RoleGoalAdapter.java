/*
 * Shows each role with a comma-joined list of its goal codes. RoleFilter rebuilds the rows from
 * the role and goal DAOs through RoleGoalPresenter. Android's Filter runs performFiltering off the
 * main thread and publishResults on it; publishResults refills the adapter's list in place and
 * hides the shimmer. Binding casts every row to Trip, so the list may hold only roles. A tapped
 * row passes its bound role's id to the activity.
 */
package app.actions.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import app.actions.holders.ActionViewHolder;
import app.bootstrap.AppUtils;
import app.calendar.ItemActionCallbacks;
import app.model2.Trip;
import app.schedule.RoleGoalPresenter;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

/**
 * The roles of the role drawer, each with the names of its active goals. A tap on a role closes
 * the drawer and opens that role's goals.
 */
public final class RoleGoalAdapter extends RecyclerView.Adapter<RoleGoalAdapter.RoleViewHolder> {

    public final Context context;
    /**
     * The caller's list itself, not a copy; the filter and the add and remove methods change it in
     * place.
     */
    public final List<ListItem> items;
    public final DashboardActivity activity;
    public final DelayedShimmerLayout shimmerLayout;
    public final RecyclerView recyclerView;
    public final ItemActionCallbacks callbacks;

    /**
     * The raw ArrayList is stored as the typed list, so nothing checks its elements until binding
     * casts them.
     */
    public RoleGoalAdapter(Context context, ArrayList items, DashboardActivity activity, DelayedShimmerLayout shimmerLayout, RecyclerView recyclerView, ItemActionCallbacks callbacks) {
        this.context = context;
        this.items = items;
        this.activity = activity;
        this.shimmerLayout = shimmerLayout;
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * Returns null for a position outside the list.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * The position of the role with this id, or -1.
     */
    public int indexOfRole(long roleId) {
        for (int i = 0; i < items.size(); i++) {
            // Rows that are not Trip are skipped, so only role rows can match.
            if (items.get(i) instanceof Trip && ((Trip) items.get(i)).id == roleId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Neither this nor removeItem notifies the adapter; the caller must send the matching notify
     * call.
     */
    public void addItem(int position, Trip role) {
        items.add(position, role);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the viewType.
        return new RoleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.role_goal_drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoleViewHolder holder, int position) {
        // The cast throws if a row is not a Trip.
        Trip role = (Trip) items.get(position);
        holder.roleName.setText(role.name);
        // Priority 0 is an active role; the swipe handlers strike through only active names.
        holder.roleName.setTag(R.id.ROLE_ACTIVE, role.priority == 0 ? 1 : 0);
        // The icon comes from the role's code.
        holder.roleImage.setImageDrawable(AppUtils.resolveIconDrawable(role.code, AppUtils.parseColorOrDefault(context, null)));
        StringBuilder goalNames = new StringBuilder();
        // A role with null segments shows empty goal text.
        if (role.segments != null) {
            for (Object goal : role.segments) {
                // The separator goes only between names, so "A, B" has none at either end.
                if (goalNames.length() > 0) {
                    goalNames.append(", ");
                }
                // Each segment must be a Trip.Segment; its code is the text shown.
                goalNames.append(((Trip.Segment) goal).code);
            }
        }
        holder.roleGoals.setText(goalNames.toString());
        // Storing the role here lets onClick read the role bound to this row.
        holder.role = role;
    }

    /**
     * A role row: the swipe callbacks strike through its name; a tap opens the role's goals.
     */
    public final class RoleViewHolder extends ActionViewHolder {
        public final AppCompatImageView roleImage;
        public final MaterialTextView roleName;
        public final MaterialTextView roleGoals;
        public Trip role;

        public RoleViewHolder(View itemView) {
            super(itemView);
            roleImage = itemView.findViewById(R.id.roleImage);
            roleName = itemView.findViewById(R.id.roleName);
            roleGoals = itemView.findViewById(R.id.roleGoals);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The activity closes the drawer and gets the role id to open.
            activity.closeRoleDrawer(true, role.id);
        }
    }

    /**
     * Reloads the roles with their goals: "SHOW_COMPLETED_ROLES" includes completed roles, any
     * other key only the active ones. The shimmer hides when the list is replaced.
     */
    public final class RoleFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A new presenter and new DAO queries on each filtering run.
            RoleGoalPresenter presenter = new RoleGoalPresenter();
            FilterResults results = new FilterResults();
            // A null constraint becomes the string "null", so it loads only the active roles like
            // any other key.
            results.values = presenter.buildRoleGoalRows("SHOW_COMPLETED_ROLES".equals(String.valueOf(constraint))
                    ? presenter.roleDao.getAllEventSummaries() : presenter.roleDao.getAllSummaries(),
                    presenter.filterOutTrainingGoals(presenter.goalDao.getActive()), null);
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The same list object is cleared and refilled, so the reference held by the caller
            // sees the new rows.
            items.clear();
            items.addAll((List<ListItem>) results.values);
            notifyDataSetChanged();
            // The shimmer is optional; with none, the list is only replaced.
            if (shimmerLayout != null) {
                shimmerLayout.hideWithDelay();
            }
        }
    }
}
