/*
 * Purchase-update callback for the read-aloud BillingClient that ignores every update; plan status
 * comes from the query in ReadAloudPurchaseQueryListener.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class ReadAloudPurchaseUpdateListener implements PurchasesUpdatedListener {
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase updates are not handled here
    }
}
