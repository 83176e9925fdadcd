/*
 * Posted as a runnable to end any nested scroll on the given scroll view; a null view makes it do
 * nothing.
 */
package app.calendar.ui;

import androidx.core.widget.NestedScrollView;

public final class ScrollStopper implements Runnable {
    public final NestedScrollView scrollView;

    public ScrollStopper(NestedScrollView nestedScrollView) {
        this.scrollView = nestedScrollView;
    }

    public final void run() {
        if (scrollView != null) {
            scrollView.stopNestedScroll();
        }
    }
}
