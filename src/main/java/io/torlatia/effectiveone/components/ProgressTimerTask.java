package io.torlatia.effectiveone.components;

import java.util.TimerTask;

/**
 * One tick of CircularProgressView.animateProgress: the shown progress grows by 1 from the
 * fractional start value until it reaches the target, then the timer stops on the target.
 */
public final class ProgressTimerTask extends TimerTask {
    public final CircularProgressView view;
    public final float[] current;
    public final float target;

    public ProgressTimerTask(CircularProgressView view, float[] current, float target) {
        this.view = view;
        this.current = current;
        this.target = target;
    }

    @Override
    public void run() {
        if (current[0] >= target) {
            view.animationTimer.cancel();
            current[0] = target;
        }
        view.progress = current[0];
        view.postInvalidate();
        current[0] += 1;
    }
}
