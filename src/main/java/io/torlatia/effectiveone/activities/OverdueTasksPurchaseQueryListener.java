/*
 * Decides from the subscription query whether the user has an active plan and hands that answer to
 * OverdueTasksUiRunnable on the UI thread.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class OverdueTasksPurchaseQueryListener implements PurchasesResponseListener {
    public final OverdueTasksBillingStateListener billingStateListener;

    public OverdueTasksPurchaseQueryListener(OverdueTasksBillingStateListener billingStateListener) {
        this.billingStateListener = billingStateListener;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Stays false for a null or empty list and becomes true when any auto-renewing purchase
        // lists the plus_monthly or plus_yearly SKU. For example, one auto-renewing plus_yearly
        // purchase gives true, while a non-renewing one does not.
        boolean hasActivePlan = false;

        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus() != null && purchase.isAutoRenewing()) {
                    if (purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly")) {
                        hasActivePlan = true;
                    }
                }
            }
        }

        final boolean finalHasActivePlan = hasActivePlan;
        billingStateListener.checkedListener.settingsActivity.runOnUiThread(new OverdueTasksUiRunnable(this, finalHasActivePlan));
    }
}
