/*
 * Tests SubscriptionStateListener, which after billing setup writes PLUS_SUBSCRIBED into the
 * default shared preferences. The BillingClient test hook supplies the store's purchases; refresh
 * builds a client, connects with the listener, runs the main looper so the write lands, and reads
 * the value back. In the cases shown, only a renewing plus_ product gives HOUDU.
 */
package io.torlatia.effectiveone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import io.torlatia.effectiveone.activities.EmptyPurchasesUpdatedListener;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 42: the refresh of the cached PLUS_SUBSCRIBED flag from the store's subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusTest {

    @After
    public void clearPurchases() {
        // The test purchases are static, so they are reset to keep one test's list out of the
        // next.
        BillingClient.setTestPurchases(null);
    }

    private static Purchase purchase(String sku, boolean autoRenewing) throws Exception {
        // Minimal purchase JSON: purchaseState 0, the renewal flag given, and a token made from
        // the product id; the signature string is arbitrary.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"autoRenewing\":"
                + autoRenewing + ",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    private static String refresh() {
        BillingClient client = BillingClient.newBuilder(EffectiveOne.getAppContext())
                .enablePendingPurchases().setListener(new EmptyPurchasesUpdatedListener()).build();
        client.startConnection(new SubscriptionStateListener(client));
        // The listener's results are delivered on the main looper, so it is idled before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default VALUE_ILLA differs from the stored ILLA, so a missing write fails an ILLA
        // assertion instead of passing it.
        return PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext())
                .getString("PLUS_SUBSCRIBED", "VALUE_ILLA");
    }

    @Test
    public void refreshStoresPaidOnlyForARenewingPlusSubscription() throws Exception {
        // With no test purchases set, the refresh stores ILLA.
        assertEquals("ILLA", refresh());

        BillingClient.setTestPurchases(Arrays.asList(purchase("plus_yearly", true)));
        assertEquals("HOUDU", refresh());

        // A cancelled (not renewing) plan or another product is not the paid tier.
        BillingClient.setTestPurchases(Arrays.asList(purchase("plus_monthly", false), purchase("premium_monthly", true)));
        // plus_monthly is not renewing and premium_monthly is not a plus_ product, so neither
        // counts.
        assertEquals("ILLA", refresh());
    }

    @Test
    public void unavailableBillingStoresUnpaid() throws Exception {
        BillingClient.setTestPurchases(Arrays.asList(purchase("plus_monthly", true)));
        assertEquals("HOUDU", refresh());

        // The setup result is passed in directly with a null client, so no connection is made; the
        // earlier HOUDU must be overwritten, not kept.
        new SubscriptionStateListener(null).onBillingSetupFinished(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ILLA", PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext())
                .getString("PLUS_SUBSCRIBED", "VALUE_ILLA"));
    }
}
