/*
 * Lets a SearchResultsAdapter.GoalViewHolder act as a View.OnClickListener, passing the clicked
 * view through unchanged; the holder must not be null.
 */
package app.actions.list;

import android.view.View;

// Forwards clicks to the view holder.
public final class SecondaryForwardingClickListener implements View.OnClickListener {
    public final SearchResultsAdapter.GoalViewHolder listener;

    public SecondaryForwardingClickListener(SearchResultsAdapter.GoalViewHolder listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onClick(v);
    }
}
