/*
 * Runs one step of horizontal auto-scroll while something is dragged over a paged RecyclerView. It
 * splits the list width into a left edge zone, a right edge zone and a middle, using the helper's
 * scrollSpeed either as a pixel width (scrollMode 1) or as a fraction of the width. A touch in an
 * edge zone pages one item toward that side. At the first or last page it checks again on the next
 * message and asks the ScheduleFragment to load the previous or next week, and a touch in the
 * middle snaps back to the current page. The limit and touch arrays are written in place, so
 * anyone holding the same arrays sees the latest values.
 */
package app.calendar.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ScheduleFragment;

public final class DragAutoScroller implements Runnable {
    /**
     * Single-element arrays used as mutable boxes: leftLimit[0] is the edge zone width,
     * rightLimit[0] the x where the right zone starts, and touchPosition[0] the last touch x.
     */
    public final float[] leftLimit;
    public final float[] rightLimit;
    public final float[] touchPosition;
    public final RecyclerView recyclerView;
    public final View anchorView;
    public final Point touchPoint;
    public final AutoScrollController dragHelper;

    public DragAutoScroller(AutoScrollController autoScrollHelper, View view, Point point, RecyclerView recyclerView, float[] leftLimit, float[] touchPosition, float[] rightLimit) {
        this.dragHelper = autoScrollHelper;
        this.anchorView = view;
        this.touchPoint = point;
        this.recyclerView = recyclerView;
        this.leftLimit = leftLimit;
        this.touchPosition = touchPosition;
        this.rightLimit = rightLimit;
    }

    public final void run() {
        // When the touch x lies left of the schedule drawer button's left bound, the whole step is
        // skipped; if no such button is in the view tree, this check is not applied.
        FloatingActionButton fabButton = (FloatingActionButton) anchorView.getRootView().findViewById(R.id.scheduleDrawerOpener);
        boolean isPastButton = false;
        if (fabButton != null) {
            Rect viewBounds = AutoScrollController.boundsOf(fabButton);
            Point topLeftPoint = new Point(viewBounds.left, viewBounds.top);
            if (touchPoint.x < topLeftPoint.x) {
                isPastButton = true;
            }
        }

        // Nothing happens without a list, a snap helper and a fragment to load weeks into.
        if (!isPastButton && recyclerView != null && dragHelper.snapHelper != null && dragHelper.scheduleFragment != null) {
            // The current page is the child the snap helper would settle on.
            View view = dragHelper.snapHelper.findSnapView(recyclerView.getLayoutManager());
            int position = recyclerView.getChildAdapterPosition(view);
            float[] leftLimit = this.leftLimit;
            AutoScrollController autoScrollHelper = dragHelper;
            float limit;
            // Example: with scrollMode other than 1, scrollSpeed 0.02 and a width of 1000 px, the
            // left zone ends at 20 and the right zone starts at 980, so a touch at x 990 falls in
            // zone 2.
            if (autoScrollHelper.scrollMode == 1) {
                limit = autoScrollHelper.scrollSpeed;
            } else {
                float speed = autoScrollHelper.scrollSpeed;
                limit = speed * recyclerView.getWidth();
            }
            leftLimit[0] = limit;
            touchPosition[0] = touchPoint.x;
            float[] rightLimit = this.rightLimit;
            rightLimit[0] = (float) recyclerView.getWidth() - this.leftLimit[0];
            float[] position5 = touchPosition;
            // 3: left edge zone, 2: right edge zone, 1: in between
            int i;
            if (position5[0] < this.leftLimit[0]) {
                i = 3;
            } else if (position5[0] > this.rightLimit[0]) {
                i = 2;
            } else {
                i = 1;
            }

            if (i == 2) {
                if (position < recyclerView.getAdapter().getItemCount() - 1) {
                    // Zeroing scrollSpeed collapses both edge zones for any step run before the
                    // posted reset, so those steps see no edge zone and do not page again; the
                    // reset restores 0.02, not the earlier value.
                    dragHelper.scrollSpeed = 0.0F;
                    recyclerView.postDelayed(new Runnable() {
                        public final void run() {
                            DragAutoScroller.this.dragHelper.scrollSpeed = 0.02F;
                        }
                    }, 0L);
                    recyclerView.smoothScrollToPosition(position + 1);
                } else {
                    // On the last page the zone is recomputed once the queued message runs. If the
                    // touch is still in the right zone, the scheduleFragment, which must be a
                    // ScheduleFragment, loads the next week; otherwise the list snaps back to its
                    // current page.
                    recyclerView.postDelayed(new Runnable() {
                        public final void run() {
                            DragAutoScroller dragAutoScroller = DragAutoScroller.this;
                            RecyclerView recyclerView = dragAutoScroller.recyclerView;
                            View view2 = dragAutoScroller.dragHelper.snapHelper.findSnapView(recyclerView.getLayoutManager());
                            int mposition = recyclerView.getChildAdapterPosition(view2);
                            float[] leftLimit = dragAutoScroller.leftLimit;
                            AutoScrollController autoScrollHelper = dragAutoScroller.dragHelper;
                            float mspeed;
                            if (autoScrollHelper.scrollMode == 1) {
                                mspeed = autoScrollHelper.scrollSpeed;
                            } else {
                                float speed = autoScrollHelper.scrollSpeed;
                                mspeed = speed * recyclerView.getWidth();
                            }
                            leftLimit[0] = mspeed;
                            dragAutoScroller.touchPosition[0] = dragAutoScroller.touchPoint.x;
                            float[] rightLimit = dragAutoScroller.rightLimit;
                            rightLimit[0] = (float) recyclerView.getWidth() - dragAutoScroller.leftLimit[0];
                            float[] position5 = dragAutoScroller.touchPosition;
                            int i;
                            if (position5[0] < dragAutoScroller.leftLimit[0]) {
                                i = 3;
                            } else if (position5[0] > dragAutoScroller.rightLimit[0]) {
                                i = 2;
                            } else {
                                i = 1;
                            }

                            if (i == 2) {
                                ((ScheduleFragment) autoScrollHelper.scheduleFragment).loadNextWeek();
                            } else {
                                recyclerView.smoothScrollToPosition(mposition);
                            }
                        }
                    }, 0L);
                }
            } else if (3 == i) {
                if (position > 0) {
                    // Here the reset is delayed by 500 ms, so the edge zones stay collapsed that
                    // long after paging left.
                    dragHelper.scrollSpeed = 0.0F;
                    recyclerView.postDelayed(new Runnable() {
                        public final void run() {
                            DragAutoScroller.this.dragHelper.scrollSpeed = 0.02F;
                        }
                    }, 500L);
                    recyclerView.smoothScrollToPosition(position - 1);
                } else {
                    // On the first page the same recheck loads the previous week instead.
                    recyclerView.postDelayed(new Runnable() {
                        public final void run() {
                            DragAutoScroller dragAutoScroller = DragAutoScroller.this;
                            RecyclerView recyclerView = dragAutoScroller.recyclerView;
                            View view2 = dragAutoScroller.dragHelper.snapHelper.findSnapView(recyclerView.getLayoutManager());
                            int mposition = recyclerView.getChildAdapterPosition(view2);
                            float[] leftLimit = dragAutoScroller.leftLimit;

                            AutoScrollController autoScrollHelper = dragAutoScroller.dragHelper;
                            float mspeed;
                            if (autoScrollHelper.scrollMode == 1) {
                                mspeed = autoScrollHelper.scrollSpeed;
                            } else {
                                float speed = autoScrollHelper.scrollSpeed;
                                mspeed = speed * (float) recyclerView.getWidth();
                            }

                            leftLimit[0] = mspeed;
                            dragAutoScroller.touchPosition[0] = dragAutoScroller.touchPoint.x;
                            float[] rightLimit = dragAutoScroller.rightLimit;
                            rightLimit[0] = (float) recyclerView.getWidth() - dragAutoScroller.leftLimit[0];
                            float[] position5 = dragAutoScroller.touchPosition;
                            int i;
                            if (position5[0] < dragAutoScroller.leftLimit[0]) {
                                i = 3;
                            } else if (position5[0] > dragAutoScroller.rightLimit[0]) {
                                i = 2;
                            } else {
                                i = 1;
                            }
                            if (i == 3) {
                                ((ScheduleFragment) autoScrollHelper.scheduleFragment).loadPreviousWeek();
                            } else {
                                recyclerView.smoothScrollToPosition(mposition);
                            }
                        }
                    }, 0L);
                }
            } else if (-1 != position) {
                // In the middle zone the list snaps to the current page, if one was found.
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }
}
