/*
 * Hides the confetti view when its animation ends, then detaches all animator listeners from it,
 * this one included; start, cancel and repeat do nothing.
 */
package app.bootstrap;

import android.animation.Animator;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Hides the celebration confetti once it has played and drops its listeners.
 */
public final class CelebrationAnimationListener implements Animator.AnimatorListener {
  public final LottieAnimationView celebrationView;

  public CelebrationAnimationListener(LottieAnimationView celebrationView) {
    this.celebrationView = celebrationView;
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    celebrationView.setVisibility(View.GONE);
    // After this, a replay of the animation runs without this listener unless it is added again.
    celebrationView.removeAllAnimatorListeners();
  }

  @Override
  public final void onAnimationStart(Animator animator) {
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }
}
