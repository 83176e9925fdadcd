package app.calendar.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

import utils.BackupRestoreStep;

/**
 * Scrolls the schedule while a card is dragged: the day cards page sideways when the drag nears
 * their left or right edge (a band of scrollSpeed times the width), and the nested scroll view
 * scrolls by scrollStep pixels every tick while the drag stays in its top or bottom band (a band
 * of edgeFraction times the height).
 */
public class AutoScrollController {

    /**
     * Runs one scroll step of the task on each tick of the scroll timer.
     */
    public static final class AutoScrollTimerTask extends TimerTask {
        public final DragScrollTask task;

        public AutoScrollTimerTask(DragScrollTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }
    }

    public RecyclerView recyclerView;
    public NestedScrollView scrollView;
    public PagerSnapHelper snapHelper;
    public BackupRestoreStep.ScheduleCallbacks scheduleFragment;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler host = handler;
    public Runnable pendingScroll;
    public Timer scrollTimer;
    /**
     * Edge band of the scroll view: 3 top, 2 bottom, 1 inside, 0 none yet.
     */
    public int scrollDirection;
    public int scrollMode;
    public float scrollSpeed = 0.02F;
    public int scrollStep = 10;
    public float edgeFraction = 0.1F;

    /**
     * Where the drag event lies in target's coordinates; the event's own coordinates are view's.
     */
    public static Point computeTouchPoint(View view, View target, DragEvent dragEvent) {
        Rect viewBounds = boundsOf(view);
        Rect targetBounds = boundsOf(target);
        return new Point(viewBounds.left + Math.round(dragEvent.getX()) - targetBounds.left,
                viewBounds.top + Math.round(dragEvent.getY()) - targetBounds.top);
    }

    public static Rect boundsOf(View view) {
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        return bounds;
    }

    /**
     * Ends the running scroll of the scroll view.
     */
    public void stopScrolling() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (pendingScroll != null) {
            host.removeCallbacks(pendingScroll);
        }
    }

    /**
     * Ends the running scroll and forgets the edge band, so the next band entered starts anew.
     */
    public void reset() {
        stopScrolling();
        scrollDirection = 0;
    }
}
