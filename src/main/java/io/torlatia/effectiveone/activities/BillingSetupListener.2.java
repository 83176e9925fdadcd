package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import io.torlatia.effectiveone.R;

import java.util.List;

import app.bootstrap.AppUtils;

/**
 * Decides the account type once billing setup completes, by querying active subscription
 * purchases.
 */
public final class BillingSetupListener implements BillingClientStateListener {
    private final AccountFragment fragment;

    public BillingSetupListener(final AccountFragment af) {
        this.fragment = af;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A successful setup can still leave the client not ready. In that case the user only
            // gets a toast and no query is made.
            if (fragment.billingClient.isReady()) {
                fragment.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // No subscription purchases means the account is handled by
                        // loadReminderSettings.
                        if (list == null || list.isEmpty()) {
                            AccountFragment.loadReminderSettings(fragment);
                        } else {
                            for (Purchase purchase : list) {
                                // Only the plus_monthly and plus_yearly SKUs count, and purchases
                                // for other SKUs are ignored. The activity is checked first so
                                // nothing is posted to a destroyed activity. The text update runs
                                // on the UI thread.
                                if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed() && purchase.getSkus() != null && purchase.isAutoRenewing() && (purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly"))) {
                                    fragment.getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public final void run() {
                                            fragment.accountTypeText.setText(fragment.getString(R.string.plusAccountType_valid_till_msg));
                                        }
                                    });
                                } else if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed() && purchase.getSkus() != null && !purchase.isAutoRenewing() && (purchase.getSkus().contains("plus_monthly") || purchase.getSkus().contains("plus_yearly"))) {
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            AccountFragment.loadReminderSettings(fragment);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } else {
                AppUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.billing_client_not_ready_error_msg));
            }
        } else {
            AppUtils.showShortToast(fragment.getActivity(), "Error: " + billingResult.getResponseCode());
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
    }
}
