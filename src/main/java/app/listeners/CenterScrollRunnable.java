/*
 * Scrolls the onboarding list so that its first item starts at half the view's width minus half
 * its horizontal padding.
 */
package app.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.torlatia.effectiveone.activities.UserOnboardingActivity;

public final class CenterScrollRunnable implements Runnable {
    public final UserOnboardingActivity activity;

    public CenterScrollRunnable(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Uses integer math. A width of 1080 with 40 left and 40 right padding gives 540 - 40 =
        // 500; before layout the width is 0, which gives -40.
        int paddingDx = (activity.guideRecyclerView.getWidth() / 2)
                - ((activity.guideRecyclerView.getPaddingRight()
                + activity.guideRecyclerView.getPaddingLeft()) / 2);
        ((LinearLayoutManager) activity.guideRecyclerView.getLayoutManager())
                .scrollToPositionWithOffset(0, paddingDx);
    }
}
