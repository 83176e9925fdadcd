/*
 * Adds an elastic pull to a NestedScrollView, ListView or RecyclerView when the finger drags past
 * the top or bottom edge. isAtTop and isAtBottom decide whether the view is at an edge. During a
 * pull, the view is translated vertically by a damped distance, the offset is reported to
 * OffsetListener, and the view's own gesture is ended with a synthetic ACTION_CANCEL. Reversing
 * the pull hands the gesture back to the view with a synthetic ACTION_DOWN, and lifting the finger
 * animates the translation back to zero. anchorY, the pulled flags, moved and activePointerId
 * carry the state between events, with -99 meaning no pointer is tracked.
 */
package app.calendar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.torlatia.effectiveone.R;

public final class OverscrollTouchListener implements View.OnTouchListener {

        public interface OffsetListener {
            void onOffsetChanged(float offset);
        }


        /**
         * Builds a listener for the given view; it still has to be registered on that view with
         * setOnTouchListener.
         */
        public static OverscrollTouchListener create(View target, OffsetListener offsetListener) {
            return new OverscrollTouchListener(target, offsetListener);
        }

        public final View target;
        /**
         * The translated view is the scrolled view itself.
         */
        public final View content;
        public final OffsetListener offsetListener;
        /**
         * Curve for the 600 ms return to zero translation on release.
         */
        public final DecelerateInterpolator interpolator = new DecelerateInterpolator(3f);
        public float anchorY;
        public boolean topPulled;
        public boolean bottomPulled;
        public boolean moved = false;
        public boolean allowBottomPull = true;
        public boolean allowTopPull = true;
        /**
         * -99 means no pointer is tracked; a MOVE event that arrives in this state starts tracking
         * afresh.
         */
        public int activePointerId = -99;
        public float lastTouchY = -99;
        /**
         * Clamping applies only when maxOffset is positive, so the default of -99 leaves the pull
         * unlimited.
         */
        public int maxOffset = -99;

        public OverscrollTouchListener(View target, OffsetListener offsetListener) {
            this.target = target;
            this.content = target;

            this.offsetListener = offsetListener;
        }


        public final boolean isAtBottom() {
            if (target instanceof NestedScrollView) {
                NestedScrollView scrollView = (NestedScrollView) target;
                View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
                // diff is 0 only when the last child's bottom plus its top margin plus the bottom
                // padding equals the scrolled visible bottom; the child's layout params must be
                // MarginLayoutParams.
                int diff = view.getBottom() + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin + scrollView.getPaddingBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                return diff == 0;
            } else if (target instanceof ListView) {
                ListView listView = (ListView) target;
                if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                    // Needs both the last adapter item to be visible and that item's bottom to lie
                    // within the list's height.
                    return listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight();
                }
            } else if (target instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) target;
                if (recyclerView.getAdapter() != null && recyclerView.getLayoutManager() != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // While the DRAGGING tag holds true, neither edge is reported, so no pull can
                    // start.
                    boolean isDragging = recyclerView.getTag(R.id.DRAGGING) != null && (Boolean) recyclerView.getTag(R.id.DRAGGING);
                    if (adapter.getItemCount() > 0) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1 && !isDragging;
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                            // last completely visible position of each span
                            int[] lastPositions = sglm.findLastCompletelyVisibleItemPositions(null);
                            for (int position : lastPositions) {
                                if (position == adapter.getItemCount() - 1) return !isDragging;
                            }
                        }
                    }
                }
            }
            // Any other view type, or an empty ListView or RecyclerView, is not treated as being
            // at the bottom.
            return false;
        }

        public final boolean isAtTop() {
            if (target instanceof NestedScrollView) {
                return ((NestedScrollView) target).getScrollY() == 0;
            } else if (target instanceof ListView) {
                ListView listView = (ListView) target;
                if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                    return listView.getFirstVisiblePosition() == 0 &&
                            listView.getChildAt(0).getTop() >= 0;
                }
            } else if (target instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) target;
                if (recyclerView.getAdapter() != null && recyclerView.getLayoutManager() != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    boolean isDragging = recyclerView.getTag(R.id.DRAGGING) != null && (Boolean) recyclerView.getTag(R.id.DRAGGING);
                    if (adapter.getItemCount() > 0) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0 && !isDragging;
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                            int[] firstPositions = sglm.findFirstCompletelyVisibleItemPositions(null);
                            for (int position : firstPositions) {
                                if (position == 0) return !isDragging;
                            }
                        }
                    } else {
                        // An empty RecyclerView counts as being at the top, so it can still be
                        // pulled down.
                        return true;
                    }
                }
            }
            return false;
        }

        public final void recordTouchStart(MotionEvent event) {
            lastTouchY = event.getY(event.getActionIndex());
            activePointerId = event.getPointerId(0);
            if (content.getTranslationY() > 0) {
                // Reverses the damping so that a view caught mid-return keeps its offset;
                // translation 16 gives 16^1.25 = 32, so anchorY = touch - 32, and 32^0.8 maps back
                // to 16.
                anchorY = lastTouchY - (int) Math.pow(content.getTranslationY(), 1.25f);
                // Stops the running return animation, so the finger takes over the translation.
                content.animate().cancel();
            } else if (content.getTranslationY() < 0) {
                anchorY = lastTouchY + (int) Math.pow(-content.getTranslationY(), 1.25f);
                content.animate().cancel();
            } else {
                anchorY = lastTouchY;
            }
        }

        /**
         * Stops parents from intercepting the rest of the gesture, then ends the view's own
         * handling with a cancel; the target must be a ViewGroup.
         */
        public final void sendCancelEvent(View target, MotionEvent event) {
            ((ViewGroup) target).requestDisallowInterceptTouchEvent(true);

            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // Keeps the pointer index bits of the original event while the action is changed to
            // cancel.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            target.onTouchEvent(cancelEvent);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            float y = 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    recordTouchStart(event);
                    // The down event is passed to the view so that it can start its own gesture.
                    v.onTouchEvent(event);
                    moved = true;
                    // If the view is still translated, the case falls through into move handling,
                    // so the pull continues at once.
                    if(content.getTranslationY() == 0) break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A MOVE with no tracked pointer, for example after a cancel, starts tracking
                    // from this event.
                    if (activePointerId == -99) {
                        recordTouchStart(event);
                        moved = true;
                    }
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    y = event.getY(pointerIndex);
                    if (isAtTop() || isAtBottom()) {
                        if (moved) {
                            // A signed distance from the anchor, positive when the finger has
                            // moved down.
                            float absValue = y - anchorY;
                            // A top pull starts only when the view is at the top and the finger is
                            // moving downward.
                            if (allowTopPull && Math.abs(absValue) > 0 && isAtTop() && absValue > 0f) {
                                topPulled = true;
                                sendCancelEvent(v, event);
                            }
                            if (allowBottomPull && Math.abs(absValue) > 0 && isAtBottom() && absValue < 0f) {
                                bottomPulled = true;
                                sendCancelEvent(v, event);
                            }
                            if (topPulled || bottomPulled) {
                                // The finger has crossed back over the anchor, so the pull ends
                                // and the view resumes normal scrolling.
                                if (absValue <= 0f && topPulled || absValue >= 0f && bottomPulled) {
                                    // the pull was reversed: hand the gesture back to the view as a new touch
                                    anchorY = 0;
                                    topPulled = false;
                                    bottomPulled = false;
                                    moved = false;

                                    MotionEvent downEvent1 = MotionEvent.obtain(event);
                                    downEvent1.setAction(MotionEvent.ACTION_DOWN | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                                    // A synthetic down restarts the view's own gesture from this
                                    // point.
                                    v.onTouchEvent(downEvent1);
                                } else {
                                    // The damped offset keeps the sign of the distance; 100 px
                                    // gives about 39.8, cast to 39, and -32 px gives -16.
                                    double overscrollTop = absValue / Math.abs(absValue) * Math.pow(Math.abs(absValue), 0.80000001f);
                                    int translation = (int) overscrollTop;
                                    // With maxOffset = 50, for example, the translation stays
                                    // within -50 to 50.
                                    if (maxOffset > 0) {
                                        if (translation < 0) {
                                            translation = Math.max(-maxOffset, translation);
                                        } else {
                                            translation = Math.min(maxOffset, translation);
                                        }
                                    }
                                    content.setTranslationY(translation);

                                    if (offsetListener != null) {
                                        offsetListener.onOffsetChanged(content.getTranslationY());
                                    }
                                    // Consuming the event keeps the view from scrolling while it
                                    // is pulled.
                                    return true;
                                }
                            }
                            // At an edge but not pulling, this returns false, so the framework
                            // still delivers the event to the view's own onTouchEvent.
                            break;
                        }
                    }
                    // Away from the edges, or right after a reversal, the anchor follows the
                    // finger, so a later pull is measured from where the edge was reached.
                    moved = true;
                    anchorY = y;
                    v.onTouchEvent(event);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Release clears the tracked pointer and animates the translation back to 0
                    // over 600 ms.
                    activePointerId = -99;
                    content.animate()
                            .setInterpolator(interpolator)
                            .translationY(0)
                            .setDuration(600)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    ((ValueAnimator) animation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            if (offsetListener != null) {
                                                offsetListener.onOffsetChanged(OverscrollTouchListener.this.content.getTranslationY());
                                            }
                                        }
                                    });
                                    super.onAnimationStart(animation);
                                }
                            });

                    // Resets the pull state, so the next gesture starts measuring from its own
                    // down event.
                    anchorY = 0;
                    topPulled = false;
                    bottomPulled = false;
                    moved = false;
                    // Returning false leaves the up event to the view's own handling.
                    return false;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // if pointers are going up & it's one of the fingers we're tracking, reset
                    // activePointerId/lastTouchY to the other finger.
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // The other of the first two pointers is taken over as the tracked one.
                        final int newIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchY = event.getY(newIndex);
                        activePointerId = event.getPointerId(newIndex);
                        if (content.getTranslationY() > 0) {
                            // Same inverse damping as recordTouchStart, so the current translation
                            // carries on under the remaining finger.
                            anchorY = lastTouchY - (int) Math.pow(content.getTranslationY(), 1.25f);
                            content.animate().cancel();
                        } else if (content.getTranslationY() < 0) {
                            anchorY = lastTouchY + (int) Math.pow(-content.getTranslationY(), 1.25f);
                            content.animate().cancel();
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    // Clearing the pointer makes the next MOVE re-anchor through recordTouchStart.
                    activePointerId = -99;
                    break;
                }

            }

            return false;
        }
    }
