/*
 * Smooth scroller that ends with the target row at the top; setTimeblocks uses it for its initial
 * scroll.
 */
package app.actions.list;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class TopSnapScroller extends LinearSmoothScroller {
    public TopSnapScroller(Context context) {
        super(context);
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
