/*
 * Posted on a delay by TaskAdapter for an empty sub-task editor row, it makes the title field
 * clickable, enabled and focusable, requests focus for it, then raises the row's card to a 5 dp
 * elevation.
 */
package app.actions.list;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.EffectiveOne;

public final class FocusRunnable2 implements Runnable {
    public final TaskAdapter.SubTaskEditHolder holder;

    public FocusRunnable2(TaskAdapter.SubTaskEditHolder holder) {
        this.holder = holder;
    }

    @Override public void run() {
        holder.titleInput.setClickable(true);
        holder.titleInput.setEnabled(true);
        holder.titleInput.setFocusable(true);
        holder.titleInput.requestFocus();

        holder.card.setCardElevation(AppUtils.dpToPx(EffectiveOne.getAppContext(), 5.0f));
    }
}
