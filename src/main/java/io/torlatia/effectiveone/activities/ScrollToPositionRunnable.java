/*
 * Smoothly scrolls the day view's list so the given position snaps to the top, using
 * TopSnapScroller with the recycler view's layout manager.
 */
package io.torlatia.effectiveone.activities;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runnable used to scroll day view fragment's recycler view
 */
public final class ScrollToPositionRunnable implements Runnable {
    public final DayViewFragment fragment;
    public final int position;

    public ScrollToPositionRunnable(DayViewFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        // Positions greater than the adapter's item count are skipped without scrolling.
        if (position <= fragment.adapter.getItemCount()) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnapScroller(fragment.getActivity());
            smoothScroller.setTargetPosition(position);
            fragment.recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }
}
