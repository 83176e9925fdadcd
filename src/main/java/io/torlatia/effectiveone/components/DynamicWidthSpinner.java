/*
 * Makes a spinner whose closed view is always built for the selected item, while the drop-down
 * list still shows every item. setAdapter wraps the given adapter in AdapterWrapper. That wrapper
 * forwards every call unchanged except getView, which swaps the requested position for the
 * spinner's current selection.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A {@link AppCompatSpinner} whose closed state always shows the view of the
 * selected item, so its width follows the selection.
 */

public class DynamicWidthSpinner extends AppCompatSpinner {
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter is passed through unwrapped, clearing the spinner.
        super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
    }

    public DynamicWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final class AdapterWrapper implements SpinnerAdapter {
        public final SpinnerAdapter wrappedAdapter;

        public AdapterWrapper(SpinnerAdapter wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
        }

        @Override
        public final int getCount() {
            return wrappedAdapter.getCount();
        }

        @Override
        public final Object getItem(int position) {
            return wrappedAdapter.getItem(position);
        }

        @Override
        public final long getItemId(int position) {
            return wrappedAdapter.getItemId(position);
        }

        @Override
        public final int getItemViewType(int position) {
            return wrappedAdapter.getItemViewType(position);
        }

        @Override
        public final boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // The position argument is ignored and the outer spinner's selection is used. Any
            // caller that asks for views at several positions to measure width gets the selected
            // item's view each time, so the measured width follows the selection. With no
            // selection this passes -1.
            return wrappedAdapter.getView(getSelectedItemPosition(), convertView, parent);
        }

        @Override
        public final int getViewTypeCount() {
            return wrappedAdapter.getViewTypeCount();
        }

        @Override
        public final boolean isEmpty() {
            return wrappedAdapter.isEmpty();
        }

        @Override
        public final void registerDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public final void unregisterDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows keep their real positions, so the open list shows every item.
            return wrappedAdapter.getDropDownView(position, convertView, parent);
        }
    }
}
