/*
 * Rescales every attached child after each layout pass and each horizontal scroll, so card size
 * follows card position continuously while the list moves.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout manager of the goal carousel: the card in the middle shows at full size and
 * the others shrink with their distance from the middle, down to SHRINK_AMOUNT less.
 */
public class ZoomLinearLayoutManager extends LinearLayoutManager {
    /**
     * The largest scale reduction, so a child far enough from the middle is drawn at 0.85.
     */
    public static final float SHRINK_AMOUNT = 0.15f;
    public static final float SHRINK_DISTANCE = 0.9f;

    public ZoomLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs after super has moved the children, and the distance super consumed is
        // returned unchanged.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    /**
     * Width 1000 gives middle 500 and ramp 450. A child centered at 275 is 225 away and gets 1 -
     * 0.15 * 225 / 450 = 0.925; a child 450 or more away gets 0.85.
     */
    public void scaleChildren() {
        float middle = getWidth() / 2.0f;
        float shrinkDistance = SHRINK_DISTANCE * middle;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMiddle = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float distance = Math.min(shrinkDistance, Math.abs(middle - childMiddle));
            // Before the view has a width the ramp is 0, and this guard avoids dividing by it.
            float scale = shrinkDistance == 0 ? 1.0f : 1.0f - SHRINK_AMOUNT * distance / shrinkDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
