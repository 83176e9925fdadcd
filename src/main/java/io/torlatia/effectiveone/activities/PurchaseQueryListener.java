/*
 * Sets the shared subscribed flag when any returned subscription is auto-renewing and lists
 * plus_monthly or plus_yearly, then hands control to ProjectTextRunnable on the UI thread.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseQueryListener implements PurchasesResponseListener {

  public final BillingSetupListener setupListener;

  public PurchaseQueryListener(BillingSetupListener setupListener) {
    this.setupListener = setupListener;
  }

  @Override
  public void onQueryPurchasesResponse(
      BillingResult billingResult, List<Purchase> purchases) {

    // The flag only ever changes from false to true here; a null or empty list leaves it false,
    // and the runnable is still posted.
    if (purchases != null && !purchases.isEmpty()) {
      for (Purchase purchase : purchases) {
        if (purchase.getSkus() != null && purchase.isAutoRenewing()
            && (purchase.getSkus().contains(
                "plus_monthly") || purchase.getSkus()
            .contains("plus_yearly"))) {
          setupListener.subscribed[0] = true;
        }
      }
    }

    setupListener.taskTypeListener.outer.getActivity().runOnUiThread(new
        ProjectTextRunnable(this));
  }
}
