/*
 * Gives BaseActionAdapter a listener that ignores group expand and collapse events.
 */
package app.listeners;

import app.actions.list.BaseActionAdapter;

public final class NoOpConfirmAltCallback implements BaseActionAdapter.AdapterListener {
    public NoOpConfirmAltCallback() {
    }

    @Override
    public final void onGroupExpanded() {
    }

    @Override
    public final void onGroupCollapsed() {
    }
}
