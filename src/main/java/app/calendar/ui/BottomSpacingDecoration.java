package app.calendar.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Only the item at position state.getItemCount() - 1 gets the bottom spacing, and only while state.getItemCount() is
 * below i * 25. i is 1 by default, so the threshold is 25. For a staggered layout with c = 2, it
 * is 50.
 */
public final class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int bottomSpacing;

    public BottomSpacingDecoration(int i) {
        this.bottomSpacing = i;
    }

    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        int i = 1;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            i = staggeredGridLayoutManager.getSpanCount();
        }

        if (state.getItemCount() < i * 25) {
            boolean z = false;
            if (recyclerView.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                z = true;
            }

            if (z) {
                rect.bottom = bottomSpacing;
                rect.top = 0;
            }
        }
    }
}
