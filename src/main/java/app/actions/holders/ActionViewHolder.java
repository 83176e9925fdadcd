package app.actions.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an item row of a BaseActionAdapter list. The adapter sets the expanded state on every
 * bind; rows that can be dragged keep the draggable flag.
 */
public abstract class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public boolean expanded;
    public boolean needsRebind;
    public boolean draggable;

    public ActionViewHolder(View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Clears what the last bind left behind, before the holder shows another row.
     */
    public void resetState() {
        resetState(false);
    }

    public void resetState(boolean rebind) {
        needsRebind = rebind;
    }

    /**
     * Called when the holder's row leaves the list; it must be bound again before it is shown.
     */
    public void unbind() {
        onDetach();
        resetState(true);
    }

    public void onDetach() {
    }

    public void onActionsCleared() {
    }

    public void onDragEnd() {
    }

    @Override
    public void onClick(View view) {
    }
}
