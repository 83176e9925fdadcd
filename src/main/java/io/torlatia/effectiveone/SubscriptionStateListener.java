/*
 * Reacts to the end of billing setup for the Plus check. On an OK result with a ready client it
 * queries subscription purchases and leaves the decision to SubscriptionQueryListener. On billing
 * unavailable it writes the not-subscribed marker directly; other failure codes and disconnects
 * change nothing.
 */
package io.torlatia.effectiveone;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Query purchase info to detect whether user has active subscription for PLUS.
 */
public final class SubscriptionStateListener implements BillingClientStateListener {

  public final BillingClient billingClient;

  public SubscriptionStateListener(BillingClient billingClient) {
    this.billingClient = billingClient;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // Code 0 is the billing library's OK response; the client must also report ready before the
    // query is sent.
    if (billingResult.getResponseCode() == 0) {
      if (billingClient.isReady()) {
        billingClient.queryPurchasesAsync("subs",
            new SubscriptionQueryListener());
      }
    }
    else if (billingResult.getResponseCode() != 0) {
      if (billingResult.getResponseCode() == 3) {
        // Billing is unavailable on this device.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).edit();
        // The same value PlusStatusUpdater writes for a non-subscriber, so unavailable billing
        // reads as not subscribed.
        editor.putString("PLUS_SUBSCRIBED", "ILLA");
        editor.apply();
      }
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
  }
}
