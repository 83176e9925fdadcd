/*
 * Forwards each animation frame's value to a RevealAnimator.ValueCallback; the cast expects a
 * float animator, which is what RevealAnimator builds.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RevealAnimator.ValueCallback callback;

    public UpdateListener(RevealAnimator.ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        callback.onUpdate((float) animator.getAnimatedValue());
    }
}
