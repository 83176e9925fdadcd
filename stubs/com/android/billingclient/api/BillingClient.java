// Stand-in for the Google Play Billing client: a local stand-in that connects, answers unpaid
// (no purchases; a purchase flow ends without buying); only a test's own call may set a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Billing client with no store behind it. Every answer is delivered on the main thread, after the
 * call returns, as the store's answers are.
 */
public final class BillingClient {

    /** Response codes of {@link BillingResult#getResponseCode()}. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String SUBS = "subs";
    }

    /** What the store reports as owned: empty unless a test set purchases. */
    private static volatile List<Purchase> testPurchases = Collections.emptyList();

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: the purchases the store reports as owned from now on, in every process-wide
     * client ({@code null} or an empty list: none). Tests that set purchases should clear them
     * afterwards.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void setTestPurchases(@Nullable List<Purchase> purchases) {
        testPurchases = purchases == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public void startConnection(@NonNull BillingClientStateListener listener) {
        state = CONNECTING;
        mainHandler.post(() -> {
            if (state != CONNECTING) {
                return; // ended before the connection was made
            }
            state = CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = DISCONNECTED;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    /** Answers OK with the owned purchases: none, unless a test set some. */
    public void queryPurchasesAsync(@NonNull String skuType, @NonNull PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(testPurchases);
        mainHandler.post(() ->
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /** Answers OK with no product details: the local store sells nothing. */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        mainHandler.post(() ->
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    /**
     * Launches the flow, which the user leaves without buying: the purchases-updated listener then
     * gets USER_CANCELED and no purchases.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "The purchase flow was left without buying."), null));
        return result(BillingResponseCode.OK, "");
    }

    /** Answers OK for the token of an owned purchase, ITEM_NOT_OWNED for any other. */
    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        boolean owned = false;
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                owned = true;
                break;
            }
        }
        BillingResult answer = owned
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token.");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
