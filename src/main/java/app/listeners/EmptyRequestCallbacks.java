package app.listeners;

import app.actions.list.BaseActionAdapter;

/**
 * Adapter listener whose primary and secondary actions both do nothing.
 */
public final class EmptyRequestCallbacks implements BaseActionAdapter.AdapterListener {
    @Override
    public void onPrimaryAction() {

    }

    @Override
    public void onSecondaryAction() {

    }
}
