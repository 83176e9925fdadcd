/*
 * Runs a queue of TapTarget tutorial steps one after another on an activity. start shows the head
 * of the queue, and only when the queue is non-empty and the sequence is not running. A target
 * click dismisses the step, reports onStepClicked and shows the next step. A cancel dismisses the
 * step and reports onStepCanceled without advancing. When showNext finds the queue empty, it
 * reports onSequenceFinished.
 */
package app.ui;

import android.app.Activity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class RevealSequence {
    public final Activity activity;
    public Listener listener;
    /**
     * Holds TapTarget steps in insertion order. showNext always takes the head.
     */
    public final LinkedList queue;
    public boolean running;

    public interface Listener {
        void onStepCanceled();

        void onSequenceFinished();

        void onStepClicked();
    }

    public RevealSequence(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        this.activity = activity;
        this.queue = new LinkedList();
    }

    /**
     * Shared by every step shown from this sequence; outer-circle taps do nothing, so only target
     * clicks advance.
     */
    public final TapTargetView.Listener animationCallback = new TapTargetView.Listener() {
        @Override
        public final void onTargetCancel(TapTargetView animator) {
            animator.dismiss(false);
            Listener listener = RevealSequence.this.listener;
            if (listener != null) {
                listener.onStepCanceled();
            }
        }

        @Override
        public final void onTargetClick(TapTargetView animator) {
            animator.dismiss(true);
            Listener listener = RevealSequence.this.listener;
            if (listener != null) {
                listener.onStepClicked();
            }
            showNext();
        }

        @Override
        public final void onOuterCircleClick(TapTargetView animator) {
            // nothing to do for this event
        }
    };

    public final void showNext() {
        try {
            // LinkedList.remove takes the head and throws NoSuchElementException on an empty
            // queue, which is how the end of the sequence is detected.
            TapTarget step = (TapTarget) queue.remove();
            if (activity != null) {
                TapTargetView.showFor(activity, step, this.animationCallback);
            } else {
                // the constructor rejects a null activity, so this is not reached
                TapTargetView.showFor((android.app.Dialog) null, step, this.animationCallback);
                throw null;
            }

        } catch (NoSuchElementException e) {
            Listener listener = this.listener;
            if (listener != null) {
                listener.onSequenceFinished();
            }
        }
    }

    public final void start() {
        // Once running is set, later start calls do nothing, even after the sequence has finished.
        if (!queue.isEmpty() && !running) {
            running = true;
            showNext();
        }
    }
}
