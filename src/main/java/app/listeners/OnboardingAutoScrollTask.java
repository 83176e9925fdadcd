package app.listeners;

import io.torlatia.effectiveone.activities.UserOnboardingActivity;

import java.util.TimerTask;

/**
 * Timer tick that advances the onboarding guide list one position.
 */
public final class OnboardingAutoScrollTask extends TimerTask {
    public final UserOnboardingActivity activity;

    public OnboardingAutoScrollTask(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The timer thread only posts the tick; the list is scrolled and its index read on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tick is skipped while the list or its layout manager is missing.
                if (activity.guideRecyclerView != null && activity.guideRecyclerView.getLayoutManager() != null) {
                    activity.guideRecyclerView.smoothScrollToPosition(activity.retryCount);
                    // The index runs from 0 up to the item count inclusive, then wraps. With 3 items: 0,
                    // 1, 2, 3, 0.
                    if (activity.retryCount == activity.adapter.getItemCount())
                        activity.retryCount = 0;
                    else
                        activity.retryCount++;
                }
            }
        });
    }
}
