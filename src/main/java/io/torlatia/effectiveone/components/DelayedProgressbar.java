package io.torlatia.effectiveone.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A {@link LottieAnimationView} that is only shown after a delay.
 */
public class DelayedProgressbar extends LottieAnimationView {
    public ProgressbarListener listener;
    /**
     * -1 means not shown since the last playAnimation(). Any other value is the time in ms at which the view
     * became visible.
     */
    public long showStartTime = -1;
    public boolean hideScheduled = false;

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            // Both flags are cleared, so the next playAnimation() or cancelAnimation() starts from a clean state.
            hideScheduled = false;
            showStartTime = -1;
            setVisibility(GONE);
            // The superclass is reached through a helper because, inside this Runnable, super
            // would not refer to the view.
            hideSuperFromRunnable();
            if (listener != null) {
                listener.onHidden();
            }
        }
    };

    public boolean showScheduled = false;
    public boolean cancelShow = false;

    public final Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            showScheduled = false;
            // cancelShow lets cancelAnimation() stop a show even when this runnable still runs after being
            // posted.
            if (!cancelShow) {
                showStartTime = System.currentTimeMillis();
                setVisibility(VISIBLE);
                showSuperFromRunnable();
                if (listener != null) {
                    listener.onShown();
                }
            }
        }
    };

    public DelayedProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Hide the progress view if it is visible. If the progress view was not
     * yet visible, cancels showing the progress view.
     */
    @Override
    public final void cancelAnimation() {
        cancelShow = true;
        removeCallbacks(showRunnable);
        showScheduled = false;

        // A shown view hides at once. For example, shown at 10,000 ms and hidden at 10,300 ms
        // gives diff 300, which is ≥ 0.
        long diff = System.currentTimeMillis() - showStartTime;
        if (diff >= 0 || showStartTime == -1) {
            // The progress spinner has been shown long enough OR was not shown. Hide
            // immediately.
            setVisibility(GONE);
            if (listener != null) {
                listener.onHidden();
            }
        } else {
            // The progress spinner is shown, but not long enough,
            // so put a delayed message in to hide it when its been
            // shown long enough.
            if (!hideScheduled) {
                new Handler().postDelayed(hideRunnable, 0 - diff);
                hideScheduled = true;
            }
        }
    }

    /**
     * Show the progress view after waiting for one second. If
     * during that time, {@link #cancelAnimation()} is invoked, the progress view
     * will never be displayed.
     */
    @Override
    public final void playAnimation() {
        // Reset the start time.
        showStartTime = -1;
        // Clearing cancelShow and dropping a pending hide lets this call supersede an earlier cancelAnimation().
        cancelShow = false;
        removeCallbacks(hideRunnable);
        hideScheduled = false;

        // Repeated calls within the one-second wait post only one show, and the wait is not
        // restarted.
        if (!showScheduled) {
            new Handler().postDelayed(showRunnable, 1000);
            showScheduled = true;
        }
    }

    /**
     * Calling cancelAnimation() here instead would recurse into this class's override.
     */
    private void hideSuperFromRunnable() {
        super.cancelAnimation();
    }

    private void showSuperFromRunnable() {
        super.playAnimation();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending show and hide runnables are dropped on attach and detach, so none runs against a
        // stale window.
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    public ProgressbarListener getListener() {
        return listener;
    }

    public void setListener(ProgressbarListener listener) {
        this.listener = listener;
    }

    public interface ProgressbarListener {
        void onShown();
        void onHidden();
    }
}
