/*
 * An AdapterListener whose expand and collapse callbacks are empty, so group changes trigger
 * nothing.
 */
package app.listeners;

import app.actions.list.BaseActionAdapter;

public final class NoOpConfirmCallback implements BaseActionAdapter.AdapterListener {
    public NoOpConfirmCallback() {
    }

    @Override
    public final void onGroupExpanded() {
    }

    @Override
    public final void onGroupCollapsed() {
    }
}
