/*
 * Handles a tap on a goal tab in the horizontal goal list. It scrolls the list so the tapped item
 * sits near the middle, then picks a tab of the host's TabLayout from the goal's firstName and
 * shows or hides smartGoalTab to match. Everything it reads and writes belongs to the host
 * fragment of the adapter's GoalsCallback, including the goals list and selectedPosition.
 */
package app.actions.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.model2.Booking;

import io.torlatia.effectiveone.activities.ActionViewByGoalMainFragment;

public final class GoalTabClickListener implements View.OnClickListener {

    public final GoalsAdapter owner;
    public final GoalsAdapter.GoalViewHolder holder;

    public GoalTabClickListener(GoalsAdapter owner, GoalsAdapter.GoalViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        androidx.core.util.Pair[] entries = new androidx.core.util.Pair[owner.pendingItems.size()];
        owner.pendingItems.toArray(entries);

        Booking selectedGoal = null;

        GoalsAdapter.GoalsListener goalsListener = owner.goalListener;
        int position = holder.getAdapterPosition();
        ActionViewByGoalMainFragment.GoalsCallback callback = (ActionViewByGoalMainFragment.GoalsCallback) goalsListener;

        // A position outside the goals list, such as -1 for an unbound holder, falls back to a new
        // Booking instead of reading the list.
        if (position >= 0 && position < callback.host.goals.size())
            selectedGoal = callback.host.goals.get(position);
        else
            selectedGoal = new Booking();

        // sélectionne automatiquement un onglet de la liste des objectifs

        // faire défiler la liste des objectifs pour sélectionner au centre
        int i = (callback.host.goalRecyclerView.getWidth() / 2) - (view.getWidth() / 2);
        // Example: a 1080 px list, a 300 px tab and 40 px padding on each side give i = 540 - 150
        // = 390, j = 40, and an offset of 350 px from the start edge.
        int j = (callback.host.goalRecyclerView.getPaddingRight() + callback.host.goalRecyclerView.getPaddingLeft()) / 2;
        int pos = i - j;
        ((LinearLayoutManager) callback.host.goalRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, pos);

        // Clearing the selection first means the selectTab call below counts as a new selection,
        // not a reselection of a tab that is already selected.
        callback.host.tabLayout.selectTab(null, false);
        if (selectedGoal != null) {
            // On the fallback path this stores the out-of-range position, for example -1.
            callback.host.selectedPosition = position;

            // The match ignores case. A "HEADLINE" goal selects the second tab and hides the
            // smart-goal tab; any other goal selects the first tab and shows it.
            if ("HEADLINE".equalsIgnoreCase(selectedGoal.firstName)) {
                callback.host.tabLayout.selectTab(callback.host.tabLayout.getTabAt(1), true);
                callback.host.smartGoalTab.setVisibility(View.GONE);
            } else {
                callback.host.tabLayout.selectTab(callback.host.tabLayout.getTabAt(0), true);
                callback.host.smartGoalTab.setVisibility(View.VISIBLE);
            }
        }
    }
}
