/*
 * ItemTouchHelper callback that draws swipe feedback beneath list rows and routes taps on revealed
 * buttons. A left swipe shows buttons that subclasses supply through collectActions; these are
 * cached per adapter position. A row left open has its position kept in swipedPosition. While a
 * row is open, the touch listener added by the constructor intercepts the list's touches. Touches
 * within the open row's vertical band go to a tap detector that hit-tests the buttons' last-drawn
 * bounds; any other touch closes the row. Closing queues the position in pendingNotifications, and
 * notifyPendingChanges drains the queue into notifyItemChanged so the row is rebound. A right
 * swipe paints a done or undo icon and reports to the handler.
 */
package app.bootstrap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import app.actions.list.ChecklistAdapter;
import app.actions.list.ListItem;
import app.actions.list.TaskAdapter;
import app.calendar.ItemActionCallbacks;
import app.calendar.SelectionCallbacks;
import app.model2.Tour;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import androidx.core.content.ContextCompat;
import rows.FooterHolder;
import app.actions.rows.ActionRow;
import rows.PlaceholderHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.view.ViewCompat;
import androidx.core.view.GestureDetectorCompat;

public abstract class SwipeActionCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {
  /**
   * Static and overwritten by every constructor call, so it holds the context of the most recently
   * built callback; onChildDraw reads colors and dp conversions from it.
   */
  public static Context appContext;

  public final ItemActionCallbacks actionHandler;

  public final RecyclerView recyclerView;

  public final boolean isMovable;

  public final boolean isSwipeable;

  /**
   * Adapter position to its List of SwipeActions, filled in onChildDraw the first time that
   * position is swiped left and reused on every later frame.
   */
  public final HashMap itemActions;

  /**
   * Positions whose rows must be rebound; duplicates are dropped on add, and -1 may be queued but
   * is skipped when drained.
   */
  public final UniquePendingList pendingNotifications;

  /**
   * -1 when no row is open; otherwise the open row's adapter position, which makes the touch
   * listener intercept. onChildDraw also stores negative positions here.
   */
  public int swipedPosition;

  public float swipeThreshold;

  /**
   * First source and latest target seen by onMove, -1 when idle; clearView offers them to
   * onItemClick.
   */
  public int dragFromPosition;

  public int dragToPosition;

  public final GestureDetectorCompat gestureDetector;

  /**
   * Buttons of the open row that the tap detector searches; replaced in onSwiped whenever a row
   * stays open.
   */
  public List<SwipeAction> pendingItems;

  public final GestureDetector.SimpleOnGestureListener gestureListener;

  /**
   * Besides storing its arguments, construction adds a touch listener to the given list and
   * overwrites the shared appContext.
   */
  public SwipeActionCallback(Context context, RecyclerView view, ItemActionCallbacks handler, boolean movable, boolean swipeable) {
    this.swipedPosition = -1;
    this.swipeThreshold = 0.5F;
    this.dragFromPosition = -1;
    this.dragToPosition = -1;
    this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
      @Override
      public final boolean onSingleTapConfirmed(MotionEvent event) {
        // Buttons are tested in list order, and the loop stops at the first whose bounds contain
        // the tap. A tap that hits none leaves the row open, yet is still reported as handled.
        for (SwipeAction swipeAction : SwipeActionCallback.this.pendingItems) {
          float x = event.getX();
          float y = event.getY();
          RectF bounds = swipeAction.bounds;
          boolean bool;
          if (bounds != null && bounds.contains(x, y)) {
            ItemActionCallbacks callbacks;
            // A button marked useSwipeCallback goes to setTag when its handler is a
            // SelectionCallbacks; all others go to onTagClick. Both calls pass the button's text
            // and row position.
            if (swipeAction.useSwipeCallback && (callbacks = swipeAction.handler) instanceof SelectionCallbacks) {
              ((SelectionCallbacks) callbacks).setTag(swipeAction.text, swipeAction.position);
            } else {
              swipeAction.handler.onTagClick(swipeAction.text, swipeAction.position);
            }
            // The open row closes once one of its buttons has taken the tap.
            SwipeActionCallback.this.pendingNotifications.add(Integer.valueOf(SwipeActionCallback.this.swipedPosition));
            SwipeActionCallback.this.swipedPosition = -1;
            SwipeActionCallback.this.notifyPendingChanges();
            bool = true;
          } else {
            bool = false;
          }
          if (bool)
            break;
        }
        return true;
      }
    };
    this.actionHandler = handler;
    this.isSwipeable = swipeable;
    this.isMovable = movable;
    this.recyclerView = view;
    this.pendingItems = new ArrayList<SwipeAction>();
    this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
    appContext = context;
    view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public final void onTouchEvent(RecyclerView recycler, MotionEvent event) {
        // Raw coordinates are screen-based, matching the global visible rect of the row compared
        // below.
        Point point = new Point((int) event.getRawX(), (int) event.getRawY());
        // When no holder is found for the open position, the touch is dropped without action.
        RecyclerView.ViewHolder viewHolder = view.findViewHolderForAdapterPosition(SwipeActionCallback.this.swipedPosition);
        if (viewHolder != null) {
          View itemView = viewHolder.itemView;
          Rect rect = new Rect();
          itemView.getGlobalVisibleRect(rect);
          // Only down, up and move (actions 0, 1 and 2) are handled. Only the vertical band is
          // compared, so a touch anywhere across the open row's height counts as inside.
          if (event.getAction() == 0 || event.getAction() == 1 || event.getAction() == 2)
            // Touches inside the swiped row go to the gesture detector; touches elsewhere close it
            if (rect.top < point.y && rect.bottom > point.y) {
              SwipeActionCallback.this.gestureDetector.onTouchEvent(event);
            } else {
              SwipeActionCallback swipeActionCallback = SwipeActionCallback.this;
              swipeActionCallback.pendingNotifications.add(Integer.valueOf(swipeActionCallback.swipedPosition));
              SwipeActionCallback.this.swipedPosition = -1;
              SwipeActionCallback.this.notifyPendingChanges();
            }
        }
      }

      @Override
      public final boolean onInterceptTouchEvent(RecyclerView recycler, MotionEvent event) {
        // Intercepting whenever a row is open sends the gesture to onTouchEvent above instead of
        // to the list's children, until the row closes.
        return (SwipeActionCallback.this.swipedPosition >= 0);
      }

      @Override
      public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    });
    this.itemActions = new HashMap<Object, Object>();
    this.pendingNotifications = new UniquePendingList();
  }

  @Override
  public void clearView(RecyclerView recycler, RecyclerView.ViewHolder viewHolder) {
    // Clears the dragging tag first, then offers the move range, which resets only if onItemClick
    // returns true.
    recycler.setTag(R.id.DRAGGING, Boolean.valueOf(false));
    View view = viewHolder.itemView;
    if (this.dragFromPosition != -1 && this.actionHandler.onItemClick(recycler, this.dragFromPosition, this.dragToPosition)) {
      this.dragFromPosition = -1;
      this.dragToPosition = -1;
    }
    // Restores the elevation saved in onChildDraw and removes the tag so the next gesture saves a
    // fresh value. The translation is zeroed because onChildDraw moved the view itself.
    Object object = view.getTag(R.id.item_touch_helper_previous_elevation);
    if (object instanceof Float) {
      float f = ((Float) object).floatValue();
      ViewCompat.setElevation(view, f);
    }
    view.setTag(R.id.item_touch_helper_previous_elevation, null);
    view.setTranslationX(0.0F);
    view.setTranslationY(0.0F);
  }

  /**
   * Subclasses append the buttons for a row. This is called once per position, on its first
   * left-swipe frame. The first button appended is drawn at the right edge, and later ones go
   * leftward.
   */
  public abstract void collectActions(RecyclerView.ViewHolder viewHolder, List<SwipeAction> actions);

  @Override
  public int getMovementFlags(RecyclerView recycler, RecyclerView.ViewHolder viewHolder) {
    if (!(viewHolder instanceof PlaceholderHolder) && !(viewHolder instanceof FooterHolder)) {
      // Precedence groups this as (TaskAdapter and subtask-edit row) or (ChecklistAdapter and
      // sub-item row); only those rows have their entry checked for an unsaved Tour.
      if (recycler.getAdapter() != null && recycler.getAdapter() instanceof TaskAdapter && viewHolder instanceof TaskAdapter.SubTaskEditHolder || recycler.getAdapter() instanceof ChecklistAdapter && viewHolder instanceof ChecklistAdapter.SubItemViewHolder) {
        int i = viewHolder.getAdapterPosition();
        Object entry = null;
        if (recycler.getAdapter() instanceof TaskAdapter) {
          entry = ((TaskAdapter) recycler.getAdapter()).getItem(i);
        } else if (recycler.getAdapter() instanceof ChecklistAdapter) {
          entry = ((ChecklistAdapter) recycler.getAdapter()).getItem(i);
        }
        // Unsaved tours cannot be moved or swiped
        if (entry != null && entry instanceof ActionRow) {
          ListItem listItem = ((ActionRow) entry).item;
          if (listItem instanceof Tour && ((Tour) listItem).id <= 0L)
            return 0;
        }
      }
      recycler.setTag(R.id.DRAGGING, Boolean.valueOf(true));
      // 51 allows drags up, down, start and end, and 48 allows swipes toward start or end; the
      // list is tagged as dragging as soon as flags are handed out.
      return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(51, 48);
    }
    return 0;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {}

  @Override
  public final void onChildDraw(Canvas canvas, RecyclerView recycler, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isActive) {
    int i = viewHolder.getAdapterPosition();
    // actionState 1 is a swipe and 2 a drag. The handler refreshes on every drag frame, and on
    // active swipe frames meeting the offset test. Example: with getRight() 1080, any dX under
    // 980, left swipes included, qualifies.
    if ((actionState == 1 && isActive && (dX > 10.0F || dX < (viewHolder.itemView.getRight() - 100))) || actionState == 2)
      this.actionHandler.onRefresh();
    View view = viewHolder.itemView;
    // A negative adapter position is stored as swipedPosition, which stops interception, and the
    // frame returns before any drawing or translation.
    if (i < 0) {
      this.swipedPosition = i;
      return;
    }
    if (actionState == 1) {
      if (dX < 0.0F) {
        // Swiping left reveals the row's action buttons
        List<SwipeAction> list = new ArrayList<>();
        // Buttons are collected once per position. Later frames reuse the same SwipeAction objects
        // and overwrite their bounds below.
        if (!this.itemActions.containsKey(i)) {
          collectActions(viewHolder, list);
          this.itemActions.put(i, list);
        } else {
          list = (List<SwipeAction>) this.itemActions.get(i);
        }
        // Rescales the offset so a full-width swipe reveals 300 px per button. Example: 2 buttons,
        // width 1000, raw dX -500 give dX = 2 * -500 * 300 / 1000 = -300, so each button's share
        // is 150 px.
        dX = list.size() * dX * 300.0F / view.getWidth();
        float right = view.getRight();
        float buttonWidth = -1.0F * dX / list.size();
        for (SwipeAction swipeAction : list) {
          // Each rectangle is 10 px wider than its share, and the next one starts at this left
          // edge. With two 150 px shares, the buttons cover 320 px while the row moves 300.
          float left = right - buttonWidth - 10.0F;
          RectF rectF = new RectF(left, view.getTop(), right, view.getBottom());
          Paint paint = new Paint();
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(swipeAction.color);
          // topOffset is in dp; converted to px, it lowers the button's top. The stored bounds
          // include it, so taps above that line miss the button.
          rectF.top += AppUtils.dpToPx(appContext, swipeAction.topOffset);
          canvas.drawRect(rectF, paint);
          paint.setStyle(Paint.Style.STROKE);
          paint.setColor(appContext.getResources().getColor(R.color.light_yellow));
          paint.setStrokeWidth(0.3F);
          canvas.drawRect(rectF, paint);
          // rect stays empty, so offsetX is half the button width and offsetY half its height,
          // which centres the icon in the rectangle.
          Rect rect = new Rect();
          float height = rectF.height();
          float offsetX = rectF.width() / 2.0F - rect.width() / 2.0F - rect.left;
          float offsetY = rect.height() / 2.0F + height / 2.0F - rect.bottom;
          ContextCompat.getDrawable(EffectiveOne.getAppContext(), swipeAction.iconRes);
          Bitmap bitmap = AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), swipeAction.iconRes);
          canvas.drawBitmap(bitmap, rectF.left + offsetX - bitmap.getWidth() / 2, rectF.top + offsetY - bitmap.getHeight() / 2, paint);
          // The tap detector tests the bounds and position from the latest frame drawn for this
          // row.
          swipeAction.bounds = rectF;
          swipeAction.position = i;
          right = left;
        }
      } else if (dX > 0.0F) {
        // The flag picks the undo icon when true and the done icon when false. With swipeable set
        // and a SelectionCallbacks handler, isChecked supplies it; otherwise isExpanded does.
        boolean bool;
        if (this.isSwipeable) {
          ItemActionCallbacks itemActionCallbacks = this.actionHandler;
          bool = (itemActionCallbacks instanceof SelectionCallbacks) ? ((SelectionCallbacks) itemActionCallbacks).isChecked(i) : this.actionHandler.isExpanded(i);
        } else {
          bool = this.actionHandler.isExpanded(i);
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(view.getRight() + dX, view.getTop(), view.getRight(), view.getBottom(), paint);
        Bitmap bitmap;
        if (bool) {
          bitmap = AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_undo);
          paint.setColor(appContext.getResources().getColor(R.color.icon_color));
        } else {
          bitmap = AppUtils.drawableToBitmap(EffectiveOne.getAppContext(), R.drawable.ic_done_icon);
          paint.setColor(appContext.getResources().getColor(R.color.icon_color));
        }
        // The icon starts 50 dp left of the row's left edge and moves with dX, sliding into view.
        // Example: 50 dp = 150 px and dX = 200 put it 50 px inside the row; it is centred
        // vertically.
        canvas.drawBitmap(bitmap, view.getLeft() - AppUtils.dpToPx(view.getContext(), 50.0F) + dX, view.getTop() + (view.getBottom() - view.getTop() - bitmap.getHeight()) / 2.0F, paint);
        // With the flag set, the handler is told on every such frame, through onItemOpened or
        // onPageChanged. Otherwise the row fades; for example, dX 270 on a 1080 px row gives alpha
        // 0.75.
        if (bool) {
          if (this.isSwipeable) {
            ItemActionCallbacks itemActionCallbacks = this.actionHandler;
            if (itemActionCallbacks instanceof SelectionCallbacks) {
              ((SelectionCallbacks) itemActionCallbacks).onItemOpened(i);
            } else {
              this.actionHandler.onPageChanged(i);
            }
          } else {
            this.actionHandler.onPageChanged(i);
          }
        } else {
          float alpha = 1.0F - Math.abs(dX) / viewHolder.itemView.getWidth();
          viewHolder.itemView.setAlpha(alpha);
        }
        viewHolder.itemView.setTranslationX(dX);
      } else if (dX == 0.0F) {
        // A swipe frame with no horizontal offset and the flag set reports onItemDismissed or
        // onItemRemoved, chosen the same way as the flag.
        boolean bool;
        if (this.isSwipeable) {
          ItemActionCallbacks itemActionCallbacks = this.actionHandler;
          bool = (itemActionCallbacks instanceof SelectionCallbacks) ? ((SelectionCallbacks) itemActionCallbacks).isChecked(i) : this.actionHandler.isExpanded(i);
        } else {
          bool = this.actionHandler.isExpanded(i);
        }
        if (bool)
          if (this.isSwipeable) {
            ItemActionCallbacks itemActionCallbacks = this.actionHandler;
            if (itemActionCallbacks instanceof SelectionCallbacks) {
              ((SelectionCallbacks) itemActionCallbacks).onItemDismissed(i);
            } else {
              this.actionHandler.onItemRemoved(i);
            }
          } else {
            this.actionHandler.onItemRemoved(i);
          }
      }
    }
    // Lift the active row above its siblings, remembering its original elevation
    if (isActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
      float f = ViewCompat.getElevation(view);
      int childCount = recycler.getChildCount();
      float maxElevation = 0.0F;
      // Example: siblings at elevations 2 and 4 lift the active row to 5. The tag check limits
      // this to once per gesture, and clearView restores the saved value.
      for (int index = 0; index < childCount; index++) {
        View child = recycler.getChildAt(index);
        if (child != view) {
          float childElevation = ViewCompat.getElevation(child);
          if (childElevation > maxElevation)
            maxElevation = childElevation;
        }
      }
      ViewCompat.setElevation(view, maxElevation + 1.0F);
      view.setTag(R.id.item_touch_helper_previous_elevation, Float.valueOf(f));
    }
    // Applied in every state; for left swipes this is the rescaled offset, so the row exposes
    // exactly the drawn buttons.
    view.setTranslationX(dX);
    view.setTranslationY(dY);
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // A row swiped left onto its buttons stays open: the list then sends taps on it to the
    // buttons and closes it on a touch elsewhere. The row open before, and a row swiped without
    // buttons, are refreshed closed.
    int position = viewHolder.getAdapterPosition();
    // The previously open row is queued only when it differs from this one; a queued -1 is later
    // skipped.
    if (this.swipedPosition != position)
      this.pendingNotifications.add(Integer.valueOf(this.swipedPosition));
    List<SwipeAction> actions = (List<SwipeAction>) this.itemActions.get(position);
    // actions exists only if onChildDraw has drawn a left swipe for this position. A swipe toward
    // right or end, or one without buttons, closes the row.
    if ((direction & (ItemTouchHelper.LEFT | ItemTouchHelper.START)) != 0 && actions != null && !actions.isEmpty()) {
      this.swipedPosition = position;
      this.pendingItems = actions;
    } else {
      this.pendingNotifications.add(Integer.valueOf(position));
      this.swipedPosition = -1;
    }
    notifyPendingChanges();
  }

  @Override
  public boolean onMove(RecyclerView recycler, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    if (this.dragFromPosition == -1)
      this.dragFromPosition = source.getAdapterPosition();
    this.dragToPosition = target.getAdapterPosition();
    recycler.setTag(R.id.DRAGGING, Boolean.valueOf(true));
    return this.actionHandler.onItemLongClick(recycler, source.getAdapterPosition(), target.getAdapterPosition());
  }

  /**
   * Drains the queue in insertion order, emptying it even when nothing is notified; positions
   * below 0 are dropped. The method is synchronized on this callback.
   */
  public final synchronized void notifyPendingChanges() {
    while (!pendingNotifications.isEmpty()) {
      int i = ((Integer) this.pendingNotifications.poll()).intValue();
      if (i > -1)
        this.recyclerView.getAdapter().notifyItemChanged(i);
    }
  }

  /**
   * 0x10 is Paint.STRIKE_THRU_FLAG. XOR removes it only when set and keeps other flags; for
   * example, 0x11 becomes 0x01. The color is reset either way.
   */
  public static void clearStrikeThrough(MaterialTextView textView, Resources resources) {
    if ((textView.getPaintFlags() & 0x10) == 16)
      textView.setPaintFlags(textView.getPaintFlags() ^ 0x10);
    textView.setTextColor(resources.getColor(R.color.text_color_for_highlights));
  }

  /**
   * Same as the MaterialTextView overload, applied to an EditText.
   */
  public static void clearStrikeThrough(EditText editText, Resources resources) {
    if ((editText.getPaintFlags() & 0x10) == 16)
      editText.setPaintFlags(editText.getPaintFlags() ^ 0x10);
    editText.setTextColor(resources.getColor(R.color.text_color_for_highlights));
  }

  /**
   * OR sets the strike-through flag, so repeated calls change nothing further; the text turns
   * icon_color.
   */
  public static void strikeThrough(MaterialTextView textView, Resources resources) {
    textView.setPaintFlags(textView.getPaintFlags() | 0x10);
    textView.setTextColor(resources.getColor(R.color.icon_color));
  }

  public static void strikeThrough(EditText editText, Resources resources) {
    editText.setPaintFlags(editText.getPaintFlags() | 0x10);
    editText.setTextColor(resources.getColor(R.color.icon_color));
  }

  /**
   * One button revealed behind a left-swiped row. The constructor fixes its look and handler,
   * while onChildDraw writes position and bounds on each frame and the tap detector reads them.
   */
  public static final class SwipeAction {
    public int position;

    /**
     * Null until first drawn; the tap detector skips a button without bounds.
     */
    public RectF bounds;

    /**
     * In dp; converted and added to the row top when drawing.
     */
    public final float topOffset;

    /**
     * When true and the handler is a SelectionCallbacks, a tap calls setTag instead of onTagClick.
     */
    public final boolean useSwipeCallback;

    /**
     * Passed to the handler on tap to identify the button; it is not drawn.
     */
    public final String text;

    public final int iconRes;

    public final int color;

    public final ItemActionCallbacks handler;

    public SwipeAction(String text, int iconRes, int color, ItemActionCallbacks handler, float topOffset, boolean useSwipeCallback) {
      this.text = text;
      this.iconRes = iconRes;
      this.color = color;
      this.handler = handler;
      this.topOffset = topOffset;
      this.useSwipeCallback = useSwipeCallback;
    }

  }

}
