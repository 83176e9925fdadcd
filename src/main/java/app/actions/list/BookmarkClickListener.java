/*
 * Toggles a goal's bookmark star. It reads the goal and role ids back from the goalName tags set
 * in onBindViewHolder, flips the bookmark tag between 1 and 0, reports the new value to the
 * adapter's listener and swaps the star icon to match.
 */
package app.actions.list;

import android.view.View;

import io.torlatia.effectiveone.R;

public final class BookmarkClickListener implements View.OnClickListener {

    public final RoleGoalSearchAdapter.GoalViewHolder holder;

    public BookmarkClickListener(RoleGoalSearchAdapter.GoalViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        // The tags hold Long values. Each id is parsed back from its string form and falls back to
        // 0 when the tag is missing or empty.
        long goalId = holder.goalName != null && holder.goalName.getTag() != null
                && !holder.goalName.getTag().toString().isEmpty()
                ? Long.valueOf(holder.goalName.getTag().toString()) : 0;
        long roleId = holder.goalName != null && holder.goalName.getTag(R.id.ROLE_ID) != null
                && !holder.goalName.getTag(R.id.ROLE_ID).toString().isEmpty()
                ? Long.valueOf(holder.goalName.getTag(R.id.ROLE_ID).toString()) : 0;
        if (holder.owner.listener != null) {
            int id = holder.bookmarkButton != null && holder.bookmarkButton.getTag(R.id.ID) != null
                    ? ((int) holder.bookmarkButton.getTag(R.id.ID)) : 0;
            // A stored 0 becomes 1 and any other value becomes 0, so tag 1 gives stars 0 and tag 0
            // gives 1. A missing tag counts as 0.
            int stars = id == 0 ? 1 : 0;
            holder.owner.listener.onProgressUpdate(roleId, goalId, stars);
            // Writing stars back to the tag lets the next click toggle from the new state without
            // a rebind.
            holder.bookmarkButton.setTag(R.id.ID, stars);
            if (stars == 1) {
                holder.bookmarkButton.setImageResource(R.drawable.ic_star_filled);
            } else {
                holder.bookmarkButton.setImageResource(R.drawable.ic_star_outline);
            }
        }
    }
}
