// Stand-in for the Google Play Billing client (local stand-in): a product's details, read from
// its JSON. The local store has no products, so the client never returns one.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product, from the JSON fields productId, price, subscriptionPeriod,
 * freeTrialPeriod, introductoryPrice and introductoryPricePeriod.
 */
public final class SkuDetails {
    private final JSONObject json;

    public SkuDetails(@NonNull String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    @NonNull
    public String getSku() {
        return json.optString("productId");
    }

    @NonNull
    public String getPrice() {
        return json.optString("price");
    }

    @NonNull
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    @NonNull
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    @NonNull
    public String getIntroductoryPrice() {
        return json.optString("introductoryPrice");
    }

    @NonNull
    public String getIntroductoryPricePeriod() {
        return json.optString("introductoryPricePeriod");
    }
}
