/*
 * Checks whether the user holds a qualifying subscription once the billing client connects, and
 * shows the subscription prompt on the schedule screen when they don't. On a successful connection
 * to a ready client it queries subscription purchases asynchronously and sets the first slot of
 * the shared boolean array when a purchased plan matches. If nothing matches, it shows the
 * fragment's front overlay and the subscription popup on the UI thread. A client that isn't ready,
 * or billing that is unavailable, gets the overlay plus a short toast instead.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;

import java.util.List;

public final class BillingSetupListener2 implements BillingClientStateListener {
    public final ScheduleFragment fragment;
    /**
     * One-element array so the asynchronous purchase callback can report back through the
     * reference the caller passed in; this class only ever sets it to true, never back to false.
     */
    public final boolean[] subscriptionFlag;

    public BillingSetupListener2(ScheduleFragment fragment, boolean[] subscriptionFlag) {
        this.fragment = fragment;
        this.subscriptionFlag = subscriptionFlag;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Even with an OK setup result the client may not report ready, so the query is only
            // issued after this check.
            if(fragment.billingClient.isReady()) {
                fragment.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // A null or empty purchase list leaves the flag untouched, so a user
                            // with no purchases falls through to the popup below.
                            if (list != null && !list.isEmpty()) {
                                for (Purchase purchase : list) {
                                    // Pending or otherwise unfinished purchases are skipped and
                                    // never unlock anything.
                                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                        continue;
                                    }
                                    // The monthly plan counts only while it is auto-renewing, but
                                    // the yearly plan counts whenever it is purchased; one match
                                    // is enough, and later matches just set true again.
                                    if ((purchase.getSkus() != null && purchase.isAutoRenewing() && purchase.getSkus().contains("plus_monthly"))
                                            || (purchase.getSkus().contains("plus_yearly"))) {
                                        subscriptionFlag[0] = true;
                                    }
                                }
                            }

                        if (!subscriptionFlag[0]) {
                            // The query answers asynchronously, so the fragment may have lost its
                            // activity by now; in that case nothing is shown.
                            if (fragment.getActivity() == null || fragment.getActivity().isDestroyed())
                                return;
                            // runOnUiThread makes the view and popup changes run on the main
                            // thread whatever thread delivered the purchase callback.
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.transparentLayoutFront.setVisibility(View.VISIBLE);
                                    AppUtils.showSubscriptionPopup(fragment.getString(R.string.week_planning_text), fragment.getActivity(), true);
                                }
                            });
                        }
                    }
                });
            }
            else {
                // Same user-facing result as BILLING_UNAVAILABLE below: overlay shown and a toast,
                // but no purchase query.
                fragment.transparentLayoutFront.setVisibility(View.VISIBLE);
                AppUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.billing_client_not_ready_error_msg));
            }
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){
            // Response codes other than OK and BILLING_UNAVAILABLE fall through with no visible
            // change.
            fragment.transparentLayoutFront.setVisibility(View.VISIBLE);
            AppUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.billing_client_not_ready_error_msg));
        }
    }

    /**
     * Losing the billing connection is ignored here: no reconnect attempt and no UI change.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }
}
