package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * BillingClient.Builder requires a purchases-updated listener before build(). This one ignores
 * every update.
 */
public final class EmptyPurchasesUpdatedListener implements
    PurchasesUpdatedListener {

  @Override
  public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // This is just empty listener required for BillingClient usage.
  }
}
