/*
 * Gates the copy-task action on a Plus subscription. Once setup reports OK and the fragment's
 * client is ready, subscription purchases are queried and the shared plusFlags[0] is set when a
 * qualifying purchase is found. The decision is then made on the UI thread. Subscribers with a
 * non-blank title get fragment.saveAction called twice. Everyone else gets the subscription prompt
 * or an empty-task toast.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bootstrap.AppUtils;

import io.torlatia.effectiveone.R;

import java.text.ParseException;
import java.util.List;

/**
 * Listener to handle copy task click listener
 */
public final class CopyTaskBillingListener implements BillingClientStateListener {
    public final AddActionFragment fragment;
    /**
     * A one-element array shared with the caller, so the result is visible outside this listener.
     * It is only ever set to true here, so a true value from an earlier check is kept.
     */
    public final boolean[] plusFlags;

    public CopyTaskBillingListener(AddActionFragment fragment, final boolean[] plusFlags) {
        this.fragment = fragment;
        this.plusFlags = plusFlags;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // If the client is not ready after OK setup, nothing is shown and nothing is saved.
            if (fragment.billingClient.isReady()) {
                fragment.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,

                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (list != null && !list.isEmpty()) {
                                    for (Purchase purchase : list) {
                                        // A purchase counts when it is PURCHASED and either lists
                                        // plus_yearly, or is auto-renewing and lists plus_monthly;
                                        // && binds before ||.
                                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                                                || (purchase.getSkus() == null ||
                                                !purchase.isAutoRenewing() ||
                                                !purchase.getSkus().contains("plus_monthly"))
                                                && !purchase.getSkus().contains("plus_yearly")) {
                                            continue;
                                        }

                                        plusFlags[0] = true;
                                    }
                                }

                                // Posted to the UI thread because both branches read titleInput or
                                // show a prompt or toast.
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!plusFlags[0]) {
                                            AppUtils.showSubscriptionPopup(fragment.getString(R.string.copy_task_text), fragment.getActivity(), false);
                                        } else {
                                            // The title is trimmed before the empty check, so a
                                            // title of only spaces counts as empty and shows the
                                            // error toast.
                                            if (fragment.titleInput != null && fragment.titleInput.getText() != null &&
                                                    fragment.titleInput.getText().toString() != null &&
                                                    !fragment.titleInput.getText().toString().trim().isEmpty()) {
                                                try {
                                                    // Two saves in a row, differing only in the second
                                                    // argument. If the first throws ParseException the
                                                    // second is skipped, and the exception is printed
                                                    // and recorded in Crashlytics.
                                                    fragment.saveAction(false, false, false, false);
                                                    fragment.saveAction(false, true, false, false);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            } else {
                                                AppUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.empty_task_cant_copy_error));
                                            }
                                        }

                                    }
                                });
                            }

                        });
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // BILLING_UNAVAILABLE goes straight to the subscription prompt; other non-OK codes do
            // nothing.
            AppUtils.showSubscriptionPopup(fragment.getString(R.string.copy_task_text), fragment.getActivity(), false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
