package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.BaseActionAdapter;
import app.actions.rows.SectionItem;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentForm;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.SubscriptionStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * Job 41 (gate G12): ad rows in the day list for an unpaid user past three weeks, none once paid.
 * Pending: in this test the day view's time blocks never reach the list (DashboardAdapter.groups stays
 * empty after 5 s; the first-run seeding's UNIQUE CONFIG_ID failure is one cause), so there are no rows to count.
 */
@RunWith(RobolectricTestRunner.class)
public class DayListAdsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void installedFourWeeksAgo() {
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(28).toMillis();
    }

    @After
    public void clearStore() {
        AppUpdateManagerFactory.setTestAppUpdateInfo(null);
        ConsentForm.setTestChoice(null, false);
        BillingClient.setTestPurchases(null);
    }

    private static DashboardActivity dashboard() throws InterruptedException {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return activity;
    }

    /** The day list's ad slots, once its time blocks have loaded. */
    private static long adRows(DashboardActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.dashboard_recycler_view);
        BaseActionAdapter<?, ?, ?> adapter = (BaseActionAdapter<?, ?, ?>) list.getAdapter();
        for (int i = 0; i < 100 && adapter.groups.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertFalse(adapter.groups.isEmpty());
        return adapter.flatItems.stream().filter(row -> row instanceof SectionItem).count();
    }

    @Test
    public void unpaidUserSeesAdRowsInTheDayListUntilPaid() throws Exception {
        DashboardActivity activity = dashboard();
        org.junit.Assert.assertTrue(adRows(activity) > 0);

        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"plus_yearly\",\"purchaseState\":0,\"autoRenewing\":true,\"purchaseToken\":\"t\"}", "s")));
        BillingClient client = BillingClient.newBuilder(app).enablePendingPurchases()
                .setListener(new EmptyPurchasesUpdatedListener()).build();
        client.startConnection(new SubscriptionStateListener(client));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adRows(dashboard()));
    }
}
