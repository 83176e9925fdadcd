/*
 * Watches the overscroll offset on the goal fragment. Whenever the offset is positive, it sets the
 * swipe handler's maximum offset to 0; zero and negative offsets change nothing.
 */
package app.listeners;

import app.calendar.ui.OverscrollTouchListener;

import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;

public final class ActionViewByGoalSlideListener implements OverscrollTouchListener.OffsetListener {
    public final ActionViewByGoalFragment fragment;

    public ActionViewByGoalSlideListener(ActionViewByGoalFragment actionViewByGoalFragment) {
        fragment = actionViewByGoalFragment;
    }

    @Override
    public final void onOffsetChanged(float f) {
        if (f > 0.0F) {
            fragment.scrollSwipeHandler.maxOffset = 0;
        }
    }
}
