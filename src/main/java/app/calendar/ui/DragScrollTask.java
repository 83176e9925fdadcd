/*
 * Runs one step of vertical auto-scroll while dragging over a NestedScrollView. It finds the drag
 * point's y inside the scroll view and sorts it into a top edge, bottom edge or middle zone. If
 * that zone matches the helper's scrollDirection and the view can still move, it posts a scroll by
 * the shared dx and dy; otherwise it tells the helper to stop.
 */
package app.calendar.ui;

import android.view.DragEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public final class DragScrollTask implements Runnable {
    public final int[] dx;
    public final int[] dy;
    public final AutoScrollController dragHelper;
    public final View view;
    public final NestedScrollView scrollView;
    public final DragEvent dragEvent;
    public final int direction;

    public DragScrollTask(AutoScrollController dragHelper, View view, NestedScrollView scrollView, DragEvent dragEvent, int direction, int[] dx, int[] dy) {
        this.dragHelper = dragHelper;
        this.view = view;
        this.scrollView = scrollView;
        this.dragEvent = dragEvent;
        this.direction = direction;
        this.dx = dx;
        this.dy = dy;
    }

    public final void run() {
        float dragData = AutoScrollController.computeTouchPoint(view, scrollView, dragEvent).y;
        int currZone;
        // Example: a height of 800 and an edgeFraction of 0.1 give a top zone below y 80 and a
        // bottom zone above y 720, so y 50 is zone 3.
        float sheight = dragHelper.edgeFraction * (float) scrollView.getHeight();
        float endsheight = (float) scrollView.getHeight() - sheight;

        // 3: top edge zone, 2: bottom edge zone, 1: in between
        if (dragData < sheight + 0f) {
            currZone = 3;
        } else if (dragData > endsheight) {
            currZone = 2;
        } else {
            currZone = 1;
        }

        if (dragHelper.scrollDirection == currZone && (scrollView.canScrollVertically(direction) || scrollView.canScrollHorizontally(direction))) {
            AutoScrollController autoScrollHelper = dragHelper;
            // dx[0] and dy[0] are read when the posted runnable runs, so changes made to those
            // arrays before then still take effect.
            autoScrollHelper.pendingScroll = new Runnable() {
                public final void run() {
                    DragScrollTask dragScrollTask = DragScrollTask.this;
                    NestedScrollView nestedScrollView = dragScrollTask.scrollView;
                    nestedScrollView.scrollBy(dragScrollTask.dx[0], dragScrollTask.dy[0]);
                }
            };

            autoScrollHelper.host.removeCallbacks(autoScrollHelper.pendingScroll);
            dragHelper.host.post(dragHelper.pendingScroll);
        } else {
            dragHelper.stopScrolling();
        }
    }
}
