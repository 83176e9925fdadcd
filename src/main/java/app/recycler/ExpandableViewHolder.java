package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an expandable item row; the adapter passes the row's expanded state on every bind.
 */
public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {

    public boolean expanded;

    public ExpandableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setExpanded(boolean expanded);

    public abstract void onActionsCleared();
}
