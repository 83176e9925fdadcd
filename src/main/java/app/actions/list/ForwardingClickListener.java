/*
 * Lets a SearchResultsAdapter.RoleViewHolder act as a View.OnClickListener, passing the clicked
 * view through unchanged; the holder must not be null.
 */
package app.actions.list;

import android.view.View;

// Forwards clicks to the view holder.
public final class ForwardingClickListener implements View.OnClickListener {
    public final SearchResultsAdapter.RoleViewHolder listener;

    public ForwardingClickListener(SearchResultsAdapter.RoleViewHolder listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onClick(v);
    }
}
