/*
 * Billing purchase-update callback that ignores every update; it fills the listener slot a
 * BillingClient builder needs without reacting to new or changed purchases.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class EmptyPurchaseUpdateListener implements PurchasesUpdatedListener {
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase updates are not handled here
    }
}
