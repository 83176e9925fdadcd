/*
 * Specializes the swipe callback for lists driven by SelectionCallbacks, with movable and
 * swipeable both set. Header, footer and timeblock rows get no movement. Every other row can be
 * dragged up, down, start and end, and swiped horizontally, and the list is tagged as dragging.
 * Each drag step asks isRangeSelected about source and target. When the gesture clears, the span
 * from the first source to the last target goes to isSelectable.
 */
package app.bootstrap;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.DashboardAdapter;
import app.calendar.SelectionCallbacks;
import io.torlatia.effectiveone.R;
import rows.FooterHolder;
import rows.HeaderHolder;

public abstract class ReorderSwipeCallback extends SwipeActionCallback {
  /**
   * -1 when idle; the start is fixed by the first onMove of a drag, and the end follows each later
   * step.
   */
  public int dragStartPosition;
  public int dragEndPosition;
  public final SelectionCallbacks moveCallback;

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int i = this.dragStartPosition;
    // Reset happens only when isSelectable returns true, otherwise the stale start is reused.
    // Example: dragging a row from 1 to 4 in three steps ends with isSelectable(1, 4).
    if (i != -1 && this.moveCallback.isSelectable(i, this.dragEndPosition)) {
      this.dragStartPosition = -1;
      this.dragEndPosition = -1;
    }
    recyclerView.setTag(R.id.DRAGGING, Boolean.valueOf(false));
    // The superclass's drag fields stay -1 because this final onMove replaces its own, so super
    // only restores elevation and translation.
    super.clearView(recyclerView, viewHolder);
  }

  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    if (viewHolder instanceof HeaderHolder || viewHolder instanceof FooterHolder || viewHolder instanceof DashboardAdapter.TimeblockViewHolder)
      return 0;
    recyclerView.setTag(R.id.DRAGGING, Boolean.valueOf(true));
    // 51 is UP | DOWN | START | END for dragging; 48 is START | END for swiping.
    return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(51, 48);
  }

  /**
   * Final and empty: selection changes are ignored here and in subclasses.
   */
  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {}

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    if (this.dragStartPosition == -1)
      this.dragStartPosition = source.getAdapterPosition();
    recyclerView.setTag(R.id.DRAGGING, Boolean.valueOf(true));
    this.dragEndPosition = target.getAdapterPosition();
    // The boolean goes back to ItemTouchHelper as whether the row moved to the target.
    return this.moveCallback.isRangeSelected(source.getAdapterPosition(), target.getAdapterPosition());
  }

  public ReorderSwipeCallback(Context context, RecyclerView recyclerView, SelectionCallbacks selectionCallbacks) {
    super(context, recyclerView, selectionCallbacks, true, true);
    this.dragStartPosition = -1;
    this.dragEndPosition = -1;
    this.moveCallback = selectionCallbacks;
  }
}
