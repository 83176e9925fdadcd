/*
 * Handles drag-and-drop of action cards on the schedule screen. Each drag event's local state
 * carries the card being moved, and events on a target view drive auto-scrolling, delayed
 * drop-line hints, a chip naming the hovered day and time block, and the look of the drawer-opener
 * button. Dropping onto a row of a DashboardAdapter list moves the task's Tour node between the
 * in-memory trees and shows a snackbar with undo; the move is saved through ActionSaveTask only
 * when that snackbar is dismissed without undo. Dropping onto a floating action button removes the
 * task from its slot and saves it unscheduled at once. Drops dated after the end of next week, or
 * with no week picker while week planning is off, first query the billing library for a
 * subscription and replay the drop only if one is found.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ScheduleFragment;
import io.torlatia.effectiveone.horizontalweekpicker.WeekPickerTimeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.actions.list.DashboardAdapter;
import app.actions.list.GoalDragShadowBuilder;
import app.actions.list.ScheduleAdapter;
import app.calendar.ui.AutoScrollController;
import app.calendar.ui.DragAutoScroller;
import app.calendar.ui.DragScrollTask;
import app.calendar.ui.ScrollStopper;
import app.model.Task2;
import app.model2.TreeNode;
import app.model2.Tour;
import app.schedule.ActionCallbacks;
import app.tasks.ActionSaveTask;
import utils.BackupRestoreStep;

/**
 * Drag listener shared by the schedule's drop targets, so the same instance receives events from
 * many views during one drag. The fields below therefore hold state for the whole gesture rather
 * than for a single view.
 */
public final class ScheduleDragListener implements View.OnDragListener {
    /**
     * Used to show the snackbar, toasts and subscription popups. It is checked for null and
     * isDestroyed before the snackbar path runs, because that path needs a live window.
     */
    public final Activity activity;
    /**
     * Cast to ScheduleFragment wherever it is used, so any non-null value passed in must be that
     * fragment, or the drag-entered and FAB-drop paths throw ClassCastException.
     */
    public final BackupRestoreStep.ScheduleCallbacks scheduleCallback;
    /**
     * Handed to every ActionSaveTask this listener creates, both for the delayed save after the
     * snackbar and for the immediate unschedule save.
     */
    public final ActionCallbacks dataSource;
    /**
     * Holds the auto-scroll state for the current drag: the looked-up recycler and scroll views,
     * the current edge band, the scroll timer and handler. Several paths call reset() on it to
     * stop scrolling.
     */
    public AutoScrollController dragHelper = new AutoScrollController();
    /**
     * Timer used only by showDropIndicator to delay showing a drop line. Each call replaces it, so
     * at most one pending show exists across all target rows.
     */
    public Timer scrollTimer = null;
    /**
     * Main floating action button, looked up and hidden when a drag starts. Drop, undo, unschedule
     * and no-subscription paths make it visible again; it stays null if no drag has started on a
     * root view that has it.
     */
    public FloatingActionButton fab = null;
    /**
     * Consulted only when the root view has no week picker; false then puts every drop behind the
     * subscription check.
     */
    public boolean weekPlanningEnabled;
    /**
     * Last horizontal auto-scroll runnable posted on the schedule recycler, kept so the next
     * location event can cancel it before posting a new one.
     */
    private DragAutoScroller pendingAutoScroller = null;

    /**
     * The snap helper and the schedule callbacks are stored in dragHelper, which needs them for
     * its horizontal paging scroll; the listener keeps its own copy of the callbacks as well.
     */
    public ScheduleDragListener(final Activity activity,
                                final BackupRestoreStep.ScheduleCallbacks scheduleCallback,
                                final androidx.recyclerview.widget.PagerSnapHelper dragTouchHelperCallback,
                                final boolean weekPlanningEnabled,
                                final ActionCallbacks dataSource) {
        this.scheduleCallback = scheduleCallback;
        this.activity = activity;
        dragHelper.snapHelper = dragTouchHelperCallback;
        dragHelper.scheduleFragment = scheduleCallback;
        this.weekPlanningEnabled = weekPlanningEnabled;
        this.dataSource = dataSource;
    }

    /**
     * Static and taking the listener as a parameter so the nested billing and snackbar classes can
     * call it with their captured owner. It does nothing while fab is null.
     */
    public static void showFab(final ScheduleDragListener listener) {
        FloatingActionButton fab = listener.fab;
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects every drag it sees to carry a GoalDragShadowBuilder as local state whose view is a
     * MaterialCardView; either cast fails otherwise. It returns true for every action, so a view
     * that answers ACTION_DRAG_STARTED keeps receiving the later events of that drag.
     */
    @Override
    public boolean onDrag(final View view, final DragEvent dragEvent) {
        final GoalDragShadowBuilder actionDragShadowBuilder = (GoalDragShadowBuilder) dragEvent.getLocalState();
        final MaterialCardView dragCard = (MaterialCardView) actionDragShadowBuilder.getView();
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {
                final Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                final Point touchPoint = new Point(viewRect.left + Math.round(dragEvent.getX()), viewRect.top + Math.round(dragEvent.getY()));

                // The two scrollable containers are looked up once per drag start and cached in
                // dragHelper, so the frequent location events below do not search the view tree.
                // Every listening view gets ACTION_DRAG_STARTED, so the lookup repeats once per
                // target.
                dragHelper.recyclerView = (RecyclerView) view.getRootView().findViewById(R.id.scheduleCardRecyclerView);
                dragHelper.scrollView = (NestedScrollView) view.getRootView().findViewById(R.id.nestedScrollView);

                if (view.getRootView() != null) {
                    FloatingActionButton drawerOpener = view.getRootView().findViewById(R.id.scheduleDrawerOpener);
                    // This assignment fills the field used by showFab. Hiding it keeps it out of
                    // the way for the rest of the drag.
                    fab = view.getRootView().findViewById(R.id.fab);

                    if (fab != null) {
                        fab.setVisibility(View.GONE);
                    }

                    if (drawerOpener != null) {
                        // The opener gets the neutral tint while a drag is in progress; the tag
                        // records which color resource was applied, as the resource id in string
                        // form. The same pair is written again on drag exit.
                        drawerOpener.setBackgroundTintList(ColorStateList.valueOf(EffectiveOne.getAppContext().getResources().getColor(R.color.item_separator_light)));
                        drawerOpener.setTag(R.id.BACKGROUND_COLOR, String.valueOf(R.color.item_separator_light));
                        //icon
                        drawerOpener.setImageDrawable(ContextCompat.getDrawable(EffectiveOne.getAppContext(), R.drawable.ic_assignment_white));
                    }
                }
                if (view.getRootView() != null) {
                    RecyclerView recyclerView = view.getRootView().findViewById(R.id.scheduleCardRecyclerView);
                    if (recyclerView != null) {
                        // Marks the schedule list as mid-drag; DRAG_ENDED sets this tag back to
                        // FALSE and clears its day tag.
                        recyclerView.setTag(R.id.DRAGGING, Boolean.TRUE);
                    }
                }

                break;
            }
            // Two independent auto-scrolls run from here: a debounced horizontal one on the
            // schedule recycler, and a timer-driven vertical one on the nested scroll view when
            // the pointer sits in its top or bottom edge band.
            case DragEvent.ACTION_DRAG_LOCATION: {
                RecyclerView topView = dragHelper.recyclerView;
                // One-element arrays act as mutable holders that the DragAutoScroller can read and
                // write after this method returns; each location event starts them at zero.
                final float[] xTopLimit_for_dragHelper = {0};
                final float[] yMaxLimit_for_dragHelper = {0};
                final float[] xBottomLimit_for_dragHelper = {0};
                if (topView != null) {
                    Point touchPoint_for_dragHelper = AutoScrollController.computeTouchPoint(view, topView, dragEvent);
                    DragAutoScroller dragAutoScroller_for_dragHelper = new DragAutoScroller(dragHelper,
                            view,
                            touchPoint_for_dragHelper,
                            topView,
                            xTopLimit_for_dragHelper,
                            yMaxLimit_for_dragHelper,
                            xBottomLimit_for_dragHelper);
                    // Debounce: the previous pending runnable is removed before the new one is
                    // posted with a 500 ms delay. With location events arriving every few
                    // milliseconds, the scroller only runs once the pointer has produced no new
                    // event for half a second.
                    topView.removeCallbacks(pendingAutoScroller);
                    pendingAutoScroller = dragAutoScroller_for_dragHelper;
                    topView.postDelayed(dragAutoScroller_for_dragHelper, 500);
                }
                NestedScrollView nestedScrollView_for_dragHelper = dragHelper.scrollView;
                if (nestedScrollView_for_dragHelper != null) {
                    // The touch point is mapped into the scroll view's coordinates so it can be
                    // compared with that view's height.
                    float y_final_for_dragHelper = AutoScrollController.computeTouchPoint(view, nestedScrollView_for_dragHelper, dragEvent).y;
                    // Edge bands are a fraction of the scroll view's height. For example, with
                    // edgeFraction 0.1 and a height of 1000 px, the top band is y < 100 and the
                    // bottom band is y > 900; everything between is the middle band.
                    float topStart_for_dragHelper = dragHelper.edgeFraction * nestedScrollView_for_dragHelper.getHeight();
                    float bottomStart_for_dragHelper = nestedScrollView_for_dragHelper.getHeight() - topStart_for_dragHelper;
                    int scrollSpeed_for_dragHelper = dragHelper.scrollStep;
                    // 3 = top edge, 2 = bottom edge, 1 = inside
                    int region_for_dragHelper;
                    if (y_final_for_dragHelper < topStart_for_dragHelper + 0) {
                        region_for_dragHelper = 3;
                    } else if (y_final_for_dragHelper > bottomStart_for_dragHelper) {
                        region_for_dragHelper = 2;
                    } else {
                        region_for_dragHelper = 1;
                    }

                    int dx_for_dragHelper, dy_for_dragHelper;
                    // A new timer starts only on entering an edge band different from the stored
                    // one. Staying in the same band leaves the running timer alone instead of
                    // restarting it on every event.
                    if (dragHelper.scrollDirection != region_for_dragHelper && region_for_dragHelper != 1) {
                        dragHelper.scrollDirection = region_for_dragHelper;
                        // Any motion already under way on the scroll view is stopped before the
                        // new scroll begins, through a ScrollStopper posted on dragHelper's
                        // handler.
                        dragHelper.handler.post(new ScrollStopper(nestedScrollView_for_dragHelper));
                        // The bottom band scrolls forward (+1) and the top band backward (-1); dy
                        // is scrollStep times that sign, and dx stays 0 because this scroll is
                        // vertical only.
                        int direction_for_dragHelper = region_for_dragHelper == 2 ? 1 : -1;
                        dx_for_dragHelper = direction_for_dragHelper * 0;
                        dy_for_dragHelper = scrollSpeed_for_dragHelper * direction_for_dragHelper;
                        // Only one vertical scroll timer may run; the old one is cancelled and the
                        // new one stored in dragHelper so the next band change or a reset can
                        // reach it.
                        if (dragHelper.scrollTimer != null) {
                            dragHelper.scrollTimer.cancel();
                        }
                        Timer timer_for_dragHelper = dragHelper.scrollTimer = new Timer();
                        int[] dxHolder_for_dragHelper = {dx_for_dragHelper};
                        int[] dyHolder_for_dragHelper = {dy_for_dragHelper};
                        DragScrollTask task_for_dragHelper = new DragScrollTask(dragHelper,
                                view,
                                nestedScrollView_for_dragHelper,
                                dragEvent,
                                direction_for_dragHelper,
                                dxHolder_for_dragHelper,
                                dyHolder_for_dragHelper);
                        try {
                            // The task runs at once and then every 25 ms, about 40 ticks per
                            // second. Timer.schedule throws IllegalStateException if the timer was
                            // already cancelled, for example by another thread in between; that
                            // case is ignored and no scroll runs.
                            timer_for_dragHelper.schedule(new AutoScrollController.AutoScrollTimerTask(task_for_dragHelper), 0, 25);
                        } catch (IllegalStateException illegalStateException) {

                        }
                    } else if (region_for_dragHelper == 1) {
                        // Back in the middle band, dragHelper.reset() is the call that ends any
                        // edge scrolling started above.
                        dragHelper.reset();
                    }
                }

                // This local lookup is the drawer-opener button, not the fab field. It is scaled
                // to three times its size on every location event to show it as a drop target, and
                // DRAG_ENDED animates it back to scale 1.
                if (view != null && view.getRootView() != null) {
                    FloatingActionButton fab = view.getRootView().findViewById(R.id.scheduleDrawerOpener);
                    if (fab != null) {
                        fab.animate().scaleX(3).scaleY(3);
                    }
                }
                break;
            }
            case DragEvent.ACTION_DROP: {
                // The card was hidden on drag enter so that only the shadow showed; it is made
                // visible again before the drop is decided.
                dragCard.setVisibility(View.VISIBLE);

                AppUtils.logAnalyticsEvent("screen_view", "WEEKLY_CALENDAR_TASK_DRAGGED", "");

                // Decides whether this drop must pass the subscription check before it is applied.
                boolean needsSubscription = false;

                WeekPickerTimeline weekPickerTimeline = view.getRootView().findViewById(R.id.timeline);
                if (weekPickerTimeline != null) {
                    int startDayOfWeek = weekPickerTimeline.getStartDayOfWeek();
                    // last day of next week
                    Calendar cal;
                    // The limit date is built while holding the DateTimeUtils class lock.
                    synchronized (DateTimeUtils.class) {
                        // Computes the last day of next week relative to the picker's first
                        // weekday. Example with weeks starting Monday and today a Wednesday:
                        // adding 7 days gives next Wednesday, stepping back reaches next Monday,
                        // and adding 6 gives next Sunday. The loop stops at once when the date
                        // already falls on the start day.
                        cal = DateTimeUtils.now();
                        cal.add(Calendar.DATE, 7);
                        cal.setFirstDayOfWeek(startDayOfWeek);
                        while (cal.get(Calendar.DAY_OF_WEEK) != startDayOfWeek) {
                            cal.add(Calendar.DATE, -1);
                        }
                        cal.add(Calendar.DATE, 6);
                    }
                    Calendar scheduleCal = DateTimeUtils.createDate(weekPickerTimeline.getSelectedYear(), weekPickerTimeline.getSelectedMonth(), weekPickerTimeline.getSelectedDay());
                    // Only a selected day later than that limit needs a subscription; dates up to
                    // it are scheduled freely.
                    if (scheduleCal.compareTo(cal) > 0) {
                        needsSubscription = true;
                    }
                } else if (!weekPlanningEnabled) {
                    needsSubscription = true;
                }

                if (needsSubscription) {
                    // A fresh billing client is built for each gated drop. The builder needs a
                    // purchases listener, and this one ignores updates. The connection is
                    // asynchronous, so the drop itself is carried into BillingSetupListener and
                    // applied later only if a subscription is found.
                    BillingClient billingClient = BillingClient.newBuilder(view.getContext())
                            .enablePendingPurchases()
                            .setListener(new PurchaseUpdateListener())
                            .build();
                    final View finalView = view;
                    billingClient.startConnection(new BillingSetupListener(this, billingClient, finalView, dragCard));

                    // The opener returns to its normal tint and icon right away, because the drop
                    // is now waiting on the billing check rather than ending here.
                    if (view.getRootView() != null) {
                        FloatingActionButton drawerOpener = view.getRootView().findViewById(R.id.scheduleDrawerOpener);
                        if (drawerOpener != null) {
                            drawerOpener.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(drawerOpener.getContext(), R.color.viewBackground)));
                            drawerOpener.setImageDrawable(ContextCompat.getDrawable(EffectiveOne.getAppContext(), R.drawable.ic_assignment));
                        }
                    }
                    // Leaves the switch without calling onCardDropped; the billing callbacks
                    // replay that call later on the UI thread when a subscription exists.
                    break;
                }

                onCardDropped(view, dragCard);
                break;
            }
            // Every view that accepted the drag receives this event, whether or not a drop
            // happened, so this branch restores all the drag-time UI.
            case DragEvent.ACTION_DRAG_ENDED: {
                // Called with an action other than DRAG_ENTERED, so any drop line on this row is
                // hidden and its pending timer cancelled.
                showDropIndicator(view, dragEvent);
                dragCard.setVisibility(View.VISIBLE);
                if (view != null && view.getRootView() != null) {
                    FloatingActionButton drawerOpener = view.getRootView().findViewById(R.id.scheduleDrawerOpener);
                    if (drawerOpener != null) {
                        drawerOpener.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(drawerOpener.getContext(), R.color.viewBackground)));
                        // The opener icon follows its R.id.ID tag: a tag reading OPEN gets the
                        // back icon, and anything else, including no tag, gets the assignment
                        // icon.
                        drawerOpener.setImageDrawable(drawerOpener.getTag(R.id.ID) != null && "OPEN".equals(drawerOpener.getTag(R.id.ID).toString()) ?
                                ContextCompat.getDrawable(EffectiveOne.getAppContext(), R.drawable.ic_back) :
                                ContextCompat.getDrawable(EffectiveOne.getAppContext(), R.drawable.ic_assignment));
                        drawerOpener.animate().scaleY(1).scaleX(1);
                    }
                    // With dragExited true the chip is hidden and its text cleared.
                    updateDragChip(dragCard, view, true, true);
                    RecyclerView recyclerView = view.getRootView().findViewById(R.id.scheduleCardRecyclerView);
                    if (recyclerView != null) {
                        recyclerView.setTag(R.id.DRAGGING, Boolean.FALSE);
                        // Clearing SCHEDULE_DAY_ID removes the day that updateDragChip stored
                        // while the card hovered over dated rows.
                        recyclerView.setTag(R.id.SCHEDULE_DAY_ID, null);
                    }
                    dragHelper.reset();
                }
                break;
            }
            // Fired when the pointer enters this view's bounds. The schedule fragment is notified
            // through onItemLongClick with null and -1 arguments; the FAB drop path uses null, 0,
            // 1 instead.
            case DragEvent.ACTION_DRAG_ENTERED: {
                if (null != scheduleCallback) {
                    ((ScheduleFragment) scheduleCallback).onItemLongClick(null, -1, -1);
                }

                // The source card is hidden while the pointer is over a target so only the drag
                // shadow shows; DROP and DRAG_ENDED make it visible again.
                dragCard.setVisibility(View.INVISIBLE);
                // With temp false the chip shows the real date and time block of the hovered row,
                // and the schedule list is tagged with that date.
                updateDragChip(dragCard, view, false, false);
                // For this action a drop line is scheduled to appear after a delay rather than at
                // once.
                showDropIndicator(view, dragEvent);

                boolean highlighted = false;
                // Traced case by case, only the third clause can fail: a FloatingActionButton is
                // neither a RecyclerView nor a MaterialCardView, so the first two clauses are then
                // true. The highlight therefore happens exactly when the view is a
                // FloatingActionButton with a root view.
                if (((view == null) || !(dragCard.getParent() instanceof RecyclerView) || !(view instanceof RecyclerView) || (dragCard.getParent() == view))
                        && ((view == null) || !(view instanceof MaterialCardView) || (dragCard.getParent() == view.getParent()))
                        && ((view != null) && (view instanceof FloatingActionButton) && (view.getRootView() != null))) {
                    FloatingActionButton drawerOpener = view.getRootView().findViewById(R.id.scheduleDrawerOpener);
                    if (drawerOpener != null) {
                        // Green tint marks the opener as the active drop target; the tag records
                        // that color resource as with the neutral tint.
                        drawerOpener.setBackgroundTintList(ColorStateList.valueOf(EffectiveOne.getAppContext().getResources().getColor(R.color.selection_green_dark)));
                        drawerOpener.setTag(R.id.BACKGROUND_COLOR, String.valueOf(R.color.selection_green_dark));
                        //icon
                        drawerOpener.setImageDrawable(ContextCompat.getDrawable(EffectiveOne.getAppContext(), R.drawable.ic_assignment_white));
                        highlighted = true;
                    }
                }
                if (highlighted) {
                    // Over the opener there is nothing to scroll, so auto-scroll is stopped.
                    dragHelper.reset();
                }
                break;
            }
            // Leaving a target puts the chip back to its placeholder text and the opener back to
            // its neutral look.
            case DragEvent.ACTION_DRAG_EXITED: {
                if (view != null && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof DashboardAdapter) {
                    // This check tests the view itself for a DashboardAdapter, while
                    // updateDragChip tests the view's parent, so here it only acts when that
                    // parent is also such a list.
                    updateDragChip(dragCard, view, true, false);
                }
                // Hides the drop line of the row being left and cancels any show still pending
                // from entering it.
                showDropIndicator(view, dragEvent);

                if (view != null && view instanceof MaterialCardView) {
                    // temp true and dragExited false: the chip stays visible but shows the dash
                    // placeholder, or empty text when no view holder contains the view.
                    updateDragChip(dragCard, view, true, false);
                }
                if (view != null && view.getRootView() != null) {
                    FloatingActionButton drawerOpener = view.getRootView().findViewById(R.id.scheduleDrawerOpener);
                    if (drawerOpener != null) {
                        drawerOpener.setBackgroundTintList(ColorStateList.valueOf(EffectiveOne.getAppContext().getResources().getColor(R.color.item_separator_light)));
                        drawerOpener.setTag(R.id.BACKGROUND_COLOR, String.valueOf(R.color.item_separator_light));
                        //icon
                        drawerOpener.setImageDrawable(ContextCompat.getDrawable(EffectiveOne.getAppContext(), R.drawable.ic_assignment_white));
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Applies a drop and has two outcomes. When the target is a row inside a DashboardAdapter
     * list, the task is moved there with a snackbar offering undo. When the target is a
     * FloatingActionButton, the task is removed from its slot and saved unscheduled. Any other
     * target changes nothing.
     */
    public final void onCardDropped(final View view, final MaterialCardView dragCard) {
        if (view == null) {
            return;
        }

        // The target's parent must be a recycler backed by a DashboardAdapter; the target's view
        // holder decides whether it is a time block header or an action row.
        if (dragCard != null && view != null && view.getParent() instanceof RecyclerView &&
                ((RecyclerView) view.getParent()).getAdapter() instanceof DashboardAdapter) {
            // Stops any edge scrolling before the lists are changed.
            dragHelper.reset();
            String actionName = "";
            String actionType = "";
            int dragPosition = -1;
            int isSchedulable = 0;
            long actionId = 0;
            RecyclerView.ViewHolder viewHolder = ((RecyclerView) view.getParent()).findContainingViewHolder(view);

            // The card's tags describe the dragged action. Each value falls back to a default when
            // its tag is missing or empty: id 0, name and type empty, drag position -1,
            // schedulable flag 0. Text that is not a number makes Long.valueOf or Integer.valueOf
            // throw NumberFormatException.
            if (dragCard.getTag(R.id.ACTION_ID) != null &&
                    !dragCard.getTag(R.id.ACTION_ID).toString().isEmpty()) {
                actionId = Long.valueOf(dragCard.getTag(R.id.ACTION_ID).toString());
            }
            if (dragCard.getTag(R.id.ACTION_NAME) != null &&
                    !dragCard.getTag(R.id.ACTION_NAME).toString().isEmpty()) {
                actionName = dragCard.getTag(R.id.ACTION_NAME).toString();
            }
            if (dragCard.getTag(R.id.ACTION_TYPE) != null &&
                    !dragCard.getTag(R.id.ACTION_TYPE).toString().isEmpty()) {
                actionType = dragCard.getTag(R.id.ACTION_TYPE).toString();
            }
            if (dragCard.getTag(R.id.DRAG_POS) != null &&
                    !dragCard.getTag(R.id.DRAG_POS).toString().isEmpty()) {
                dragPosition = Integer.valueOf(dragCard.getTag(R.id.DRAG_POS).toString());
            }
            if (dragCard.getTag(R.id.IS_ACTIVE) != null &&
                    !dragCard.getTag(R.id.IS_ACTIVE).toString().isEmpty()) {
                isSchedulable = Integer.valueOf(dragCard.getTag(R.id.IS_ACTIVE).toString());
            }

            long dragTaskId = 0;
            String timeBlockName = null;
            Calendar scheduleDate = null;
            String timeBlockId = null;
            String scheduleDateText = null;

            // A new Tour node represents the task at its drop place. rank takes the IS_ACTIVE
            // value, and rank 1 is counted in the parent node's index field while any other rank
            // is counted in its count field.
            Tour task = new Tour();
            task.id = actionId;
            task.priority = dragPosition;
            task.label = actionName;
            task.code = actionType;
            task.rank = isSchedulable;

            // Dropping on a time block header leaves dragTaskId at 0, which later puts the task
            // first in that block.
            if (viewHolder instanceof DashboardAdapter.TimeblockViewHolder) {

                MaterialTextView timeBlockTextView = (MaterialTextView) viewHolder.itemView.findViewById(R.id.timeblock);
                AppCompatTextView fromToText = (MaterialTextView) viewHolder.itemView.findViewById(R.id.timeblockFromTo);

                if (timeBlockTextView != null && timeBlockTextView.getTag(R.id.ID) != null) {
                    timeBlockId = timeBlockTextView.getTag(R.id.ID).toString();
                    timeBlockName = timeBlockTextView.getText().toString();
                    if (fromToText != null) {
                        // The display name joins the block name and its from-to text with a space,
                        // for example "Morning" and "9:00 - 12:00" give "Morning 9:00 - 12:00".
                        timeBlockName = new StringBuilder().append(timeBlockName).append(" ").append(fromToText.getText().toString()).toString();
                    }

                }

                // The day is taken from the Calendar stored in the header's SCHEDULE_DAY_VAL tag;
                // without it scheduleDate stays null and the drop is not applied.
                if (timeBlockTextView != null && timeBlockTextView.getTag(R.id.SCHEDULE_DAY_VAL) != null) {
                    scheduleDate = (Calendar) timeBlockTextView.getTag(R.id.SCHEDULE_DAY_VAL);
                    scheduleDateText = DateTimeUtils.formatShortDate(scheduleDate);
                }
            } else if (viewHolder instanceof DashboardAdapter.ActionViewHolder) {
                View actionNameTextView = (MaterialTextView) viewHolder.itemView.findViewById(R.id.actionNameView);

                if (actionNameTextView != null && actionNameTextView.getTag(R.id.TIMEBLOCK_ID) != null) {
                    timeBlockId = actionNameTextView.getTag(R.id.TIMEBLOCK_ID).toString();

                    if (actionNameTextView.getTag() != null && !actionNameTextView.getTag().toString().isEmpty()) {
                        dragTaskId = Long.valueOf(actionNameTextView.getTag().toString());
                    }

                    // The block's node in the drop list supplies its summary and its formatted
                    // time range for the snackbar text.
                    int timeBlockIndex = AppUtils.indexOfItemByName(timeBlockId, ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes);

                    if (timeBlockIndex != -1) {
                        TreeNode item = (TreeNode) ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes.get(timeBlockIndex);
                        timeBlockName = item.summary + " " + AppUtils.formatTimeBlock(view.getContext(), item.imageUrl, item.linkUrl, true);
                    }
                }

                if (actionNameTextView != null && actionNameTextView.getTag(R.id.SCHEDULE_DAY_VAL) != null) {
                    scheduleDate = (Calendar) actionNameTextView.getTag(R.id.SCHEDULE_DAY_VAL);
                    scheduleDateText = DateTimeUtils.formatShortDate(scheduleDate);
                }
            }

            // Looked up again for either view holder kind; -1 when the id is null or no node
            // matches, and then nothing is moved and no snackbar shows.
            int timeBlockIndex = AppUtils.indexOfItemByName(timeBlockId, ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes);

            if (timeBlockIndex != -1 && scheduleDate != null && timeBlockId != null) {
                Tour previousTask = null;
                String previousTimeBlockId = null;
                int previousFromTimeblockScheduledIndex = -1;
                int previousTimeBlockActionIndex = -1;
                int positionId = -1;
                long prevDragTaskId = 0;
                long reArrangeTaskId = 0;
                RecyclerView scheduleTimeBlockAdapter = null;

                // The dragged card's own name view records where the task sat before the drag,
                // through its TIMEBLOCK_ID and SCHEDULE_DAY_VAL tags. If either tag is missing,
                // nothing is removed and previousTask stays null.
                View actionNameTextView1 = (MaterialTextView) dragCard.findViewById(R.id.actionNameView);

                // remove the task from the place it was dragged from
                if (actionNameTextView1 != null && actionNameTextView1.getTag(R.id.TIMEBLOCK_ID) != null &&
                        actionNameTextView1.getTag(R.id.SCHEDULE_DAY_VAL) != null) {
                    previousTimeBlockId = actionNameTextView1.getTag(R.id.TIMEBLOCK_ID).toString();
                    Calendar previousScheduleDate = (Calendar) actionNameTextView1.getTag(R.id.SCHEDULE_DAY_VAL);
                    // The source can sit in either of two lists. The week schedule (a
                    // ScheduleAdapter of days, each holding time block nodes) is tried first; the
                    // dashboard list is used only when the schedule list or its adapter is absent.
                    RecyclerView recyclerView = (RecyclerView) view.getRootView().findViewById(R.id.dashboard_recycler_view);
                    scheduleTimeBlockAdapter = (RecyclerView) view.getRootView().findViewById(R.id.scheduleCardRecyclerView);

                    if (scheduleTimeBlockAdapter != null && scheduleTimeBlockAdapter.getAdapter() != null) {
                        // findDayPosition maps the old date to a day row; -1 or a day without time
                        // blocks skips the removal.
                        positionId = ((ScheduleAdapter) scheduleTimeBlockAdapter.getAdapter()).findDayPosition(previousScheduleDate);
                        if (positionId != -1 && ((ScheduleAdapter) scheduleTimeBlockAdapter.getAdapter()).items.get(positionId).timeblocks != null) {
                            previousFromTimeblockScheduledIndex = AppUtils.indexOfItemByName(previousTimeBlockId, ((ScheduleAdapter) scheduleTimeBlockAdapter.getAdapter()).items.get(positionId).timeblocks);

                            if (actionNameTextView1.getTag() != null && !actionNameTextView1.getTag().toString().isEmpty()) {
                                prevDragTaskId = Long.valueOf(actionNameTextView1.getTag().toString());
                            }

                            previousTimeBlockActionIndex = AppUtils.findTaskIndex(prevDragTaskId, ((ScheduleAdapter) scheduleTimeBlockAdapter.getAdapter()).items.get(positionId).timeblocks.get(previousFromTimeblockScheduledIndex));
                            if (previousTimeBlockActionIndex != -1) {
                                // The task is removed from the day's data model first;
                                // previousTask keeps it so undo can put it back at the same index.
                                previousTask = (Tour) ((TreeNode) ((ScheduleAdapter) scheduleTimeBlockAdapter.getAdapter()).items.get(positionId).timeblocks.get(previousFromTimeblockScheduledIndex)).children.remove(previousTimeBlockActionIndex);

                                // If that day row is on screen, its nested DashboardAdapter is
                                // updated in place: counter, id set, removed row and refreshed
                                // header. Otherwise the whole schedule list is re-bound from the
                                // data with notifyDataSetChanged.
                                final RecyclerView.ViewHolder rowHolder = scheduleTimeBlockAdapter.findViewHolderForAdapterPosition(positionId);

                                if (rowHolder != null) {
                                    RecyclerView timeBlockAdapter = rowHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

                                    if (timeBlockAdapter != null && timeBlockAdapter.getAdapter() instanceof DashboardAdapter) {
                                        // The counter to decrement is chosen from the dropped
                                        // task's rank, the value read from the card's IS_ACTIVE
                                        // tag.
                                        if (task.rank == 1) {

                                            ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).index = ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).index - 1;
                                        } else {
                                            ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).count = ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).count - 1;
                                        }
                                        ((DashboardAdapter) timeBlockAdapter.getAdapter()).childIdsByActionId.get(previousTimeBlockId).remove(Long.valueOf(task.id));
                                        ((DashboardAdapter) timeBlockAdapter.getAdapter()).removeChild(previousFromTimeblockScheduledIndex, previousTimeBlockActionIndex);
                                        ((DashboardAdapter) timeBlockAdapter.getAdapter()).refreshItem(previousFromTimeblockScheduledIndex);
                                    }
                                } else {
                                    scheduleTimeBlockAdapter.getAdapter().notifyDataSetChanged();
                                }
                            }

                        }
                    } else if (recyclerView != null && recyclerView.getAdapter() != null) {
                        // Dashboard source: the same removal steps run on the dashboard adapter's
                        // own nodes, with no ScheduleAdapter day level in between.
                        previousFromTimeblockScheduledIndex = AppUtils.indexOfItemByName(previousTimeBlockId, ((DashboardAdapter) recyclerView.getAdapter()).nodes);

                        if (actionNameTextView1.getTag() != null && !actionNameTextView1.getTag().toString().isEmpty()) {
                            prevDragTaskId = Long.valueOf(actionNameTextView1.getTag().toString());
                        }

                        previousTimeBlockActionIndex = AppUtils.findTaskIndex(prevDragTaskId, ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex));
                        if (previousTimeBlockActionIndex != -1) {
                            // The node is read before removal so its id can be taken out of the
                            // block's id set and its rank can choose the counter; it is then
                            // removed, and the adapter is told about the removed row.
                            previousTask = (Tour) ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).children.get(previousTimeBlockActionIndex);
                            (((DashboardAdapter) recyclerView.getAdapter()).childIdsByActionId.get(previousTimeBlockId)).remove(Long.valueOf(previousTask.id));
                            if (previousTask.rank == 1) {
                                ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).index = ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).index - 1;
                            } else {
                                ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).count = ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).count - 1;
                            }

                            previousTask = (Tour) ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(previousFromTimeblockScheduledIndex)).children.remove(previousTimeBlockActionIndex);
                            ((DashboardAdapter) recyclerView.getAdapter()).removeChild(previousFromTimeblockScheduledIndex, previousTimeBlockActionIndex);
                            ((DashboardAdapter) recyclerView.getAdapter()).refreshItem(previousFromTimeblockScheduledIndex);
                        }
                    }
                }

                // Insertion index: 0 for a header drop or when the hovered task is not found;
                // otherwise the hovered task's index, so the dropped task lands above it. Hovering
                // the third task (index 2) inserts at 2 and pushes that task to 3.
                int index = -1;

                if (dragTaskId == 0) {
                    index = 0;
                } else {
                    index = AppUtils.findTaskIndex(dragTaskId, ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes.get(timeBlockIndex));
                }

                if (index == -1) {
                    index = 0;
                }

                TreeNode parent = (TreeNode) ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes.get(timeBlockIndex);
                // The task takes the drop day copied into UTC, the target block id as region, and
                // the parent's mode as owner.
                task.startDate = DateTimeUtils.copyInUtc(scheduleDate);
                task.region = timeBlockId;
                task.owner = parent.mode;

                int reArrangePriority;
                // The task currently at the insertion index is the one being displaced; its
                // priority and id are kept so the save can rearrange drag positions. -1 means no
                // task was displaced.
                if (null != parent.children && !(parent.children.isEmpty())) {
                    Tour currentlyDraggingOn = null;
                    if (index < parent.children.size()) {
                        currentlyDraggingOn = (Tour) parent.children.get(index);
                    }

                    if (null != currentlyDraggingOn) {
                        reArrangePriority = currentlyDraggingOn.priority;
                        reArrangeTaskId = currentlyDraggingOn.id;
                    } else {
                        reArrangePriority = -1;
                    }

                    parent.children.add(index, task);
                } else {
                    // An empty or null child list gets the task as its only child; the index is
                    // forced to 0 and no reordering is recorded.
                    ArrayList<Tour> tasks = new ArrayList<>();
                    tasks.add(task);

                    if (null == parent.children) {
                        parent.children = new ArrayList<>();
                    }
                    parent.children.addAll(tasks);

                    index = 0;
                    reArrangePriority = -1;
                }
                final DashboardAdapter dropAdapter = (DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter();
                (dropAdapter.childIdsByActionId.get(parent.title)).add(Long.valueOf(task.id));
                if (task.rank == 1) {
                    parent.index++;
                } else {
                    parent.count++;
                }

                // addChild reports the inserted row to the adapter. A task inserted at the top
                // also expands the block, and the block header is then refreshed.
                dropAdapter.addChild(timeBlockIndex, index);
                if (index == 0) {
                    dropAdapter.expandGroup(timeBlockIndex);
                }
                dropAdapter.refreshItem(timeBlockIndex);


                // The move is saved only from the snackbar's dismiss callback, so when the
                // activity is null or destroyed the lists keep the move but nothing is saved.
                if (null != activity && !activity.isDestroyed()) {


                    final View.OnClickListener undoListener;
                    // The success text is a string resource whose {0} placeholder is replaced by
                    // the short date, a separator resource and the block name; the result is
                    // parsed as HTML.
                    Spanned spanText = HtmlCompat.fromHtml(activity.getString(R.string.task_scheduled_successfully).replace("{0}", new StringBuilder().append(scheduleDateText)
                            .append(activity.getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR))
                            .append(timeBlockName).toString()), HtmlCompat.FROM_HTML_MODE_LEGACY);

                    // Final copies of the local values so the undo listener and the dismiss
                    // callback can capture them.
                    final int finalIndex = index;
                    final RecyclerView finalScheduleTimeBlockAdapter = scheduleTimeBlockAdapter;
                    final int finalPreviousTimeBlockIndex = previousFromTimeblockScheduledIndex;
                    final int finalPreviousTimeBlockActionIndex = previousTimeBlockActionIndex;
                    final int finalPositionId = positionId;
                    final Tour finalPreviousTask = previousTask;
                    final String finalPreviousTimeBlockId = previousTimeBlockId;
                    final long finalActionId = actionId;
                    final int finalDragPosition = dragPosition;
                    final long finalReArrangeTaskId = reArrangeTaskId;
                    final Calendar finalScheduleDate = scheduleDate;
                    final String finalTimeBlockId = timeBlockId;
                    final int finalTimeBlockIndex = timeBlockIndex;
                    final int finalReArrangePriority = reArrangePriority;

                    Snackbar snackbar = Snackbar
                            .make(activity.findViewById(R.id.main_layout), spanText, Snackbar.LENGTH_LONG)
                            .setAction(R.string.snackbar_undo_text, undoListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Undo assumes the drop block's node list and child order are
                                    // unchanged since the drop: it removes whatever sits at
                                    // finalIndex of that node and undoes its id-set entry and
                                    // counter.
                                    TreeNode dropParent = (TreeNode) dropAdapter.nodes.get(finalTimeBlockIndex);
                                    Tour droppedTask = (Tour) dropParent.children.get(finalIndex);
                                    (dropAdapter.childIdsByActionId.get(dropParent.title)).remove(Long.valueOf(droppedTask.id));
                                    if (droppedTask.rank == 1) {
                                        dropParent.index--;
                                    } else {
                                        dropParent.count--;
                                    }
                                    ((TreeNode) dropAdapter.nodes.get(finalTimeBlockIndex)).children.remove(finalIndex);
                                    dropAdapter.removeChild(finalTimeBlockIndex, finalIndex);
                                    dropAdapter.refreshItem(finalTimeBlockIndex);

                                    // The dashboard list is looked up from the root of the clicked
                                    // snackbar action view.
                                    final RecyclerView scheduleCardAdapter = (RecyclerView) view.getRootView().findViewById(R.id.dashboard_recycler_view);

                                    // put the task back where it was dragged from
                                    if (finalScheduleTimeBlockAdapter != null && finalPreviousTimeBlockIndex != -1 &&
                                            finalPreviousTimeBlockActionIndex != -1 && finalPositionId != -1) {
                                        if (finalPreviousTimeBlockActionIndex != -1) {
                                            ((TreeNode) ((ScheduleAdapter) finalScheduleTimeBlockAdapter.getAdapter()).items.get(finalPositionId).timeblocks.get(finalPreviousTimeBlockIndex)).children.add(finalPreviousTimeBlockActionIndex, finalPreviousTask);

                                            Tour previousTask = (Tour) ((TreeNode) ((ScheduleAdapter) finalScheduleTimeBlockAdapter.getAdapter()).items.get(finalPositionId).timeblocks.get(finalPreviousTimeBlockIndex)).children.get(finalPreviousTimeBlockActionIndex);
                                            final RecyclerView.ViewHolder rowHolder = finalScheduleTimeBlockAdapter.findViewHolderForAdapterPosition(finalPositionId);

                                            if (rowHolder != null) {
                                                RecyclerView timeBlockAdapter = rowHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

                                                if (timeBlockAdapter != null && timeBlockAdapter.getAdapter() instanceof DashboardAdapter) {
                                                    // Here the restored node's own rank chooses the
                                                    // counter, which is then raised by one.
                                                    if (previousTask.rank == 1) {

                                                        ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(finalPreviousTimeBlockIndex)).index = ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(finalPreviousTimeBlockIndex)).index + 1;
                                                    } else {
                                                        ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(finalPreviousTimeBlockIndex)).count = ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(finalPreviousTimeBlockIndex)).count + 1;
                                                    }
                                                    ((DashboardAdapter) timeBlockAdapter.getAdapter()).childIdsByActionId.get(finalPreviousTimeBlockId).add(Long.valueOf(previousTask.id));
                                                    ((DashboardAdapter) timeBlockAdapter.getAdapter()).addChild(finalPreviousTimeBlockIndex, finalPreviousTimeBlockActionIndex);
                                                    ((DashboardAdapter) timeBlockAdapter.getAdapter()).refreshItem(finalPreviousTimeBlockIndex);
                                                }
                                            } else {
                                                finalScheduleTimeBlockAdapter.getAdapter().notifyDataSetChanged();
                                            }
                                        }

                                    } else if (scheduleCardAdapter != null && scheduleCardAdapter.getAdapter() != null) {
                                        int timeBlockIndex = AppUtils.indexOfItemByName(finalPreviousTimeBlockId, ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes);

                                        if (finalPreviousTimeBlockActionIndex != -1) {
                                            ((TreeNode) ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes.get(timeBlockIndex)).children.add(finalPreviousTimeBlockActionIndex, finalPreviousTask);

                                            Tour task = (Tour) ((TreeNode) ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes.get(timeBlockIndex)).children.get(finalPreviousTimeBlockActionIndex);
                                            (((DashboardAdapter) scheduleCardAdapter.getAdapter()).childIdsByActionId.get(finalPreviousTimeBlockId)).add(Long.valueOf(task.id));
                                            if (task.rank == 1) {
                                                ((TreeNode) ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes.get(timeBlockIndex)).index = ((TreeNode) ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes.get(timeBlockIndex)).index + 1;
                                            } else {
                                                ((TreeNode) ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes.get(timeBlockIndex)).count = ((TreeNode) ((DashboardAdapter) scheduleCardAdapter.getAdapter()).nodes.get(timeBlockIndex)).count + 1;
                                            }

                                            ((DashboardAdapter) scheduleCardAdapter.getAdapter()).addChild(timeBlockIndex, finalPreviousTimeBlockActionIndex);
                                            ((DashboardAdapter) scheduleCardAdapter.getAdapter()).refreshItem(timeBlockIndex);
                                        }

                                    }

                                    // Undo returns the screen to its non-drag state by showing the
                                    // main action button.
                                    showFab(ScheduleDragListener.this);
                                }
                            })
                            .setActionTextColor(activity.getResources().getColor(R.color.green)).addCallback(new Snackbar.Callback() {
                                // Builds the save request for this drop. version carries the drop
                                // block's index in its list, elapsedMillis the action id,
                                // modifiedDate the UTC day and subtitle the block id.
                                @Override
                                public void onDismissed(final Snackbar snackbar, final int event) {
                                    // The move is saved only when the snackbar times out, is
                                    // swiped away, is
                                    // replaced, or is dismissed in code. Undo
                                    // (DISMISS_EVENT_ACTION) leaves it unsaved, while
                                    // the in-memory lists keep whatever state they were in.
                                    if (event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_CONSECUTIVE || event == DISMISS_EVENT_MANUAL || event == DISMISS_EVENT_SWIPE) {
                                        if (null != activity && !activity.isDestroyed()) {
                                            ActionSaveTask task = new ActionSaveTask(view.getContext(), true, dataSource);
                                            Task2 sourceEntity = new Task2();
                                            sourceEntity.key = "UPDATE_ACTION_SCHEDULE";
                                            sourceEntity.version = finalTimeBlockIndex;
                                            sourceEntity.elapsedMillis = finalActionId;
                                            // Reordering is requested only when both positions are
                                            // known and differ. For example, a drag position of 4
                                            // onto a displaced task with priority 2 adds the
                                            // displaced task's id and the UPDATE_DRAG_POSITIONS
                                            // label; equal values or a -1 send only the schedule
                                            // update.
                                            if (finalDragPosition != -1 && finalReArrangePriority != -1 && (finalDragPosition != finalReArrangePriority)) {
                                                sourceEntity.timestamp = finalReArrangeTaskId;
                                                sourceEntity.label = "UPDATE_DRAG_POSITIONS";
                                            }
                                            sourceEntity.modifiedDate = DateTimeUtils.copyInUtc(finalScheduleDate);
                                            sourceEntity.subtitle = finalTimeBlockId;
                                            task.execute(sourceEntity);
                                            showFab(ScheduleDragListener.this);
                                        }
                                    }
                                    super.onDismissed(snackbar, event);
                                }
                            });
                    // An indeterminate progress spinner is inserted before the message text inside
                    // the snackbar's layout. setForegroundGravity is only available from API 23,
                    // hence the version check.
                    View snackbarView = snackbar.getView();
                    ViewGroup snackbarTextView = (ViewGroup) ((Snackbar.SnackbarLayout) snackbarView).findViewById(R.id.snackbar_text).getParent();
                    ProgressBar progressBar = new ProgressBar(EffectiveOne.getAppContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        progressBar.setForegroundGravity(Gravity.CENTER);
                    }
                    snackbarTextView.addView(progressBar, 0);
                    snackbar.show();
                }
            }


        } else if ((view != null) && (view instanceof FloatingActionButton)) {

            long id = 0;
            Calendar scheduleDate = null;
            String timeBlockId = null;

            if (dragCard.getTag(R.id.ACTION_ID) != null &&
                    !dragCard.getTag(R.id.ACTION_ID).toString().isEmpty()) {
                id = Long.valueOf(dragCard.getTag(R.id.ACTION_ID).toString());
            }

            // The schedule fragment is notified with null, 0, 1 arguments before the lists change.
            if (null != scheduleCallback) {
                ((ScheduleFragment) scheduleCallback).onItemLongClick(null, 0, 1);
            }

            // The card's name view tags give the slot to clear. When either tag is missing, no
            // list changes, but the unschedule save below still runs with the card's action id.
            View actionNameTextView = (MaterialTextView) dragCard.findViewById(R.id.actionNameView);

            if (actionNameTextView != null && actionNameTextView.getTag(R.id.TIMEBLOCK_ID) != null &&
                    actionNameTextView.getTag(R.id.SCHEDULE_DAY_VAL) != null) {
                timeBlockId = actionNameTextView.getTag(R.id.TIMEBLOCK_ID).toString();
                scheduleDate = (Calendar) actionNameTextView.getTag(R.id.SCHEDULE_DAY_VAL);

                long dragTaskId = 0;
                if (actionNameTextView.getTag() != null && !actionNameTextView.getTag().toString().isEmpty()) {
                    dragTaskId = Long.valueOf(actionNameTextView.getTag().toString());
                }

                RecyclerView recyclerView = (RecyclerView) view.getRootView().findViewById(R.id.dashboard_recycler_view);
                RecyclerView scheduleCardRecyclerView = (RecyclerView) view.getRootView().findViewById(R.id.scheduleCardRecyclerView);

                if (scheduleCardRecyclerView != null && scheduleCardRecyclerView.getAdapter() != null) {
                    // The schedule list is preferred when present; its day row for the card's date
                    // is located first, and -1 or a day without blocks skips the removal.
                    int positionId = ((ScheduleAdapter) scheduleCardRecyclerView.getAdapter()).findDayPosition(scheduleDate);

                    if (positionId != -1 && ((ScheduleAdapter) scheduleCardRecyclerView.getAdapter()).items.get(positionId).timeblocks != null) {
                        // findGoalTaskIndex gives the task's index inside its block, and
                        // indexOfItemByName gives the block's index among that day's blocks; both
                        // are needed to reach the node.
                        int actionIndex = AppUtils.findGoalTaskIndex(dragTaskId, timeBlockId, ((ScheduleAdapter) scheduleCardRecyclerView.getAdapter()).items.get(positionId).timeblocks);

                        int timeBlockIndex = AppUtils.indexOfItemByName(timeBlockId,
                                ((ScheduleAdapter) scheduleCardRecyclerView.getAdapter()).items.get(positionId).timeblocks);

                        if (actionIndex != -1) {
                            Tour task = (Tour) ((TreeNode) ((ScheduleAdapter) scheduleCardRecyclerView.getAdapter()).items.get(positionId).timeblocks.get(timeBlockIndex)).children.get(actionIndex);

                            ((TreeNode) ((ScheduleAdapter) scheduleCardRecyclerView.getAdapter()).items.get(positionId).timeblocks.get(timeBlockIndex)).children.remove(actionIndex);
                            // As in the drop path, a visible day row has its nested adapter
                            // updated in place, while an off-screen row causes a full rebind.
                            final RecyclerView.ViewHolder rowHolder = scheduleCardRecyclerView.findViewHolderForAdapterPosition(positionId);

                            if (rowHolder != null) {
                                RecyclerView timeBlockAdapter = rowHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

                                if (timeBlockAdapter != null && timeBlockAdapter.getAdapter() instanceof DashboardAdapter) {
                                    if (task.rank == 1) {

                                        ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(timeBlockIndex)).index = ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(timeBlockIndex)).index - 1;
                                    } else {
                                        ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(timeBlockIndex)).count = ((TreeNode) ((DashboardAdapter) timeBlockAdapter.getAdapter()).nodes.get(timeBlockIndex)).count - 1;
                                    }

                                    ((DashboardAdapter) timeBlockAdapter.getAdapter()).childIdsByActionId.get(timeBlockId).remove(Long.valueOf(dragTaskId));
                                    ((DashboardAdapter) timeBlockAdapter.getAdapter()).removeChild(timeBlockIndex, actionIndex);
                                    ((DashboardAdapter) timeBlockAdapter.getAdapter()).refreshItem(timeBlockIndex);
                                }
                            } else {
                                scheduleCardRecyclerView.getAdapter().notifyDataSetChanged();
                            }

                        }
                    }
                } else if (recyclerView != null && recyclerView.getAdapter() != null) {
                    // Dashboard fallback: the task is removed from the dashboard's node tree with
                    // the same counter, id-set and row updates.
                    int actionIndex = AppUtils.findGoalTaskIndex(dragTaskId, timeBlockId, ((DashboardAdapter) recyclerView.getAdapter()).nodes);
                    int timeBlockIndex = AppUtils.indexOfItemByName(timeBlockId, ((DashboardAdapter) recyclerView.getAdapter()).nodes);

                    if (actionIndex != -1) {
                        (((DashboardAdapter) recyclerView.getAdapter()).childIdsByActionId.get(timeBlockId)).remove(Long.valueOf(dragTaskId));
                        if (((Tour) ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(timeBlockIndex)).children.get(actionIndex)).rank == 1) {
                            ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(timeBlockIndex)).index = ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(timeBlockIndex)).index - 1;
                        } else {
                            ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(timeBlockIndex)).count = ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(timeBlockIndex)).count - 1;
                        }
                        ((TreeNode) ((DashboardAdapter) recyclerView.getAdapter()).nodes.get(timeBlockIndex)).children.remove(actionIndex);
                        ((DashboardAdapter) recyclerView.getAdapter()).removeChild(timeBlockIndex, actionIndex);
                        ((DashboardAdapter) recyclerView.getAdapter()).refreshItem(timeBlockIndex);
                    }
                }
            }

            // Unlike a drop into a block, this save runs at once with no undo. A null modifiedDate
            // and subtitle carry the unscheduled state to ActionSaveTask.
            ActionSaveTask task = new ActionSaveTask(dragCard.getContext(), false, dataSource);
            Task2 sourceEntity = new Task2();
            sourceEntity.key = "UPDATE_ACTION_SCHEDULE";
            sourceEntity.elapsedMillis = id;
            sourceEntity.modifiedDate = null;
            sourceEntity.subtitle = null;
            task.execute(sourceEntity);
            if (null != activity) {
                AppUtils.showLongToast(activity, activity.getString(R.string.task_unscheduled_successfully));
            }
            if (null != fab) {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the chip that names the hovered day and block. dragExited hides it; temp keeps it
     * visible but shows a dash; otherwise it shows the short date, an @ and the block name, and
     * tags the schedule list with that date. Only targets whose parent is a DashboardAdapter list
     * are handled.
     */
    public final void updateDragChip(final MaterialCardView dragCard, final View view, boolean temp, boolean dragExited) {
        if (dragCard == null) {
            return;
        }
        if (view == null) {
            return;
        }

        if (view != null && view.getParent() instanceof RecyclerView &&
                ((RecyclerView) view.getParent()).getAdapter() instanceof DashboardAdapter) {
            // The chip is searched for in the dragged card's root first and in the target's root
            // second, because the two can differ.
            Chip scheduleDateTimeBlock = dragCard.getRootView().findViewById(R.id.current_schedule_day_timeblock_chip);
            if (scheduleDateTimeBlock == null) {
                scheduleDateTimeBlock = view.getRootView().findViewById(R.id.current_schedule_day_timeblock_chip);
            }
            RecyclerView.ViewHolder viewHolder = ((RecyclerView) view.getParent()).findContainingViewHolder(view);
            Calendar presentScheduleDate = null;
            String scheduleDateTimeBlockStr = "";
            // dragExited takes priority: the chip is hidden and emptied, and nothing else is
            // computed.
            if (dragExited && scheduleDateTimeBlock != null) {
                scheduleDateTimeBlock.setVisibility(View.GONE);
                scheduleDateTimeBlock.setText("");
                return;
            } else {
                // A target that no view holder contains gets a visible but empty chip.
                if (viewHolder == null && scheduleDateTimeBlock != null) {
                    scheduleDateTimeBlock.setVisibility(View.VISIBLE);
                    scheduleDateTimeBlock.setText("");
                    return;
                }
            }
            if (viewHolder instanceof DashboardAdapter.TimeblockViewHolder) {

                MaterialTextView timeBlockTextView = (MaterialTextView) viewHolder.itemView.findViewById(R.id.timeblock);
                AppCompatTextView roleNameText = (MaterialTextView) viewHolder.itemView.findViewById(R.id.roleName);
                AppCompatTextView fromToText = (MaterialTextView) viewHolder.itemView.findViewById(R.id.timeblockFromTo);

                if (timeBlockTextView != null && timeBlockTextView.getTag(R.id.ID) != null) {
                    // An empty block name falls back to the role name text; the from-to text, when
                    // present, is appended after a space.
                    if (timeBlockTextView.getText().toString().isEmpty()) {
                        if (roleNameText != null) {
                            scheduleDateTimeBlockStr = roleNameText.getText().toString();
                        }
                    } else {
                        scheduleDateTimeBlockStr = timeBlockTextView.getText().toString();
                    }
                    if (fromToText != null) {
                        scheduleDateTimeBlockStr = new StringBuilder().append(scheduleDateTimeBlockStr).append(" ").append(fromToText.getText().toString()).toString();
                    }
                } else {
                    // A header without an ID tag has no block to name, so the text becomes null
                    // and later shows as the dash.
                    scheduleDateTimeBlockStr = null;
                }

                if (timeBlockTextView != null && timeBlockTextView.getTag(R.id.SCHEDULE_DAY_VAL) != null) {
                    presentScheduleDate = (Calendar) timeBlockTextView.getTag(R.id.SCHEDULE_DAY_VAL);
                }
            } else if (viewHolder instanceof DashboardAdapter.ActionViewHolder) {
                View actionNameTextView = (MaterialTextView) viewHolder.itemView.findViewById(R.id.actionNameView);

                if (actionNameTextView != null && actionNameTextView.getTag(R.id.TIMEBLOCK_ID) != null) {
                    int timeBlockIndex = AppUtils.indexOfItemByName(actionNameTextView.getTag(R.id.TIMEBLOCK_ID).toString(), ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes);

                    if (timeBlockIndex != -1) {
                        TreeNode timeBlock = (TreeNode) ((DashboardAdapter) ((RecyclerView) view.getParent()).getAdapter()).nodes.get(timeBlockIndex);
                        // The block label is the summary plus the formatted time range; nodes with
                        // an empty or null summary use their code instead.
                        if (null != timeBlock.summary && !(timeBlock.summary.isEmpty())) {
                            scheduleDateTimeBlockStr = timeBlock.summary + " " + AppUtils.formatTimeBlock(view.getContext(), timeBlock.imageUrl, timeBlock.linkUrl, true);
                        } else {
                            scheduleDateTimeBlockStr = timeBlock.code;
                        }
                    } else {
                        scheduleDateTimeBlockStr = null;
                    }
                } else {
                    scheduleDateTimeBlockStr = null;
                }

                if (actionNameTextView != null && actionNameTextView.getTag(R.id.SCHEDULE_DAY_VAL) != null) {
                    presentScheduleDate = (Calendar) actionNameTextView.getTag(R.id.SCHEDULE_DAY_VAL);
                }
            } else {
                scheduleDateTimeBlockStr = null;
            }

            if (scheduleDateTimeBlock != null) {
                scheduleDateTimeBlock.setVisibility(View.VISIBLE);
                if (null != presentScheduleDate) {
                    // With a date known, the text becomes the short date, "@" and the block text,
                    // for example a short date for the day followed by "@Morning 9:00 - 12:00".
                    scheduleDateTimeBlockStr = DateTimeUtils.formatShortDate(presentScheduleDate) + "@" + scheduleDateTimeBlockStr;
                }
                // The dash is shown when temp is set or when no text was found; otherwise the
                // built text is shown, parsed as HTML.
                scheduleDateTimeBlock.setText(HtmlCompat.fromHtml(temp || scheduleDateTimeBlockStr == null || scheduleDateTimeBlockStr.isEmpty() ?
                        "-" : scheduleDateTimeBlockStr, HtmlCompat.FROM_HTML_MODE_LEGACY));

                // Only a real hover, not a placeholder, records the hovered day on the schedule
                // list; DRAG_ENDED clears it.
                if (!temp && null != presentScheduleDate) {
                    //set date on schedule card
                    View scheduleRecyclerView = view.getRootView().findViewById(R.id.scheduleCardRecyclerView);
                    if (scheduleRecyclerView != null) {
                        scheduleRecyclerView.setTag(R.id.SCHEDULE_DAY_ID, presentScheduleDate);
                    }
                }
            }
        }

    }

    /**
     * Shows or hides the drop line and dot on a DashboardAdapter row. Every call cancels the
     * shared timer and makes a new one, so entering a row replaces any show still pending for
     * another row.
     */
    public final void showDropIndicator(View view, DragEvent dragEvent) {
        if (view != null && view.getParent() instanceof RecyclerView &&
                ((RecyclerView) view.getParent()).getAdapter() instanceof DashboardAdapter) {
            RecyclerView.ViewHolder viewHolder = ((RecyclerView) view.getParent()).findContainingViewHolder(view);

            if (viewHolder != null && (viewHolder instanceof DashboardAdapter.ActionViewHolder || viewHolder instanceof DashboardAdapter.TimeblockViewHolder)) {
                View dragDrowLineView = viewHolder.itemView.findViewById(R.id.drag_drop_line);
                View dragDrowView = viewHolder.itemView.findViewById(R.id.dot);

                // Cancelling first keeps a show scheduled by an earlier enter from firing after
                // the pointer has moved on.
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                }
                scrollTimer = new Timer();
                DelayedShowRunnable task = null;
                if (dragDrowLineView != null) {
                    // Only DRAG_ENTERED produces a delayed show; exit, end and any other action
                    // fall through to the hide branch.
                    switch (dragEvent.getAction()) {
                        case DragEvent.ACTION_DRAG_ENTERED:
                            task = new DelayedShowRunnable(dragDrowLineView, dragDrowView);
                            break;
                    }
                    if (task != null) {
                        // The line appears 300 ms after entering, so quickly passing over rows
                        // does not flash their lines.
                        scrollTimer.schedule(new DelayedTask(task), 300);
                    } else {
                        // Hiding is immediate, and the timer just created is cancelled and cleared
                        // because nothing is pending on it.
                        dragDrowLineView.setVisibility(View.GONE);
                        if (dragDrowView != null) {
                            dragDrowView.setVisibility(View.GONE);
                        }
                        if (null != scrollTimer) {
                            scrollTimer.cancel();
                            scrollTimer = null;
                        }

                    }
                }
            }
        }

    }

    /**
     * The billing client builder needs a purchases-updated listener; this one ignores every
     * update, because only existing purchases are checked.
     */
    private final class PurchaseUpdateListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> list) {
        }
    }

    /**
     * Carries the listener, billing client, target view and dragged card through the asynchronous
     * billing calls so the deferred drop can be replayed with them.
     */
    private final class BillingSetupListener implements BillingClientStateListener {
        private final ScheduleDragListener owner;
        private final View view;
        private final BillingClient client;
        private final MaterialCardView cardView;

        public BillingSetupListener(final ScheduleDragListener outer, final BillingClient client, final View view, final MaterialCardView cardView) {
            this.owner = outer;
            this.client = client;
            this.view = view;
            this.cardView = cardView;
        }

        @Override
        public void onBillingSetupFinished(final BillingResult billingResult) {
            // On a successful setup with a ready client, existing "subs" purchases are queried
            // asynchronously. An unavailable billing service shows the subscription popup and
            // restores the screen; other response codes take neither branch, so the drop is not
            // applied and the fab is not shown again here.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (client.isReady()) {
                    client.queryPurchasesAsync("subs", new PurchaseQueryListener(this));
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                AppUtils.showSubscriptionPopup(view.getContext().getString(R.string.week_planning_text), owner.activity, false);
                owner.dragHelper.reset();
                showFab(owner);
            }
        }

        /**
         * A lost connection is not retried; the pending drop is then not applied.
         */
        @Override
        public void onBillingServiceDisconnected() {

        }

        /**
         * Receives the purchase list and decides whether the user holds a qualifying subscription.
         */
        private final class PurchaseQueryListener implements PurchasesResponseListener {

            private final BillingSetupListener owner;

            public PurchaseQueryListener(final BillingSetupListener outer) {
                this.owner = outer;
            }

            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
                // Traced by Java's && before || precedence, a purchase counts when it is PURCHASED
                // and either (it has product ids, is auto-renewing and includes the monthly id) or
                // its ids include the yearly id. A yearly purchase therefore counts whether or not
                // it renews. A null or empty list means no subscription.
                boolean existingSubscription = false;
                if (null != purchases && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                (null != purchase.getSkus() && purchase.isAutoRenewing() && purchase.getSkus().contains("plus_monthly") ||
                                purchase.getSkus().contains("plus_yearly"))) {
                            existingSubscription = true;
                        }
                    }
                }
                // The result is handed to the UI thread through the activity, because the replayed
                // drop and the popup both touch views.
                owner.owner.activity.runOnUiThread(new PurchaseResultRunnable(this, existingSubscription));
            }

            /**
             * Runs on the UI thread with the query result and either completes the held-back drop
             * or refuses it.
             */
            private final class PurchaseResultRunnable implements Runnable {
                private final PurchaseQueryListener owner;
                private final boolean existingSubscription;

                public PurchaseResultRunnable(final PurchaseQueryListener purchaseQueryListener, final boolean existingSubscription) {
                    this.owner = purchaseQueryListener;
                    this.existingSubscription = existingSubscription;
                }

                @Override
                public void run() {
                    if (existingSubscription) {
                        // Replays the drop with the view and card captured when it was held back,
                        // going through the normal onCardDropped path.
                        owner.owner.owner.onCardDropped(owner.owner.view, owner.owner.cardView);
                    } else {
                        // Without a subscription the popup offers week planning, auto-scroll stops
                        // and the main action button is shown again; the task stays where it was.
                        AppUtils.showSubscriptionPopup(owner.owner.view.getContext().getString(R.string.week_planning_text), owner.owner.owner.activity, false);
                        owner.owner.owner.dragHelper.reset();
                        showFab(owner.owner.owner);
                    }
                }
            }
        }
    }

    /**
     * Adapts a Runnable to the TimerTask type that java.util.Timer schedules. The wrapped task
     * runs on the timer's own background thread.
     */
    private static final class DelayedTask extends TimerTask {
        protected Runnable task;

        public DelayedTask(final Runnable aTask) {
            this.task = aTask;
        }

        public void run() {
            this.task.run();
        }
    }

    /**
     * Shows a row's drop line and dot once the delay has passed. It is run from the timer thread,
     * so it posts the visibility change to the main looper, the thread views may be changed on.
     */
    private final class DelayedShowRunnable implements java.lang.Runnable {
        private View dragDrowLineView;
        private View dragDrowView;

        public DelayedShowRunnable(final View view, final View view1) {
            this.dragDrowLineView = view;
            this.dragDrowView = view1;
        }

        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // The dot is optional in a row's layout, so only the line view is assumed to
                    // exist.
                    dragDrowLineView.setVisibility(View.VISIBLE);
                    if (dragDrowView != null) {
                        dragDrowView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

}
