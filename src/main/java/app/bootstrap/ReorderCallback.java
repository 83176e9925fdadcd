/*
 * Specializes the swipe callback for lists driven by a CalendarActions handler, with movable set
 * and swipeable cleared. Header, footer and timeblock rows get no movement. Other rows get
 * horizontal swipe flags and no drag flags, and the list is tagged as dragging. Each onMove step
 * is passed to onItemLongClick. When the gesture clears, the span from the first source to the
 * latest target goes to onItemClick. Row drawing and swipe buttons come from the superclass.
 */
package app.bootstrap;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.DashboardAdapter;
import app.calendar.CalendarActions;
import io.torlatia.effectiveone.R;
import rows.FooterHolder;
import rows.HeaderHolder;

public abstract class ReorderCallback extends SwipeActionCallback {
  /**
   * -1 means no move is tracked; set by the first onMove and kept until onItemClick accepts the
   * range.
   */
  public int dragStartPosition;
  public int dragEndPosition;
  public final CalendarActions moveCallback;

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int i = this.dragStartPosition;
    // The positions reset only when onItemClick returns true; on false, the old start carries into
    // the next gesture. Example: after steps 2→3, 3→4 and 4→5, this passes (2, 5).
    if (i != -1 && this.moveCallback.onItemClick(recyclerView, i, this.dragEndPosition)) {
      this.dragStartPosition = -1;
      this.dragEndPosition = -1;
    }
    recyclerView.setTag(R.id.DRAGGING, Boolean.valueOf(false));
    // The superclass's own range fields stay -1, because its onMove is replaced by this final one,
    // so super only clears the tag again and restores elevation and translation.
    super.clearView(recyclerView, viewHolder);
  }

  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    if (viewHolder instanceof HeaderHolder || viewHolder instanceof FooterHolder || viewHolder instanceof DashboardAdapter.TimeblockViewHolder)
      return 0;
    recyclerView.setTag(R.id.DRAGGING, Boolean.valueOf(true));
    // Drag flags 0 allow no dragging; swipe flags 48 are START | END, so only horizontal swipes.
    return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(0, 48);
  }

  /**
   * Final and empty, so neither this class nor its subclasses react to selection changes.
   */
  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {}

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    if (this.dragStartPosition == -1)
      this.dragStartPosition = source.getAdapterPosition();
    recyclerView.setTag(R.id.DRAGGING, Boolean.valueOf(true));
    this.dragEndPosition = target.getAdapterPosition();
    // Returning true tells ItemTouchHelper the row moved to the target's position.
    return this.moveCallback.onItemLongClick(recyclerView, source.getAdapterPosition(), target.getAdapterPosition());
  }

  public ReorderCallback(Context context, RecyclerView recyclerView, CalendarActions calendarActions) {
    super(context, recyclerView, calendarActions, true, false);
    this.dragStartPosition = -1;
    this.dragEndPosition = -1;
    this.moveCallback = calendarActions;
  }
}
