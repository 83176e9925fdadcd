/*
 * Builder around a float ValueAnimator that runs from 0 to 1, or from 1 to 0 when inverse. Update
 * callbacks are attached at once through UpdateListener, while the end callback is attached only
 * when buildAnimator runs.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * An object to build a ValueAnimator.
 */
public final class RevealAnimator {
    public final ValueAnimator animator;
    public EndCallback endCallback;

    public RevealAnimator(boolean inverse) {
        if (inverse) {
            animator = ValueAnimator.ofFloat(1f, 0f);
        } else {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }
    }

    public final ValueAnimator buildAnimator() {
        // endCallback must be set before this call, and each call made with one set adds another
        // end listener.
        if (endCallback != null) {

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endCallback.onEnd();
                }
            });
        }
        return animator;
    }

    public final RevealAnimator addUpdateCallback(ValueCallback callback) {
        animator.addUpdateListener(new UpdateListener(callback));
        return this;
    }

    public interface ValueCallback {
        void onUpdate(float input);
    }

    public interface EndCallback {
        void onEnd();
    }
}
