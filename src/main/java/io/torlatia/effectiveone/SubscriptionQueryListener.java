/*
 * Decides from a subscription purchase query whether a Plus plan is active and passes the answer
 * to PlusStatusUpdater on the main thread. A purchase counts only if it is auto-renewing and lists
 * the plus_monthly or plus_yearly SKU; a null or empty list leaves the result false, and false is
 * still written.
 */
package io.torlatia.effectiveone;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class SubscriptionQueryListener implements PurchasesResponseListener {

  @Override
  public void onQueryPurchasesResponse(
      BillingResult billingResult, List<Purchase> purchases) {

    boolean subscribed = false;

    if (purchases != null && !purchases.isEmpty()) {
      for (Purchase purchase : purchases) {
        if (purchase.getSkus() != null && purchase.isAutoRenewing()
            && (purchase.getSkus().contains(
                "plus_monthly") || purchase.getSkus()
                .contains("plus_yearly"))) {
          subscribed = true;
        }
      }
    }

    // Store the result on the main thread.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable myRunnable = new PlusStatusUpdater(subscribed);
    // Posting defers the preference write to the main looper instead of doing it inside this
    // callback.
    mainHandler.post(myRunnable);
  }
}
