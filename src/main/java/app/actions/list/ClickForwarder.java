/*
 * Passes every click it receives, unchanged, to the onClick of the timeblock view holder it was
 * built with.
 */
package app.actions.list;

import android.view.View;

/**
 * Forwards clicks to a timeblock view holder.
 */
public final class ClickForwarder implements View.OnClickListener {

    public final TimeblockAdapter2.TimeblockViewHolder target;

    public ClickForwarder(TimeblockAdapter2.TimeblockViewHolder target) {
        this.target = target;
    }

    @Override public void onClick(View v) {
        target.onClick(v);
    }
}
