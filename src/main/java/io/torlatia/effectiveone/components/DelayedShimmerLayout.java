package io.torlatia.effectiveone.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * A {@link com.facebook.shimmer.ShimmerFrameLayout} that is only shown after a delay and, once shown,
 * stays visible for a minimum amount of time.
 */
public class DelayedShimmerLayout extends com.facebook.shimmer.ShimmerFrameLayout {
    public ShimmerListener listener;
    /**
     * This is the minimum time a shown shimmer stays visible before hideWithDelay may hide it.
     */
    private static final int MIN_SHOW_TIME = 500; // ms
    /**
     * This is the wait between showWithDelay and the moment the shimmer actually appears.
     */
    private static final int MIN_DELAY = 500; // ms
    public long startTime = -1;
    public boolean hideScheduled = false;

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            hideScheduled = false;
            // Resetting startTime means the next hideWithDelay counts the view as never shown and
            // hides immediately.
            startTime = -1;
            stopShimmer();
            setVisibility(GONE);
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
            // A hideWithDelay call made after this was posted sets cancelShow, which keeps the
            // view hidden.
            if (!cancelShow) {
                startTime = System.currentTimeMillis();
                startShimmer();
                setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onShown();
                }
            }
        }
    };

    public DelayedShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hide the progress view if it is visible. The progress view will not be
     * hidden until it has been shown for at least a {@link #MIN_SHOW_TIME} ms. If the
     * progress view was not yet visible, cancels showing the progress view.
     */
    public final synchronized void hideWithDelay() {
        cancelShow = true;
        removeCallbacks(showRunnable);
        showScheduled = false;

        long diff = System.currentTimeMillis() - startTime;
        // For example, shown at 10,000 ms and hidden at 10,200 ms gives diff 200. That is below
        // 500, so the hide is posted for 300 ms later.
        if (diff >= MIN_SHOW_TIME || startTime == -1) {
            // The progress spinner has been shown long enough OR was not shown. Hide
            // immediately.
            stopShimmer();
            setVisibility(GONE);
            if (listener != null) {
                listener.onHidden();
            }
        } else {
            // The progress spinner is shown, but not long enough,
            // so put a delayed message in to hide it when its been
            // shown long enough.
            if (!hideScheduled) {
                new Handler().postDelayed(hideRunnable, MIN_SHOW_TIME - diff);
                hideScheduled = true;
            }
        }
    }

    /**
     * Show the progress view after waiting for a minimum delay. If
     * during that time, {@link #hideWithDelay()} is invoked, the progress view
     * will never be displayed.
     */
    public final synchronized void showWithDelay() {
        // Reset the start time.
        startTime = -1;
        // Clearing cancelShow and removing the pending hide lets a new show replace a hide that is
        // still waiting.
        cancelShow = false;
        removeCallbacks(hideRunnable);
        hideScheduled = false;

        if (!showScheduled) {
            new Handler().postDelayed(showRunnable, MIN_DELAY);
            showScheduled = true;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    public ShimmerListener getListener() {
        return listener;
    }

    public void setListener(ShimmerListener listener) {
        this.listener = listener;
    }

    public interface ShimmerListener {
        void onShown();
        void onHidden();
    }

}
