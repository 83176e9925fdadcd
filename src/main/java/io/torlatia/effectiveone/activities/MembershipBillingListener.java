/*
 * Fills in subscription prices and selects the membership plan once billing setup succeeds. It
 * reads the SKU ids from the keys of activity.skuDetailsById and queries their details. Each
 * result is stored back under its id while subscribeButton's text is updated. Separately, it
 * queries purchases and, on the UI thread, either shows Plus as subscribed or selects the Plus or
 * Basic plan depending on upgradeFlag. The two queries are started one after the other, and
 * neither waits for the other.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing listener for subscribe price button
 */
public final class MembershipBillingListener implements BillingClientStateListener {
    /**
     * Chooses the plan for users without a qualifying purchase: true selects Plus, false selects
     * Basic.
     */
    public final boolean upgradeFlag;
    public final MembershipActivity activity;

    public MembershipBillingListener(MembershipActivity activity, boolean upgradeFlag) {
        this.activity = activity;
        this.upgradeFlag = upgradeFlag;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready. You can query purchases here.
            if (activity.billingClient.isReady()) {

                // Only ids already present as keys in skuDetailsById are queried, so the activity
                // has to fill that map before setup finishes. An empty map gives an empty SKU
                // list.
                List<String> skuList = new ArrayList<>(activity.skuDetailsById.keySet());
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();

                activity.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // Process the result list
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // A failed detail query leaves both the map and the button unchanged.
                            return;
                        }

                        if (list != null && !list.isEmpty()) {
                            for (SkuDetails skuDetails : list) {
                                // Each returned detail replaces the map entry for its id.
                                // subscribeButton's text is overwritten on every pass, so it ends
                                // up showing the description of the last entry in the list.
                                activity.skuDetailsById.put(skuDetails.getSku(), skuDetails);

                                // check all items price and update in price button objects
                                activity.subscribeButton.setText(HtmlCompat.fromHtml(
                                        activity.describePrice(skuDetails), HtmlCompat.FROM_HTML_MODE_LEGACY));
                            }
                        }

                    }
                });

                // get purchases to select the membership plan
                activity.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // Plan selection is posted to the UI thread. The callback's list
                                // is used inside the Runnable directly because the parameter is
                                // effectively final.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (list != null && !list.isEmpty()) {
                                            for (Purchase purchase : list) {
                                                // One call is made for each purchase, in list order.
                                                // A PURCHASED purchase listing plus_yearly, or
                                                // auto-renewing with plus_monthly, calls
                                                // showPlusSubscribed; any other purchase calls
                                                // selectPlus or selectBasic according to
                                                // upgradeFlag. Example: for a list of a pending
                                                // purchase followed by a PURCHASED plus_yearly one,
                                                // selectPlus or selectBasic runs first and
                                                // showPlusSubscribed runs last.
                                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                                                        || (purchase.getSkus() == null ||
                                                        !purchase.isAutoRenewing() ||
                                                        !purchase.getSkus().contains("plus_monthly"))
                                                        && !purchase.getSkus().contains("plus_yearly")) {
                                                    if (upgradeFlag) {
                                                        // select plus membership plan
                                                        MembershipActivity.selectPlus(activity);
                                                    } else {
                                                        // select basic membership plan
                                                        MembershipActivity.selectBasic(activity);
                                                    }
                                                } else {
                                                    MembershipActivity.showPlusSubscribed(activity);
                                                }
                                            }
                                        } else {
                                            // With no purchases, only the upgradeFlag choice is
                                            // applied.
                                            if (upgradeFlag) {
                                                // select plus membership plan
                                                MembershipActivity.selectPlus(activity);
                                            } else {
                                                // select basic membership plan
                                                MembershipActivity.selectBasic(activity);
                                            }
                                        }

                                    }
                                });
                            }

                        });

            } else {
                // Client not ready: only a toast is shown; no prices are loaded and no plan is
                // selected.
                AppUtils.showShortToast(activity, activity.getString(R.string.billing_client_not_ready_error_msg));
            }

        } else {
            // Any other setup result shows its raw code; for example, a response code of 3 shows
            // "Error: 3".
            AppUtils.showShortToast(activity, "Error: " + billingResult.getResponseCode());
        }
    }

    /**
     * Disconnection is ignored, and no reconnect is attempted here.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
