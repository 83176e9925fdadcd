package app.listeners;

import app.actions.list.BaseActionAdapter;

/**
 * Adapter listener that does nothing when a group expands or collapses.
 */
public final class EmptyResultCallbacks implements BaseActionAdapter.AdapterListener {

    @Override
    public void onGroupExpanded() {

    }

    @Override
    public void onGroupCollapsed() {

    }
}
