/*
 * Adapter listener whose group expand and collapse callbacks have empty bodies.
 */
package io.torlatia.effectiveone.activities;

import app.actions.list.BaseActionAdapter;

public final class NoOpAdapterCallback implements BaseActionAdapter.AdapterListener {
  @Override
  public void onGroupExpanded() {}

  @Override
  public void onGroupCollapsed() {}
}
