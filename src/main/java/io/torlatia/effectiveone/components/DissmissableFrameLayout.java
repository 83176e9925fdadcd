/*
 * Lets the user drag the first child downward and dismiss it, using a ViewDragHelper.
 * onInterceptTouchEvent watches for a downward move beyond the touch slop and hands the child to
 * the helper, and onTouchEvent then feeds it every event. DragCallback turns the drag distance
 * into a fraction of the layout height, fades the child if asked, and on release either settles
 * the child below the bottom edge or back to its start. Once a dismissing settle ends, it removes
 * the child and notifies the DismissListener. It also recolours the activity's status bar when a
 * drag starts and when the helper goes idle.
 */
package io.torlatia.effectiveone.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.MembershipActivity;

import androidx.core.view.ViewCompat;

import androidx.customview.widget.ViewDragHelper;

/**
 * A view class to imitate a dismiss layout.
 *
 */

public class DissmissableFrameLayout extends FrameLayout {

    /**
     * A release at half the layout height or more always dismisses. With a horizontal velocity
     * above minFlingVelocity, 0.27 is enough: at height 1000 a 300 px drag with such a fling
     * dismisses, while without it the child snaps back.
     */
    private static final float DRAG_FRACTION_TOLERANCE = 0.5f;
    private static final float FLING_FRACTION_TOLERANCE = 0.27f;

    public ViewDragHelper dragHelper;
    public DismissListener listener;
    /**
     * Y of the last ACTION_DOWN, reset to 0 on ACTION_UP or ACTION_CANCEL.
     */
    public float initialTouchY;

    /**
     * When true, the child's alpha follows 1 minus the drag fraction.
     */
    public boolean animateAlpha;
    public float minFlingVelocity;

    public DissmissableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In layout preview no helper is created and dragHelper stays null, which is why
        // computeScroll checks it.
        if (!isInEditMode()) {
            minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
            DragCallback dragCallback = new DragCallback(this);
            dragHelper = ViewDragHelper.create(this, dragCallback);
        }
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // continueSettling(true) advances the settle animation by one step, and invalidation is
        // re-posted each frame until it reports the settle is done.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();
        boolean interceptTap = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                // A positive dY means the finger has moved down since ACTION_DOWN.
                final float dY = event.getY() - initialTouchY;

                // Only a downward move larger than the touch slop marks the gesture for
                // interception. Upward moves never do.
                if (dY > dragHelper.getTouchSlop()) {
                    interceptTap = true;
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                initialTouchY = 0;
                break;
        }


        boolean handled = false;
        // Capture the child only when the drag helper is idle and a vertical drag was detected.
        if (!dragHelper.shouldInterceptTouchEvent(event) && interceptTap && dragHelper.getViewDragState() == 0 &&
                dragHelper.checkTouchSlop(2)) {
            View child = getChildAt(0);
            // A listener can veto the drag by reporting that the child can still scroll; without a
            // listener the child is always captured.
            if (child != null && (listener == null || !listener.isChildScrollable())) {
                dragHelper.captureChildView(child, event.getPointerId(0));
                // Interception returns true only when the capture put the helper into
                // STATE_DRAGGING (1), after which onTouchEvent receives the gesture.
                handled = dragHelper.getViewDragState() == 1;
            }
        }

        return handled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);

        // Events are consumed for as long as the helper holds a captured view.
        return dragHelper.getCapturedView() != null;
    }

    public void setAnimateAlpha(boolean animateAlpha) {
        this.animateAlpha = animateAlpha;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setMinFlingVelocity(float minFlingVelocity) {
        this.minFlingVelocity = minFlingVelocity;
    }

    public static final class DragCallback extends ViewDragHelper.Callback {

        public final DissmissableFrameLayout owner;

        public View capturedView;
        public int capturedTop;
        public float dragFraction;
        public boolean released;

        public DragCallback(DissmissableFrameLayout owner) {
            this.owner = owner;
            dragFraction = 0.0f;
            released = false;
        }

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            // captureChildView in onInterceptTouchEvent does not go through this check.
            // capturedView is never reset in this class, so the helper's own captures are refused
            // once any view has been captured.
            return capturedView == null;
        }

        @Override
        public final void onViewCaptured(View capturedChild, int activePointerId) {
            capturedView = capturedChild;
            // The top at capture time is both the zero point for the drag distance and the
            // snap-back target.
            capturedTop = capturedChild.getTop();
            dragFraction = 0.0f;
            released = false;
        }

        @Override
        public final void onViewDragStateChanged(int state) {
            if (capturedView == null) {
                return;
            }

            // Status bar colours change only while no dismissing release is in progress. State 1
            // (dragging) makes the bar transparent and calls onDragStarted on each such
            // transition, and state 0 (idle) restores a background colour.
            if (!released && (capturedView.getContext() instanceof Activity)) {
                Window window = ((Activity) capturedView.getContext()).getWindow();
                if (state == 1) {
                    window.setStatusBarColor(capturedView.getContext().getResources().getColor(R.color.colorTransparent));
                    if (owner.listener != null) {
                        owner.listener.onDragStarted();
                    }
                } else if (state == 0) {
                    if (capturedView.getContext() instanceof MembershipActivity) {
                        ConstraintLayout subscriptionLayout = capturedView.findViewById(R.id.subscriptionLayout);
                        if (subscriptionLayout != null) {
                            // In MembershipActivity the colour comes from subscriptionLayout's
                            // background, which must be a ColorDrawable for this cast to succeed.
                            window.setStatusBarColor(((ColorDrawable) subscriptionLayout.getBackground()).getColor());
                        } else {
                            window.setStatusBarColor(capturedView.getContext().getResources().getColor(R.color.viewBackground));
                        }
                    } else {
                        window.setStatusBarColor(capturedView.getContext().getResources().getColor(R.color.viewBackground));
                    }
                }
            }

            // Idle after a dismissing release means the child has finished settling off screen.
            if (capturedView != null && released &&
                    state == 0) {
                // Once settled after a dismissing release, the child is removed.
                owner.removeView(capturedView);
                if (owner.listener != null) owner.listener.onDismissed();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            final int height = owner.getHeight();
            // With capturedTop 0, height 800 and top 200, dragFraction becomes 0.25 and a fading
            // child gets alpha 0.75.
            final int dragDistance = Math.abs(top - capturedTop);
            // A zero height leaves the previous fraction in place instead of dividing by zero.
            if (height > 0) dragFraction = dragDistance / (float) height;
            if (owner.animateAlpha) {
                changedView.setAlpha(1f - dragFraction);
                owner.invalidate();
            }
        }

        @Override
        public final void onViewReleased(View releasedChild, float xVel, float yVel) {
            released = dragFraction >= DRAG_FRACTION_TOLERANCE ||
                    (Math.abs(xVel) > owner.minFlingVelocity &&
                            dragFraction >= FLING_FRACTION_TOLERANCE);
            int top = capturedTop;
            if (released) {
                // Dismissing settles the child's top at the layout height, below the visible area;
                // otherwise it returns to capturedTop, with left at 0 in both cases.
                top = owner.getHeight();
            }
            owner.dragHelper.settleCapturedViewAt(0, top);
            owner.invalidate();
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            final int newTop;

            // Tops above 0 are clamped so the child can never be dragged above the layout's top
            // edge.
            if (top < 0) {
                newTop = 0;
            } else {
                newTop = top;
            }
            return newTop;
        }
    }

    /**
     * onDragStarted runs on each switch to dragging, isChildScrollable is asked before each
     * capture, and onDismissed runs after the child is removed.
     */
    public interface DismissListener {
        void onDismissed();
        void onDragStarted();
        boolean isChildScrollable();
    }
}
