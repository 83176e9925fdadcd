/*
 * Applies the subscription check to the overdue-tasks switch on the UI thread and saves the
 * resulting setting. Only switching overdue tasks off is gated: without an active plan the popup
 * is shown and the switch is put back on, while turning it on passes straight through.
 */
package io.torlatia.effectiveone.activities;

import io.torlatia.effectiveone.R;
import app.bootstrap.AppUtils;

public final class OverdueTasksUiRunnable implements Runnable {
    public final OverdueTasksPurchaseQueryListener queryListener;
    public final boolean hasActivePlan;

    public OverdueTasksUiRunnable(OverdueTasksPurchaseQueryListener queryListener, boolean hasActivePlan) {
        this.queryListener = queryListener;
        this.hasActivePlan = hasActivePlan;
    }

    @Override
    public void run() {
        if (!hasActivePlan && !queryListener.billingStateListener.checked) {
            AppUtils.showSubscriptionPopup(
                    queryListener.billingStateListener.checkedListener.settingsActivity.getString(R.string.show_hide_overdue_tasks_text),
                    queryListener.billingStateListener.checkedListener.settingsActivity,
                    false);
            // The ignorecheck tag makes OverdueTasksCheckedListener skip the change that
            // setChecked triggers, so reverting the switch does not start another billing round.
            // Resetting the tag to an empty string lets later user toggles through.
            queryListener.billingStateListener.checkedListener.settingsActivity.overdueTasksSwitch.setTag("ignorecheck");
            queryListener.billingStateListener.checkedListener.settingsActivity.overdueTasksSwitch.setChecked(true);
            queryListener.billingStateListener.checkedListener.settingsActivity.overdueTasksSwitch.setTag("");
        }
        queryListener.billingStateListener.checkedListener.settingsActivity.overdueSettingsChanged = true;
        // The stored value follows the switch as it ends up: no plan and unchecked gives YES,
        // while an active plan and unchecked gives NO.
        queryListener.billingStateListener.checkedListener.settingsActivity.updateConfig(
                queryListener.billingStateListener.checkedListener.settingsActivity.overdueTasksSwitch.getTag(R.id.ID).toString(),
                "SHOW_OVERDUE_TASKS",
                queryListener.billingStateListener.checkedListener.settingsActivity.overdueTasksSwitch.isChecked() ? "YES" : "NO",
                queryListener.billingStateListener.checkedListener.settingsActivity.overdueTasksSwitch.getTag(R.id.TYPE).toString(),
                null);
    }
}
