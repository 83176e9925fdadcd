/*
 * Scans the subscription query result for an active plan, records a match in the shared flag, and
 * then always schedules ReadAloudUiRunnable on the UI thread.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class ReadAloudPurchaseQueryListener implements PurchasesResponseListener {
    public final ReadAloudBillingStateListener billingStateListener;

    public ReadAloudPurchaseQueryListener(ReadAloudBillingStateListener billingStateListener) {
        this.billingStateListener = billingStateListener;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Any auto-renewing purchase with the plus_monthly or plus_yearly SKU sets the flag. A
        // null or empty list, or no match, leaves it false, and nothing here sets it back.
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus() != null && purchase.isAutoRenewing()) {
                    if (purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly")) {
                        billingStateListener.activePlanFlag.set(true);
                    }
                }
            }
        }
        billingStateListener.checkedListener.settingsActivity.runOnUiThread(new ReadAloudUiRunnable(this));
    }
}
