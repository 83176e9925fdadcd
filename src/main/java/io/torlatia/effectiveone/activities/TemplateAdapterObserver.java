/*
 * Adapter data observer registered on the picker list's adapter. Each override only calls the base
 * AdapterDataObserver method, whose body is empty, so adapter changes trigger no extra work here.
 */
package io.torlatia.effectiveone.activities;

import androidx.recyclerview.widget.RecyclerView;

public final class TemplateAdapterObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public void onChanged() {
        super.onChanged();

    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
    }
}
