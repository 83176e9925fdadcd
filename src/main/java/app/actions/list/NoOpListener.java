/*
 * Adapter listener that ignores both group expand and collapse events.
 */
package app.actions.list;

public final class NoOpListener implements BaseActionAdapter.AdapterListener {
   @Override
   public final void onGroupExpanded() {
   }
   @Override
   public final void onGroupCollapsed() {
   }
}
