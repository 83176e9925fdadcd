/*
 * Observes a RecyclerView adapter, but every override only calls the superclass, so registering it
 * adds nothing beyond the base AdapterDataObserver.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

public final class DataSetChangeObserver extends RecyclerView.AdapterDataObserver {

    public DataSetChangeObserver() {
    }

    @Override
    public final void onChanged() {
        super.onChanged();
    }

    @Override
    public final void onItemRangeChanged(int i, int i2) {
        super.onItemRangeChanged(i, i2);
    }

    @Override
    public final void onItemRangeInserted(int i, int i2) {
        super.onItemRangeInserted(i, i2);
    }

    @Override
    public final void onItemRangeRemoved(int i, int i2) {
        super.onItemRangeRemoved(i, i2);
    }
}
