/*
 * One-shot scroll listener: the first scroll or scroll-state callback unregisters it and starts
 * the fragment's postponed enter transition.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.activities.DayViewFragment;

public final class PostponedEnterTransitionScrollListener extends RecyclerView.OnScrollListener {

    public final DayViewFragment fragment;

    public PostponedEnterTransitionScrollListener(DayViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Removing itself before starting the transition means later scroll callbacks do not start
        // it again.
        recyclerView.removeOnScrollListener(this);
        super.onScrollStateChanged(recyclerView, newState);
        fragment.startPostponedEnterTransition();
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Either callback may come first, so both perform the same remove-and-start steps.
        recyclerView.removeOnScrollListener(this);
        super.onScrolled(recyclerView, dx, dy);
        fragment.startPostponedEnterTransition();
    }
}
