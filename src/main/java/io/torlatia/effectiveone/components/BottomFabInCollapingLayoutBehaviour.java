/*
 * Extends the standard app-bar scrolling behaviour so the dependent child's bottom padding tracks
 * how much of the app bar is still scrollable. On each dependency change, the base behaviour runs
 * first. The padding is then set to the app bar's total scroll range plus its current top, and the
 * method reports a change if either step changed something.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomFabInCollapingLayoutBehaviour extends AppBarLayout.ScrollingViewBehavior{

    /**
     * Cached from the first dependency seen; later calls assume the dependency is this same
     * AppBarLayout.
     */
    public AppBarLayout appBarLayout;

    public BottomFabInCollapingLayoutBehaviour() {
    }

    public BottomFabInCollapingLayoutBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (appBarLayout == null)
            appBarLayout = (AppBarLayout) dependency;

        boolean scrolled = super.onDependentViewChanged(parent, child, dependency);

        // Keep the bottom padding in sync with the visible part of the app bar.
        final int bheight = appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
        // Despite its name, this is true when the new padding differs; for example, scroll range
        // 200 and top -50 give 150, and a fully collapsed bar with top -200 gives 0.
        final boolean equal = bheight != child.getPaddingBottom();
        if (equal){
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    bheight
            );
            // Padding changes alter the child's layout, so a new layout pass is requested only
            // when the value actually changed.
            child.requestLayout();
        }
        // True if either the base behaviour or the padding update changed the child, which tells
        // CoordinatorLayout the child was affected.
        return equal || scrolled;
    }
}
