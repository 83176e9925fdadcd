/*
 * Cancels the given timer as soon as the RecyclerView sees any touch, without taking the touch
 * away from the list.
 */
package app.listeners;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;

public final class TimerCancelTouchListener implements RecyclerView.OnItemTouchListener {
    public final Timer timer;

    public TimerCancelTouchListener(Timer timer) {
        this.timer = timer;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView
                                                 rv, MotionEvent e) {
        // Timer.cancel may be called repeatedly with no further effect. Once cancelled, the timer
        // cannot schedule new tasks.
        timer.cancel();
        // Returning false lets the list and its children handle the touch as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){
    }
}
