/*
 * Runs when a Lottie check animation finishes, and ignores the other animator events. It expands
 * the bottom app bar and scrolls the page back to its origin. It then slides the animation view
 * along a path taken from the check icon's screen x and the view's own screen y. When that slide
 * ends, the container is hidden, the source animation loses its listeners, and the check icon
 * appears with a dark-green check-circle background. Both views are looked up by id in the
 * activity, and each step that needs one is skipped when it is absent.
 */
package app.bootstrap;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;

import io.torlatia.effectiveone.R;

public final class CheckAnimationListener implements Animator.AnimatorListener {
  public final Activity activity;
  public final AppCompatImageView checkIcon;
  public final LottieAnimationView animationView;
  public final RelativeLayout animationContainer;
  public final LottieAnimationView sourceAnimationView;

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    final AppBarLayout viewById = activity.findViewById(R.id.bottom_app_bar_layout);
    final NestedScrollView nestedScrollView = activity.findViewById(R.id.nestedScrollView);
    if (viewById != null) {
      viewById.setExpanded(true, true);
    }
    if (nestedScrollView != null) {
      // Passing the negated current scroll offsets scrolls back to (0, 0); for example, a scrollY
      // of 300 becomes smoothScrollBy(0, -300).
      nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), 0 - nestedScrollView.getScrollY());
    }
    // Fly the animation towards the check icon's horizontal position and the top of the screen
    int[] array = new int[2];
    checkIcon.getLocationOnScreen(array);
    final int n = array[0];
    int[] array2 = new int[2];
    animationView.getLocationOnScreen(array2);
    final int n2 = array2[1];
    // TranslateAnimation deltas are relative to where the view already is, so the icon's absolute
    // x is used as an offset. Example: with the icon at screen x 600 and the view at screen y 900,
    // the view moves 600 px right and 900 px up.
    final TranslateAnimation animation = new TranslateAnimation(0.0f, (float) n, 0.0f, (float) (-n2));
    animation.setDuration(450L);
    // Without fill-after, the view returns to its laid-out position once the animation ends; the
    // container is hidden at that same moment.
    animation.setFillAfter(false);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationEnd(final Animation animation) {
        // 8 is View.GONE, so the container also stops taking layout space; 0 below is
        // View.VISIBLE.
        CheckAnimationListener.this.animationContainer.setVisibility(8);
        // Removes every listener from the source animation, this one included, so a later play of
        // it does not run this sequence again.
        CheckAnimationListener.this.sourceAnimationView.removeAllAnimatorListeners();
        CheckAnimationListener.this.checkIcon.setVisibility(0);
        final AppCompatImageView checkIcon = CheckAnimationListener.this.checkIcon;
        checkIcon.setBackgroundDrawable(CheckAnimationListener.this.activity.getDrawable(R.drawable.ic_check_circle_small));
        CheckAnimationListener.this.checkIcon.setBackgroundTintList(ColorStateList.valueOf(CheckAnimationListener.this.activity.getResources().getColor(R.color.selection_green_dark)));
      }

      @Override
      public final void onAnimationRepeat(final Animation animation) {
      }

      @Override
      public final void onAnimationStart(final Animation animation) {
        // The Lottie view is drawn at half size for the whole slide.
        CheckAnimationListener.this.animationView.setScale(0.5f);
      }
    });
    animationView.startAnimation(animation);
  }

  @Override
  public final void onAnimationRepeat(final Animator animator) {
  }

  @Override
  public final void onAnimationStart(final Animator animator) {
  }

  public CheckAnimationListener(Activity activity, AppCompatImageView checkIcon, LottieAnimationView animationView, RelativeLayout animationContainer, LottieAnimationView sourceAnimationView) {
    this.activity = activity;
    this.checkIcon = checkIcon;
    this.animationView = animationView;
    this.animationContainer = animationContainer;
    this.sourceAnimationView = sourceAnimationView;
  }
}
