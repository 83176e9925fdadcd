/*
 * Posted to the UI thread by DashboardAdapter.ActionFilter for the completed command; flags the
 * row after the selected block as filtering.
 */
package app.actions.list;

public final class ShowCompletedRunnable implements Runnable {
    public final DashboardAdapter.ActionFilter filter;

    public ShowCompletedRunnable(final DashboardAdapter.ActionFilter actionFilter) {
        filter = actionFilter;
    }

    @Override
    public void run() {
        DashboardAdapter.updateCompletedSwitch(filter.adapter, true);
    }
}
