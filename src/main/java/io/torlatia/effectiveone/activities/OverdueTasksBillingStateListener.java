/*
 * Handles the end of the billing connection started when the overdue-tasks switch is toggled. On a
 * successful setup with a ready client, it queries subscription purchases and passes itself to
 * OverdueTasksPurchaseQueryListener, which later reads the checked state and activity reference
 * kept here. If the client is not ready or billing is unavailable, a toast and the subscription
 * popup are shown instead, and the switch and stored config stay as they are. Other response codes
 * do nothing.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import io.torlatia.effectiveone.R;
import app.bootstrap.AppUtils;

public final class OverdueTasksBillingStateListener implements BillingClientStateListener {
    /**
     * Holds the activity whose billingClient field this listener reads; that field is the client
     * built just before startConnection.
     */
    public final OverdueTasksCheckedListener checkedListener;
    /**
     * The switch state the user chose; false means the user turned overdue tasks off.
     */
    public final boolean checked;

    public OverdueTasksBillingStateListener(OverdueTasksCheckedListener checkedListener, boolean checked) {
        this.checkedListener = checkedListener;
        this.checked = checked;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (checkedListener.settingsActivity.billingClient.isReady()) {
                checkedListener.settingsActivity.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                                                       new OverdueTasksPurchaseQueryListener(this));
            } else {
                AppUtils.showShortToast(
                        checkedListener.settingsActivity,
                        checkedListener.settingsActivity.getString(R.string.billing_client_not_ready_error_msg));
                AppUtils.showSubscriptionPopup(
                        checkedListener.settingsActivity.getString(R.string.show_hide_overdue_tasks_text),
                        checkedListener.settingsActivity,
                        false);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            AppUtils.showShortToast(
                    checkedListener.settingsActivity,
                    checkedListener.settingsActivity.getString(R.string.billing_client_not_ready_error_msg));
            AppUtils.showSubscriptionPopup(
                    checkedListener.settingsActivity.getString(R.string.show_hide_overdue_tasks_text),
                    checkedListener.settingsActivity,
                    false);
        }
    }

    /**
     * A dropped connection is ignored, so no query runs and the switch keeps the user's change
     * without a config write.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Nothing to do on disconnect
    }
}
