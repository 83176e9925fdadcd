/*
 * Binds goal bookings to card rows in a RecyclerView and replaces the row data through a Filter
 * whose constraint string picks completed or incomplete goals. performFiltering runs off the main
 * thread. It reads records for goalId from the presenter's DAO, drops training goals, and maps
 * each record to a goal item, merging per-task stats when they exist. It then converts the items
 * to bookings. publishResults refills the shared goals list in place, refreshes the adapter, and
 * toggles the empty view, tabs and container. onItemMove and remove edit that same list, which
 * binding reads from.
 */
package app.actions.list;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.CircularProgressView;
import io.torlatia.effectiveone.components.PulseBackground;
import io.torlatia.effectiveone.repository.DatabaseManager;

import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.model.Task2;
import app.model2.Booking;
import app.model2.ExtendedRecord;
import app.model2.Trip;
import app.schedule.RoleGoalPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter showing goal cards, filterable by completed or incomplete goals.
 */
public final class GoalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Held by reference from the constructor, so filtering and moves change the caller's list too.
     */
    public List<Booking> goals;
    public Activity activity;
    public ArrayList pendingItems;
    public MaterialTextView emptyView;
    /**
     * Used only to read window metrics when creating holders.
     */
    public WeakReference<Activity> activityRef;
    public TabLayout tabLayout;
    public RecyclerView recyclerView;
    public FrameLayout container;
    /**
     * Id passed to both DAO queries; while it is 0 the filter yields no values, which
     * publishResults treats as an empty result.
     */
    public long goalId;

    public GoalsListener goalListener;

    public interface GoalsListener {

    }

    public GoalsAdapter(Activity activity, List<Booking> items, MaterialTextView emptyView, TabLayout tabLayout, RecyclerView recyclerView, FrameLayout container) {
        this.activity = activity;
        this.goals = items;
        pendingItems = new ArrayList();
        Objects.requireNonNull(activity);
        this.emptyView = emptyView;
        this.tabLayout = tabLayout;
        this.recyclerView = recyclerView;
        this.container = container;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public final Object getItem(int position) {
        if (position >= 0 && position < goals.size()) {
            return goals.get(position);
        }
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.goals_recycle_view_items, parent, false);
        // Width depends on the item count when the holder is created; with more than one item each
        // card is 70% of screen width (1080 px gives 756 px), otherwise the inflated layout params
        // stay.
        if (getItemCount() > 1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            v.setLayoutParams(new RecyclerView.LayoutParams((int) (width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return new GoalViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoalViewHolder holder2 = (GoalViewHolder) holder;
        // A fresh click listener is attached on every bind, replacing the one from the holder's
        // previous item.
        holder2.cardView.setOnClickListener(new GoalTabClickListener(this, holder2));
        // An out-of-range position binds an empty Booking, so the row still renders.
        Booking goal = (position >= 0 && position < goals.size()) ? goals.get(position) : new Booking();
        // Shows the label followed by lastName, or "-" when lastName is null or blank.
        holder2.goalAgeLabel.setText(activity.getResources().getString(io.torlatia.effectiveone.R.string.goal_age_label) + " " + ((goal.lastName != null && !goal.lastName.trim().isEmpty()) ? goal.lastName : "-"));
        holder2.nameView.setText(AppUtils.highlightSpecialLabels(goal.name));
        holder2.nameView.setTag(io.torlatia.effectiveone.R.id.ID, goal.id);
        // capacity 1 marks the goal as done (struck through, grey, no pulse, flat); every other
        // value restores the normal look, since recycled holders may carry either state.
        if (goal.capacity == 1) {
            SwipeActionCallback.strikeThrough(holder2.nameView, holder2.cardView.getResources());
            holder2.cardView.setCardBackgroundColor(holder2.cardView.getResources().getColor(io.torlatia.effectiveone.R.color.colorLightGrey));
            holder2.pulseBackground.setVisibility(View.GONE);
            holder2.cardView.setCardElevation(0);
        } else {
            SwipeActionCallback.clearStrikeThrough(holder2.nameView, holder2.cardView.getResources());
            holder2.cardView.setCardBackgroundColor(holder2.cardView.getResources().getColor(io.torlatia.effectiveone.R.color.goal_bg_color));
            holder2.pulseBackground.setVisibility(View.VISIBLE);
            holder2.cardView.setCardElevation(AppUtils.dpToPx(holder2.itemView.getContext(), 0.5f));
        }
        // Started on every bind, even when the pulse was just hidden.
        holder2.pulseBackground.start();
        holder2.rippleProgressView.animateProgress(goal.discountRate, 30);
        // Remaining count is adultCount minus roomCount, floored at 0: 10 and 4 show "6", while 3
        // and 5 show "0".
        int toGo = goal.adultCount - goal.roomCount;
        if (toGo <= 0) {
            toGo = 0;
        }
        holder2.rippleProgressView.setInnerBottomText(String.valueOf(toGo).concat(" ").concat(activity.getString(io.torlatia.effectiveone.R.string.to_go_text)));
        // The three chips show childCount, infantCount and roomCount as plain numbers.
        holder2.scheduledChip.setText(new StringBuilder("").append(goal.childCount).toString());
        holder2.unscheduledChip.setText(new StringBuilder("").append(goal.infantCount).toString());
        holder2.completedChip.setText(new StringBuilder("").append(goal.roomCount).toString());
        // The literal "HEADLINE" hides the type label; any other firstName is shown as its text.
        if ("HEADLINE".equals(goal.firstName)) {
            holder2.typeView.setVisibility(View.GONE);
        } else {
            holder2.typeView.setVisibility(View.VISIBLE);
            holder2.typeView.setText(goal.firstName);
        }
        // Anchors the completed-count layout's top and bottom to the pulse background so it stays
        // vertically centered on it.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder2.completedLayout.getLayoutParams();
        params.topToTop = holder2.pulseBackground.getId();
        params.bottomToBottom = holder2.pulseBackground.getId();
        holder2.completedLayout.setLayoutParams(params);
        // The card gets an 8 dp leading margin, set both as left margin and as margin start.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder2.cardView.getLayoutParams();
        marginLayoutParams.leftMargin = AppUtils.dpToPx(activity, 8);
        marginLayoutParams.setMarginStart(AppUtils.dpToPx(activity, 8));
        holder2.cardView.setLayoutParams(marginLayoutParams);
        // Transition names carry the position, so each row's views get names distinct from other
        // rows.
        holder2.goalAgeLabel.setTransitionName("goalAge" + position);
        holder2.progressView.setTransitionName("circularProgressView" + position);
        holder2.goalAgeLabel.setTransitionName("goalAge" + position);
        holder2.moreButton.setOnClickListener(new GoalCardClickListener(this, goal,holder2 ));
    }

    @Override
    public final Filter getFilter() {
        // A new filter is created on each call; it keeps a reference to this adapter.
        return new GoalsFilter(this);
    }

    /**
     * Moves the goal at fromPosition to toPosition, as a drag does.
     */
    public final boolean onItemMove(int fromPosition, int toPosition) {
        // Removes and then reinserts: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D]. Both indexes
        // must be in range, or the list throws before any notification.
        goals.add(toPosition, goals.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Takes the goal at position out of the list; the caller notifies the removal.
     */
    public final void remove(int position) {
        // An out-of-range position throws from the list.
        goals.remove(position);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return goals != null ? goals.size() : 0;
    }

    /**
     * Known constraints are "SHOW_INCOMPLETED_GOALS" and "SHOW_COMPLETED_GOALS". Any other
     * constraint leaves results.values null, and publishResults ignores it.
     */
    public static final class GoalsFilter extends Filter {

        private final GoalsAdapter adapter;

        public GoalsFilter(GoalsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            RoleGoalPresenter presenter = new RoleGoalPresenter();
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
            DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getTimeBlockDao();
            FilterResults results = new FilterResults();
            // A null constraint gives a null key, which matches neither branch.
            String key = constraint == null ? null : constraint.toString();
            List<Trip.Segment> goalItems = new ArrayList<>();
            // Incomplete goals come from getSince(goalId) and completed goals from
            // getCompletedGoals(goalId); the rest of the two branches is the same.
            if ("SHOW_INCOMPLETED_GOALS".equals(key)) {
                if (adapter.goalId != 0) {
                    List<ExtendedRecord> goals = presenter.goalDao.getSince(adapter.goalId);
                    goals = presenter.filterOutTrainingGoals(goals);
                    Map<Long, Task2> roleGoals = presenter.roleGoalMapper.getAllTaskStats();
                    goalItems = new ArrayList<>();
                    Trip.Segment goal;
                    Task2 item;
                    for (ExtendedRecord it : goals) {
                        goal = presenter.toGoalItem(it);
                        // Stats are looked up by record id; a goal with no entry keeps what
                        // toGoalItem set.
                        if (roleGoals != null && roleGoals.size() > 0) {
                            item = roleGoals.get(it.id);
                            if (item != null) {
                                presenter.applyGoalDetails(goal, item);
                            }
                        }
                        goalItems.add(goal);
                    }
                    // The converted list is cast to List<Booking> in publishResults.
                    results.values = AppUtils.toGoalItems(adapter.goalId, goalItems);
                }
            } else if ("SHOW_COMPLETED_GOALS".equals(key)) {
                if (adapter.goalId != 0) {
                    List<ExtendedRecord> goals = presenter.goalDao.getCompletedGoals(adapter.goalId);
                    goals = presenter.filterOutTrainingGoals(goals);
                    Map<Long, Task2> roleGoals = presenter.roleGoalMapper.getAllTaskStats();
                    goalItems = new ArrayList<>();
                    Trip.Segment goal;
                    Task2 item;
                    for (ExtendedRecord it : goals) {
                        goal = presenter.toGoalItem(it);
                        if (roleGoals != null && roleGoals.size() > 0) {
                            item = roleGoals.get(it.id);
                            if (item != null) {
                                presenter.applyGoalDetails(goal, item);
                            }
                        }
                        goalItems.add(goal);
                    }
                    results.values = AppUtils.toGoalItems(adapter.goalId, goalItems);
                }
            }
            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // Only the two known constraints touch the list and views.
            if ("SHOW_COMPLETED_GOALS".equals(constraint) || "SHOW_INCOMPLETED_GOALS".equals(constraint)) {
                // The list is cleared even when values is null, so a zero goalId empties it.
                adapter.goals.clear();
                if (results.values != null) {
                    adapter.goals.addAll((List<Booking>) results.values);
                }
                adapter.notifyDataSetChanged();
                // A non-empty result shows the list and tabs and scrolls to the top after the next
                // layout pass; an empty one shows emptyView and hides the tabs and container.
                if (results.values != null && !((List) results.values).isEmpty()) {
                    adapter.emptyView.setVisibility(View.GONE);
                    adapter.tabLayout.setVisibility(View.VISIBLE);
                    adapter.recyclerView.post(new ScrollToTopTask(this));
                    View container = adapter.container;
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                } else {
                    adapter.emptyView.setVisibility(View.VISIBLE);
                    adapter.tabLayout.setVisibility(View.GONE);
                    View container = adapter.container;
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Scrolls to the first row with a 10 px offset; it assumes the list uses a
         * LinearLayoutManager.
         */
        public final class ScrollToTopTask implements Runnable {
            private final GoalsFilter filter;

            public ScrollToTopTask(GoalsFilter filter) {
                this.filter = filter;
            }

            @Override
            public final void run() {
                ((LinearLayoutManager) filter.adapter.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 10);
            }
        }
    }

    /**
     * Looks up each row view once. The plain progress view is hidden, while the ripple progress
     * and pulse are shown by default; binding later toggles the pulse per goal.
     */
    public final class GoalViewHolder extends RecyclerView.ViewHolder {

        public MaterialCardView cardView;

        public MaterialTextView goalAgeLabel;

        public CircularProgressView progressView;

        public CircularProgressView rippleProgressView;

        public PulseBackground pulseBackground;

        public MaterialTextView nameView;

        public MaterialTextView typeView;

        public Chip scheduledChip;

        public Chip unscheduledChip;

        public Chip completedChip;

        public RelativeLayout completedLayout;

        public AppCompatImageButton moreButton;

        public GoalViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.goalCard_view);
            goalAgeLabel = itemView.findViewById(R.id.goal_age_label);
            progressView = itemView.findViewById(R.id.goal_progress);
            progressView.setVisibility(View.GONE);
            rippleProgressView = itemView.findViewById(R.id.goal_progress_with_ripple);
            rippleProgressView.setVisibility(View.VISIBLE);
            pulseBackground = itemView.findViewById(R.id.goal_progress_pulse_bg);
            pulseBackground.setVisibility(View.VISIBLE);
            nameView = itemView.findViewById(R.id.goalName);
            typeView = itemView.findViewById(R.id.goalType);
            scheduledChip = itemView.findViewById(R.id.scheduledAction);
            unscheduledChip = itemView.findViewById(R.id.unscheduledAction);
            completedChip = itemView.findViewById(R.id.completedAction);
            completedLayout = itemView.findViewById(R.id.completedActionLayout);
            moreButton = itemView.findViewById(R.id.more);
        }
    }

}
