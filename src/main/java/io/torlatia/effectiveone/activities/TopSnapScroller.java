package io.torlatia.effectiveone.activities;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Helper class used to get the smooth scroll by the top of View
 */
public final class TopSnapScroller extends LinearSmoothScroller {
    /**
     * Smooth scroller that lands the target item at the top edge, not just anywhere in view.
     */
    public TopSnapScroller(Context context) {
        super(context);
    }

    @Override
    public final int getVerticalSnapPreference() {
        // Vertical only; horizontal snapping keeps the LinearSmoothScroller default.
        return LinearSmoothScroller.SNAP_TO_START;
    }
}
